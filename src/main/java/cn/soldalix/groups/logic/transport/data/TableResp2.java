/*
 * Response data for a table screen: a title, a list of subjects and a Table of items. Each
 * TableItem serves as a row for KeyValueListAdapter. It gives its name as the key, an int view
 * type from its type string and no value. Each row also carries a TableItemParams bundle of query
 * parameters that can be written to JSON. TableItem has two getType and two getValue overloads
 * with different results. The no-argument ones return the raw fields; the ones taking an Object
 * serve the adapter.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.adapter.KeyValueListAdapter;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import java.util.List;

public class TableResp2 extends BaseResp {

	/**
	 * title and subjects have no getters here and are filled by deserialization.
	 */
	private String title;
	private List<String> subjects;
	private Table table;

	public Table getTable() {
		return table;
	}

	public static class Table {

		private List<TableItem> items;

		public List<TableItem> getItems() {
			return items;
		}

		public static class TableItem implements KeyValueListAdapter.KeyValueItem {

			public String description;
			public String forward;
			public String fullName;
			private String id;
			/**
			 * Public and primitive, so an item missing this key reads as false.
			 */
			public boolean enable;
			public String name;
			private String type;
			private String value;
			/**
			 * Private with no accessor in this class.
			 */
			private boolean clickAble;

			public TableItemParams params;

			public boolean isEnable() {
				return enable;
			}

			public String getId() {
				return id;
			}

			public String getForward() {
				return forward;
			}

			public String getName() {
				return name;
			}
			public TableItemParams getParams() {
				return params;
			}

			/**
			 * Returns the raw type string, unlike getType(Object), which maps it to an int view
			 * type.
			 */
			public String getType() {
				return type;
			}

			/**
			 * The only way to read value, since the adapter's getValue(Object) returns null.
			 */
			public String getValue() {
				return value;
			}

			/**
			 * Ignores its argument and returns this item's name.
			 */
			@Override
			public CharSequence getKey(Object obj) {
				return name;
			}

			// section items use view type 1, everything else 0
			@Override
			public int getType(Object obj) {
				// Example: type "section" gives 1, while null, "" or any other string gives 0. The
				// emptiness check comes first, so a null type never reaches the comparison.
				if (!StringUtils.isEmpty(type) && StringUtils
						.isEqual(type, "section")){
					return 1;
				}
				return 0;
			}

			/**
			 * Always null, whatever the argument, so the adapter gets no value text from any item.
			 */
			@Override
			public CharSequence getValue(Object obj) {
				return null;
			}

			/**
			 * Query parameters attached to a row. Most fields are strings, including the ids and
			 * dates, so callers parse them as needed.
			 */
			public static class TableItemParams {
				private String status;
				private String queryType;
				private String type;
				private String id;
				private String msgId;
				private String parentId;
				private String userId;
				private String extension;
				private String groupId;
				private String fromUserId;
				private String startDate;
				private String endDate;
				/**
				 * sdate and timeType are public with no accessors.
				 */
				public String sdate;
				public String timeType;
				private Boolean hasHistory;
				private String userName;
				private Integer noTempletReport;

				/**
				 * Takes a primitive int but stores it in a boxed Integer, so once set it can't be
				 * cleared to null.
				 */
				public void setNoTempletReport(int noTempletReport) {
					this.noTempletReport = noTempletReport;
				}

				public String getExtension() {
					return extension;
				}

				public void setMsgId(String msgId) {
					this.msgId = msgId;
				}

				public String getId() {
					return id;
				}

				public String getMsgId() {
					return msgId;
				}

				public void setType(String type) {
					this.type = type;
				}

				public void setUserId(String userId) {
					this.userId = userId;
				}

				public String getStartDate() {
					return startDate;
				}

				/**
				 * Returns null without logging if serialization throws.
				 */
				public String toJson() {
					try {
						return JsonUtils.getGson().toJson(this);
					} catch (Exception e) {
						return null;
					}
				}

				public String getEndDate() {
					return endDate;
				}
				public void setGroupId(String groupId) {
					this.groupId = groupId;
				}
				public String getGroupId() {
					return groupId;
				}

				public void setStartDate(String startDate) {
					this.startDate = startDate;
				}

				public void setStatus(String status) {
					this.status = status;
				}

				public String getParentId() {
					return parentId;
				}

				public String getQueryType() {
					return queryType;
				}

				public void setUserName(String userName) {
					this.userName = userName;
				}

				public void setEndDate(String endDate) {
					this.endDate = endDate;
				}
			    /**
			     * These fields and their accessors sit after the others but belong to the same
			     * TableItemParams class.
			     */
			    private String groupNumber;
			    private Integer enabled;
			    private Integer reportMode;
			    private String name;

			    public String getGroupNumber() {
			        return groupNumber;
			    }

			    public void setGroupNumber(String groupNumber) {
			        this.groupNumber = groupNumber;
			    }

			    public Integer getEnabled() {
			        return enabled;
			    }

			    public void setEnabled(Integer enabled) {
			        this.enabled = enabled;
			    }

			    public Integer getReportMode() {
			        return reportMode;
			    }

			    public void setReportMode(Integer reportMode) {
			        this.reportMode = reportMode;
			    }

			    public String getName() {
			        return name;
			    }

			    public void setName(String name) {
			        this.name = name;
			    }
			}
		    /**
		     * Declared on TableItem itself, outside TableItemParams.
		     */
		    private String action;

		    public String getAction() {
		        return action;
		    }

		    public void setAction(String action) {
		        this.action = action;
		    }
		}
	}
}

/*
 * Holds a category response: several named lists of Category items, campus entries, metadata,
 * paging and timestamp values, and assorted flags. The whole object converts to and from JSON
 * through the shared Gson in JsonUtils, and fromJson prints the stack trace and returns null when
 * Gson throws. Category is the shared item type, also reused by ApprovalResp, and nests Category
 * lists of its own, so trees of any depth fit. initCategories lets callers read one list through
 * getCategories when the response filled only datas.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.JsonUtils2;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class CategoryResp extends BaseResp2 {

	private String action;
	private Long categoryId;
	private Integer count;
	private String title;
	private String endDate;
	private String inBorrow;
	private String isFlag;
	/**
	 * Declared privately here with no getter or setter in this class.
	 */
	private String status;
	private String startDate;
	private List<CampusInfo> campus;
	private Integer isJoin;
	private Integer isAllowOrder;

	/**
	 * datas, parents, categories, categorys, tags and datas2 are separate lists; only
	 * initCategories ever copies one into another.
	 */
	private List<Category> datas;
	private List<Category> parents;
	private Long ts;
	private List<GroupRelationInfo> relations;

	private List<MetaData> metaDatas;
	private Integer allSocre;
	private ArrayList<Category> categories;

	/**
	 * Element type is Object, so Gson fills it with its generic types such as maps, strings and
	 * doubles, depending on the JSON.
	 */
	public List<Object> enrollParticipantSummary;
	public MetaData methodMetaData;
	public Double remainScore;
	public Long schoolId;
	public ArrayList<Category> tags;

	public List<CampusInfo> getCampus() {
		return campus;
	}

	public ArrayList<Category> getCategorys() {
		return categorys;
	}
	/**
	 * Distinct from categories above despite the similar name; each has its own getter.
	 */
	private ArrayList<Category> categorys;

	public Category approveFrom;
	public List<Category> approveFroms;
	public List<Category> assetManageTypes;

	public Category getCategory() {
		return category;
	}

	public Category category;

	public Integer getCount() {
		return count;
	}

	public List<Category> getDatas() {
		return datas;
	}

	public String getEndDate() {
		return endDate;
	}

	public Integer getIsAllowOrder() {
		return isAllowOrder;
	}

	public Integer getIsJoin() {
		return isJoin;
	}

	public List<MetaData> getMetaDatas() {
		return metaDatas;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	/**
	 * Fills categories from datas when the response carried only datas, so getCategories gives
	 * the loaded list.
	 */
	public void initCategories() {
		// Acts only while categories is null, so a later call after datas changes keeps the first
		// copy. For datas of three items, categories becomes a new ArrayList holding the same
		// three Category objects: adding to one list leaves the other alone, but edits to an item
		// show in both. With datas null, categories stays null.
		if (categories == null && datas != null) {
			categories = new ArrayList<>(datas);
		}
	}

	public List<Category> getParents() {
		return parents;
	}

	public List<GroupRelationInfo> getRelations() {
		return relations;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getTitle() {
		return title;
	}

	public Long getTs() {
		return ts;
	}

	public String toJson() {
		// Serializes every field, nested Category trees included, through the shared Gson.
		return JsonUtils.getGson().toJson(this);
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public List<MetaData> setMetaDatas(List<MetaData> metaDatas) {
		// Returns the same list object just stored, so the call can sit inside an expression.
		this.metaDatas = metaDatas;
		return this.metaDatas;
	}

    public void setCategorys(ArrayList<Category> categorys) {
        this.categorys = categorys;
    }

    public static CategoryResp fromJson(String json) {
		try {
			// Any exception gives null, so callers cannot tell bad JSON from other failures.
			return JsonUtils.getGson().fromJson(json, CategoryResp.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An item for multi-type lists and Java serialization that can nest further Category lists in
	 * datas, childs, children, options and the approval lists. Most fields are private with
	 * getters and setters; some are public and set directly.
	 */
	public static class Category implements MultiItemEntity, Serializable {

		private String remark;

		private Long categoryId;

		private String data;

		private Long contractMsgId;

		private Long contractId;
		private String status;

		private String msgId;

		private Long id;

		private String groupId;

		/**
		 * A separate field from groupId, with no accessor in this class.
		 */
		private String groudId;

		private String createTime;

		private String type;

		private String reviseNote;

		private String readed;
		
		private String url;

		private String name;

		private String value;

		private String description;

		public List<Category> approveProjects;

		public List<Category> approveContents;

		public List<GroupRelationInfo> approveFromPersons;

		public String startDate;

		public String endDate;

		public String endTime;

		private String logo;

		public String startTime;

		public Integer score;

		private String flag;

		public Long fromId;
		private Double wipedAmount;

		private String unit;

		private String userId;

		public String modelName;

		private String modifyTime;

		/**
		 * 订餐信息
		 */
		public CookbookResp.CookbookLimit bookDinnerInfo;

		private String categoryType;

		private String categoryName;

		private Integer count;

		public String serialNumber;

		private Long schoolId;

		public RatingItem rule;

		public String content;

		private String extension;

		private Integer isSelect;

		private List<Category> datas;

		private List<Category> childs;

		public List<Category> children;

		private List<MetaData> metaDatas;

		private String pinyin;
		public String length;
		public Long inventoryId;
		private String parentId;
		private String key;
		private String sort;
		//本地 要填的数量
		public Integer localCount;
		//固定签到选择
		public List<Category> options;
		public Long optionId;

		private String parentName;

		public Long getCategoryId() {
			return categoryId;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public String getCategoryType() {
			return categoryType;
		}

		public List<Category> getChilds() {
			return childs;
		}

		public Long getContractId() {
			return contractId;
		}

		public Long getContractMsgId() {
			return contractMsgId;
		}

		public static Category fromJson(String json) {
			// Text that JsonUtils2 does not accept as a JSON object string gives null without
			// calling Gson.
			if (!JsonUtils2.isJsonObjectString(json)) {
				return null;
			}
			try {
				// Syntax errors are logged through FileLogger without the stack, other exceptions
				// print their stack, and both end in null.
				return JsonUtils.getGson().fromJson(json, Category.class);
			} catch (JsonSyntaxException e) {
				FileLogger.warn("GsonError", "JsonSyntax");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public Integer getCount() {
			return count;
		}

		public String getData() {
			return data;
		}

		public List<Category> getDatas() {
			return datas;
		}

		public String getDescription() {
			return description;
		}

		public String getExtension() {
			return extension;
		}

		public String getFlag() {
			return flag;
		}

		public String getGroupId() {
			return groupId;
		}

		public Long getId() {
			return id;
		}

		public Integer getIsSelect() {
			return isSelect;
		}

		@Override
		public int getItemType() {
			// Starts at 0 so a type that fails to parse leaves the item type at 0.
			int type = 0;
			try {
				// Type "2" gives 2; Integer.valueOf throws NumberFormatException for null or text
				// like "a", which prints the stack and keeps 0.
				type = Integer.valueOf(getType());
			}catch (Exception e){
				e.printStackTrace();
			}
			return type;
		}

		public String getKey() {
			return key;
		}

		public Integer getLocalCount() {
			// An unset local count reads as 0, so callers can do arithmetic on it without a null
			// check.
			return localCount == null ? 0 : localCount;
		}

		public String getLogo() {
			return logo;
		}

		public String getName() {
			return name;
		}

		public String getParentId() {
			return parentId;
		}

		public String getParentName() {
			return parentName;
		}

		public String getRemark() {
			return remark;
		}

		public Long getSchoolId() {
			return schoolId;
		}

		public Integer getScore() {
			return score;
		}

		public String getSerialNumber() {
			return serialNumber;
		}

		public String getSort() {
			return sort;
		}

		public String getStatus() {
			return status;
		}

		public String getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public String getUserId() {
			return userId;
		}

		public String getValue() {
			return value;
		}

		public void setCategoryId(Long categoryId) {
			this.categoryId = categoryId;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		public void setCategoryType(String categoryType) {
			this.categoryType = categoryType;
		}

		public void setChilds(List<Category> childs) {
			this.childs = childs;
		}

		public void setContractId(Long contractId) {
			this.contractId = contractId;
		}

		public void setContractMsgId(Long contractMsgId) {
			this.contractMsgId = contractMsgId;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		public void setData(String data) {
			this.data = data;
		}

		public void setDatas(List<Category> datas) {
			this.datas = datas;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setExtension(String extension) {
			this.extension = extension;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public void setIsSelect(Integer isSelect) {
			this.isSelect = isSelect;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setParentName(String parentName) {
			this.parentName = parentName;
		}

		public void setReaded(String readed) {
			this.readed = readed;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public void setReviseNote(String reviseNote) {
			this.reviseNote = reviseNote;
		}

		public void setScore(Integer score) {
			this.score = score;
		}

		public void setSort(String sort) {
			this.sort = sort;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setWipedAmount(Double wipedAmount) {
			this.wipedAmount = wipedAmount;
		}
		public String toJson() {
			return JsonUtils.getGson().toJson(this);
		}

        /**
         * Sets only id, name and value; every other field stays null.
         */
        public Category(Long id, String name, String value) {
            this.id = id;
            this.name = name;
            this.value = value;
        }

        public Category(Category bean) {
            // A null source leaves all fields null instead of throwing.
            if (bean == null) {
                return;
            }
            // Only id, name and value are copied; lists and all other fields are not carried over.
            this.id = bean.getId();
            this.name = bean.getName();
            this.value = bean.getValue();
        }

        public Category() {
        }
	}

	/**
	 * id and name are package-private with no setters; name and the category list are readable
	 * through getters.
	 */
	public static class CampusInfo{
		String id;
		String name;

		private ArrayList<Category> categorys;

		public ArrayList<Category> getCategorys() {
			return categorys;
		}

		public String getName() {
			return name;
		}
	}
    /**
     * The values below are stored and returned with no checks or conversion.
     */
    private Long lastId;
    private Integer bookFlag;
    private Long version;
    private List<Category> datas2;
    private Long lastModify;
    private Long timestamp;

    public Long getLastId() {
        return lastId;
    }

    public void setLastId(Long lastId) {
        this.lastId = lastId;
    }

    public Integer getBookFlag() {
        return bookFlag;
    }

    public void setBookFlag(Integer bookFlag) {
        this.bookFlag = bookFlag;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public List<Category> getDatas2() {
        return datas2;
    }

    public void setDatas2(List<Category> datas2) {
        this.datas2 = datas2;
    }

    public Long getLastModify() {
        return lastModify;
    }

    public void setLastModify(Long lastModify) {
        this.lastModify = lastModify;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}

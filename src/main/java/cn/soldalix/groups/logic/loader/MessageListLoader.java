/*
 * Loads one user's messages for a group from a content provider on a background thread, then fills
 * in related data and narrows the list in memory. loadInBackground runs queryCursor, whose
 * selection, arguments and sort order come from the overridable buildSelection, buildSelectionArgs
 * and buildOrderBy; these three must agree on placeholder order. Each row is read by index against
 * PROJECTION and its id is put in buckets by type. The id arrays and the whole list then go to
 * LoaderListeners helpers, and narrowRows filters, reverses, caps and sorts the result.
 * onStartLoading registers one content observer on five URIs so that changes trigger reloads,
 * deliverResult caches the result, and onReset clears it; the nested loaders swap the message URI
 * and rewrite the query.
 */
package cn.soldalix.groups.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 消息加载器
 *
 */
public class MessageListLoader extends BaseMessageLoader<ArrayList<GroupMessage>> {

	/**
	 * Group number that every URI is built from; in group mode it is also the first query value.
	 */
	private String groupNo;
	protected String userId;

	protected Uri messageUri;
	private Uri groupUri;
	private Uri topicUri;
	private Uri dmUri;

	/**
	 * When both type arrays are set, the base builders use includeTypes and ignore excludeTypes.
	 */
	protected String[] includeTypes;
	protected String[] excludeTypes;
	/**
	 * -1 means no since-time: the query then has no cTime term, and the sort order carries LIMIT
	 * 20.
	 */
	private long sinceTime = -1;
	/**
	 * Decides whether the first selection term is gNo=? bound to groupNo or userId=? bound to
	 * userId.
	 */
	protected boolean groupMode = true;
	/**
	 * Last delivered list. It is null before the first delivery and again after onReset, and a
	 * null value makes onStartLoading force a load.
	 */
	private ArrayList<GroupMessage> data;
	private ForceLoadContentObserver observer;
	private LoaderListeners.OnLoadCompleteListener topicCallback;
	private LoaderListeners.OnLoadErrorListener groupCallback;
	private LoaderListeners.ItemListener loadCallback;
	private LoaderListeners.UpdateCallback syncCallback;
	private String searchFilter;
	private String category;
	private com.google.gson.JsonObject extraParams;
	private String sortOrder;
	private int loadLimit;
	private int pageSize;
	private boolean loadAll;
	private boolean reverseOrder;
	private ArrayList<String> filterIds;

	private boolean syncFrom;
	private boolean syncToGroup;
	private boolean syncDm;
	private boolean interfaceMode;
    private boolean syncSelf;

	public MessageListLoader(Context context, String number, String groupNumber, String userId,
                             boolean syncFrom, boolean syncToGroup, boolean syncDm, boolean interfaceMode, boolean syncReaded) {
		super(context);
		this.groupNo = groupNumber;
        this.userId = userId;
        this.syncFrom = syncFrom;
        this.syncToGroup = syncToGroup;
        this.syncDm = syncDm;
		this.interfaceMode = interfaceMode;
        this.syncSelf = syncReaded;

		// The constructor stores these URIs in fields instead of calling getMessageUri().
		// Subclasses whose override returns a field set after super() therefore never see that
		// field as null during construction.
		messageUri = MessageManager.buildGroupUri(groupNo);
		topicUri = MessageManager.getReplyUri(groupNo);
		groupUri = MessageManager.getMemberTopicUri(groupNo);
		dmUri = MessageManager.getMemberUri(groupNo);

        // Content changes arrive through the observer, and the throttle keeps background loads at
        // least 200 ms apart.
        setUpdateThrottle(200);
	}

	public void setSyncFlag(boolean isTransmitGroup) {

	}

	public void setExcludeTypes(String[] types) {
		excludeTypes = types;
	}

	public void setGroupMode(boolean groupMode) {
		this.groupMode = groupMode;
	}

	/**
	 * Values must follow the placeholder order of buildSelection: the first term, then one value
	 * per type, then userId for userId=?, and finally userId for the DMIds subquery. Example:
	 * includeTypes {"a","b"} in group mode gives [groupNo, "a", "b", userId, userId], which is 5
	 * values.
	 */
	protected String[] buildSelectionArgs() {
		if ((includeTypes == null || includeTypes.length <= 0) && (excludeTypes == null || excludeTypes.length <= 0)) {
			return new String[] { groupMode ? groupNo : userId, userId, userId };
		} else if (includeTypes != null && includeTypes.length > 0) {
			String[] selectionArgs  = new String[includeTypes.length + 3];
			selectionArgs[0] = groupMode ? groupNo : userId;
            System.arraycopy(includeTypes, 0, selectionArgs, 1, includeTypes.length);
			selectionArgs[selectionArgs.length - 2] = userId;
			selectionArgs[selectionArgs.length - 1] = userId;
			return selectionArgs;
		} else {
			String[] selectionArgs  = new String[excludeTypes.length + 3];
			selectionArgs[0] = groupMode ? groupNo : userId;
            System.arraycopy(excludeTypes, 0, selectionArgs, 1, excludeTypes.length);
			selectionArgs[selectionArgs.length - 2] = userId;
			selectionArgs[selectionArgs.length - 1] = userId;
			return selectionArgs;
		}
	}

	protected String getGroupNo() {
		return groupNo;
	}

	protected Uri getMessageUri() {
		return messageUri;
	}

	protected Uri getDmUri() {
		return dmUri;
	}

	protected Uri getGroupUri() {
		return groupUri;
	}

	protected Uri getTopicUri() {
		return topicUri;
	}

	protected String getUserId() {
		return userId;
	}

	protected Cursor queryCursor() {
		// With a since-time set, two placeholders go at the end of the selection, so their values
		// go at the end of the argument array.
		if (sinceTime > -1) {
			// The isTop branch keeps rows whose isTop equals the enabled state even when they are
			// older than sinceTime.
			String selection = buildSelection() + " AND (cTime>=? OR isTop=?)";
			String[] args = buildSelectionArgs();
			String[] selectionArgs = new String[args.length + 2];
			System.arraycopy(args, 0, selectionArgs, 0, args.length);
			selectionArgs[selectionArgs.length - 2] = String.valueOf(sinceTime);
            selectionArgs[selectionArgs.length - 1] = String.valueOf(Constants.EnableState.enabled);
            return getContext().getContentResolver().query(getMessageUri(), PROJECTION, selection, selectionArgs, buildOrderBy(sinceTime));
		}
		// Without a since-time, the order string from buildOrderBy ends in LIMIT 20, so the loader
		// reads at most 20 rows before any in-memory filtering.
		return getContext().getContentResolver().query(getMessageUri(), PROJECTION, buildSelection(), buildSelectionArgs(), buildOrderBy(sinceTime));
	}

	@Override
	protected void onReset() {
		super.onReset();

		// One observer is registered on all five URIs, so a single unregister detaches it from
		// every one of them.
		if (observer != null) {
			getContext().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}

		stopLoading();

		// This clears the same list instance that was handed out earlier, so any holder of that
		// list sees it empty.
		if (data != null) {
			data.clear();
		}
        data = null;
    }

	@Override
	protected void onStartLoading() {
		// The observer is created only once per start/reset cycle. The flag true also reports
		// changes under each URI's descendants.
		if (observer == null) {
			observer = new ForceLoadContentObserver();

            ContentResolver resolver = getContext().getContentResolver();
            resolver.registerContentObserver(getBaseUri(), true, observer);

            resolver.registerContentObserver(getMessageUri(), true, observer);
			resolver.registerContentObserver(getGroupUri(), true, observer);
			resolver.registerContentObserver(getTopicUri(), true, observer);
            resolver.registerContentObserver(getDmUri(), true, observer);
        }
        // A load runs only when the observer flagged a change or nothing has been delivered yet.
        // When neither is true, nothing is loaded.
        if (takeContentChanged() || data == null) {
			forceLoad();
		}
	}

	public void setSinceTime(String groupId, long sinceTime) {
		this.sinceTime = sinceTime;
	}

	public void setIncludeTypes(String[] includeTypes) {
		this.includeTypes = includeTypes;
	}

	@Override
	public ArrayList<GroupMessage> loadInBackground() {

		SystemClock.uptimeMillis();

		// The list is created even when the query returns nothing, so callers always get a
		// non-null list.
		ArrayList<GroupMessage> msgs = new ArrayList<GroupMessage>();
		Cursor c = queryCursor();
		int count = ContentQueries.count(c);

        ArrayList<String> mIds = null;
        ArrayList<String> tIds = null;
        ArrayList<String> bIds = null;
        ArrayList<String> sIds = null;
        ArrayList<String> jIds = null;
        boolean hasRole = false;
        boolean hasBlog = false;
		// The id buckets stay null when the cursor has no rows, and every later stage checks for
		// null before using them.
		if (count > 0) {

			mIds = new ArrayList<String>();
			tIds = new ArrayList<String>();
			bIds = new ArrayList<String>();
			sIds = new ArrayList<String>();
			jIds = new ArrayList<String>();

			while (c.moveToNext()) {
				try {
					GroupMessage msg = new GroupMessage();
                    // Each message is added before its fields are read. If a row throws partway
                    // through, it stays in the list with the fields set up to that point, the
                    // error is logged, and the loop moves to the next row.
                    msgs.add(msg);

					// Column indexes follow the order of PROJECTION, so adding or moving a column
					// there means renumbering these reads.
					String id = c.getString(0);
					msg.setMsgId(id);
					msg.setFromUserId(c.getString(1));
					msg.setFromUserName(c.getString(2));
					msg.setFromUserAvatar(c.getString(3));
					msg.setContent(c.getString(4));
					msg.setCreateTime(c.getLong(5));
					msg.setLocalStatus(c.getInt(6));
					String type = c.getString(7);
					msg.setType(type);
					msg.setTitle(c.getString(8));
					msg.setExtensionType(c.getString(9));
					msg.setExtension(c.getString(10));
					msg.setBusinessName(c.getString(11));
					msg.setReaded(c.getInt(12));
					msg.setReadCount(c.getInt(13));
					msg.setLikeCount(c.getInt(14));
					msg.setGroupName(c.getString(15));
					msg.setGroupNumber(c.getString(16));
					msg.setCategoryId(c.getString(17));
					msg.setCategoryName(c.getString(18));
					msg.setReviewCount(c.getInt(19));
					msg.setScore(c.getString(20));
					msg.setBehavior(c.getString(21));
					msg.setFromClientId(c.getString(22));
					msg.setSourceMsgId(c.getString(23));
					msg.setMsgType(c.getString(24));
					msg.setMsgJson(c.getString(25));
					msg.setStatus(c.getString(26));
					msg.setIsPrivate(c.getString(27));
					msg.setIsScore(c.getInt(28));
					msg.setParentId(c.getString(29));
					msg.setClientId(c.getString(30));
					msg.setIsTop(c.getInt(31));
					msg.setRemark(c.getString(32));
                    msg.setMainDisplay(c.getString(33));
                    msg.setParentType(c.getString(34));

                    msg.setRecommend(c.getString(35));
					msg.setCardType(c.getString(36));
					msg.setAction(c.getString(37));
					msg.setIsInterface(c.getInt(38));

					msg.setTag(c.getString(39));
					msg.setGroupId(c.getString(40));
					msg.setGroupLogo(c.getString(41));
					msg.setIsExample(c.getInt(42));
					msg.setIsComment(c.getString(43));
					msg.setParentAppType(c.getString(44));
					msg.setVisibleRange(c.getInt(45));
					// An approval's people, kept as its approval items (MessageManager.saveReceivedMessages).
					if (c.getString(46) != null) {
						// A value that is not a JSON list of approval items throws here, and the
						// row is then handled by the catch below.
						msg.setApproval(cn.soldalix.groups.utils.JsonUtils.getGson().<java.util.List<GroupMessage.ApprovalItem>>fromJson(
								c.getString(46), new com.google.gson.reflect.TypeToken<java.util.List<GroupMessage.ApprovalItem>>() {}.getType()));
					}

					// Ids of types 1034 and 1031 go into their own buckets only and skip the
					// general list. Every other type reaches mIds, including 1040 and the five
					// types collected in jIds.
					if ("1040".equals(type)) {
						sIds.add(id);
					} else if ("1034".equals(type)) {
                        tIds.add(id);
                        continue;
                    } else if ("1031".equals(type)) {
                        bIds.add(id);
                        continue;
                    } else if ("1077".equals(type)
                            || "1039".equals(type)
                            || "1055".equals(type)
                            || "1265".equals(type)
                            || "1169".equals(type)) {
                        jIds.add(id);
                    } else if ("1048".equals(type)
                            || "1238".equals(type)
                            || "1225".equals(type)
                            || "1224".equals(type)
                            || "1358".equals(type)
                            || "1357".equals(type)
                            || "1356".equals(type)) {
                        // hasRole and hasBlog apply to the whole load, so one matching row turns
                        // on the topic, DM or detail loads for every id in mIds.
                        hasRole = true;
                    } else if ("1302".equals(type)
                            || "130201".equals(type)
                            || "130501".equals(type)
                            || "1051".equals(type)) {
                        hasRole = true;
                        hasBlog = true;
                    }
                    // 1034、1031 类型不进入下面的通用加载列表
                    mIds.add(id);
				} catch (Exception e) {
                    FileLogger.error("MessageListLoader", "load message from db error cause:" + e.getMessage());
                }
			}
		}

		// The cursor is closed on every path, including the one where it returned no rows.
		ContentQueries.closeCursor(c);

		count = mIds == null ? 0 :mIds.size();
		// Each helper gets the full msgs list along with the id array, and the id array says which
		// rows it should fill.
		if (count > 0) {
			Context context = getContext();
			String[] msgIds = mIds.toArray(new String[mIds.size()]);
			if (syncToGroup) {
				LoaderListeners.loadGroupData(context, getGroupUri(), msgIds, userId, false, msgs, groupCallback);
			}
			// A row type that sets hasRole forces these loads even when syncFrom or syncDm is off.
			if (syncFrom || hasRole) {
				LoaderListeners.loadTopicData(context, getTopicUri(), msgIds, userId, msgs, false, topicCallback, true, filterIds);
			}
            if (syncDm || hasRole) {
				LoaderListeners.loadDmData(context, getDmUri(), msgIds, userId, msgs, null);
			}
			if (interfaceMode || hasBlog) {
				LoaderListeners.loadTopicDetails(context, getTopicUri(), msgIds, userId, msgs, topicCallback);
			}

            // syncSelf comes from the constructor's last argument; every nested loader passes true
            // for it.
            if (syncSelf) {
                LoaderListeners.loadReadData(context, ContentUris2.MessageReadTable.CONTENT_URI, msgIds, userId, msgs);
            }

			// Media data is loaded for every general id, with no flag deciding it.
			LoaderListeners.loadMediaData(context, getBaseUri(), msgIds, userId, msgs, loadCallback);

			mIds.clear();
		}

        count = tIds == null ? 0 : tIds.size();
        // Ids of types 1034 and 1031 reach only these two loads and none of the general ones
        // above.
        if (count > 0) {
            String[] msgIds = tIds.toArray(new String[tIds.size()]);
            LoaderListeners.loadMessageStats(getContext(), getMessageUri(), msgIds, userId, msgs);
        }

        count = bIds == null ? 0 : bIds.size();
        if (count > 0) {
            String[] msgIds = bIds.toArray(new String[bIds.size()]);
            LoaderListeners.loadMessageItems(getContext(), getMessageUri(), msgIds, userId, msgs);
        }

		count = sIds == null ? 0 : sIds.size();
		// Ids of type 1040 also went through the general loads, so they get both sets.
		if (count > 0) {
			String[] msgIds = sIds.toArray(new String[sIds.size()]);
			LoaderListeners.loadTagData(getContext(), ContentUris2.TagTable.CONTENT_URI, msgIds, userId, msgs);
			LoaderListeners.loadMessageRecords(getContext(), getMessageUri(), msgIds, userId, msgs);
			LoaderListeners.loadDmRecords(getContext(), getDmUri(), msgIds, userId, msgs);
		}

        count = jIds == null ? 0 : jIds.size();
        if (count > 0) {
            String[] msgIds = jIds.toArray(new String[jIds.size()]);
            LoaderListeners.loadSignData(getContext(), ContentUris2.MessageSignTable.CONTENT_URI, msgIds, userId, msgs);
        }

		// Narrowing runs after every helper has filled the rows. The sync callback then receives
		// the same narrowed list that is returned.
		narrowRows(msgs);
		if (syncCallback != null) {
			syncCallback.onItemsLoaded(msgs);
		}
		return msgs;
	}

	/**
	 * Keeps the rows that a screen narrowed its list to: those whose title or text holds the
	 * search filter, of the category, whose extension holds each extra parameter; "asc" puts the
	 * oldest first.
	 */
	private void narrowRows(ArrayList<GroupMessage> rows) {
		// An Iterator is used so rows can be removed while walking the list. The three filters
		// apply in turn, and the first one that fails drops the row. The search text matching is
		// case-sensitive.
		java.util.Iterator<GroupMessage> it = rows.iterator();
		while (it.hasNext()) {
			GroupMessage m = it.next();
			if (!StringUtils.isEmpty(searchFilter)
					&& !(m.getTitle() != null && m.getTitle().contains(searchFilter))
					&& !(m.getContent() != null && m.getContent().contains(searchFilter))) {
				it.remove();
			} else if (!StringUtils.isEmpty(category) && !category.equals(m.getCategoryId())) {
				it.remove();
			} else if (extraParams != null && !holdsParams(m.getExtension())) {
				it.remove();
			}
		}
		// Reversing happens before the cap, so with reverseOrder the cap keeps rows from the far
		// end of the query order.
		if (reverseOrder) {
			java.util.Collections.reverse(rows);
		}
		// loadAll gives 0, which means no cap. Otherwise the cap is loadLimit when it is positive
		// and either no page size is set or loadLimit is below it; in every other case the cap is
		// pageSize. Examples: limit 50 with page 20 gives 20, limit 10 with page 20 gives 10, and
		// limit 0 with page 0 gives 0, so there is no cap.
		int cap = loadAll ? 0 : (loadLimit > 0 && (pageSize <= 0 || loadLimit < pageSize) ? loadLimit : pageSize);
		if (cap > 0 && rows.size() > cap) {
			rows.subList(cap, rows.size()).clear();
		}
		// Sorting comes after the cap, so it only reorders the rows that were kept. Example: rows
		// at times [5,4,3,2,1] with cap 2 keep [5,4], and the sort turns them into [4,5].
		if ("asc".equalsIgnoreCase(sortOrder)) {
			java.util.Collections.sort(rows, new java.util.Comparator<GroupMessage>() {
				@Override
				public int compare(GroupMessage a, GroupMessage b) {
					return Long.compare(a.getCreateTime(), b.getCreateTime());
				}
			});
		}
	}

	/**
	 * An empty or unparsable extension, or one that is not a JSON object, becomes null and is
	 * rejected whenever extraParams has any entry. With an empty extraParams, every row is kept.
	 */
	private boolean holdsParams(String extension) {
		com.google.gson.JsonObject ex;
		try {
			ex = StringUtils.isEmpty(extension) ? null : com.google.gson.JsonParser.parseString(extension).getAsJsonObject();
		} catch (RuntimeException e) {
			ex = null;
		}
		for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : extraParams.entrySet()) {
			// Each key must be present with a structurally equal JSON value, since a missing key
			// returns null. Example: {"k":1} keeps the extension {"k":1,"x":2} and drops {"k":2}.
			if (ex == null || !e.getValue().equals(ex.get(e.getKey()))) {
				return false;
			}
		}
		return true;
	}

	public void setSearchFilter(String searchFilter) {
		this.searchFilter = searchFilter;
	}

	/** The same filter under the name the answer lists use. */
	public void setKeyword(String keyword) {
		setSearchFilter(keyword);
	}

	/** At most this many rows (0: no limit). */
	public void setLoadLimit(int loadLimit) {
		this.loadLimit = loadLimit;
	}

	/** One page of this many rows (0: no paging). */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** Every row, whatever the limit and page size. */
	public void setLoadAll(boolean loadAll) {
		this.loadAll = loadAll;
	}

	/** The rows in the opposite order. */
	public void setReverseOrder(boolean reverseOrder) {
		this.reverseOrder = reverseOrder;
	}

	public void setCategory(String categoryId) {
		this.category = categoryId;
	}

	public void setExtraParams(com.google.gson.JsonObject extraParams) {
		this.extraParams = extraParams;
	}

	/** "asc" lists the oldest rows first; anything else keeps the loader's order. */
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	/** Told with the rows once all of them are filled. */
	public void setSyncCallback(LoaderListeners.UpdateCallback syncCallback) {
		this.syncCallback = syncCallback;
	}

	public void setLoadCallback(LoaderListeners.ItemListener loadCallback) {
		this.loadCallback = loadCallback;
	}

	public void setFilterIds(ArrayList<String> ids) {
		filterIds = ids;
	}

	public void setGroupCallback(LoaderListeners.OnLoadErrorListener groupCallback) {
		this.groupCallback = groupCallback;
	}

	/**
	 * Example in group mode with excludeTypes {"x"}: gNo=? AND (type!=? OR type IS NULL) AND
	 * (mainDisplay != 0 OR mainDisplay IS NULL) AND userId=? AND status NOT IN ('d','h') AND msgId
	 * NOT IN (SELECT msgId FROM DMIds WHERE userId=?).
	 */
	protected String buildSelection() {
		StringBuilder sb = new StringBuilder();
		if (groupMode) {
			sb.append("gNo=?");
		} else {
			sb.append("userId=?");
		}

		if (includeTypes != null && includeTypes.length > 0) {
			sb.append(" AND ").append("type");
			// appendInClause receives the type count, matching the one value per type that
			// buildSelectionArgs puts after the first value.
			ContentQueries.appendInClause(includeTypes.length, sb);
		} else if (excludeTypes != null && excludeTypes.length > 0) {
			sb.append(" AND (").append("type");
            if (excludeTypes.length == 1) {
                sb.append("!=?");
            } else{
                sb.append(" NOT");
                ContentQueries.appendInClause(excludeTypes.length, sb);
            }
            // SQL comparisons with NULL are never true, so without the IS NULL branch, rows that
            // have no type would be dropped by the exclusion.
            sb.append(" OR ").append("type").append(" IS NULL").append(")");
		}
		sb.append(" AND (mainDisplay != 0").append(" OR mainDisplay IS NULL)");
		// In non-group mode the first term repeats this userId test, and both are bound to userId.
		sb.append(" AND userId=?");
		sb.append(" AND status NOT IN ('d','h')");
		// Messages listed for this user in DMIds are left out.
		sb.append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
		return sb.toString();
	}

	public void setTopicCallback(LoaderListeners.OnLoadCompleteListener callback) {
		this.topicCallback = callback;
	}

	protected Uri getBaseUri() {
		return ContentUris2.MediaTable.CONTENT_URI;
	}

	@Override
	public void deliverResult(ArrayList<GroupMessage> data) {
		// A result that arrives after a reset is cleared and dropped instead of being cached.
		if (isReset()) {
			if (data != null) {
				data.clear();
			}
			return;
		}

		this.data= data;
		// The result is cached even while the loader is stopped, but it is only passed on while
		// the loader is started.
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	protected String buildOrderBy(long sinceTime) {
		// The LIMIT rides on the order string, which the provider uses as its sort order.
		return sinceTime > -1 ? "isTop DESC,cTime DESC,msgId DESC"
            : "isTop DESC,cTime DESC,msgId DESC LIMIT 20";
	}

	/**
	 * 消息加载器
	 *
	 */
	public static class FilteredMessageLoader extends MessageListLoader {

        private boolean lcMode;
        private String filterType;
		private Uri customUri;

		/**
		 * Queries the given messageUri, which replaces the group message URI for the query, the
		 * observer and the loads that take getMessageUri().
		 */
		public FilteredMessageLoader(Context context, String number, String groupNumber, String userId,
                                     boolean syncFrom, boolean syncToGroup, boolean syncDm, boolean interfaceMode, Uri messageUri) {
			super(context, number, groupNumber, userId, syncFrom, syncToGroup, syncDm, interfaceMode, true);
			customUri = messageUri;
		}

        public void setFilterType(String filterType) {
			this.filterType = filterType;
		}

		@Override
		protected String buildSelection() {
			// For these three filter values the selection matches the base one but keeps only
			// top-level rows, where pMsgId is 0 or NULL, in place of the mainDisplay test. The
			// base argument order still fits it.
			if (!StringUtils.isEmpty(filterType)
					&& ("1002".equals(filterType)
                        || "1181".equals(filterType)
                        || "1208".equals(filterType))) {
				StringBuilder sb = new StringBuilder();
				if (groupMode) {
					sb.append("gNo=?");
				} else {
					sb.append("userId=?");
				}

				if (includeTypes != null && includeTypes.length > 0) {
					sb.append(" AND ").append("type");
                    ContentQueries.appendInClause(includeTypes.length, sb);
                } else if (excludeTypes != null && excludeTypes.length > 0) {
					sb.append(" AND (").append("type");
                    if (excludeTypes.length == 1) {
                        sb.append("!=?");
                    } else{
                        sb.append(" NOT");
                        ContentQueries.appendInClause(excludeTypes.length, sb);
                    }
                    sb.append(" OR ").append("type").append(" IS NULL").append(")");
                }
				sb.append(" AND (").append("pMsgId =0");
				sb.append(" OR ").append("pMsgId IS NULL)");
				sb.append(" AND userId=?");
				sb.append(" AND status NOT IN ('d','h')");
				sb.append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
				return sb.toString();
			} else if ("125501".equals(filterType) || "1347".equals(filterType)) {
				StringBuilder sb = new StringBuilder();
				if (includeTypes != null && includeTypes.length > 0) {
					sb.append("type");
					ContentQueries.appendInClause(includeTypes.length, sb);
                } else if (excludeTypes != null && excludeTypes.length > 0) {
					sb.append("  (").append("type");
                    if (excludeTypes.length == 1) {
                        sb.append("!=?");
                    } else{
                        sb.append(" NOT");
                        ContentQueries.appendInClause(excludeTypes.length, sb);
                    }
                    sb.append(" OR ").append("type").append(" IS NULL").append(")");
                }
				sb.append(sb.length() > 0 ? " AND " : "").append("(mainDisplay != 0");
				sb.append(" OR mainDisplay IS NULL)");
				sb.append(" AND userId=?");
				sb.append(" AND status NOT IN ('d','h')");
				sb.append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
				return sb.toString();
			}

			return super.buildSelection();
		}

        public void setLcMode(boolean lcMode) {
            this.lcMode = lcMode;
        }


		@Override
		protected String[] buildSelectionArgs() {
			// This mirrors the two-value branch of buildSelection: type values first, then userId
			// twice, with no leading value.
			if (StringUtils.isNotEmpty(filterType) && ("125501".equals(filterType) || "1347".equals(filterType))) {
				if ((includeTypes == null || includeTypes.length <= 0) && (excludeTypes == null || excludeTypes.length <= 0)) {
					return new String[] { userId, userId };
				} else if (includeTypes != null && includeTypes.length > 0) {
					String[] selectionArgs  = new String[includeTypes.length + 2];
					System.arraycopy(includeTypes, 0, selectionArgs, 0, includeTypes.length);
					selectionArgs[selectionArgs.length - 2] = userId;
					selectionArgs[selectionArgs.length - 1] = userId;
					return selectionArgs;
				} else {
					String[] selectionArgs  = new String[excludeTypes.length + 2];
					System.arraycopy(excludeTypes, 0, selectionArgs, 0, excludeTypes.length);
					selectionArgs[selectionArgs.length - 2] = userId;
					selectionArgs[selectionArgs.length - 1] = userId;
					return selectionArgs;
				}
			}

			return super.buildSelectionArgs();
		}

		@Override
		protected String buildOrderBy(long sinceTime) {
            // lcMode sorts by the lc column, which loadInBackground reads as the like count,
            // before time and id.
            if (!lcMode) {
                return super.buildOrderBy(sinceTime);
            }
            return sinceTime > -1 ? "lc DESC,cTime DESC,msgId DESC"
                : "lc DESC, cTime DESC,msgId DESC LIMIT 20";
		}

		@Override
		protected Uri getMessageUri() {
			return customUri;
		}

		@Override
		protected Cursor queryCursor() {
            // In lcMode the since-time is ignored. The query has no cTime term and gets the LIMIT
            // 20 order, so it reads at most 20 rows.
            if (lcMode) {
                return getContext().getContentResolver().query(getMessageUri(), PROJECTION, buildSelection(), buildSelectionArgs(), buildOrderBy(-1));
            }
            return super.queryCursor();
		}

	}

    /**
     * Lists every visible message of the user from its own URI. The selection ignores the group,
     * the types, mainDisplay and DMIds, so its single argument is userId; the inherited
     * queryCursor still adds the since-time terms.
     */
    public static class ConversationMessageLoader extends MessageListLoader {

        private boolean sortByLc;
        private Uri customUri;

        public ConversationMessageLoader(Context context, String number, String groupNumber, String userId,
                                         boolean syncFrom, boolean syncToGroup, boolean syncDm, boolean interfaceMode, Uri messageUri) {
            super(context, number, groupNumber, userId, syncFrom, syncToGroup, syncDm, interfaceMode, true);
            customUri = messageUri;
        }

        @Override
        protected String buildSelection() {
            return "userId=? AND status NOT IN ('d','h')";
        }

        @Override
        protected String[] buildSelectionArgs() {
            return new String[]{userId};
        }

        @Override
        protected String buildOrderBy(long sinceTime) {
            // Unlike FilteredMessageLoader, the since-time still applies here because queryCursor
            // is not overridden. Only the sort order changes.
            if (!sortByLc) {
                return super.buildOrderBy(sinceTime);
            }
            return sinceTime > -1 ? "lc DESC,cTime DESC,msgId DESC"
                    : "lc DESC, cTime DESC,msgId DESC LIMIT 20";
        }

        public void setSortByLc(boolean sort) {
            this.sortByLc = sort;
        }

        @Override
        protected Uri getMessageUri() {
            return customUri;
        }

    }

    /**
     * Lists messages of one group sent under the given fuId. In this loader includeTypes and
     * groupMode are not used, and excluded types go at the end of the selection.
     */
    public static class FuIdMessageLoader extends MessageListLoader {

        private String filterType;
        private String fuId;
        private Uri customUri;
        private boolean localSearch = true;

        public FuIdMessageLoader(Context context, String number, String groupNumber, String userId,
                                 boolean syncFrom, boolean syncToGroup, boolean syncDm, boolean interfaceMode, String fid, Uri messageUri) {
            super(context, number, groupNumber, userId, syncFrom, syncToGroup, syncDm, interfaceMode, true);
            this.fuId = fid;
            customUri = messageUri;
        }

        /** With local search off a keyword filters on the server only; the stored rows stay as they are. */
        public void setLocalSearchEnabled(boolean enabled) {
            localSearch = enabled;
        }

        /**
         * localSearch is read at call time, so setLocalSearchEnabled has to come first. A later
         * change does not alter a filter that was already stored.
         */
        public void setFilterType(String filterType) {
            this.filterType = localSearch ? filterType : null;
        }

		@Override
		protected String buildSelection() {
			StringBuilder sb = new StringBuilder();

			if (StringUtils.isEmpty(filterType)) {
				sb.append("gNo=? AND fuId=? AND userId=? AND status NOT IN ('d','h')");
				sb.append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
			} else {
				// Here filterType is matched against content through LIKE and is not treated as a
				// type code.
				sb.append("gNo=? AND fuId=? AND content LIKE ? AND userId=? AND status NOT IN ('d','h')");
				sb.append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
			}

			if (excludeTypes != null && excludeTypes.length > 0) {
				sb.append(" AND (").append("type");
					if (excludeTypes.length == 1) {
						sb.append("!=?");
					} else {
						sb.append(" NOT");
						ContentQueries.appendInClause(excludeTypes.length, sb);
					}
					sb.append(" OR ").append("type").append(" IS NULL");
					sb.append(")");
			}

			return sb.toString();
		}

		/**
		 * Values follow the placeholder order: gNo, fuId, the optional LIKE pattern, userId twice,
		 * then the excluded types. Example: text "abc" with excludeTypes {"x","y"} gives [groupNo,
		 * fuId, toLikePattern("abc"), userId, userId, "x", "y"], which is 7 values.
		 */
		@Override
		protected String[] buildSelectionArgs() {
			if (excludeTypes != null && excludeTypes.length > 0) {
				if (StringUtils.isEmpty(filterType)) {
					String[] selectionArgs = new String[excludeTypes.length + 4];
					selectionArgs[0] = getGroupNo();
					selectionArgs[1] = fuId;
					selectionArgs[2] = getUserId();
					selectionArgs[3] = getUserId();
					System.arraycopy(excludeTypes, 0, selectionArgs, 4, excludeTypes.length);
					return selectionArgs;
				} else {
					String[] selectionArgs = new String[excludeTypes.length + 5];
					selectionArgs[0] = getGroupNo();
					selectionArgs[1] = fuId;
					selectionArgs[2] = ContentQueries.toLikePattern(filterType);
					selectionArgs[3] = getUserId();
					selectionArgs[4] = getUserId();
					System.arraycopy(excludeTypes, 0, selectionArgs, 5, excludeTypes.length);
					return selectionArgs;
				}
			} else if (StringUtils.isEmpty(filterType)) {
				return new String[]{getGroupNo(), fuId, getUserId(), getUserId()};
			}
			return new String[]{getGroupNo(), fuId, ContentQueries.toLikePattern(filterType), getUserId(), getUserId()};
		}

        @Override
        protected Uri getMessageUri() {
            return customUri;
        }

    }

	/**
	 * Lists only reply rows, those with a nonzero pMsgId. Its URI, sort order and lcMode query
	 * come from FilteredMessageLoader.
	 */
	public static class PMsgMessageLoader extends FilteredMessageLoader {

		public PMsgMessageLoader(Context context, String number, String groupNumber, String userId,
                                 boolean syncFrom, boolean syncToGroup, boolean syncDm, boolean interfaceMode, Uri messageUri) {
			super(context, number, groupNumber, userId, syncFrom, syncToGroup, syncDm, interfaceMode, messageUri);
		}

		@Override
		protected String buildSelection() {
			StringBuilder sb = new StringBuilder();
			if (groupMode) {
				sb.append("gNo=?");
			} else {
				sb.append("userId=?");
			}

			if (includeTypes != null && includeTypes.length > 0) {
				sb.append(" AND ").append("type");
				ContentQueries.appendInClause(includeTypes.length, sb);
			} else if (excludeTypes != null && excludeTypes.length > 0) {
				sb.append(" AND (").append("type");
				if (excludeTypes.length == 1) {
					sb.append("!=?");
				} else{
					sb.append(" NOT");
					ContentQueries.appendInClause(excludeTypes.length, sb);
				}
				sb.append(" OR ").append("type").append(" IS NULL").append(")");
			}
			// A NULL pMsgId also fails this test, so rows without a parent are left out.
			sb.append(" AND pMsgId != 0");
			sb.append(" AND userId=?");
			sb.append(" AND status NOT IN ('d','h')");
			sb.append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
			return sb.toString();
		}
	}

    /**
     * Reads every visible message of one group and user from its own URI, with no type, since-time
     * or DMIds terms.
     */
    public static class UriMessageLoader extends MessageListLoader {

        private Uri customUri;

        public UriMessageLoader(Context context, String number, String groupNumber, String userId,
                                 boolean syncFrom, boolean syncToGroup, boolean syncDm, boolean interfaceMode, Uri messageUri) {
            super(context, number, groupNumber, userId, syncFrom, syncToGroup, syncDm, interfaceMode, true);
            customUri = messageUri;
        }

        @Override
        protected String buildSelection() {
            return "gNo=? AND userId=? AND status NOT IN ('d','h')";
        }


        @Override
        protected String[] buildSelectionArgs() {
            return new String[] {getGroupNo(), getUserId()};
        }

        @Override
        protected Cursor queryCursor() {
            // The null sort order leaves ordering to the provider and adds no LIMIT, so every
            // matching row is read.
            return getContext().getContentResolver().query(getMessageUri(), PROJECTION, buildSelection(),
                    buildSelectionArgs(), null);
        }

        @Override
        protected String buildOrderBy(long sinceTime) {
            return null;
        }

        @Override
        protected Uri getMessageUri() {
            return customUri;
        }
    }

    /**
     * Column order is the contract for the index-based reads in loadInBackground. Column 46 holds
     * the JSON list of approval items.
     */
    public static final String [] PROJECTION = new String [] {
		/* 0 */    "msgId",
		/* 1 */    "fuId",
		/* 2 */    "fun",
		/* 3 */    "fua",
		/* 4 */    "content",
		/* 5 */    "cTime",
		/* 6 */    "ls",
		/* 7 */    "type",
		/* 8 */    "title",
		/* 9 */    "et",
		/* 10 */   "ex",
		/* 11 */   "tName",
		/* 12 */   "readed",
		/* 13 */   "rc",
		/* 14 */   "lc",
		/* 15 */   "gName",
		/* 16 */   "gNo",
		/* 17 */   "cId",
		/* 18 */   "cName",
		/* 19 */   "revC",
		/* 20 */   "nScore",
		/* 21 */   "bh",
        /* 22 */   "fcId",
        /* 23 */   "smId",
        /* 24 */   "mType",
        /* 25 */   "mJson",
		/* 26 */   "status",
		/* 27 */   "isP",
		/* 28 */   "iss",
		/* 29 */   "pMsgId",
		/* 30 */   "clientId",
		/* 31 */   "isTop",
		/* 32 */   "re",
        /* 33 */   "mainDisplay",
        /* 34 */   "parentType",
		/* 35 */   "rcm",
        /* 36 */   "cardType",
        /* 37 */   "action",
        /* 38 */   "isInterface",
		/* 39 */   "tag",
		/* 40 */   "groupId",
		/* 41 */   "groupLogo",
		/* 42 */   "is_example",
		/* 43 */   "isc",
		/* 44 */   "pAppType",
		/* 45 */   "vRange",
		/* 46 */   "nuIds"
    };
}

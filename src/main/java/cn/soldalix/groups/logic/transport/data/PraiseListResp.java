/*
 * Response data for praise and ranking lists. It holds a page of ContactData praises with a
 * timestamp, a subscription flag and subscribed groups, app-type rank pools, ranked users and
 * paging fields. SubscribeRequest holds the user id, app type and group id for a subscription. The
 * other nested classes are read-only list entries exposed through getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraiseListResp extends BaseResp {
	private List<ContactData> praises;
	/**
	 * ts and the list fields have no setter, so they are filled only when a response is
	 * deserialized.
	 */
	private Long ts;
	/**
	 * A string, not a boolean, so callers compare its text.
	 */
	private String hasSubscribe;
	private List<SubscribeGroup> subscribe;
	private List<AppTypeRank> pools;
	private List<RankUser> datas;
	private Integer currentPage;
	/**
	 * An Integer rather than a boolean; it is null when the response omits it.
	 */
	private Integer hasNextPage;

	public Integer getCurrentPage() {
		return currentPage;
	}

	public List<RankUser> getDatas() {
		return datas;
	}

	public Integer getHasNextPage() {
		return hasNextPage;
	}

	public String getHasSubscribe() {
		return hasSubscribe;
	}

	public List<AppTypeRank> getPools() {
		return pools;
	}

	public List<ContactData> getPraises() {
		return praises;
	}

	public List<SubscribeGroup> getSubscribe() {
		return subscribe;
	}

	/**
	 * Static, so it can be built on its own. apptype has no setter, and stays null unless assigned
	 * reflectively.
	 */
	public static class SubscribeRequest {
		private String userId;
		private String apptype;
		private String groupId;

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}

	/**
	 * One ranking entry per app type. score and ranking are strings, so numeric ordering must be
	 * done by the caller.
	 */
	public static class AppTypeRank {
		private String appType;
		private String parentAppType;
		private String appTypeName;
		private String score;
		private String ranking;
		private String avatar;
		private Long categoryId;
		private List<String> medals;

		public String getAppType() {
			return appType;
		}

		public String getAppTypeName() {
			return appTypeName;
		}

		public String getAvatar() {
			return avatar;
		}

		public Long getCategoryId() {
			return categoryId;
		}

		public List<String> getMedals() {
			return medals;
		}

		public String getParentAppType() {
			return parentAppType;
		}

		public String getRanking() {
			return ranking;
		}
	}

	/**
	 * A non-static inner class, so direct construction needs an enclosing PraiseListResp instance.
	 */
	public class SubscribeGroup {
		private Long id;
		private String groupId;
		private String name;
		private String groupType;
		private String status;
		private Integer isChild;
		private Long userId;

		public String getGroupId() {
			return groupId;
		}

		public Long getId() {
			return id;
		}

		public Integer getIsChild() {
			return isChild;
		}

		public String getName() {
			return name;
		}

		public String getStatus() {
			return status;
		}

		public Long getUserId() {
			return userId;
		}

		/** 1 (enabled) once the user has subscribed. */
		private Integer state;
		/** The subscriber account behind the group. */
		private Long subscriberId;
		/** The number of the subscription's messages. */
		private String number;

		public Integer getState() {
			return state;
		}

		public Long getSubscriberId() {
			return subscriberId;
		}

		public String getNumber() {
			return number;
		}
	}


	/**
	 * Also a non-static inner class. rank is a boxed Integer here, while AppTypeRank keeps its
	 * ranking as a string.
	 */
	public class RankUser {
		private Long userId;
		private Integer rank;
		private String userName;
		private String className;
		private String score;
		private String avatar;
		private List<String> medals;

		public String getAvatar() {
			return avatar;
		}

		public String getClassName() {
			return className;
		}

		public List<String> getMedals() {
			return medals;
		}

		public Integer getRank() {
			return rank;
		}

		public String getScore() {
			return score;
		}

		public String getUserName() {
			return userName;
		}

	}
}

/*
 * Request describing a resource in a group's library. It carries ids, the sender, file extension
 * data and a range, plus a receiving ResourceUser, paging fields (direction, filterId, lastId) and
 * an optional ShareInfo for a message shared into a chapter. Callers fill it through setters, and
 * many fields have only setters, so the request mostly flows outward. Fields never set stay null.
 * ResourceUser and ShareInfo are static nested classes built the same way and attached with
 * setResourceUser and setShareInfo.
 */
package cn.soldalix.groups.logic.transport.data;

public class ResourceRequest {

	/**
	 * Boxed Long, so an unset id stays null rather than 0.
	 */
	private Long id;

	private String type;

	/**
	 * 群id
	 */
	private String groupId;

	/**
	 * 消息内容id(媒体消息)
	 */
	private String refId;

	/**
	 * 资源大类分类id
	 */
	private Long categoryId;
	/**
	 * 资源小类分类id
	 */
	private Long chapterId;
	/**
	 * 接收对象
	 */
	private ResourceUser resourceUser;

	/**
	 * 发送者信息
	 */
	private String fromClientId;
	/**
	 * 发送者头像，需要的时候设置
	 */
	private String fromUserAvatar;

	/**
	 * 发送者名称，需要的时候设置
	 */
	private String fromUserName;

	/**
	 * 发送者id
	 */
	private Long fromUserId;

	/**
	 * Set through setMediaType; there is no getter for it here.
	 */
	private String mediaType;
	/**
	 * 一个消息内文件id 文件id间‘|’分割
	 */
	private String extension;
	/**
	 * 文件类型
	 */
	private String extensionType;
	/**
	 * 状态
	 */
	private String status;
	/**
	 * Read and written through the getUserId and setUserId accessors further down.
	 */
	private Long userId;
	/** 班级分类id*/
	private String range;

	/**
	 * Sets only the top-level sender id; an attached ResourceUser keeps its own fromClientId,
	 * which is set separately.
	 */
	public void setFromClientId(String fromClientId) {
		this.fromClientId = fromClientId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setFromUserId(Long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getChapterId() {
		return chapterId;
	}

	/**
	 * Sets only this request's chapter; a ResourceUser attached here keeps its own chapterId.
	 */
	public void setChapterId(Long chapterId) {
		this.chapterId = chapterId;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public void setResourceUser(ResourceUser resourceUser) {
		this.resourceUser = resourceUser;
	}

	public String getRange() {
		return range;
	}

	/**
	 * Sets the request's category only, not the one inside ResourceUser or ShareInfo.
	 */
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Receiver entry that repeats the category, chapter, group and ref ids. Its fields are
	 * independent of the enclosing request's, so filling one does not fill the other.
	 */
	public static class ResourceUser {
		/**
		 * 分类id
		 */
		private Long categoryId;

		private Long chapterId;

		private Long resourceId;

		private Long userId;

		private String fromClientId;

		private String groupId;


		private String refId;

		public void setCategoryId(Long categoryId) {
			this.categoryId = categoryId;
		}

		public void setChapterId(Long chapterId) {
			this.chapterId = chapterId;
		}

		public void setResourceId(Long resourceId) {
			this.resourceId = resourceId;
		}

		public void setUserId(Long userId) {
			this.userId = userId;
		}

		public void setFromClientId(String fromClientId) {
			this.fromClientId = fromClientId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public void setRefId(String refId) {
			this.refId = refId;
		}
	}
    /**
     * Paging fields, passed on as given; nothing in this class checks their values.
     */
    private String direction;
    private Long filterId;
    private Long lastId;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public Long getFilterId() {
        return filterId;
    }

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }

    public Long getLastId() {
        return lastId;
    }

    public void setLastId(Long lastId) {
        this.lastId = lastId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Stays null unless setShareInfo is called.
     */
    private ShareInfo shareInfo;

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /** A message shared into a chapter of the resource library. */
    public static class ShareInfo {
        private Long messageId;
        private Long categoryId;
        private Long chapterId;
        private String groupNumber;
        private Long userId;
        private String userName;
        private String clientVersion;

        public void setMessageId(Long messageId) {
            this.messageId = messageId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setChapterId(Long chapterId) {
            this.chapterId = chapterId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
        }
    }
}

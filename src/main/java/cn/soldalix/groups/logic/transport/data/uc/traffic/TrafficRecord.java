/*
 * Full traffic record for one person: user, school and group, bus and station choices, receive
 * details, traffic number, and nested TrafficMessage and TrafficPublishInfo objects. Most of the
 * original fields have only getters. publishType, receiveState and checkState have both getters
 * and setters. TrafficMessage holds the time window, the address and a TrafficMessageSetting,
 * while TrafficPublishInfo has no accessors at all.
 */
package cn.soldalix.groups.logic.transport.data.uc.traffic;

import java.util.List;

public class TrafficRecord {
	private Long id;
	/**
	 * userId is a primitive int, while the other ids are Long, so an unset userId reads as 0, not
	 * null.
	 */
	private int userId;
	private Long schoolId;
	private String groupId;
	private Long publishid;
	private Long parentMsgId;
	private Long msgid;
	private Long busId;
	private String busName;
	private Long arriveStationId;
	private String arriveStationName;
	private Long receiveStationId;
	private String receiveStationName;
	/**
	 * Both a string status and an int state exist. Only state has a getter, and nothing ties the
	 * two together.
	 */
	private String status;
	private int state;
	private int isReceive;
	private int followerNum;
	private String receiveDate;
	private String statName;
	private String traffic;
	private String trafficNo;
	private String userName;
	private String groupName;
	/**
	 * getTrafficMessage returns the nested object as stored, and trafficPublish has no getter
	 * here.
	 */
	private TrafficMessage trafficMessage;
	private TrafficPublishInfo trafficPublish;

	public Long getArriveStationId() {
		return arriveStationId;
	}

	public String getArriveStationName() {
		return arriveStationName;
	}

	public Long getBusId() {
		return busId;
	}

	public String getBusName() {
		return busName;
	}

	public int getFollowerNum() {
		return followerNum;
	}

	public int getIsReceive() {
		return isReceive;
	}

	public String getReceiveDate() {
		return receiveDate;
	}

	public Long getSchoolId() {
		return schoolId;
	}

	public int getState() {
		return state;
	}

	public String getTraffic() {
		return traffic;
	}

	public TrafficMessage getTrafficMessage() {
		return trafficMessage;
	}

	public String getTrafficNo() {
		return trafficNo;
	}

	public static class TrafficMessage {

		private String startTime;
		private String endTime;
		private String address;
		private TrafficMessageSetting setting;

		public String getAddress() {
			return address;
		}

		public String getEndTime() {
			return endTime;
		}

		public TrafficMessageSetting getSetting() {
			return setting;
		}

		public String getStartTime() {
			return startTime;
		}

		/**
		 * Mirrors the publish setting with getters for deadline, finishType and allowModify only.
		 * verifiers, mustFinish and finishTypeName have no accessors.
		 */
		public static class TrafficMessageSetting {

			private String deadline;
			private int finishType;
			private boolean allowModify;
			/**
			 * verifiers is List<Object>, so its elements have no typed fields here and must be
			 * cast or inspected by the caller.
			 */
			private List<Object> verifiers;
			private boolean mustFinish;
			private String finishTypeName;

			public String getDeadline() {
				return deadline;
			}

			public int getFinishType() {
				return finishType;
			}

			public boolean isAllowModify() {
				return allowModify;
			}
		    /**
		     * This endTime belongs to the setting and is separate from TrafficMessage.endTime.
		     * Each getEndTime returns its own field.
		     */
		    private String endTime;

		    public String getEndTime() {
		        return endTime;
		    }

		    public void setEndTime(String endTime) {
		        this.endTime = endTime;
		    }
		}
	}

	/**
	 * Has no getters or setters, so its fields can only be read or written by direct field access.
	 */
	public static class TrafficPublishInfo {
		private Long id;
		private Long msgId;
		private Long schoolId;
		private String startTime;
		private String endTime;
		private int receiveAmount;
		private String address;
		private String publishSetting;
		private String content;
		private int total;
		private String users;
		private String status;
	}
    /**
     * publishType is an Integer, so unlike the int fields above it is null when unset.
     */
    private Integer publishType;
    private String receiveState;
    private String checkState;

    public Integer getPublishType() {
        return publishType;
    }

    public void setPublishType(Integer publishType) {
        this.publishType = publishType;
    }

    public String getReceiveState() {
        return receiveState;
    }

    public void setReceiveState(String receiveState) {
        this.receiveState = receiveState;
    }

    public String getCheckState() {
        return checkState;
    }

    public void setCheckState(String checkState) {
        this.checkState = checkState;
    }
}

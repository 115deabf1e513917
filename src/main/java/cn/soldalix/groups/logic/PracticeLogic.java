/*
 * Fetches practice-related lists and details from PracticeServer and caches successful results on
 * the device. Each load method wraps its inputs in a PracticeParams inside a Request with a fixed
 * id, then hands the server call to proxy.enqueue together with this object and the caller's
 * listener. onResponse picks the case by request id; when the request asked for a refresh and the
 * server returned code 1, it saves the response under a name from buildPracticeFileName. A
 * successful subscribe instead sends a local broadcast.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.PracticeServer;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PracticeData;
import cn.soldalix.groups.logic.transport.data.UserGroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 实践服务
 */
public class PracticeLogic extends BaseManager implements Response.ResponseListener {
	/**
	 * Created once in the constructor from BaseManager.createServer and reused for every request.
	 */
	private PracticeServer practiceServer;

	public PracticeLogic(Context context) {
		super(context);
		practiceServer = createServer(PracticeServer.class);
	}

	public void loadSubscriberPracticeList(String userId, String groupId, String extensionId, boolean needsRefresh, Response.ResponseListener listener) {
		Request requestInfo = new Request();
		requestInfo.setRequestId(8705);

		PracticeParams params = new PracticeParams();
		params.setGroupId(userId);
		params.setUserId(groupId);
		params.setTeacherId(extensionId);
		params.setRefreshNeeded(needsRefresh);
		requestInfo.setData(params);

		// The request id tells onResponse which response type to cast to and which params fields
		// make up the cache name; the params object must reach onResponse through the Request.
		proxy.enqueue(practiceServer.getMySubscriberPracticeList(userId, extensionId), getContext(), requestInfo, this, listener);
	}

	public void loadPracticeSummary(String userId, String groupId, String extensionId, boolean needsRefresh, Response.ResponseListener listener) {
		Request requestInfo = new Request();
		requestInfo.setRequestId(8712);

		PracticeParams params = new PracticeParams();
		params.setUserId(userId);
		params.setGroupId(groupId);
		params.setTeacherId(extensionId);
		params.setRefreshNeeded(needsRefresh);
		requestInfo.setData(params);

		proxy.enqueue(practiceServer.practiceSummary(groupId), getContext(), requestInfo, this, listener);
	}

	public void loadPassList(String userId, String retainDate, String messageTitle, boolean needsRefresh, Response.ResponseListener listener) {
		Request requestInfo = new Request();
		requestInfo.setRequestId(8710);

		PracticeParams params = new PracticeParams();
		params.setUserId(userId);
		params.setMessageType(retainDate);
		params.setTeacherId(messageTitle);
		params.setRefreshNeeded(needsRefresh);
		requestInfo.setData(params);

		proxy.enqueue(practiceServer.getPracticePassList(retainDate), getContext(), requestInfo, this, listener);
	}

	public void loadPushList(String userId, String retainDate, String messageTitle, String filePath, boolean needsRefresh, Response.ResponseListener listener) {
		Request requestInfo = new Request();
		requestInfo.setRequestId(8706);

		PracticeParams params = new PracticeParams();
		params.setGroupId(retainDate);
		params.setUserId(userId);
		params.setPracticeId(messageTitle);
		params.setTeacherId(filePath);
		params.setRefreshNeeded(needsRefresh);
		requestInfo.setData(params);

		proxy.enqueue(practiceServer.getPracticePushList(retainDate, messageTitle), getContext(), requestInfo, this, listener);
	}

	/**
	 * lastGuardDelta goes to the server as the "ts" query value; extensionId is added only when
	 * filePath is not empty.
	 */
	public void loadCategoryList(String userId, String retainDate, String messageTitle, String filePath, boolean needsRefresh, long lastGuardDelta, Response.ResponseListener listener) {
		Request requestInfo = new Request();
		requestInfo.setRequestId(8707);

		PracticeParams params = new PracticeParams();
		params.setUserId(retainDate);
		params.setVersionId(userId);
		params.setTeacherId(messageTitle);
		params.setPracticeId(filePath);
		params.setRefreshNeeded(needsRefresh);
		requestInfo.setData(params);

		final Map<String, String> map = new HashMap<String, String>();
		map.put("ts", String.valueOf(lastGuardDelta));
		if (!StringUtils.isEmpty(filePath)) {
			map.put("extensionId", filePath);
		}
		proxy.enqueue(practiceServer.getPracticeCategoryList(userId, map), getContext(), requestInfo, this, listener);
	}

	public void loadMessageList(String userId, String retainDate, String messageTitle, String filePath, boolean needsRefresh, Response.ResponseListener listener) {
		Request requestInfo = new Request();
		requestInfo.setRequestId(8708);

		PracticeParams params = new PracticeParams();
		params.setUserId(userId);
		params.setCategoryId(retainDate);
		params.setPracticeId(messageTitle);
		params.setTeacherId(filePath);
		params.setRefreshNeeded(needsRefresh);
		requestInfo.setData(params);

		proxy.enqueue(practiceServer.getPracticeMessageList(retainDate, messageTitle), getContext(), requestInfo, this, listener);
	}

	public void loadNewMessageDetail(String userId, String groupId, String categoryId, String isTrain, boolean needsRefresh, Response.ResponseListener listener) {
		Request requestInfo = new Request();
		requestInfo.setRequestId(8709);

		PracticeParams params = new PracticeParams();
		params.setUserId(groupId);
		params.setMessageType(categoryId);
		params.setTeacherId(isTrain);
		params.setRefreshNeeded(needsRefresh);
		requestInfo.setData(params);

		// Fixed query: children of categoryId with type "1108", looked up by parentId.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("queryType","parentId");
		map.put("type","1108");
		map.put("parentId", categoryId);
		proxy.enqueue(practiceServer.getNewPracticeMessageDetail(userId, map), getContext(), requestInfo, this, listener);
	}

	/**
	 * Only the data object is sent; onResponse for 8711 reads no params, only the response code.
	 */
	public void submitSubscriber(String userId, PracticeData data, Response.ResponseListener listener) {
		Request requestInfo = new Request();
		requestInfo.setRequestId(8711);

		PracticeParams params = new PracticeParams();
		params.setUserId(userId);

		proxy.enqueue(practiceServer.practiceSubscriber(data), getContext(), requestInfo, this, listener);
	}

	/**
	 * Cases that cache return early when the request did not ask for a refresh, and save only when
	 * the data is not null and its code is 1. The params cast relies on the request having been
	 * built by the matching load method. Any other request id does nothing.
	 */
	@Override
	public void onResponse(Response response) {
		final Request requestInfo = response.getRequestInfo();
		switch (requestInfo.getRequestId()) {
			case 8708:
			case 8709: {
				PracticeParams params = (PracticeParams) requestInfo.getData();
				if (!params.needsRefresh()) {
					return;
				}
				MessageListResp data = (MessageListResp) response.getData();
				if (data != null && data.getCode() == 1) {
					String userId = params.getUserId();
					String categoryId = params.getCategoryId();
					String spaceId = params.getPracticeId();
					// The cache name uses the userId, teacherId, practiceId, categoryId and
					// messageType fields, so a reader must pass the same values in the same
					// positions to find the entry.
					String filePath = buildPracticeFileName(userId, params.getTeacherId(), null, spaceId, null, categoryId, params.getMessageType());
					Utility.saveObjectToCache(getContext(), userId, filePath, data);
				}
			}
			break;

			case 8705: {
				PracticeParams params = (PracticeParams) requestInfo.getData();
				if (!params.needsRefresh()) {
					return;
				}
				PracticeData data = (PracticeData) response.getData();
				if (data != null && data.getCode() == 1) {
					String userId = params.getUserId();
					String groupId = params.getGroupId();
					String filePath = buildPracticeFileName(userId, params.getTeacherId(), groupId, params.getPracticeId(), null, null, null);
					Utility.saveObjectToCache(getContext(), userId, filePath, data);
				}
			}
			break;

			case 8707: {
				PracticeParams params = (PracticeParams) requestInfo.getData();
				if (!params.needsRefresh()) {
					return;
				}
				CategoryResp data = (CategoryResp) response.getData();
				if (data != null && data.getCode() == 1) {
					String userId = params.getUserId();
					String groupId = params.getVersionId();
					String filePath = buildPracticeFileName(userId, params.getTeacherId(), null, params.getPracticeId(), groupId, null, null);
					Utility.saveObjectToCache(getContext(), userId, filePath, data);
				}
			}
			break;

			// On success notifies in-process receivers through LocalBroadcastManager, so no other
			// app sees the intent.
			case 8711: {
				final BaseResp2 resp = (BaseResp2) response.getData();
				if (resp != null && resp.getCode() == 1) {
					Intent intent = new Intent();
					intent.setAction("cn.soldalix.school.action.SUBSCRIBER_PRACTICE");
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				}
			}
			break;

			// Same cache layout as 8705: user, teacher, group and practice fields.
			case 8712:
			case 8706: {
				PracticeParams params = (PracticeParams) requestInfo.getData();
				if (!params.needsRefresh()) {
					return;
				}
				PracticeData data = (PracticeData) response.getData();
				if (data != null && data.getCode() == 1) {
					String userId = params.getUserId();
					String groupId = params.getGroupId();
					String filePath = buildPracticeFileName(userId, params.getTeacherId(), groupId, params.getPracticeId(), null, null, null);
					Utility.saveObjectToCache(getContext(), userId, filePath, data);
				}
			}
			break;

			// Cached under the userId, teacherId and messageType fields only.
			case 8710: {
				PracticeParams params = (PracticeParams) requestInfo.getData();
				if (!params.needsRefresh()) {
					return;
				}
				UserGroupResp data = (UserGroupResp) response.getData();
				if (data != null && data.getCode() == 1) {
					String userId = params.getUserId();
					String retainDate = params.getMessageType();
					String filePath = buildPracticeFileName(userId, params.getTeacherId(), null, null, null, null, retainDate);
					Utility.saveObjectToCache(getContext(), userId, filePath, data);
				}
			}
			break;
		}
	}


    /**
     * 构建实践缓存文件名称
     */
    public static String buildPracticeFileName(String userId, String sendId,
                                               String groupNumber, String spaceId, String versionId, String categoryId, String parentId) {
        // Null or empty parts are skipped and parts are joined without separators; for example
        // userId "42" and sendId "7" with the rest null give "practice_file_u_42t_7", and all
        // nulls give "practice_file_".
        StringBuilder sb = new StringBuilder();
        sb.append("practice_file_");
        if (!StringUtils.isEmpty(userId)) {
            sb.append("u_");
            sb.append(userId);
        }
        if (!StringUtils.isEmpty(sendId)) {
            sb.append("t_");
            sb.append(sendId);
        }

        if (!StringUtils.isEmpty(groupNumber)) {
            sb.append("g_");
            sb.append(groupNumber);
        }

        if (!StringUtils.isEmpty(spaceId)) {
            sb.append("p_");
            sb.append(spaceId);
        }

        if (!StringUtils.isEmpty(versionId)) {
            sb.append("v_");
            sb.append(versionId);
        }
        if (!StringUtils.isEmpty(categoryId)) {
            sb.append("c_");
            sb.append(categoryId);
        }
        if (!StringUtils.isEmpty(parentId)) {
            sb.append("m_");
            sb.append(parentId);
        }
        return sb.toString();
    }

	/**
	 * Request-side record of what was asked for, carried in the Request so onResponse can rebuild
	 * the cache name and check the refresh flag.
	 */
	public static class PracticeParams {
		private String groupId;
		private String userId;
		private String teacherId;
		private String practiceId;
		private String versionId;
		private String categoryId;
		private String messageType;
		private boolean refreshNeeded;

		public String getCategoryId() {
			return categoryId;
		}

		public String getGroupId() {
			return groupId;
		}

		public String getMessageType() {
			return messageType;
		}

		public String getPracticeId() {
			return practiceId;
		}

		public String getTeacherId() {
			return teacherId;
		}

		public String getUserId() {
			return userId;
		}

		public String getVersionId() {
			return versionId;
		}

		/**
		 * False makes onResponse skip caching for every case except 8711.
		 */
		public boolean needsRefresh() {
			return refreshNeeded;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public void setMessageType(String messageType) {
			this.messageType = messageType;
		}

		public void setPracticeId(String spaceId) {
			this.practiceId = spaceId;
		}

		public void setTeacherId(String teacherId) {
			this.teacherId = teacherId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setVersionId(String versionId) {
			this.versionId = versionId;
		}

		public void setRefreshNeeded(boolean refreshNeeded) {
			this.refreshNeeded = refreshNeeded;
		}
	}
}

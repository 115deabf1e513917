/*
 * Reuses the group member picker to choose meeting participants. Instead of group members,
 * refreshMembers reads a cached meeting record keyed by the current user and mMsgId, and turns its
 * participants into GroupRelationInfo entries. createIntent stores its sortRole argument under
 * "msg_id", which onCreate reads back into mMsgId.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.BaseManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择会议参会成员
 */
@FragmentName("SelectLiveParticipantsMembersFragment")
public class SelectLiveParticipantsMembersFragment extends SelectGroupMembersFragment {

    private String mMsgId;

    public static Intent createIntent(Context context, String groupNumber, String selectedIds, String title, String sortRole, boolean multiple) {
        Intent intent = NormalActivity.newIntent(context, SelectLiveParticipantsMembersFragment.class);
        NormalActivity.putGroupInfo(intent, groupNumber, selectedIds, title, null);
        intent.putExtra("action_type", 1);
        intent.putExtra("default_show", 0);
        intent.putExtra("multi_select", multiple);
        intent.putExtra("msg_id", sortRole);
        return intent;
    }

    @Override
    protected String getCacheKey() {
        // A missing key gives "", which makes refreshMembers skip the cache and pass null to
        // updateMembers.
        BaseManager.CacheKey cacheKey = BaseManager.buildCacheKey(getCurrentUserId(), mMsgId);
        return cacheKey == null ? "" : cacheKey.key;
    }

    protected List<GroupRelationInfo> appendSelectedGroups(List<VideoMeetingInfo.MemberInfo2> groups) {
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        List<GroupRelationInfo> mGroups = new ArrayList<>();

        for (VideoMeetingInfo.MemberInfo2 groupRelationInfo : groups) {
            GroupRelationInfo info = new GroupRelationInfo();
            info.setUserId(groupRelationInfo.userId);
            info.setName(groupRelationInfo.userName);
            info.setAvatar(groupRelationInfo.avatar);
            // Each userId also becomes the entry id, so it must parse as a long: "1024" gives
            // 1024, while a non-numeric id throws NumberFormatException.
            info.setId(Long.valueOf(Long.parseLong(groupRelationInfo.userId)));
            mGroups.add(info);
        }
        return mGroups;
    }


    @Override
    protected void refreshMembers() {
        String cacheKey = getCacheKey();

        List<VideoMeetingInfo.MemberInfo2> mMembers = null;
        if (StringUtils.isNotEmpty(cacheKey)) {
            VideoMeetingInfo info = Utility.getContentFromCache(getActivity(), getCurrentUserId(),
                    cacheKey, VideoMeetingInfo.class);
            // Only a cached record with code 1 supplies participants.
            if (info != null && info.getCode() == 1) {
                mMembers = info.participants;
            }
        }

        updateMembers(appendSelectedGroups(mMembers));
    }

    @Override
    protected boolean isRoleSort() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Part of the cache key that getCacheKey builds.
        mMsgId = bundle.getString("msg_id");
    }
}

/*
 * Drives DiffUtil for the stage member list. Items are matched by userId and their contents
 * compared with MemberInfo2.contentsEquals. A changed item gets a payload that picks how
 * StageListAdapter rebinds it: null leads to a full convert, and an Integer reaches
 * convertPayloads. The UI-status checks read the snapshot that StageListAdapter.updateMateUiStatus
 * stores on each item after every update, so the payloads reflect the state shown last time.
 */
package cn.soldalix.architecture.cloud_classroom.adpter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.utils.ConfigUtils;

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback;

import java.util.List;

public class StageDiffCallback extends BaseQuickDiffCallback<VideoMeetingInfo.MemberInfo2> {

    /**
     * The value is null, which DiffUtil passes on as a full rebind of the item.
     */
    public static final String NO_CHANGE_PAYLOAD = null;

    public StageDiffCallback(List<VideoMeetingInfo.MemberInfo2> oldList) {
        super(oldList);
    }

    // 比较userId，如果相等，说明是同一个人
    @Override
    protected boolean areItemsTheSame(@NonNull VideoMeetingInfo.MemberInfo2 oldItem, @NonNull VideoMeetingInfo.MemberInfo2 newItem) {
        return ConfigUtils.ConfigChecker.isEqual(oldItem.userId, newItem.userId);
    }

    @Override
    @Nullable
    // 返回null表示整项刷新，否则按返回的payload局部刷新
    protected Object getChangePayload(@NonNull VideoMeetingInfo.MemberInfo2 oldItem, @NonNull VideoMeetingInfo.MemberInfo2 newItem) {

        // DiffUtil asks for a payload only for items with the same userId whose contents differ. A
        // change in board type, clientId or avatar, or any inequality by equals, is checked first
        // and forces a full rebind.
        if (!ConfigUtils.ConfigChecker.isEqual(oldItem.isDoodleBoard(), newItem.isDoodleBoard())) {
            return NO_CHANGE_PAYLOAD;
        }
        if (!ConfigUtils.ConfigChecker.isEqual(oldItem.clientId, newItem.clientId)) {
            return NO_CHANGE_PAYLOAD;
        }
        if (!ConfigUtils.ConfigChecker.isEqual(oldItem.avatar, newItem.avatar)) {
            return NO_CHANGE_PAYLOAD;
        }
        if (!oldItem.equals(newItem)) {
            return NO_CHANGE_PAYLOAD;
        }
        // 前面是为了区分全量刷新还是局部刷新
        VideoMeetingInfo.MateUiStatus oldUiInfo = oldItem.mOldMateUiStatus;
        // A missing snapshot or an unchanged status falls through to a full rebind. Branches are
        // tried in order and the first differing field decides: if only mic changed the result is
        // 1, but mic plus master together give -1.
        if (oldUiInfo != null && !ConfigUtils.ConfigChecker.isEqual(oldUiInfo, newItem.mMateUiStatus)) {
            if (!ConfigUtils.ConfigChecker.isEqual(oldUiInfo.camera, newItem.mMateUiStatus.camera)) {
                return NO_CHANGE_PAYLOAD;
            } else if (!ConfigUtils.ConfigChecker.isEqual(oldUiInfo.mConnStageStatus, newItem.mMateUiStatus.mConnStageStatus)) {
                return NO_CHANGE_PAYLOAD;
            } else if (!ConfigUtils.ConfigChecker.isEqual(oldUiInfo.available, newItem.mMateUiStatus.available)) {
                return NO_CHANGE_PAYLOAD;
            } else if (!ConfigUtils.ConfigChecker.isEqual(oldUiInfo.isSelectedFront, newItem.mMateUiStatus.isSelectedFront)) {
                // -1 marks a status change that convertPayloads does no extra work for.
                return -1;
            } else if (!ConfigUtils.ConfigChecker.isEqual(oldUiInfo.tempAnchor, newItem.mMateUiStatus.tempAnchor)) {
                return -1;
            } else if (!ConfigUtils.ConfigChecker.isEqual(oldUiInfo.master, newItem.mMateUiStatus.master)) {
                return -1;
            } else if (!ConfigUtils.ConfigChecker.isEqual(oldUiInfo.self, newItem.mMateUiStatus.self)) {
                return -1;
            } else if (!ConfigUtils.ConfigChecker.isEqual(oldUiInfo.allowSpeak, newItem.mMateUiStatus.allowSpeak)) {
                return -1;
            } else if (!ConfigUtils.ConfigChecker.isEqual(oldUiInfo.mic, newItem.mMateUiStatus.mic)) {
                return 1;
            }
        }
        return NO_CHANGE_PAYLOAD;
    }

    /**
     * 比较两个item的data内容是否相同，item的具体字段之间的比较
     */
    @Override
    protected boolean areContentsTheSame(@NonNull VideoMeetingInfo.MemberInfo2 oldItem, @NonNull VideoMeetingInfo.MemberInfo2 newItem) {
        // A false result here is what makes DiffUtil call getChangePayload for a pair that
        // areItemsTheSame matched.
        return VideoMeetingInfo.MemberInfo2.contentsEquals(oldItem, newItem);
    }
}

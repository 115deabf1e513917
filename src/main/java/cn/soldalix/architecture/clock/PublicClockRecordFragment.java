/*
 * Reuses the message publishing screen to post a clock record as a reply under a parent message.
 * newIntent stores the parent id, an optional carbon-copy member as JSON and an optional creation
 * time, and onCreate reads them back. onCreate also takes the group id, number, name and type from
 * GroupSession instead of the Intent. buildMessage adds the parent id, version "2", the copied
 * member tagged with source "cc" and the creation time to the base message. onMessageResponse
 * closes the screen with an empty result Intent.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡
 */
@FragmentName("PublicClockRecordNoQuestionFragment")
public class PublicClockRecordFragment extends PublishMessageFragment {

    /**
     * 父消息ID, 不可传空
     */
    private String parentId;

    /**
     * 抄送人信息(JSON)
     */
    private String relationJson;
    /**
     * When non-empty, replaces the base message's creation time in buildMessage.
     */
    private String createTime;

    public static Intent newIntent(Context context, String parentId, String relationJson, String createTime) {
        Intent intent = NormalActivity.newIntent(context, PublicClockRecordFragment.class);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("json", relationJson);
        intent.putExtra("create_time", createTime);
        return intent;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.clock_content;
    }

    /**{@inheritDoc}*/
    @Override
    protected String getMessageType() {
        // The message type string reported to the base class for every record from this screen.
        return "125501";
    }

    /**{@inheritDoc}*/
    @Override
    protected int getTitleResId() {
        return R.string.publish_commuter_title;
    }

    /**{@inheritDoc}*/
    @Override
    protected int getLayoutResId() {
        return R.layout.publish_clock_record_fragment;
    }

    /**{@inheritDoc}*/
    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**{@inheritDoc}*/
    @Override
    protected void loadRecommendation(View view) {
    }

    /**{@inheritDoc}*/
    @Override
    protected Message buildMessage(boolean showProgress) {
        // A null from the base class is returned as is, so none of the clock fields are added.
        Message message = super.buildMessage(showProgress);
        if (message == null) {
            return null;
        }
        // Long.valueOf throws NumberFormatException when parentId is null or not numeric, which is
        // why it must always be supplied.
        message.setParentId(Long.valueOf(parentId));
        message.version = "2";
        if (StringUtils.isNotEmpty(relationJson)) {
            // The JSON holds a single member, which is wrapped in a one-element list because the
            // helper takes a list.
            GroupRelationInfo relationInfo = JsonUtils.getGson().fromJson(relationJson, GroupRelationInfo.class);
            List<GroupRelationInfo> relationInfoList = new ArrayList<>(1);
            relationInfoList.add(relationInfo);
            Utility.appendRelationsWithSource(message, relationInfoList, "cc");
        }
        if (StringUtils.isNotEmpty(createTime)) {
            message.setCreateTime(createTime);
        }
        return message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        parentId = args.getString("parent_id");
        relationJson = args.getString("json");
        createTime = args.getString("create_time");
        // These come from the current session, so the record goes to whichever group is active
        // there.
        groupId = GroupSession.getGroupId2();
        groupNumber = GroupSession.getGroupNumber();
        groupName = GroupSession.getGroupName();
        groupType = GroupSession.getGroupType();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageBar.setVisualRangeVisibility(View.GONE);
    }

    /**{@inheritDoc}*/
    @Override
    protected void onMessageResponse(Message message) {
        // The result Intent carries no extras, so the caller learns only that a response arrived.
        finishWithResult(new Intent());
    }
}

/*
 * Collects a payment request (title, amount, deadline and recipients) and turns it into a Message
 * on top of the parent's buildMessage. onViewCreated wires the input rows and a hidden date-hour
 * picker, and onClick opens either a relation picker or a class picker, depending on the group
 * type. Their results come back through the callback in pickRelations or through onActivityResult,
 * and fill relationList or groupList. onConfirm sets endTime. buildMessage reads all of this
 * state, so it relies on onViewCreated having created the views first.
 */
package app.publish.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.publish_to_vscreen.SelectPublishClassFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ContactSelectIntents;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@FragmentName("PublishPaymentFragment")
public class PublishPaymentFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {

    private EditText titleEdit;
    private EditText moneyEdit;
    private TextView targetText;
    private TextView endTimeText;
    private Date endTime;
    private DateHourPicker datePicker;

    private List<GroupInfo> groupList;

    private List<GroupRelationInfo> relationList;

    private boolean selectAll;

    /**
     * 创建一个意图用于启动这个消息发布记录
     *
     * @param context     上下文
     * @param msgId       消息id
     * @param name        接收者群组名称
     * @param groupNumber 接收者群组ID
     * @param schoolId    学校id
     * @return 创建的意图
     */
    public static Intent createIntent(Context context, String msgId, String name, String groupNumber, String schoolId) {
        return createIntent(context, msgId, name, groupNumber, schoolId, false);
    }

    /**
     * 创建一个意图用于启动这个消息发布记录
     *
     * @param context      上下文
     * @param msgId        消息id
     * @param name         接收者群组名称
     * @param groupNumber  接收者群组ID
     * @param schoolId     学校id
     * @param forSearch 当前意图是否由搜索界面直接触发
     * @return 创建的意图
     */
    public static Intent createIntent(Context context, String msgId, String name, String groupNumber, String schoolId, boolean forSearch) {
        Intent intent = NormalActivity.createIntent(context, PublishPaymentFragment.class);
        NormalActivity.putGroupExtras(intent, msgId, name, groupNumber, schoolId);
        intent.putExtra("is_from_search", forSearch);
        return intent;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.new_payment_title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_payment;
    }

    @Override
    protected String getMessageType() {
        return "1265";
    }

    @Override
    protected int getInputHintResId() {
        return R.string.payment_explain;
    }

    @Override
    protected void loadRecommendation(View view) {

    }

    @Override
    protected Message buildMessage(boolean showCheckClass) {
        // Every check below returns null as soon as validateInputRes or a parse step reports a
        // problem, so super.buildMessage runs only with complete input.
        String title = titleEdit.getText().toString();
        String moneyStr = moneyEdit.getText().toString();
        if (validateInputRes(title, 0, R.string.payment_title)) {
            return null;
        }
        if (validateInputRes(moneyStr, 0, R.string.payment_money)) {
            return null;
        }

        if (validateInputRes(endTime, 1, R.string.publish_task_time)) {
            return null;
        }
        if (isTargetMissing()) {
            return null;
        }

        // Amount examples: "abc" makes Double.valueOf throw and shows error_money; "0" fails the
        // <= 0 test; "0.005" passes that test but fails the 0.01 minimum; "12.5" is accepted.
        Double money;
        try {
            money = Double.valueOf(moneyStr);
        } catch (NumberFormatException e) {
            showToastText(R.string.error_money);
            return null;
        }
        if (money == null || money <= 0) {
            showToastText(R.string.money_not_zero_and_empty);
            return null;
        }
        if (money < 0.01) {
            showToastText(R.string.error_money);
            return null;
        }

        Message message = super.buildMessage(showCheckClass);
        if (message != null) {
            message.setTitle(title);
            // Type-one and type-two groups send the picked relations as "cc" sources. Other groups
            // send the picked groups as recipients. isTargetMissing and onClick branch on the same
            // test, so the three must stay in step.
            if ((CommUtils.isTypeOne(groupType) || CommUtils.isTypeTwo(groupType))) {
                Utility.appendRelationsWithSource(message, relationList, "cc");
            } else {
                message.setToUsers(GroupInfo.convertList(groupList));
            }

            // Each praise entry the parent put on the message is marked with user type "1"; an
            // empty or missing list is skipped.
            List<? extends PraiseInfo> users = message.getPraises();
            if (Utility.isCollectionNotEmpty(users)) {
                for (PraiseInfo praiseInfo : users) {
                    praiseInfo.setUserType("1");
                }
            }
            // The amount travels as the Double's string form, so "12.50" typed in is sent as
            // "12.5" and "1e3" as "1000.0".
            message.setMsgJson(String.valueOf(money));
            // The deadline is sent as a single MsgTime of type "end", formatted by DateUtils from
            // the date chosen in onConfirm.
            List<MsgTime> times = new ArrayList<>();
            MsgTime msgTime = new MsgTime();
            times.add(msgTime);
            msgTime.setType("end");
            msgTime.setSetTime(DateUtils.formatDateTime(getActivity(), endTime));
            message.setTimes(times);
            message.version ="1";
        }
        return message;
    }

    /**
     * Checks relationList for type-one and type-two groups and groupList otherwise, so a list that
     * was never picked stays null and is reported with the payment_target message.
     */
    private boolean isTargetMissing() {
        return validateInputRes(CommUtils.isTypeOne(groupType) || CommUtils.isTypeTwo(groupType) ? relationList : groupList, 1, R.string.payment_target);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.publish_payment_target) {
            if (CommUtils.isTypeOne(groupType) || CommUtils.isTypeTwo(groupType)) {
                pickRelations();
            } else {
                // Ids of the groups already picked are passed to the selector as strings with
                // duplicates dropped; for example, ids 5, 5, 7 give ["5", "7"]. The list stays
                // null when nothing has been picked yet.
                ArrayList<String> disableGroupList = null;
                List<GroupInfo> groups = this.groupList;
                if (groups != null) {
                    disableGroupList = new ArrayList<String>();
                    for (GroupInfo group : groups) {
                        Long groupId = group.getId();
                        String idText = String.valueOf(groupId);
                        if (disableGroupList.contains(idText)) {
                            continue;
                        }
                        disableGroupList.add(idText);
                    }
                }
                // The selection comes back through onActivityResult under
                // GROUP_SELECT_RESULT_CODE.
                startActivityForResult(SelectPublishClassFragment.createIntent(getActivity(), disableGroupList, messageType, groupNumber, false, true), GROUP_SELECT_RESULT_CODE);
            }
        } else if (id == R.id.end_time_item) {
            // Ignores repeat taps while the picker is already open.
            if (datePicker.isShowing()) {
                return;
            }
            datePicker.show();
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Boolean itemFlag = false;
        titleEdit = (EditText) UIAction.setupEditItem(view, R.id.publish_payment_title, R.string.payment_title, itemFlag);
        moneyEdit = (EditText) UIAction.setupEditItem(view, R.id.publish_payment_money, R.string.payment_money, itemFlag);
        // Gives the amount field a numeric keyboard that allows a decimal point, which
        // buildMessage then parses.
        moneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        targetText = UIAction.setupClickItem(view, R.id.publish_payment_target, R.string.payment_target, this, itemFlag);
        endTimeText = UIAction.setupClickItem(view, R.id.end_time_item, R.string.publish_task_time, this, itemFlag);
        datePicker = (DateHourPicker) view.findViewById(R.id.picker);
        // The picker starts at the current time and stays hidden until the end-time row is tapped.
        Date date = new Date();
        datePicker.setDate(date);
        datePicker.setPickerEventListener(this);
        datePicker.hide();
    }

    /**
     * GROUP_SELECT_RESULT_CODE is handled in onActivityResult; GROUP_SELECT_ROLL_CALL_RESULT_CODE
     * goes with the callback in pickRelations.
     */
    private static final int GROUP_SELECT_RESULT_CODE = 1000;
    private static final int GROUP_SELECT_ROLL_CALL_RESULT_CODE = 1001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment has been detached are dropped, because the
        // handlers below touch views and resources.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case GROUP_SELECT_RESULT_CODE: {
                // The selector returns its choice as JSON in the "text" extra, which Gson parses
                // into GroupSelection2.
                String jsonString = data.getStringExtra("text");
                if (StringUtils.isEmpty(jsonString)) {
                    return;
                }
                GroupSelection2 testSelection = JsonUtils.getGson().fromJson(jsonString, GroupSelection2.class);
                if (testSelection == null) {
                    return;
                }
                List<GroupInfo> list = testSelection.data;
                // An empty selection only resets the label to the hint and leaves the earlier
                // groupList in place.
                if (Utility.isCollectionEmpty(list)) {
                    targetText.setText(R.string.hint_should);
                    return;
                }
                this.groupList = list;
                if (Utility.isCollectionEmpty(groupList)) {
                    targetText.setText(R.string.all);
                    return;
                }
                // When everything is selected, the label reads "all" and the list is kept without
                // filtering.
                selectAll = testSelection.selectAll;

                if (selectAll) {
                    targetText.setText(R.string.all);
                    return;
                }

                // Otherwise groups of type "3" or "4" are removed from the stored groupList
                // itself, and the rest are counted. For example, types 1, 3, 2 leave two groups
                // and the label is formatted with 2. If every group is removed, the list ends up
                // empty and isTargetMissing rejects it.
                int groupCount = 0;
                Iterator<GroupInfo> iterator = groupList.iterator();
                while (iterator.hasNext()) {
                    GroupInfo value = iterator.next();
                    if ((!"3".equals(value.getType())) && !"4".equals(value.getType())) {
                        groupCount += 1;
                    } else {
                        iterator.remove();
                    }
                }
                if (groupCount > 0) {
                    targetText.setText(getString(R.string.publish_school_notice_class_members_fmt, groupCount));
                } else {
                    targetText.setText(R.string.hint_should);
                }
                break;
            }
        }
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onConfirm() {
        // A date earlier than now shows a toast and keeps the picker open; a valid date closes it,
        // becomes endTime and is shown in the end-time row.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        Date nowDate = new Date();
        //不能小于当前时间
        if (date.before(nowDate)) {
            showToastText(R.string.publish_task_start_before_now_toast);
            return;
        }
        datePicker.hide();
        endTime = date;
        endTimeText.setText(DateUtils.formatDisplayTime(getActivity(), date));
    }

    private void pickRelations() {
        // Ids already in relationList are passed so the contact selector can start from the
        // current choice; the selector gets null when nothing has been chosen.
        List<GroupRelationInfo> list = this.relationList;
        ArrayList<String> ids = Utility.isCollectionNotEmpty(list) ? Utility.getGroupIdList(list) : null;
        Intent intent = ContactSelectIntents.createIntent(getActivity(), groupId, groupNumber, groupName, true, true, 0, ids, null);
        startActivityWithCallback(intent, GROUP_SELECT_ROLL_CALL_RESULT_CODE, new BaseFragment2.ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // An empty reply clears the label but leaves relationList as it was; a non-empty
                // reply replaces relationList, and the label is cleared if the parsed list is
                // empty.
                String jsonString = data.getStringExtra("text");
                if (StringUtils.isEmpty(jsonString)) {
                    targetText.setText("");
                    return;
                }
                relationList = Utility.fromJsonList(jsonString, GroupRelationInfo.class);
                if (Utility.isCollectionEmpty(relationList)) {
                    targetText.setText("");
                } else {
                    Utility.setGroupNames(getActivity(), targetText, relationList, R.string.group_info_count_fmt);
                }
            }
        });
    }
}

/*
 * Lets the user set the publishing rules for a homework item and returns them to the caller as a
 * result intent. onCreate reads the current settings from the fragment arguments, and
 * onViewCreated wires up the rows. onActivityCreated then calls showRowsForCategory, which shows
 * rows by category type and fills in the stored values. Edits go into fields: dates through one
 * shared date picker, the representative and the reference answer through child screens on request
 * codes 101 and 102, and toggles through onCheckedChanged. Confirm packs the fields into an intent
 * under the keys onCreate reads, but the parent-evaluation toggle is stored in UserPreferences
 * right away.
 */
package app.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 作用:作业设置
 */
@FragmentName("HomeWorkRuleSettingFragment")
public class RuleSettingFragment extends BaseFragment2 implements View.OnClickListener,
        PickerBase.PickerEventListener, CompoundButton.OnCheckedChangeListener {

    /**
     * 设置发布时间
     */
    private View sendTimeView;

    /**
     * 设置发布时间
     */
    private TextView sendTimeValue;

    /**
     * 结束时间
     */
    private View endTimeView;

    /**
     * 结束时间
     */
    private TextView endTimeValue;

    /**
     * 过期也可以提交功能
     */
    private View overdueItem;

    /**
     * 代表条目
     */
    private View representView;

    /**
     * 代表Name
     */
    private TextView representValue;

    /**
     * 参考答案条目
     */
    private View answerView;

    /**
     * 参考答案
     */
    private TextView answerValue;


    /**
     * 日期选择器
     */
    private DatePickerBase datePicker;


    /**
     * 宣布家长评价
     */
    private View parentEvaluateItem;


    /**
     * 宣布家长评价
     */
    private CheckBox evaluateCheck;

    /**
     * 同步短信消息数据
     */
    private View syncSmsItem;

    /**
     * 同步短信消息数据
     */
    private CheckBox syncSmsCheck;

    /**
     * 是否启用"过期也可以提交功能"
     */
    private CheckBox overdueCheck;

    /**
     * 结束时间
     */
    private Date endDate;

    /**
     * Starts from the "sync_sms" argument and is returned under the same key on confirm.
     */
    private boolean syncSmsOn;
    /**
     * 过期也可以提交设置
     */
    private boolean overdueSubmittedOn;


    /**
     * 发布时间
     */
    private Date sendDate;

    /**
     * 参考答案
     */
    private Message.RichContent answerCard;

    /**
     * 可见
     */
    private View membersVisibleItem;
    /**
     * 可见
     */
    private CheckBox membersVisibleCheck;

    /**
     * 当前的信息
     */
    private GroupRelationInfo relationInfo;


    /**
     * Read from "category_type". showRowsForCategory tests it against "1", "2" and "3" to choose
     * which rows to show.
     */
    private String categoryType;
    /**
     * 是否显示时间
     */
    private boolean showTime;

    /**
     * Starts from "member_visible_on" and is returned under the same key.
     */
    private boolean memberVisibleOn;
    private String groupName;

    /**
     * groupId and groupName are only passed on to the member picker.
     */
    private String groupId;
    /**
     * Group used for the member picker, the evaluate preference and the sync-SMS record lookup.
     */
    private String groupNumber;
    /**
     * @param context    上下文
     * @param groupNumber      群号
     * @param showTime   是否显示时间
     * @param selectDate 选择的日期
     * @param selfAnswerJson 答案卡json
     * @param syncSms 同步短信
     * @return 意图
     */
    public static Intent newIntent(Context context, String groupNumber, boolean showTime, String selectDate,
                                   String categoryType, boolean memberVisibleOn, boolean syncSms, String selfAnswerJson) {
        // "select_date" is put only when non-empty, and onCreate parses it only when show_time is
        // true. onCreate also reads "select_end_date", "overdue_submitted_on", "text", "group_id"
        // and "group_name", which this method never puts.
        Intent intent = NormalActivity.createIntent(context, RuleSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("show_time", showTime);
        if (!StringUtils.isEmpty(selectDate)) {
            intent.putExtra("select_date", selectDate);
        }
        intent.putExtra("category_type", categoryType);
        intent.putExtra("member_visible_on", memberVisibleOn);
        intent.putExtra("sync_sms", syncSms);
        intent.putExtra("self_answer_json", selfAnswerJson);
        return intent;
    }

    /**
     * Rows start with the layout's default visibility. showRowsForCategory shows or hides them by
     * category once the arguments have been read.
     */
    private void initViews(View view) {
        UIAction.setTitleText(this, R.string.publish_rule_setting);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        representView = view.findViewById(R.id.represent_view);
        representView.setOnClickListener(this);

        representValue = (TextView) view.findViewById(R.id.represent_value);

        sendTimeView = view.findViewById(R.id.send_time_view);
        sendTimeView.setOnClickListener(this);

        sendTimeValue = (TextView) view.findViewById(R.id.send_time_value);

        membersVisibleItem = view.findViewById(R.id.members_visible_item);
        membersVisibleCheck = (CheckBox) view.findViewById(R.id.members_visible_check);
        membersVisibleCheck.setOnCheckedChangeListener(this);

        parentEvaluateItem = view.findViewById(R.id.parent_evalute_item);
        evaluateCheck = (CheckBox) view.findViewById(R.id.chk_is_evaluate_on);
        evaluateCheck.setOnCheckedChangeListener(this);

        syncSmsItem = view.findViewById(R.id.sync_sms_item);
        syncSmsCheck = (CheckBox) view.findViewById(R.id.sync_sms_mes_check);
        syncSmsCheck.setOnCheckedChangeListener(this);

        // One picker serves both time rows. It starts at the current date, and each row handler
        // moves it to that row's stored date, if any, before showing it.
        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setDate(new Date());

        endTimeView = view.findViewById(R.id.end_time_view);
        endTimeView.setOnClickListener(this);

        endTimeValue = (TextView) view.findViewById(R.id.end_time_value);

        overdueItem = view.findViewById(R.id.overdue_submitted_item);
        overdueCheck = (CheckBox) view.findViewById(R.id.overdue_submitted_check);
        overdueCheck.setOnCheckedChangeListener(this);

        answerView = view.findViewById(R.id.answer_view);
        answerView.setOnClickListener(this);
        UIAction.setKeyText(answerView, R.string.publish_homework_reference_answer);
        // The answer row uses a generic key/value layout, so its value view is looked up as
        // R.id.value inside the row.
        answerValue = (TextView) answerView.findViewById(R.id.value);
        UIAction.setValueHint(answerView, R.string.hint_optional);
    }

    /**
     * The type passed to showWithType decides which field receives the date; an unknown type only
     * hides the picker. The text uses formatDateText, so a date today shows as a time in the today
     * format.
     */
    @Override
    public void onConfirm() {
        String pickerType = datePicker.getPickerType();
        datePicker.hide();

        Date date = datePicker.getDate();
        String text = formatDateText(date, pickerType);

        if ("publish_select_date".equals(pickerType)) {
            sendDate = date;
            sendTimeValue.setText(text);
        } else if ("end_select_date".equals(pickerType)) {
            endDate = date;
            endTimeValue.setText(text);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showRowsForCategory();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives after the fragment is detached is ignored, because the views may
        // be gone.
        if (!isAdded()) {
            return;
        }
        // Cancelled results, and results without data, go to the base class unchanged.
        if (Activity.RESULT_OK != resultCode || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Member-picker result. An empty or unparsable "text" extra keeps the previous
            // representative.
            case 101: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                GroupRelationInfo info = GroupRelationInfo.parseJson(text);
                if (info == null) {
                    return;
                }
                relationInfo = info;
                representValue.setText(StringUtils.nullToEmpty(relationInfo.getName()));
                break;
            }

            // Answer-editor result. "text" holds the RichContent JSON that is later returned;
            // "json_string" is only used as the row's display text.
            case 102: {
                String content = data.getStringExtra("text");
                if (StringUtils.isEmpty(content)) {
                    return;
                }

                answerCard = Message.RichContent.fromJson(content);
                answerValue.setText(StringUtils.nullToEmpty(data.getStringExtra("json_string")));
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    public void onCancel() {
        datePicker.hide();
    }

    /**
     * Runs for taps and also for setChecked calls that change state, including those in
     * showRowsForCategory. The evaluate toggle is written to UserPreferences for this user and
     * group at once, so it holds even if the user leaves without confirming. The other toggles
     * only update fields that are read on confirm.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.chk_is_evaluate_on:
                UserPreferences.setEvaluateOn(getActivity(), getCurrentUserId(), groupNumber, isChecked);
                break;
            case R.id.sync_sms_mes_check:
                syncSmsOn = isChecked;
                break;
            case R.id.members_visible_check:
                memberVisibleOn = isChecked;
                break;

            case R.id.overdue_submitted_check:
                overdueSubmittedOn = isChecked;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Back hides the picker and leaves without a result; confirm hides it and returns the
        // settings.
        switch (view.getId()) {
            case R.id.title_left_img_btn: {
                datePicker.hide();
                getActivity().onBackPressed();
                break;
            }
            case R.id.title_right_img_btn: {
                datePicker.hide();
                Intent dataIntent = new Intent();
                // A null date is left out of the result, so the caller sees no "select_date" key
                // for the state that formatDateText shows as the immediate text.
                String sendDateStr = null;
                if (sendDate != null){
                    sendDateStr = DateUtils.formatDateTime(sendDate);
                }
                if (!StringUtils.isEmpty(sendDateStr)) {
                    dataIntent.putExtra("select_date", sendDateStr);
                }
                dataIntent.putExtra("member_visible_on", memberVisibleOn);
                dataIntent.putExtra("sync_sms", syncSmsOn);
                String endDateStr = null;
                if (endDate != null){
                    endDateStr = DateUtils.formatDateTime(endDate);
                }
                if (!StringUtils.isEmpty(endDateStr)) {
                    dataIntent.putExtra("select_end_date", endDateStr);
                }
                // The overdue flag is returned even for categories whose row stays hidden.
                dataIntent.putExtra("overdue_submitted_on", overdueSubmittedOn);
                if (relationInfo != null) {
                    dataIntent.putExtra("text", relationInfo.toJsonString());
                }
                // showRowsForCategory clears answerCard for every category except "2", so only
                // that category returns "self_answer_json".
                if (answerCard != null) {
                    dataIntent.putExtra("self_answer_json", answerCard.toJson());
                }
                finishWithResult(dataIntent);
                break;
            }
            case R.id.send_time_view: {
                // Reopens the picker at the last chosen send time; otherwise it keeps whatever
                // date it already holds.
                if (sendDate != null) {
                    datePicker.setDate(sendDate);
                }
                datePicker.setTitleText(getString(R.string.publish_rule_time));
                datePicker.showWithType("publish_select_date");
                break;
            }
            case R.id.represent_view:
                // Opens the member multi-selector, limited to the user-type list built below; its
                // result comes back on request code 101.
                Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
                ArrayList<String> list = new ArrayList<>(1);
                list.add("4");
                GroupMembers.putShowUserTypes(intent,list);
                startActivityForResult(intent, 101);
                break;
            case R.id.answer_view:
                // Passes the current answer JSON so the editor opens with it; the edited answer
                // returns on request code 102.
                Intent answerIntent = NormalActivity.createAnswerIntent(getActivity(), groupName);
                if (answerCard != null) {
                    String content = answerCard.toJson();
                    if (!StringUtils.isEmpty(content)) {
                        answerIntent.putExtra("text", content);
                    }
                }
                startActivityForResult(answerIntent, 102);
                break;
            case R.id.end_time_view: {
                if (endDate != null) {
                    datePicker.setDate(endDate);
                }
                datePicker.setTitleText(getString(R.string.publish_end_time_title));
                datePicker.showWithType("end_select_date");
                break;
            }
        }
    }

    /**
     * Rows not named for a category keep their layout visibility. Example: category "3" shows the
     * end-time, overdue and members-visible rows, hides the answer row and clears answerCard.
     * Category "1" hides the answer row and shows the evaluate row with the stored preference.
     */
    private void showRowsForCategory() {
        if ("2".equals(categoryType)) {
            ViewUtil.showIfHidden(answerView);
        } else {
            // Discarding the answer here means a category other than "2" never returns an answer,
            // even if one was passed in.
            answerCard = null;
            answerValue.setText("");
            ViewUtil.setGone(answerView);
        }

        ViewUtil.showIfHidden(representView);
        if (relationInfo != null) {
            representValue.setText(StringUtils.nullToEmpty(relationInfo.getName()));
        }


        if ("2".equals(categoryType) || "3".equals(categoryType)) {

            ViewUtil.showIfHidden(endTimeView);
            if (endDate != null) {
                endTimeValue.setText(formatDateText(endDate, "end_select_date"));
            }

            ViewUtil.showIfHidden(overdueItem);
            // The listener is already attached, so this setChecked writes the same value back
            // through onCheckedChanged.
            overdueCheck.setChecked(overdueSubmittedOn);

        }


        if ("1".equals(categoryType)) {
            ViewUtil.showIfHidden(parentEvaluateItem);
            evaluateCheck.setChecked(UserPreferences.isEvaluateOn(getActivity(), getCurrentUserId(), groupNumber));
        } else if ("2".equals(categoryType)) {
            ViewUtil.setGone(parentEvaluateItem);
            // Because the listener is attached in initViews, unchecking a checked box here passes
            // through onCheckedChanged and stores false in UserPreferences for this group.
            evaluateCheck.setChecked(false);
        }

        // The sync-SMS row depends on a group app record under "1327" for this user and group.
        // When that row is hidden, syncSmsOn from the arguments is still returned on confirm.
        if (ContentQueries.GroupAppRecord.query(getActivity(), groupNumber, "1327", getCurrentUserId()) != null) {
            ViewUtil.showIfHidden(syncSmsItem);
            syncSmsCheck.setChecked(syncSmsOn);
        } else {
            ViewUtil.setGone(syncSmsItem);
        }

        if (showTime) {
            ViewUtil.showIfHidden(sendTimeView);
            // A null sendDate shows the immediate text. onCreate parses "select_date" only when
            // showTime is true.
            sendTimeValue.setText(formatDateText(sendDate, "publish_select_date"));
        }

        if ("2".equals(categoryType) || "3".equals(categoryType)) {
            ViewUtil.showIfHidden(membersVisibleItem);
            membersVisibleCheck.setChecked(memberVisibleOn);
        }
    }

    /**
     * Reads the caller's settings before any view exists; showRowsForCategory later puts them into
     * the rows. Dates are parsed with DateUtils.parseDateTime, which pairs with the formatDateTime
     * used on confirm.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            showTime = bundle.getBoolean("show_time");
            if (showTime) {
                String sendDateStr = bundle.getString("select_date");
                if (!StringUtils.isEmpty(sendDateStr)) {
                    sendDate = DateUtils.parseDateTime(sendDateStr);
                }
            }

            String endDateStr = bundle.getString("select_end_date");
            if (!StringUtils.isEmpty(endDateStr)) {
                endDate = DateUtils.parseDateTime(endDateStr);
            }


            categoryType = bundle.getString("category_type");

            memberVisibleOn = bundle.getBoolean("member_visible_on");
            overdueSubmittedOn = bundle.getBoolean("overdue_submitted_on");
            syncSmsOn = bundle.getBoolean("sync_sms");
            String text = bundle.getString("text");
            if (!StringUtils.isEmpty(text)) {
                relationInfo = GroupRelationInfo.parseJson(text);
            }
            String selfAnswerJson = bundle.getString("self_answer_json");
            // isBlank is used here, so whitespace-only answer JSON is ignored rather than parsed.
            if (!StringUtils.isBlank(selfAnswerJson)) {
                answerCard = Message.RichContent.fromJson(selfAnswerJson);
            }

        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found and listeners attached here, before onActivityCreated fills them through
        // showRowsForCategory.
        initViews(view);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_homework_rule_setting, container, false);
    }

    /**
     * 格式化日期文字
     *
     * @param date 日期
     * @param type 格式化类型
     * @return 格式化文字
     */
    private String formatDateText(Date date, String type) {
        // Example: a null date with type "end_select_date" gives the unlimited text. A date today
        // gives the today format around its time, and any other day gives its formatted date. An
        // unknown type with a null date gives an empty string.
        String emptyText = "";
        if ("publish_select_date".equals(type)) {
            emptyText = getString(R.string.publish_immediate);
        } else if ("end_select_date".equals(type)) {
            emptyText = getString(R.string.publish_end_time_unlimited);
        }
        if (date == null) {
            return emptyText;
        }

        boolean todayDate = DateUtils.isToday(date);
        String todayDateStr = null;
        if (todayDate) {
            String text = DateUtils.formatTime(getActivity(), date);
            todayDateStr = getString(R.string.sort_today_format, text);
        } else {
            todayDateStr = DateUtils.formatDate(getActivity(), date);
        }
        return StringUtils.nullToEmpty(todayDateStr);
    }
}

/*
 * Edits a clock rule and returns it as a PunchCardInfo.PunchCardRewardItem. The rule covers
 * whether clock records are visible to others, how many make-up clocks are allowed, a reminder
 * time, reward categories and the condition for the reward. onCreate takes an optional JSON
 * string, onViewCreated builds the rows and the hour picker, and onActivityCreated fills the rows
 * from that JSON, so the views must exist before it is applied. The picker and the reward
 * selection screen update notifyTime and rewardCategories. The right title button checks the input
 * and hands the assembled item back through setResultObject.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PunchCardInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.NumberParser;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设置考勤规则
 */
@FragmentName("ClockRuleFragment")
public class ClockRuleFragment extends BaseFragment implements PickerBase.PickerEventListener {

    private CheckBox visibleCheckBox; // 打卡信息是否对他人可见
    private TextView remedyTimesView; // 允许打卡的补录次数
    private DateHourPicker datePicker; // 提醒时间
    private TextView notifyTimeView; // 提醒时间
    private TextView rewardView; // 奖励
    private TextView conditionView; // 达到奖励条件
    /**
     * Incoming rule JSON. When it is empty, or parses to null, onActivityCreated only clears the
     * visibility box.
     */
    private String json;

    // 奖励内容
    private List<CategoryResp.Category> rewardCategories;
    /**
     * Formatted reminder time. While it stays null or empty, the result gets no notifyTime.
     */
    private String notifyTime;

    private void clearVisibleToOther() {
        visibleCheckBox.setChecked(false);
    }

    /**
     * With no categories, the reward text is cleared and the condition hint becomes optional.
     * Otherwise each name is followed by a full-width comma, deleteLast is applied, and the
     * condition hint becomes required.
     */
    private void refreshRewardText() {
        if (Utility.isCollectionEmpty(rewardCategories)) {
            rewardView.setText("");
            conditionView.setHint(R.string.hint_optional);
            return;
        }
        StrBuilder.Builder builder = StrBuilder.newBuilder();
        for (CategoryResp.Category category : rewardCategories) {
            builder.append(category.getName());
            builder.append("，");
        }
        builder.deleteLast();
        rewardView.setText(builder.build());
        conditionView.setHint(R.string.hint_should);
    }

    @Override
    protected void onRightImageButtonClick(View v, int action) {
        super.onRightImageButtonClick(v, action);
        String condition = conditionView.getText().toString();
        // A reward without a condition stops the save and shows a prompt. Without a reward, the
        // condition is not required and is left out of the result.
        if (Utility.isCollectionNotEmpty(rewardCategories) && StringUtils.isEmpty(condition)) {
            showMessage(getFormattedString(R.string.please_input_fmt, R.string.clock_reward_condition));
            return;
        }

        PunchCardInfo.PunchCardRewardItem item = new PunchCardInfo.PunchCardRewardItem();
        String remedyTimes = remedyTimesView.getText().toString();
        // An empty field leaves remedyNumber unassigned rather than setting it to zero.
        if (StringUtils.isNotEmpty(remedyTimes)) {
            item.remedyNumber = NumberParser.parseInteger(remedyTimes);
        }

        // notifyTime is set through the picker or from the incoming JSON. A time shown from the
        // incoming JSON is carried into the result even if it is not picked again.
        if (StringUtils.isNotEmpty(notifyTime)) {
            item.notifyTime = notifyTime;
        }
        if (Utility.isCollectionNotEmpty(rewardCategories)) {
            item.rewardContent= rewardCategories;
            item.condition = condition;
        }
        // Visibility is written as the string "1" or "0", the same form onActivityCreated reads
        // back.
        item.remark = visibleCheckBox.isChecked() ?  "1" : "0";
        setResultObject(item);
    }

    @Override
    public void onConfirm() {
        // Day selection is turned off in onViewCreated, so only the time of the picked date is
        // used. It is formatted once and kept both for display and for the result.
        Date date = datePicker.getDate();
        notifyTime = DateUtils.formatTime(getActivity(), date);
        notifyTimeView.setText(notifyTime);
        datePicker.hide();
    }

    /**{@inheritDoc}*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(json)) {
            clearVisibleToOther();
            return;
        }
        PunchCardInfo.PunchCardRewardItem item = JsonUtils.getGson().fromJson(json, PunchCardInfo.PunchCardRewardItem.class);
        if (null == item) {
            clearVisibleToOther();
            return;
        }
        visibleCheckBox.setChecked("1".equals(item.remark));
        // A missing or zero count leaves the field blank, so zero and unset look the same.
        if (NullDefaults.integerOrZero(item.remedyNumber).intValue() != 0) {
            remedyTimesView.setText(String.valueOf(item.remedyNumber));
        }
        String time = item.notifyTime;
        if (StringUtils.isNotEmpty(time)) {
            notifyTime = time;
            notifyTimeView.setText(time);
        }
        // This is replaced even when the JSON has no reward content, and refreshRewardText then
        // shows the empty state.
        rewardCategories = item.rewardContent;
        refreshRewardText();

        String condition = item.condition;
        if (StringUtils.isNotEmpty(condition)) {
            conditionView.setText(condition);
        }
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remind_times_item:
                datePicker.show();
                break;
            case R.id.clock_reward_item:
                // The ids of the current categories are passed to the selection screen; with none
                // selected, null is passed.
                ArrayList<String> ids = null;
                if (Utility.isCollectionNotEmpty(rewardCategories)) {
                    ids = new ArrayList<>();
                    for(CategoryResp.Category category : rewardCategories) {
                        ids.add(String.valueOf(category.getId()));
                    }
                }
                // The selection comes back as JSON text. An empty result keeps the current
                // categories; otherwise they are replaced and the reward text is rebuilt.
                startActivityWithCallback(SelectRewardFragment.newIntent(getActivity(), ids), 45083, new BaseFragment2.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        String rewardContent = Utility.getIntentText(data);
                        if (StringUtils.isEmpty(rewardContent)) {
                            return;
                        }
                        rewardCategories = Utility.fromJsonList(rewardContent, CategoryResp.Category.class);
                        refreshRewardText();
                    }
                });
                break;
            default:
                super.onClick(v);
        }
    }

    /**{@inheritDoc}*/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            json = args.getString("json");
        }
    }

    /**{@inheritDoc}*/
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        setTitleText(getFormattedString(R.string.comm_rule_fmt, R.string.clock));

        visibleCheckBox = UIAction.setCheckBoxItem(view, R.id.visible_to_other_item, R.string.clock_info_visible_to_other, false);

        remedyTimesView = UIAction.setItemHintUnit(view, R.id.allow_make_up_item, R.string.allow_make_up_clock, R.string.unit_number, true);
        remedyTimesView.setInputType(InputType.TYPE_CLASS_NUMBER);

        notifyTimeView = UIAction.setOptionalItem(view, R.id.remind_times_item, R.string.clock_remind_times, this, Boolean.valueOf(true));
        rewardView = setOptionalItem(R.id.clock_reward_item, R.string.clock_reward, true);
        conditionView = UIAction.setItemHintUnit(view, R.id.reward_condition_item, R.string.clock_reward_condition, R.string.unit_number, true);
        conditionView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The picker reports to this fragment's onConfirm and onCancel, and both of them hide it.
        datePicker = (DateHourPicker) findViewByIdSafe(R.id.date_picker);
        datePicker.setDayEnabled(false);
        datePicker.setPickerEventListener(this);
    }

    /**
     * The JSON is passed under the key "json", which onCreate reads back.
     */
    public static Intent newIntent(Context context, String json) {
        return NormalActivityUtil.createFragmentIntent(context, ClockRuleFragment.class).putExtra("json", json);
    }

    /**{@inheritDoc}*/
    @Override
    protected int getRootLayoutId() {
        return R.layout.clock_rule_layout;
    }

}

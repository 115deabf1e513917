/*
 * Publishes a periodical subscription: the user enters a name, picks a publishing cycle and a
 * deadline, chooses target groups, and may enter prices for one year, half a year and a quarter.
 * Picked values go into the row labels and the fields cycleYears, selectedGroups and selectAll.
 * buildMessage reads them back, stops with a warning at the first gap, and writes a Periodical
 * JSON plus one recipient entry per selected group onto a new message. Group choice is a round
 * trip through SelectSchoolAllGroupFragment with request code 3, and saveMessage sends the built
 * message through MessageManager. cycleNames is loaded in onCreate, before any tap can build the
 * cycle dialog that reads it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.picker.builder.TimePickerBuilder;
import cn.soldalix.ui.comm_view.picker.listener.OnTimeSelectListener;
import cn.soldalix.ui.comm_view.pickerview.view.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 文 件 名: PublishPeriodicalFragment
 * 内容摘要: 订阅报纸
 */
@FragmentName("PublishPeriodicalFragment")
public class PublishPeriodicalFragment extends BasePublishFragment implements OptionsDialog.OnItemSelectedListener {

    private TextView nameInput;
    private TextView cycleText;
    private TextView deadlineText;
    private TextView objectText;
    private TextView yearInput;
    private TextView yearValueText;
    private TextView halfYearInput;
    private TextView halfYearValueText;
    private TextView quarterInput;
    private TextView quarterValueText;

    /**
     * Labels from R.array.journal_cycles, loaded in onCreate; the cycle dialog reads entries 0 to
     * 3, so the array needs at least four.
     */
    private String[] cycleNames;
    /**
     * Count shown in the one-year price row and stored as its period number; the half-year and
     * quarter rows use it divided by 2 and 4. Stays 0 until a cycle is picked.
     */
    private int cycleYears;
    private OptionsDialog cyclePicker;
    private TimePickerView deadlinePicker;
    /**
     * Groups returned by the group picker; null until the first result, and used to pre-mark the
     * picker when it is opened again.
     */
    private List<GroupInfo> selectedGroups;
    /**
     * Whether the picker reported the whole school as chosen; it is passed back to the picker when
     * it is opened again.
     */
    private boolean selectAll;


    @Override
    protected int getLayoutResId() {
        return R.layout.publish_journal_order;
    }

    /**
     * Stores the count and writes it, its half and its quarter into the three price row labels;
     * integer division, so 24 gives 24, 12 and 6, and 4 gives 4, 2 and 1.
     */
    private void updateCycleDisplay(int years) {
        cycleYears = years;
        yearValueText.setText(getString(R.string.journal_cycle_year, years));
        halfYearValueText.setText(getString(R.string.journal_cycle_half_year, years / 2));
        quarterValueText.setText(getString(R.string.journal_cycle_quarter, years / 4));
    }

    @Override
    public void onPickerClosed(int requestCode) {
        super.onPickerClosed(requestCode);
    }

    @Override
    protected Message buildMessage(boolean needMetion) {
        // Checks name, cycle, deadline and target groups in that order, showing a warning and
        // returning null at the first one that is missing.
        String name = nameInput.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showWarning(R.string.please_enter_periodical_name);
            return null;
        }

        String cycle = cycleText.getText().toString().trim();
        if (StringUtils.isEmpty(cycle)) {
            showWarning(R.string.please_select_publish_cycle);
            return null;
        }

        String deadline = deadlineText.getText().toString().trim();
        if (StringUtils.isEmpty(deadline)) {
            showWarning(R.string.please_select_dead_line);
            return null;
        }

        if (Utility.isEmpty((Collection<?>) selectedGroups)) {
            showWarning(R.string.please_select_subcribe_obj);
            return null;
        }

        String yearSize = yearInput.getText().toString().trim();
        String halfYearSize = halfYearInput.getText().toString().trim();
        String quarterSize = quarterInput.getText().toString().trim();

        // Prices are all-or-nothing: if any of the three is filled, the other two must be too. For
        // example a year price of 100 with the half-year field empty triggers the warning, while
        // all three empty passes.
        if (StringUtils.isNotEmpty(yearSize) && (StringUtils.isEmpty(halfYearSize) || StringUtils.isEmpty(quarterSize))
                || StringUtils.isNotEmpty(halfYearSize) && (StringUtils.isEmpty(yearSize) || StringUtils.isEmpty(quarterSize))
                || StringUtils.isNotEmpty(quarterSize) && (StringUtils.isEmpty(yearSize) || StringUtils.isEmpty(halfYearSize))) {
            showWarning(R.string.please_enter_price);
            return null;
        }

        Message message = this.createMessage();
        message.setType(getMessageType());
        PeriodicalPage.Periodical periodical = new PeriodicalPage.Periodical();
        periodical.setPeriodicalName(name);
        // The deadline label holds the text written by the picker callback; it is parsed back with
        // the yyyy-MM-dd pattern and sent as a timestamp string, so the two formats need to agree.
        periodical.setDeadline(String.valueOf(DateUtils.parseToTimestamp(DateUtils.parseDate("yyyy-MM-dd", deadline))));

        // One size entry per span; the period numbers are cycleYears, cycleYears / 2 and
        // cycleYears / 4, matching the counts shown by updateCycleDisplay.
        List<PeriodicalPage.SubscribeSize> sizeList = new ArrayList<>();
        PeriodicalPage.SubscribeSize subscribeSize;
        subscribeSize = new PeriodicalPage.SubscribeSize();
        subscribeSize.setSubscribeSize(getString(R.string.one_year));
        subscribeSize.setPeriodNumber(String.valueOf(cycleYears));
        // After the all-or-nothing check, an empty year price means all three are empty, so
        // testing yearSize alone decides for each row; empty prices become the zero string
        // resource.
        subscribeSize.setPrice(TextUtils.isEmpty(yearSize) ? getString(R.string.zero) : yearSize);
        sizeList.add(subscribeSize);

        subscribeSize = new PeriodicalPage.SubscribeSize();
        subscribeSize.setSubscribeSize(getString(R.string.half_year));
        subscribeSize.setPeriodNumber(String.valueOf(cycleYears / 2));
        subscribeSize.setPrice(TextUtils.isEmpty(yearSize) ? getString(R.string.zero) : halfYearSize);
        sizeList.add(subscribeSize);

        subscribeSize = new PeriodicalPage.SubscribeSize();
        subscribeSize.setSubscribeSize(getString(R.string.quarter));
        subscribeSize.setPeriodNumber(String.valueOf(cycleYears / 4));
        subscribeSize.setPrice(TextUtils.isEmpty(yearSize) ? getString(R.string.zero) : quarterSize);
        sizeList.add(subscribeSize);
        if(Utility.isNotEmpty((Collection<?>)sizeList)){
            periodical.setSizes(sizeList);
        }

        // The Periodical, with its size list, is serialized as the message's JSON body.
        message.setMsgJson(Utility.toJson(periodical));

        // Each selected group becomes one recipient entry with send type cc and object type class.
        List<PraiseInfo> obj = new ArrayList<>();
        for (GroupInfo info : selectedGroups) {
            PraiseInfo record = new PraiseInfo();
            record.setName(info.getName());
            record.setId(info.getId());
            record.setSendType("cc");
            record.setObjectType("class");
            obj.add(record);
        }
        message.setToUsers(obj);
        return message;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the group picker opened from onClick; its text extra holds a JSON list
        // of GroupInfo, and a missing intent or empty text keeps the old selection.
        switch (requestCode) {
            case 3: {
                if (null == data) {
                    return;
                }

                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                List<GroupInfo> selectedGroups = Utility.fromJsonList(json, GroupInfo.class);
                // An empty result clears the label and the stored selectedGroups.
                if (Utility.isEmpty((Collection<?>) selectedGroups)) {
                    this.selectedGroups = selectedGroups;
                    objectText.setText("");
                    return;
                }
                this.selectedGroups = selectedGroups;
                // With select_all set, the label shows the whole-school text. Otherwise it counts
                // groups whose type is neither "3" nor "4", so a selection made only of such
                // groups leaves the label empty while selectedGroups still holds them.
                selectAll = data.getBooleanExtra("select_all", false);
                if (selectAll) {
                    objectText.setText(R.string.select_whole_school);
                } else {
                    int selCount = 0;
                    for (GroupInfo group : this.selectedGroups) {
                        if (!"3".equals(group.getType()) && !"4".equals(group.getType())) {
                            selCount++;
                        }
                    }
                    if (selCount > 0) {
                        objectText.setText(getString(R.string.publish_school_notice_members_fmt, selCount));
                    } else {
                        objectText.setText("");
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.item_deadline == id) {
            // Built once; the callback writes the chosen day into the deadline label, which
            // buildMessage parses later, and the picker opens at the current date.
            if (deadlinePicker == null) {
                TimePickerBuilder builder = new TimePickerBuilder(getContext(),
                        new OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date, View view) {
                                deadlineText.setText(DateUtils.formatYearMonthDay(date));
                            }
                        });
                builder.setTitleText(getString(R.string.select_end_date));
                builder.setDate(Calendar.getInstance());
                deadlinePicker = builder.build();
            }
            deadlinePicker.show();
        } else if (R.id.item_cycle == id) {
            // Dialog item ids 1010 to 1013 map to cycleNames entries 0 to 3; onItemSelected
            // subtracts 1010 to get the index back.
            if (cyclePicker == null) {
                cyclePicker = OptionsDialog.create(getActivity());
                cyclePicker.addItem(1010, cycleNames[0]);
                cyclePicker.addItem(1011, cycleNames[1]);
                cyclePicker.addItem(1012, cycleNames[2]);
                cyclePicker.addItem(1013, cycleNames[3]);
                cyclePicker.setOnItemSelectedListener(this);
            }
            cyclePicker.show();
        } else if (R.id.item_obj == id) {
            // Passes the ids of the current selection to the picker without duplicates, in
            // first-seen order; the list is null when nothing has been selected yet.
            ArrayList<String> ids = null;
            if (selectedGroups != null) {
                ids = new ArrayList<>();
                for (GroupInfo subObj : selectedGroups) {
                    String idStr = String.valueOf(subObj.getId());
                    if (ids.contains(idStr)) {
                        continue;
                    }
                    ids.add(idStr);
                }
            }
            Intent intent = SelectSchoolAllGroupFragment.createIntent(getActivity(), groupNumber, selectAll);
            intent.putExtra("is_selected", ids);
            startActivityForResult(intent, 3);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here so the names are ready before any click can build the cycle dialog.
        cycleNames = getResources().getStringArray(R.array.journal_cycles);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Sets up the title bar, then binds each form row; rows given this as listener open a
        // picker on tap, while the name and price rows take typed input.
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.subscription);
        setOkButton(view);

        nameInput = UIAction.initItem(view, R.id.item_name, R.string.journal_title, null, R.string.hint_should);
        cycleText = UIAction.initItem(view, R.id.item_cycle, R.string.publish_cycle, this, R.string.hint_optional);
        deadlineText = UIAction.initItem(view, R.id.item_deadline, R.string.compact_end_time_title, this, R.string.hint_should_optional);
        objectText = UIAction.initItem(view, R.id.item_obj, R.string.journal_obj, this, R.string.hint_should_optional);

        ((TextView)view.findViewById(R.id.section_title)).setText(R.string.subsciption_unit);

        yearInput = UIAction.initItem(view, R.id.item_year, R.string.one_year, null, R.string.hint_optional, R.string.unit_money);
        // Each price row's key view shows the per-span count written by updateCycleDisplay.
        yearValueText = (TextView)UIAction.findView(yearInput, R.id.key);
        // The price fields accept digits only.
        yearInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        halfYearInput = UIAction.initItem(view, R.id.item_halfYear, R.string.half_year, null, R.string.hint_optional, R.string.unit_money);
        halfYearInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        halfYearValueText = (TextView)UIAction.findView(halfYearInput, R.id.key);
        quarterInput = UIAction.initItem(view, R.id.item_quarter, R.string.one_quarter, null, R.string.hint_optional, R.string.unit_money);
        quarterInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        quarterValueText = (TextView)UIAction.findView(quarterInput, R.id.key);

    }

    /**
     * Builds the intent that opens this fragment inside NormalActivity, passing the group details
     * and message type as extras.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String type) {
        Intent intent = NormalActivity.createIntent(context, PublishPeriodicalFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", type);
        return intent;
    }

    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem optionItem) {
        // Example: item 1012 gives index 2, which sets the cycle count to 12, so the price rows
        // show 12, 6 and 3.
        int index = optionItem.getId() - 1010;
        cycleText.setText(cycleNames[index]);
        if (index == 0) {
            updateCycleDisplay(48);
        } else if (1 == index) {
            updateCycleDisplay(24);
        } else if (2 == index) {
            updateCycleDisplay(12);
        } else if (3 == index) {
            updateCycleDisplay(4);
        }
    }

    @Override
    protected void saveMessage(MessageManager manager, Message message, String serverTag) {
        // prepareSave runs first, then the message is sent through MessageManager with the server
        // tag and the response listener from getResponseListener.
        prepareSave();
        manager.sendMessage(message, serverTag, getResponseListener());
    }
}

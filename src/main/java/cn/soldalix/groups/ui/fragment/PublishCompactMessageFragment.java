/*
 * Adds contract fields to the generic message publishing screen: a name, an amount, and start and
 * end dates chosen through one shared DatePicker. onViewCreated wires the views and sets both
 * dates to today, start at the start of the day and end at the end of the day. onClick opens the
 * picker and sets pickingEndTime, which tells onConfirm which date to update. submitMessage checks
 * the fields, builds the base message and attaches the contract data as FeeItem JSON. It then
 * saves the message locally and either saves it directly or passes it to MessageSender when it
 * carries media.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageSender;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.FeeItem;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;

/**
 * 发布合同
 */
@FragmentName("PublishCompactMessageFragment")
public class PublishCompactMessageFragment extends PublishMessageFragment
        implements PickerBase.PickerEventListener {

    private EditText compactNameInput;
    private EditText compactMoneyInput;
    private TextView startTimeView;
    private TextView endTimeView;
    private DatePicker datePicker;
    /**
     * 合同开始时间
     */
    private Date startDate;
    /**
     * 合同截至时间
     */
    private Date endDate;
    /**
     * Set by onClick before the picker opens. False makes onConfirm write startDate, and true
     * makes it write endDate.
     */
    private boolean pickingEndTime;

    @Override
    protected int getInputHintResId() {
        return R.string.compact_content_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.compact_content_empty_toast;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_compact;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_compact_title;
    }

    @Override
    protected void submitMessage() {
        // Blocks a second submit while one is still running. The flag is set below once the local
        // save succeeds.
        if (isSubmitting()) {
            return;
        }
        String name = compactNameInput.getText().toString();
        if (StringUtils.isEmpty(name)) {
            showToastText(R.string.compact_name_empty_toast);
            return;
        }
        String money = compactMoneyInput.getText().toString();
        // Stays 0 when the money field is empty. The FeeItem only gets a money value when the
        // field has text.
        int amount = 0;
        if (!StringUtils.isEmpty(money)) {
            // Text that Integer.parseInt cannot read, such as "abc", moves focus back to the money
            // field and stops the submit without a toast.
            try {
                amount = Integer.parseInt(money.trim());
            } catch (NumberFormatException e) {
                compactMoneyInput.requestFocus();
                return;
            }
        }
        // 合同开始日期
        Date start = this.startDate;
        if (start == null) {
            showToastText(R.string.compact_date_empty_toast);
            return;
        }
        Date end = this.endDate;
        if (end == null) {
            showToastText(R.string.compact_end_time_empty);
            return;
        }
        // Only an end strictly before the start is rejected, so the default same-day range of
        // start of day to end of day passes.
        if(end.before(start)){
            showToastText(R.string.compact_end_expire_start);
            return;
        }

        // Stops when the base class builds no message.
        Message message = buildMessage(true);
        if (message == null) {
            return;
        }
        hideInputMethod();

        FeeItem feeItem = new FeeItem();
        feeItem.setName(name);
        if (!StringUtils.isEmpty(money)) {
            feeItem.setMoney(amount);
        }
        // Both dates are stored with DateUtils.formatDate, not with the display format used by the
        // text views.
        feeItem.setTime(DateUtils.formatDate(getActivity(), startDate));
        feeItem.setEndTime(DateUtils.formatDate(getActivity(), endDate));
        // The contract data travels in the message's extension field as FeeItem JSON.
        message.setExtensionType(feeItem.toJson());
        message.setGroupId(getGroupNumber());
        Utility.fillMessageSender(message);
        fillExtraInfo(message);

        MessageManager messageManager = MessageManager.getInstance(getAppContext());
        String userId = getCurrentUserId();
        // The local save must succeed first. When it returns null, nothing is sent and the
        // submitting flag stays unset.
        ContentQueries.Message2 m = messageManager.saveLocalMessage(message, userId);
        if (m != null) {
            setSubmitting(true);
            // A message without media is saved through saveMessage. A message with media is sent
            // by MessageSender, using the id and group number returned by the local save.
            if (message.getMedias() == null || message.getMedias().isEmpty()) {
                saveMessage(messageManager, message, userId);
            } else {
                MessageSender messageSender = MessageSender.getInstance(getActivity());
                messageSender.sendMessage(m.getMsgId(), m.getGNo(), userId);
            }
            onMessageSent();
        }
    }

    @Override
    public void showFooterPanel(int tabId) {
        super.showFooterPanel(tabId);
        // Closes the date picker whenever a footer panel opens.
        datePicker.dismiss();
    }

    @Override
    public void onConfirm() {
        if (datePicker == null) {
            return;
        }
        // The start date is taken as picked and may end up later than endDate; submitMessage
        // rejects that. A null pick clears startDate, and submit then asks for a date.
        if (!pickingEndTime) {
            this.startDate = datePicker.getDate();
            if (startDate != null) {
                startTimeView.setText(DateUtils.formatDisplayDate(getActivity(), startDate));
            }
        } else {
            Date date = datePicker.getDate();
            if (date == null) {
                return;
            }
            // An end before the start shows a toast and leaves the picker open, so the user can
            // choose again.
            if (date.before(startDate)) {
                showToastText(R.string.compact_end_expire_start);
                return;
            }
            this.endDate = date;
            endTimeView.setText(DateUtils.formatDisplayDate(getActivity(), endDate));
        }
        datePicker.hide();
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.pick_image:
            case R.id.at:
            case R.id.tag:
            case R.id.more:
            case R.id.face:
                // These compose buttons hide the picker before the base class handles the click.
                if (datePicker != null) {
                    datePicker.hide();
                }
                super.onClick(v);
                break;
            case R.id.start_time_item:
            case R.id.end_time_item:
                // The picker opens showing the date being edited, and pickingEndTime records which
                // date that is.
                if (datePicker != null) {
                    datePicker.show();
                    if (id == R.id.start_time_item) {
                        pickingEndTime = false;
                        datePicker.setDate(this.startDate);
                    } else {
                        pickingEndTime = true;
                        datePicker.setDate(this.endDate);
                    }
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        compactNameInput = view.findViewById(R.id.compact_name);

        compactMoneyInput = view.findViewById(R.id.compact_money);
        compactMoneyInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        Utility.setPhoneInputFilter(compactMoneyInput);

        View start = view.findViewById(R.id.start_time_item);
        TextView keyView = (TextView) start.findViewById(R.id.key);
        keyView.setText(R.string.compact_date_title);
        startTimeView = (TextView) start.findViewById(R.id.value);
        start.setOnClickListener(this);

        View end = view.findViewById(R.id.end_time_item);
        keyView = (TextView) end.findViewById(R.id.key);
        keyView.setText(getString(R.string.compact_end_time_title));
        end.setOnClickListener(this);
        endTimeView = (TextView) end.findViewById(R.id.value);

        datePicker = view.findViewById(R.id.date_picker);
        // The picker stays hidden until one of the date items is clicked.
        datePicker.hide();

        // 默认当前日期
        startDate = DateUtils.getStartOfDay(new Date());
        endDate = DateUtils.getEndOfDay(new Date());

        // The picker starts on the start date and allows future dates. Its confirm and cancel
        // events come back to onConfirm and onCancel.
        datePicker.setDate(startDate);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);

        startTimeView.setText(DateUtils.formatDisplayDate(getActivity(), startDate));
        endTimeView.setText(DateUtils.formatDisplayDate(getActivity(), endDate));
    }
}

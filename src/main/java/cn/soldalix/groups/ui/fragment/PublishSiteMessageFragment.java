/*
 * Composes an in-site message on top of the template composer; it needs a title, a body, an end
 * hour and at least one media item. The end-time row opens a date-hour picker, and the confirmed
 * value is stored in endTime and shown in that row. buildMessage checks the title and end time
 * first, then lets the parent build the base message, and rejects the result unless it has content
 * and media. An accepted message carries the title and a single end MsgTime.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布站内信界面
 */
@FragmentName("PublishSiteMessageFragment")
public class PublishSiteMessageFragment extends MessageTemplateFragment implements PickerBase.PickerEventListener {

    private EditText titleEdit;
    private TextView endTimeText;

    /**
     * Set only by onConfirm, which refuses past values; buildMessage refuses to build while it is
     * null.
     */
    private Date endTime;

    private DateHourPicker datePicker;

    @Override
    public void showFooterPanel(int position) {
        super.showFooterPanel(position);
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * Sends nothing itself: it only copies the given message's title, or an empty string, into the
     * title field.
     */
    @Override
    protected void submitMessage(@NonNull Message msg) {

        String title = msg.getTitle();
        titleEdit.setText(StringUtils.nullToEmpty(title));
    }

    @Override
    protected Message buildMessage(boolean feedback) {

        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showToastText(R.string.publish_site_title_toast);
            return null;
        }

        if (endTime == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_site_end_date));
            return null;
        }

        // The parent build runs only after the title and end time pass, and its null result is
        // passed through.
        Message msg = super.buildMessage(feedback);
        if (msg == null) {
            return null;
        }
        String content = msg.getContent();

        if (StringUtils.isEmpty(content)) {
            showToastText(getEmptyContentError());
            return null;
        }

        msg.setTitle(title);

        // Only an end entry is attached, converted with toServerTime; there is no start entry.
        List<MsgTime> msgTime = new ArrayList<MsgTime>();

        MsgTime msgTimeEnd = new MsgTime();
        msgTimeEnd.setType("end");
        msgTimeEnd.setTime(DateUtils.toServerTime(getActivity(), endTime));
        msgTime.add(msgTimeEnd);

        msg.setMsgTimes(msgTime);

        // A null or empty media list is refused with a toast, so every returned message carries at
        // least one media item.
        List<Media> medias = msg.getMedias();

        if (medias != null && !medias.isEmpty()) {
            return msg;
        }

        showToastText(R.string.publish_site_media_empty);
        return null;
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
        if (id == R.id.end_time_item) {
            // The picker is null before the view is created, in which case the tap does nothing.
            if (datePicker != null) {
                datePicker.show();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_site_title;
    }

    /**
     * The empty-content error and the input hint both use the same string resource.
     */
    @Override
    protected int getEmptyContentError() {
        return R.string.publish_site_content_hint;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_site_content_hint;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_site_message;
    }

    @Override
    protected int getMaxImageCount() {
        return 1;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is capped by WidthLengthFilter at 40 and the body at 400.
        titleEdit = (EditText) view.findViewById(R.id.site_title);
        titleEdit.setFilters(new InputFilter[]{new Utility.
                WidthLengthFilter(getActivity(), 40)});
        EditText editText = getEditText();
        editText.setFilters(new InputFilter[]{new Utility.
                WidthLengthFilter(getActivity(), 400)});

        View endTimeItem2 = view.findViewById(R.id.end_time_item);
        endTimeItem2.setOnClickListener(this);
        endTimeText = (TextView) endTimeItem2.findViewById(R.id.value);
        UIAction.setItemTitle(endTimeItem2, R.string.meeting_end_time);
        UIAction.setItemHint(endTimeItem2, R.string.hint_should);
        // The picker includes hours and starts at the current time; it appears only when the end
        // row is tapped.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(true);
        datePicker.setDate(new Date());

        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
    }

    /**
     * Refuses a time earlier than the moment of confirming and keeps the picker open. Otherwise it
     * stores the time, closes the picker and shows the date with its time in the end row.
     */
    @Override
    public void onConfirm() {

        if (datePicker == null) {
            return;
        }

        Date date = datePicker.getDate();

        if (date.before(new Date())) {
            showToastText(R.string.site_end_before_now_toast);
            return;
        }

        endTime = date;
        datePicker.hide();
        endTimeText.setText(DateUtils.formatDateTime(getActivity(), date.getTime()));
    }
}

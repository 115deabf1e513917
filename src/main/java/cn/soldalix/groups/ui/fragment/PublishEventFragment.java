/*
 * Turns the shared publish screen into an event form. It adds a title field and a start-date
 * picker, and hides the at, tag, face, record, file and visual-range controls. The picker is set
 * up in onViewCreated and opened by tapping the start-time row. Confirming the picker stores its
 * date in selectedDate and shows it on screen. buildMessage then rejects the draft unless it has a
 * title, a chosen date, non-blank content and at least one media item of type "photo". On success
 * it attaches the date to the message as a single "start" MsgTime.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布动态
 */
@FragmentName("PublishEventFragment")
public class PublishEventFragment extends PublishMessageFragment
        implements PickerBase.PickerEventListener {

    private EditText titleEdit;
    /**
     * Stays null until the user confirms the picker, even though the picker is preset to today;
     * hasContent and buildMessage treat null as no date chosen.
     */
    private Date selectedDate;
    private TextView startTimeText;
    private DateHourPicker datePicker;

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_event;
    }

    @Override
    public void showFooterPanel(int visibility) {
        // Closes any open picker whenever the footer panel's visibility changes; the null check
        // covers calls made before onViewCreated has found the picker.
        super.showFooterPanel(visibility);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    public void onConfirm() {
        if (datePicker == null) {
            return;
        }
        datePicker.hide();
        // The only place selectedDate is assigned, so a date counts as chosen only after a
        // confirm.
        selectedDate = datePicker.getDate();
        startTimeText.setText(DateUtils.formatDisplayDate(getActivity(), selectedDate));
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_time_item) {
            // Opens the picker only when it is not already showing; every other view id is passed
            // to the parent's handler.
            if (datePicker != null && !datePicker.isShowing()) {
                datePicker.show();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleEdit = (EditText) view.findViewById(R.id.event_title);

        final EditText editText = getEditText();
        // Replaces whatever filters the content input had with a single Utility.WidthLengthFilter
        // limited to 400.
        editText.setFilters(new InputFilter[]{new Utility.WidthLengthFilter(getActivity(), 400)});

        view.findViewById(R.id.start_time_item).setOnClickListener(this);
        startTimeText = (TextView) view.findViewById(R.id.start_time_value);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // The picker is date-only, allows future dates and starts at the current date.
        datePicker.setHourEnabled(false);
        datePicker.setSelectCommingDate(false);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setDate(new Date());

        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
    }

    @Override
    protected boolean hasContent() {
        // A draft counts as content if any one of title, chosen date or the parent's content is
        // present, so a title alone is enough.
        return !StringUtils.isBlank(titleEdit.getText().toString().trim())
                || selectedDate != null
                || super.hasContent();
    }

    @Override
    protected Message buildMessage(boolean excludeAt) {
        // Checks run in a fixed order: title, date, parent build, content, media, photo. The first
        // failure shows its own message and returns null, so later checks are skipped.
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isBlank(title)) {
            showMessage(getFormattedString(R.string.hint_input_what, R.string.publish_event_title));
            return null;
        }

        if (selectedDate == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_event_date));
            return null;
        }

        // A null from the parent build is passed straight through; the parent is assumed to have
        // reported the problem itself.
        Message message = super.buildMessage(excludeAt);
        if (message == null) {
            return null;
        }
        if (StringUtils.isBlank(message.getContent())) {
            showToastText(getEmptyContentError());
            return null;
        }

        List<Media> medias = message.getMedias();//至少需要一张图片
        if (medias == null || medias.isEmpty()) {
            showToastText(R.string.publish_medias_empty_toast);
            return null;
        }

        // Scans for any media whose type is exactly "photo". For example, a draft with only a
        // "video" item leaves hasImages false and gets the same toast as an empty list.
        boolean hasImages = false;
        for (Media media : medias) {
            if ("photo".equals(media.getType())) {
                hasImages = true;
                break;
            }
        }

        if (!hasImages) {
            showToastText(R.string.publish_medias_empty_toast);
            return null;
        }

        message.setTitle(title);
        // The chosen date becomes one MsgTime of type "start", formatted by
        // DateUtils.formatMsgDate.
        List<MsgTime> times = new ArrayList<MsgTime>();
        MsgTime time = new MsgTime();
        time.setType("start");
        time.setTime(DateUtils.formatMsgDate(getActivity(), selectedDate));
        times.add(time);
        message.setMsgTimes(times);

        return message;
    }

    @Override
    protected boolean allowEmptySend() {
        return false;
    }

    @Override
    protected String getMessageType() {
        return "1157";
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_event_content_toast;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_event_content_hint;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_event_title;
    }

    @Override
    protected int getMaxImageCount() {
        // Caps image selection at one; buildMessage still requires a photo to be present.
        return 1;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }
}

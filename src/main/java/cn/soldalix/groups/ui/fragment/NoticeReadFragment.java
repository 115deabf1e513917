/*
 * Publishes or edits a notice-board message of type "1184". onCreate reads the "text" category
 * JSON and "msg_id" arguments, and onViewCreated sets createMode to false only when both are
 * empty. onActivityCreated then fills the column either from the arguments (a fixed column) or
 * from the category saved in UserPreferences (picker mode). An expiration row appears for a
 * category whose value is "2" or that carries a stored extension date, and buildMessage then
 * requires a date. In create mode the message is published directly and the reply handled in
 * handleResponse; otherwise the parent's submit path runs.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.EmojiParser;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;

/**
 * 发布公告栏
 */
@FragmentName("PublishNoticeBoardFragment")
public class NoticeReadFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {

    private TextView columnView;
    private String categoryJson;
    private String msgId;
    /**
     * The column's category; stays null when nothing was passed or saved, and the expiration setup
     * is then skipped.
     */
    private CategoryResp.Category category;
    private View expirationItemView;
    private TextView expirationValueView;
    private DatePickerBase datePicker;
    /**
     * Date confirmed in the picker or parsed from the category extension; null until either
     * happens.
     */
    private Date expirationDate;

    /**
     * Decided in onViewCreated, before onActivityCreated and submitMessage read it.
     */
    private boolean createMode = true;

    @Override
    protected int getTitleResId() {
        // A message id means an existing notice is being edited.
        if (!StringUtils.isEmpty(msgId)) {
            return R.string.notice_board_modify_title;
        }
        return R.string.notice_board_title;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // messageBar comes from the parent and may be null; when present, its at, record,
        // visual-range and tag controls are hidden.
        if (messageBar != null) {
            messageBar.setAtVisibility(View.GONE);
            messageBar.setRecordVisibility(View.GONE);
            messageBar.setVisualRangeVisibility(View.GONE);
            messageBar.setTagVisibility(View.GONE);
        }

        if (createMode) {
            CategoryResp.Category category = CategoryResp.Category.fromJson(categoryJson);
            if (category == null) {
                return;
            }
            this.category = category;
            columnView.setText(StringUtils.nullToEmpty(category.getCategoryName()));
            String noticeName = category.getName();
            // The category name, run through EmojiParser over its whole length, becomes the
            // starting editor text, while the column label shows the category's category name.
            CharSequence text = EmojiParser.getInstance(getActivity()).parse(noticeName, 0, noticeName.length());
            getEditText().setText(text);
        } else {
            // Reads the category saved under type "1184" by onActivityResult or onConfirm.
            CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getUserId(), groupNumber, "1184");
            if (category != null) {
                this.category = category;
                columnView.setText(this.category.getName());
            }
        }

        // Without a category, the expiration row stays hidden as onViewCreated left it.
        if (category == null) {
            return;
        }

        updateExpirationVisibility();

        // A stored extension date makes the row visible even when the category value is not "2",
        // so buildMessage will then demand a date.
        String expirationTime = category.getExtension();
        if (!StringUtils.isEmpty(expirationTime)) {
            expirationDate = DateUtils.parseServerTime(getActivity(), expirationTime);
            expirationValueView.setText(DateUtils.formatDisplayTime(getActivity(), expirationDate));
            expirationItemView.setVisibility(View.VISIBLE);
        }
    }

    private void updateExpirationVisibility() {
        // Only the exact value "2" shows the row; null, empty or any other value hides it.
        String expiration = category.getValue();
        if (StringUtils.isEmpty(expiration) || !"2".equals(expiration)) {
            expirationItemView.setVisibility(View.GONE);
        } else {
            expirationItemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One non-empty argument is enough to keep create mode and its fixed column.
        if (StringUtils.isEmpty(categoryJson) && StringUtils.isEmpty(msgId)) {
            createMode = false;
        }

        View item = view.findViewById(R.id.column_item);
        // The column row is clickable only in picker mode; in create mode its arrow is hidden and
        // taps do nothing.
        if (!createMode) {
            item.setOnClickListener(this);
        } else {
            item.findViewById(R.id.arrow).setVisibility(View.GONE);
        }
        UIAction.setItemTitle(item, R.string.main_right_menu_school_column);
        columnView = (TextView) item.findViewById(R.id.value);
        UIAction.setItemHint(item, R.string.hint_should);

        expirationItemView = item = view.findViewById(R.id.expiration_item);
        item.setOnClickListener(this);
        UIAction.setItemTitle(item, R.string.publish_task_time);
        expirationValueView = (TextView) item.findViewById(R.id.value);
        UIAction.setItemHint(item, R.string.hint_should);
        // Stays hidden until onActivityCreated or a column pick decides otherwise.
        item.setVisibility(View.GONE);
        datePicker = (DatePickerBase) view.findViewById(R.id.picker);
        // The picker starts at the current time and reports back through onConfirm and onCancel.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // A missing data intent is handed to the parent like a cancelled result.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        String value;
        switch (requestCode) {
            case 471:
                value = data.getStringExtra("text");
                if (StringUtils.isEmpty(value)) {
                    return;
                }
                CategoryResp.Category category = CategoryResp.Category.fromJson(value);
                if (category == null) {
                    return;
                }
                this.category = category;
                columnView.setText(StringUtils.nullToEmpty(this.category.getName()));
                // Saved under "1184" so that picker mode restores this column next time; the
                // expiration row is then re-checked for the new value.
                UserPreferences.setCategory(getActivity(), getUserId(), groupNumber, "1184", this.category);
                updateExpirationVisibility();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void submitMessage() {
        if (createMode) {
            // buildMessage shows its own toast and returns null when the column or a required date
            // is missing.
            Message msg = buildMessage(true);
            if (msg == null) {
                return;
            }
            // A given msg_id must hold a decimal long; Long.parseLong throws NumberFormatException
            // otherwise.
            if (!StringUtils.isEmpty(msgId)) {
                msg.setId(Long.parseLong(msgId));
            }
            hideInputMethod();
            // The dialog is closed in handleResponse when a response with request id 1027 arrives.
            showProgressDialog(R.string.submitting_data, true);
            MessageManager.getInstance(getAppContext()).publishMessage(msg, getUserId(), 3, new WeakRefResponseListener(NoticeReadFragment.this), MessageManager.buildGroupUri(groupNumber));
        } else {
            super.submitMessage();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Only request id 1027 is handled here; all other responses go to the parent.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1027) {
            hideProgressDialog();
            MessageListResp resp = (MessageListResp) response.getData();
            // A missing body or any code other than 1 goes to UIAction.handleError and leaves the
            // page open for another try.
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }
            finishPage();
            // Only create mode sends the local "refresh_list" broadcast, so receivers registered
            // for that action are told.
            if (createMode) {
                // 发送修改广播
                Intent intent = new Intent();
                intent.setAction("refresh_list");
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required; if getArguments returns null, the next line throws
        // NullPointerException.
        Bundle args = getArguments();
        categoryJson = args.getString("text");
        msgId = args.getString("msg_id");
    }

    @Override
    protected int getInputHintResId() {
        return R.string.notice_board_input_title;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.notice_board_input_title_toast;
    }

    @Override
    protected Message buildMessage(boolean addImage) {
        Message message = super.buildMessage(addImage);

        // An empty column label blocks the send with a toast.
        String columnValue = columnView.getText().toString().trim();
        if (StringUtils.isEmpty(columnValue)) {
            showToast(R.string.notice_board_select_column_title_toast);
            return null;
        }

        // A visible expiration row makes the date mandatory; it is sent as the end time in server
        // format.
        if (expirationItemView.getVisibility() == View.VISIBLE) {
            if (expirationDate == null) {
                showToast(R.string.question_modify_select_time);
                return null;
            } else {
                message.setEndTime(DateUtils.formatServerTime(getActivity(), expirationDate));
            }
        }
        // In this class columnView is only filled together with category, so a non-empty label
        // means category was set.
        message.setCategoryId(category.getId());
        message.setCategoryName(category.getName());
        message.setType("1184");
        return message;
    }

    @Override
    protected void loadRecommendation(View view) {

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.column_item) {
            // The picker gets a locally resolved path for this user and group plus "138"; its
            // result returns under 471.
            String categoryPath = Utility.resolveLocalPath(getActivity(), getUserId(), groupNumber);
            startActivityForResult(NormalActivity.createCategoryIntent(getActivity(), null,
                    null, categoryPath, false, R.string.notice_board_select_column_title, "138"),
                    471);
        } else if (id == R.id.expiration_item) {
            // The choice arrives in onConfirm or onCancel.
            datePicker.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.notice_board;
    }

    @Override
    public void onCancel() {
        // Cancel only hides the picker, and expirationDate keeps its earlier value.
        datePicker.hide();
    }

    @Override
    public void onConfirm() {
        Date picked = datePicker.getDate();
        // A date earlier than now, such as yesterday, is refused with a toast and the picker stays
        // open.
        if (picked.before(new Date())) {
            showToast(R.string.notice_board_expiration_time_toast);
            return;
        }
        expirationDate = picked;
        datePicker.hide();
        // The date is also written into the category extension and saved under "1184", so
        // onActivityCreated restores it in picker mode.
        if (expirationValueView != null) {
            expirationValueView.setText(DateUtils.formatDisplayTime(getActivity(), expirationDate));
            category.setExtension(DateUtils.formatServerTime(getActivity(), expirationDate));
            UserPreferences.setCategory(getActivity(), getUserId(), groupNumber, "1184", category);
        }
    }
}

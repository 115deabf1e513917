/*
 * Publishes a picture-book reading task with a due date to a group. The arguments give the group
 * number, message type, book id and book JSON; onActivityCreated parses that JSON to show the
 * cover, name and description. The date defaults to now and can be changed with the DatePicker,
 * whose confirm rejects days before today. The confirm button builds a message whose data holds
 * only the book id, saves it locally, shows a loading state and sends it; a code 1 reply to
 * request 1026 closes the screen with a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.BookPage.BookInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;

@FragmentName("PublishReadTaskFragment")
public class PublishReadTaskFragment extends BaseFragment2 implements View.OnClickListener, PickerBase.PickerEventListener, LayoutCallback {

    private DatePicker datePicker;

    private ImageView bookIcon;
    private TextView bookNameView;
    private TextView bookContentView;

    private String groupNumber;
    private String messageType;
    /**
     * 绘本信息
     */
    private String text;
    /**
     * 处理的绘本数据
     */
    private BookInfo readTaskData;
    /**
     * 绘本 Id
     */
    private String bookId;
    /**
     * 日期
     */
    private Date date;

    private FaceEditText contentEdit;
    private TextView dateView;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_read_task, container, false);
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click first closes the picker, so tapping the date item reopens it starting from the
        // current date.
        datePicker.hide();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if(id == R.id.read_task_date_item) {
            datePicker.setDate(date);
            datePicker.show();
        } else if (id == R.id.title_right_img_btn) {
            submitReadTask();
        }
    }

    private void submitReadTask() {
        // Content is optional; an empty text leaves the message content unset.
        String content = contentEdit.getText().toString().trim();
        Message message = new Message();
        if (!StringUtils.isEmpty(content)) {
            message.setContent(content);
        }
        message.setDate(DateUtils.formatForServer(getActivity(), date));
        Utility.prepareMessage(message);
        message.setLocalId(MessageManager.getMessage());
        message.setType(messageType);
        message.setGroupNumber(groupNumber);

        //绘本类提交数据
        BookPage bookData = new BookPage();
        BookInfo bookInfo = new BookInfo();
        // bookId must be a numeric string; Long.parseLong throws on null or non-numeric input.
        bookInfo.setId(Long.valueOf(Long.parseLong(bookId)));
        bookData.setBookInfo(bookInfo);
        message.setData(bookData.toJsonString());

        // The message is saved locally before sending; initHandler runs before the send.
        Utility.saveMessage(getActivity(), message, groupNumber, getCurrentUserId());

        showLoadingRes(R.string.submitting_data, false);

        initHandler();
        MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1026:
                // Loading is dismissed first on success or failure; on failure the error is shown
                // and the screen stays open so the user can resubmit.
                dismissLoading();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                finishWithResult(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        String groupName = bundle.getString("group_name");
        String groupType = bundle.getString("group_type");
        messageType = bundle.getString("message_type");
        // The book id is used for the submitted data, separately from "text", which is used only
        // for display.
        bookId = bundle.getString("book_id");
        text = bundle.getString("text");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View deadlineItem = view.findViewById(R.id.read_task_date_item);
        deadlineItem.setOnClickListener(this);
        UIAction.setItemTitle(deadlineItem, R.string.publish_read_task_date);
        dateView = (TextView) deadlineItem.findViewById(R.id.value);
        UIAction.setItemHint(deadlineItem, R.string.hint_should);

        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.publish_read_task_title);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);

        contentEdit = (FaceEditText) view.findViewById(R.id.text);
        contentEdit.setHint(R.string.publish_read_task_hint);

        // Until the user confirms a pick, the date is the current moment, not the end of the day.
        date = new Date();
        String localDate = DateUtils.formatForDisplay(getActivity(), date);
        dateView.setText(localDate);

        //日期显示控件
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);

        //绘本主题
        bookIcon = (ImageView) view.findViewById(R.id.icon);
        bookNameView = (TextView) view.findViewById(R.id.book_name);
        bookContentView = (TextView) view.findViewById(R.id.book_content);

        DetectKeyboardRelativeLayout window = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        window.setCallback(this);
        // On API 19 and up with AppConfig.enableLogging on, a true shouldApplyNotch() returns
        // before setDetectOnMeasure, leaving that detection off.
        if (Build.VERSION.SDK_INT >= 19 && AppConfig.enableLogging) {
            if (shouldApplyNotch()) {
                return;
            }
        }
        window.setDetectOnMeasure(true);
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onConfirm() {
        Date dateD = datePicker.getDate();
        // Compared with the start of today, so any time today passes and yesterday is rejected.
        if (dateD.before(DateUtils.startOfDay(new Date()))) {
            showToastText(R.string.publish_read_before_now_date);
            return;
        }
        // The stored date becomes DateUtils.endOfDay of the pick, e.g. picking a date tomorrow
        // stores the end of tomorrow.
        dateD = DateUtils.endOfDay(dateD);
        date = dateD;
        dateView.setText(DateUtils.formatForDisplay(getActivity(), dateD));
        datePicker.hide();
    }

    @Override
    public void setSelectedAt(int level) {
        datePicker.refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no text, or text that does not parse, the book area stays blank and submitting
        // still works with bookId.
        if (StringUtils.isEmpty(text)) {
            return;
        }
        readTaskData = BookInfo.parseBookInfo(text);
        if (readTaskData == null) {
            return;
        }
        ImageLoaderUtils.displayRead(bookIcon, readTaskData.getImageUrl());
        bookNameView.setText(StringUtils.emptyIfNull(readTaskData.getName()));
        bookContentView.setText(StringUtils.emptyIfNull(readTaskData.getContent()));
    }

    @Override
    public void onLayout(boolean sizeChanged, int l, int t, int r, int b) {

    }

    @Override
    public boolean onPanelSwitch(int visibility) {
        return false;
    }
}

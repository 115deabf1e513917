/*
 * Lets a group member compose and publish a notice with a required title, an optional category, a
 * recipient set and, when the group supports a banner screen, start and end times. On activity
 * creation it applies cached screen status, then requests fresh screen info and two metadata
 * flags; handleResponse routes those replies to applyBannerStatus and applyMetaData. The time rows
 * and the "next step" title button appear only while mBannerItem and mPushBannerFlag are both
 * true, so either reply can switch them. Publishing runs submitNotice, then buildMessage, then
 * NormalActivity; request codes 3 and 4 come back through onActivityResult, which finishes this
 * screen with the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ContentRequestApi;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupScreenResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaDataList;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 学校公告
 */
@FragmentName("PublishNoticeFragment")
public class PublishNoticeFragment extends MessageTemplateFragment implements PickerBase.PickerEventListener {

    /**
     * Value view of the notice_title row, bound in onViewCreated; submit and buildMessage stop
     * early while it is still null.
     */
    private TextView title;

    private TextView mObjView;
    private TextView mTypeView;
    /**
     * Members parsed from the member picker's JSON result (request code 1). Null or empty means no
     * explicit selection; a non-empty list makes submitNotice use send mode "1".
     */
    private List<GroupRelationInfo> mSelectedMembers;

    private TextView mStartTimeView;
    private TextView mEndTimeView;

    /**
     * One picker serves both time rows; mPickStart records which row opened it so onConfirm knows
     * which date to check and store.
     */
    private DateHourPicker mDatePicker;
    private boolean mPickStart;
    private Date mStartTime; // 开始时间，未选择时为 null
    private Date mEndTime; // 结束时间，未选择时为 null

    private View mStartTimeItem;
    private View mEndTimeItem;

    private View noticeTypeItem;


    /**同步短信*/
    private CheckBox syncSmsCheckBox;
    private View syncSmsView;

    /**
     * Category chosen on the notice type screen (request code 2); it must be set before building
     * when mNoticeType is true.
     */
    private CategoryResp.Category mCategory;

    /**是否发送给全部成员*/
    private boolean mAllMembers = true;

    /** 是否显示Banner*/
    private boolean mPushBannerFlag ;
    /**
     * True when the screen-info response reports a screen count above zero; it is combined with
     * mPushBannerFlag to show the time rows.
     */
    private boolean mBannerItem ;
    /**
     * Set from the "m_notice_type" metadata value "1"; it shows the notice type row and makes a
     * category mandatory.
     */
    private boolean mNoticeType;


    /**
     * Builds a validated message and returns silently if validation failed and showed a toast. The
     * two launch paths use request codes 3 and 4, and both end in finishWithResult.
     */
    private void submitNotice() {
        Message msg = buildMessage(true);
        if (msg == null) {
            return;
        }
        // A signature is merged into the existing extension JSON rather than overwriting it, so a
        // syncSms flag set by buildMessage survives. Example: extension {syncSms:"1"} becomes
        // {syncSms:"1", signature:…}, with version "1".
        if (signature != null) {
            String json = msg.getExtension();
            ActivityInfo ai = null;
            if (StringUtils.isNotEmpty(json)) {
                ai = ActivityInfo.fromJson(json);
            }
            if (ai == null) {
                ai = new ActivityInfo();
            }
            ai.signature = signature;
            msg.version = "1";
            msg.setExtension(ai.toJson());
        }
        msg.setGroupNumber(getGroupNumber());
        Utility.initMessageInfo(msg);
        fillExtraInfo(msg);
        // Explicit recipients go out as a work message with send mode "1"; otherwise the message
        // is sent in normal mode "2".
        if (Utility.isNotEmpty((Collection<?>) mSelectedMembers)) {
            msg.setSendMode("1");
            Intent intent = NormalActivity.createWorkMessageIntent(getActivity(), msg);
            NormalActivity.markWorkMessage(intent);
            startActivityForResult(intent, 3);
        } else {
            msg.setSendMode("2");
            startActivityForResult(NormalActivity.createNormalMessageIntent(getActivity(), msg), 4);
        }
    }

    /**
     * Acts only on a non-null response with code 1, so a missing cache or a failed request leaves
     * the current state. Example: screenCount 2 with the push flag on enables the time rows; a
     * screenCount of null or 0 disables them.
     */
    private void applyBannerStatus(GroupScreenResp resp) {
        /** banner */
        if (resp!=null && 1 == resp.getCode()){
            Integer value = resp.getScreenCount();
            mBannerItem = value!=null && value>0 ;
            setNextStepEnabled(mBannerItem && mPushBannerFlag);
        }
    }

    /**
     * Row visibility here also controls validation, because buildMessage requires a start time and
     * sends times only while the rows are VISIBLE.
     */
    private void setNextStepEnabled(boolean enabled) {
        ViewUtil.setVisible(mStartTimeItem,enabled);
        ViewUtil.setVisible(mEndTimeItem,enabled);

        View v = getView();
        if (v == null) {
            return;
        }
        // When enabled, the right button reads "next step" and routes clicks to this fragment's
        // onClick, which then calls submitNotice. Otherwise the base OK button is restored.
        if (enabled) {
            UIAction.setRightButtonText(v, R.string.next_step, this);
            UIAction.showRightButton(v);
        } else {
            setOkButton(v);
            UIAction.refreshRightButton(v);
        }
    }

    @Override
    protected void restoreFromMessage(Message msg) {
        super.restoreFromMessage(msg);
        String name = msg.getTitle();
        if (name != null) {
            title.setText(name);
        }
    }

    /**
     * Request 5634 carries the screen (banner) status and 9748 the metadata flags; any other
     * request goes to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 5634: { // banner 显示状态
                applyBannerStatus((GroupScreenResp) response.getData());
                break;
            }
            case 9748: { // 元数据
                MetaDataList mDataList = (MetaDataList) response.getData();
                if (mDataList != null) {
                    applyMetaData(mDataList.getMetaDataList());
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_notice_title;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.notic_hint;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_notice;
    }

    /**
     * Only the title is copied into this screen's view, with null shown as empty text.
     */
    @Override
    protected void submitMessage(@NonNull Message message) {
        String v = message.getTitle();
        title.setText(StringUtils.nullToEmpty(v));
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * A blank or whitespace-only title is rejected with a toast before the base submit runs.
     */
    @Override
    protected void submit(String text) {
        if (title == null) {
            return;
        }

        String s = title.getText().toString().trim();
        if (StringUtils.isEmpty(s)) {
            showToastText(R.string.publish_notice_err_empty_title);
            return;
        }

        super.submit(text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The cached screen status is applied first so the rows are correct immediately. The
        // network reply, handled as request 5634, then replaces it.
        Object cache = Utility.readCache(getActivity(), getCurrentUserId(), ContentRequestApi.getScreenCacheKey(groupNumber), GroupScreenResp.class);
        applyBannerStatus((GroupScreenResp) cache);
        new ContentRequestApi(MGApp.getInstance()).requestScreenInfo(groupNumber, getCurrentUserId(),
                new WeakRefResponseListener(this));
        // The SMS sync row is made visible only if the group has an app record for "1327";
        // otherwise it keeps the visibility from the layout.
        if(ContentQueries.GroupAppRecord.query(getActivity(),groupNumber,"1327",getCurrentUserId())!=null){
            ViewUtil.makeVisible(syncSmsView);
        }

        /** banner & noticeType */
        String keyEvent = Utility.getMetaDataKey(getActivity(),this.getCurrentUserId(),groupNumber);
        // Asks for the banner-push and notice-type flags; the reply arrives as request 9748 and is
        // applied by applyMetaData.
        MessageManager.getInstance(getAppContext()).requestMetaData(new WeakRefResponseListener(this),keyEvent,"m_notice_push_banner","m_notice_type");
    }

    /**
     * Results are ignored once the fragment is detached, and non-OK results fall through to the
     * base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1: { // 选择发送对象
                    // With no data or empty JSON text, the selection resets to "all members".
                    if (data == null) {
                        mSelectedMembers = null;
                        mObjView.setText(R.string.publish_notice_members_all);
                        mAllMembers = true;
                        return;
                    }
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        mSelectedMembers = null;
                        mObjView.setText(R.string.publish_notice_members_all);
                        mAllMembers = true;
                        return;
                    }
                    // A JSON parse failure is logged and leaves the list null, which then falls
                    // back to "all members". Example: three members with select_all false shows
                    // the count format with 3.
                    mAllMembers = data.getBooleanExtra("select_all", false);
                    Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                    }.getType();
                    ArrayList<GroupRelationInfo> list = null;
                    try {
                        list = JsonUtils.getGson().fromJson(text, type);
                    } catch (Exception e) {
                        FileLogger.errorWithThrowable("PublishNoticeFragment", "at fromJson error", e);
                    }
                    mSelectedMembers = list;
                    //显示所发人数
                    if (mAllMembers || mSelectedMembers == null || mSelectedMembers.isEmpty()) {
                        mObjView.setText(R.string.publish_notice_members_all);
                        mAllMembers = true;
                    } else {
                        mObjView.setText(getString(R.string.publish_notice_members_fmt, mSelectedMembers.size()));
                    }
                    break;
                }
                case 2: {
                    if (data != null) {
                        String json = data.getStringExtra("text");
                        // An unparsable category is ignored and the previous choice and label are
                        // kept.
                        mCategory = Utility.fromJson(json, CategoryResp.Category.class);
                        if (null != mCategory) {
                            mTypeView.setText(mCategory.getName());
                        }
                    }
                    break;
                }
                // Results from the publish screens launched by submitNotice close this screen and
                // pass the data on.
                case 3:
                case 4: {
                    finishWithResult(data);
                    break;
                }
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) { // 选择所发人范围
            ArrayList<String> list = null;
            // Collects distinct user ids from the current selection so the picker can preselect
            // them; the list stays null when nothing is selected.
            if (mSelectedMembers != null && !mSelectedMembers.isEmpty()) {
                list = new ArrayList<>();
                for (GroupRelationInfo r : mSelectedMembers) {
                    String uid = r.getUserId();
                    if (!list.contains(uid)) {
                        list.add(uid);
                    }
                }
            }
            Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(),
                    getGroupName(), true, list, null);
            GroupMembers.setSelectMode(intent, 6);
            GroupMembers.setSelectAll(intent, mAllMembers);
            startActivityForResult(intent, 1);
        } else if (id == R.id.start_time) { // 开始时间
            mPickStart = true;
            // The start picker opens on the previously chosen start time or on the current time.
            Date d = mStartTime;
            if (d == null) {
                d = new Date();
            }
            mDatePicker.setTitleText(getString(R.string.publish_school_notice_start_time));
            mDatePicker.setDate(d);
            mDatePicker.show();
        } else if (id == R.id.end_time) { // 结束时间
            mPickStart = false;
            // The end picker opens on the previous end time, or falls back to the chosen start
            // time.
            Date d = mEndTime;
            if (d == null) {
                d = mStartTime;
            }
            mDatePicker.setTitleText(getString(R.string.publish_school_notice_end_time));
            mDatePicker.setDate(d);
            mDatePicker.show();
        } else if (id == R.id.notice_type) {
            Intent intent = NoticeTypeSelectFragment.createIntent(getActivity());
            startActivityForResult(intent, 2);
        } else if (R.id.title_right_btn ==id) {
            //发布
            submitNotice();
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 添加输入框
        LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        // Adds the signature input at position 1 of the content container.
        addSignatureItem(content, 1);

        View titleItem = view.findViewById(R.id.notice_title);
        TextView key = (TextView) titleItem.findViewById(R.id.key);
        key.setText(R.string.notice_title);
        title = (TextView) titleItem.findViewById(R.id.value);
        title.setHint(R.string.hint_should);

        mTypeView = UIAction.setItemWithHint(view, R.id.notice_type,
                R.string.notice_type, this, R.string.need_select);
        // Row containing the type value; applyMetaData shows or hides it according to mNoticeType.
        noticeTypeItem =  UIAction.getItemTag(mTypeView,R.id.item);

        // 设置发送范围
        mObjView = (TextView) (view.findViewById(R.id.notice_obj)
                .findViewById(R.id.value));
        TextView itemKey = (TextView) view.findViewById(R.id.notice_obj)
                .findViewById(R.id.key);
        itemKey.setText(R.string.publish_notice_members);
        mObjView.setText(R.string.publish_notice_members_all);
        view.findViewById(R.id.notice_obj).setOnClickListener(this);
        // The recipient row is hidden right after it is set up, so it starts out invisible.
        view.findViewById(R.id.notice_obj).setVisibility(View.GONE);

        mStartTimeView = UIAction.setItemWithHint(view, R.id.start_time,
            R.string.publish_school_notice_start_time, this,
            R.string.select_time);
        mEndTimeView = UIAction.setItemWithHint(view, R.id.end_time,
            R.string.publish_school_notice_end_time, this,
            R.string.v_screen_time_hint);

        // Whole rows for the two times; their visibility is the switch that buildMessage checks.
        mStartTimeItem = UIAction.getItemTag(mStartTimeView,R.id.item);
        mEndTimeItem = UIAction.getItemTag(mEndTimeView,R.id.item);

        mDatePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        mDatePicker.setPickerEventListener(this);
        mDatePicker.setHourEnabled(true);

        syncSmsView = view.findViewById(R.id.sync_sms_item);
        syncSmsCheckBox = UIAction.setCheckBoxItem(view,R.id.sync_sms_item,R.string.sync_sms_mes,true);


        // 隐藏所发范围
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);

    }

    /**
     * Both flags recompute from shared fields, so whichever of the metadata reply and the screen
     * reply arrives last decides whether the time rows show.
     */
    private void applyMetaData(List<MetaData> list) {
        if (Utility.isEmpty((Collection<?>) list)) {
            return;
        }
        for (MetaData data : list) {
            if ("m_notice_push_banner".equals(data.getKey())) {
                mPushBannerFlag = "1".equals(data.getValue());
                setNextStepEnabled(mBannerItem && mPushBannerFlag);
            }
            if ("m_notice_type".equals(data.getKey())){
                mNoticeType = "1".equals(data.getValue());
                ViewUtil.setVisible(noticeTypeItem,mNoticeType);
            }
        }
    }


    @Override
    public void showFooterPanel(int type) {
        super.showFooterPanel(type);
        // Clears the picker whenever the base class switches the footer panel.
        mDatePicker.reset();
    }


    /**
     * Checks run in this order: title (only when validate is set), then a start time if its row is
     * visible, then a category if a type is required. Each failure shows a toast and returns null
     * before the base message is built.
     */
    @Override
    protected Message buildMessage(boolean validate) {
        if (title == null) {
            return null;
        }

        String content = title.getText().toString().trim();

            if (validate && StringUtils.isEmpty(content)) {
                showToastText(R.string.publish_notice_err_empty_title);
                return null;
            }

            if (mStartTimeItem.getVisibility() == View.VISIBLE && mStartTime == null) {
                showToastText(R.string.meeting_start_time_toast);
                return null;
            }
            if (mNoticeType && mCategory == null){
                showToastText(R.string.please_select_notice_type);
                return null;
            }


        Message msg = super.buildMessage(validate);
        if (msg == null) {
            return null;
        }
            msg.setTitle(content);

            // 如果是选择全部人, 不需要指定接收人
            if (!mAllMembers) {
                List<PraiseInfo> praises = new ArrayList<>();
                for (GroupRelationInfo info : mSelectedMembers) {
                    PraiseInfo praise = new PraiseInfo();
                    praises.add(praise);
                    praise.setUserId(info.getUserIdLong());
                    praise.setName(info.getName());
                    praise.setAvatar(info.getAvatar());
                    praise.setType("cc");
                    praise.setUserType(info.getUserType());
                }
                msg.setPraiseInfos(praises);
                msg.setReceiverFlag("1");
            }
            //添加时间

            if (mStartTime!=null && mStartTimeItem.getVisibility() == View.VISIBLE) {
                ArrayList<MsgTime> msgTimeList = new ArrayList<>();
                msg.setMsgTimes(msgTimeList);
                MsgTime msgTime_satrt = new MsgTime();
                msgTime_satrt.setType("start");
                msgTime_satrt.setSetTime(DateUtils.formatServerTime(getActivity(),mStartTime));
                msgTimeList.add(msgTime_satrt);
            }
            if (mEndTime != null && mEndTimeItem.getVisibility() == View.VISIBLE){
                List<MsgTime> list = msg.getMsgTimes();
                if (list == null) {
                    list = new ArrayList<>();
                    msg.setMsgTimes(list);
                }
                msg.setMsgTimes(list);
                MsgTime msgTime_end = new MsgTime();
                msgTime_end.setType("end");
                msgTime_end.setSetTime(DateUtils.formatServerTime(getActivity(),mEndTime));
                list.add(msgTime_end);
            }

            // When the visible SMS checkbox is ticked, the extension is set to an ActivityInfo
            // carrying syncSms "1"; submitNotice may later add the signature to it.
            if (ViewUtil.isVisible(syncSmsView)){
                if (syncSmsCheckBox.isChecked()){
                    ActivityInfo ai = new ActivityInfo();
                    ai.syncSms = "1";
                    msg.setExtension(ai.toJson());
                }
            }
            if (mNoticeType) {
                msg.setCategoryName(mCategory.getName());
                msg.setCategoryId(mCategory.getId());
            }

        return msg;
    }

    /**
     * Cancelling simply closes the picker and leaves both stored times unchanged.
     */
    @Override
    public void onCancel() {
        if (mDatePicker != null) {
            mDatePicker.hide();
        }
    }


    /**
     * On a rejected date a toast is shown and the picker stays open; it hides only after a valid
     * date is stored. A start time must be no later than any chosen end and not in the past. An
     * end time must be strictly after the start, so start 10:00 with end 10:00 is refused.
     */
    @Override
    public void onConfirm() {
        Date date = mDatePicker.getDate();
        if (date == null) {
            return;
        }
        if (mPickStart) {
            if (mEndTime != null) {
                if (mEndTime.before(date)) {
                    showToastText(R.string.meeting_start_before_end_toast);
                    return;
                }
            }
            Date now = new Date();
            if (date.before(now)) {
                showToastText(R.string.meeting_start_before_now_toast);
                return;
            }

            mDatePicker.hide();
            mStartTime = date;
            mStartTimeView.setText(DateUtils.formatDisplayTime(getActivity(), mStartTime.getTime()));
        } else {
            if (mStartTime != null) {
                if (date.before(mStartTime) || date.getTime() == mStartTime.getTime()) {
                    showToastText(R.string.meeting_end_before_start_toast);
                    return;
                }
            }
            mDatePicker.hide();
            mEndTime = date;
            mEndTimeView.setText(DateUtils.formatDisplayTime(getActivity(), mEndTime.getTime()));
        }
    }

}

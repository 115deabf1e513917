/*
 * A form for publishing a live session, built on PublishMessageFragment. The user enters a name,
 * picks a start time in an inline DateHourPicker, and chooses a place, an audience and live
 * settings, with each chooser reporting back through onActivityResult under its request code. A
 * local broadcast can also replace the cover path and the LiveActionSettings. Cover categories
 * load from cache and then from the server, and one category value becomes the default cover.
 * buildMessage validates the fields, uploads a chosen cover first if it has no file id yet, and
 * packs the audience and settings into receivers and an ActivityInfo extension.
 */
package cn.soldalix.architecture.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.architecture.live.setting.LiveActionSettings;
import cn.soldalix.architecture.live.setting.PublishLiveSettingsFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DataResponseHandler;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NumberParser;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@FragmentName("PublishLiveFragment")
public class LivePublishFragment extends PublishMessageFragment
        implements PickerBase.PickerListener, DataResponseHandler.ResultCallback {

    protected EditText mNameInput;
    protected TextView mStartTimeText;
    protected DateHourPicker mDatePicker;
    protected TextView mPlaceText;
    protected TextView mPersonText;
    protected TextView mSettingText;
    /**
     * Set only by showStartTime after a non-past date is confirmed; it stays null until then, and
     * buildMessage rejects a null value.
     */
    protected Date mStartTime;
    /**
     * Groups chosen when groupType is "5"; null after select-all.
     */
    protected List<GroupInfo> mGroups;
    /**
     * Members chosen when groupType is not "5"; null means everyone.
     */
    protected List<GroupRelationInfo> mSelected;
    /**
     * When true, the message is sent with no receiver list and a null receiver flag; restoreDraft
     * starts it as true.
     */
    protected boolean mSelectAll;
    protected String mPlace;
    /**
     * Id returned by the place chooser; null until a place is chosen.
     */
    protected Long mPlaceId;
    /**
     * Local path of a chosen cover image, received through the settings broadcast; a non-empty
     * value triggers an upload in buildMessage.
     */
    protected String mPath;
    /**
     * File id returned by the cover upload; once it is non-empty, buildMessage skips the upload
     * and uses it as the cover.
     */
    public String mValue;
    protected LiveActionSettings mSetting;
    @Override
    protected int getLayoutResId() {
        return R.layout.publish_live_fragment;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_live_title;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.home_work_manage_input_tip;
    }

    /**
     * Every click first dismisses the picker, and the start-time item then shows it again. The
     * place, group, member and settings choosers are started with request codes 3, 2, 1 and 4.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ( mDatePicker != null) {
            mDatePicker.dismiss();
        }
        if (id == R.id.start_time_item) {
            if ( mDatePicker !=null) {
                mDatePicker.show();
            }
        } else if (id == R.id.live_place_item) {
            startActivityForResult(LivePlaceChooser.newIntent(getActivity(), mPlace, groupNumber),3);
        } else if (id == R.id.person_item) {
            pickAudience();
        } else if (id == R.id.live_setting) {
            PublishLiveSettingsFragment.startForResult(this, mSetting, mPath, mDefaultCover, 4);
        } else {
            super.onClick(v);
        }
    }
    /**
     * When groupType is "5", the current group ids go to the group selector, and a null list
     * (nothing chosen yet) is also passed as its flag. Otherwise, member relation ids go to the
     * member picker with select-all enabled. Both paths drop duplicate ids and keep first-seen
     * order.
     */
    protected void pickAudience() {
        if ("5".equals(groupType)) {
            ArrayList<String> selected = null;
            if (mGroups != null) {
                selected = new ArrayList<String>();
                for (GroupInfo info: mGroups) {
                    String id = String.valueOf( info.getId());
                    if (selected.contains(id)) {
                        continue;
                    }
                    selected.add(id);
                }
            }
            Intent intent = NormalActivity.newSelectGroupsIntent(getActivity(), groupNumber, selected == null);

            intent.putExtra("is_selected", selected);
            intent.putExtra("message_type",getMessageType());
            startActivityForResult(intent, 2);
        } else {
            ArrayList<String> selected = null;
            if (mSelected != null && !mSelected.isEmpty()) {
                selected = new ArrayList<String>();
                for (GroupRelationInfo s : mSelected) {
                    String id = s.getRelationId();
                    if (selected.contains(id)) {
                        continue;
                    }
                    selected.add(id);
                }
            }
            Intent intent = GroupMembers.newIntent(getActivity(), groupId, groupNumber, groupName, true, selected, null);
            GroupMembers.setFromType(intent, 23);
            GroupMembers.setSelectable(intent, true);
            GroupMembers.setSelectAllEnabled(intent, true);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Any panel state change closes the date picker, so the picker does not remain open over the
     * panel.
     */
    @Override
    public void onPanelStateChanged(int state) {
        super.onPanelStateChanged(state);
        if (mDatePicker != null) {
            mDatePicker.dismiss();

        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The settings receiver is registered here and unregistered in onDestroy. That method
        // nulls the field, so the unregister runs at most once per instance.
        super.onCreate(savedInstanceState);
        // The place looked up for this group and user is passed to LivePlaceChooser as the current
        // choice.
        mPlace = ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), groupNumber);
        // Default settings, used until a chooser result or broadcast replaces them.
        mSetting = new LiveActionSettings(true);
        IntentFilter filter = new IntentFilter("cn.soldalix.school.action.LIVE_SETTINGS_CONFIG_UPDATE");
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(mSettingsReceiver, filter);
    }

    /**
     * Only the extras present in the intent are applied; a broadcast without "path" or "data"
     * leaves that value as it was.
     */
    private BroadcastReceiver mSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if ("cn.soldalix.school.action.LIVE_SETTINGS_CONFIG_UPDATE".equals(action)) {
                if (intent.hasExtra("path")) {
                    mPath = intent.getStringExtra("path");
                }
                if (intent.hasExtra("data")) {
                    mSetting = (LiveActionSettings) intent.getSerializableExtra("data");
                }
            }
        }
    };

    /**
     * Unregisters from the same application-context LocalBroadcastManager used for registration in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSettingsReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(mSettingsReceiver);
            mSettingsReceiver = null;
        }
    }

    /**
     * The name field takes focus. The picker starts at the current time and reports to onConfirm
     * and onCancel on this fragment.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNameInput = (EditText) UIAction.setupInputItem(view, R.id.live_name_item, R.string.live_name_hint, false);
        mNameInput.requestFocus();
        mStartTimeText = UIAction.setupClickItem(view, R.id.start_time_item, R.string.meeting_start_time, this, false);
        mPlaceText = UIAction.setupClickItem(view, R.id.live_place_item, R.string.live_place, this, false);
        mPersonText = UIAction.setupClickItem(view, R.id.person_item, R.string.video_meeting_person,this,false);
        mSettingText = UIAction.setupClickItem(view, R.id.live_setting, R.string.live_settings,this,true);
        mSettingText.setHint("");
        mDatePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        mDatePicker.setDate(new Date());
        mDatePicker.setPickerEventListener(this);


    }

    private void showStartTime(Date date) {
        mStartTimeText.setText(DateUtils.formatDisplayTime(getActivity(), date.getTime()));
        mStartTime = date;
    }


    /**
     * A past date shows a toast and returns before hide, so the picker stays open; e.g. picking
     * 09:00 at 10:00 is rejected. A null date just closes the picker.
     */
    @Override
    public void onConfirm() {
        Date now = new Date();
        Date pickedDate = mDatePicker.getDate();
        if (pickedDate != null) {
            if(pickedDate.before(now)){
                showMessage(getString(R.string.start_time_toast));
                return;
            }
            showStartTime(pickedDate);
        }
        mDatePicker.hide();
    }

    @Override
    public void onCancel() {
        mDatePicker.hide();
    }

    /**
     * Results that are not OK go to the base class untouched. For members (1), missing data, empty
     * text, a select_all flag or an empty parsed list all fall back to everyone; otherwise the
     * label shows the count, e.g. 3 members gives the formatted "3".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:
                if (data == null) {
                    mSelected = null;
                    mPersonText.setText(R.string.publish_notice_members_all);
                    mSelectAll = true;
                    return;
                }
                String result = data.getStringExtra("text");
                if (StringUtils.isEmpty(result)) {
                    mSelected = null;
                    mPersonText.setText(R.string.publish_notice_members_all);
                    mSelectAll = true;
                    return;
                }

                mSelectAll = data.getBooleanExtra("select_all", false);
                if (mSelectAll) {
                    mSelected = null;
                } else {
                    mSelected = Utility.parseList(result, GroupRelationInfo.class);
                }

                if (mSelectAll || mSelected == null || mSelected.isEmpty()) {
                    mPersonText.setText(R.string.publish_notice_members_all);
                    mSelectAll = true;
                } else {
                    mPersonText.setText(getString(R.string.publish_notice_members_fmt, mSelected.size()));
                }
                break;
            // Empty text keeps the previous groups. An empty parsed list clears the label but
            // keeps mGroups. With select_all, mGroups becomes null and the label reads "all".
            case 2:
                result = data.getStringExtra("text");
                if (StringUtils.isEmpty(result)) {
                    return;
                }
                List<GroupInfo> list = Utility.parseList(result, GroupInfo.class);
                if (Utility.isEmpty(list)) {
                    mPersonText.setText("");
                    return;
                }
                mGroups = list;
                mSelectAll = data.getBooleanExtra("select_all", false);
                if(mSelectAll){
                    mGroups = null;
                    mPersonText.setText(R.string.all);
                    return;
                }
                boolean isClass;

                // Counts groups whose type is neither "3" nor "4"; e.g. types "2", "3" and "5"
                // give 2, and a count of 0 clears the label.
                int classCount = 0;
                if (Utility.isNotEmpty(mGroups)) {
                    for (GroupInfo info : mGroups) {
                        String type = info.getGroupType();
                        isClass = "3".equals(type) || "4".equals(type);
                        if (isClass) {
                            continue;
                        }
                        classCount++;
                    }
                }
                if (classCount > 0) {
                    mPersonText.setText(getString(R.string.publish_school_notice_members_fmt, classCount));
                } else {
                    mPersonText.setText("");
                }
                break;
            // Replaces the settings with the returned "data" extra.
            case 5:
                if (data != null) {
                    mSetting = (LiveActionSettings) data.getSerializableExtra("data");
                }
                break;
            // A missing id extra becomes 0, and a null name becomes an empty label.
            case 3:
                if (data != null) {
                    Long addressId = data.getLongExtra("id", 0L);
                    String addressName = data.getStringExtra("name");
                    mPlaceId = addressId;
                    mPlaceText.setText(StringUtils.emptyIfNull(addressName));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Runs after onViewCreated, so the audience label view already exists when restoreDraft writes
     * to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCategories(getCategoryType());
        restoreDraft();
    }


    /**
     * The audience starts as everyone; the label text depends on whether groupType is "5".
     */
    private void restoreDraft() {
        mSelectAll = true;
        if(!"5".equals(groupType)){
            mPersonText.setText(R.string.publish_notice_members_all);
        }else {
            mPersonText.setText(R.string.all);
        }
    }

    /**
     * Chooses a category value as the default cover. It uses index 0 when there is only one
     * category and a Math.random-based index when there are more. An empty or null list leaves
     * mDefaultCover unchanged.
     */
    private void saveDraft() {
        if (Utility.isEmpty(mCategories)) {
            return;
        }
        int index;
        int categoriesSize = mCategories.size();
        if (categoriesSize <= 1) {
            index = 0;
        } else {
            index = (int) (Math.random() * (categoriesSize - 1));
        }
        mDefaultCover = mCategories.get(index).getValue();
    }

    private List<CategoryResp.Category> mCategories;
    protected String mDefaultCover;

    /**
     * The cached categories are applied at once. A server refresh is requested only when a last
     * update time is stored, and its result arrives in handleResponse as request 73735.
     */
    private void loadCategories(String gridFlag) {
        String key = CategoryRequest.buildCacheKey(getCurrentUserId(),
                null, null, gridFlag, null, null, null, null);
        CategoryResp response = Utility.loadCachedResponse(getActivity(), getCurrentUserId(), key, CategoryResp.class);
        if (response != null && response.getCode() == 1) {
            mCategories = response.getCategories();
            saveDraft();
        }

        String lastUpdateTime = Utility.getLastUpdateTime(getActivity(), getCurrentUserId(), getGroupNumber());
        initHandler();
        if (StringUtils.isNotEmpty(lastUpdateTime)) {
            CategoryRequest request = new CategoryRequest(getActivity().getApplicationContext());
            request.requestCategories(gridFlag, getCurrentUserId(), lastUpdateTime, new WeakRefResponseListener(this));
        }
    }

    /**
     * Category type sent for cover categories; subclasses can override it.
     */
    protected String getCategoryType() {
        return "301";
    }

    /**
     * Responses that arrive after the fragment is detached are dropped. A refreshed category list
     * with code 1 replaces the cache copy and picks a new default cover.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case 73735:
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    mCategories = resp.getCategories();
                    saveDraft();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Upload failure: shows a toast and hides the progress shown before uploading.
     */
    @Override
    public void onError() {
        showToastText(R.string.action_failed);
        dismissLoading();
    }

    /**
     * Entries are keyed by the local path put in uploadImage, so the id is read under mPath. With
     * mValue set, buildMessage no longer uploads.
     */
    @Override
    public void onResult(HashMap<String, FileResp.FileInfo> data) {
        dismissLoading();
        mValue = data.get(mPath).getId();
        submitMessage();
    }

    /**
     * The local path is used as both key and value. Only a DataResponseHandler is constructed
     * here, with this fragment as its result callback, and results come back through onResult or
     * onError.
     */
    protected void uploadImage(String uri) {
        HashMap<String, String> map = new HashMap<>(1);
        map.put(uri, uri);
        new DataResponseHandler(getActivity(), this, map, this);

    }

    /**
     * A null return stops the send. The steps run in order: base message, name, start time, cover
     * upload, receivers, extension. Validation runs before the upload, so no upload starts for an
     * invalid form.
     */
    @Override
    protected Message buildMessage(boolean encrypt) {
        Message m = super.buildMessage(encrypt);
        if (m == null) {
            return null;
        }
        String name = mNameInput.getText().toString();
        // validateInputRes returning true means the value failed validation.
        if (validateInputRes(name, 0, R.string.live_name_hint)) {
            return null;
        }

        if(validateInputRes(mStartTime,1,R.string.meeting_start_time)){
            return null;
        }

        // A chosen cover without a file id is uploaded first; null is returned, and onResult later
        // calls submitMessage.
        if(StringUtils.isNotEmpty(mPath) && StringUtils.isEmpty(mValue)){
            showProgress(R.string.submitting_data);
            uploadImage(mPath);
            return null;
        }

        // Each chosen member becomes a "cc" receiver with its user id, name, avatar and user type,
        // and the receiver flag is "1".
        if (!mSelectAll) {
            List<PraiseInfo> list = new ArrayList<PraiseInfo>();
            if(mSelected !=null && !mSelected.isEmpty()) {
                for (GroupRelationInfo s: mSelected) {
                    PraiseInfo info = new PraiseInfo();
                    list.add(info);
                    info.setId(NumberParser.parseLong(s.getUserId()));
                    info.setName(s.getName());
                    info.setAvatar(s.getAvatar());
                    info.setReceiveType("cc");
                    info.setTargetType(s.getUserType());
                }
            }
            // Groups of type "3" or "4" are skipped. The rest become "cc" receivers, with target
            // type "class" for type "2" and "group" for others.
            if (Utility.isNotEmpty(mGroups)) {
                for (GroupInfo g: mGroups) {
                    String type = g.getGroupType();
                    boolean isClass = "3".equals(type) || "4".equals(type);
                    if (isClass) {
                        continue;
                    }

                    PraiseInfo info = new PraiseInfo();
                    list.add(info);
                    info.setId(g.getId());
                    info.setName(g.getName());
                    info.setId(NumberParser.parseLong(g.getNumber()));
                    info.setReceiveType("cc");
                    info.setTargetType( "2".equals(g.getGroupType()) ? "class" : "group");
                }
            }
            m.setReceivers(list);
            m.setReceiverFlag("1");
        }else {
            m.setReceiverFlag(null);
        }

        // The cover is the uploaded file id when there is one, else the default category cover.
        // Each setting is turned into text with String.valueOf.
        ActivityInfo info = new ActivityInfo();
        info.setTitle(name);
        info.startTime = DateUtils.formatServerTime(getActivity(), mStartTime);
        info.placeId = mPlaceId;
        if(StringUtils.isEmpty(mValue)){
            info.cover = mDefaultCover;
        }else {
            info.cover = mValue;
        }
        info.allowReply = String.valueOf(mSetting.allowReply);
        info.showUserList = String.valueOf(mSetting.showUserList);
        info.allowSpeak = String.valueOf(mSetting.allowSpeak);

        info.allowShare = String.valueOf(mSetting.allowShare);
        info.showRecording = String.valueOf(mSetting.showRecording);

        m.setExtension(info.toJson());
        return m;
    }

}

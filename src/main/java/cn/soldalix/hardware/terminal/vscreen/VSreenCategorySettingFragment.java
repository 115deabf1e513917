/*
 * Shows and edits one screen category's settings: a header of setting rows sits above a list of
 * the category's apps, and each app row has an on/off box. In onActivityCreated the fragment
 * requests the category's settings. handleResponse keeps the reply in categoryResp, fills the app
 * list, and then bindSettings sets the header boxes. Toggling a box changes categoryResp in place
 * and sends either the settings object or a one-app list to the server; if an update fails, the
 * box is flipped back through a tag flag so the flip itself is not sent. Other rows open
 * sub-screens with request codes, and onActivityResult either merges their results into
 * categoryResp or reloads everything.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 智能终端硬件-每一个vscreen分组的属性
 */
@FragmentName("VSreenCategorySettingFragment")
public class VSreenCategorySettingFragment extends WithKVRecycleViewFragment<VScreenCategorySetsResp.SchoolScreenApp> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Filled from the "data" extra that start() puts in the intent. It gives the title, the ids
     * for the load request and the ids for a default settings object.
     */
    @SimpleAutowire("data")
    private VScreenSpacesResp.Category mCategory;
    /**
     * Created in onActivityCreated only when a category is present. Every server call in this
     * screen goes through it.
     */
    private TerminalManager service;


    protected LinearLayout schoolTempletLayout;// 模板选择
    protected LinearLayout modelManagerLayout;// 模式管理
    protected LinearLayout brightLayout;// 亮度设置
    protected LinearLayout shutDownLayout;// 定时关机
    protected LinearLayout voiceBroadcastLayout;// 语音播报
    protected CheckBox voiceBroadcastCheckBox;
    protected LinearLayout attendanceLayout;// 考勤拍照
    protected CheckBox attendanceCheckBox;
    protected LinearLayout faceRecognitionLayout;// 人脸识别
    protected CheckBox faceRecognitionCheckBox;
    protected LinearLayout imLayout;// 即时通信
    protected CheckBox imCheckBox;
    protected LinearLayout appSortLayout;// app排序


    /**
     * The last settings reply, edited in place by box changes and by sub-screen results. It stays
     * null until the first load succeeds, and several handlers do nothing while it is null.
     */
    private VScreenCategorySetsResp categoryResp;
    /**
     * The box of the most recent change, flipped back when an update request fails.
     */
    private CompoundButton lastCheckedButton;
    /**
     * Row index of the app whose settings screen was opened last, read back when request code 4
     * returns.
     */
    private int clickedPosition;

    /**
     * Looks up the header rows and their boxes. Each row is a click target, and onClick toggles
     * that row's box, so the whole row acts as a switch. The box listeners are attached later, in
     * bindCheckListeners.
     */
    private void initViews(View header) {
        schoolTempletLayout = (LinearLayout) header.findViewById(R.id.item_school_templet);
        schoolTempletLayout.setOnClickListener(this);
        modelManagerLayout = (LinearLayout) header.findViewById(R.id.item_model_manager);
        modelManagerLayout.setOnClickListener(this);
        brightLayout = (LinearLayout) header.findViewById(R.id.item_bright);
        brightLayout.setOnClickListener(this);
        shutDownLayout = (LinearLayout) header.findViewById(R.id.item_shut_down);
        shutDownLayout.setOnClickListener(this);
        voiceBroadcastLayout = (LinearLayout) header.findViewById(R.id.item_voice_broadcast);
        voiceBroadcastCheckBox = (CheckBox) voiceBroadcastLayout.findViewById(R.id.voice_broadcast_check_box);
        voiceBroadcastLayout.setOnClickListener(this);
        attendanceLayout = (LinearLayout) header.findViewById(R.id.item_attendance_capture);
        attendanceCheckBox = (CheckBox) attendanceLayout.findViewById(R.id.attendance_capture_check_box);
        attendanceLayout.setOnClickListener(this);
        faceRecognitionLayout = (LinearLayout) header.findViewById(R.id.item_face_recognition);
        faceRecognitionCheckBox = (CheckBox) faceRecognitionLayout.findViewById(R.id.face_recognition_check_box);
        faceRecognitionLayout.setOnClickListener(this);
        imLayout = (LinearLayout) header.findViewById(R.id.item_im);
        imCheckBox = (CheckBox) imLayout.findViewById(R.id.im_check_box);
        imLayout.setOnClickListener(this);
        appSortLayout = (LinearLayout) header.findViewById(R.id.item_app_sort);
        appSortLayout.setOnClickListener(this);
    }


    /**
     * Shows progress before the request, and handleResponse hides it. This runs on first show and
     * again after the template or app sort screens return OK.
     */
    private void loadData() {
        initHandler();
        showProgress(R.string.loading_data);
        service.getVScreenCategorySets(mCategory.getSchoolId(), mCategory.getId(), new WeakRefResponseListener(this));
    }

    /**
     * Called only from bindSettings, after the boxes hold the server values. Because of this
     * order, the setChecked calls of the first load reach no listener and send no update.
     */
    private void bindCheckListeners() {
        faceRecognitionCheckBox.setOnCheckedChangeListener(this);
        voiceBroadcastCheckBox.setOnCheckedChangeListener(this);
        attendanceCheckBox.setOnCheckedChangeListener(this);
        imCheckBox.setOnCheckedChangeListener(this);
    }


    /**
     * A reply counts as a success only when it is a BaseResp2 with code 1. Any other reply hides
     * progress and then either reverts the last box, for the two update ids, or shows the server
     * message.
     */
    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since getActivity() may
        // then be null.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        BaseResp2 result = (BaseResp2) response.getData();
        if (result != null && result.getCode() == 1) {
            switch (requestId) {
                case 17155: {
                    hideProgress();
                    categoryResp = (VScreenCategorySetsResp) result;
                    // A category with no stored settings gets an empty settings object that
                    // carries its category and group ids. This gives later box changes and the
                    // brightness and shutdown screens an object to edit.
                    if (categoryResp.getVscreenSets() == null && mCategory != null) {
                        VScreenCategorySetsResp.VscreenSets r = new VScreenCategorySetsResp.VscreenSets();
                        r.setCategoryId(mCategory.getId());
                        r.setGroupId(mCategory.getGroupId());
                        categoryResp.setVscreenSets(r);
                    }
                    // Apps go into the list first, and bindSettings then fills the header from the
                    // same reply.
                    getAdapter().setNewData(categoryResp.getApps());
                    bindSettings(categoryResp);
                    break;
                }
                case 17160: {
                    hideProgress();
                    ToastUtil.showShort(getActivity(), R.string.text_update_success);
                    // The reply echoes the updated app, which replaces the equal entry in
                    // categoryResp. indexOf finds it through SchoolScreenApp.equals. For example,
                    // if the echoed app equals the third entry, index 2 is overwritten; if nothing
                    // matches, nothing changes.
                    ArrayList<VScreenCategorySetsResp.SchoolScreenApp> list = ((VScreenCategorySetsResp) result).getApps();
                    if (categoryResp != null && Utility.isCollectionNotEmpty(list) &&
                            Utility.isCollectionNotEmpty(categoryResp.getApps())) {
                        VScreenCategorySetsResp.SchoolScreenApp app = list.get(0);
                        int index = categoryResp.getApps().indexOf(app);
                        if (index != -1) {
                            categoryResp.getApps().set(index, app);
                        }
                    }
                    break;
                }
                case 17159: {
                    hideProgress();
                    ToastUtil.showShort(getActivity(), R.string.text_update_success);
                    break;
                }
                default: {
                    super.handleResponse(response);
                    break;
                }
            }
        } else {
            hideProgress();
            // A failed update flips the last box back. The tag on R.id.none marks this flip as a
            // revert, so onCheckedChanged restores the local value without sending another
            // request.
            if (requestId == 17159 || requestId == 17160) {
                ToastUtil.showShort(getActivity(), R.string.text_update_fail);
                if (lastCheckedButton != null) {
                    lastCheckedButton.setTag(R.id.none, true);
                    lastCheckedButton.toggle();
                }
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }

        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a category, nothing is requested, the title is not set and service stays null.
        if (mCategory == null) {
            return;
        }

        setTitleText(mCategory.getName());

        service = new TerminalManager(getActivity().getApplicationContext());

        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:// 模板选择
            case 2: //  模板风格选择
                // Template and order changes are saved by the sub-screen, so the settings are
                // fetched again rather than patched here.
                loadData();
                return;
            case 3: {// 更新亮度设置，定时关机设置
                if (data != null && categoryResp != null) {
                    VScreenCategorySetsResp.VscreenSets s = (VScreenCategorySetsResp.VscreenSets) data
                            .getSerializableExtra("data");

                    // The sub-screen returns the whole edited settings object, which replaces the
                    // stored one; the header boxes are not rebound here.
                    categoryResp.setVscreenSets(s);
                }
                return;
            }
            case 4: {// 单个APP设置
                if (data != null && categoryResp != null) {
                    VScreenCategorySetsResp.SchoolScreenApp app = (VScreenCategorySetsResp.SchoolScreenApp) data
                            .getSerializableExtra("data");

                    final ArrayList<VScreenCategorySetsResp.SchoolScreenApp> list = categoryResp.getApps();
                    // The returned app replaces the entry at clickedPosition, and the list then
                    // redraws from categoryResp's app list.
                    list.set(clickedPosition, app);
                    getAdapter().notifyDataSetChanged();
                }
                return;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        lastCheckedButton = buttonView;
        // One-shot flag that skips submitting a single programmatic change: its value is only put
        // back on the local settings. It is cleared here, so the next user change is submitted.
        boolean revert = buttonView.getTag(R.id.none) != null;
        if (revert) {
            buttonView.setTag(R.id.none, null);
        }
        if (categoryResp == null) {
            return;
        }
        if (!revert) {
            // Progress is shown only for changes that will be sent; a revert sends nothing, so
            // nothing would hide it.
            showProgress(R.string.submitting_data);
        }

        // A fresh reply object carries only the changed part: the settings object for a header
        // box, or a one-app list for a list box.
        final VScreenCategorySetsResp category = new VScreenCategorySetsResp();
        VScreenCategorySetsResp.VscreenSets categorySet = categoryResp.getVscreenSets();
        int id = buttonView.getId();
        if (id == R.id.voice_broadcast_check_box) {// 语音播报
            if (categorySet != null) {
                categorySet.setVoiceBroadcast(isChecked ? "1" : "0");
                category.setVscreenSets(categorySet);
            }
        } else if (id == R.id.attendance_capture_check_box) {// 考勤拍照
            if (categorySet != null) {
                categorySet.setAttendanceTakePhoto(isChecked ? "1" : "0");
                category.setVscreenSets(categorySet);
            }
        } else if (id == R.id.face_recognition_check_box) {// 人脸侦测
            if (categorySet != null) {
                categorySet.setFaceDetectState(isChecked ? "1" : "0");
                category.setVscreenSets(categorySet);
            }
        } else if (id == R.id.checkbox) {// 单个app的管理
            Object tag = buttonView.getTag();
            if (tag != null && tag instanceof VScreenCategorySetsResp.SchoolScreenApp) {
                final VScreenCategorySetsResp.SchoolScreenApp app = (VScreenCategorySetsResp.SchoolScreenApp) tag;
                // Apps use "1" for shown and "d" for off, while the header settings use "0" for
                // off. App sort later passes on only the apps whose status is "1".
                app.setStatus(isChecked ? "1" : "d");
                ArrayList<VScreenCategorySetsResp.SchoolScreenApp> apps = new ArrayList<>();
                apps.add(app);
                category.setApps(apps);
            }
            // 请求接口
            if (!revert) {
                service.modifyVScreenApp(category, new WeakRefResponseListener(this));
            }
            // The app branch returns early so the settings update below is not sent as well.
            return;
        } else if (id == R.id.im_check_box) {// 即时通信
            categorySet.imMsg = isChecked ? "1" : "0";
            category.setVscreenSets(categorySet);
        }


        // 请求接口
        if (!revert) {
            service.modifyVScreenCategorySets(category, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_school_templet) {// 模板选择 , 风格选择
            if (categoryResp != null) {
                VSreenCategoryTempetSettingsFragment.start(this, 1, categoryResp.getSchoolTemplet());
            }
        } else if (id == R.id.item_bright) {// 亮度设置
            if (categoryResp != null) {
                VScreenCategorySetsResp.VscreenSets cc = categoryResp.getVscreenSets();
                if (cc != null) {
                    VScreenBrightSettingsFragment.open(this, categoryResp.getScreenInfo(),
                            cc, 3);
                }
            }
        } else if (id == R.id.item_shut_down) {// 定时关机
            if (categoryResp != null) {
                VScreenCategorySetsResp.VscreenSets cc = categoryResp.getVscreenSets();
                if (cc != null) {
                    VScreenPeriodsSettingsFragment.open(this, categoryResp.getScreenInfo(),
                            VScreenPeriodsSettingsFragment.TYPE_POWER_OFF, cc, 3);
                }
            }
        } else if (id == R.id.item_voice_broadcast) {// 语音播报
            toggleCheckBox(voiceBroadcastCheckBox);
        } else if (id == R.id.item_attendance_capture) {// 考勤拍照
            toggleCheckBox(attendanceCheckBox);
        } else if (id == R.id.item_face_recognition) {// 人脸侦测
            toggleCheckBox(faceRecognitionCheckBox);
        } else if (id == R.id.item_app_sort) {// app排序
            if (categoryResp != null) {

                // Only apps whose status is "1" go to the sort screen. For example, statuses "1",
                // "d", "1" give a list of the first and third apps.
                ArrayList<VScreenCategorySetsResp.SchoolScreenApp> dataList = new ArrayList<>();

                ArrayList<VScreenCategorySetsResp.SchoolScreenApp> list = categoryResp.getApps();
                if (Utility.isCollectionNotEmpty(list)) {
                    for (VScreenCategorySetsResp.SchoolScreenApp app : list) {
                        String status = app.getStatus();
                        if ("1".equals(status)) {// 显示
                            dataList.add(app);
                        }
                    }
                }
                VScreenAppSortFragment.launch(this, 2, dataList);
            }
        } else if (id == R.id.item_model_manager) {// 模式管理
            if (mCategory != null) {
                // The mode screen is started without a result, so nothing here refreshes after it
                // closes.
                VSreenModelManagerFragment.start(getActivity(), mCategory);
            }
        } else if (id == R.id.item_im) {// 即时通信
            imCheckBox.toggle();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        clickedPosition = position;
        // The position indexes getAdapter().getData(). It is stored so the result with request code 4
        // replaces this same entry.
        VScreenCategorySetsResp.SchoolScreenApp app = (VScreenCategorySetsResp.SchoolScreenApp) getAdapter().getData().get(position);
        VScreenAppSettingsFragment.launch(this, 4, app, categoryResp.getScreenInfo());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View sectionHeader = LayoutInflater.from(getActivity()).inflate(R.layout.frament_vscreen_category_setting_header, getRecyclerView(), false);
        getAdapter().addHeaderView(sectionHeader);
        initViews(sectionHeader);
    }


    /**
     * Opens this screen in a new activity, with the category under the "data" extra that mCategory
     * is autowired from. The screen is started without a result.
     */
    public static void start(Fragment fragment, VScreenSpacesResp.Category data) {
        Activity activity = fragment.getActivity();
        Intent i = BaseFragment.createIntent(activity, VSreenCategorySettingFragment.class);
        i.putExtra("data", data);
        activity.startActivity(i);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VScreenCategorySetsResp.SchoolScreenApp schoolScreenApp) {
        super.bindItem(holder, schoolScreenApp);

        CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked("1".equals(schoolScreenApp.getStatus()));
        checkBox.setTag(schoolScreenApp);
        checkBox.setOnCheckedChangeListener(this);
        holder.setText(R.id.key, schoolScreenApp.getAppName());
        // A null or zero frame shows the play text. Otherwise the frame number is formatted into
        // text_frame; for example, frame 3 is formatted into text_frame with the value 3.
        Integer frame = schoolScreenApp.getFrame();
        boolean patrol = frame == null || frame == 0;
        holder.setText(R.id.value, patrol ? AppResources.getString2(R.string.text_play) :
                AppResources.formatString(R.string.text_frame, frame));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check_arrow;
    }

    private void toggleCheckBox(CheckBox checkBox) {
        checkBox.toggle();
    }

    /**
     * Fills the template description and the four header boxes from the reply. Only the string "1"
     * means on; null or any other value shows the box as off.
     */
    private void bindSettings(final VScreenCategorySetsResp category) {
        if (category == null) {
            return;
        }
        VScreenCategorySetsResp.SchoolTemplet templet = category.getSchoolTemplet();
        if (templet != null) {
            ((TextView) schoolTempletLayout.findViewById(R.id.value)).setText(StringUtils.emptyIfNull(templet.getDescription()));
        }

        VScreenCategorySetsResp.VscreenSets sets = category.getVscreenSets();
        if (sets != null) {
            voiceBroadcastCheckBox.setChecked("1".equals(sets.getVoiceBroadcast()));
            attendanceCheckBox.setChecked("1".equals(sets.getAttendanceTakePhoto()));
            faceRecognitionCheckBox.setChecked("1".equals(sets.getFaceDetectState()));
            imCheckBox.setChecked("1".equals(sets.imMsg));
            bindCheckListeners();
        }
    }
}

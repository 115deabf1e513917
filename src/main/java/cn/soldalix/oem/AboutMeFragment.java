/*
 * Builds the "about me" screen: a profile header (name, state, avatar), a set of menu entries, an
 * optional teacher archive row and a list of hardware app rows, and sends taps on these to other
 * screens. onActivityCreated binds a cached copy of the user base info first, then sends the
 * self-info and hardware-entrance requests. Their responses come back through handleResponse,
 * which passes them to bindUserInfo and showHardwareApps. Binding stores userBaseData and schools,
 * which the click handlers read later. A local broadcast receiver registered in onViewCreated
 * triggers a reload through handleUiMessage, and the image picker callbacks upload a new avatar
 * and submit it to the server.
 */
package cn.soldalix.oem;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sport.SportTableContainerFragment;
import cn.soldalix.architecture.book.BookListContainerFragment;
import cn.soldalix.architecture.course.CourseTableActivity;
import cn.soldalix.architecture.course.CourseTableContainerFragment;
import cn.soldalix.architecture.user_base_info.ConsumptionTableFragment;
import cn.soldalix.architecture.user_base_info.HardwareSummaryFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.Settings;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.MyRecordFragment;
import cn.soldalix.groups.ui.fragment.RecycleBoxFragment;
import cn.soldalix.groups.ui.fragment.TeacherPraxisMistakeAnswerListFragment;
import cn.soldalix.groups.ui.view.ParentBaseInfoView;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.List;

/**
 * 关于我
 */
@FragmentName("AboutMeFragment")
public class AboutMeFragment extends BaseFragment implements ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {

    private TextView nameView;
    private TextView stateView;
    private ImageView headerView;
    private UIAction.CommonReceiver commonReceiver;
    private ParentBaseInfoView growRecordView;
    private LinearLayout hardwareContainer;
    private LinearLayout teacherDevItem;
    private UserManager userManager;
    /**
     * Filled by bindUserInfo; openItem takes the first school's id from it, so it stays null until
     * a user info has been bound.
     */
    private List<GroupRelationInfo.School> schools;

    /**
     * Created lazily by getImagePicker; stays null until an activity result, permission grant or
     * picker callback first needs it.
     */
    private ImagePickerHelper imagePicker;
    /**
     * Holds the uploaded avatar path between onResult and the success branch of handleResponse,
     * which shows it in headerView.
     */
    private String avatarUrl;
    /**
     * Null until the first non-null bindUserInfo; the wrong-topic click handler ignores taps while
     * it is null.
     */
    private UserBaseInfoResp.UserBaseData userBaseData;

    // 展示教师端档案
    private void showTeacherArchive(UserBaseInfoResp.UserBaseData data) {
        // Only the first teacher relation is shown. An empty or null list returns early and leaves
        // the row's visibility as the layout or an earlier call set it.
        List<GroupRelationInfo> list = data.getTeachers();
        if (Utility.isCollectionEmpty(list)) {
            return;
        }
        GroupRelationInfo info = list.get(0);
        teacherDevItem.setVisibility(View.VISIBLE);
        // bindUserInfo can run twice (cached data, then network data), so old rows are cleared to
        // avoid duplicates.
        teacherDevItem.removeAllViews();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_img_key_a, teacherDevItem, false);
        // The inflated row has no id of its own, so its tap goes to onClick's default branch,
        // which calls super.onClick.
        view.setOnClickListener(this);
        ImageView imageView = (ImageView) view.findViewById(com.huawei.hms.R.id.icon);
        imageView.setImageResource(R.drawable.ic_document_teacher);
        TextView name = (TextView) view.findViewById(R.id.key);
        name.setText(R.string.teacher_development_archive_title);
        TextView value = (TextView) view.findViewById(R.id.value);
        value.setText(StringUtils.nullToEmpty(info.getName()));
        teacherDevItem.addView(view);
        AppPreferences.saveTeacherInfo(getActivity(), getCurrentUserId(), UserInfo.getInstance().getName(), "user_self");
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * Lazy creation shares one picker across onActivityResult, onPermissionsGranted and the picker
     * callbacks. The fragment acts as all three listener arguments.
     */
    private ImagePickerHelper getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePickerHelper(getActivity(), this, this, this);
            // A 1:1 crop with a 640 by 640 output means every uploaded avatar is a square image of
            // that size.
            imagePicker.setAspectRatio(1, 1);
            imagePicker.setOutputSize(640, 640);// 指定生成头像尺寸
        }
        return imagePicker;
    }

    private void loadMyselfInfo() {
        userManager.requestMyselfInfo(getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // The request id selects how the payload is cast. Ids 11 and 19 both carry a
        // UserBaseInfoResp, and 6 carries a BaseResponse.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 6: {
                dismissLoading();
                BaseResponse baseResponse = (BaseResponse) response.getData();
                // Only code 1 counts as success. A null body or any other code falls through to
                // showResponseMessage.
                if (baseResponse != null && baseResponse.getCode() == 1) {
                    ImageLoaderUtils.displayAvatarImage(headerView, avatarUrl);
                    showToastText(R.string.action_successful);
                    return;
                }
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            case 11: {
                // After the cached copy bound in onActivityCreated, this replaces the screen with
                // the server's data.
                bindUserInfo(((UserBaseInfoResp) response.getData()).getUser());
                break;
            }
            case 19: {
                showHardwareApps(((UserBaseInfoResp) response.getData()));
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        userManager = new UserManager(getAppContext());
        // The cache is keyed by the current user id and the string "11", the same number as the
        // request id handled in handleResponse.
        UserBaseInfoResp resp = Utility.getCacheByKeys(getActivity(), getCurrentUserId(), UserBaseInfoResp.class, String.valueOf(11));
        // Binding the cached copy first shows data at once. onViewCreated has already run by this
        // point, so the views exist.
        if (resp != null && resp.getCode() == (1)) {
            bindUserInfo(resp.getUser());
        }
        loadMyselfInfo();
        // Its response arrives as request id 19 and fills the hardware rows.
        userManager.requestHardwareAppEntrance(getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // These three request codes are passed to the image picker, and any other code goes to
            // the base class.
            case 7001:
            case 7002:
            case 7003:
                getImagePicker().handleActivityResult(requestCode, resultCode, data);
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Every hardware row gets this id in showHardwareApps, so the row itself is told apart by
        // its tag in openItem.
        if (id == R.id.tag_id) {
            // Bluetooth is ensured before any hardware row opens, whatever the row's type.
            BleManager.getInstance().ensureBluetoothEnabled();
            openItem(view);

        } else if (id == R.id.item) {
            startActivity(NormalActivity.createIntent(getActivity()));

        } else if (id == R.id.time_table) {
            // 课程表
            startActivity(CourseTableContainerFragment.newIntent(getActivity(), null, null, null, null, CourseTableActivity.class));

        } else if (id == R.id.wrong_topic) {
            // 错题本
            if (userBaseData == null) {
                return;
            }
            // A user with no teacher relations gets the plain wrong-topic screen, and a user with
            // one or more gets the teacher mistake list.
            if (userBaseData.getTeachers() == null || userBaseData.getTeachers().isEmpty()) {
                startActivity(NormalActivity.createWrongTopicIntent(getActivity()));
            }else {
                startActivity(TeacherPraxisMistakeAnswerListFragment.createIntent(getActivity()));
            }

        } else if (id == R.id.my_record) {
            // 我的录制
            startActivity(MyRecordFragment.createIntent(getActivity()));

        } else if (id == R.id.teacher_dev_item) {
            // 老师档案
            startActivity(NormalActivity.createIntent(getActivity()));

        } else if (id == R.id.per_space) {
            // 个人空间
            startActivity(PersonSpaceFragment.createIntent(getActivity()));

        } else if (id == R.id.setting_item) {
            // 设置
            startActivity(Settings.createIntent(getActivity()));

        } else if (id == R.id.header) {
            // 头像点击不处理

        } else if (id == R.id.recycle_box_item) {
            // 回收箱
            startActivity(RecycleBoxFragment.newIntent(getActivity()));
        }else {
            super.onClick(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is created once in onViewCreated and removed here, and the null reset lets
        // a later onViewCreated register it again.
        if (commonReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(commonReceiver);
            commonReceiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //状态栏高度
        int statusBarHeight = UiUtils.getStatusBarHeight(getActivity());
        View holderView = view.findViewById(R.id.holderView);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holderView.getLayoutParams();
        lp.topMargin = -statusBarHeight;
        lp.height = statusBarHeight;
        holderView.setLayoutParams(lp);
        nameView = (TextView) findViewByIdSafe(R.id.name);
        stateView = (TextView) findViewByIdSafe(R.id.state);
        headerView = (ImageView) findViewByIdSafe(R.id.header);
        ImageView setting = (ImageView) findViewByIdSafe(R.id.setting);
        headerView.setOnClickListener(this);
        setting.setOnClickListener(this);
        teacherDevItem = (LinearLayout) findViewByIdSafe(R.id.teacher_dev_item);
        teacherDevItem.setOnClickListener(this);
        growRecordView = (ParentBaseInfoView) findViewByIdSafe(R.id.grow_record_layout);
        hardwareContainer = (LinearLayout) findViewByIdSafe(R.id.hardware_container);

        String action = "cn.soldalix.school.action.MODIFY_INFO";
        // The null check stops a second registration when the view is recreated while the fragment
        // lives. The receiver is given the UI handler and the value 0, the same value
        // handleUiMessage reacts to.
        if (commonReceiver == null) {
            commonReceiver = new UIAction.CommonReceiver(this, getUiHandler(), 0, action);
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(commonReceiver, filter);
        }
        ViewGroup vgTT = (ViewGroup) UIAction.setIconItem(view, R.id.time_table, R.string.main_right_menu_class_schedule, R.drawable.ic_me_timetable, this);
        // The timetable entry is shown only when AppConfig.version is Versions.TO_B and is hidden
        // in every other build.
        if (AppConfig.version == Versions.TO_B) {
            vgTT.setVisibility(View.VISIBLE);
        }else {
            vgTT.setVisibility(View.GONE);
        }
        // 错题本
        ViewGroup vgWT = (ViewGroup) UIAction.setIconItem(view, R.id.wrong_topic, R.string.user_mistake_answer, R.drawable.ic_me_wrong_topic, this);
        UIAction.setIconItem(view, R.id.my_record, R.string.setting_my_record, R.drawable.ic_me_record, this);
        UIAction.setIconItem(view, R.id.recycle_box_item, R.string.recycle_box, R.drawable.ic_me_recycly_box, this);
        view.findViewById(R.id.per_space).setOnClickListener(this);
        //个性设置
        UIAction.setIconItem(view, R.id.setting_item, R.string.setting, R.drawable.ic_about_me_setting, this);
    }


    private void bindUserInfo(UserBaseInfoResp.UserBaseData data) {
        // A null user hides the growth record and teacher archive and leaves the earlier name,
        // state and avatar on screen.
        if (data == null) {
            growRecordView.setVisibility(View.GONE);
            ViewUtil.setGone(teacherDevItem);
            return;
        }

        userBaseData = data;

        schools = data.schools;

        UserBaseInfoResp.StateInterval stateInterval = data.getUserState();

        // State text wins when non-empty. Otherwise the state interval's state is used, and with
        // neither the field is cleared.
        if (StringUtils.isEmpty(data.getStateText())) {
            if (stateInterval != null) {
                stateView.setText(StringUtils.nullToEmpty(stateInterval.getState()));
            } else {
                stateView.setText("");
            }
        } else {
            stateView.setText(StringUtils.nullToEmpty(data.getStateText()));
        }
        // An empty avatar keeps whatever image headerView already shows.
        if (!StringUtils.isEmpty(data.getAvatar())) {
            ImageLoaderUtils.displayAvatarImage(headerView, data.getAvatar());
        }
        // An empty server name falls back to the locally stored user's name.
        if (StringUtils.isEmpty(data.getName())) {
            nameView.setText(StringUtils.nullToEmpty(UserInfo.getInstance().getName()));
        } else {
            nameView.setText(data.getName());
        }

        List<GroupRelationInfo> list = data.getRelations();
        growRecordView.bindRelations(this, list);


        // 展示老师档案信息
        showTeacherArchive(data);

    }

    private void showHardwareApps(UserBaseInfoResp resp) {
        List<GroupRelationInfo> apps = resp.apps;
        // An empty or null app list returns before clearing, so rows from an earlier response stay
        // visible.
        if (Utility.isCollectionEmpty(apps)) {
            return;
        }
        hardwareContainer.removeAllViews();
        ViewUtil.setVisible(hardwareContainer);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (GroupRelationInfo info : apps) {
            View v = inflater.inflate(R.layout.pref_item_img_key_a, hardwareContainer, false);
            // The icon comes from info.type, while the tag that openItem reads comes from
            // getType2().
            UIAction.setTextIconItem(v, R.id.item, info.name, getIconRes(info.type), this);
            v.setTag(info.getType2());
            // The shared id routes every row's tap to the tag_id branch of onClick.
            v.setId(R.id.tag_id);
            hardwareContainer.addView(v);
        }
    }

    private int getIconRes(String type) {
        // An unknown type leaves 0, meaning no icon resource.
        int icon = 0;
        if ("1213".equals(type)) {// 计步信息
            icon = R.drawable.ic_me_sport;
        } else if ("1240".equals(type)) {// 消费信息
            icon = R.drawable.ic_me_consume;
        } else if ("1150".equals(type)) {// 图书借阅
            icon = R.drawable.ic_me_book;
        } else if ("1250".equals(type)) {// 我的订单
            icon = R.drawable.ic_me_order;
        }else if ("1249".equals(type)) {// 硬件管理
            icon = R.drawable.ic_me_hardware;
        }
        return icon;
    }

    private void openItem(View v) {
        // A null tag ends the call, and a type matching none of the branches below leaves intent
        // null, so nothing starts.
        String type = (String) v.getTag();
        if (type == null) {
            return;
        }

        Intent intent = null;
        if ("1213".equals(type)) {// 计步信息（健康数据）
            intent = SportTableContainerFragment.createIntent(getActivity());

        } else if ("1240".equals(type)) {// 消费明细
            intent = ConsumptionTableFragment.newIntent(getActivity());

        } else if ("1150".equals(type)) {// 借阅图书
            intent = BookListContainerFragment.createIntent(getActivity(), (String) null);

        } else if ("1250".equals(type)) {// 我的订单
            StrBuilder.Builder builder = StrBuilder.newBuilder();
            // For a token T and client id C this builds "/userInfo/orders?tokenId=T&ClientId=C",
            // which H5PageUrls then turns into the full page URL.
            builder.append("/userInfo/orders?");
            builder.append("tokenId=");
            builder.append(UserInfo.getInstance().getToken());
            builder.append("&");
            builder.append("ClientId=");
            builder.append(MGApp.getClientId(getActivity()));
            String url = builder.build();
            url = H5PageUrls.getInstance().buildAltSkipPageUrl(url);
            intent = ViewWebPage.createIntent(getActivity(), getString(R.string.shop_my_order), url);

        } else if ("1249".equals(type)) {// 硬件管理
            // Uses the first bound school's id. Without bound schools the id passed on is null.
            Long sid = Utility.isCollectionNotEmpty(schools) ? schools.get(0).id : null;
            intent = HardwareSummaryFragment.newIntent(getActivity(), type, sid);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    public static AboutMeFragment newInstance() {
        Bundle args = new Bundle();
        AboutMeFragment fragment = new AboutMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The picker is created here if needed, so it can go on with its work after the grant.
        super.onPermissionsGranted(requestCode, perms);
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_me_frag;
    }

    @Override
    protected boolean handleUiMessage(Message message) {
        switch (message.what) {
            // Any change broadcast re-requests self info, and bindUserInfo then redraws from the
            // response. The message is still handed to super afterwards.
            case 0:// 表示详情资料有改动
                loadMyselfInfo();
                break;
        }
        return super.handleUiMessage(message);
    }

    @Override
    public void onImageSelected(ImagePickerHelper picker, String path) {
        // The upload's outcome comes back through onResult below.
        picker.uploadImage(path, R.string.uploading_avatar, false);
    }

    @Override
    public void onResult(ImagePickerHelper picker, String path, Response response) {
        // An empty path counts as a failed upload, and the response message is shown.
        if (!StringUtils.isEmpty(path)) {
            avatarUrl = path;
            UserInfoWrapper u = new UserInfoWrapper();
            UserInfoWrapper.UserDetail userInfo = new UserInfoWrapper.UserDetail();
            // Long.parseLong throws NumberFormatException if the current user id is not a decimal
            // number.
            userInfo.setId(Long.parseLong(getCurrentUserId()));
            userInfo.setAvatar(avatarUrl);
            userInfo.setStatus("1");
            dismissLoading();
            u.setUser(userInfo);

            // The same avatar is sent in two forms, the new wrapper and an older UserInfo2 object,
            // in a single request.
            UserInfo2 userInfoOld = new UserInfo2();
            String userId = getCurrentUserId();
            userInfoOld.setUserId(userId);
            userInfoOld.setAvatar(avatarUrl);
            // A fresh UserManager is used here instead of the field. The weak listener sends the
            // result back to this fragment's handleResponse.
            new UserManager(getActivity()).requestRegisterWithData(u, userInfoOld,
                    new WeakRefResponseListener(AboutMeFragment.this));
        } else {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }
}

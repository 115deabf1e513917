/*
 * Shows a group's information page. onCreate reads the online flag, ids, relation list and
 * optional GroupInfo JSON, and looks up the locally stored group by id. getRootLayoutId picks the
 * layout from that model. onActivityCreated copies local details into a passed GroupInfo and binds
 * GroupInfoLayout. When no GroupInfo was passed, it shows the local model and starts loader 1,
 * whose result refills the layout. Group type "25" gets extra items (face register badge, base
 * info, hardware) wired in onViewCreated and onActivityCreated. Clicks open related screens, and
 * avatar permission grants and OK activity results are passed to GroupInfoLayout.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.brushface.UserFacesListFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.course.CourseTableActivity;
import cn.soldalix.architecture.course.CourseTableContainerFragment;
import cn.soldalix.architecture.user_base_info.HardwareSummaryFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.GroupInfoLoader;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.GroupInfoLayout;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.List;

/**
 * 群组基本信息
 */
@FragmentName("GroupInfoFragment")
public class GroupInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * Selects the online or local group content URI in getGroupUri.
     */
    private boolean isOnline = false;
    private String userType;
    /** 群组系统ID */
    private String groupId;
    /** 群组 ID */
    private String groupNumber;
    /** 基本信息 */
    private GroupInfo groupInfo;
    /** 关系信息 */
    private List<GroupRelationInfo> relationInfos;
    private TextView subTitleView;
    private GroupInfoLayout groupInfoLayout;
    private ContentQueries.GroupInfo2 groupModel;
    private String groupType;
    /**
     * Mirrors the "show_floating_layer_face_id" preference; the face-id badge is visible only
     * while it is true.
     */
    private boolean isFloatingLayerShown;
    private NotifyNumberView faceIdNotifyView;
    private View personBasicItem;

    private void showGroupInfo(ContentQueries.GroupInfo2 g) {
        if (g == null) {
            return;
        }
        updateTitle(g.getType());
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(g.getName()));
    }

    /**
     * 获取头像选择辅助类的实例
     */
    private ImagePickerHelper getAvatarUtil() {
        return groupInfoLayout.getChangeAvatarUtil();
    }

    private void updateTitle(String groupType) {
        this.groupType = groupType;
        // Type "19" and "1" get their own titles and "2" gets the class title; any other type
        // keeps the title set in onViewCreated.
        if ("1".equals(groupType) || "19".equals(groupType)) {
            if ("19".equals(groupType)) {
                UIAction.setTitleText(this, R.string.activity_group_info_title);
            } else {
                UIAction.setTitleText(this, R.string.group_info_title);
            }
        } else if ("2".equals(this.groupType)) {
            UIAction.setTitleText(this, R.string.info_class_title);
        }
    }

    @Override
    protected int getRootLayoutId() {
        // Type "25" uses the person layout, which holds the items that onViewCreated wires only
        // for that type.
        if (groupModel != null && "25".equals(groupModel.getType())) {
            return R.layout.person_group_info;
        }
        return R.layout.group_info;
    }

    protected Uri getGroupUri() {
        return isOnline ? ContentUris2.GroupUris.ONLINE_CONTENT_URI : ContentUris2.GroupUris.CONTENT_URI;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Permission grants from avatar picking are forwarded to the layout's picker helper.
        ImagePickerHelper helper = getAvatarUtil();
        helper.onPermissionsGranted(requestCode, perms);
    }

    /**
     * faceIdNotifyView is looked up only for type "25", and this class calls the method only on
     * that path.
     */
    public void refreshFaceIdBadge() {
        isFloatingLayerShown = AppPreferences.getBooleanByKey(getActivity(), "show_floating_layer_face_id");
        faceIdNotifyView.setNumber(isFloatingLayerShown ? -1 : 0);
        ViewUtil.setShown(faceIdNotifyView, isFloatingLayerShown);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        groupInfoLayout.setFragment(this);
        // Locally stored description, identify, school name and logo overwrite the values in the
        // passed GroupInfo.
        if (groupModel != null && groupInfo != null) {
            groupInfo.setDescription(groupModel.getDesc());
            groupInfo.setIdentify(groupModel.getIdentify());
            groupInfo.setSchoolName(groupModel.getSN());
            groupInfo.setLogo(groupModel.getLogo());
        }

        groupInfoLayout.bindGroupInfo(this, groupInfo, relationInfos, groupId, getGroupUri(), isOnline);

        // With a passed GroupInfo no loader starts; the group number comes from that info.
        if (groupInfo != null) {
            groupNumber = groupInfo.getGroupId();
            subTitleView.setText(StringUtils.nullToEmpty(this.groupInfo.getName()));
        } else if (!StringUtils.isEmpty(groupId)) {
            // Queries the local group again, then starts loader 1 so onLoadFinished can refill the
            // layout.
            groupModel = ContentQueries.GroupInfo2.
                    findGroupById(getActivity(), getGroupUri(), groupId, getCurrentUserId());
            if (groupModel != null) {
                groupNumber = groupModel.getNumber();
            }
            showGroupInfo(groupModel);
            getLoaderManager().initLoader(1, null, this);
        }
        // Type "25" extras: refresh the badge, show the person item only to managers, and hide
        // base user info for type-three users.
        if (groupModel != null && "25".equals(groupModel.getType())) {
            refreshFaceIdBadge();
            boolean isManager = ContentQueries.Member.isManager(getActivity(), groupNumber,
                    getCurrentUserId(), getCurrentUserId());
            personBasicItem.setVisibility(isManager ? View.VISIBLE : View.GONE);
            userType = ContentQueries.Member.queryUserType(getActivity(), groupNumber,
                    getCurrentUserId(), getCurrentUserId());
            if (CommUtils.isTypeThree(userType)) {
                getView().findViewById(R.id.group_base_user_info).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results reach the layout; every other result goes to the parent class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        groupInfoLayout.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.item:
            case R.id.teacher_dev_item:
                startActivity(NormalActivity.newTeacherDevIntent(getActivity()));
                break;
            case R.id.time_table:
                startActivity(CourseTableContainerFragment.newIntent(getActivity(), null, null, null, null, CourseTableActivity.class));
                break;
            case R.id.recycle_box_item:
                startActivity(RecycleBoxFragment.newIntent(getActivity()));
                break;
            case R.id.my_record:
                startActivity(MyRecordFragment.newIntent(getActivity()));
                break;
            case R.id.face_register_layout:
                UserFacesListFragment.start(getActivity());
                // The first visit clears the preference, so the badge hides from then on.
                if (isFloatingLayerShown) {
                    AppPreferences.saveBooleanByKey(getActivity(), "show_floating_layer_face_id", false);
                    refreshFaceIdBadge();
                }
                break;
            case R.id.group_base_user_info:
                // User types "4" and "2" open different base-info screens; other types do nothing.
                if ("4".equals(userType)) {
                    startActivity(NormalActivity.newMemberBaseInfoIntent(getContext(), getCurrentUserId(), UserInfo.getInstance().getName(),
                            "", String.valueOf(Constants.EnableState.enabled)));
                } else if ("2".equals(userType)) {
                    startActivity(NormalActivity.newUserBaseInfoIntent(getActivity()));
                }
                break;
            case R.id.group_base_hardware_item:
                // Nothing opens while the group number is unknown.
                if (StringUtils.isEmpty(groupNumber)) {
                    return;
                }
                startActivity(HardwareSummaryFragment.newIntent(getActivity(), "1249", null));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isOnline = args.getBoolean("group_online", false);
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            // The relation list and the group model are both ready before the view exists, so
            // later lifecycle steps can read them.
            relationInfos = Utility.fromJsonList(args.getString("relation_info_string"),
                    GroupRelationInfo.class);
            // 如果发生过"内存清理",直接返回上一级页面
            if (savedInstanceState != null && relationInfos != null && !relationInfos.isEmpty()) {
                getActivity().finish();
                return;
            }
            if (!StringUtils.isEmpty(groupId)) {
                groupModel = ContentQueries.GroupInfo2.
                        findGroupById(getActivity(), getGroupUri(), groupId, getCurrentUserId());
            }
            String jsonString = args.getString("group_info_string");
            // A missing or empty JSON leaves groupInfo null, which sends onActivityCreated down
            // the local lookup path.
            if (jsonString != null && jsonString.length() > 0) {
                groupInfo = GroupInfo.parseJson(jsonString);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Uses the ids held at creation time; groupNumber may come from the arguments or from the
        // local model.
        return new GroupInfoLoader(getActivity(), groupId, groupNumber, getCurrentUserId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (groupInfoLayout != null) {
            groupInfoLayout.release();
        }
        // Loader 1 is destroyed along with the view because the layout that receives its data has
        // been released.
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // 群组信息
        if (data != null) {
            groupModel = (ContentQueries.GroupInfo2) data;
            groupInfoLayout.fillFromLocalGroup(groupModel);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        groupInfoLayout = (GroupInfoLayout) view.findViewById(R.id.window);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, R.string.group_info_title);
        subTitleView = (TextView) view.findViewById(R.id.sub_title_text);
        // Items that exist only in the person layout are wired only for type "25".
        if (groupModel != null && "25".equals(groupModel.getType())) {
            view.findViewById(R.id.face_register_layout).setOnClickListener(this);
            faceIdNotifyView = (NotifyNumberView) view.findViewById(R.id.face_id_notify_number_view);
            refreshFaceIdBadge();
            UIAction.setItemValueRightAlignedClickable(view, R.id.group_base_user_info, R.string.teacher_development_archive_base_info, this);
            UIAction.setItemValueRightAlignedClickable(view, R.id.group_base_hardware_item, R.string.hardware_basic_into_title, this);
            personBasicItem = view.findViewById(R.id.person_basic_item);
        }
    }
}

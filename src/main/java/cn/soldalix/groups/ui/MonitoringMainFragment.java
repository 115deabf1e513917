/*
 * Shows a group's cameras in a three-column grid with section headers and starts live playback of
 * the camera the user taps. onCreate reads the group number, group name and message id from the
 * arguments. onActivityCreated sets up the grid and requests the camera list, and handleResponse
 * flattens the returned groups into header and camera rows for the adapter. Tapping a camera row
 * shows a loading indicator and requests that camera's watch URL. The response handler then
 * dismisses the indicator and opens a landscape live VideoPlayer; the loader and adapter are
 * created lazily and reused for every request.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MonitoringLogic;
import cn.soldalix.groups.logic.transport.data.MonitoringResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.RecyclerViewFragment;
import cn.soldalix.groups.ui.view.SectionGridDecoration;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName("MonitoringMainFragment")
public class MonitoringMainFragment extends RecyclerViewFragment implements BaseQuickAdapter.OnItemClickListener {

    /** 聊天信息*/
    private String groupNumber;
    private String groupName;
    private String msgId;

    private MonitoringLogic cameraLoader;

    private CameraSectionAdapter sectionAdapter;

    /**
     * Creates one MonitoringLogic per fragment on first use, so the camera-list request and every
     * watch-URL request go through the same instance.
     */
    private MonitoringLogic obtainCameraLoader() {
        if (cameraLoader == null) {
            cameraLoader = new MonitoringLogic(getAppContext());
        }
        return cameraLoader;
    }

    /**
     * Starts with null data because rows only arrive later through setNewData; the click listener
     * is registered once, when the adapter is first built.
     */
    private CameraSectionAdapter obtainSectionAdapter() {
        if (sectionAdapter == null) {
            sectionAdapter = new CameraSectionAdapter(R.layout.monitoning_list_item, R.layout.list_section_item_with_text, null);
            sectionAdapter.setOnItemClickListener(this);
        }
        return sectionAdapter;
    }

    /**
     * Dispatches on request id; any id not handled here goes to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 86018: {
                MonitoringResp monitoringResp = (MonitoringResp) response.getData();
                // Only a non-null body whose code is 1 is used; anything else is reported through
                // showResponseError.
                if (monitoringResp != null && monitoringResp.getCode() == 1) {
                    List<MonitoringResp.CameraGroupInfo> groupInfoList = monitoringResp.getGroups();
                    // A missing or empty group list returns early, leaving whatever rows the
                    // adapter already had.
                    if (groupInfoList == null || groupInfoList.isEmpty()) {
                        return;
                    }
                    // Each group contributes one header row carrying its name, followed by one row
                    // per camera. For example, group A with 2 cameras and group B with 1 camera
                    // give [header A, cam, cam, header B, cam], which is five rows.
                    List<MonitoringResp.CameraChildInfoSection> data = new ArrayList<>();
                    for (int i = 0; i < groupInfoList.size(); i++) {
                        MonitoringResp.CameraGroupInfo groupInfo = groupInfoList.get(i);
                        data.add(new MonitoringResp.CameraChildInfoSection(true, groupInfo.getName()));

                        List<MonitoringResp.CameraInfo> child = groupInfo.getCameras();
                        for (int j = 0; j < child.size(); j++) {
                            data.add(new MonitoringResp.CameraChildInfoSection(child.get(j)));
                        }
                    }
                    obtainSectionAdapter().setNewData(data);
                } else {
                    showResponseError(response);
                }
            } break;

            case 86019: {
                // Dismisses the indicator shown in onItemClick before the body is checked, so it
                // is hidden on every outcome of this branch.
                dismissLoading();
                MonitoringResp monitoringResp = (MonitoringResp) response.getData();
                if (monitoringResp != null && monitoringResp.getCode() == 1) {
                    String videoUrl = monitoringResp.getVideoUrl();
                    // With no URL, nothing is started and no error is shown.
                    if (StringUtils.isEmpty(videoUrl)) {
                        return;
                    }
                    // The player intent is flagged as landscape and live before it is launched.
                    Intent intent = VideoPlayer.createIntent(getActivity(), videoUrl, getString(R.string.monitoring_title));
                    VideoPlayer.setLandscape(intent, true);
                    VideoPlayer.setLive(intent, true);
                    startActivity(intent);

                } else {
                    showResponseError(response);
                }
            } break;
            default: {
                super.handleResponse(response);
            } break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Three cells per row, with 15 passed for each of the decoration's four spacing values.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        SectionGridDecoration decoration = new SectionGridDecoration(15f, 15f, 15f, 15f);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(obtainSectionAdapter());

        // The list is requested as soon as the grid is ready, using a remote id built from the
        // activity, the current user and the group number read in onCreate.
        String remoteId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
        obtainCameraLoader().getCameraList(remoteId, msgId, this.createWeakResponseListener());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them all three fields stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            msgId = bundle.getString("msg_id");
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MonitoringResp.CameraChildInfoSection childInfoSection = (MonitoringResp.CameraChildInfoSection) adapter.getItem(position);
        if (childInfoSection == null || childInfoSection.isHeader) {
            return;
        }

        Long cameraId = childInfoSection.t.getId();
        if (cameraId == null || cameraId == 0) {
            return;
        }
        // This indicator is dismissed in the watch-URL branch of handleResponse.
        showLoadingRes(R.string.loading_data, true);
        obtainCameraLoader().getWatchUrl(String.valueOf(cameraId), this.createWeakResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title is fixed, while the subtitle is the group name from the arguments, shown as empty
        // text when it was absent.
        getRecyclerView().setBackgroundResource(R.drawable.white);

        UIAction.setTitleText(this, R.string.monitoring_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
    }

    @Override
    protected boolean hasSubTitle() {
        return true;
    }

    /**
     * Binds camera rows to an item layout with a thumbnail and a name, and header rows to a
     * section layout showing the group name.
     */
    private static class CameraSectionAdapter extends BaseSectionQuickAdapter<MonitoringResp.CameraChildInfoSection, BaseRVHolderWrapper> {

        private CameraSectionAdapter(int layoutResId, int sectionHeadResId, List<MonitoringResp.CameraChildInfoSection> data) {
            super(layoutResId, sectionHeadResId, data);
        }

        @Override
        protected void convert(@NonNull BaseRVHolderWrapper holder, MonitoringResp.CameraChildInfoSection item) {
            MonitoringResp.CameraInfo children = item.t;

            ImageView iconView = holder.getView(R.id.icon);
            ImageLoaderUtils.displayMp4(iconView, children.getImageUrl());

            holder.setText(R.id.text, StringUtils.nullToEmpty(children.getName()));
        }

        @Override
        protected void convertHead(BaseRVHolderWrapper helper, MonitoringResp.CameraChildInfoSection item) {
            helper.setText(R.id.section_title, item.header);
        }

    }
}

/*
 * Shows a single check item for whether publishing needs manager approval and keeps it in step
 * with a setting stored on the server. onActivityCreated adds the check box and requests the
 * current setting. The reply with id 363 keeps the first MetaData and sets the box from its obj
 * field. Each later user toggle writes "1" or "0" into that MetaData and sends it with
 * updateMetaData. Replies with id 285 only dismiss the loading indicator.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.SettingFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("VScreenPublishSettingFragment")
public class ManagerApproveSettingFragment extends SettingFragment
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * First entry of the loaded settings; null until the load returns a non-empty list, and
     * toggles made before then are not sent.
     */
    private MetaData selectedMeta;
    private CheckBox approveCheckBox;
    private GroupManager requestHelper;
    /**
     * Raised around the programmatic setChecked so that onCheckedChanged does not send the loaded
     * value straight back to the server.
     */
    public boolean suppressCheckCallback = false;

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 285:
                dismissLoading();
                break;
            case 363:
                List<MetaData> list = ((GroupResp) response.getData()).getMetaDatas();
                if (Utility.isCollectionNotEmpty((Collection) list)) {
                    selectedMeta = list.get(0);
                    suppressCheckCallback = true;
                    // "1" checks the box; any other value, including null, leaves it unchecked.
                    approveCheckBox.setChecked("1".equals(selectedMeta.getObj()));
                    suppressCheckCallback = false;
                }
                dismissLoading();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        approveCheckBox = addCheckItem(1, R.string.publish_need_manager_approve);
        approveCheckBox.setOnCheckedChangeListener(this);
        showProgress(R.string.loading_data);
        initHandler();
        requestHelper = new GroupManager(getAppContext());
        requestHelper.getVScreenPublishSetting(groupNumber, new WeakRefResponseListener(this));
        ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), groupNumber);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(suppressCheckCallback) {
            return;
        }
        if(selectedMeta == null) {
            return;
        }

        // The stored MetaData is changed in place, so each later toggle starts from the last value
        // sent.
        selectedMeta.setObj(isChecked ? "1" : "0");
        GroupResp metaResp = new GroupResp();
        ArrayList<MetaData> metaDataList = new ArrayList<>();
        metaDataList.add(selectedMeta);
        metaResp.setMetaDatas(metaDataList);

        showProgress(R.string.submitting_data);

        // Only this one entry is sent, wrapped in a new GroupResp list.
        requestHelper.updateMetaData(metaResp, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * Edits one text field of a CRM client group and saves it itself (CRMEditClientInfoField, type
 * 2). "edit_type" 2 is the client's name and 0 its remark: both go out as a group edit (request
 * 263), whose reply the group store keeps, and the caller reads the local row again. 1 is a meta
 * value ("m_class_num" when "group_avatar" is 1, else "m_scale"): it is saved under the client's
 * group number (request 3848) and handed back as MetaData JSON under "text".
 */
@FragmentName("CrmTextFieldFragment")
public class CrmTextFieldFragment extends EditSingleTextFragment {

    private String groupId;
    private String groupNumber;
    private int editType;
    private int groupAvatar;
    private MetaData savedMeta;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            editType = args.getInt("edit_type", 0);
            groupAvatar = args.getInt("group_avatar", 0);
        }
    }

    @Override
    protected void returnText(String text) {
        initHandler();
        showLoadingRes(R.string.submitting_data, false);
        if (editType == 1) {
            savedMeta = new MetaData().setMetaType(groupAvatar == 1 ? "m_class_num" : "m_scale")
                    .setExtension(groupNumber).setObj(text);
            ArrayList<MetaData> metaDatas = new ArrayList<MetaData>(1);
            metaDatas.add(savedMeta);
            new CRMRequestSender(getAppContext()).saveMetaData(metaDatas, groupNumber, getCurrentUserId(),
                    new WeakRefResponseListener(this));
            return;
        }
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(groupId));
        if (editType == 2) {
            info.setName(text);
        } else {
            info.setDesc(text);
        }
        new GroupManager(getAppContext()).addGroup(263, info, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 263 && requestId != 3848) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", requestId == 3848 ? savedMeta.toJsonString() : getInputText());
        finishWithResult(intent);
    }
}

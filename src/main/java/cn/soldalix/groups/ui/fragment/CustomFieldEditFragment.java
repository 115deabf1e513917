/*
 * Edits one custom text attribute of a group. onCreate reads the group number, category id and
 * original text from the arguments. returnText either closes at once when the text is unchanged,
 * or wraps the input in a single MetaData of type "m_custom" and posts it for the group and
 * current user. handleResponse takes only the reply with request id 3843: code 1 closes with an
 * empty result Intent, and anything else shows the server message.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 自定义属性编辑
 */
@FragmentName("EditCustomFiledFragment")
public class CustomFieldEditFragment extends EditSingleTextFragment {

    private String groupNumber;
    private String categoryId;
    private String text;

    @Override
    protected void handleResponse(Response response) {
        // The listener holds the fragment weakly, so a reply can arrive after the fragment has
        // been detached; UI work is skipped then.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Replies to other requests go to the parent class.
        if (requestId != 3843) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        GroupDetailResp r = (GroupDetailResp) response.getData();
        if (r == null || r.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        } else {
            finishWithResult(new Intent());
        }
    }

    @Override
    protected void returnText(String inputText) {
        // Unchanged input closes the screen without sending any request.
        if (StringUtils.isEqual(inputText, text)) {
            finishSelf();
        } else {
            MetaData metaData = new MetaData();
            // With no category id the MetaData id stays unset; otherwise the id must be a numeric
            // string.
            if (!StringUtils.isEmpty(categoryId)) {
                metaData.setId(Long.parseLong(categoryId));
            }
            metaData.setMetaType("m_custom");
            metaData.setExtension(groupNumber);
            metaData.setObj(inputText);

            ArrayList<MetaData> metDataList = new ArrayList<>(1);
            metDataList.add(metaData);

            initHandler();
            showLoadingRes(R.string.submitting_data, false);
            new CRMRequestSender(getActivity().getApplicationContext()).postCustomMetaData(metDataList, groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.groupNumber = args.getString("group_number");
        this.categoryId = args.getString("category_id");
        this.text = args.getString("text");
    }
}

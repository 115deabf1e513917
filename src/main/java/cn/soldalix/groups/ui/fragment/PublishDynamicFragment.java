/*
 * Turns the generic publish screen into a dynamic post tied to either a CRM client or a selected
 * object. Tapping the client row opens a picker with request code 306. A result of type "16"
 * stores a client and type "1079" stores an object, each clearing the other, so at most one is
 * held. buildMessage requires one of them when checkLocal is set, lets the parent build the
 * message, then tags it with type "1084" and the client id, or type "1088" and JSON naming the
 * agent. onViewCreated hides several parent rows that this post does not use.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ContactRangeReq;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 动态发布界面
 */
@FragmentName("PublishDynamicFragment")
public class PublishDynamicFragment extends PublishMessageFragment {

    /**
     * Mutually exclusive with selectedObject; onActivityResult sets one and nulls the other.
     */
    private CrmClientInfoResp.ClientInfo selectedClient;
    private SchoolListResp.SchoolItem selectedObject;
    private TextView clientValueView;

    @Override
    protected Message buildMessage(boolean checkLocal) {

        // The selection check runs before the parent's own checks, so a missing object is reported
        // first.
        if (checkLocal &&
                (selectedClient == null && selectedObject == null)) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast,
                    R.string.dynamic_object_title));
            return null;
        }

        // A null from the parent means its checks failed, and that null is passed on.
        Message msg = super.buildMessage(checkLocal);

        if (msg == null) {
            return null;
        }

        // The client branch is tested first, though onActivityResult never leaves both selections
        // set.
        if (selectedClient != null) {
            msg.setType("1084");
            msg.setClientId(selectedClient.getId());

        } else if (selectedObject != null) {
            msg.setType("1088");

            ContactRangeReq req = new ContactRangeReq();
            ContactRangeReq.AgentContact obj = new ContactRangeReq.AgentContact();
            obj.setAgentId(selectedObject.getId3());
            req.setObject(obj);
            msg.setMsgJson(req.toJsonString());
        }

        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Titles the screen with the name of the app entry matching this message type; if none is
        // found, the parent's title stays.
        ContentQueries.AppInfo2 entry = ContentQueries.AppInfo2.queryOneByType(getActivity(), getCurrentUserId(), getMessageType());
        if (entry != null) {
            UIAction.setTitleText(this, getString(R.string.add_option_fmt, entry.getName()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Non-OK results, including a cancelled picker for 306, go to the parent unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode){
            case 306:{
                // Results for 306 are handled here alone and never reach the parent.
                if (data == null){
                    return;
                }
                String type = data.getStringExtra("type");
                String selectedItems = data.getStringExtra("text");
                if (StringUtils.isEmpty(selectedItems)) {
                    return;
                }
                if ("16".equals(type)){//表示选择的是客户

                    CrmClientInfoResp.ClientInfo client = CrmClientInfoResp.ClientInfo.fromJson(selectedItems);
                    if (client == null) {
                        return;
                    }

                    // The object is cleared before the duplicate check, so choosing the
                    // already-selected client still drops any object.
                    selectedObject = null;

                    // Re-selecting the same client id returns early without rewriting the label.
                    if (selectedClient != null && selectedClient.getId().equals(client.getId())) {
                        return;
                    }

                    selectedClient = client;
                    clientValueView.setText(StringUtils.nullToEmpty(client.getName()));
                } else if ("1079".equals(type)) {//选中对象
                    SchoolListResp.SchoolItem item = SchoolListResp.SchoolItem.fromJson(selectedItems);
                    if (item == null) {
                        return;
                    }
                    selectedClient = null;

                    // The same duplicate rule as for clients, compared on getId3.
                    if (selectedObject != null && selectedObject.getId3().equals(item.getId3())) {
                        return;
                    }

                    selectedObject = item;
                    clientValueView.setText(StringUtils.nullToEmpty(item.getName()));
                }

            }break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.client_item) {
            // Opens the picker for this group; its result comes back through onActivityResult with
            // request code 306.
            Intent intent = NormalActivity.createSelectObjectIntent(getActivity(), getGroupId(), getGroupNumber(), null);
            intent.putExtra("title", getString(R.string.dynamic_object_title));
            startActivityForResult(intent, 306);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View clientItem = view.findViewById(R.id.client_item);
        UIAction.setItemTitle(clientItem, R.string.dynamic_object_title);
        clientItem.setOnClickListener(this);
        clientValueView = (TextView) clientItem.findViewById(R.id.value);
        UIAction.setItemHint(clientItem, R.string.hint_should);

        // The contact row gets the click listener but stays hidden in this layout.
        View clientContactItem = view.findViewById(R.id.client_contact_item);
        clientContactItem.setOnClickListener(this);
        clientContactItem.setVisibility(View.GONE);

        // Visibility range, mentions, tags and the sign-in address row are hidden for this post.
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.sign_in_or_out_address_item).setVisibility(View.GONE);

    }

    @Override
    protected boolean hasContent() {
        // Either selection alone makes this return true, in addition to whatever the parent counts
        // as content.
        return selectedObject!=null || selectedClient != null || super.hasContent();
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.dynamic_content_empty_toast;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.dynamic_content_hint;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_client_dynamic;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }
}

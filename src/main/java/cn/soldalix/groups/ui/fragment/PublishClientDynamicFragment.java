/*
 * Publishing form for a client update. It adds a required client picker and an optional contact
 * picker to the inherited message form. The client row opens a client list with request code 306.
 * The contact row needs a chosen client and opens that client's contacts with 307. Both results
 * are parsed from the "text" extra. buildMessage checks that a client is chosen, then adds group,
 * sender, ref id, extra info, client id and contact id to the base message. The visual range, at
 * and tag views of the base layout are hidden.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ContactInfo;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 发布客户动态
 *
 */
@FragmentName("PublishClientDynamicFragment")
public class PublishClientDynamicFragment extends PublishMessageFragment {

    // 客户
    private TextView nameView;
    // 联系人
    private TextView contactView;
    /**
     * Selected client. It must be set before the contact picker opens, and replacing it clears the
     * contact.
     */
    private CrmClientInfoResp.ClientInfo client;
    /**
     * Selected contact. It belongs to the current client and is reset whenever the client changes
     * or a contact pick fails.
     */
    private ContactInfo contact;

    @Override
    protected Message buildMessage(boolean validate) {
        // With validate false a missing client is allowed, and clientId is then left unset.
        if (validate) {
            if (client == null) {
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_contract_client));
                return null;
            }
        }
        // The base class can return null after its own checks, and that null is passed straight
        // up.
        Message message = super.buildMessage(validate);
        if (message == null) {
            return null;
        }
        message.setGroupId(groupNumber);
        Utility.fillMessageSender(message);
        message.setRefId(MessageManager.getMessage());
        fillExtraInfo(message);
        // ClientInfo is assigned to a GroupBaseInfo reference, so the client id comes from the
        // GroupBaseInfo id.
        GroupBaseInfo groupBaseInfo = client;
        if(groupBaseInfo != null)
        message.setClientId(groupBaseInfo.getId());
        if (contact != null) {
            message.setContactId(contact.getId());
        }
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getActivity();
        // The title uses the name of the app entry for this message type. With no match the title
        // is left as the base class set it.
        ContentQueries.AppInfo2 info = ContentQueries.AppInfo2.queryOneByType(context, getCurrentUserId(),
                getMessageType());
        if (info != null) {
            UIAction.setTitleText(this, getString(R.string.add_option_fmt, info.getName()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A valid client replaces the old one and clears the contact, which belonged to
                // the previous client. This branch returns without calling super.
                case 306:
                    if(data == null) {
                        return;
                    }

                    // Missing, empty or unparseable data keeps the current client and contact.
                    String client = data.getStringExtra("text");
                    if (StringUtils.isEmpty(client)) {
                        return;
                    }
                    CrmClientInfoResp.ClientInfo cd = CrmClientInfoResp.ClientInfo.parseJson(client);
                    if (cd == null) {
                        return;
                    }
                    this.client = cd;
                    nameView.setText(StringUtils.emptyIfNull(this.client.getName()));
                    contact = null;
                    contactView.setText("");
                    return;
                // Any failure in this branch clears the contact, so a pick with no data leaves the
                // row empty. Success breaks out, and then super.onActivityResult runs too.
                case 307:
                    if(data == null) {
                        contactView.setText("");
                        this.contact = null;
                        return;
                    }
                    String contact = data.getStringExtra("text");
                    if (StringUtils.isEmpty(contact)) {
                        contactView.setText("");
                        this.contact = null;
                        return;
                    }
                    ContactInfo contactInfo = ContactInfo.parse(contact);
                    if (contactInfo == null) {
                        contactView.setText("");
                        this.contact = null;
                        return;
                    }
                    this.contact = contactInfo;
                    contactView.setText(this.contact.getName());
                    break;
            }
        }
        // Reached for other request codes, for results that are not OK, and after a successful
        // 307.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.client_item) {
            startActivityForResult(NormalActivity.createClientListIntent(getActivity(), getGroupId(), getGroupNumber()),  306);
        } else if (id == R.id.client_contact_item) {
            // The contact list is per client, so without a client only a prompt is shown.
            if (client == null) {
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_contract_client));
                return;
            }
            Intent intent = NormalActivity.createClientContactListIntent(getActivity(), String.valueOf(client.getId()));
            startActivityForResult(intent, 307);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View item = view.findViewById(R.id.client_item);
        UIAction.setKeyText(item, R.string.publish_contract_client);
        item.setOnClickListener(this);
        nameView = (TextView) item.findViewById(R.id.value);
        UIAction.setValueHint(item, R.string.hint_should);

        item = view.findViewById(R.id.client_contact_item);
        item.setOnClickListener(this);
        UIAction.setKeyText(item, R.string.crm_dynamic_contact);
        contactView = (TextView) item.findViewById(R.id.value);
        UIAction.setValueHint(item, R.string.hint_optional);

        //隐藏查看范围、通知、链接标签
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
    }

    @Override
    protected boolean hasContent() {
        // Choosing only a client or a contact already counts as content, on top of whatever the
        // base form reports.
        return client != null || contact != null || super.hasContent();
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

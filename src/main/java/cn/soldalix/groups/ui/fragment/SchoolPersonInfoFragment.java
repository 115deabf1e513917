/*
 * Shows one contact in a list: a header with avatar and name, one row per relation with a group
 * name and a name, and a chat footer. onCreate reads the group number and contact from the
 * arguments. onViewCreated adds the header and, unless the contact is the current user, the
 * footer. onActivityCreated requests the contact's relations, and handleResponse for request 287
 * refreshes the header from the first returned user and fills the adapter with that user's
 * relations.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.UserRelationList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

@FragmentName("SchoolPersonInfoFragment")
public class SchoolPersonInfoFragment extends SimpleListFragment<UserRelationList.RelationInfo> {

    private String groupNumber;
    private String contactId;
    private String contactAvatar;
    private String contactName;
    private ImageView avatarView;
    private TextView nickNameView;

    /**
     * Row title is the relation's group name.
     */
    @Override
    protected String getPrimaryText(UserRelationList.RelationInfo object) {
        return object.getGroupName();
    }

    /**
     * Row subtitle is the name held by the relation.
     */
    @Override
    protected String getSecondaryText(UserRelationList.RelationInfo object) {
        return object.getName();
    }

    /**
     * The header first shows the avatar and name from the arguments, and the response overwrites
     * them. The final false makes the header unselectable.
     */
    private void addHeader() {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.school_person_info_header, listView, false);
        avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        nickNameView = (TextView) itemView.findViewById(R.id.nick_name);
        ImageLoaderUtils.displayAvatarImage(avatarView, contactAvatar);
        nickNameView.setText(StringUtils.toSafeString(contactName));
        TextView title = (TextView) itemView.findViewById(R.id.section_title);
        title.setText(getString(R.string.person_memo_info_relations));
        ListView listView = this.listView;
        listView.addHeaderView(itemView, listView, false);
    }

    /**
     * The chat row's clicks go to onClick; the footer is not selectable.
     */
    private void addFooter() {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.school_person_info_footer, listView, false);
        itemView.findViewById(R.id.chat_item).setOnClickListener(this);
        ListView listView = this.listView;
        listView.addFooterView(itemView, listView, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Only the first user in the list is used; a null first user leaves both the header and
        // the list unchanged.
        if (requestId == 287) {
            UserRelationList content = (UserRelationList) response.getData();
            if (content != null && content.getCode() == 1) {
                List<UserRelationList.UserRelation> users = content.getUsers();
                if (users != null && !users.isEmpty()) {
                    UserRelationList.UserRelation objectUser = users.get(0);
                    if (objectUser == null) {
                        return;
                    }
                    // The fields are updated as well as the views, so onClick opens the chat with
                    // the name and avatar from the response.
                    contactAvatar = objectUser.getAvatar();
                    contactName = objectUser.getName();
                    ImageLoaderUtils.displayAvatarImage(avatarView, contactAvatar);
                    nickNameView.setText(StringUtils.toSafeString(contactName));
                    List<UserRelationList.RelationInfo> relation = objectUser.getRelations();
                    SimpleListAdapter<UserRelationList.RelationInfo> adapter = createAdapter();
                    adapter.setItems(relation);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Reached when content is null or its code is not 1.
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The request is made only after initHandler, and the result comes back through
        // handleResponse.
        new GroupManager(getActivity()).getUserRelations(getCurrentUserId(), groupNumber, contactId, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_item:
                // Opens a chat with the contact in this group, marked as not coming from the
                // group.
                Intent intent = Chat.createIntent(getActivity(), contactId, "1",
                        contactName, contactAvatar, groupNumber, null, false);
                Chat.setFromGroup(intent, false);
                startActivity(intent);
                break;
            default:
                // Clicks on any other view go to the base list fragment.
                super.onClick(v);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        groupNumber = arguments.getString("group_number");
        arguments.getString("group_id");
        contactId = arguments.getString("contact_id");
        contactAvatar = arguments.getString("contact_avatar");
        contactName = arguments.getString("contact_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addHeader();
        // The header is always added; the chat footer is left out when the user views themselves.
        if (StringUtils.isSameText(getCurrentUserId(), contactId)) {
            return;
        }
        addFooter();
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.pref_item;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.string.crm_client_contact_info_title;
    }
}

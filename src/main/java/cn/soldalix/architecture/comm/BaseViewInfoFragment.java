/*
 * Abstract list screen showing the child groups of a parent group. onCreate fills the autowired
 * fields from the arguments. onActivityCreated sets the subclass title, creates the GroupManager
 * and calls loadData, which requests the children of mParentId for the subclass's getGroupType.
 * Responses arrive in handleResponse: ID 334 fills the list through handleGroupResponse, and ID
 * 307 opens a group fetched by number. A tapped row is routed by its type: graduate and un_auth
 * rows open their own screens, and other rows open the locally stored group or fetch it as request
 * 307. createIntent builds the launch intent with the same autowired extras.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.GroupSettingFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

@FragmentName("BaseViewInfoFragment")
public abstract class BaseViewInfoFragment extends WithKVRecycleViewFragment<GroupInfo> {

    /**
     * Created in onActivityCreated and null until then, so loadGroupInfo only works from that
     * point on.
     */
    protected GroupManager groupService;

    /**
     * These four fields are filled from the fragment arguments in onCreate, keyed by the
     * annotation names.
     */
    @SimpleAutowire("group_number")
    String mGroupNumber;

    @SimpleAutowire("parent_id")
    String mParentId;

    @SimpleAutowire("group_type")
    String mGroupType;

    @SimpleAutowire("original_enable")
    String mOrgType;

    @NonNull
    protected abstract String getGroupType();

    public abstract int getTitleResId();

    /**
     * Loads the page's groups; subclasses show their cached copy after this request goes out.
     */
    protected void loadData() {
        loadGroupInfo();
    }

    protected void loadGroupInfo() {
        // Relies on groupService and mParentId being set, which onActivityCreated ensures by
        // creating the manager just before loadData.
        groupService.requestChildGroups(getCurrentUserId(), mParentId, getGroupType(), new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Response to the fetch that onItemClick starts when the tapped group isn't stored
            // locally. It opens the group with its view type, parent ID and grade, marks it
            // online, and closes the progress shown on the tap.
            case 307: {
                GroupInfo groupInfo = ((GroupResp) response.getData()).getGroup();
                Intent intent = NormalActivity.createGroupIntent(getActivity(),
                        String.valueOf(groupInfo.getId()), groupInfo.getGroupId(),
                        groupInfo.getName(), groupInfo.getType());
                if (!StringUtils.isEmpty(groupInfo.getLogo())) {
                    intent.putExtra("group_avatar", groupInfo.getLogo());
                }
                intent.putExtra("from_view_id", groupInfo.getViewType());
                intent.putExtra("parent_id", String.valueOf(groupInfo.getParentId()));
                intent.putExtra("grade_name", groupInfo.getGradeType());
                intent.putExtra("group_online", true);
                startActivity(intent);
                dismissLoading();
            }
            break;
            case 334:
                handleGroupResponse((GroupResp) response.getData());
                break;
            default:
                // Any other request ID goes to the base class.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitle(this, getTitleResId());
        initHandler();
        // Must be created before loadData, which uses it at once.
        groupService = new GroupManager(getActivity().getApplicationContext());
        loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here so that mParentId and the other fields are set before
        // onActivityCreated requests data.
        AutowireUtils.injectFieldsFromBundle(getArguments(), this);
    }


    @Override
    public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo groupInfo = (GroupInfo) adapter.getItem(position);
        // Rows with no item or no type are ignored.
        if (groupInfo == null) {
            return;
        }
        String type = groupInfo.getType();
        if (StringUtils.isEmpty(type)) {
            return;
        }
        if ("graduate".equals(type)) {
            // A graduate row needs a parent ID. Without one the tap does nothing.
            if (StringUtils.isEmpty(mParentId)) {
                return;
            }
            startActivity(NormalActivity.createGraduateIntent(getActivity(), mParentId));
            return;
        }
        if ("un_auth".equals(type)) {
            // un_auth rows open group settings for mParentId without checking it for emptiness.
            startActivity(GroupSettingFragment.createIntent(getActivity(), mParentId));
            return;
        }
        // The progress is closed right away when the group is found locally, and otherwise when
        // response 307 arrives.
        showProgress(R.string.please_wait);
        String groupNumber = groupInfo.getGroupId();
        ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
        if (g != null) {
            Intent intent = NormalActivity.createGroupIntent(getActivity(), g.getGroupId(), g.getNumber(), g.getName(), g.getType());
            if (!StringUtils.isEmpty(g.getLogo())) {
                intent.putExtra("group_avatar", g.getLogo());
            }
            startActivity(intent);
            dismissLoading();
        } else if (g == null) {
            GroupManager manager = new GroupManager(getActivity().getApplicationContext());
            // Uses request ID 307 so the result is handled by the matching case in handleResponse.
            manager.requestGroupByNumber(getCurrentUserId(), groupNumber, 307, new WeakRefResponseListener(this));
        } else {
            Intent intent = NormalActivity.createGroupIntent(getActivity(), g.getGroupId(), g.getNumber(), g.getName(), g.getType());
            if (!StringUtils.isEmpty(g.getLogo())) {
                intent.putExtra("group_avatar", g.getLogo());
            }
            intent.putExtra("group_online", true);
            startActivity(intent);
            dismissLoading();
        }
    }

    /**
     * Create the intent to open this fragment
     *
     * @param context     The context
     * @param groupNumber The group number
     * @param type        The group type
     */
    public static Intent createIntent(Context context, String groupNumber, String type, String orgType,String parId, Class fragment) {
        // The extras are keyed by BaseViewInfoFragment's autowired fields, so the subclass passed
        // as fragment reads them through the same fields in onCreate.
        Intent intent = BaseFragment.createIntent(context, fragment);
        AutowireUtils.injectIntentExtras(intent, BaseViewInfoFragment.class,
                groupNumber, type, orgType, parId);
        return intent;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, GroupInfo item) {
        super.bindItem(wrapper, item);
        // The row key shows the group name.
        wrapper.setText(R.id.key, item.getName());
    }

    /**
     * Before touching the list, this updates the user's global state. An mOrgType of "100000"
     * stores mParentId as the education ID. A group type of "5", combined with the user managing
     * mGroupNumber, calls resetSuperManager.
     */
    protected void handleGroupResponse(GroupResp resp) {
        if (!StringUtils.isEmpty(mOrgType)) {
            if (String.valueOf(100000).equals(mOrgType)) {
                UserInfo.getInstance().setEducationId(mParentId);
            }
        }
        boolean isManager = false;
        if (!StringUtils.isEmpty(mGroupNumber)) {
            isManager = ContentQueries.Member.isManager(getActivity(), mGroupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
        }
        if ("5".equals(mGroupType) && isManager) {
            UserInfo.getInstance().resetSuperManager();
        }

        // An empty or missing group list returns early, leaving whatever the adapter already
        // shows.
        if (Utility.isCollectionEmpty(resp.getGroups())) {
            return;
        }
        adapter.setNewData(resp.getGroups());

    }
}

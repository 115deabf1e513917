/*
 * Lists micro-course messages for one course and category, with pull-to-refresh and page-by-page
 * loading. A tapped item, or its "more" button, opens an options menu whose publish entry sends
 * that resource to the group given by "group_number". refreshResources and loadMoreResources share
 * request id 1072, so handleResponse updates the paging state in one place. A separate id, 7426,
 * is treated as the publish result: it marks the item, broadcasts a list refresh and closes the
 * screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 选择班级微课列表
 */
@FragmentName("VcLibMessageFragment")
public class VcLibMessageFragment extends ResourceLibMessageFragment {

    /**
     * Sent as the message type in both queries, and the value "1073" adds the praxis publish item
     * to the menu.
     */
    private String messageType12;

    // extension参数 获取微课分类信息constant = category
    private String categoryId; // 微课分类Id
    private String categoryName; // 微课分类名称
    protected String courseNumber; // 班级号

    private Integer nextCursor; // 微课分页
    private Integer hasMoreFlag; // 是否还有下一页

    private OptionsDialog actionMenu;
    private GroupMessage resource;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        arguments.getString("group_id");
        arguments.getString("group_type");
        // groupNumber is the publish target in deleteSelected. When it is empty, the publish item
        // is always offered.
        groupNumber = arguments.getString("group_number");
        arguments.getString("group_name");

        messageType12 = arguments.getString("message_type");

        if (arguments.containsKey("course_type")) {
            arguments.getString("course_type");
        }
        if (arguments.containsKey("course_number")) {
            // courseNumber is sent as the group id of every list query.
            courseNumber = arguments.getString("course_number");
        }
        if (arguments.containsKey("course_name")) {
            arguments.getString("course_name");
        }
        if (arguments.containsKey("category_id")) {
            // categoryId must be a decimal number when present, because both queries parse it with
            // Long.valueOf, which throws otherwise.
            categoryId = arguments.getString("category_id");
        }
        if (arguments.containsKey("category_name")) {
            categoryName = arguments.getString("category_name");
        }
    }

    @Override
    protected void setupTitle(View view) {
        UIAction.setTitleText(this, R.string.vc_lib_title);
        UIAction.setSubTitleText(this, StringUtils.orEmpty(categoryName));
    }

    @Override
    protected boolean isShowAvatar() {
        return true;
    }

    @Override
    protected boolean needLoadCategories() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_vc_message_list;
    }

    /**
     * 刷新微课或资源列表
     ***/
    @Override
    protected void refreshResources() {
        Message raw = new Message();
        Utility.fillMessageSender(raw);
        raw.setType("down");
        // The fields end as follows: extension type "down", type messageType12, group
        // courseNumber, extension "category". A null cursor asks for the first page.
        raw.setGroupId(courseNumber);

        if (!StringUtils.isEmpty(messageType12)) {
            raw.setExtensionType(messageType12);
        }
        raw.setExtensionType("down");
        raw.setType(messageType12);
        if (!StringUtils.isEmpty(categoryId)) {
            raw.setCategoryId(Long.valueOf(categoryId));
        }
        raw.setGroupId(courseNumber);
        raw.setExtension("category");
        initHandler();
        MessageManager.getInstance(getAppContext()).queryGroupMessages(1072, raw,
                getCurrentUserId(), 0, null, new WeakRefResponseListener(this));
    }

    /**
     * handle the server response
     *
     * @param response server response 服务器响应
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 1072:
                    // The base class handles the list data first; only the paging state is read
                    // here.
                    super.handleResponse(response);
                    MessageListResp data = (MessageListResp) response.getData();
                    if (data != null && data.getCode() == 1) {
                        pullListView.onRefreshComplete();
                        // A missing current page is stored as 0 and later passed back as the
                        // cursor by loadMoreResources.
                        nextCursor = data.getCurrentPage() != null ? data.getCurrentPage() : 0;
                        hasMoreFlag = data.getHasNextPage();
                        // More pages can load only when hasNextPage is present and differs from
                        // Constants.EnableState.disabled. For example, a null flag turns loading
                        // off and shows the no-more state.
                        if (hasMoreFlag != null && hasMoreFlag.equals(Constants.EnableState.disabled) || hasMoreFlag == null) {
                            pullListView.setCanLoadMore(false);
                            pullListView.setNoMore(null);
                        } else {
                            pullListView.setCanLoadMore(true);
                        }
                    } else {
                        UIAction.showResponseMessage(this, getActivity(), response, 0);
                    }
                    break;
                case 7426:
                    dismissLoading();
                    BaseResp2 resp = (MessageListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        // The chosen item is marked with status "1" right away, so the list shows
                        // the change before the screen closes.
                        if (resource != null) {
                            resource.setStatus(1 + "");
                            getAdapter().notifyDataSetChanged();
                        }
                        Intent intent = new Intent("cn.soldalix.school.action.REFRESH_RESOURCE_LIST");
                        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                        showToastText(R.string.publish_resource_success);
                        // An empty result intent still tells the caller that publishing succeeded.
                        finishWithResult(new Intent());
                    } else {
                        UIAction.showResponseMessage(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
            }
        }
    }

    /**
     * 加载下一页 微课或资源
     */
    @Override
    protected void loadMoreResources() {
        // Same query as refreshResources, except the extension type is "up" and the stored nextCursor
        // selects the page.
        Message msg = new Message();
        Utility.fillMessageSender(msg);
        msg.setType("up");
        msg.setGroupId(courseNumber);
        if (!StringUtils.isEmpty(messageType12)) {
            msg.setExtensionType(messageType12);
        }
        msg.setExtensionType("up");
        msg.setType(messageType12);
        if (!StringUtils.isEmpty(categoryId)) {
            msg.setCategoryId(Long.valueOf(categoryId));
        }
        msg.setGroupId(courseNumber);
        msg.setExtension("category");
        initHandler();
        MessageManager.getInstance(getAppContext()).queryGroupMessages(
                1072, msg, getCurrentUserId(), 0, nextCursor, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        // A null item, such as a footer position, opens no menu.
        GroupMessage item = (GroupMessage) parent.getItemAtPosition(position);

        if (item == null) {
            return;
        }
        showPublishMenu(item);
    }

    @Override
    public void onClick(View v) {
        if (R.id.more == v.getId()) {
            GroupMessage item = (GroupMessage) v.getTag();
            if (item == null) {
                return;
            }
            showPublishMenu(item);
        } else {
            super.onClick(v);
        }
    }

    private void showPublishMenu(GroupMessage item) {
        if (item == null) {
            return;
        }
        // The resource is stored before the isShowing check, so a tap while the menu is open still
        // changes which item a later selection acts on.
        this.resource = item;
        if (actionMenu != null && actionMenu.isShowing()) {
            return;
        }

        if (actionMenu == null) {
            actionMenu = new OptionsDialog(getActivity());
            actionMenu.setOnItemSelectedListener(this);
        } else {
            // A reused dialog is emptied first so that its items are not added twice.
            actionMenu.recycleItems();
        }
        // Both publish entries use id 0, so either one leads to deleteSelected; cancel uses id 2,
        // which onItemSelected ignores.
        if ("3".equals(item.getStatus()) || StringUtils.isEmpty(groupNumber)) {
            actionMenu.addItem(0, R.string.publish_resource_menu);
        }
        if ("1073".equals(messageType12)) {
            actionMenu.addItem(0, R.string.praxis_publish_title);
        }
        actionMenu.addItem(2, R.string.cancel);
        actionMenu.show();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == actionMenu) {
            if (resource == null) {
                return;
            }
            switch (item.getId()) {
                case 0:
                    // deleteSelected sends the publish request for the stored resource.
                    deleteSelected();
                    break;
            }
        } else {
            super.onItemSelected(dialog, item);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionMenu != null) {
            if (actionMenu.isShowing()) {
                actionMenu.clearItems();
                actionMenu.dismiss();
            }
            // The dialog is dropped with the view, so the next view builds a fresh one for the
            // current activity.
            actionMenu = null;
        }
    }


    /**
     * 将选中的资源发布到当前班级
     */
    private void deleteSelected() {
        if (resource == null) {
            return;
        }
        Message raw = new Message();
        // The sender id is parsed from the user id as a long, so a non-numeric id throws before
        // any request is made.
        raw.setRefId(MessageManager.getMessage());
        final UserInfo userInfo = UserInfo.getInstance();
        raw.setSenderId(Long.valueOf(Long.parseLong(userInfo.getUserId())));
        raw.setFromClientId(userInfo.getClientId());
        raw.setGroupId(groupNumber);

        String msgId = resource.getMsgId();
        if (!StringUtils.isEmpty(msgId)) {
            // The selected resource's message id tells the server which resource to publish;
            // without one, the id is left unset.
            raw.setId(Long.valueOf(msgId));
        }
        // The loading dialog is dismissed when handleResponse receives request id 7426.
        showLoadingRes(R.string.submitting_data, false);

        initHandler();
        MessageManager.getInstance(getAppContext()).publishVcMessage2(getCurrentUserId(),
                groupNumber, raw, new WeakRefResponseListener(this));
    }
}

/*
 * Lists chapter categories and acts on the one the user taps, in one of three modes set by the
 * arguments. In move mode, the tap stores selectedCategory and opens a dialog whose choice sends a
 * "move" or "copy" update for msgId. In forward mode, msgId is forwarded from parentGroupNumber to
 * groupNumber under the tapped category. Otherwise, the category is returned to the caller as
 * JSON. Responses 1036 and 2845 hide the progress dialog, and on code 1 they finish the screen.
 * groupNumber, groupId and title come from the base fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

@FragmentName("SelectChapterCategoryFragment")
public class SelectChapterCategoryFragment extends ResourceMainTabFragment2 implements OptionsDialog.OnItemSelectedListener {

    // 是否课程卡移动
    private boolean courseCardMove;
    // 转发
    private boolean isForward;
    /**
     * Source group passed to forwardMessage; null when the argument is absent.
     */
    private String parentGroupNumber;
    private Uri contentUri;
    /**
     * Parsed with Long.valueOf in submitAction, and passed as is to forwardMessage.
     */
    private String msgId;
    // 课程卡移动
    private OptionsDialog moveDialog;
    /**
     * Set in onItemClick just before the dialog opens, and read by submitAction once an option is
     * chosen.
     */
    private CategoryResp.Category selectedCategory;

    /**
     * Taps are ignored while the dialog is showing. The dialog is created once and its two items
     * are rebuilt each time with the category's serial number; item ids 0 and 1 are the ones
     * onItemSelected checks.
     */
    private void showMoveDialog(CategoryResp.Category item) {
        final OptionsDialog dialog = moveDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (moveDialog == null) {
            moveDialog = new OptionsDialog(getActivity());
            moveDialog.setOnItemSelectedListener(this);
        }
        moveDialog.recycleItems();
        moveDialog.addItem(0, getString(R.string.course_card_delete_after_move, item.getSerialNumber()));
        moveDialog.addItem(1, getString(R.string.course_card_not_delete_after_move, item.getSerialNumber()));

        moveDialog.show();
    }

    private void submitAction(String action) {
        // Nothing is sent without a message id and a category id.
        if (StringUtils.isEmpty(msgId) || selectedCategory == null || selectedCategory.getId() == null) {
            return;
        }
        if (selectedCategory == null) {
            return;
        }
        // The message carries the sender, client info and cached fields, then the group, the
        // chosen category and the action.
        Message message = new Message();
        message.setId(Long.valueOf(msgId));
        Utility.fillMessageSender(message);
        message.setClientInfo(MessageManager.getMessage());
        Utility.fillMessageFromCache(getActivity(), message, groupNumber, getCurrentUserId());
        message.setGroupId(groupId);
        message.setGroupNumber(groupNumber);
        message.setCategoryId(selectedCategory.getId());
        message.setAction(action);
        initHandler();
        // The progress dialog is hidden again in handleResponse.
        showProgressDialog(R.string.submitting_data, true);
        MessageManager.getInstance(getAppContext())
                .updateGroupMessage2(getCurrentUserId(), groupNumber, message,
                        new WeakRefResponseListener(this));
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only the move dialog is handled: id 0 sends "move" and id 1 sends "copy".
        if (dialog == moveDialog) {
            int id = item.getId();
            if (id == 0) {
                submitAction("move");
            } else if (id == 1) {
                submitAction("copy");
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Success shows the forwarded toast and closes the screen; any other code shows the server
        // message and leaves the screen open.
        if (requestId == 1036) {
            hideProgressDialog();
            BaseResp2 resp = (MessageListResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                showToastRes(R.string.select_groups_to_forward_successful);
                finishSelf();
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else if (requestId == 2845) {
            hideProgressDialog();
            // Success finishes with an empty result intent, so the caller receives only the result
            // code.
            BaseResp2 resp = (MessageListResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                Intent intent = new Intent();
                finishWithResult(intent);
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Keys that are absent leave the flags false and parentGroupNumber null.
        if (args.containsKey("extra_course_card_move")) {
            this.courseCardMove = args.getBoolean("extra_course_card_move", false);
        }
        if (args.containsKey("course_forward")) {
            this.isForward = args.getBoolean("course_forward", false);
        }
        if (args.containsKey("parent_group_number")) {
            this.parentGroupNumber = args.getString("parent_group_number");
        }
        this.msgId = args.getString("msg_id");
        // Passed unchanged to forwardMessage.
        this.contentUri = args.getParcelable("content_uri");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the base fragment's title when it is set, and the default chapter title otherwise.
        if (!StringUtils.isEmpty(title)) {
            UIAction.setTitle(this, title);
        } else {
            UIAction.setTitle(this, R.string.select_chapter_title);
        }
        if (getPullListView() != null) {
            // Load-more and refresh are both off, so the list stays as the base fragment first
            // loads it.
            getPullListView().setCanLoadMore(false);
        }
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed and dropped with the view, so a recreated view builds a new dialog for its own
        // activity.
        if (moveDialog != null) {
            if (moveDialog.isShowing()) {
                moveDialog.dismissDialog();
            }
            moveDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_list_view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Taps on header rows are ignored. getItemAtPosition then takes the raw position,
            // because it counts the headers itself.
            int index = position - listView.getHeaderViewsCount();
            if (index < 0) {
                return;
            }
        }

        CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (item == null || item.getId() == null) {
            return;
        }

        //是否课程移动
        if (courseCardMove) {
            // In move mode only categories with a serial number react; any other tap is ignored
            // without feedback.
            if (!StringUtils.isEmpty(item.getSerialNumber())) {
                selectedCategory = item;
                showMoveDialog(item);
            }
            return;
        }

        //是否需要转发
        if (isForward) {
            // Forwarding needs the target group number, and it sends to that single group.
            if (StringUtils.isEmpty(groupNumber)) {
                return;
            }
            ArrayList<String> groupNumbers = new ArrayList<>();
            groupNumbers.add(groupNumber);

            initHandler();
            boolean started = MessageManager.getInstance(getAppContext())
                    .forwardMessage(msgId,
                            parentGroupNumber,
                            getCurrentUserId(),
                            groupNumbers.toArray(new String[groupNumbers.size()]),
                            contentUri,
                            String.valueOf(item.getId()), item.getName(),
                            new WeakRefResponseListener(this));
            // A progress dialog is shown only when forwardMessage reports it started; otherwise
            // the error toast is shown and no response is expected.
            if (started) {
                showProgressDialog(R.string.select_groups_to_forward_forwarding, false);
            } else {
                showToastRes(R.string.select_groups_to_forward_err_deleted);
            }
            return;
        }

        // Default mode: the tapped category goes back to the caller as JSON under "text".
        Intent intent = new Intent();
        intent.putExtra("text", item.toJson());
        finishWithResult(intent);

    }
}

/*
 * Posts a comment on a book to the server. The book id, book name and group id come from the
 * arguments, and the name is shown above the text box. The right button checks the text, builds a
 * Message, shows a loading indicator and sends it. handleResponse dismisses the indicator. On
 * success it finishes with an empty result; on failure it shows the server's message and keeps the
 * screen open.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Writes a comment on a book (the add button of BookCommentListFragment, through
 * NormalActivity.newBookCommentIntent): its text goes out with MessageManager.publishBookComment,
 * naming the book and the group it was written in. The list reloads when it shows again.
 */
@FragmentName("PublishBookCommentFragment")
public class PublishBookCommentFragment extends BaseFragment {

    private String bookId;
    private String bookName;
    private String groupId;
    private EditText commentEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments are read without a null check, so this screen must be opened with them.
        bookId = args.getString("book_id");
        bookName = args.getString("book_name");
        groupId = args.getString("group_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_book_comment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.book_comment_title);
        UIAction.setRightTextButton(view, R.string.ok, this);
        ((TextView) view.findViewById(R.id.book_name)).setText(StringUtils.nullToEmpty(bookName));
        commentEdit = (EditText) view.findViewById(R.id.comment_text);
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        String text = commentEdit.getText().toString().trim();
        // Text that is empty after trimming shows a toast, and nothing is sent.
        if (StringUtils.isEmpty(text)) {
            showToastText(R.string.book_comment_empty);
            return;
        }
        Message comment = new Message();
        // The comment's relation id is the book id; the group id records where it was written.
        comment.setRelationId(bookId);
        comment.setGroupId(groupId);
        comment.setContent(text);
        // The indicator stays up until handleResponse receives the reply to this request.
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        MessageManager.getInstance(getAppContext()).publishBookComment(comment, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != MessageManager.REQUEST_BOOK_COMMENT) {
            super.handleResponse(response);
            return;
        }
        // The indicator is dismissed for every reply to this request, whether it succeeded or
        // failed.
        dismissLoading();
        MessageListResp resp = (MessageListResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // The empty intent carries no data: the result itself tells the caller the comment was
        // posted.
        finishWithResult(new Intent());
    }
}

/*
 * Lists the notes written on one article page by page, with an input box in the list header for
 * adding a note and a like toggle on each item. onActivityCreated adds the input header and
 * requests the first page; the adapter's load-more callback asks for currentPage + 1.
 * handleResponse appends each page, records its page number and ends load-more when the server
 * reports no next page. A new note is sent from the title bar's right button and on success
 * inserted at the top. Liking updates the item on screen at once while the like request goes out.
 */
package cn.soldalix.architecture.aienglish.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AiEnglishManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.ArticleComment;
import cn.soldalix.groups.logic.transport.data.ArticleNote;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.view.LikePopupHelper;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("NoteListFragment")
public class NoteListFragment extends SimpleAdapterFragment<ArticleComment> implements BaseQuickAdapter.RequestLoadMoreListener  {

    /**
     * Autowired from intent extras; sent with every list query and every new note.
     */
    @SimpleAutowire("id")
    public Long mArticleId;

    @SimpleAutowire("userId")
    public String mStudentId;

    private AiEnglishManager noteRequester;
    private EditText noteInput;
    /**
     * The last page received; starts at 1 and only changes when a non-empty page arrives.
     */
    private int currentPage = 1;
    private boolean hasNextPage;

    private LikePopupHelper likePopup;

    @Override
    protected int getItemLayoutId() {
        return R.layout.ai_english_article_notes_item;
    }

    /**
     * The right title button set in onViewCreated submits the header text; empty text shows a
     * toast instead.
     */
    @Override
    protected void onRightImageButtonClick(View v, int position) {
        super.onRightImageButtonClick(v, position);
        String content = noteInput.getText().toString();
        if(StringUtils.isNotEmpty(content)) {
            submitNote(content);
        } else {
            showToast(R.string.principal_mail_box_content_empty);
        }
    }

    private void submitNote(String content) {
        // Only user, article and text are set here; the note returned in the reply is what gets
        // shown.
        ArticleComment comment = new ArticleComment();
        comment.userId = mStudentId;
        comment.articleId = mArticleId;
        comment.content = content;

        ArticleNote note = new ArticleNote();
        note.note = comment;

        noteRequester.submitNode(note, new WeakRefResponseListener(this));
        showLoadingRes(R.string.submitting_data, true);
    }

    @Override
    protected void handleResponse(Response response) {
        if(!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();

        ArticleNote result = (ArticleNote) response.getData();
        BaseQuickAdapter<ArticleComment, BaseRVHolderWrapper> adapter = getAdapter();

        switch (request.getRequestId()) {
            case 15617: {
                // Load-more state is cleared first, so the spinner stops even on failure.
                adapter.loadMoreComplete();
                if(result == null || 1 != result.getCode()) {
                    return;
                }
                List<ArticleComment> notes = result.notes;
                // An empty page leaves currentPage unchanged, but hasNextPage below still decides
                // whether loading ends.
                if(Utility.isCollectionNotEmpty(notes)) {
                    adapter.addData(notes);
                    currentPage = result.currentPage;
                }

                // Any value other than Constants.EnableState.enabled means no next page and ends
                // load-more.
                hasNextPage = result.hasNextPage == Constants.EnableState.enabled;
                if(!hasNextPage) {
                    adapter.loadMoreEnd();
                }

                break;
            }
            // Replies with this id cause no change to the list.
            case 15618: {
                if(result == null || 1 != result.getCode()) {

                }
                break;
            }
            case 15619: {
                hideLoading();
                if(result == null || 1 != result.getCode()) {
                    return;
                }

                // The input is cleared only on success, so failed text stays for another try.
                noteInput.setText("");
                ArticleComment note = result.note;
                if(note != null) {
                    // Index 0 of the data places the new note above existing notes but below the
                    // header input.
                    adapter.addData(0, note);
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the request below, which reads mArticleId and mStudentId.
        initAutowiredFields();
        noteRequester = new AiEnglishManager(getActivity().getApplicationContext());
        setTitleText(getString(R.string.note_title));

        // The header layout's root is cast straight to EditText; inflating with recyclerView as
        // parent but not attached gives it the list's layout params.
        noteInput = (EditText) LayoutInflater.from(getActivity())
                .inflate(R.layout.note_list_header_view, recyclerView, false);

        getAdapter().addHeaderView(noteInput);

        // true requests page 1.
        loadNotes(true);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter, view, position);
        ArticleComment comment = (ArticleComment) adapter.getItem(position);
        int id = view.getId();
        // The like button is the only child view registered for clicks in bindItem.
        if(R.id.like == id) {
            updateLikeState(view, comment, position);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

    }

    @Override
    public void onLoadMoreRequested() {
        loadNotes(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        int spacing = UiUtils.dp2px(getActivity(), 15.0F);
        // Side padding of 15dp, plus a 15dp top offset the decoration gives every row, the header
        // included.
        recyclerView.setPadding(spacing, 0, spacing, 0);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = UiUtils.dp2px(getActivity(), 15.0F);
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                outRect.set(0, spacing, 0, 0);
            }
        });

        //单独设置加载更多监听
        getAdapter().setOnLoadMoreListener(this, recyclerView);
        getAdapter().openLoadAnimation();
    }

    public static Intent newIntent(Context context, String groupNumber, long id, String studentId) {
        Intent intent = BaseFragment.createIntent(context, NoteListFragment.class);
        // Values are handed over in the order groupNumber, id, studentId for initAutowiredFields
        // to read back.
        AutowireUtils.injectIntentExtras(intent, NoteListFragment.class, groupNumber, id, studentId);
        return intent;
    }



    @Override
    public void bindItem(BaseRVHolderWrapper helper, ArticleComment item) {
        super.bindItem(helper, item);

        helper.setText(R.id.user_name, item.userName);
        // createTime is parsed into a Date and then formatted for display.
        helper.setText(R.id.date, DateUtils.formatTime(getActivity(), DateUtils.parseTime(getActivity(), item.getCreateTime()).getTime()));
        helper.setText(R.id.like_count, String.valueOf(item.likeCount));
        helper.setText(R.id.content, item.content);
        ImageView avatar = (ImageView) helper.getView(R.id.user_avatar);
        ImageLoaderUtils.loadAvatar(avatar, item.avatar);

        ImageButton likeBtn = (ImageButton) helper.getView(R.id.like);
        // The button's selected state and the count's color both follow isLiked.
        likeBtn.setSelected(item.isLiked());
        helper.setTextColor(R.id.like_count, getResources()
                .getColor(item.isLiked() ? R.color.model_essay_tag_select_color : R.color.bg_praxis_item_color));

        helper.addOnClickListener(R.id.like);
    }

    /**
     * isNew requests page 1; otherwise currentPage + 1, so after page 3 has arrived the next call
     * asks for page 4. If a page never arrives, currentPage stays put and the same page is asked
     * for again.
     */
    public void loadNotes(boolean isNew) {
        int page = isNew ? 0 : currentPage;
        page += 1;
        noteRequester.queryNoteList(mArticleId, mStudentId, page, new WeakRefResponseListener(this));
    }

    private void updateLikeState(View view, ArticleComment item, int position) {

        ArticleNote note = new ArticleNote();
        note.note = item;
        // The like flag is flipped before the request goes out, and the item is the same object
        // placed in the note, so the request carries the new state.
        item.like = item.isLiked() ? "0" : "1";
        noteRequester.likeNode(note, new WeakRefResponseListener(this));


        // The count follows the new state, so 5 becomes 6 on liking and goes back to 5 on
        // unliking, shown before any reply.
        if(item.isLiked()) {
            item.likeCount = item.likeCount + 1;
        } else {
            item.likeCount = item.likeCount - 1;
        }

        if(item.isLiked()) {
            view.setSelected(true);
            if(likePopup == null) {
                // The popup helper is created once and reused, with the animation anchored to the
                // tapped button.
                likePopup = new LikePopupHelper(getActivity());
            }
            likePopup.showLikeAnimation(getView(), view);
        } else {
            view.setSelected(false);
        }

        int headerLayoutCount = getAdapter().getHeaderLayoutCount();
        // Adapter positions count the header views, so the data position is shifted by the header
        // count to refresh the right row.
        getAdapter().notifyItemChanged(headerLayoutCount + position);
    }
}

/*
 * Shows one AI English reading article with its title, cover, hard-word list, clickable body text
 * and questions, and lets the student submit answers, open the notes list or pull up for another
 * article. onActivityCreated picks a new-article or a detail query from the autowired is_new flag.
 * handleResponse dispatches each reply by request id to bindArticle, the answer group or the word
 * dialog. bindArticle stores the current article and msgId, which submits, note navigation and
 * word lookups then read. Tapping a word sends a word query and opens a shared WordDetailDialog
 * that the word reply fills.
 */
package cn.soldalix.architecture.aienglish.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.recite.dialog.WordDetailDialog;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AiEnglishManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ArticleNote;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.WordListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.AnswerGroup;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.soldalix.SimpleAutowire;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@FragmentName("ArticleDetailFragment")
public class ArticleDetailFragment extends BaseFragment {

    /**
     * Filled from intent extras by initAutowiredFields and passed on to NoteListFragment.
     */
    @SimpleAutowire("group_number")
    private String mGroupNumber;

    /**
     * Sent with new-article queries, word lookups and answer submissions.
     */
    @SimpleAutowire("userId")
    private String mStudentId;

    /**
     * Used for the detail query and passed to the word dialog; bindArticle replaces it only when
     * the bound article carries a non-empty msgId.
     */
    @SimpleAutowire("msg_id")
    private String msgId;

    /**
     * Chooses between queryNewArticle and queryArticleDetail in onActivityCreated.
     */
    @SimpleAutowire("is_new")
    private boolean mIsNewArticle;

    private TextView titleView;
    private TextView contentView;
    private TextView wordsView;
    private ImageView coverView;

    private AnswerGroup answerGroup;
    private TextView submitButton;

    private TextView noteButton;

    /**
     * Created on the first word tap and reused afterwards, so showWord does nothing until a word
     * has been tapped.
     */
    private WordDetailDialog wordDetailDialog;

    private ScrollView scrollView;

    /**
     * Created in onActivityCreated; the load-more listener and the word spans both call it, so
     * they rely on that having run first.
     */
    private AiEnglishManager articleRequester;
    /**
     * The last article bound; answer submits and note navigation read its id, and it stays null
     * until an article reply has been bound.
     */
    private ArticleNote.ArticleInfo article;
    private TwinklingRefreshLayout refreshLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTitle(R.string.ai_english_article_detail_title);
        // Must run before the request below, which reads mIsNewArticle, mStudentId and msgId.
        initAutowiredFields();

        articleRequester = new AiEnglishManager(getActivity().getApplicationContext());
        if(mIsNewArticle) {
            articleRequester.queryNewArticle(mStudentId, new WeakRefResponseListener(this));
        } else {
            articleRequester.queryArticleDetail(msgId, new WeakRefResponseListener(this));
        }

        // The loader is hidden again in handleResponse when the reply arrives.
        showLoadingRes(R.string.loading_data, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.sumbit_answer == id) {
            // When the group returns null, nothing is sent and no loader is shown.
            List<ArticleNote.QuestionItem> allAnswerOption = answerGroup.getAllAnswerOption();
            if (allAnswerOption != null) {
                showLoadingRes(R.string.submitting_data, true);
                // Only the student id, the article id and the chosen answers go into the payload;
                // the other article fields stay unset.
                ArticleNote note = new ArticleNote();
                note.studentId = mStudentId;
                ArticleNote.ArticleInfo info = new ArticleNote.ArticleInfo();
                note.article = info;
                info.id = article.id;
                info.questions = allAnswerOption;
                articleRequester.submitQuestion(note, new WeakRefResponseListener(this));
            }

        } else if(R.id.note_button == id) {
            startActivity(NoteListFragment.newIntent(getActivity(),
                    mGroupNumber, article.id, mStudentId));

        } else {
            // Clicks on any other view, such as title bar buttons, go to BaseFragment.
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) findViewByIdSafe(com.huawei.hms.R.id.title);
        contentView = (TextView) findViewByIdSafe(R.id.content);
        wordsView = (TextView) findViewByIdSafe(R.id.words);
        coverView = (ImageView) findViewByIdSafe(R.id.cover);
        answerGroup = (AnswerGroup) findViewByIdSafe(R.id.answers_group);
        submitButton = (TextView) findViewByIdSafe(R.id.sumbit_answer);
        noteButton = (TextView) findViewByIdSafe(R.id.note_button);
        scrollView = (ScrollView) findViewByIdSafe(R.id.scroll_view);
        refreshLayout = (TwinklingRefreshLayout) findViewByIdSafe(R.id.refresh_layout);
        // A LoadingView serves as the bottom view and pull-down refresh is off, so only pulling up
        // at the end of the content fires onLoadMore.
        LoadingView headerView = new LoadingView(getActivity());
        refreshLayout.setBottomView(headerView);
        refreshLayout.setEnableRefresh(false);
        // The 20dp over-scroll height is converted to pixels for the device's density.
        refreshLayout.setOverScrollHeight(UiUtils.dp2px(getActivity(), 20.0F));

        noteButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Asks for another article for the same student; the reply is handled in
                // handleResponse like the other requests.
                articleRequester.queryNewArticle(mStudentId, new WeakRefResponseListener(ArticleDetailFragment.this));
            }
        });
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.ai_english_article_detail;
    }

    public static Intent newIntent(Context context, String groupNumber, String studentId, String msg_id, Long id, boolean isNewArt) {
        Intent intent = BaseFragment.createIntent(context, ArticleDetailFragment.class);
        // Values are handed over in the order groupNumber, studentId, msg_id, id, isNewArt;
        // initAutowiredFields later reads them back into the annotated fields.
        AutowireUtils.injectIntentExtras(intent, ArticleDetailFragment.class, groupNumber, studentId, msg_id, id, isNewArt);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when its views and activity are no
        // longer usable, so such replies are dropped.
        if(!isAdded()) {
            return;
        }

        // Each case below treats a null result or a code other than 1 as failure, then casts the
        // data to ArticleNote or WordListResp.
        BaseResp2 result = (BaseResp2) response.getData();
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Hides the loader and, on failure, shows the only failure toast in this method; on
            // success it binds with isNew false, so the article's own questions fill the answer
            // group.
            case 15625: {
                hideLoading();
                if(result == null || 1 != result.getCode()) {
                    ToastUtil.showShort(getActivity(), R.string.load_data_fail);
                    return;
                }

                ArticleNote.ArticleInfo articleInfo = ((ArticleNote)result).article;
                if(articleInfo == null) {
                    return;
                }

                bindArticle(articleInfo, false);
                hideLoading();
                break;
            }
            // Refills the answer group with the returned questions and switches it to submitted
            // mode, which also hides the submit button.
            case 15626: {
                hideLoading();
                if(result == null || 1 != result.getCode()) {
                    return;
                }

                ArticleNote.ArticleInfo articleInfo = ((ArticleNote)result).article;
                if(articleInfo == null) {
                    return;
                }

                answerGroup.setList(articleInfo.questions);
                setAnswerState(true);
                break;
            }
            case 15627: {
                // Ends the pull-up load state before the checks, so the footer stops even on
                // failure.
                refreshLayout.finishLoadmore();
                hideLoading();
                if(result == null || 1 != result.getCode()) {
                    return;
                }

                ArticleNote.ArticleInfo articleInfo = ((ArticleNote)result).article;
                if(articleInfo == null) {
                    return;
                }

                // Binding with isNew true clears the answers and queries details by msgId; the
                // scroll then returns to the top for the new article.
                bindArticle(articleInfo, true);
                scrollView.scrollTo(0, 0);
                hideLoading();
                break;
            }
            // Word reply: fills the dialog already opened by the tap; no loader was shown for it,
            // so none is hidden.
            case 15620: {
                if(result == null || 1 != result.getCode()) {
                    return;
                }

                WordListResp.WordItem wordItem = ((WordListResp)result).word;
                if(wordItem == null) {
                    return;
                }

                showWord(wordItem);

                break;
            }
            // Replaces the questions without changing the submitted state or the submit button.
            case 15628: {
                if(result == null || 1 != result.getCode()) {
                    return;
                }

                ArticleNote.ArticleInfo articleInfo = ((ArticleNote)result).article;
                if(articleInfo == null) {
                    return;
                }

                answerGroup.setList(articleInfo.questions);
                break;
            }
            default: {
                // Request ids not handled here go to BaseFragment.
                super.handleResponse(response);
                break;
            }
        }
    }

    /**
     * Passing false only changes the group's answer mode and never shows the submit button, so
     * visibility set earlier in bindArticle stands.
     */
    private void setAnswerState(boolean isSubmit) {
        answerGroup.setAnswer(isSubmit);
        if(isSubmit) {
            submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * If no word has been tapped yet, the dialog is null and the word reply is ignored.
     */
    private void showWord(WordListResp.WordItem wordItem) {
        if(wordDetailDialog != null) {
            wordDetailDialog.showWord(wordItem, msgId);
        }

    }

    /**
     * Fills every view from one article and records it as current. With isNew true, the old
     * questions are cleared and a detail query by msgId fetches the new ones; otherwise the
     * article's questions are shown directly.
     */
    public void bindArticle(ArticleNote.ArticleInfo article, boolean isNew) {

        this.article = article;
        String msgId = article.msgId;
        // An empty msgId on the article leaves the stored one in place.
        if(StringUtils.isNotEmpty(msgId)) {
            this.msgId = msgId;
        }
        titleView.setText(StringUtils.nullToEmpty(article.title));

        String hardWords = article.hardWords;
        if(StringUtils.isNotEmpty(hardWords)) {
            wordsView.setText(hardWords);
            wordsView.setVisibility(View.VISIBLE);

        } else {
            wordsView.setVisibility(View.GONE);
        }

        noteButton.setVisibility(View.VISIBLE);
        // The note count is shown through the ai_english_article_note format string.
        noteButton.setText(String.format(getString(R.string.ai_english_article_note), article.noteCount));

        if (StringUtils.isNotEmpty(article.picture)) {
            // The cover is loaded from the thumbnail URL built from the picture value, not from
            // the picture itself.
            String pic = ApiUrls.getThumbnailUrl(article.picture);
            ImageLoaderUtils.loadImage(coverView, pic);
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
        }

        String readed = article.readed;
        //refresh article, need rebuild answer group
        if(isNew) {
            // Old question views go at once; the new ones come with the reply to
            // queryArticleDetail.
            answerGroup.removeAllViews();
            if(StringUtils.isNotEmpty(this.msgId)) {
                showLoadingRes(R.string.loading_data, true);
                articleRequester.queryArticleDetail(this.msgId, new WeakRefResponseListener(this));
            }
            submitButton.setVisibility(View.GONE);
        } else {
            answerGroup.setList(article.questions);
            // Submit is offered only when the article has at least one question.
            if(Utility.isCollectionNotEmpty(article.questions)) {
                submitButton.setVisibility(View.VISIBLE);
            } else {
                submitButton.setVisibility(View.GONE);
            }
        }

        // The answers count as submitted when readed equals the decimal text of
        // Constants.EnableState.enabled; a null readed becomes empty and counts as not submitted.
        setAnswerState(StringUtils.nullToEmpty(readed).equals(String.valueOf(Constants.EnableState.enabled)));

        String content = StringUtils.nullToEmpty(article.content);
        // hardWords is a comma-separated list; each entry is compared case-insensitively with
        // words in the body, so "Apple,tree" colors both "apple" and "Tree".
        String[] blodWords = StringUtils.nullToEmpty(article.hardWords).split(",");
        highlightText(content, blodWords, contentView, true);

        // The word list is shown with full-width commas; its words are still clickable but never
        // colored, since no list is passed.
        String replace = StringUtils.nullToEmpty(article.hardWords).replace(",", "，");

        highlightText(replace, null, wordsView, false);
    }

    /**
     * Each run of ASCII letters becomes a clickable WordClickSpan, and digits, punctuation or
     * other letters end a run, so "don't" yields "don" and "t". When setBlod is true and blodWords
     * is given, runs matching an entry also get a green color span.
     */
    private void highlightText(String content, String[] blodWords, TextView textView, boolean setBlod) {
        SpannableString builder = new SpannableString(content);
        String regex = "[a-zA-Z]+";
        WordClickSpan clickSpan;
        ForegroundColorSpan colorSpan;
        String word;

        Pattern p = Pattern.compile(regex);

        Matcher matchers = p.matcher(content);
        while (matchers.find()) {
            word = content.substring(matchers.start(), matchers.end());
            FileLogger.debug("hhh", "start="+matchers.start()+",end="+matchers.end() + "," +word);
            clickSpan = new WordClickSpan(word);
            builder.setSpan(clickSpan, matchers.start(), matchers.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            if(null != blodWords && setBlod) {
                for(String blodWord : blodWords) {
                    if(word.equalsIgnoreCase(blodWord)) {
                        colorSpan= new ForegroundColorSpan(Color.parseColor("#2DBE60"));
                        builder.setSpan(colorSpan, matchers.start(), matchers.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        // The movement method routes taps in the text view to the ClickableSpans; without it the
        // words would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
    }

    /**
     * Non-static inner class so each span can reach articleRequester and mStudentId of the
     * fragment.
     */
    class WordClickSpan extends ClickableSpan {
        private String word;

        public WordClickSpan(String word) {
            this.word = word;
        }

        @Override
        public void onClick(View widget) {

            // Sends the lookup, then shows the dialog, creating it on first use; the reply fills
            // it through showWord.
            articleRequester.queryWordDetail(null, word, mStudentId, new WeakRefResponseListener(ArticleDetailFragment.this));
            showLoadingDialog();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link styling without calling super, so words keep the view's
            // normal color with no underline; the green comes only from the separate
            // ForegroundColorSpan.
            ds.setUnderlineText(false);
        }
    }

    private void showLoadingDialog() {
        // Created once and reused, so every tap shows the same dialog instance.
        if(wordDetailDialog == null) {
            wordDetailDialog = new WordDetailDialog(getActivity());
        }

        wordDetailDialog.show();
    }


}

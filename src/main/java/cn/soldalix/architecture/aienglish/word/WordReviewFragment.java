/*
 * Runs a word-review screen that shows one word card at a time in one of three modes, taken from
 * the autowired state value: 0 learning, 1 new words, 2 familiar words. Words are fetched ten at a
 * time into a pending queue. showNextWord takes the head of that queue, fills both the question
 * and answer panels, and restarts a one-second tick counter. Each button press sends a record with
 * the elapsed seconds through studyWord. handleResponse then routes each reply by request id:
 * fetched words go into the queue, progress replies set the base counts, and record replies adjust
 * the counts gained on this screen. The loading flag blocks new word-list requests until a list or
 * search reply clears it.
 */
package cn.soldalix.architecture.aienglish.word;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.aienglish.article.ArticleDetailFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AiEnglishManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.WordListResp;
import cn.soldalix.groups.logic.transport.data.WordListResp.WordItem;
import cn.soldalix.groups.logic.transport.data.WordListResp.UserWordState;
import cn.soldalix.groups.logic.transport.data.WordListResp.WordProgress;
import cn.soldalix.groups.logic.transport.data.WordRecord;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词复习页
 */
@FragmentName("WordReviewFragment")
public class WordReviewFragment extends BaseFragment implements AudioBubbleView.AudioPlayController.PlaybackListener {

    // 请求Id
    protected static final int REQUEST_WORD_RECORD = 15621;
    /**
     * handleResponse routes replies by these ids. REQUEST_WORD_LIST and REQUEST_WORD_SEARCH share
     * one branch, and both clear the loading flag even when the reply fails.
     */
    protected static final int REQUEST_WORD_LIST = 15622;
    protected static final int REQUEST_WORD_SEARCH = 15623;
    protected static final int REQUEST_WORD_PROGRESS = 15624;

    @SimpleAutowire("state")
    private int mPageState; // 0 学习单词 1 生词 2 熟词
    @SimpleAutowire("group_number")
    private String mGroupNumber; //群组编号
    @SimpleAutowire("userId")
    private String studentId; // 用户Id
    @SimpleAutowire("msg_id")
    private String msgId;
    /**
     * Sent only with the first learning-mode query; loadWords sets it to null right after.
     */
    @SimpleAutowire("extension_json")
    private String wordsArrayJson; //携带的单词列表
    /**
     * While this is 1 the answer panel is up, and onClick treats the unsureness button as "next"
     * instead of as a second answer.
     */
    public int cardState; // 0 未显示答案 1 显示答案
    // UI
    private TextView newWordCountView;
    private TextView familiarWordCountView;
    private View answerRoot;
    private TextView answerTitle;
    private TextView answerLabel;
    private AudioBubbleView answerAudioView;
    private TextView answerContent;

    private View questionRoot;
    private TextView questionTitle;
    private TextView questionLabel;
    private AudioBubbleView questionAudioView;
    private LinearLayout buttonRoot;
    private View confirmButton;
    private View unsurenessButton;
    private View buttonSpace;
    private TextView bottomHint;
    // 状态数据
    private AudioBubbleView.AudioPlayController audioPlayCtrl;
    private AiEnglishManager wordLoader;

    /**
     * currentWord is set to null as soon as an answer is submitted, so a second press is rejected
     * by checkCurrentWord. shownWord keeps the last displayed word so the answer panel's audio can
     * still play.
     */
    private List<WordItem> pendingWords = new ArrayList<WordItem>();
    private WordItem currentWord;
    private WordItem shownWord;
    private int elapsedSeconds; // 单词消耗时间
    /**
     * Base totals come from progress replies. The Gained counters hold this screen's changes,
     * shown as a "+ n" suffix in learning mode.
     */
    private int newWordCount;
    private int familiarWordCount;
    private int newWordsGained;
    private int familiarWordsGained;
    /**
     * Base total for the review modes, taken from the progress reply field that matches the mode.
     */
    private int wordCount;
    private boolean loading;
    private int countDelta; // 维护wordCount的变化量，保持本次的净变化量

    /**
     * @param context          上下文
     * @param studentId        用户Id
     * @param wordListJson     携带的单词列表
     * @param pageType         0 学习单词 1 生词 2 熟词
     * @param msg_id           消息Id
     * @param mGroupNumber     群组编号
     */
    public static Intent newIntent(Context context, String studentId, String wordListJson, int pageType, String msg_id, String mGroupNumber) {
        Intent intent = BaseFragment.createIntent(context, WordReviewFragment.class);
        AutowireUtils.putExtras(intent, WordReviewFragment.class, studentId, wordListJson, pageType, msg_id, mGroupNumber);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A WordReviewFragment that opened this page with request code 0 refetches its counts in
        // onActivityResult, which checks only the request code.
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.word_review_fragment;
    }

    // 加载完View后执行
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 返回键
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        newWordCountView = (TextView) findViewByIdSafe(R.id.new_word_count);
        familiarWordCountView = (TextView) findViewByIdSafe(R.id.familiar_words_count);
        // Only learning mode makes the counts clickable; they open mode 1 (new words) or mode 2
        // (familiar words) pages.
        if (0 == mPageState) { //学习单词
            newWordCountView.setOnClickListener(this);
            familiarWordCountView.setOnClickListener(this);
        }

        answerRoot = findViewByIdSafe(R.id.answer_root);
        answerTitle = (TextView) findViewByIdSafe(R.id.answer_title);
        answerLabel = (TextView) findViewByIdSafe(R.id.answer_label);
        answerAudioView = (AudioBubbleView) findViewByIdSafe(R.id.answer_audio_view);
        answerContent = (TextView) findViewByIdSafe(R.id.answer_content);
        questionAudioView = (AudioBubbleView) findViewByIdSafe(R.id.question_audio_view);

        // Both bubbles share one controller, and every listener callback resets both of them, so
        // their animations start and stop together.
        answerAudioView.initViews(false);
        questionAudioView.initViews(false);

        answerAudioView.resetPadding();
        questionAudioView.resetPadding();
        // 音频播放控制器
        audioPlayCtrl = new AudioBubbleView.AudioPlayController(getActivity(), this);
        answerAudioView.setAudioPlayCtrl(audioPlayCtrl);
        questionAudioView.setAudioPlayCtrl(audioPlayCtrl);

        answerAudioView.setOnClickListener(this);
        questionAudioView.setOnClickListener(this);

        // 设置播放动画
        AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_ai_english_word_audio);
        questionAudioView.setAnimationDrawable(anim);
        AnimationDrawable anim1 = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_ai_english_word_audio);
        answerAudioView.setAnimationDrawable(anim1);
        answerAudioView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        questionAudioView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        questionAudioView.reset();
        answerAudioView.reset();

        questionRoot = findViewByIdSafe(R.id.question_root);
        questionTitle = (TextView) findViewByIdSafe(R.id.question_word_title);
        questionLabel = (TextView) findViewByIdSafe(R.id.question_word_label);

        buttonRoot = (LinearLayout) findViewByIdSafe(R.id.button_root);
        confirmButton = findViewByIdSafe(R.id.confirm_button);
        unsurenessButton = findViewByIdSafe(R.id.unsureness_button);
        buttonSpace = findViewByIdSafe(R.id.button_space);
        confirmButton.setOnClickListener(this);
        unsurenessButton.setOnClickListener(this);

        bottomHint = (TextView) findViewByIdSafe(R.id.bottom_hint);
        bottomHint.setOnClickListener(this);

        if (0 != mPageState) { //复习单词
            bottomHint.setText(R.string.ai_english_word_review_hint);
        }
    }

    // Activity创建完执行
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setPageState and showNextWord touch views bound in onViewCreated. wordLoader must exist
        // before loadWords, which calls it.
        setPageState(mPageState);
        initHandler();

        String userId = getStudentId();
        wordLoader = new AiEnglishManager(getActivity().getApplicationContext());
        loadWords();
        wordLoader.queryUserStudyInfo(userId, this);
    }

    @Override
    protected boolean handleUiMessage(Message msg) {
        switch (msg.what) {
            // Each tick adds one second and reposts itself one second later, so ticks continue
            // until stopTimer removes the pending message 0.
            case 0: {
                elapsedSeconds++;
                getUiHandler().sendEmptyMessageDelayed(0, 1000L);
                return false;
            }
            default:
                return super.handleUiMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.confirm_button == id) { // 认识
            // After a submit, currentWord stays null until the next word is shown, so repeated
            // presses are refused here.
            if (!checkCurrentWord())
                return;
            submitAnswer(true);
            return;
        }
        if (R.id.unsureness_button == id) { // 不认识/下一个
            // In answer state this button advances. If the queue is empty, showNextWord only shows
            // a toast, so the question panel keeps the old word while currentWord stays null.
            if (cardState == 1) {  // 1 已显示答案，进入下一个
                // view back to normal state
                setCardState(0);
                showNextWord();
                return;
            }

            if (!checkCurrentWord())
                return;

            submitAnswer(false);
            return;
        }

        if (R.id.bottom_hint == id) { // 查看文章
            startActivity(ArticleDetailFragment.newIntent(
                    getActivity(), "",
                    studentId, mGroupNumber, null,true));
            return;
        }

        // Request code 0 makes onActivityResult refresh the counts when the child page returns.
        if (R.id.new_word_count == id) {
            startActivityForResult(WordReviewFragment.newIntent(
                    getActivity(), getStudentId(), null, 1, msgId, mGroupNumber), 0);
            return;
        }

        if (R.id.familiar_words_count == id) {
            startActivityForResult(WordReviewFragment.newIntent(
                    getActivity(), getStudentId(), null, 2, msgId, mGroupNumber), 0);
            return;
        }

        if (R.id.question_audio_view == id || R.id.answer_audio_view == id) {
            // Uses shownWord because currentWord is already null while a wrongly answered word's
            // answer card is displayed.
            if (shownWord != null) {
                audioPlayCtrl.play(null, shownWord.getAudio(), msgId, null);
                questionAudioView.startAnimation();
                answerAudioView.startAnimation();
            }
            return;
        }

        super.onClick(v);
    }

    public String getStudentId() {
        return studentId;
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController audioPlayController, String i) {
        answerAudioView.reset();
        questionAudioView.reset();
    }

    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController audioPlayController, String i) {
        answerAudioView.reset();
        questionAudioView.reset();
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController audioPlayController, String i, String p) {
        answerAudioView.reset();
        questionAudioView.reset();
    }

    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController audioPlayController, String i, String id, String p) {
        // The play call passes the callback's values back to the same controller once the download
        // reports completion.
        this.audioPlayCtrl.play(p, null, id, i);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment has left its activity; they are then dropped and
        // no view is touched.
        if (!isAdded())
            return;

        Request request = response.getRequestInfo();
        WordListResp r = (WordListResp) response.getData();
        // Only code 1 is handled. Any other response, or one without data, only ends a pending
        // word-list load.
        if (r == null || r.getCode() != 1) {
            if (request.getRequestId() == REQUEST_WORD_LIST || request.getRequestId() == REQUEST_WORD_SEARCH)
                loading = false;
            return;
        }
        switch (request.getRequestId()) {
            // Example: in learning mode, rawWord 12 and learnedWord 30 show as 12 new and 30
            // familiar. Mode 2 takes only learnedWord, and mode 1 takes rawWord.
            case REQUEST_WORD_PROGRESS: {
                WordProgress data = r.data;
                if (data != null) {
                    if (mPageState == 0) {
                        newWordCount = data.rawWord;
                        familiarWordCount = data.learnedWord;
                    } else if (mPageState == 2) {
                        wordCount = data.learnedWord;
                    } else {
                        wordCount = data.rawWord;
                    }
                    refreshCounts();
                }

                break;
            }
            case REQUEST_WORD_LIST:
            case REQUEST_WORD_SEARCH: {
                loading = false;
                // The batch is shown at once only when no word awaits an answer, as on the first
                // load or after an earlier showNextWord found the queue empty.
                if (Utility.isNotEmpty(r.words)) {
                    pendingWords.addAll(r.words);
                    if (currentWord == null)
                        showNextWord();
                }
                break;
            }
            case REQUEST_WORD_RECORD: {
                // A null previousLevel means the word's first record, which adds one gain on the
                // side given by isMastered. A level switch moves one gain across and bumps
                // countDelta. An unchanged level leaves the counters as they are but still
                // redraws.
                UserWordState d = r.userWord;
                if (d != null) {
                    Integer prev = d.previousLevel;
                    int curr = d.isMastered;
                    if (prev == null) {
                        if (curr == 1)
                            ++familiarWordsGained;
                        else
                            ++newWordsGained;
                    } else if (curr == 1 && prev == 0) {
                        // Example: gains of new 2 and familiar 0, with a reply of previous 0 and
                        // current 1, give new 1, familiar 1 and countDelta 1.
                        --newWordsGained;
                        ++familiarWordsGained;
                        ++countDelta;
                    } else if (curr == 0 && prev == 1) {
                        --familiarWordsGained;
                        ++newWordsGained;
                        ++countDelta;
                    }
                    refreshCounts();
                }
                break;
            }
        }
    }

    /**
     * Returns the seconds counted so far without resetting them; submitAnswer stores this value as
     * spendTime.
     */
    public int stopTimer() {
        Handler uiHandler = getUiHandler();
        uiHandler.removeMessages(0);
        return elapsedSeconds;
    }

    public void startTimer() {
        // Stopping first removes any pending tick, so only one self-reposting chain runs at a
        // time.
        stopTimer();
        elapsedSeconds = 0;
        Handler uiHandler = getUiHandler();
        uiHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    public void showNextWord() {

        // With an empty queue, currentWord is left as it was and the timer is not restarted.
        if (Utility.isEmpty(pendingWords)) {
            showToastText(R.string.loading_data);
            return;
        }

        currentWord = pendingWords.remove(0);

        // Both panels are filled from the same word, so flipping the card only changes visibility.
        shownWord = currentWord;
        answerTitle.setText(StringUtils.nullToEmpty(shownWord.word));
        questionTitle.setText(StringUtils.nullToEmpty(currentWord.word));
        answerLabel.setText(StringUtils.nullToEmpty(currentWord.soundmark));
        questionLabel.setText(StringUtils.nullToEmpty(currentWord.soundmark));
        answerContent.setText(StringUtils.nullToEmpty(currentWord.explain));
        setCardState(0);
        startTimer();

        // Example: a batch of 10 drops to 2 when its eighth word is shown, which triggers a
        // refill. loadWords ignores the call while a request is pending. Review modes never refill
        // here.
        if (pendingWords.size() < 3 && mPageState == 0) {
            loadWords();
        }
    }

    /**
     * State 0 shows the question panel. Any other value shows the answer panel, hides the confirm
     * button and spacer, and centres the remaining button.
     */
    public void setCardState(int state) {
        cardState = state;

        boolean beforeAnswer = state == 0;

        int questionVisible = beforeAnswer ? View.VISIBLE : View.GONE;
        int answerVisible = beforeAnswer ? View.GONE : View.VISIBLE;
        bottomHint.setVisibility(beforeAnswer ? View.VISIBLE : View.GONE);
        buttonRoot.setGravity(beforeAnswer ? Gravity.LEFT : Gravity.CENTER);

        questionRoot.setVisibility(questionVisible);
        buttonSpace.setVisibility(questionVisible);
        confirmButton.setVisibility(questionVisible);
        answerRoot.setVisibility(answerVisible);
    }

    /**
     * Only mode 0 forces the new-word count and the bottom hint visible. Any value other than 1 or
     * 2 falls back to the plain word title.
     */
    public void setPageState(int page) {
        mPageState = page;

        int titleId;
        switch (mPageState) {
            case 1:
                titleId = R.string.new_word;
                break;
            case 2:
                titleId = R.string.familiar_words;
                break;
            case 0:
            default:
                titleId = R.string.word;
                newWordCountView.setVisibility(View.VISIBLE);
                bottomHint.setVisibility(View.VISIBLE);
                break;
        }

        UIAction.setTitle(this, titleId);
    }

    /**
     * The end-of-list toasts appear only in review modes. In learning mode a missing word is
     * refused silently.
     */
    private boolean checkCurrentWord() {
        boolean ok = currentWord != null;
        if (!ok) {
            if (1 == mPageState) {
                showToastText(R.string.ai_english_new_word_end_hint);
            } else if (2 == mPageState) {
                showToastText(R.string.ai_english_familiar_word_end_hint);
            }
        }
        return ok;
    }

    /**
     * The record carries the enabled or disabled flag for known or unknown, the seconds from
     * stopTimer and the word text. A known word moves on; an unknown word reveals its answer. The
     * counts change only when the record reply arrives in handleResponse.
     */
    private void submitAnswer(boolean right) {
        WordRecord r = new WordRecord();
        r.studentId = getStudentId();
        r.word = new WordItem();
        r.word.flag = String.valueOf(right ? Constants.EnableState.enabled : Constants.EnableState.disabled);
        r.word.spendTime = stopTimer();
        r.word.word = currentWord.word;
        // Cleared before the UI changes, so checkCurrentWord rejects further presses until
        // showNextWord sets a new word.
        currentWord = null;

        // 区分状态
        if (mPageState == 0) {
            if (right)
                showNextWord();
            else
                setCardState(1);
        } else {
            if (right)
                showNextWord();
            else
                setCardState(1);
        }
        // update UI
        refreshCounts();

        wordLoader.studyWord(r, this);
    }

    /**
     * In learning mode, the "+ n" suffix is added only for positive gains. Review modes write the
     * base total and " - |countDelta|" into the familiar-count view; for example, wordCount 20 and
     * countDelta 3 show "20 - 3".
     */
    private void refreshCounts() {
        if (mPageState == 0) {
            StringBuilder n = new StringBuilder(
                    String.format(getString(R.string.new_word_count), String.valueOf(newWordCount)));
            StringBuilder f = new StringBuilder(
                    String.format(getString(R.string.familiar_word_count), String.valueOf(familiarWordCount)));
            if (newWordsGained > 0) {
                n.append(" + ");
                n.append(newWordsGained);
            }
            if (familiarWordsGained > 0) {
                f.append(" + ");
                f.append(familiarWordsGained);
            }

            newWordCountView.setText(n);
            familiarWordCountView.setText(f);
        } else {
            StringBuilder b = new StringBuilder(String.valueOf(wordCount));
            if (countDelta != 0) {
                b.append(" - ");
                b.append(Math.abs(countDelta));
            }
            familiarWordCountView.setText(b);
        }
    }

    /**
     * A call made while loading is true is dropped, so the queue refills from at most one pending
     * list request.
     */
    public void loadWords() {
        if (loading)
            return;
        if (mPageState == 0) {//首次加载时携带单词列表
            // The carried word list is sent only once, because the field is set to null right
            // after the first request.
            wordLoader.queryNewWord(getStudentId(), 10, wordsArrayJson, new WeakRefResponseListener(this));
            wordsArrayJson = null;
        } else {
            // Mode 2 asks for words flagged "1" and mode 1 for words flagged "0", ten per request.
            wordLoader.queryUserWord(getStudentId(), mPageState == 2 ? "1" : "0", 10, new WeakRefResponseListener(this));
        }

        // Set after the request is dispatched; handleResponse clears it for list and search
        // replies, whether they succeed or fail.
        loading = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded())
            return;
        // After a child page returns, the session gains are zeroed and redrawn at once. The base
        // totals update only when the refetched progress reply arrives.
        if (requestCode == 0) {
            wordLoader.queryUserStudyInfo(getStudentId(), this);
            newWordsGained = 0;
            familiarWordsGained = 0;
            refreshCounts();
        }
    }
}

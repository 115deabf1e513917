/*
 * Shows one in-class exercise question and its answer, explanation, answer-list and timer areas,
 * leaving the loading of exercise data and the answer permission to subclasses through loadData
 * and setAnswerAllowed. The lifecycle sets things up in order. onCreate reads group, message and
 * question fields from the arguments. onViewCreated finds the cards and wires their clicks.
 * onActivityCreated sets timer visibility, loads an optional background image, reads the
 * show-explanation setting, sets the title and then calls loadPraxisData. The timer is an RxJava
 * one-second interval that calls the overridable hooks onCountdownStart, onCountdownTick and
 * onCountdownComplete. Its subscription is kept in countdownDisposable so a restart or onDestroy
 * can cancel it.
 */
package cn.soldalix.architecture.vclib;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.AnswerStats;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.vclib.CardAreaView;
import cn.soldalix.groups.ui.view.vclib.VcHtmlTextView;
import cn.soldalix.groups.ui.view.vclib.VcPraxisAnswerGroup;
import cn.soldalix.groups.ui.view.vclib.VcPraxisView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the answer group's event listener in onViewCreated, so taps in the answer list
 * reach onEvent.
 */
public abstract class BaseInClassPraxisFragment extends BaseFragment implements VcPraxisAnswerGroup.OnEventListener {
    protected String groupName; // 群组名称
    protected String groupNumber; // 群组编号

    protected CardAreaView answerArea;
    protected CardAreaView analyzeArea;
    protected CardAreaView answerListArea;
    protected VcHtmlTextView answerText;
    protected VcHtmlTextView analyzeText;
    protected VcPraxisAnswerGroup answerGroup;
    protected Question question;
    /**
     * Set in onSubscribe of each run; disposeCountdown cancels through it.
     */
    protected Disposable countdownDisposable;

    private PraxisAnswerDialog answerDialog;
    /**
     * Created on first use and shared by the answer and explanation clicks, so only one such
     * dialog exists per fragment.
     */
    private PraxisAnswerDialog getAnswerDialog() {
        if (answerDialog == null) {
            answerDialog = new PraxisAnswerDialog(getActivity());
        }
        return answerDialog;
    }
    private VcUserAnswerContentDialog userAnswerDialog;
    protected String msgId;
    protected String parentId;
    private PainterManager cacheManager;
    protected String userType;
    protected String messageType;
    protected VcPraxisView praxisView;
    // 计时区域
    protected View timerArea;
    protected TextView timerText;
    protected boolean running;

    /**
     * Countdown length in seconds, parsed from the question in onCreate; it stays 0 when the
     * question carries none, and hasCountdown treats 0 as no limit.
     */
    protected int countdownTime;
    /**
     * Set to 1 when the question text has no points value; it stays 0 when no question text was
     * passed.
     */
    protected int points;
    protected int screenWidth;
    protected int screenHeight;
    protected String role;
    protected boolean challengerMode;

    // 在列表中显示的位置
    protected int position;

    private View middleSpace;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Receives the show-explanation setting, either from the local record in loadShowExplain or
     * from the server reply handled in handleResponse.
     */
    public abstract void setAnswerAllowed(boolean allowed);

    /**
     * 更新计时
     *
     * @param newTimerVisible 否有倒计时属性
     * @param currentTime     当前倒计时时间
     */
    public void onTimerChanged(boolean newTimerVisible, @Nullable int currentTime) {
        setTimerVisible(newTimerVisible);
    }

    protected PainterManager getCacheManager() {
        // Built from the application context, so the manager does not hold this activity.
        if (cacheManager == null) {
            cacheManager = PainterManager.getInstance(getActivity().getApplicationContext());
        }
        return cacheManager;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId){
            // Only the first metadata entry counts. An obj of "1" allows answers, any other value
            // or a null entry forbids them, and an empty list leaves the current setting
            // unchanged.
            case 7433:
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    // A null body or a code other than 1 shows the response's message and leaves
                    // the setting as it was.
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    List<MetaData> list = resp.getMetaDatas();
                    if (Utility.isCollectionNotEmpty(list)){
                        MetaData metaData = list.get(0);
                        setAnswerAllowed(metaData!=null && "1".equals(metaData.getObj()));
                    }
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * 获取消息的ID
     *
     * @return 消息ID
     */
    public String getMsgId() {
        return msgId;
    }

    /**
     * Only hides cards, never shows them. The spacer is hidden as soon as either card is hidden,
     * because it only separates two visible cards. Showing the cards is left to
     * updateAreaVisibility.
     */
    public void bindQuestion(final Question question) {
        // 绑定题目数据
        String type = question.getType();
        String answer = question.getRightAnswer();
        // 题型 16、17 不显示答案
        if (!StringUtils.isNotEmpty(answer)
                || "16".equals(type) || "17".equals(type)) {
            answerArea.setVisibility(View.GONE);
            middleSpace.setVisibility(View.GONE);
        } else {
            setAnswerText(answer);
        }

        String explain = question.getExplain();
        if (!StringUtils.isNotEmpty(explain)) {
            analyzeArea.setVisibility(View.GONE);
            middleSpace.setVisibility(View.GONE);
        } else {
            setAnalyzeText(explain);
        }
    }

    /**
     * 获取父消息的ID
     *
     * @return 父消息ID
     */
    public String getParentId() {
        return parentId;
    }

    public void onCountdownTick(Long t) {
        // Shows the time left. Ticks start at 0, so with countdownTime 60 the first tick shows 60
        // seconds and the last (t = 60) shows 0.
        setTimerText(DateUtils.formatDuration(countdownTime - t));
    }

    public void loadPraxisData() {
        loadData(getPraxisRequest());
    }

    public abstract void loadData(PraxisManager request);

    @NonNull
    protected PraxisManager getPraxisRequest() {
        if (praxisRequest == null) {
            praxisRequest = new PraxisManager(getAppContext());
        }
        return praxisRequest;
    }

    protected PraxisManager praxisRequest;

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    protected void setAnalyzeText(String text) {
        analyzeText.setHtmlText(text);
    }

    public boolean isChallengerMode() {
        return challengerMode;
    }

    protected void setRunning(boolean running) {
        this.running = running;
    }

    public boolean hasCountdown() {
        return countdownTime > 0;
    }

    public void setTimerVisible(boolean timerVisible) {
        timerArea.setVisibility(timerVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Overridable entry point, so a subclass can decide when the timer may start; runCountdown
     * itself starts it unconditionally.
     */
    public void startCountdown() {
        runCountdown();
    }

    public void runCountdown() {
        // Cancels any running timer first, so calling this twice does not leave two intervals
        // ticking.
        disposeCountdown();
        // 每秒执行一次，有倒计时时总共执行 countdownTime + 1 次
        Observable<Long> observable = Observable.interval(0, 1, TimeUnit.SECONDS).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io());
        Observable<Long> countdown;
        if (hasCountdown()) {
            // take(countdownTime + 1) emits 0..countdownTime, for example 61 ticks for 60 seconds,
            // then completes. Without a countdown the interval runs until it is disposed.
            countdown = observable.take(countdownTime + 1);
        } else {
            countdown = observable;
        }
        countdown.map(new Function<Long, Long>() {
            @Override
            public Long apply(Long aLong) throws Exception {
                return aLong;
            }
        }).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stored before onCountdownStart runs, so a hook that calls disposeCountdown can
                // already cancel this run.
                countdownDisposable = d;
                onCountdownStart();
            }

            @Override
            public void onNext(Long t) {
                onCountdownTick(t);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
                // Reached only when the take limit is used up; a disposed or unlimited timer never
                // gets here.
                onCountdownComplete();
            }
        });

    }

    public void disposeCountdown() {
        // Does nothing when no timer has run or it is already cancelled, so it can be called
        // repeatedly.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()){
            countdownDisposable.dispose();
        }
    }

    protected void onCountdownComplete() {
        setRunning(false);
    }

    protected void onCountdownStart() {
        setRunning(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The explanation setting is read before loadPraxisData, so a locally stored setting is in
        // place before the exercise reply arrives.
        onTimerChanged((countdownTime > 0), countdownTime);
        loadBackground();
        loadShowExplain();
        initTitle();
        loadPraxisData();
    }

    /**
     * Sets both the card's own visibility and its content visibility, and shows the spacer only
     * when both cards are shown.
     */
    public void updateAreaVisibility(boolean showAnalyze, boolean showAnswer) {
        analyzeArea.setVisibility(showAnalyze ? View.VISIBLE : View.GONE);
        answerArea.setVisibility(showAnswer ? View.VISIBLE : View.GONE);
        analyzeArea.setContentVisible(showAnalyze);
        answerArea.setContentVisible(showAnswer);
        if (showAnswer && showAnalyze) {
            middleSpace.setVisibility(View.VISIBLE);
        } else {
            middleSpace.setVisibility(View.GONE);
        }
    }

    protected void setAnswerText(String text) {
        answerText.setHtmlText(text);
    }

    public void setTimerText(String text) {
        // Timer text is set only if the view was found; null text is shown as empty.
        if (timerText != null) {
            timerText.setText(StringUtils.emptyIfNull(text));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.content) {
            // The content root's tag must hold the card's view id as an Integer. R.id.answer_area
            // opens the dialog in mode 1 with the right answer, and R.id.analyze_area opens it in
            // mode 2 with the explanation.
            int vId = (int) v.getTag();
            if (vId == R.id.answer_area){
                PraxisAnswerDialog praxisAnswerDialog = getAnswerDialog();
                // With no parsed question the tap does nothing.
                if (question != null) {
                    // 显示答案
                    praxisAnswerDialog.setContent(StringUtils.emptyIfNull(question.getRightAnswer()), 1);
                    praxisAnswerDialog.show();
                }
            } else if (vId == R.id.analyze_area){
                PraxisAnswerDialog praxisAnswerDialog = getAnswerDialog();
                if (question != null) {
                    // 显示解析
                    praxisAnswerDialog.setContent(StringUtils.emptyIfNull(question.getExplain()), 2);
                    praxisAnswerDialog.show();
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onEvent(int pos, AnswerStats.AnswerItem answerItem) {
        // Only event 4 is handled. Its dialog is created once and reused for every answer item.
        if (pos == 4) {// 显示用户答案
            if (userAnswerDialog == null) {
                userAnswerDialog = new VcUserAnswerContentDialog(getActivity());
            }
            userAnswerDialog.showAnswer(answerItem);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments. The keys read here are the ones set by
        // whoever builds it.
        Bundle args = getArguments();
        groupName = args.getString("group_name");
        groupNumber = args.getString("group_number");
        msgId = args.getString("msg_id");
        parentId = args.getString("parent_id");
        userType = args.getString("user_type");
        messageType = args.getString("message_type");
        role = args.getString("role");
        challengerMode = args.getBoolean("isChallengerMode", false);
        String text = args.getString("text");
        // Without text, question stays null and countdownTime and points stay 0. A text that does
        // not parse returns early with the same result.
        if (!StringUtils.isEmpty(text)) {
            Praxis praxis = Praxis.fromJson(text);
            if (praxis == null) {
                return;
            }
            // Only the first question is used; the question list must not be empty.
            question = praxis.getQuestions().get(0);
            if (StringUtils.isNotEmpty(question.countdownTime)){
                // Integer.valueOf throws NumberFormatException if countdownTime or points is not a
                // whole number.
                countdownTime = Integer.valueOf(question.countdownTime);
            }
            if (StringUtils.isNotEmpty(question.points)){
                points = Integer.valueOf(question.points);
            } else {
                points = 1;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeCountdown();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);

        // Screen size comes from the default display as read here; it is not updated if the window
        // changes later.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        answerArea = (CardAreaView) findViewByIdSafe(R.id.answer_area);
        answerText = (VcHtmlTextView) answerArea.findViewById(R.id.html_text);
        // Taps on the HTML text outside its links are forwarded as a click on the card's content
        // root, so they open the same dialog as a tap on the card.
        answerText.setClickOtherAreaListener(new VcHtmlTextView.OnClickOtherAreaListener() {
            @Override
            public void onClickOtherArea() {
                onClick(answerArea.getContentRoot());
            }
        });
        answerArea.setContentClick(this);

        analyzeArea = (CardAreaView) findViewByIdSafe(R.id.analyze_area);
        analyzeText = (VcHtmlTextView) analyzeArea.findViewById(R.id.html_text);
        analyzeText.setClickOtherAreaListener(new VcHtmlTextView.OnClickOtherAreaListener() {
            @Override
            public void onClickOtherArea() {
                onClick(analyzeArea.getContentRoot());
            }
        });
        analyzeArea.setContentClick(this);

        answerListArea = (CardAreaView) findViewByIdSafe(R.id.answer_list_area);
        answerGroup = (VcPraxisAnswerGroup) answerListArea.findViewById(R.id.vc_praxis_answer_group);
        answerGroup.setEventListener(this);

        middleSpace = findViewByIdSafe(R.id.middle_space);
        bgImage = (ImageView) findViewByIdSafe(R.id.bg);
        praxisView = (VcPraxisView) findViewByIdSafe(R.id.vc_praxis_view);

        timerArea = findViewByIdSafe(R.id.timer_area);
        findViewByIdSafe(R.id.timer_icon);
        timerText = (TextView) findViewByIdSafe(R.id.timer);
    }
    protected ImageView bgImage;
    /**
     * The parent message's JSON is searched first in the group's message table, then in the
     * approval table. The background is loaded only when the user's
     * m_classroom_question_background record has obj "1" and the JSON gives a non-empty background
     * URL.
     */
    private void loadBackground() {
        // 解析消息获取背景  m_classroom_question_background
        String text = ContentQueries.Message2.queryMJson(getActivity(), MessageManager.buildGroupUri(groupNumber),
                parentId, getUserId());
        if (StringUtils.isEmpty(text)) {
            text = ContentQueries.Message2.queryMJson(getActivity(), ContentUris2.ApprovalUri.CONTENT_URI, parentId,
                    getUserId());
        }
        ContentQueries.MessageRecord2 record2 = ContentQueries.MessageRecord2.queryByMtUser(getActivity(),
                "m_classroom_question_background",
                getUserId());
        boolean isShowBg = record2 != null && "1".equals(record2.getObj());
        if (StringUtils.isNotEmpty(text) && isShowBg) {
            ActivityInfo info = ActivityInfo.parse(text);
            text = info.getBackgroundUrl();
            if (StringUtils.isNotEmpty(text)) {
                // White shows while loading and on failure, without a fade. DiskCacheStrategy.DATA
                // keeps the fetched original on disk for later loads.
                Glide.with(getActivity()).load(ApiUrls.resolveFileUrl(text)).apply((
                        new RequestOptions().dontAnimate().placeholder(R.color.white)
                        .error(R.drawable.white)
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                ).into(bgImage);
            }
        }
    }

    /** The title bar of the layout: the exercise screen's title over the group's name. */
    private void initTitle() {
        UIAction.setTitleText(this, R.string.vc_lib_title);
        UIAction.setSubTitleText(this, StringUtils.orEmpty(groupName));
    }

    private void loadShowExplain() {
        // A local record decides at once. When there is none, answers are forbidden for now and
        // the setting is requested from the server. The weak-reference listener lets the fragment
        // be collected before the reply arrives.
        ContentQueries.MessageRecord2 record = ContentQueries.MessageRecord2.queryByMtUser(getActivity(),
                "m_classroom_show_expain", getUserId());
        setAnswerAllowed(record != null && "1".equals(record.getObj()));
        if (record == null) {
            new VcManager(getAppContext())
                    .getSettings(ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getUserId()),
                            new String[]{"m_classroom_show_expain"}, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.in_class_praxis_fragment;
    }
}

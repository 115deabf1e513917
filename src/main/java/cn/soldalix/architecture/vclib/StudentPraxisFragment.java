/*
 * Student's view of one in-class exercise. loadData asks for the exercise by message id, and
 * applyPraxisResponse stores the reply, shows the first question in praxisView, fills the answer
 * and explanation cards and broadcasts whether the student has already joined. A student who has
 * not joined gets a countdown when the question has a time limit; when the limit runs out,
 * submitAnswers is called on its own. Without a limit, startElapsedTimer counts up. Either way
 * elapsed holds the last tick and is sent as the time spent. submitAnswers stops the timer, shows
 * progress and asks praxisView, which has this fragment registered as its answer listener, for the
 * student's answers; submitAnswer sends the answered question. Essay images are picked through
 * SelectImages and returned to the essay view that asked for them.
 */
package cn.soldalix.architecture.vclib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.AnswerStats;
import cn.soldalix.groups.logic.transport.data.ClassroomMessage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisResp2;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.view.vclib.PraxisAnswerListener;
import cn.soldalix.groups.ui.view.vclib.VcPraxisEssayView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("StudentInClassPraxisFragment")
public class StudentPraxisFragment extends BaseInClassPraxisFragment
        implements PraxisAnswerListener, VcPraxisEssayView.ImageSelectListener {
    /**
     * Taken from the server's join flag. Once true, neither startCountdown nor startElapsedTimer
     * starts a timer.
     */
    public boolean hasJoined;
    // 是否允许显示答案和解析
    private boolean answerAllowed;
    // 已经计时的时长
    private long elapsed = 1;
    /**
     * Built once on first use and then shown again on later calls.
     */
    private AlertDialogExt submitDialog;
    private Praxis praxisResponse;
    private VcPraxisEssayView essayView;

    private Question currentQuestion;

    @Override
    public void onTimerChanged(boolean newTimerVisible, @Nullable int currentTime) {
        if (newTimerVisible) {
            setTimerText(StringUtils.emptyIfNull(DateUtils.formatDuration(currentTime)));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because the code below
        // needs the activity.
        if (!isAdded()){
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 4353:
                // Hides the progress that submitAnswers shows.
                hideProgress();
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp == null || messageListResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    // On success, tells PainterManager the parent id and list position, then
                    // reloads the exercise so the joined state and spend time are refreshed.
                    PainterManager.getInstance(getActivity()).sendQuestionInfo(getParentId(), getPosition());
                    loadPraxisData();
                }
                break;
            case 4355:
                PraxisResp2 resp = (PraxisResp2) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    applyPraxisResponse(resp.getPraxis());
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onCountdownTick(Long t) {
        if (hasCountdown()) {
            super.onCountdownTick(t);
        } else {
            setTimerText(DateUtils.formatDuration(t));
        }
        elapsed = t;
    }

    @Override
    public void setAnswerAllowed(boolean allowed) {
        this.answerAllowed = allowed;
    }

    @Override
    public void startCountdown() {
        // Counting down only happens for a student who has not joined; startElapsedTimer covers
        // the case without a limit.
        if (!hasJoined && hasCountdown()) {
            super.startCountdown();
        }
    }

    /**
     * 解析学生答案列表
     *
     * @param stuAnswerMsg 消息内容
     */
    public void parseAnswerList(String stuAnswerMsg) {
        ClassroomMessage classroomMessage = ClassroomMessage.parseClassroomMessage(stuAnswerMsg);
        if (classroomMessage == null) {
            return;
        }
        String canvas = classroomMessage.getCanvas();
        // 只处理属于当前父消息的答案
        if (!StringUtils.isEqual(getParentId(), canvas)) {
            return;
        }
        ClassroomMessage.QuestionAnswer answer = classroomMessage.getQuestion();
        if (answer == null) {
            answerListArea.setVisibility(View.GONE);
            return;
        }
        String answers = answer.getAnswers();
        if (!StringUtils.isEmpty(answers)) {
            try {
                List<AnswerStats.AnswerItem> list = JsonUtils.getGson().fromJson(answers, new TypeToken<ArrayList<AnswerStats.AnswerItem>>() {
                }.getType());
                if (Utility.isCollectionNotEmpty(list)){
                    answerGroup.setAnswers(list, question.getType());
                    answerListArea.setContentVisible(Utility.isCollectionNotEmpty(list));
                }
                // An empty parsed list hides the area; a non-empty one shows it with its content
                // open.
                answerListArea.setVisibility(Utility.isCollectionNotEmpty(list)?View.VISIBLE:View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            answerGroup.setAnswers(null, question.getType());
            answerListArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCountdownComplete() {
        // 倒计时结束时自动提交答案
        if (!hasCountdown()) {
            return;
        }
        submitAnswers();
    }

    @Override
    protected void onCountdownStart() {
        // Lifts the waiting state that applyPraxisResponse set, so answering opens when the
        // countdown starts. It does not call the base hook.
        if (hasCountdown()) {
            praxisView.setWaitAnswer(false);
        }
        // Reset for each run; the first tick, t = 0, overwrites it at once.
        elapsed = 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go to the base class. An OK result is only handled for request 300, the
        // image picker started in onImagesSelected.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 300){
            handleImageResult(data);
            return;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        praxisView.setVcPraxisAnswerResponse(this);
        answerListArea.setTitleText(R.string.praxis_answer_list);
        answerListArea.setVisibility(View.GONE);
        praxisView.setImageSelectListener(this);
        praxisView.setResultShowAnswerEnable(!challengerMode);
        updateAreaVisibility(false, false);
    }

    public void showSubmitDialog() {
        if (submitDialog == null) {
            submitDialog = UIAction.createCustomDialog(getActivity());
            submitDialog.setTitle(R.string.tip);
            submitDialog.setMessage(getString(R.string.submit_question));
            // The negative button has no listener, so it only closes the dialog.
            submitDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel),
                    null);
            submitDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitAnswers();
                        }
                    });
        }
        submitDialog.show();
    }

    public void startElapsedTimer() {
        // Counts up only for a student who has not joined and has no time limit.
        if (!hasCountdown() && !hasJoined) {
            runCountdown();
        }
    }

    public void submitAnswers() {
        // The timer is stopped first, so a countdown that is still running cannot auto-submit a
        // second time.
        disposeCountdown();
        showProgress(R.string.submitting_data);
        praxisView.getStudentAnswers();
    }

    @Override
    public void loadData(PraxisManager request) {
        // The reply comes back through a weak-reference listener, so it does not keep the fragment
        // alive.
        request.loadPraxisInfo(getUserId(), msgId, null,
                messageType, true, new WeakRefResponseListener(this));
    }

    private void applyPraxisResponse(Praxis praxis) {
        // A null exercise is ignored. An empty question list stops after the reply is stored,
        // before anything is shown.
        if (praxis == null) {
            return;
        }
        praxisResponse = praxis;
        buildAnswerMap();
        if (praxis.getQuestions() == null || praxis.getQuestions().isEmpty()) {
            return;
        }
        currentQuestion = praxis.getQuestions().get(0);
        questionList = (List<Question>) (List<?>) praxis.getQuestions();
        hasJoined = praxis.isJoinFlag();
        if (hasJoined) {
            // A student who has joined sees the spend time stored by the server instead of a
            // running timer.
            setTimerText(StringUtils.emptyIfNull(currentQuestion.getSpendTime()));
        } else {
            if (hasCountdown()) {
                // With a time limit, answering waits until onCountdownStart lifts this state.
                praxisView.setWaitAnswer(true);
            }
        }
        currentQuestion.setIsAnswer(hasJoined);
        Question question = praxis.getQuestions().get(0);
        praxisView.setQuestion(question, userType);
        // The cards open only when answers are allowed and the question is marked answered;
        // otherwise they keep the state set in onViewCreated.
        if (answerAllowed) {
            if (currentQuestion.getIsAnswer()) {
                updateAreaVisibility(true, true);
            }
        }
        bindQuestion(currentQuestion);
        // Sends this item's list position and joined flag so that receivers can update their own
        // state.
        Intent intent = new Intent("cn.soldalix.school.action.PRAXIS_HAS_SUBMITED");
        intent.putExtra("position", getPosition());
        intent.putExtra("extra_has_join", hasJoined);
        getActivity().sendBroadcast(intent);
    }

    private HashMap<String, String> answerMap;

    /**
     * Maps each question's id, as a string, to its type. An empty or null list leaves any earlier
     * map in place, and a repeated id keeps the last type.
     */
    private void buildAnswerMap() {
        if (questionList == null || questionList.isEmpty()) {
            return;
        }
        answerMap = new HashMap<>();
        for (Question q : questionList) {
            answerMap.put(String.valueOf(q.getId()), q.getType());
        }
    }

    private List<Question> questionList;

    private void handleImageResult(Intent data) {
        // Needs the essay view saved by onImagesSelected; without it, or without result data,
        // nothing happens.
        if (essayView == null) return;

        if (data == null) {
            return;
        }

        List<Media> attachments = null;
        // A camera result carries one path that must name an existing file, or a failure toast is
        // shown. Picked paths that no longer exist are skipped without a message.
        if (data.hasExtra("capture_path")) {
            String imagePath = data
                    .getStringExtra("capture_path");
            if (StringUtils.isEmpty(imagePath)) {
                showToast(R.string.action_failed);
                return;
            }
            File photoFile = new File(imagePath);
            if (!photoFile.exists()) {
                showToast(R.string.action_failed);
                return;
            }
            attachments = new ArrayList<>(1);
            Media media = new Media();
            media.setLocalPath(imagePath);
            File file = new File(imagePath);
            media.setType("photo");
            media.setName(file.getName());
            media.setSize(String.valueOf(file.length()));
            attachments.add(media);
        } else {
            String[] paths = data
                    .getStringArrayExtra("selected_paths");
            if (paths == null || paths.length <= 0) {
                return;
            }
            attachments = new ArrayList<>(paths.length);
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    Media media = new Media();
                    media.setType("photo");
                    media.setLocalPath(path);
                    media.setName(file.getName());
                    media.setSize(String.valueOf(file.length()));
                    attachments.add(media);
                }
            }
        }
        // The essay view is only updated when at least one image survived the checks.
        if (Utility.isCollectionNotEmpty(attachments)) {
            essayView.setImageData(attachments);
        }
    }

    /**
     * 提交答案
     *
     * @param question 答卷
     */
    @Override
    public void submitAnswer(@NonNull Question question) {
        // Needs praxisResponse from an earlier reply. msgId must be numeric, because
        // Long.parseLong throws otherwise.
        Praxis praxis = new Praxis();
        praxis.setId(praxisResponse.getId());
        praxis.setMsgId(Long.parseLong(msgId));
        praxis.setBusinessType(messageType);
        praxis.setFromUserId(Long.valueOf(getUserId()));
        List<Question> tmList = new ArrayList<>();
        tmList.add(question);
        // Spend time is the last tick index. For example, a count-up timer that last ticked at t =
        // 45 sends "45".
        question.setSpendTime(String.valueOf(elapsed));
        praxis.setQuestions(QuestionInfo2.fromQuestions(tmList));

        getPraxisRequest().submitPraxis(getActivity(), getUserId(), msgId,
                "1047", groupNumber,
                true, praxis,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onImagesSelected(VcPraxisEssayView view, String[] images) {
        // The view is kept so the picker's result can be given back to it. The intent preselects
        // the given images, turns the camera on, limits the choice to 9 and uses request code 300.
        essayView = view;
        Intent intent = SelectImages.createIntentWithPaths(getActivity(), images);
        SelectImages.putCaptureEnabled(intent, true);
        SelectImages.putMaxCount(intent, 9);
        startActivityForResult(intent, 300);
    }
}

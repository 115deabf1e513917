/*
 * Shows a question sheet in a list with a web or HTML header, records answers per question id in
 * answerMap, and submits them. onCreate reads the arguments. onViewCreated builds the list, the
 * header and the optional annotation view. onActivityCreated either requests the sheet for a task,
 * or parses it from the arguments or the database and merges any saved draft. Option, text, image,
 * audio and input-screen callbacks all write into answerMap, which the adapter renders; submitting
 * builds a nested Praxis, uploads local media first and swaps in the returned URLs, while the back
 * button saves that Praxis as a local draft instead.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisResp2;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.adapter.PraxisListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.CompletionInputView;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PostilView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.QuestionAnswerMediaView;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.DataResponseHandler;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 试卷辅导提交答案
 */
@FragmentName("PraxisAnswerFragment")
public class PraxisAnswerFragment extends BaseFragment2 implements View.OnClickListener, PraxisOptionsView.OptionSelectListener,
        QuestionAnswerMediaView.MediaActionListener, AbsListView.OnScrollListener,
        CompletionInputView.OnCompletionValueChangeListener, Handler.Callback, PraxisSingleImageView.SingleImageListener, PraxisMatchView.MatchListener,
        PraxisView.PraxisListener, DataResponseHandler.ResultCallback {

    /**
     * Hosts the adapter's question rows plus one non-selectable header; it scrolls with this
     * fragment as listener so the soft keyboard is hidden on scroll.
     */
    protected ListView listView;

    /**
     * Passed as the header's data object and shown or hidden by updateHeaderView; it stays GONE
     * until the sheet has a URL, HTML content or a title.
     */
    private View headerItem;

    private TextView titleView;

    /**
     * Loads either the sheet URL or its formatted HTML; when a PostilView exists it also carries a
     * "jsObj" bridge that posts annotation clicks to handler.
     */
    private MGWebView webView;

    /**
     * Group and message ids come from the arguments; in task mode msgId may start empty and is
     * replaced by the sheet's msgId once the sheet arrives.
     */
    protected String groupNumber;
    protected String msgId;
    /**
     * Created lazily by ensureAdapter and set to null in onDestroyView, so a recreated view gets a
     * new adapter and a new empty answerMap.
     */
    protected PraxisListAdapter adapter;
    /** 每个题目对应的 id-选项 的集合*/
    protected HashMap<String, List<QuestionOption>> answerMap;
    /** 每个题目对应的音频答案集合*/
    protected HashMap<String, List<Audio>> audioMap;
    /** 题目列表*/
    protected List<Question> questions;

    /** 拍照对象*/
    private QuestionAnswerMediaView mediaView;

    /** 输入答案页返回的附加文本*/
    private HashMap<String, String> answerRemarks;

    /** 当前选中的题目*/
    private String currentItemId;

    /** 试卷*/
    protected Praxis answerSheet;
    /** 从数据库中获取试卷*/
    private boolean loadedFromDb;
    /** 显示批注的 View*/
    private PostilView postilView;

    /** js的接口*/
    private MGWebView.JsActionHandler jsBridge;

    /**
     * A non-empty taskId switches to task mode: the sheet is requested over the network, a
     * different title is shown, the task result screen is opened, and onCreate does not close on
     * an empty msgId.
     */
    private String taskId;

    /**
     * bookId and bookName are only forwarded to the task result intent in navigateToResult.
     */
    private String bookId;

    private String bookName;

    /**
     * Optional argument forwarded with the submission and to the result screen; the value "1069"
     * makes updateHeaderView skip the sheet URL and fall back to HTML.
     */
    private String messageType;

    /** 批注POSTILmap*/
    private HashMap<String, GroupMessage> postilMap;

    /** 要提交的数据*/
    private Praxis submitData;
    /** 文件上传后的结果*/
    private HashMap<String, FileResp.FileInfo> uploadResults;
    /** 文件上传的路径*/
    private HashMap<String, String> uploadPaths;

    /** 问题类型*/
    private HashMap<String, String> questionTypes;

    /**
     * Holds the confirmation dialog built by confirmSubmit; onDestroyView dismisses it if it is
     * still showing.
     */
    private AlertDialogExt progressDialog;

    /**
     * Uses this fragment as its Callback, so messages posted by the JavaScript bridge reach
     * handleMessage on the looper of the thread that built the fragment.
     */
    private Handler handler = new Handler(this);

    /**
     * 上传文件
     *
     * @param medias 文件路径
     */
    private void uploadMedia(HashMap<String, String> medias) {
        // Keeps the local paths being uploaded; the map's keys and values are both the path, and
        // onResult later looks up upload results by those same path keys before sending the
        // answers.
        uploadPaths = medias;
        new DataResponseHandler(getActivity(), this, medias, this);
    }

    /**
     * 初始化HeaderView
     *
     * @see #updateHeaderView()
     */
    private void initHeaderView() {
        // Inflated with the list as parent only to get list layout params; attachToRoot is false
        // because addHeaderView attaches it.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(R.layout.read_detail_heder_view, listView, false);
        headerItem = headerView.findViewById(R.id.item);
        titleView = (TextView) headerView.findViewById(R.id.title);
        webView = (MGWebView) headerView.findViewById(R.id.webview);
        // On first creation postilView is still null here, because onViewCreated inflates the
        // annotation stub after calling this method and adds the bridge itself; this branch only
        // runs if postilView is already set when the header is rebuilt.
        if (postilView != null) {
            //将批注添加到js接口中去
            jsBridge = new MGWebView.JsActionHandler(handler, 2);
            webView.addJavascriptInterface(jsBridge, "jsObj");
        }
        Utility.setupWebView(webView, getActivity());


        // The header starts hidden and is registered as not selectable, so tapping it does not
        // trigger list selection; updateHeaderView decides later whether to show it.
        headerItem.setVisibility(View.GONE);
        listView.addHeaderView(headerView, headerItem, false);
    }

    /**
     * 加载本地答案
     */
    private void loadLocalAnswers() {
        // Reads the draft saved by the back button in onClick, which stores buildSubmitData's
        // JSON, so the draft has answered children nested under parent entries and other answers
        // at top level. Both levels are walked, and an id already present in answerMap is never
        // overwritten. Example: a draft with parent 10 holding child 11 options [A], plus question
        // 12 with options [B], adds "11"->[A] and "12"->[B]; parent 10 has no options of its own
        // and is skipped.
        ContentQueries.MessageContent messageContent = ContentQueries.MessageContent.queryMessage(getActivity(), getCurrentUserId(), msgId);
        if (messageContent == null) {
            return;
        }
        String text = messageContent.getContent();
        if (StringUtils.isEmpty(text)) {
            return;
        }
        Praxis praxis = Praxis.fromJson(text);
        if (praxis == null) {
            return;
        }
        // Double cast through List<?> reinterprets the element type without copying; it is
        // unchecked, so elements must really be Question objects at runtime.
        List<Question> questions = (List<Question>) (List<?>) praxis.getQuestions();
        if (questions == null || questions.isEmpty()) {
            return;
        }
        for (Question q : questions) {
            // Children are read before the parent id check, so answered children of a parent whose
            // id is null are still restored.
            List<Question> children = q.getQuestions();
            if (children != null) {
                for (Question child : children) {
                    // Children without an id or with no options carry no answer and are skipped.
                    if (child.getId() == null || child.getOptions() == null || child.getOptions().isEmpty()) {
                        continue;
                    }
                    String childId = String.valueOf(child.getId());
                    if (!answerMap.containsKey(childId)) {
                        answerMap.put(childId, child.getOptions());
                    }
                }
            }
            if (q.getId() == null) {
                continue;
            }

            String positionId = String.valueOf(q.getId());
            List<QuestionOption> options = q.getOptions();
            if (options == null || options.isEmpty()) {
                continue;
            }

            if (answerMap.containsKey(positionId)) {
                continue;
            }

            answerMap.put(positionId, options);
        }
    }

    /**
     * 更新Header的内容
     *
     * @see #initHeaderView()
     */
    private void updateHeaderView() {
        // With no sheet the header stays hidden; otherwise the URL wins over the HTML unless
        // messageType is "1069", and annotations are only built on the URL path. Example: empty
        // URL, non-empty HTML and empty title shows the header, loads the formatted HTML and hides
        // the title.
        if (answerSheet == null) {
            headerItem.setVisibility(View.GONE);
        } else {
            String html = answerSheet.getContent();
            String title = answerSheet.getTitle();
            // Hides the whole header only when all three of URL, HTML and title are empty; the
            // early return leaves the web view and title untouched.
            if (StringUtils.isEmpty(answerSheet.getUrl()) && StringUtils.isEmpty(html) && StringUtils.isEmpty(title)) {
                headerItem.setVisibility(View.GONE);
                return;
            } else {
                headerItem.setVisibility(View.VISIBLE);
            }
            // When messageType is "1069" a URL is ignored and the HTML branch is tried; if the
            // HTML is also empty the web view is hidden even though the header stays visible.
            if (!StringUtils.isEmpty(answerSheet.getUrl()) && !"1069".equals(messageType)) {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(answerSheet.getUrl());
                // Annotation data is only indexed when the page is loaded from a URL, so
                // handleMessage finds no annotations for HTML-only sheets.
                buildPostilMap(answerSheet.getPostils());
            } else if (!StringUtils.isEmpty(html)) {
                webView.setVisibility(View.VISIBLE);
                html = Utility.formatHtml(html);
                // HTML is formatted first and then loaded against Constants.PRAXIS_CLASS_PATH,
                // which the Utility helper receives as its third argument.
                Utility.loadHtml(webView, html, Constants.PRAXIS_CLASS_PATH);
            } else {
                webView.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 缓存每个题目的类型
     */
    private void buildQuestionTypes() {
        // Only top-level questions are indexed, so child question ids have no type and
        // confirmSubmit counts their answers without the content check. An empty or null list
        // returns early and keeps whatever map was built before.
        if (questions == null || questions.isEmpty()) {
            return;
        }

        questionTypes = new HashMap<String, String>();
        for (Question q : questions) {
            if (q.getId() == null) {
                continue;
            }

            questionTypes.put(String.valueOf(q.getId()), q.getType());
        }
    }

    /**
     * 处理拍音频的结果
     *
     * @param data 需要的数据
     */
    private void handleAudioResult(Intent data) {
        // Turns the recorder's Audio list into "audio" Media for the current question, skipping
        // entries whose local file is missing, then appends copies of that question's existing
        // "photo" Media so one option holds both kinds. The raw Audio list is kept in audioMap so
        // onRecordAudio can hand it back to the recorder.
        if(mediaView == null) {
            return;
        }
        if (data == null) {
            return;
        }
        // Only results carrying "audio_list" are handled; an empty list returns before answerMap
        // is touched, so existing audio stays as it was.
        if (data.hasExtra("audio_list")) {
            ArrayList<Audio> audios = (ArrayList<Audio>) data.getSerializableExtra("audio_list");
            if (audios == null || audios.isEmpty()) {
                return;
            }

            List<Media> medias = new ArrayList<Media>();
            for (Audio a : audios) {
                String uri = a.getLocalUri();
                if(StringUtils.isEmpty(uri)) {
                    continue;
                }
                File file = new File(uri);
                if(!file.exists()) {
                    continue;
                }
                Media media = new Media();
                media.setType("audio");
                media.setPath(file.getPath());
                media.setName(file.getName());
                // The length is the Audio duration as a string, while photo Media store a file
                // size in handleCaptureResult.
                media.setLength(String.valueOf(a.getDuration()));
                medias.add(media);
            }

            PraxisListAdapter adapter = ensureAdapter();
            adapter.notifyDataSetChanged();
            adapter.setOptionSelectMap(answerMap);

            // Photos are copied out of the stored first option before that option is replaced,
            // because the new media list replaces the old one completely.
            List<QuestionOption> optionList = null;
            if (answerMap != null && answerMap.containsKey(currentItemId)) {
                optionList = answerMap.get(currentItemId);
                QuestionOption option = optionList.get(0);
                if (option != null) {
                    List<Media> photoMedias = option.getMedias();
                    if (photoMedias != null && !photoMedias.isEmpty()) {
                        for (Media m : photoMedias) {
                            if (m.getType().equals("photo")) {
                                Media photoMedia = new Media();
                                photoMedia.setType("photo");
                                photoMedia.setPath(m.getPath());
                                photoMedia.setName(m.getName());
                                photoMedia.setLength(String.valueOf(m.getLength()));
                                medias.add(photoMedia);
                            }
                        }
                    }
                }
            }

            // A question with no stored answer gets a fresh single-option list to hold the media.
            if (optionList == null || optionList.isEmpty()) {
                optionList = new ArrayList<QuestionOption>();
                optionList.add(new QuestionOption());
            }

            // Only the first option is kept; clearing and re-adding leaves the stored list with
            // exactly that one option. Example: [o1, o2] becomes [o1] with o1 now holding the new
            // media.
            QuestionOption option = optionList.get(0);
            option.setMedias(medias);

            // 回填结果
            if (!optionList.isEmpty()) {
                optionList.clear();
            }
            optionList.add(option);
            answerMap.put(currentItemId, optionList);
            // currentItemId was set by onRecordAudio before the recorder was started with request
            // code 4.
            audioMap.put(currentItemId, audios);

            List<Audio> audioList = audioMap.get(currentItemId);
            audioMap.put(currentItemId, audioList);
        }
    }

    /**
     * 懒加载创建适配器
     */
    protected PraxisListAdapter ensureAdapter() {
        // The first call creates both the adapter and a new empty answerMap, and registers this
        // fragment for every answer callback. Because answerMap is created here, any code reached
        // after onViewCreated can rely on it being non-null until onDestroyView.
        if (adapter == null) {
            adapter = new PraxisListAdapter(getActivity(), false, false, false, null, null);
            answerMap = new HashMap<String, List<QuestionOption>>();
            adapter.setAnswerControl(true);
            adapter.setOptionSelectListener((PraxisOptionsView.OptionSelectListener) this);
            adapter.setAnswerListener((QuestionAnswerMediaView.MediaActionListener) this);
            adapter.setCompletionInputListener((CompletionInputView.OnCompletionValueChangeListener) this);
            adapter.setSingleImageListener((PraxisSingleImageView.SingleImageListener) this);
            adapter.setMatchListener((PraxisMatchView.MatchListener) this);
            adapter.setSortListener((PraxisView.PraxisListener) this);
            adapter.setOptionSelectMap(answerMap);
        }
        return adapter;
    }

    /**
     * 构建提交的数据
     *
     * @see #submitAnswers()
     */
    protected Praxis buildSubmitData() {
        // Returns null without a msgId or a loaded sheet, which makes submitAnswers do nothing and
        // makes the back button skip saving. msgId must be a decimal number, otherwise parseLong
        // throws.
        if (StringUtils.isEmpty(msgId) || answerSheet == null) {
            return null;
        }

        Praxis praxis = new Praxis();
        praxis.setId(answerSheet.getId());
        praxis.setMsgId(Long.valueOf(Long.parseLong(msgId)));
        // 使用副本，避免移除子题答案时丢失已作答的内容
        HashMap<String, List<QuestionOption>> answers = answerMap == null ? null
                : new HashMap<String, List<QuestionOption>>(answerMap);
        // With no answers the result holds only the sheet id and msgId.
        if (answers == null || answers.isEmpty()) {
            return praxis;
        }

        ArrayList<Question> q = new ArrayList<Question>();

        List<Question> answerSheetQuestionsList = (List<Question>) (List<?>) answerSheet.getQuestions();
        // If the sheet has no questions, no answers are attached even when answerMap is non-empty.
        if (answerSheetQuestionsList == null || answerSheetQuestionsList.isEmpty()) {
            return praxis;
        }
        // Each parent with children becomes an entry that holds only its answered children's ids
        // and options; those answers are removed from the copy so they are not repeated at top
        // level. Example: answers {"11":[A], "12":[B]} with parent 10 owning child 11 gives
        // [Q10{[Q11 [A]]}, Q12 [B]].
        for (Question question : answerSheetQuestionsList) {
            if (question.getId() == null) {
                continue;
            }
            String parentId = String.valueOf(question.getId());

            Question answeredParent = new Question();
            answeredParent.setId(question.getId());

            List<Question> childQuestionList = question.getQuestions();
            // A parent without children produces no entry here; its own answer, if any, is emitted
            // later as a flat entry.
            if (childQuestionList == null || childQuestionList.isEmpty()) {
                continue;
            }

            List<Question> subQuestionList = new ArrayList<Question>();
            for (Question subQuestion : childQuestionList) {
                String subParentId = subQuestion.getParentId();
                if (subQuestion.getId() == null) {
                    continue;
                }
                String positionId = String.valueOf(subQuestion.getId());
                // A child is only moved under this parent when StringUtils.isParentMatch accepts
                // its parentId; unmatched child answers stay in the copy and are emitted flat
                // later.
                if (StringUtils.isParentMatch(parentId, subParentId)) {
                    if (answers.containsKey(positionId)) {
                        List<QuestionOption> currentOptionList = answers.get(positionId);
                        answers.remove(positionId);

                        List<Question> dummyList = new ArrayList<Question>();
                        Question tmpQuestion = new Question();
                        tmpQuestion.setId(Long.valueOf(positionId));
                        tmpQuestion.setOptions(currentOptionList);
                        dummyList.add(tmpQuestion);

                        subQuestionList.addAll(dummyList);
                    }
                }
            }

            // A parent with children but no answered child is still added, with an empty child
            // list.
            answeredParent.setQuestions(subQuestionList);
            q.add(answeredParent);
        }

        // Whatever is left in the copy becomes a flat question with its options and any remark
        // from the input screen; remarks are only attached here, never to nested children. HashMap
        // iteration gives no fixed order for these entries.
        Set<Map.Entry<String, List<QuestionOption>>> set = answers.entrySet();
        for (Map.Entry<String, List<QuestionOption>> entry : set) {
            String positionId = entry.getKey();
            List<QuestionOption> optionList = entry.getValue();
            // Null or empty option lists are dropped, so cleared answers are not sent.
            if (optionList == null || optionList.isEmpty()) {
                continue;
            }

            Question question = new Question();
            // Keys must be decimal ids, otherwise parseLong throws.
            question.setId(Long.valueOf(Long.parseLong(positionId)));
            if (answerRemarks != null && answerRemarks.containsKey(positionId)) {
                question.setRemark(answerRemarks.get(positionId));
            }
            question.setOptions(optionList);
            q.add(question);
        }
        praxis.setQuestions(QuestionInfo2.fromQuestions(q));

        return praxis;
    }

    /**
     * 加载答案
     *
     * @see #onActivityCreated(android.os.Bundle)
     */
    protected void loadAnswerData() {
        // A "text" argument takes precedence over the database copy of the message; loadedFromDb
        // records which source was used and is passed on when submitting. getArguments must be
        // non-null.
        Bundle data = getArguments();

        String text = null;
        if (data.containsKey("text")) {
            text = data.getString("text");
            loadedFromDb = false;
        } else {
            Uri uri = MessageManager.buildGroupUri(groupNumber);
            ContentQueries.Message2 message = ContentQueries.Message2.query(getActivity(), uri, msgId, getCurrentUserId());
            if (message == null) {
                // With no stored message the method returns leaving answerSheet null, and
                // onActivityCreated then stops.
                return;
            }
            loadedFromDb = true;
            text = message.getContent();
        }

        if (StringUtils.isEmpty(text)) {
            return;
        }

        Praxis praxis = Praxis.fromJson(text);
        if (praxis == null) {
            return;
        }

        // answerSheet is only assigned after parsing succeeds, so a non-null answerSheet in
        // onActivityCreated means questions came from the same parse.
        questions = (List<Question>) (List<?>) praxis.getQuestions();
        answerSheet = praxis;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutId, so it can be replaced without changing this method.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Closes this screen and opens the result screen. The task variant always adds "message_type",
     * even when it is null, while the plain variant adds it only when it is non-empty.
     */
    protected void navigateToResult() {
        // 跳转到结果中.
        finishSelf();
        if (!StringUtils.isEmpty(taskId)) {
            Intent intent=NormalActivity.getTaskPraxisResultIntent(getActivity(),msgId,groupNumber,taskId,bookId,bookName);
            intent.putExtra("message_type", messageType);
            startActivity(intent);
        } else {
            Intent intent = NormalActivity.getPraxisResultIntent(getActivity(), msgId, groupNumber);
            if (!StringUtils.isEmpty(messageType)) {
                intent.putExtra("message_type", messageType);
            }
            startActivity(intent);
        }
    }

    /**
     * Pushes the current questions and answerMap into the adapter, redraws the header, and
     * rebuilds questionTypes, which confirmSubmit reads; it must run after answerSheet and
     * questions are set.
     */
    protected void refreshView() {
        PraxisListAdapter adapter = ensureAdapter();
        adapter.setItems(QuestionInfo2.fromQuestions(questions));
        adapter.setOptionSelectMap(answerMap);
        adapter.notifyDataSetChanged();
        updateHeaderView();
        buildQuestionTypes();
    }

    /**
     * 提交答案到服务器
     *
     * @param context 上下文环境
     * @param userId 当前用户ID
     * @param msgId 消息ID
     * @param data 需要的数据
     */
    protected void submitToServer(Context context, String userId, String msgId, String messageType,
            String gn, boolean fromDb, Praxis data) {
        // The parameters are not read: the request uses the fields msgId, messageType,
        // groupNumber, loadedFromDb and submitData together with the current user id, and the
        // reply goes through a response listener wrapping this fragment.
        new PraxisManager(getActivity().getApplicationContext()).submitPraxis(getActivity(), getCurrentUserId(), this.msgId,
                this.messageType, groupNumber, loadedFromDb, submitData, new WeakRefResponseListener(this));
    }

    /**
     * Hook run in onViewCreated after the list is found and the title buttons are set, but before
     * the header and adapter are attached; empty here.
     */
    protected void setupViews() {
    }

    /**
     * The layout must contain R.id.list; R.id.postil_stub is optional.
     */
    protected int getLayoutId() {
        return R.layout.pref_input_list_view;
    }

    /**
     * Replaces the stored answer for the question; removing before putting gives the same result
     * as a plain put. The map is handed to the adapter again after every change.
     */
    @Override
    public void onOptionsChanged(String optionsId, List<QuestionOption> options) {
        if (answerMap == null) {
            answerMap = new HashMap<String, List<QuestionOption>>();
        }
        if (answerMap.containsKey(optionsId)) {
            answerMap.remove(optionsId);
        }
        answerMap.put(optionsId, options);
        ensureAdapter().setOptionSelectMap(answerMap);
    }

    /**
     * Same replace-and-republish step as onOptionsChanged, for answers delivered as a list.
     */
    @Override
    public void onAnswerListChanged(String id, List<QuestionOption> options) {
        if (answerMap == null) {
            answerMap = new HashMap<String, List<QuestionOption>>();
        }
        answerMap.put(id, options);
        ensureAdapter().setOptionSelectMap(answerMap);
    }

    /**
     * <p>确认要提交的答案</p>
     * <ul>
     *     <li>按钮被点击的时候</li>
     * </ul>
     *
     * @see #onClick(android.view.View)
     */
    protected void confirmSubmit() {
        // 结果中的题的数量
        int count = questions.size();
        // 答案中的题的数量
        int c = 0;

        HashMap<String, List<QuestionOption>> an = answerMap;
        if (an != null && !an.isEmpty()) {
            for (Map.Entry<String, List<QuestionOption>> entry : an.entrySet()) {
                String id = entry.getKey();
                String type = null;

                HashMap<String, String> qt = questionTypes;
                if (qt != null && qt.containsKey(id)) {
                    type = questionTypes.get(id);
                }

                if ("12".equals(type) || "9".equals(type) || "8".equals(type)) {
                    List<QuestionOption> options = entry.getValue();
                    if (options == null || options.isEmpty()) {
                        continue;
                    } else {
                        boolean hasData = false;
                        for (QuestionOption opt : options) {
                            if (!(StringUtils.isEmpty(opt.getAnswerContent()) && (opt.getMedias() == null || opt.getMedias().isEmpty()))) {
                                hasData = true;
                                break;
                            }
                        }
                        if (!hasData) {
                            continue;
                        }
                    }
                }
                c++;
            }
        }

        if (c != count) {
            String msg = getString(R.string.praxis_confirm_title);

            progressDialog = UIAction.createDialog(getActivity());
            progressDialog.setTitle(R.string.tip);
            progressDialog.setMessage(msg);

            // The negative button has no listener, so it only closes the dialog; only the positive
            // button goes on to submitAnswers.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.praxis_confirm_yes), (DialogInterface.OnClickListener) null);

            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.praxis_confirm_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitAnswers();
                }
            });
            progressDialog.show();
        } else {
            submitAnswers();
        }
    }

    /**
     * Creates a one-option entry when the question has none, then writes the value into the first
     * option. answerMap must already exist, which ensureAdapter guarantees after onViewCreated.
     */
    @Override
    public void onValueChanged(String questionId, String value) {
        if (!answerMap.containsKey(questionId)) {
            QuestionOption option = new QuestionOption();
            List<QuestionOption> options = new ArrayList<QuestionOption>();
            options.add(option);
            answerMap.put(questionId, options);
        }
        answerMap.get(questionId).get(0).setAnswerContent(value);
        ensureAdapter().setOptionSelectMap(answerMap);
    }

    /**
     * 提交答案
     *
     * @see #confirmSubmit()
     */
    public void submitAnswers() {
        // Builds the nested answer tree into submitData, which onResult later edits after upload,
        // and shows a loading indicator that stays up until a response or onError.
        submitData = buildSubmitData();
        if (submitData == null) {
            return;
        }

        showLoadingRes(R.string.submitting_data, true);

        // Collects every media path at both nesting levels whose file exists locally, deduplicated
        // by using the path as both key and value. Paths with no local file, such as ones that are
        // already URLs, are not uploaded.
        HashMap<String, String> medias = new HashMap<String, String>();
        List<Question> questions = (List<Question>) (List<?>) submitData.getQuestions();
        if (questions != null && !questions.isEmpty()) {
            for (Question question : questions) {
                List<Question> subList = question.getQuestions();
                if (subList != null && !subList.isEmpty()) {
                    for (Question subQuestion : subList) {
                        List<QuestionOption> optionList = subQuestion.getOptions();
                        if (optionList != null && !optionList.isEmpty()) {
                            for (QuestionOption option : optionList) {
                                List<Media> mediaList = option.getMedias();
                                if (mediaList != null && !mediaList.isEmpty()) {
                                    for (Media media : mediaList) {
                                        String path = media.getPath();
                                        File file = new File(path);
                                        if (file.exists() && !medias.containsKey(path)) {
                                            medias.put(path, path);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                List<QuestionOption> list = question.getOptions();
                if (list != null && !list.isEmpty()) {
                    for (QuestionOption q : list) {
                        List<Media> mediaList = q.getMedias();
                        if (mediaList != null && !mediaList.isEmpty()) {
                            for (Media media : mediaList) {
                                String path = media.getPath();
                                File file = new File(path);
                                if (file.exists()) {
                                    if (!medias.containsKey(path)) {
                                        medias.put(path, path);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 没有多媒体数据，直接上传
        if (medias.isEmpty()) {
            // initHandler is called before each request this fragment sends, here and in onResult
            // and onActivityCreated.
            initHandler();

            submitToServer(getActivity(), getCurrentUserId(), msgId, messageType, groupNumber, loadedFromDb, submitData);
        } else {
            // With local files present, sending is deferred: the upload result arrives in
            // onResult, which rewrites the paths and then calls submitToServer.
            uploadMedia(medias);
        }
    }

    /**
     * Removes the first media in the question's first option whose path equals key, but only if it
     * is a photo; an audio item with the same path stops the search without removing anything.
     */
    @Override
    public void onMediaRemoved(String positionId, String key) {
        if (answerMap == null || answerMap.isEmpty()) {
            return;
        }

        if (!answerMap.containsKey(positionId)) {
            return;
        }

        List<QuestionOption> optionList = answerMap.get(positionId);
        List<Media> medias = optionList.get(0).getMedias();
        if (medias != null && !medias.isEmpty()) {
            for (Media media : medias) {
                String path = media.getPath();
                if (StringUtils.isSameValue(path, key)) {
                    if ("photo".equals(media.getType())) {
                        // Breaking right after removal keeps the for-each iterator from advancing
                        // over the changed list, so no ConcurrentModificationException is thrown.
                        medias.remove(media);
                    }
                    break;
                }
            }
            PraxisListAdapter adapter = ensureAdapter();
            adapter.notifyDataSetChanged();
            adapter.setOptionSelectMap(answerMap);
        }
    }

    /**
     * Same as onValueChanged, except that an existing empty option list is left unchanged instead
     * of being written to.
     */
    @Override
    public void onTextAnswerChanged(String questionId, String answer) {
        if (!answerMap.containsKey(questionId)) {
            QuestionOption option = new QuestionOption();
            List<QuestionOption> options = new ArrayList<QuestionOption>();
            options.add(option);
            answerMap.put(questionId, options);
        }
        List<QuestionOption> options = answerMap.get(questionId);
        if (options == null || options.isEmpty()) {
            return;
        }

        options.get(0).setAnswerContent(answer);
        ensureAdapter().setOptionSelectMap(answerMap);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages arriving after the fragment is detached are ignored.
        if (!isAdded()) {
            return false;
        }
        // 2 is the code given to both JsActionHandler instances, so only bridge messages are
        // handled. Returning false lets the Handler's own handleMessage run, which does nothing
        // for a plain Handler.
        if (msg.what == 2) {
            //获取js传递的参数
            PushMessage pushMessage = (PushMessage) msg.obj;
            if (pushMessage == null) {
                postilView.setVisibility(View.GONE);
                return false;
            }

            if ("POSTIL".equals(pushMessage.getType())) {
                // 批注
                if (postilMap == null || postilMap.isEmpty()) {
                    postilView.setVisibility(View.GONE);
                } else {
                    GroupMessage message = postilMap.get(pushMessage.getId());
                    if (message == null) {
                        postilView.setVisibility(View.GONE);
                    } else {
                        showPostil(message);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Selecting a current index and showing an option title are kept exclusive: this clears the
     * title with -1 and "", while onOptionSelected resets the index to -1.
     */
    @Override
    public void onCurrentIndexChanged(int index) {
        ensureAdapter().setCurrentIndex(index);
        ensureAdapter().setOptionTitle(-1, "");
    }

    /**
     * Task mode requests the sheet asynchronously and merges no local draft. Otherwise the sheet
     * is parsed synchronously; if parsing fails the list stays empty and the header hidden. Drafts
     * are merged before refreshView so the adapter sees the restored answers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!StringUtils.isEmpty(taskId)) {
            initHandler();
            new BookLogic(getActivity().getApplicationContext()).requestReadPraxisList(getCurrentUserId(),taskId,new WeakRefResponseListener(PraxisAnswerFragment.this));
        } else {
            loadAnswerData();
            if (answerSheet == null) {
                return;
            }
            loadLocalAnswers();
            refreshView();
        }
    }

    /**
     * Ignores results once detached and passes non-OK results to the superclass. Request codes
     * match the callers: 1 from onSelectImages, 4 from onRecordAudio, 3 from onInputAnswer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!isAdded()) {
            return;
        }
        if(Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                handleCaptureResult(data);
                break;
            case 4:
                handleAudioResult(data);
                break;
            case 3:
                // The input screen returns the edited question as JSON; data is assumed non-null
                // for this code.
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                Question q = Question.fromJson(text);
                if (q == null) {
                    return;
                }
                List<Question> questions = this.questions;
                if (questions == null || questions.isEmpty()) {
                    return;
                }

                if (answerMap == null) {
                    answerMap = new HashMap<String, List<QuestionOption>>();
                }
                // A question without an id yields an empty positionId and the result is dropped.
                String positionId = q.getId() == null ? "" : String.valueOf(q.getId());
                if (StringUtils.isEmpty(positionId)) {
                    return;
                }
                if (answerMap.containsKey(positionId)) {
                    answerMap.remove(positionId);
                }
                // The returned options replace the stored answer, even when they are null;
                // buildSubmitData skips null lists.
                answerMap.put(positionId, q.getOptions());

                if (answerRemarks == null) {
                    answerRemarks = new HashMap<String, String>();
                }
                if (answerRemarks.containsKey(positionId)) {
                    answerRemarks.remove(positionId);
                }
                answerRemarks.put(positionId, q.getRemark());

                // The edited question replaces the one with the same id in a new list, so the
                // adapter renders the returned version. Example: a returned question with id 7
                // replaces entry 7 in answerMap, in answerRemarks and in questions.
                List<Question> newList = new ArrayList<Question>();
                for (Question que : questions) {
                    if (q.getId() != null && q.getId().equals(que.getId())) {
                        newList.add(q);
                    } else {
                        newList.add(que);
                    }
                }
                this.questions = newList;

                PraxisListAdapter adapter = ensureAdapter();
                adapter.setItems(QuestionInfo2.fromQuestions(this.questions));
                adapter.notifyDataSetChanged();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back button saves the current answers as a draft before leaving; the draft keeps
        // local media paths because nothing is uploaded here, and loadLocalAnswers restores it on
        // the next visit.
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                // 如果有答案则保存
                if (answerSheet != null) {
                    ContentQueries.MessageContent messageContent = ContentQueries.MessageContent.queryMessage(getActivity(), getCurrentUserId(), msgId);
                    Praxis data = buildSubmitData();
                    if (data == null) {
                        // Without a msgId or sheet there is nothing to save, so the screen just
                        // closes.
                        getActivity().onBackPressed();
                        return;
                    }
                    if (messageContent == null) {
                        // A new draft row needs the sheet id; without it nothing is stored but the
                        // screen still closes.
                        if (answerSheet.getId() != null) {
                            ContentQueries.MessageContent.insertMessage(getActivity(), msgId, String.valueOf(answerSheet.getId()), data.toJson(),
                                    getCurrentUserId());
                        }
                    } else {
                        ContentQueries.MessageContent.updateMessageContent(getActivity(), msgId, data.toJson(), getCurrentUserId());
                    }
                }

                getActivity().onBackPressed();
                // The soft keyboard is hidden after onBackPressed, using this fragment's view.
                UiUtils.hideSoftInput(getActivity(), getView());
                break;
            // Both the title bar button and a submit button in the layout start submission, but
            // only once questions are loaded.
            case R.id.title_right_btn:
            case R.id.submit:
                List<Question> questions = this.questions;
                if (questions == null || questions.isEmpty()) {
                    return;
                }

                confirmSubmit();
                break;
        }
    }

    /**
     * Arguments must be non-null. The book fields are only read when "task_id" is present.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        groupNumber = data.getString("group_number");
        msgId = data.getString("msg_id");
        if (data.containsKey("task_id")) {
            taskId = data.getString("task_id");
            bookId = data.getString("book_id");
            bookName = data.getString("book_name");
        }
        if (data.containsKey("message_type")) {
            messageType = data.getString("message_type");
        }

        // Task mode may start without a msgId because it is filled in from the sheet response.
        if(!StringUtils.isEmpty(taskId)) {
            return;
        }
        if (StringUtils.isEmpty(msgId)) {
            finishSelf();
        }
    }

    /**
     * Dismisses the dialog so it does not outlive the view, then clears and drops the answer,
     * audio, remark, annotation, question and upload collections. With adapter set to null, the
     * next ensureAdapter call creates a new adapter and an empty answerMap, so answers not saved
     * as a draft are not kept across view recreation.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        HashMap<String, List<QuestionOption>> answerMap = this.answerMap;
        if (answerMap != null) {
            answerMap.clear();
            this.answerMap = null;
        }
        this.adapter = null;
        HashMap<String, List<Audio>> audioMap = this.audioMap;
        if(audioMap != null) {
            audioMap.clear();
            this.audioMap = null;
        }
        HashMap<String, String> answerRemarks = this.answerRemarks;
        if (answerRemarks != null) {
            answerRemarks.clear();
            this.answerRemarks = null;
        }
        HashMap<String, GroupMessage> postilMap = this.postilMap;
        if (postilMap != null) {
            postilMap.clear();
            this.postilMap = null;
        }
        List<Question> questions = this.questions;
        if (questions != null) {
            questions.clear();
            this.questions = null;
        }
        HashMap<String, FileResp.FileInfo> uploadResults = this.uploadResults;
        if (uploadResults != null) {
            uploadResults.clear();
            this.uploadResults = null;
        }
        HashMap<String, String> uploadPaths = this.uploadPaths;
        if (uploadPaths != null) {
            uploadPaths.clear();
            this.uploadPaths = null;
        }
    }

    /**
     * Required by AbsListView.OnScrollListener; only state changes are used.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state other than idle, touch scrolling or a fling, hides the keyboard so text
        // inputs do not stay open while rows move.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 收起键盘
            UiUtils.hideSoftInput(getActivity(), getView());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // audioMap is rebuilt here because onDestroyView sets it to null.
        if (audioMap == null) {
            audioMap = new HashMap<String, List<Audio>>();
        }

        listView = (ListView) view.findViewById(R.id.list);
        if (StringUtils.isEmpty(taskId)) {
            UIAction.setTitle(this, R.string.praxis_start_answer_title);
        } else {
            UIAction.setTitle(this, R.string.read_praxis_anser_title);
        }
        // The right title button is the submit action and the left one is back; both are routed to
        // onClick.
        UIAction.setRightTextButton(view, R.string.submit, this);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        setupViews();
        // The header is added before setAdapter, which older ListView versions require.
        initHeaderView();
        // ensureAdapter also creates answerMap at this point, before onActivityCreated loads
        // answers into it.
        listView.setAdapter(ensureAdapter());
        listView.setOnItemClickListener(null);
        listView.setOnScrollListener(this);

        // The annotation view is optional: a layout without the stub, or a stub that inflates
        // nothing, leaves postilView null and no JavaScript bridge is installed.
        ViewStub postilStub = (ViewStub) view.findViewById(R.id.postil_stub);
        if (postilStub == null) {
            return;
        }
        View pView = postilStub.inflate();
        if (pView == null) {
            return;
        }
        postilView = (PostilView) pView.findViewById(R.id.postil_view);
        // The bridge is added here because initHeaderView ran before postilView existed.
        if (postilView != null && webView != null) {
            //将批注添加到js接口中去
            jsBridge = new MGWebView.JsActionHandler(handler, 2);
            webView.addJavascriptInterface(jsBridge, "jsObj");
        }
    }

    /**
     * Failure path of the ResultCallback interface: shows a failure toast and hides the loading
     * indicator shown by submitAnswers; nothing is sent.
     */
    @Override
    public void onError() {
        showToastText(R.string.action_failed);
        dismissLoading();
    }

    /**
     * 回填批注的数据，键为批注 id
     * @param result 结果
     */
    private void buildPostilMap(List<cn.soldalix.groups.logic.transport.data.Message> result) {
        // Indexes annotation messages by postil id for handleMessage. An empty or null list keeps
        // the previous map; otherwise the map is cleared and refilled, and on duplicate ids the
        // first message wins.
        if (result == null || result.isEmpty()) {
            return;
        }
        if (postilMap == null) {
            postilMap = new HashMap<String, GroupMessage>();
        }
        postilMap.clear();
        for (cn.soldalix.groups.logic.transport.data.Message message : result) {
            // Messages without an id take the sheet's msgId before being converted into a
            // GroupMessage.
            if (message.getId() == null && answerSheet.getMsgId() != null) {
                message.setId(answerSheet.getMsgId());
            }
            GroupMessage groupMessage = new GroupMessage();
            Utility.fillMessage(getActivity(), groupMessage, message);

            String postId = groupMessage.getPostilId();
            if (postilMap.containsKey(postId)) {
                continue;
            }
            postilMap.put(postId, groupMessage);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses arriving after detach are ignored.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // For 4353, the loading indicator is hidden and a MessageListResp with code 1 leads to the
        // result screen; any other outcome shows the error and closes this screen.
        if (requestId == 4353) {
            dismissLoading();
            BaseResp2 data = (MessageListResp) response.getData();
            if (data == null || data.getCode() != 1) {
                UIAction.handleResponseError(this, getActivity(), response, 0);
                finishSelf();
                return;
            }
            navigateToResult();
        } else if (requestId == 7942) {
            PraxisResp2 data = (PraxisResp2) response.getData();
            if (data == null || data.getCode() != 1) {
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }
            answerSheet = data.getPraxis();
            if (answerSheet == null) {
                return;
            }
            msgId = answerSheet.getMsgId() != null ? String.valueOf(answerSheet.getMsgId()) : msgId;
            questions = (List<Question>) (List<?>) answerSheet.getQuestions();
            refreshView();
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Resets the current index to -1 and shows the title for the chosen option position of that
     * question.
     */
    @Override
    public void onOptionSelected(String questionId, int position) {
        ensureAdapter().setCurrentIndex(-1);
        ensureAdapter().setOptionTitle(position, questionId);
    }

    /**
     * Opens the input screen with the question as JSON and request code 3; the edited question
     * comes back through onActivityResult.
     */
    @Override
    public void onInputAnswer(Question question) {
        if (question == null) {
            return;
        }

        Intent intent = NormalActivity.getInputAnswerIntent(getActivity(), question.toJson(), true);
        startActivityForResult(intent, 3);
    }

    /**
     * @param message 批注的信息
     */
    private void showPostil(GroupMessage message) {
        // Binds the annotation to the view along with this fragment, the current user and the
        // group.
        postilView.bind(this, getCurrentUserId(), groupNumber, message);
    }

    /**
     * Replaces the stored answer for the question and republishes the map, like onOptionsChanged.
     */
    @Override
    public void onAnswerSelected(String questionId, List<QuestionOption> options) {
        if (answerMap == null) {
            answerMap = new HashMap<String, List<QuestionOption>>();
        }
        if (answerMap.containsKey(questionId)) {
            answerMap.remove(questionId);
        }
        answerMap.put(questionId, options);
        ensureAdapter().setOptionSelectMap(answerMap);
    }

    /**
     * Remembers the media view and question id that handleCaptureResult will update, and
     * preselects the question's current photos in the picker. Camera capture is enabled, at most 9
     * images can be chosen, and the result returns with request code 1.
     */
    @Override
    public void onSelectImages(QuestionAnswerMediaView v, String positiondId) {
        this.mediaView = v;
        currentItemId = positiondId;
        ArrayList<String> checkedPhotos = null;
        if (answerMap != null && answerMap.containsKey(positiondId)) {
            List<QuestionOption> optionList = answerMap.get(positiondId);
            QuestionOption option = optionList.get(0);
            if (option != null) {
                List<Media> mediaList = option.getMedias();
                checkedPhotos = new ArrayList<String>();
                if (mediaList != null && !mediaList.isEmpty()) {
                    for (Media media : mediaList) {
                        if ("photo".equals(media.getType())) {
                            checkedPhotos.add(media.getPath());
                        }
                    }
                }
            }
        }

        // With no existing photos the picker receives null instead of an empty array.
        String[] paths = null;
        if (checkedPhotos != null && !checkedPhotos.isEmpty()) {
            paths = checkedPhotos.toArray(new String[checkedPhotos.size()]);
        }
        Intent intent = SelectImages.createIntent(getActivity(), paths);
        SelectImages.setShowCamera(intent, true);
        SelectImages.setMaxCount(intent, 9);
        startActivityForResult(intent, 1);
    }

    /**
     * 处理拍照和多选图片返回的数据
     *
     * @param data 需要的数据
     *
     * @see #onActivityResult(int, int, android.content.Intent)
     */
    private void handleCaptureResult(Intent data) {
        // Handles two result shapes. "capture_path" appends one new photo to the question's
        // current media. Otherwise "selected_paths" replaces all photos with the selection while
        // keeping copies of the audio items. In both cases the adapter is refreshed at the end.
        if(mediaView == null) {
            return;
        }
        if (data == null) {
            return;
        }

        if (data.hasExtra("capture_path")) {
            String path = data.getStringExtra("capture_path");
            // A missing or non-existent capture file shows a failure toast and changes nothing.
            if (StringUtils.isEmpty(path)) {
                showToastText(R.string.action_failed);
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                showToastText(R.string.action_failed);
                return;
            }
            // The images shown in the media view are rebuilt from the existing photos plus the new
            // one, so the view shows the full set.
            ArrayList<Image> images = new ArrayList<Image>();

            List<QuestionOption> optionList = null;
            QuestionOption option = null;
            List<Media> mediaList = null;

            if (answerMap != null && answerMap.containsKey(currentItemId)) {
                optionList = answerMap.get(currentItemId);
                option = optionList.get(0);
                if (option != null) {
                    mediaList = option.getMedias();
                    if (mediaList != null && !mediaList.isEmpty()) {
                        for (Media media : mediaList) {
                            if (media.getType().equals("photo")) {
                                Image image = new Image();
                                image.setLocalUri(media.getPath());
                                images.add(image);
                            }
                        }
                    }
                }
            }

            if (optionList == null) {
                optionList = new ArrayList<QuestionOption>();
            }
            if (option == null) {
                option = new QuestionOption();
                optionList.add(option);
            }

            if (mediaList == null) {
                mediaList = new ArrayList<Media>();
            }
            // An existing media list is appended to in place, so the stored answer changes without
            // a new put; only a question with no entry yet is added to answerMap.
            option.setMedias(mediaList);
            Media photoMedia = new Media();
            photoMedia.setPath(path);
            File dataFile = new File(path);
            photoMedia.setType("photo");
            photoMedia.setName(dataFile.getName());
            photoMedia.setLength(String.valueOf(dataFile.length()));
            mediaList.add(photoMedia);

            if(!answerMap.containsKey(currentItemId)) {
                answerMap.put(currentItemId, optionList);
            }

            Image image = new Image();
            image.setLocalUri(path);
            images.add(image);

            mediaView.setImages(images);
        } else {
            // 照片的路径
            String[] paths = data.getStringArrayExtra("selected_paths");
            // An empty selection returns without clearing the current photos.
            if (paths == null || paths.length <= 0) {
                return;
            }

            ArrayList<Image> images = new ArrayList<Image>();
            List<Media> medias = new ArrayList<Media>();
            // Selected paths whose file no longer exists are skipped. Example: stored [photo a,
            // audio r] with selection [b, c] becomes [b, c, copy of r], and a is dropped unless it
            // was selected again.
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    Image img = new Image();
                    img.setLocalUri(path);
                    images.add(img);

                    Media photoMedia = new Media();
                    photoMedia.setType("photo");
                    photoMedia.setPath(path);
                    photoMedia.setName(file.getName());
                    photoMedia.setLength(String.valueOf(file.length()));
                    medias.add(photoMedia);
                }
            }
            mediaView.setImages(images);

            List<QuestionOption> optionList = null;
            if (answerMap != null && answerMap.containsKey(currentItemId)) {
                optionList = answerMap.get(currentItemId);
                QuestionOption option = optionList.get(0);
                if (option != null) {
                    List<Media> mediaList = option.getMedias();
                    if (mediaList != null && !mediaList.isEmpty()) {
                        for (Media media : mediaList) {
                            if (media.getType().equals("audio")) {
                                Media mm = new Media();
                                mm.setPath(media.getPath());
                                mm.setType("audio");
                                mm.setName(media.getName());
                                mm.setLength(String.valueOf(media.getLength()));
                                medias.add(mm);
                            }
                        }
                    }
                }
            }

            // A question with no stored answer gets a fresh single-option list to hold the media.
            if (optionList == null || optionList.isEmpty()) {
                optionList = new ArrayList<QuestionOption>();
                optionList.add(new QuestionOption());
            }

            QuestionOption option = optionList.get(0);
            option.setMedias(medias);

            // 回填结果
            if (!optionList.isEmpty()) {
                optionList.clear();
            }
            optionList.add(option);
            answerMap.put(currentItemId, optionList);
        }

        PraxisListAdapter adapter = ensureAdapter();
        adapter.notifyDataSetChanged();
        adapter.setOptionSelectMap(answerMap);
    }

    /**
     * Remembers the media view and question id for handleAudioResult and passes the question's
     * earlier Audio list, or null, back to the recorder. The sheet title is sent as the paper id,
     * so answerSheet must be loaded; the result returns with request code 4.
     */
    @Override
    public void onRecordAudio(QuestionAnswerMediaView v, Question question, String questionId) {
        this.mediaView = v;
        currentItemId = questionId;

        ArrayList<Audio> audios = null;
        if (audioMap != null && audioMap.containsKey(questionId)) {
            audios = (ArrayList<Audio>) audioMap.get(questionId);
        }
        String paperId = answerSheet.getTitle();
        String audioPath = question.getAudioPath();
        Intent intent = NormalActivity.getRecordAudioIntent(getActivity(), paperId, audioPath);
        intent.putExtra("audio_list", audios);
        startActivityForResult(intent, 4);
    }

    // 上传文件的返回结果
    @Override
    public void onResult(HashMap<String, FileResp.FileInfo> results) {
        // Receives upload results keyed by local path. Without submitData nothing is sent.
        this.uploadResults = results;
        if (submitData == null) {
            return;
        }

        HashMap<String, FileResp.FileInfo> uploadResults = this.uploadResults;
        // Every media whose local file still exists and that has a non-null result gets its path
        // replaced by the uploaded URL, at both nesting levels. Media without a result keep their
        // local path, and an empty result map sends submitData unchanged.
        if (uploadResults != null && !uploadResults.isEmpty()) {
            List<Question> questions = (List<Question>) (List<?>) submitData.getQuestions();
            if (questions != null && !questions.isEmpty()) {
                for (Question question : questions) {
                    List<Question> subQuestions = question.getQuestions();
                    if (subQuestions != null && !subQuestions.isEmpty()) {
                        for (Question subQuestion : subQuestions) {
                            List<QuestionOption> options = subQuestion.getOptions();
                            if (options != null && !options.isEmpty()) {
                                for (QuestionOption option : options) {
                                    List<Media> mediaList = option.getMedias();
                                    if (mediaList != null && !mediaList.isEmpty()) {
                                        for (Media media : mediaList) {
                                            String path = media.getPath();
                                            File file = new File(path);
                                            if (!file.exists()) {
                                                continue;
                                            }
                                            if (uploadResults.containsKey(path)
                                                    && uploadResults.get(path) != null) {
                                                String p = uploadResults.get(path).getUrl();
                                                media.setPath(p);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    List<QuestionOption> options = question.getOptions();
                    if (options != null && !options.isEmpty()) {
                        for (QuestionOption option : options) {
                            List<Media> mediaList = option.getMedias();
                            if (mediaList != null && !mediaList.isEmpty()) {
                                for (Media media : mediaList) {
                                    String path = media.getPath();
                                    File file = new File(path);
                                    if (!file.exists()) {
                                        continue;
                                    }
                                    if (uploadResults.containsKey(path)
                                            && uploadResults.get(path) != null) {
                                        String p = uploadResults.get(path).getUrl();
                                        media.setPath(p);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Sending continues here for the upload case, using the submitData just edited.
        initHandler();

        submitToServer(getActivity(), getCurrentUserId(), msgId, messageType, groupNumber, loadedFromDb, submitData);
    }
}

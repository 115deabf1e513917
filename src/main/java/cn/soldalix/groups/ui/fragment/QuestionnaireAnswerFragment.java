/*
 * Lets a user answer a questionnaire loaded for msgId and submit it, uploading any picked images
 * and files first. The questionnaire arrives in handleResponse and is bound to the header and to
 * AnswerAdapter. Each row's input view reports edits back through listener callbacks, which
 * rewrite answerMap, a map from question id to chosen options that the adapter holds by reference.
 * Submitting first checks statistics minimums and requires an answer for every question. It then
 * uploads media one question and one file at a time, each upload response starting the next. Once
 * every question with media is in completedItems, submitAnswers runs again and sends one
 * QuestionInfo built from answerMap.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.loader.MediaQuery.MediaItem;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.QuestionMediaView;
import cn.soldalix.groups.ui.view.QuestionScoreGridView;
import cn.soldalix.groups.ui.view.QuestionStaticInputView;
import cn.soldalix.groups.ui.view.QuestionnaireEssayInputView;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireOptionSelectView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hosts the answer list and acts as the listener for every row type, so all answer edits land in
 * one answerMap. The protected hooks usesAlternateLabel, allowMediaPick, setAnswerScore,
 * onItemsLoaded and sendSubmit let subclasses change labels, media picking, minimum handling and
 * the submit request.
 */
@FragmentName("QuestionnaireAnswerFragment")
public class QuestionnaireAnswerFragment extends BaseFragment2 implements View.OnClickListener,
        QuestionStaticInputView.InputImproveListener, QuestionStaticInputView.InputListener,
        QuestionnaireEssayInputView.EssayInputListener, QuestionnaireOptionSelectView.OptionSelectListener,
        QuestionScoreGridView.ScoreSelectListener, BackPressListener, QuestionMediaView.MediaViewClickListener {
    /**
     * Read from the arguments in onCreate, shown as the subtitle and passed on to the result
     * screen after a successful submit.
     */
    private String groupName;
    protected ListView listView;
    private View headerView;
    private TextView titleView;
    private TextView contentView;

    private String pageTitle;

    /**
     * Adapter position of the location row tapped last, read from the row's tag in onClick and
     * used when the picker returns with request code 100.
     */
    private int clickedPosition;
    /**
     * Holds one entry per answered question, so its size is the answered count that submitAnswers
     * compares with the question count. Every callback removes the question's entry before adding,
     * so an edit replaces the earlier answer rather than adding to it.
     */
    protected HashMap<Long, ArrayList<QuestionInfo.Option>> answerMap = new HashMap<>();
    private AnswerAdapter answerAdapter;

    /**
     * Set by bindQuestionnaire and null until the detail response arrives; submitAnswers and
     * saveMediaSelection return early while it is null.
     */
    protected QuestionInfo.Questionnaire questionnaire;
    /**
     * Questions whose media was picked, keyed by id. Being a LinkedHashMap, it keeps the order of
     * the first pick, and picking again for the same question overwrites the entry in its old
     * slot.
     */
    protected Map<Long, QuestionInfo.Question> questionItems;
    /**
     * Questions whose media uploads have finished. It is created lazily in submitAnswers and kept
     * across failed attempts; its size against questionItems decides whether uploads remain.
     */
    protected List<QuestionInfo.Question> completedItems;

    /**
     * Index into currentItem.answerMedias of the file being uploaded; reset to 0 for each question
     * in processPendingUploads and advanced by each successful upload response.
     */
    private int mediaIndex;
    /**
     * Request code of the last media pick; saveMediaSelection reads 257 as images and 258 as
     * files.
     */
    private int mediaRequestCode;
    /**
     * Media view that started the last pick; it gets every onActivityResult before its selection
     * is copied onto the question.
     */
    private QuestionMediaView mediaView;
    /**
     * Question whose media is being uploaded; each upload response writes the server file id into
     * its answerMedias.
     */
    private QuestionInfo.Question currentItem;

    /** 群号 */
    protected String groupNumber;
    /**
     * Identifies the questionnaire to load and submit; empty closes the fragment, and
     * submitAnswers needs it to parse as a long.
     */
    protected String msgId;

    /**
     * Keeps the cancel-edit dialog so onDestroyView can close it if it is still showing.
     */
    private AlertDialogExt progressDialog;

    /**
     * Returns true to consume back while any answer exists, showing the cancel-edit dialog
     * instead; with no answers it returns false and the activity handles back as usual.
     */
    @Override
    public boolean onBackPressed() {
        if (hasAnswers()) {
            progressDialog = UIAction.createCancelEditDialog(getActivity(), this);
            progressDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Creates the adapter once and wires this fragment in as every row listener. The adapter gets
     * the fragment's answerMap reference, so later puts and removes show up in it without copying.
     */
    protected AnswerAdapter getAnswerAdapter() {
        if (answerAdapter == null) {
            answerAdapter = new AnswerAdapter(getActivity());
            answerAdapter.setAnswerMap(answerMap);
            answerAdapter.setInputListener(this);
            answerAdapter.setStaticsListener(this);
            answerAdapter.setEssayListener(this);
            answerAdapter.setOptionListener(this);
            answerAdapter.setScoreListener(this);
        }
        return answerAdapter;
    }

    /**
     * Runs the submit in stages and is re-entered by processPendingUploads when uploads end. It
     * returns without sending when there is no questionnaire or no question, when validateAnswers
     * returns true, or when any question lacks an answer. For example, 5 questions with 3 map
     * entries show the tip with 2 remaining.
     */
    protected void submitAnswers() {
        if (questionnaire == null) {
            return;
        }
        List<QuestionInfo.Question> questionList = questionnaire.getQuestions();
        if (questionList == null || questionList.isEmpty()) {
            return;
        }

        if (validateAnswers(questionList)) {
            return;
        }

        int itemCount = questionList.size();
        int answeredCount = answerMap != null && !answerMap.isEmpty() ? answerMap.size() : 0;

        if (itemCount != answeredCount) {
            showMessage(getString(R.string.questionnaire_submit_tip,
                    itemCount - answeredCount));
            return;
        }

        // The loading state lasts through the whole upload chain; processPendingUploads dismisses
        // it just before calling back here, and this line shows it again for the final send.
        showLoadingRes(R.string.submitting_data, false);

        // Because completedItems is created only once, a later submit after a failed upload
        // resumes with the questions not yet completed.
        if (completedItems == null) {
            completedItems = new ArrayList<>(questionItems.size());
        }

        // While some question with picked media has not finished, control passes to the upload
        // chain and this call ends; the chain calls submitAnswers again when all are done.
        if (Utility.isMapNotEmpty(questionItems)) {
            if (completedItems.size() != questionItems.size()) {
                processPendingUploads(questionItems);
                return;
            }
        }

        // Builds a new payload with only ids and answered options rather than sending the loaded
        // questionnaire. msgId must be decimal text, or Long.parseLong throws
        // NumberFormatException.
        QuestionInfo questionInfo = new QuestionInfo();
        QuestionInfo.Questionnaire questionnaire = new QuestionInfo.Questionnaire();
        questionnaire.setId(this.questionnaire.getId());
        questionnaire.setMsgId(Long.valueOf(Long.parseLong(msgId)));

        List<QuestionInfo.Question> questions = new ArrayList<>();
        Set<Map.Entry<Long, ArrayList<QuestionInfo.Option>>> set = answerMap.entrySet();
        for (Map.Entry<Long, ArrayList<QuestionInfo.Option>> entry : set) {
            QuestionInfo.Question question = new QuestionInfo.Question();
            Long id = entry.getKey();
            // A question's uploaded media rides on the first option of its answer, so such a
            // question needs a non-empty option list in answerMap. By now answerMedias holds
            // server file ids written by the upload responses.
            QuestionInfo.Question xx = questionItems.get(id);
            if (xx != null) {
                if (Utility.isNotEmpty(xx.answerMedias)) {
                    ArrayList<QuestionInfo.Option> option = entry.getValue();
                    option.get(0).answerMedias = xx.answerMedias;
                }
            }
            question.setId(id);
            question.setOptions(entry.getValue());
            questions.add(question);
        }

        questionnaire.setQuestions(questions);
        questionInfo.setQuestionnaire(questionnaire);
        initHandler();
        sendSubmit(questionInfo);
    }

    /**
     * The detail response comes back through handleResponse, which binds it.
     */
    protected void loadQuestionnaire() {
        MessageManager.getInstance(getAppContext()).requestQuestionnaireDetail(
                getCurrentUserId(), msgId, new WeakRefResponseListener(this));
    }

    /**
     * Called by the statistics input view and by validateAnswers when a value misses its minimum;
     * only a toast is shown.
     */
    @Override
    public void onInputOverflow() {
        showToastText(R.string.questionnaire_statics_input_tip);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_input_list_view, container, false);
    }

    /**
     * Called by a row to drop its answer; the map is handed to the adapter again so it stays in
     * step.
     */
    @Override
    public void clearAnswer(Long id) {
        if (answerMap == null) {
            return;
        }
        removeAnswer(id);
        getAnswerAdapter().setAnswerMap(answerMap);
    }

    /**
     * An empty msgId closes the fragment at once. Otherwise questionItems starts empty before
     * loading, so no media selection carries over.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (StringUtils.isEmpty(msgId)) {
            finishSelf();
        } else {
            questionItems = new LinkedHashMap<>();
            initHandler();
            loadQuestionnaire();
        }
    }

    /**
     * Every result first goes to the media view that started a pick, and its selection is copied
     * onto the question, whatever the request or result code. A RESULT_OK with request code 100 is
     * the location picker's answer for the tapped row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (mediaView != null) {
            mediaView.onActivityResult(requestCode, resultCode, data);
            saveMediaSelection();
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    // The do/while(false) lets a null intent break out without touching the
                    // answer.
                    Intent in = data;
                    do {
                        if (in == null) {
                            break;
                        }

                        String address = data.getStringExtra("address");
                        double latitude = data.getDoubleExtra("latitude", 0);
                        double longitude = data.getDoubleExtra("longitude", 0);
                        String name = data.getStringExtra("name");

                        // The extra "name" is stored as address and the extra "address" as title;
                        // the map row later shows title above address. Missing coordinates default
                        // to 0.
                        QuestionInfo.MapInfo mapInfo = new QuestionInfo.MapInfo();
                        mapInfo.address = name;
                        mapInfo.title = address;
                        mapInfo.point = new QuestionInfo.MapPointInfo();
                        mapInfo.point.lat = latitude;
                        mapInfo.point.lng = longitude;

                        // clickedPosition is the raw adapter position taken from the row tag, so
                        // getItem returns that question directly.
                        QuestionInfo.Question question = answerAdapter.getItem(clickedPosition);
                        ArrayList<QuestionInfo.Option> optionList = (ArrayList<QuestionInfo.Option>) question.getOptions();

                        if (optionList == null) {
                            optionList = new ArrayList<>(1);
                            question.setOptions(optionList);
                        }

                        // The question's own option list is emptied and given one JSON option, and
                        // that same list object goes into answerMap, so the rebound row reads the
                        // new location from it.
                        optionList.clear();

                        QuestionInfo.Option option = new QuestionInfo.Option();
                        option.setContent(mapInfo.toJson());
                        optionList.add(option);

                        answerMap.put(question.getId(), optionList);

                        answerAdapter.notifyDataSetChanged();

                    } while (false);
                    break;
                }
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The back button goes through the activity's back handling, so an answered form still shows
     * the cancel dialog; the confirm button submits and a location row opens the picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.title_right_img_btn:
                submitAnswers();
                break;

            case R.id.item: {
                // The tag is the Integer position set on itemLayout in createView.
                clickedPosition = (Integer) v.getTag();
                Intent intent = BaseSearchLocation.newIntent(getActivity());
                intent.putExtra("extra_support_search", true);
                startActivityForResult(intent, 100);
                break;
            }
        }
    }


    /**
     * Needs an arguments bundle, as getArguments() is used without a null check. Any of the four
     * strings may be absent; a missing title falls back to the default in onViewCreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        msgId = args.getString("msg_id");
        pageTitle = args.getString("title");
    }

    /**
     * A dialog still open when the view goes is closed and the reference dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * The header is added before setAdapter; on older platform versions ListView rejects headers
     * added after an adapter is set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, StringUtils.isNotEmpty(pageTitle)?pageTitle:getString(R.string.questionnaire_detail_title));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        UIAction.setSubTitleText(this, groupName);

        listView = (ListView) view.findViewById(R.id.list);

        initHeaderView();

        listView.setAdapter(getAnswerAdapter());
    }

    /**
     * A null questionnaire removes the header and leaves the list empty. onItemsLoaded runs before
     * the adapter gets the items, so a subclass can adjust them first.
     */
    protected void bindQuestionnaire(QuestionInfo.Questionnaire entity) {
        if (entity == null) {
            listView.removeHeaderView(headerView);
            return;
        }
        questionnaire = entity;
        String title = questionnaire.getTitle();
        String content = questionnaire.getExplain();
        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (StringUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }

        List<QuestionInfo.Question> items = questionnaire.getQuestions();
        onItemsLoaded(items);

        AnswerAdapter adapter = getAnswerAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on the request id of the finished request; ids not handled here go to the base
     * class.
     */
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Only code 1 counts as a successful submit: it sends a local broadcast, opens the
            // result screen with the same title and closes this one. Any other result shows the
            // message and leaves the answers in place.
            case 1060: {
                dismissLoading();
                BaseResp2 r = (BaseResp2) response.getData();
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }

                Intent intent = new Intent("cn.soldalix.school.action.PRAXIS_SUBMIT_SUCCESS");
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);

                Intent i = NormalActivity.newQuestionnaireResultIntent(getActivity(), groupNumber, groupName, msgId);
                if (StringUtils.isNotEmpty(pageTitle)) {
                    i.putExtra("title", pageTitle);
                }
                startActivity(i);
                finishSelf();
                break;
            }

            // Binds the loaded questionnaire; a null body shows the response message and leaves
            // the list empty.
            case 1077: {
                QuestionInfo r = (QuestionInfo) response.getData();
                if (r == null) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                bindQuestionnaire(r.getQuestionnaire());
                break;
            }

            // Upload result. On failure loading is dismissed and the chain stops; completedItems
            // is unchanged, so the next submit starts this question again from its first media.
            case 768: {
                FileResp r = (FileResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    dismissLoading();
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }

                FileResp.FileInfo fileInfo = r.getFile();
                if (fileInfo == null || StringUtils.isEmpty(fileInfo.getId())) {
                    dismissLoading();
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }

                // The server id replaces the local path held in fileId. With 3 media, the
                // responses for index 0 and 1 move on to the next file; at index 2, equal to size
                // - 1, the question is completed and the chain moves to the next question.
                List<Media> medias = currentItem.answerMedias;
                Media media = medias.get(mediaIndex);
                media.setFileId(fileInfo.getId());
                media.setRemark(fileInfo.getRemark());
                if (mediaIndex == (medias.size() - 1)) {
                    completedItems.add(currentItem);
                    processPendingUploads(questionItems);
                    return;
                }

                mediaIndex++;
                uploadMedia(currentItem);
                break;
            }

            default: {
                super.handleResponse(response);
            }
        }
    }

    /**
     * True when at least one question has an answer entry.
     */
    private boolean hasAnswers() {
        return answerMap != null && !answerMap.isEmpty();
    }

    /**
     * Recreates the map only if it is null; the callers then pass it to the adapter again.
     */
    private void ensureAnswerMap() {
        if (answerMap == null) {
            answerMap = new HashMap<>();
        }
    }

    /**
     * Removing an absent id is a no-op.
     */
    private void removeAnswer(Long id) {
        if (answerMap.containsKey(id)) {
            answerMap.remove(id);
        }
    }

    /**
     * Converts picked images, then files, into Media once per question; on later passes
     * answerMedias is already set and reused. The selection lists are cleared, so each is
     * converted only once, and the upload starts at the current mediaIndex.
     */
    private void prepareMediaUpload(QuestionInfo.Question item) {
        currentItem = item;
        if (Utility.isEmpty((Collection<?>) currentItem.answerMedias)) {
            ArrayList<Media> items = new ArrayList<>();
            List<Image> imageList = currentItem.selectImages;
            if (Utility.isNotEmpty((Collection<?>) imageList)) {
                collectMedia(items, imageList, null, "photo");
            }
            List<MediaItem> fileList = currentItem.selectFiles;
            if (Utility.isNotEmpty((Collection<?>) fileList)) {
                collectMedia(items, null, fileList, "file");
            }
            currentItem.selectImages = null;
            currentItem.selectFiles = null;
            currentItem.answerMedias = items;
        }
        uploadMedia(currentItem);
    }

    /**
     * Checks statistics answers (type "4") against their minimum, stored as startValue by
     * setAnswerScore. First the answers in the adapter's map are checked: any type "4" answer with
     * content reports an overflow and stops when its value is too low, and otherwise sets
     * validated, which skips the second pass. The second pass checks each question's own first
     * option instead and stops at the first one that is empty or below its minimum. Content must
     * parse as a number in the first pass and as an int in the second.
     */
    protected boolean validateAnswers(List<QuestionInfo.Question> questionList) {
        boolean validated = false;

        AnswerAdapter adapter = getAnswerAdapter();
        // This is the same map instance the fragment holds, since the adapter only stores the
        // reference it was given.
        HashMap<Long, ArrayList<QuestionInfo.Option>> answerMap = adapter.getAnswerMap();
        Collection<ArrayList<QuestionInfo.Option>> collection = answerMap.values();
        do {
            for (ArrayList<QuestionInfo.Option> optionList : collection) {
                if (!Utility.isEmpty((Collection<?>) optionList)) {
                    if (optionList.size() > 0) {
                        QuestionInfo.Option option = optionList.get(0);
                        if ("4".equals(option.getType())) {
                            String content = option.getContent();
                            if (StringUtils.isNotEmpty(content)) {
                                double answerLength = Double.parseDouble(content);
                                if (answerLength < option.getStartValue()) {
                                    onInputOverflow();
                                    return true;
                                }
                                validated = true;
                            }
                        }
                    }
                }
            }
        }while (false);

        if (!validated) {
            for (QuestionInfo.Question question : questionList) {
                List<QuestionInfo.Option> optionList = question.getOptions();
                if (!Utility.isEmpty((Collection<?>) optionList)) {
                    if (optionList.size() > 0) {
                        if ("4".equals(question.getType())) {
                            QuestionInfo.Option option = optionList.get(0);
                            String content = option.getContent();
                            if (!StringUtils.isEmpty(content) && Integer.parseInt(content) >= option.getStartValue()) {
                                continue;
                            }
                            onInputOverflow();
                            return true;
                        }
                    }
                }
            }
        }

        // False means nothing blocked submission; submitAnswers stops whenever this returns true.
        return false;
    }

    /**
     * Reads only the list matching key, so each call handles photos or files. Photos are
     * compressed first and the compressed path is used. Empty paths and missing files are skipped
     * silently, so there can be fewer Media than picked items. fileId holds the local path until
     * the upload replaces it; size is the file length in bytes as text.
     */
    private void collectMedia(List<Media> items, List<Image> imageList, List<MediaItem> fileList, String key) {
        if ("photo".equals(key)) {
            if (Utility.isEmpty((Collection<?>) imageList)) {
                return;
            }

            for (Image image : imageList) {
                String localUri = image.getLocalUri();
                String path = ImageUtils.compressImage(getActivity(), localUri);
                if (StringUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                Media entity = new Media();
                entity.setType(key);
                entity.setFileId(file.getPath());
                entity.setFileName(file.getName());
                entity.setSize(String.valueOf(file.length()));
                entity.setStatus("1");
                items.add(entity);
            }

        } else if ("file".equals(key)) {
            if (Utility.isEmpty((Collection<?>) fileList)) {
                return;
            }

            for (MediaItem item : fileList) {
                String path = item.getPath();
                if (StringUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                Media entity = new Media();
                entity.setType(key);
                entity.setFileId(file.getPath());
                entity.setFileName(file.getName());
                entity.setSize(String.valueOf(file.length()));
                entity.setStatus("1");
                items.add(entity);
            }
        }
    }

    /**
     * Remembers the focused row and passes it to the input views on their next bind.
     */
    @Override
    public void onFocused(int position) {
        AnswerAdapter adapter = getAnswerAdapter();
        adapter.setFocusPosition(position);
    }

    /**
     * Statistics answer from a decimal input: type "4", the value as text and a minimum set from
     * len. For value 2.5 and len 3, content is "2.5" and startValue 3, so validateAnswers later
     * rejects it because 2.5 < 3.
     */
    @Override
    public void onValueChanged(Long questionId, Long optionId, double value, int len) {
        ensureAnswerMap();
        removeAnswer(questionId);
        QuestionInfo.Option option = new QuestionInfo.Option();
        option.setType("4");
        option.setId(optionId);
        option.setContent(String.valueOf(value));
        setAnswerScore(len, option);
        ArrayList<QuestionInfo.Option> items = new ArrayList<>();
        items.add(option);
        answerMap.put(questionId, items);
        AnswerAdapter adapter = getAnswerAdapter();
        adapter.setAnswerMap(answerMap);
    }

    /**
     * By default the len reported by the input view becomes the option's minimum; subclasses can
     * override this.
     */
    protected void setAnswerScore(int len, QuestionInfo.Option option) {
        option.setStartValue(len);
    }

    /**
     * Same as the double version, but String.valueOf(int) gives text such as "7" rather than
     * "7.0".
     */
    @Override
    public void onValueChanged(Long questionId, Long optionId, int value, int len) {
        ensureAnswerMap();
        removeAnswer(questionId);
        QuestionInfo.Option option = new QuestionInfo.Option();
        option.setType("4");
        option.setId(optionId);
        option.setContent(String.valueOf(value));
        setAnswerScore(len, option);
        ArrayList<QuestionInfo.Option> items = new ArrayList<>();
        items.add(option);
        answerMap.put(questionId, items);
        AnswerAdapter adapter = getAnswerAdapter();
        adapter.setAnswerMap(answerMap);
    }

    /**
     * Clearing a statistics value removes the question's entry, so it counts as unanswered again.
     */
    @Override
    public void onValueCleared(Long questionId) {
        if (answerMap == null) {
            return;
        }
        removeAnswer(questionId);
        AnswerAdapter adapter = getAnswerAdapter();
        adapter.setAnswerMap(answerMap);
    }

    /**
     * Same removal for rows that report a cleared answer.
     */
    @Override
    public void onAnswerCleared(Long questionId) {
        if (answerMap == null) {
            return;
        }
        removeAnswer(questionId);
        getAnswerAdapter().setAnswerMap(answerMap);
    }

    /**
     * Essay answer: one option holding the text. No type is set, so validateAnswers never checks
     * it.
     */
    @Override
    public void onValueChanged(Long id, Long optionId, String content) {
        ensureAnswerMap();
        removeAnswer(id);
        QuestionInfo.Option option = new QuestionInfo.Option();
        option.setId(optionId);
        option.setContent(content);
        ArrayList<QuestionInfo.Option> items = new ArrayList<>();
        items.add(option);
        answerMap.put(id, items);
        AnswerAdapter adapter = getAnswerAdapter();
        adapter.setAnswerMap(answerMap);
    }

    /**
     * Score answer: one option whose content is the score as text, such as "4".
     */
    @Override
    public void onScoreSelected(Long id, Long optionId, int value) {
        ensureAnswerMap();
        removeAnswer(id);
        QuestionInfo.Option option = new QuestionInfo.Option();
        option.setId(optionId);
        option.setContent(String.valueOf(value));
        ArrayList<QuestionInfo.Option> items = new ArrayList<>();
        items.add(option);
        answerMap.put(id, items);
        AnswerAdapter adapter = getAnswerAdapter();
        adapter.setAnswerMap(answerMap);
    }

    /**
     * Choice answer: one option per chosen id, with no content. An empty or null list leaves the
     * question without an entry, so submitAnswers counts it as missing.
     */
    @Override
    public void saveOptionAnswer(Long id, ArrayList<Long> answers) {
        ensureAnswerMap();
        removeAnswer(id);
        if (answers == null || answers.isEmpty()) {
            return;
        }

        ArrayList<QuestionInfo.Option> items = new ArrayList<>();
        for (Long answerOptionId : answers) {
            QuestionInfo.Option option = new QuestionInfo.Option();
            option.setId(answerOptionId);
            items.add(option);
        }

        answerMap.put(id, items);

        AnswerAdapter adapter = getAnswerAdapter();
        adapter.setAnswerMap(answerMap);
    }

    /**
     * Keeps the view and code until the pick returns in onActivityResult.
     */
    @Override
    public void onMediaSelected(int requestCode, View item, QuestionMediaView entity) {
        mediaView = entity;
        mediaRequestCode = requestCode;
    }

    /**
     * Default lets essay rows pick media; subclasses can return false to turn it off.
     */
    protected boolean allowMediaPick() {
        return true;
    }

    /**
     * The header cannot be selected; the divider height comes from the page padding dimension.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.questionnaire_detail_header_view, listView, false);
        titleView = (TextView) headerView.findViewById(R.id.title);
        contentView = (TextView) headerView.findViewById(R.id.content);
        listView.addHeaderView(headerView, listView, false);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.page_padding_top));
    }

    /**
     * The media view's tag is the adapter position + 1, so position - 1 gives the question's
     * index. The question goes into questionItems so submitAnswers uploads its media; images and
     * files are stored in separate fields, so picking one kind leaves the other in place.
     */
    private void saveMediaSelection() {
        int position = (Integer) mediaView.getTag();
        if (questionnaire == null) {
            return;
        }
        List<QuestionInfo.Question> list = questionnaire.getQuestions();
        if (Utility.isEmpty((Collection<?>) list)) {
            return;
        }
        QuestionInfo.Question item = list.get(position - 1);
        item.getOptions();
        if (mediaRequestCode == 257) {
            item.selectImages = mediaView.getImages();
        } else if (mediaRequestCode == 258) {
            item.selectFiles = mediaView.getFiles();
        }
        questionItems.put(item.getId(), item);
    }

    /**
     * Sends the Media at mediaIndex using its local path. An empty list completes the question at
     * once; nothing is sent when the index is past its end.
     */
    private void uploadMedia(QuestionInfo.Question item) {
        List<Media> medias = item.answerMedias;
        if (medias == null || medias.isEmpty()) {
            completedItems.add(item);
            processPendingUploads(questionItems);
            return;
        }
        if (mediaIndex >= medias.size()) {
            return;
        }
        Media media = medias.get(mediaIndex);
        initHandler();
        FileManager.getInstance(getActivity()).upload(media.getFileId(), media.getType(), null, null,
                createWeakResponseListener());
    }

    /**
     * The submit response comes back to handleResponse.
     */
    protected void sendSubmit(QuestionInfo questionInfo) {
        MessageManager.getInstance(getAppContext()).requestSubmitQuestionnaire(getCurrentUserId(), questionInfo, new WeakRefResponseListener(this));
    }

    /**
     * Uploads one question's media at a time. It picks the first entry of questionItems not yet in
     * completedItems, resets mediaIndex and starts that question's upload chain. Because
     * questionItems is a LinkedHashMap, questions are processed in the order their media was first
     * picked. When every entry is completed it dismisses the loading state and calls
     * submitAnswers again, which now passes the upload check and submits.
     */
    protected void processPendingUploads(Map<Long, QuestionInfo.Question> map) {
        Set<Map.Entry<Long, QuestionInfo.Question>> set = map.entrySet();
        for (Map.Entry<Long, QuestionInfo.Question> entry : set) {
            QuestionInfo.Question item = entry.getValue();
            // List.contains compares by equals, so the same Question objects must sit in both
            // collections.
            if (!completedItems.contains(item)) {
                mediaIndex = 0;
                prepareMediaUpload(item);
                return;
            }
        }
        dismissLoading();
        submitAnswers();
    }

    /**
     * Picks one of five row layouts for each question, keeps the looked-up child views in a holder
     * on the row's tag for reuse, and binds each row's input view to the shared answerMap and the
     * matching listener.
     */
    public class AnswerAdapter extends ContextListAdapter<QuestionInfo.Question> {
        /**
         * -1 means no row has focus yet.
         */
        private int focusPosition = -1;
        private HashMap<Long, ArrayList<QuestionInfo.Option>> answerMap;
        private QuestionStaticInputView.InputListener inputListener;
        private QuestionStaticInputView.InputImproveListener staticsListener;
        private QuestionnaireEssayInputView.EssayInputListener essayListener;
        private QuestionnaireOptionSelectView.OptionSelectListener optionListener;
        private QuestionScoreGridView.ScoreSelectListener scoreListener;

        public AnswerAdapter(Context context) {
            super(context);
        }

        public void setInputListener(QuestionStaticInputView.InputListener inputListener) {
            this.inputListener = inputListener;
        }

        public void setFocusPosition(int position) {
            this.focusPosition = position;
        }

        public HashMap<Long, ArrayList<QuestionInfo.Option>> getAnswerMap() {
            return answerMap;
        }

        /**
         * Must cover the five values getItemViewType returns, 0 to 4.
         */
        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            QuestionInfo.Question item = (QuestionInfo.Question) getItem(position);
            String type = item.getType();

            // Types "1" and "2" share the option-select row; any other unknown type falls back to
            // it as well.
            if ("1".equals(type) || "2".equals(type)) {
                return 0;
            } else if ("3".equals(type)) {
                /** 文本输入 */
                return 1;
            } else if ("4".equals(type)) {
                /** 统计输入 */
                return 2;
            } else if ("5".equals(type)) {
                /** 分数输入 */
                return 3;
            } else if ("19".equals(type)) {
                /** 位置反馈 */
                return  4;
            }
            return 0;
        }

        public void setStaticsListener(QuestionStaticInputView.InputImproveListener staticsListener) {
            this.staticsListener = staticsListener;
        }

        /**
         * ListView only hands back a convertView of the same view type, so casting its tag to that
         * type's holder holds. Rows show position + 1 as their number.
         */
        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            QuestionInfo.Question item = (QuestionInfo.Question) getItem(position);

            int type = getItemViewType(position);
            switch (type) {
                case 0: {
                    GridItemViews.OptionSelectHolder views;
                    if (convertView == null) {
                        view = getInflater().inflate(R.layout.questionnaire_answer_single_item, parent, false);
                        views = new GridItemViews.OptionSelectHolder();
                        views.questionnaireMediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        views.optionSelectView = (QuestionnaireOptionSelectView) view.findViewById(R.id.option_select_view);
                        view.setTag(views);
                    } else {
                        views = (GridItemViews.OptionSelectHolder) view.getTag();
                    }

                    bindItemHeader(item, views, position + 1);

                    views.optionSelectView.setCacheData(answerMap);
                    views.optionSelectView.setListener(optionListener);
                    views.optionSelectView.setQuestionInfo(item);
                    break;
                }

                case 1: {
                    GridItemViews.EssayHolder views;
                    if (convertView == null) {
                        view = getInflater().inflate(R.layout.questionnaire_answer_essay_item_with_image_file, parent, false);
                        views = new GridItemViews.EssayHolder();
                        views.questionnaireMediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        views.essayInputView = (QuestionnaireEssayInputView) view.findViewById(R.id.essay_input_view);
                        views.mediasView = (QuestionMediaView)view.findViewById(R.id.options_medias_view);
                        view.setTag(views);
                    } else {
                        views = (GridItemViews.EssayHolder) view.getTag();
                    }

                    bindItemHeader(item, views, position + 1);

                    views.essayInputView.setListener(essayListener);
                    views.essayInputView.setCacheData(answerMap);
                    views.essayInputView.bindQuestion(item, position + 1, focusPosition);
                    views.mediasView.bindQuestion(QuestionnaireAnswerFragment.this, item);
                    views.mediasView.setOnClickListener(QuestionnaireAnswerFragment.this);
                    views.mediasView.setOnMediaViewClikcListener( QuestionnaireAnswerFragment.this);
                    // saveMediaSelection reads this tag back and subtracts 1 to find the question.
                    views.mediasView.setTag(position + 1);
                    views.mediasView.setMediaPickEnabled(allowMediaPick());

                    break;
                }

                case 2: {
                    GridItemViews.StaticsHolder views;
                    if (convertView == null) {
                        view = getInflater().inflate(R.layout.questionnaire_answer_statics_item, parent, false);
                        views = new GridItemViews.StaticsHolder();
                        views.questionnaireMediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        views.staticInputView = (QuestionStaticInputView) view.findViewById(R.id.statics_input_view);
                        view.setTag(views);
                    } else {
                        views = (GridItemViews.StaticsHolder) view.getTag();
                    }

                    // len is the row's display number, used for the header and for the statistics
                    // input.
                    int len = position + 1;

                    bindItemHeader(item, views, len);

                    views.staticInputView.setCacheData(answerMap);
                    views.staticInputView.setInputListener(inputListener);
                    List<QuestionInfo.Option> options = item.getOptions();
                    // A statistics question with no option hides its input entirely.
                    if (options != null && !options.isEmpty()) {
                        QuestionInfo.Option option = options.get(0);
                        bindStaticsItem(len, views, option);
                    } else {
                        views.staticInputView.setVisibility(View.GONE);
                    }

                    break;
                }

                case 3: {
                    GridItemViews.ScoreHolder views;
                    if (convertView == null) {
                        view = getInflater().inflate(R.layout.questionnaire_answer_score_item, parent, false);
                        views = new GridItemViews.ScoreHolder();
                        views.questionnaireMediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        views.scoreGridView = (QuestionScoreGridView) view.findViewById(R.id.grid);
                        view.setTag(views);
                    } else {
                        views = (GridItemViews.ScoreHolder) view.getTag();
                    }

                    bindItemHeader(item, views, position + 1);

                    views.scoreGridView.setCacheData(answerMap);
                    views.scoreGridView.setListener(scoreListener);
                    views.scoreGridView.setQuestionInfo(item);

                    break;
                }

                case 4:{
                    GridItemViews.MapHolder views;
                    if (convertView == null) {
                        view = getInflater().inflate(R.layout.questionnaire_answer_map_item, parent, false);
                        views = new GridItemViews.MapHolder();
                        views.questionnaireMediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        views.itemLayout = (LinearLayout)view.findViewById(R.id.item);
                        views.itemLayout.setOnClickListener(QuestionnaireAnswerFragment.this);
                        views.keyView = (TextView)view.findViewById(R.id.key);
                        view.setTag(views);
                    } else {
                        views = (GridItemViews.MapHolder) view.getTag();
                    }

                    // The raw position, with no + 1, is stored for onClick to read back.
                    views.itemLayout.setTag(position);
                    bindItemHeader(item, views, position + 1);
                    List<QuestionInfo.Option> options = item.getOptions();
                    String mapContent = QuestionnaireAnswerFragment.this.getString(R.string.location_map);
                    int contentColor = QuestionnaireAnswerFragment.this.getResources().getColor(R.color.link_text);
                    // With a saved location the row shows title and address in the normal text
                    // color; otherwise it shows the placeholder text in the link color.
                    if (Utility.isNotEmpty((Collection) options)) {
                        String content = options.get(0).getContent();
                        if (StringUtils.isNotEmpty(content)) {
                            QuestionInfo.MapInfo mapInfo = QuestionInfo.MapInfo.fromJson(content);
                            mapContent = StringUtils.emptyIfNull(mapInfo.title) + "\n" + StringUtils.emptyIfNull(mapInfo.address);
                            contentColor = QuestionnaireAnswerFragment.this.getResources().getColor(R.color.first_text_color);
                        }
                    }
                    views.keyView.setText(mapContent);
                    views.keyView.setTextColor(contentColor);
                    break;
                }
            }

            return view;
        }

        /**
         * The alternate label uses a free text input with input checking off and the improve
         * listener attached; otherwise a range input is used.
         */
        protected void bindStaticsItem(int len, GridItemViews.StaticsHolder views, QuestionInfo.Option option) {
            if (usesAlternateLabel()) {
                views.staticInputView.bindTextInput(option, len, focusPosition);
                views.staticInputView.setCheckInput(false);
                views.staticInputView.setInputImproListener(staticsListener);
            } else {
                views.staticInputView.bindRangeInput(option, len, focusPosition);
            }
        }

        /**
         * The alternate label also changes the header text for type four questions before the
         * question is bound.
         */
        private void bindItemHeader(QuestionInfo.Question question, GridItemViews.BaseHolder holder, int index) {
            if (usesAlternateLabel()) {
                holder.questionnaireMediaView.setTypeFourStrResId(R.string.data_collection_ques);
            }
            holder.questionnaireMediaView.bindQuestion(question, index);
        }

        public void setAnswerMap(HashMap<Long, ArrayList<QuestionInfo.Option>> answerMap) {
            this.answerMap = answerMap;
        }

        public void setEssayListener(QuestionnaireEssayInputView.EssayInputListener essayListener) {
            this.essayListener = essayListener;
        }

        public void setOptionListener(QuestionnaireOptionSelectView.OptionSelectListener optionListener) {
            this.optionListener = optionListener;
        }

        public void setScoreListener(QuestionScoreGridView.ScoreSelectListener scoreListener) {
            this.scoreListener = scoreListener;
        }
    }

    /**
     * Default false; a subclass returning true switches statistics rows to the alternate label and
     * text input.
     */
    protected boolean usesAlternateLabel() {
        return false;
    }

    /**
     * Empty hook called with the loaded questions before the adapter shows them.
     */
    protected void onItemsLoaded(List<QuestionInfo.Question> items) {
    }
}

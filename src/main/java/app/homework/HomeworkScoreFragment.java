/*
 * Lets a teacher grade one submitted homework answer and send the grade, with an optional written
 * review. The arguments give a score mode ("0" typed number capped at 100, "1" a pick from option
 * categories, "2" five stars), the option list and the answer message. initScoreViews then sets a
 * default score and shows the widget for that mode. scoreText is the one score value that the text
 * watcher, the option popup and the star dialog write and that sendPendingMessage reads. The
 * revision and excellent rows exclude each other: revision hides the score and excellent shows
 * medal picking. After a successful response, handleResponse either closes the screen or fetches
 * and opens the next answer.
 */
package app.homework;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.HomeworkRecord;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.PercentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("PublishOnLineHomeworkScoreFragment")
public class HomeworkScoreFragment extends PublishMessageFragment implements View.OnClickListener, OptionsDialog.OnItemSelectedListener {

    /** 返回进入下一条需要批阅的作业 */
    private boolean queryNextHomework = false;

    // 打分方式
    private String scoreType;
    // 选项
    private List<CategoryResp.Category> categories;
    // 作业
    private GroupMessage homeworkInfo;
    // 分数输入限制
    private Utility.WidthLengthFilter inputFilter;
    // 分数框
    private EditText scoreEdit;
    // 分数文本
    private TextView scoreValue;
    // 五角星分数框
    private RatingBar ratingBar;
    // 分数箭头
    private ImageView arrowView;
    // 分数框
    private View scoreItemView;
    // 奖励
    private TextView medalValue;
    // 奖励view
    private View medalItem;
    // 待订正
    private CheckBox revisionCheckBox;
    // 待订正
    private LinearLayout revisionItem;
    // 优秀作业栏
    private CheckBox excellentCheckBox;
    // 推荐为优秀作业
    private LinearLayout excellentItem;
    //五星评分框
    private RatingBar dialogRatingBar;
    // 五星评分框dialog
    private Dialog ratingDialog;
    // 分数
    private String scoreText;

    // 评语快传
    private TextView quickCommentText;
    // 选择的奖励
    private List<CategoryResp.Category> medals;
    // 选择的选项
    private CategoryResp.Category selectedCategory;
    // 选择的弹出框
    private OptionsDialog categoryPopup;
    // 快捷评语列表窗口
    private OptionsDialog quickCommentPopup;
    // 快捷评语列表数据
    private List<CategoryResp.Category> quickCommentCategories;

    @Override
    protected boolean allowEmptySend() {
        // An empty review is allowed because the grade itself is the content; buildMessage blocks
        // a send only when the score is missing.
        return true;
    }

    @Override
    protected void loadRecommendation(View view) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_online_homework_score_correct;
    }

    @Override
    protected int getTitleResId() {
        return R.string.home_work_correct_title;
    }

    @Override
    protected String getMessageType() {
        return "1067";
    }

    @Override
    protected boolean isSendStatusFlag() {
        return true;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Key spelling must match the one createIntent writes, or scoreType stays null and no
            // score widget is shown.
            scoreType = bundle.getString("extra_score_typpe");
            String categoryStr = bundle.getString("datas");
            if (StringUtils.isNotEmpty(categoryStr)) {
                categories = Utility.fromJsonList(categoryStr, CategoryResp.Category.class);
            }
            String messageStr = bundle.getString("data");
            if (StringUtils.isNotEmpty(messageStr)) {
                homeworkInfo = GroupMessage.fromJson5(messageStr);
            }
            queryNextHomework = bundle.getBoolean("is_query_next_homework", false);
            // Without the answer message nothing can be graded, so the screen closes; when there
            // is no bundle at all this check is skipped.
            if (homeworkInfo == null) {
                finishSelf();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the views bound in bindViews already exist when
        // initScoreViews uses them.
        super.onActivityCreated(savedInstanceState);
        // Sets up the score widgets and starts the quick-comment load.
        initScoreViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each open dialog is dismissed with the view so none outlives the window it was created
        // on.
        if (ratingDialog != null && ratingDialog.isShowing()) {
            ratingDialog.dismiss();
        }
        if (categoryPopup != null && categoryPopup.isShowing()) {
            categoryPopup.dismissDialog();
        }
        if (quickCommentPopup != null && quickCommentPopup.isShowing()) {
            quickCommentPopup.dismissDialog();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        // The subtitle shows the student whose answer is being graded, or is empty when the
        // message is missing.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(homeworkInfo != null ? homeworkInfo.getUserName() : null));
        scoreItemView = view.findViewById(R.id.score_item);
        scoreItemView.setOnClickListener(this);
        arrowView = scoreItemView.findViewById(R.id.arrow);
        scoreValue = view.findViewById(R.id.score_value);
        scoreEdit = view.findViewById(R.id.edit);
        ratingBar = view.findViewById(R.id.rating_bar);
        medalValue = view.findViewById(R.id.medal_value);
        medalItem = view.findViewById(R.id.medal_item);
        medalItem.setOnClickListener(this);
        revisionCheckBox = view.findViewById(R.id.revision_checkbox);
        revisionItem = view.findViewById(R.id.revision_item);
        revisionItem.setOnClickListener(this);
        excellentCheckBox = view.findViewById(R.id.excellent_checkbox);
        excellentItem = view.findViewById(R.id.excellent_item);
        excellentItem.setOnClickListener(this);
        quickCommentText = view.findViewById(R.id.quick_comment_txt);
        // findViewById returns null when the layout lacks this view, so the listener is only
        // attached when it is present.
        if (quickCommentText != null) {
            quickCommentText.setOnClickListener(this);
        }
        // Composer tools of the base publish screen are hidden; a grading review only keeps text
        // and the remaining buttons.
        ViewUtil.setGone(view.findViewById(R.id.face));
        ViewUtil.setGone(view.findViewById(R.id.at));
        ViewUtil.setGone(view.findViewById(R.id.tag));
        ViewUtil.setGone(view.findViewById(R.id.apps));
        ViewUtil.setGone(view.findViewById(R.id.file));
        ViewUtil.setGone(view.findViewById(R.id.voice_input));
        //禁用范围可见
        ViewUtil.setGone(view.findViewById(R.id.visual_range));
        ViewUtil.setGone(view.findViewById(R.id.visual_rang_ico));
        //不开放插入网页
        ViewUtil.setGone(view.findViewById(R.id.insert_link));
    }

    private void loadQuickComments() {
        //快捷评语
        String url = CategoryRequest.buildCacheKey(getUserId(), null, null, "295", null, null, null, null);
        // The cached list fills the quick comment row at once, before the network request below
        // returns.
        CategoryResp categoryResp = Utility.getContentFromCache(getActivity(), getUserId(), url, CategoryResp.class);
        // Code 1 is treated as success; any other code leaves quickCommentCategories as it was.
        if (categoryResp != null && categoryResp.getCode() == 1) {
            quickCommentCategories = categoryResp.getCategorys();
        }
        if (Utility.isCollectionNotEmpty(quickCommentCategories)) {
            ViewUtil.setVisible(quickCommentText);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "295");
        map.put("isDefault", "1");
        // Loading stays visible until handleResponse gets the quick comment answer and hides it.
        showLoading();
        new CategoryRequest(this.getActivity().getApplicationContext())
                .loadCategories(map,
                        getUserId(),
                        0L,
                        "295",
                        true, new WeakRefResponseListener(this));
    }

    /**
     * Prepares the score widget for the current mode, fills in the default score and then starts
     * the quick comment load.
     */
    private void initScoreViews() {
        refreshMedalText();
        updateScoreViewVisibility();
        // Must run before the mode branches below, because each of them displays the scoreText or
        // selectedCategory set here.
        restoreDraft();
        if ("0".equals(scoreType)) {
            inputFilter = new Utility.WidthLengthFilter(getContext());
            // Score entry gets a numeric keyboard and a width limit on top of any filters the
            // layout already set.
            inputFilter.setMaxWidth(4);
            inputFilter.setWarning(null);
            scoreEdit.setHint(getContext().getString(R.string.grade_input_hint));
            scoreEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            scoreEdit.setFilters(appendFilter(scoreEdit.getFilters(), inputFilter));
            scoreEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Clearing the field clears the score, so sending is blocked until a new score
                    // is entered.
                    if (editable.length() < 0 || StringUtils.isEmpty(editable.toString())) {
                        scoreText = null;
                    } else {
                        String input = editable.toString();
                        try {
                            // Values over 100 are clamped: typing "150" parses to 150, the field
                            // is rewritten to "100", the cursor moves to its end and scoreText
                            // becomes "100".
                            if (Integer.parseInt(input) > 100) {
                                input = "100";
                                // setText re-enters this watcher with "100", which is not over
                                // 100, so the recursion stops after one pass.
                                scoreEdit.setText("100");
                                String text = scoreEdit.getText().toString();
                                if (StringUtils.isNotEmpty(text)) {
                                    // 设置光标到输入的末尾
                                    scoreEdit.setSelection(text.length());
                                }
                                ToastUtil.showShort(getActivity(), R.string.home_work_score_limit_max_tips);
                            }
                            scoreText = input;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            // Showing the default "100" fires the watcher, which stores it again in scoreText.
            scoreEdit.setText(StringUtils.nullToEmpty(scoreText));
        } else if ("1".equals(scoreType)) {
            // Mode 1 shows the name of the category picked by restoreDraft; with no categories the
            // value text stays unchanged.
            if (selectedCategory != null) {
                scoreValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));
            }
        } else if ("2".equals(scoreType)) {
            ratingBar.setNumStars(5);
            // -1 is the value used when there is no score; with the default scoreText of "100" the
            // position is 100.
            float position = -1;
            if (StringUtils.isNotEmpty(scoreText)) {
                position = (float) Float.valueOf(scoreText);
            }
            // The truncated score and the star count of 5 go to PercentUtils.scoreToStars, whose
            // result becomes the initial star rating.
            int rating = PercentUtils.scoreToStars(ratingBar.getNumStars(), (int) position);
            ratingBar.setRating(rating);
        }
        // Started last, after every score widget is ready.
        loadQuickComments();
    }

    /**
     * Sets the starting score: "100" for modes 0 and 2, and for mode 1 the first category together
     * with its value; with no categories mode 1 starts with no score and selectedCategory stays
     * null.
     */
    private void restoreDraft() {
        if ("0".equals(scoreType) || "2".equals(scoreType)) {
            scoreText = "100";
        } else if ("1".equals(scoreType)) {
            if (Utility.isCollectionNotEmpty(categories)) {
                selectedCategory = categories.get(0);
                scoreText = selectedCategory.getValue();
            }
        }
    }

    /**
     * Builds and shows the option list for mode 1 from categories, reusing one popup whose
     * selections arrive in onItemSelected.
     */
    private void saveDraft() {
        if (categoryPopup != null) {
            // Items taken from the popup earlier are handed back before new ones are obtained for
            // the rebuilt list.
            categoryPopup.recycleItems();
        }
        ArrayList<OptionsDialog.OptionItem> items = new ArrayList<OptionsDialog.OptionItem>();
        if (categories == null) {
            return;
        }
        for (CategoryResp.Category c : categories) {
            // Entries with no name, or whose name contains the record_not_hand text, are never
            // offered as a grade.
            if (c == null || StringUtils.isEmpty(c.getName()) || c.getName().contains(getString(R.string.record_not_hand))) {
                continue;
            }
            OptionsDialog.OptionItem item = OptionsDialog.obtainItem(categoryPopup, 0, c.getName(), c);
            items.add(item);
        }
        // When nothing is left to offer, no popup is created or shown.
        if (items.isEmpty()) {
            return;
        }
        // Created once and kept; onItemSelected tells it apart from the quick comment popup by
        // reference.
        if (categoryPopup == null) {
            categoryPopup = new OptionsDialog(getActivity());
            categoryPopup.setOnItemSelectedListener(this);
        }
        categoryPopup.setItems(items);
        categoryPopup.show();
    }

    /**
     * Lists quick comments by name; picking one puts its text into the review box.
     */
    private void showQuickCommentPopup() {
        if (quickCommentPopup != null) {
            quickCommentPopup.recycleItems();
        }
        ArrayList<OptionsDialog.OptionItem> items = new ArrayList<OptionsDialog.OptionItem>();
        for (CategoryResp.Category c : quickCommentCategories) {
            if (c == null || StringUtils.isEmpty(c.getName())) {
                continue;
            }
            OptionsDialog.OptionItem item = OptionsDialog.obtainItem(quickCommentPopup, 0, c.getName(), c);
            items.add(item);
        }
        if (items.isEmpty()) {
            return;
        }
        if (quickCommentPopup == null) {
            quickCommentPopup = new OptionsDialog(getActivity());
            quickCommentPopup.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem optionItem) {
                    // Each item carries its Category as the tag, set by obtainItem above.
                    CategoryResp.Category category = (CategoryResp.Category) optionItem.getTag();
                    if (category == null) {
                        return;
                    }
                    if (editText != null) {
                        // The chosen comment replaces the whole review text instead of being
                        // appended, and the cursor then moves to its end.
                        editText.setText(StringUtils.nullToEmpty(category.getName()));
                        String str = editText.getText().toString();
                        // 设置光标到输入的末尾
                        if (StringUtils.isNotEmpty(str)) {
                            editText.setSelection(str.length());
                        }
                    }
                }
            });
        }
        quickCommentPopup.setItems(items);
        quickCommentPopup.show();
    }


    /**
     * 五星评分框dialog
     */
    private void showRatingDialog() {
        // The dialog and its listeners are built once and reused on later taps.
        if (ratingDialog == null) {
            ratingDialog = new Dialog(getActivity(), R.style.dialog);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
            dialogRatingBar = view.findViewById(R.id.rating_bar);
            dialogRatingBar.setNumStars(5);
            // The 0.1 step lets a touch report fractions, which the listener below rounds up to
            // whole stars.
            dialogRatingBar.setStepSize(0.1f);
            dialogRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The fromUser check keeps the setRating calls in this listener from being
                    // handled again.
                    if (fromUser) {
                        if (rating > 0f) {
                            // Adding one and truncating rounds a fractional touch up: 2.3 becomes
                            // 3.3 and then 3 stars, and the value is capped at getMax().
                            rating += 1f;
                            int rating_int = (int) rating;
                            ratingBar.setRating(rating_int > ratingBar.getMax() ? ratingBar.getMax() : rating_int);
                        } else {
                            ratingBar.setRating(0f);
                        }
                    }
                }
            });
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingDialog.dismiss();
                }
            });
            view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a confirm copies the whole star count to the main bar and turns it into
                    // scoreText through PercentUtils.starsToScore; cancel leaves the earlier score
                    // as it was.
                    int position = (int) dialogRatingBar.getRating();
                    ratingBar.setRating(position);
                    int scorePer = PercentUtils.starsToScore(dialogRatingBar.getNumStars(), position);
                    scoreText = String.valueOf(scorePer);
                    ratingDialog.dismiss();
                }
            });
            ratingDialog.setContentView(view);
        }
        // Every opening starts from zero stars, not from the current score.
        dialogRatingBar.setRating(0f);
        ratingDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the grading rows; any other view goes to the base publish screen handler.
        int id = v.getId();
        if (id == R.id.revision_item) {
            // Checking revision unchecks excellent, and excellent does the same for revision, so
            // at most one of the two is ever checked.
            if (revisionCheckBox.isChecked()) {
                revisionCheckBox.setChecked(false);
            } else {
                revisionCheckBox.setChecked(true);
                if (excellentCheckBox.isChecked()) {
                    excellentCheckBox.setChecked(false);
                }
            }
            updateRevisionState();
        } else if (id == R.id.excellent_item) {
            if (excellentCheckBox.isChecked()) {
                excellentCheckBox.setChecked(false);
            } else {
                excellentCheckBox.setChecked(true);
                if (revisionCheckBox.isChecked()) {
                    revisionCheckBox.setChecked(false);
                }
            }
            updateRevisionState();
        } else if (id == R.id.score_item) {
            // Tapping the score row means the teacher wants to give a score, so a checked revision
            // box is cleared first and the score widgets come back.
            if (revisionCheckBox.isChecked()) {
                revisionCheckBox.setChecked(false);
                updateRevisionState();
            }
            // Mode 0 has nothing to open because its field is edited in place.
            if ("1".equals(scoreType)) {
                saveDraft();
            } else if ("2".equals(scoreType)) {
                showRatingDialog();
            }
        } else if (id == R.id.medal_item) {
            //选择奖励
            List<GroupRelationInfo> groupRelationInfoList = null;
            // The medal screen gets the student of this answer as its only member; without the
            // message it gets a null list.
            if (homeworkInfo != null) {
                groupRelationInfoList = new ArrayList<GroupRelationInfo>();
                GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
                groupRelationInfo.setAvatar(homeworkInfo.getAvatar());
                groupRelationInfo.setUserId(homeworkInfo.getUserId());
                groupRelationInfo.setName(homeworkInfo.getUserName());
                groupRelationInfoList.add(groupRelationInfo);
            }
            Intent intent = NormalActivity.createMedalSelectIntent(getActivity(), groupId, groupName, groupNumber, groupRelationInfoList);
            // Medals chosen earlier are passed back in so the medal screen can show them again.
            if (Utility.isCollectionNotEmpty(medals)) {
                intent.putExtra("evaluate_medals", JsonUtils.getGson().toJson(medals));
            }
            // Request code 101 must match the case in onActivityResult that reads the chosen
            // medals.
            startActivityForResult(intent, 101);
        } else if (id == R.id.quick_comment_txt) {
            //快捷评语
            showQuickCommentPopup();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, since the views they
        // would update are gone.
        if (!isAdded()) {
            return;
        }

        // -1 is Activity.RESULT_OK; cancelled or empty results go to the base class.
        if (-1 == resultCode && data != null) {
            switch (requestCode) {
                case 101:
                    // An empty extra clears the medal list, so unpicking every medal is kept as
                    // well.
                    String food = data.getStringExtra("evaluate_medals");
                    if (StringUtils.isNotEmpty(food)) {
                        medals = Utility.fromJsonList(food, CategoryResp.Category.class);
                    } else {
                        medals = null;
                    }
                    refreshMedalText();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Revision hides all score widgets; unchecking it restores the widget for the current mode,
     * and the medal row is shown only while excellent is checked.
     */
    private void updateRevisionState() {
        if (revisionCheckBox.isChecked()) {
            ViewUtil.setGone(ratingBar);
            ViewUtil.setGone(scoreValue);
            ViewUtil.setGone(scoreEdit);
            ViewUtil.setGone(arrowView);
        } else {
            updateScoreViewVisibility();
        }
        if (excellentCheckBox.isChecked()) {
            medalItem.setVisibility(View.VISIBLE);
        } else {
            medalItem.setVisibility(View.GONE);
        }
    }

    /**
     * 更新奖励文字
     */
    private void refreshMedalText() {
        // Names are joined with "、" and the trailing one is cut: medals A and B build "A、B、" and
        // show "A、B".
        if (Utility.isCollectionEmpty(medals)) {
            medalValue.setText("");
        } else {
            StringBuilder builder = new StringBuilder();
            for (CategoryResp.Category category : medals) {
                builder.append(category.getName()).append("、");
            }
            if (builder.length() > 1) {
                String medalsText = builder.substring(0, builder.length() - 1);
                medalValue.setText(medalsText);
            }
        }

    }

    /**
     * 展示对应的打分框
     */
    private void updateScoreViewVisibility() {
        // All four widgets are hidden first, so only the one for the current mode ends up visible
        // and an unknown mode shows none.
        ViewUtil.setGone(ratingBar);
        ViewUtil.setGone(scoreValue);
        ViewUtil.setGone(scoreEdit);
        ViewUtil.setGone(arrowView);

        if ("0".equals(scoreType)) {
            //百分制
            ViewUtil.setVisible(scoreEdit);
        } else if ("1".equals(scoreType)) {
            //等第制
            ViewUtil.setVisible(scoreValue);
            ViewUtil.setVisible(arrowView);
        } else if ("2".equals(scoreType)) {
            //五星级评分
            ViewUtil.setVisible(ratingBar);
        }
    }

    @Override
    protected void sendPendingMessage() {
        // 检查作业评价
        HomeworkRecord.HomeworkRating homeworkRating = new HomeworkRecord.HomeworkRating();
        // 待订正
        if (revisionCheckBox.isChecked()) {
            // A revision request sends status "5" and no score, whatever was entered before.
            homeworkRating.setStatus("5");
            scoreText = null;
        } else { // 分数不能为空
            if (StringUtils.isEmpty(scoreText)) {
                // The loading shown by the base send flow is hidden, because nothing will be sent.
                hideLoading();
                ToastUtil.showShort(getActivity(), R.string.evaluate_score_empty_toast);
                return;
            } else {
                if ("1".equals(scoreType)) {
                    // In mode 1 a non-empty scoreText is only ever set together with
                    // selectedCategory, by restoreDraft or onItemSelected, so the category is
                    // present here.
                    homeworkRating.setOptionId(selectedCategory.getId());
                }
            }
        }

        if (excellentCheckBox.isChecked()) {
            homeworkRating.setRecommend("1");
            if (Utility.isCollectionNotEmpty(medals)) {
                // The id list is created on first use; medals whose id is null are skipped, and
                // when every id is null the rating receives a null list.
                List<Long> list = null;
                Long id;
                for (CategoryResp.Category category : medals) {
                    id = category.getId();
                    if (id == null) {
                        continue;
                    }

                    if (list == null) {
                        list = new ArrayList<Long>();
                    }
                    list.add(id);
                }

                homeworkRating.setEvaluationCategoryId(list);
            }
        }
        homeworkRating.setScore(scoreText);
        // msgId and userId must be numeric strings, since Long.parseLong throws on anything else.
        homeworkRating.setAnswerMsgId(Long.parseLong(homeworkInfo.getMsgId()));
        homeworkRating.setUserId(Long.parseLong(homeworkInfo.getUserId()));
        // 评价文字
        List<Media> list = pendingMessage.getMedias();
        String text = pendingMessage.getContent();
        // A review is attached only when there is text or media; otherwise the grade goes out
        // alone.
        if (StringUtils.isNotEmpty(text) || Utility.isCollectionNotEmpty(list)) {
            Reply review = new Reply();
            review.setMsgId(Long.parseLong(homeworkInfo.getMsgId()));
            review.setNotify(pendingMessage.getNotify());
            review.setLocation(pendingMessage.getPosition());
            review.setTags(pendingMessage.getTagging());
            review.setGroupNumber(groupNumber);
            review.setContent(text);
            review.setMedias(list);
            homeworkRating.setReview(review);
        }

        List<HomeworkRecord.HomeworkRating> homeworkRatingList = new ArrayList<HomeworkRecord.HomeworkRating>();
        homeworkRatingList.add(homeworkRating);

        HomeworkRecord homeworkRecord = new HomeworkRecord();
        // The record is keyed by the parent message id and holds this single rating.
        homeworkRecord.setMsgId(Long.parseLong(homeworkInfo.getParentMsgId()));
        homeworkRecord.setDatas(homeworkRatingList);

        showLoading();
        MessageManager.getInstance(getActivity()).publishHomeworkGrade3(getUserId(),
                groupNumber,
                true,
                homeworkRecord,
                new WeakRefResponseListener(this));
    }

    private InputFilter[] appendFilter(InputFilter[] filters, InputFilter newFilter) {
        // Existing filters keep their order and the new one goes last: one layout filter gives an
        // array of two, and a null array gives one slot.
        InputFilter[] newFilters = new InputFilter[filters != null ? filters.length + 1 : 1];
        if (filters != null && filters.length > 0) {
            System.arraycopy(filters,0, newFilters,0, filters.length);
        }
        newFilters[newFilters.length-1] = newFilter;
        return newFilters;
    }

    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem optionItem) {
        // Only the option popup is handled here; the quick comment popup has its own listener.
        if (optionsDialog == categoryPopup) {
            CategoryResp.Category category = (CategoryResp.Category) optionItem.getTag();
            if (category == null) {
                return;
            }
            selectedCategory = category;
            // The score sent is the category's value, while the row shows its name.
            scoreText = selectedCategory.getValue();
            scoreValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));
        }
    }

    @Override
    protected Message buildMessage(boolean checkChapter) {
        // Blocks the base send path when there is no score, unless the answer is marked for
        // revision.
        if (StringUtils.isEmpty(scoreText) && !revisionCheckBox.isChecked()) {
            ToastUtil.showShort(getActivity(), R.string.evaluate_score_empty_toast);
            return null;
        }
        return super.buildMessage(checkChapter);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses arriving after the fragment is detached are ignored, so no view or activity is
        // touched.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1049:
                BaseResponse resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // In next-homework mode the loading stays on and the screen stays open until
                    // the next answer request returns.
                    if (queryNextHomework) {
                        MessageManager.getInstance(getAppContext()).requestNextHomeworkAnswer(homeworkInfo.getParentMsgId(), homeworkInfo.getMsgId(), new WeakRefResponseListener(this));
                        return;
                    }
                    hideLoading();
                    finishSelf();
                } else {
                    hideLoading();
                    UIAction.showResponseMessage(this, this.getActivity(), response, 0);
                }
                break;
            case 1069://下一条推荐
                // Loading is hidden and the screen closes whatever the result; another answer
                // screen is opened only when one message came back.
                hideLoading();
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    List<Message> messageList = messageListResp.getMessages();
                    if (Utility.isCollectionNotEmpty(messageList)) {
                        Message message = messageList.get(0);
                        GroupMessage groupMessage = new GroupMessage();
                        Utility.fillModelFromMessage(getActivity(), groupMessage, message);
                        // The next answer inherits the parent homework and group from the current
                        // one, because the fetched message is used for these fields.
                        groupMessage.setParentMsgId(homeworkInfo.getParentMsgId());
                        groupMessage.setGroupNumber(homeworkInfo.getGroupNumber());
                        String result = groupMessage.toJson6();
                        if (!StringUtils.isEmpty(result)) {
                            startActivity(NormalActivity.createHomeworkAnswerIntent(getActivity(), result, true, 0));
                        }
                    }
                }
                finishSelf();
                break;
            case 1280:// 快捷评语
                hideLoading();
                CategoryResp categoryResp = (CategoryResp) response.getData();
                // Replaces quickCommentCategories, which loadQuickComments first filled from the
                // cache.
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    quickCommentCategories = categoryResp.getCategorys();
                    if (Utility.isCollectionNotEmpty(quickCommentCategories)) {
                        ViewUtil.setVisible(quickCommentText);
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    public static Intent createIntent(Context context, String scoreType, List<CategoryResp.Category> categories, GroupMessage msg) {
        Intent intent = NormalActivity.createFragmentIntent(context, HomeworkScoreFragment.class);

        // These keys are the ones onCreate reads; null categories or message are left out of the
        // intent.
        intent.putExtra("extra_score_typpe", scoreType);
        if (categories != null) {
            intent.putExtra("datas", JsonUtils.getGson().toJson(categories));
        }

        if (msg != null) {
            intent.putExtra("data", msg.toJson6());
        }
        return intent;
    }
}

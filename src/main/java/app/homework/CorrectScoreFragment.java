/*
 * Lets a teacher set one shared grade for one or more group members and hands the graded members
 * back to the caller as JSON. onCreate reads the score type, categories and members from the
 * arguments, and it finishes the screen when required input is missing. initViews and
 * initScoreViews build the UI around a single working HomeworkRating. Clicks, the picker, the star
 * dialog, the numeric watcher and the medal result all edit that rating. On confirm, its values
 * are copied into every member that has a grade, and the list is returned as a result.
 */
package app.homework;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.HomeworkRecord;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.PercentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishCorrectScoreFragment")
public class CorrectScoreFragment extends BaseFragment2 implements
        View.OnClickListener, OptionsDialog.OnItemSelectedListener {

    /**
     * Built on first use by showCategoryPicker and reused after that; onDestroyView dismisses it
     * if it is still showing.
     */
    private OptionsDialog categoryPicker;
    private String groupId;
    /**
     * Members being graded, parsed from the "users" argument; when this is null, onViewCreated and
     * onActivityCreated skip all setup.
     */
    private List<GroupRelationInfo> groupRelations;
    private View scoreItemView;
    private LinearLayout shortageItem;
    /**
     * Chooses the input mode: "0" is a typed number, "1" is a pick from categories, "2" is a star
     * rating; other values show no score widget.
     */
    private String scoreType;
    private String groupName;
    /**
     * When true, initScoreViews never reuses a member's existing grade, even if only one member is
     * given.
     */
    private boolean selectMode;
    private List<CategoryResp.Category> categories;
    private ImageView arrowIcon;
    private EditText scoreEdit;

    private TextView scoreValue;
    private RatingBar scoreRatingBar;
    private CheckBox shortageCheckbox;
    private TextView medalValue;
    private String groupNumber;
    private Dialog evaluateDialog;
    private RatingBar evaluateRatingBar;
    /**
     * The single working rating that every control edits; its submit value "0" means the score
     * widgets are hidden and the score fields are cleared on confirm.
     */
    private HomeworkRecord.HomeworkRating gradeInfo;
    private Utility.WidthLengthFilter scoreInputFilter;

    /**
     * 创建 作业批改 界面 Intent
     *
     * @param context        应用上下文
     * @param scoreType      分数类型
     * @param datas          分类数据
     * @param users          成员数据
     * @param selectMode     选择模式
     * @return Intent
     */
    public static Intent newIntent(Context context, String scoreType, List<CategoryResp.Category> datas, List<GroupRelationInfo> users, boolean selectMode) {
        // The extra keys written here are the same strings that onCreate reads back with
        // getArguments.
        Intent intent = NormalActivity.newFragmentIntent(context, CorrectScoreFragment.class);
        intent.putExtra("extra_score_typpe", scoreType);
        if (datas != null) {
            // Categories and members travel as Gson JSON strings and are parsed back with
            // Utility.fromJsonList in onCreate.
            intent.putExtra("datas", JsonUtils.getGson().toJson(datas));
        }
        if (users != null) {
            intent.putExtra("users", JsonUtils.getGson().toJson(users));
        }
        intent.putExtra("select_mode", selectMode);
        return intent;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_homework_score_correct, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle cicle) {
        super.onViewCreated(view, cicle);
        // finishSelf in onCreate does not stop the later lifecycle calls, so this guard keeps
        // setup from iterating a null member list.
        if (groupRelations == null) {
            return;
        }
        initViews(view);
    }

    private void initViews(View view) {
        UIAction.setTitle(this, R.string.home_work_correct_title);
        TextView subTitle = (TextView) view.findViewById(R.id.sub_title_text);
        if (subTitle != null) {
            ViewGroup.LayoutParams layoutParams = subTitle.getLayoutParams();
            // The 35dp side margins are applied only when the subtitle sits in a RelativeLayout.
            if (layoutParams != null && layoutParams instanceof RelativeLayout.LayoutParams) {
                int pading = UiUtils.dpToPx(getContext(), 35);
                ((RelativeLayout.LayoutParams) subTitle.getLayoutParams()).setMargins(pading, 0, pading, 0);
            }
        }
        // Joins member names with "、" and then drops the trailing separator, so names A and B
        // become "A、B". An empty list leaves the builder empty, which yields null and then an
        // empty subtitle.
        StringBuilder builder = new StringBuilder();
        for (GroupRelationInfo g : groupRelations) {
            builder.append(g.getName());
            builder.append("、");
        }
        String s = builder.length() > 1 ? builder.substring(0, builder.length() - 1) : null;
        UIAction.setSubTitle(this, StringUtils.nullToEmpty(s));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        scoreItemView = view.findViewById(R.id.score_item);
        scoreItemView.setOnClickListener(this);
        arrowIcon = (ImageView) scoreItemView.findViewById(R.id.arrow);
        scoreValue = (TextView) view.findViewById(R.id.score_value);
        scoreEdit = (EditText) view.findViewById(R.id.edit);
        scoreEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        scoreRatingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        medalValue = (TextView) view.findViewById(R.id.medal_value);
        view.findViewById(R.id.medal_item).setOnClickListener(this);
        shortageCheckbox = (CheckBox) view.findViewById(R.id.shortage_checkbox);
        shortageItem = (LinearLayout) view.findViewById(R.id.shortage_item);
        shortageItem.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Score views depend on groupRelations and the categories, so they are skipped when
        // onCreate found no members.
        if (groupRelations == null) {
            return;
        }
        initScoreViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            groupName = data.getString("group_name");
            scoreType = data.getString("extra_score_typpe");
            String datas = data.getString("datas");
            if (StringUtils.isNotEmpty(datas)) {
                categories = Utility.fromJsonList(datas, CategoryResp.Category.class);
            }
            String usersJson = data.getString("users");
            if (StringUtils.isNotEmpty(usersJson)) {
                groupRelations = Utility.fromJsonList(usersJson, GroupRelationInfo.class);
            }
            selectMode = data.getBoolean("select_mode", false);
        }
        // Type "1" cannot work without categories to pick from, so that case closes the screen as
        // well.
        if (StringUtils.isEmpty(scoreType) || groupRelations == null ||
                ("1".equals(scoreType) && categories == null)) {
            finishSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Open dialogs are dismissed here so they do not outlive the fragment's view.
        if (evaluateDialog != null && evaluateDialog.isShowing()) {
            evaluateDialog.dismiss();
        }
        if (categoryPicker != null && categoryPicker.isShowing()) {
            categoryPicker.dismissDialog();
        }
    }

    // Returns a copy of the filters with the new filter appended at the end.
    private InputFilter[] appendFilter(InputFilter[] filters, InputFilter newFilter) {
        // With null filters the result has one slot; with two existing filters it has three, and
        // the new filter goes at index 2.
        InputFilter[] newFilters = new InputFilter[filters != null ? filters.length + 1 : 1];
        if (filters != null && filters.length > 0) {
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
        }
        newFilters[newFilters.length - 1] = newFilter;
        return newFilters;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            if ("0".equals(this.scoreType)) {
                UiUtils.hideSoftInput(getActivity(), scoreEdit);
            }
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Any pending typed input is committed before the confirm logic below reads gradeInfo.
            if ("0".equals(this.scoreType)) {
                UiUtils.hideSoftInput(getActivity(), scoreEdit);
            }
            // Nothing is returned until initScoreViews has set a rating.
            if (this.gradeInfo == null) {
                return;
            }

            // When the submit value is "0", no score is kept, so all score fields are cleared
            // before the rating is copied out.
            if ("0".equals(gradeInfo.getSubmit())) {
                gradeInfo.setScore(null);
                gradeInfo.setOptionId((Long) null);
                gradeInfo.setOptionValue(null);
                gradeInfo.setValue(null);
            }

            // Members without a gradeInfo are skipped and are returned unchanged. Each copied
            // member receives the same medalList reference, not a copy.
            for (GroupRelationInfo info : groupRelations) {
                if (info.gradeInfo == null) {
                    continue;
                }

                info.gradeInfo.setScore(gradeInfo.getScore());
                // A submitted grade with no score, such as an empty number field, is sent as "0"
                // and not as null.
                if (info.gradeInfo.getScore() == null && !"0".equals(gradeInfo.getSubmit())) {
                    info.gradeInfo.setScore("0");
                }
                info.gradeInfo.setOptionId(gradeInfo.getOptionId());
                info.gradeInfo.setOptionValue(gradeInfo.getOptionValue());
                info.gradeInfo.setValue(gradeInfo.getValue());
                info.gradeInfo.setSubmit(gradeInfo.getSubmit());
                info.gradeInfo.medalList = gradeInfo.medalList;
            }

            Intent data = new Intent();
            // The whole member list goes back under "datas", the same key that newIntent uses for
            // categories.
            data.putExtra("datas", JsonUtils.getGson().toJson(groupRelations));
            finishWithResult(data);
        } else if (id == R.id.shortage_item) {
            boolean isChecked = shortageCheckbox.isChecked();
            if (isChecked) {
                shortageCheckbox.setChecked(false);
            } else {
                shortageCheckbox.setChecked(true);
            }
            isChecked = shortageCheckbox.isChecked();
            // A checked box means submit is "0". updateEditState then hides every score widget.
            gradeInfo.setSubmit(!isChecked ? "1" : "0");
            updateEditState();
        } else if (id == R.id.score_item) {
            // A tap on the score row while the box is checked only unchecks it and shows the
            // widgets again; the picker or dialog needs a second tap.
            if (shortageCheckbox.isChecked()) {
                shortageCheckbox.setChecked(false);
                gradeInfo.setSubmit("1");
                updateEditState();
                return;
            }

            if ("1".equals(this.scoreType)) {
                showCategoryPicker();
            } else if ("2".equals(this.scoreType)) {
                showRatingDialog();
            }

        } else if (id == R.id.medal_item) {
            // Request code 101 is matched in onActivityResult; the current medals are passed so
            // the next screen can show them.
            Intent intent = NormalActivity.newEvaluateMedalsIntent(getActivity(), groupId, groupName, groupNumber, groupRelations);
            if (Utility.isCollectionNotEmpty(gradeInfo.medalList)) {
                intent.putExtra("evaluate_medals", JsonUtils.getGson().toJson(gradeInfo.medalList));
            }
            startActivityForResult(intent, 101);
        }
    }

    private void initScoreViews() {
        if (!this.selectMode) {
            // Reusing the member's own rating object means edits change that member directly; with
            // several members, or in select mode, a fresh rating is used instead.
            if (this.groupRelations.size() == 1 && this.groupRelations.get(0).gradeInfo != null) {
                this.gradeInfo = groupRelations.get(0).gradeInfo;
            }
        }
        // A new rating starts as submitted with default values. An existing one whose submit is
        // "0" keeps it but still gets defaults, so re-enabling the score shows a value.
        if (this.gradeInfo == null) {
            this.gradeInfo = new HomeworkRecord.HomeworkRating();
            this.gradeInfo.setSubmit("1");
            fillDefaultScore();
        } else if ("0".equals(gradeInfo.getSubmit())) {
            this.shortageCheckbox.setChecked(true);
            fillDefaultScore();
        }
        updateMedalText();
        if ("0".equals(this.scoreType)) {
            scoreInputFilter = new Utility.WidthLengthFilter(getContext());
            scoreInputFilter.setMaxWidth(4);
            scoreInputFilter.setWarning(null);
            scoreEdit.setHint(getContext().getString(R.string.grade_input_hint));
            // The existing filters are kept and the width filter is appended, rather than
            // replacing them.
            scoreEdit.setFilters(appendFilter(scoreEdit.getFilters(), scoreInputFilter));
            scoreEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing "150" sets the text to "100" and shows a toast; that setText runs
                    // this watcher again with "100", which is not above 100, so it does not loop.
                    // Text that fails to parse is logged and leaves the score unchanged. Empty
                    // text clears it.
                    if (s.length() >= 0 && !StringUtils.isEmpty(s.toString())) {
                        String value = s.toString();
                        int score;
                        try {
                            score = Integer.parseInt(value);
                            if (score > 100) {
                                value = "100";
                                scoreEdit.setText("100");
                                String text = scoreEdit.getText().toString();
                                if (StringUtils.isNotEmpty(text)) {
                                    scoreEdit.setSelection(text.length());
                                }
                                ToastUtil.showShort(getActivity(), R.string.home_work_score_limit_max_tips);
                            }
                            gradeInfo.setScore(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        gradeInfo.setScore(null);
                    }
                }
            });
            // The watcher is attached before this setText, so it runs once and writes the same
            // score back into gradeInfo.
            scoreEdit.setText(StringUtils.nullToEmpty(gradeInfo.getScore()));
        } else if ("1".equals(this.scoreType)) {
            scoreValue.setText(StringUtils.nullToEmpty(gradeInfo.getOptionValue()));
        } else if ("2".equals(this.scoreType)) {
            scoreRatingBar.setNumStars(5);
            String scoreStr = "";
            if (gradeInfo.getScore() != null) {
                scoreStr = gradeInfo.getScore();
            }
            // -1 stands for no stored score; the stored score is truncated to an int before
            // PercentUtils turns it into a star index.
            float score = -1;
            if (StringUtils.isNotEmpty(scoreStr)) {
                score = Float.valueOf(scoreStr);
            }
            int rating = PercentUtils.findIndexForPercent(scoreRatingBar.getNumStars(), (int) (score));
            scoreRatingBar.setRating(rating);
        }
        // Runs last because it depends on the submit value and on the text that was just set.
        updateEditState();
    }

    private void fillDefaultScore() {
        if (this.gradeInfo == null) {
            return;
        }
        gradeInfo.setScoreType(scoreType);
        // Types "0" and "2" both start at "100"; type "1" takes the first category, or leaves the
        // option fields unset when there are none.
        if ("0".equals(this.scoreType) || "2".equals(this.scoreType)) {
            gradeInfo.setScore("100");
        } else if ("1".equals(this.scoreType) && Utility.isCollectionNotEmpty(this.categories)) {
            CategoryResp.Category c = this.categories.get(0);
            gradeInfo.setOptionId(c.getId());
            gradeInfo.setOptionValue(c.getName());
            gradeInfo.setValue(c.getValue());
        }
    }

    private void showCategoryPicker() {
        if (this.categoryPicker != null) {
            // Items from the previous showing are recycled before a new item list is built.
            this.categoryPicker.recycleItems();
        }
        ArrayList<OptionsDialog.OptionItem> items = new ArrayList<OptionsDialog.OptionItem>();
        for (CategoryResp.Category c : categories) {
            // Null or unnamed categories are left out, and so are categories whose name contains
            // the record_not_hand string. If none remain, no dialog is created or shown.
            if (c != null && !StringUtils.isEmpty(c.getName()) && !c.getName().contains(getString(R.string.record_not_hand))) {
                items.add(OptionsDialog.obtainItem(categoryPicker, 0, c.getName(), c));
            }
        }
        if (items.isEmpty()) {
            return;
        }
        if (this.categoryPicker == null) {
            categoryPicker = new OptionsDialog(getActivity());
            categoryPicker.setOnItemSelectedListener(this);
        }
        categoryPicker.setItems(items);
        categoryPicker.show();
    }

    private void showRatingDialog() {
        if (this.evaluateDialog == null) {
            this.evaluateDialog = new Dialog(getActivity(), R.style.dialog);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
            this.evaluateRatingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            this.evaluateRatingBar.setNumStars(5);
            // The step of 0.1 lets a drag report fractions, which the listener below rounds up to
            // whole stars.
            this.evaluateRatingBar.setStepSize(0.1f);
            this.evaluateRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The listener's own setRating calls come back with fromUser false and are
                    // ignored here, which stops the rounding from recursing.
                    if (!fromUser) {
                        return;
                    }
                    if (rating > 0) {
                        // Rounds up, so 2.3 becomes 3 stars, and caps the result at the bar's
                        // maximum; zero or less resets the bar to 0.
                        int ri = (int) Math.ceil(rating);
                        ratingBar.setRating(ri > ratingBar.getMax() ? ratingBar.getMax() : ri);
                    } else {
                        ratingBar.setRating(0);
                    }
                }
            });
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    evaluateDialog.dismiss();
                }
            });
            view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole-star count is shown on the page's rating bar, and then
                    // PercentUtils turns it into a percent that is stored as the score string.
                    int rating = (int) evaluateRatingBar.getRating();
                    scoreRatingBar.setRating(rating);
                    rating = PercentUtils.percentOf(evaluateRatingBar.getNumStars(), rating);
                    gradeInfo.setScore(String.valueOf(rating));
                    evaluateDialog.dismiss();
                }
            });
            this.evaluateDialog.setContentView(view);
        }
        // The dialog is reused, so its bar is reset to 0 on each show and does not start from the
        // current score.
        this.evaluateRatingBar.setRating(0);
        this.evaluateDialog.show();
    }

    private void updateMedalText() {
        if (gradeInfo == null || Utility.isCollectionEmpty(gradeInfo.medalList)) {
            medalValue.setText("");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (CategoryResp.Category category : gradeInfo.medalList) {
            builder.append(category.getName()).append("、");
        }
        // Trims the final "、", so medals X and Y read "X、Y".
        if (builder.length() > 1) {
            String text = builder.substring(0, builder.length() - 1);
            medalValue.setText(text);
        }
    }

    @Override
    public void onItemSelected(OptionsDialog menu, OptionsDialog.OptionItem option) {
        // Only the category picker reports here; the tag is the Category that showCategoryPicker
        // attached to the item.
        if (menu == categoryPicker) {
            if (gradeInfo == null) {
                return;
            }
            CategoryResp.Category category = (CategoryResp.Category) option.getTag();
            if (category == null) {
                return;
            }
            gradeInfo.setOptionId(category.getId());
            gradeInfo.setOptionValue(category.getName());
            gradeInfo.setValue(category.getValue());
            scoreValue.setText(StringUtils.nullToEmpty(gradeInfo.getOptionValue()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, since gradeInfo and the
        // views may be unusable then.
        if (!isAdded()) {
            return;
        }
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case 101: {
                    String medals = data.getStringExtra("evaluate_medals");
                    if (StringUtils.isNotEmpty(medals)) {
                        List<CategoryResp.Category> medalList = Utility.fromJsonList(medals, CategoryResp.Category.class);
                        if (Utility.isCollectionNotEmpty(medalList)) {
                            // The existing list object is refilled in place rather than replaced,
                            // so anything that holds the same list sees the new medals.
                            if (gradeInfo.medalList == null) {
                                gradeInfo.medalList = new ArrayList<CategoryResp.Category>();
                            }
                            gradeInfo.medalList.clear();
                            gradeInfo.medalList.addAll(medalList);
                        } else {
                            // An empty or missing medal extra removes all medals, and the medal
                            // row then shows blank.
                            gradeInfo.medalList = null;
                        }
                    } else {
                        gradeInfo.medalList = null;
                    }
                    updateMedalText();
                    break;
                }
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateEditState() {
        // Every score widget is hidden first, so only the one matching the score type is shown
        // again, and none is shown when submit is "0".
        ViewUtil.setGone(scoreRatingBar);
        ViewUtil.setGone(scoreValue);
        ViewUtil.setGone(scoreEdit);
        ViewUtil.setGone(arrowIcon);
        if ("0".equals(gradeInfo.getSubmit())) {
            return;
        }
        if ("0".equals(this.scoreType)) {
            ViewUtil.showIfHidden(scoreEdit);
            // The number field gets focus with the cursor at the end of any existing text, ready
            // for editing.
            this.scoreEdit.setFocusableInTouchMode(true);
            this.scoreEdit.requestFocus();
            String score = scoreEdit.getText().toString();
            if (StringUtils.isNotEmpty(score)) {
                scoreEdit.setSelection(score.length());
            }
        } else if ("1".equals(this.scoreType)) {
            ViewUtil.showIfHidden(scoreValue);
            ViewUtil.showIfHidden(arrowIcon);
        } else if ("2".equals(this.scoreType)) {
            ViewUtil.showIfHidden(scoreRatingBar);
        }
    }
}

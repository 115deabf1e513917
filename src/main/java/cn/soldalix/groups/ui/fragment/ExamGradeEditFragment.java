/*
 * Edits one exam grade, or picks a score segment, depending on a mode flag read from the
 * arguments. In segment mode, onActivityCreated builds a two-digit custom score input and fixed
 * section options; tapping an option or the confirm button returns the chosen text. Otherwise it
 * builds name, upper-limit and lower-limit inputs. They start empty for a new grade, or are filled
 * from the JSON in "text" along with a delete button. submitGrade validates the fields and returns
 * the grade as JSON, and a confirmed delete returns an IS_DELETED flag. Every result carries
 * position, and grade results also carry grade_child_position, so the caller can find the entry.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GradeSettingsResp;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试等级编辑
 */
@FragmentName("ExamGradeEditFragment")
public class ExamGradeEditFragment extends BaseFragment2 implements View.OnClickListener {
    /** 分成 */
    private boolean isSegmentMode;
    /** 分数输入框 */
    private EditText scoreInput;
    /** 根部局 */
    private LinearLayout rootLayout;
    /** 删除按钮 */
    private View deleteView;
    /** 空网格 */
    private View emptyView;
    /** 删除对话框 */
    private AlertDialogExt deleteDialog;
    /** 等级对象 */
    private GradeSettingsResp.SectionSetting.ScoreRange grade;
    /** 输入等级名称框 */
    private EditText gradeNameInput;
    /** 输入分数上限框 */
    private EditText scoreLimitInput;
    /** 输入分数下限框 */
    private EditText lowerLimitInput;

    /** 等级所在、数组中的位置 */
    private int position = -1;
    /**
     * Passed back unchanged in grade results. It stays -1 only when there are no arguments; a
     * Bundle that lacks the key gives 0 through getInt.
     */
    private int gradeChildPosition = -1;

    /** 是否是新增加等级 */
    private boolean isAddNewGrade;
    /** 等级 */
    private String gradeText;

    /**
     * Nothing is returned, and the screen stays open, when gradeText is empty (for example while
     * adding a new grade).
     */
    private void returnDeleteResult(){
        if (!StringUtils.isEmpty(gradeText)) {
            Intent intent = new Intent();
            intent.putExtra("text", gradeText);
            intent.putExtra("IS_DELETED", true);
            intent.putExtra("position", position);
            intent.putExtra("grade_child_position", gradeChildPosition);
            finishWithResult(intent);
        }
    }

    /**
     * Fields are checked in the order name, upper, lower. The first empty one shows its own tip
     * and stops the submit.
     */
    private void submitGrade(){
        // A new grade has no parsed object yet, so a fresh ScoreRange is filled instead.
        if (grade == null) {
            grade = new GradeSettingsResp.SectionSetting.ScoreRange();
        }

        if (StringUtils.isEmpty(gradeNameInput.getText().toString())) {
            showToastRes(R.string.exam_grade_name_input_tip);
            return;
        }

        if (StringUtils.isEmpty(scoreLimitInput.getText().toString())) {
            showToastRes(R.string.exam_score_limit_input_tip);
            return;
        }

        if (StringUtils.isEmpty(lowerLimitInput.getText().toString())) {
            showToastRes(R.string.exam_score_lower_limit_input_tip);
            return;
        }

        grade.setValue(gradeNameInput.getText().toString());
        // The number input type still allows values too large for int, such as "99999999999";
        // valueOf then throws and the same tip is shown.
        try {
            grade.setCeiling(Integer.valueOf(scoreLimitInput.getText().toString()));
        } catch (NumberFormatException e) {
            showToastRes(R.string.exam_score_limit_input_tip);
            return;
        }
        try {
            grade.setFloor(Integer.valueOf(lowerLimitInput.getText().toString()));
        } catch (NumberFormatException e) {
            showToastRes(R.string.exam_score_lower_limit_input_tip);
            return;
        }

        // The caller gets the whole grade as a JSON string under "text", together with the
        // new-grade flag and both positions.
        String text = grade.toJson();

        Intent intent = new Intent();
        intent.putExtra("text", text);
        intent.putExtra("exam_add_new_grade", isAddNewGrade);
        intent.putExtra("position", position);
        intent.putExtra("grade_child_position", gradeChildPosition);
        finishWithResult(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Segment mode returns here, so the grade fields and the delete button are never built.
        if (isSegmentMode) {
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.exam_score_five_section));
            list.add(getString(R.string.exam_score_ten_section));
            list.add(getString(R.string.exam_score_fifteen_section));
            list.add(getString(R.string.exam_score_twenty_section));
            addSectionOptions(list);
            return;
        }

        // A new grade gets empty fields. An existing grade with empty text gets no fields and no
        // delete button at all.
        if (isAddNewGrade) {
            String grade = "";
            addGradeFields(grade, null, null);
        } else if (StringUtils.isEmpty(gradeText)) {
            return;
        } else {
            // Keeps the parsed object in the field, so submitGrade later edits this same object
            // rather than a new one.
            grade = GradeSettingsResp.SectionSetting.ScoreRange.fromJson(gradeText);
            bindGrade(grade);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // scoreInput exists only after addSectionOptions ran with a root layout.
            if (isSegmentMode && scoreInput != null) {
                Intent intent = new Intent();
                intent.putExtra("text", StringUtils.nullToEmpty(scoreInput.getText().toString()));
                intent.putExtra("position", position);
                finishWithResult(intent);
                return;
            }
            submitGrade();

        } else if (id == R.id.delete) {
            // The dialog is built once and reused, and a second tap while it is showing is
            // ignored.
            if (deleteDialog != null && deleteDialog.isShowing()) {
                return;
            }
            if (deleteDialog == null) {
                deleteDialog = UIAction.createCustomDialog(getActivity());
                deleteDialog.setMessageResId(R.string.view_group_image_avatar_delete_confirm_msg);
                deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnDeleteResult();
                    }
                });
                deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            }
            deleteDialog.show();
        } else if (id == R.id.item) {
            // The tag holds the raw option string set in addSectionOptions, not the formatted
            // label shown to the user.
            String text = (String) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("text", StringUtils.nullToEmpty(text));
            intent.putExtra("position", position);
            finishWithResult(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            gradeText = args.getString("text");
            isAddNewGrade = args.getBoolean("exam_add_new_grade", false);
            position = args.getInt("position");
            gradeChildPosition = args.getInt("grade_child_position");
            isSegmentMode = args.getBoolean("exam_set_segment ", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog with the view and drops it, so a later view builds a fresh dialog
        // for the current activity.
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, isSegmentMode ? R.string.exam_segment_title : R.string.exam_grade_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        // Looked up here because onActivityCreated, which runs afterwards, builds rows into these
        // views.
        rootLayout = (LinearLayout) view.findViewById(R.id.root_view);
        deleteView = view.findViewById(R.id.delete);
        emptyView = view.findViewById(R.id.empty_view);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_new_home_work_manage, container, false);
    }

    private void addSectionOptions(List<String> list) {
        // Without a root layout nothing is built, and scoreInput stays null.
        if (rootLayout == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View header = inflater.inflate(R.layout.list_section_item, rootLayout, false);
        TextView h = (TextView) header.findViewById(R.id.section_title);
        h.setText(R.string.exam_segment_tip);
        rootLayout.addView(header);

        View input = inflater.inflate(R.layout.pref_item_edit_unit, rootLayout, false);
        ((TextView)input.findViewById(R.id.key)).setText(R.string.user_state_custom);
        TextView unit = (TextView) input.findViewById(R.id.unit);
        unit.setText(R.string.teacher_appraisal_unit);
        scoreInput = (EditText) input.findViewById(R.id.value);
        scoreInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Two units of ASCII digits allow at most two digits, e.g. "15"; a third typed digit is
        // dropped.
        scoreInput.setFilters(new InputFilter[] {new ScoreLengthFilter(2, false)});
        scoreInput.setHint(R.string.exam_score);
        // Pre-fills the current segment value and puts the cursor at its end.
        scoreInput.setText(StringUtils.nullToEmpty(gradeText));
        scoreInput.setSelection(StringUtils.nullToEmpty(scoreInput.getText().toString()).length());
        rootLayout.addView(input);

        if (list == null) {
            return;
        }
        for (String s : list) {
            if (StringUtils.isEmpty(s)) {
                continue;
            }
            View item = inflater.inflate(R.layout.pref_item, rootLayout, false);
            item.setOnClickListener(this);
            item.setTag(s);
            TextView key = (TextView) item.findViewById(R.id.key);
            key.setText(getString(R.string.exam_score_section_format, s));
            // Highlights the option that matches the current value.
            if (StringUtils.isSelected(s, gradeText)) {
                key.setTextColor(getResources().getColor(R.color.link_text));
            }
            rootLayout.addView(item);
        }
    }

    /** 添加等级表单 */
    private void addGradeFields(String gradeName, Integer scoreLimit, Integer lowerLimit){
        // Clears earlier rows so rebuilding does not stack duplicate fields.
        rootLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View nameView = inflater.inflate(R.layout.input_value_item, rootLayout, false);
        ((TextView)nameView.findViewById(R.id.tip)).setText(R.string.exam_grade_name);
        gradeNameInput = (EditText) nameView.findViewById(R.id.input_score);
        // Ten units allow 10 characters below 128 or 5 wider ones; overflowing shows a tip.
        gradeNameInput.setFilters(new InputFilter[] {new ScoreLengthFilter(10, true)});
        gradeNameInput.setHint(R.string.exam_grade_name_input_limit);
        // A new grade leaves the fields empty even when values are passed in.
        if (!isAddNewGrade) {
            gradeNameInput.setText(StringUtils.nullToEmpty(gradeName));
        }
        rootLayout.addView(nameView);

        View limitView = inflater.inflate(R.layout.input_value_item, rootLayout, false);
        ((TextView)limitView.findViewById(R.id.tip)).setText(R.string.exam_score_limit);
        scoreLimitInput = (EditText) limitView.findViewById(R.id.input_score);
        scoreLimitInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        scoreLimitInput.setHint(R.string.exam_score);
        if (!isAddNewGrade && scoreLimit != null) {
            scoreLimitInput.setText(String.valueOf(scoreLimit));
        }
        rootLayout.addView(limitView);

        View lowerView = inflater.inflate(R.layout.input_value_item, rootLayout, false);
        ((TextView)lowerView.findViewById(R.id.tip)).setText(R.string.exam_score_lower_limit);
        lowerLimitInput = (EditText) lowerView.findViewById(R.id.input_score);
        lowerLimitInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        lowerLimitInput.setHint(R.string.exam_score);
        if (!isAddNewGrade && lowerLimit != null) {
            lowerLimitInput.setText(String.valueOf(lowerLimit));
        }
        // The last row uses a background with no divider.
        UIAction.setBackgroundResourceKeepPadding(lowerView, R.drawable.bg_pref_item_divider_none);
        rootLayout.addView(lowerView);
    }

    /** 设置数据 */
    private void bindGrade(GradeSettingsResp.SectionSetting.ScoreRange grade){
        // A null grade (e.g. JSON that did not parse) shows the empty view instead of fields; the
        // delete button is shown in both cases.
        if (grade != null) {
            rootLayout.removeAllViews();
            addGradeFields(grade.getValue(), grade.getCeiling(), grade.getFloor());
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        deleteView.setVisibility(View.VISIBLE);
        deleteView.setOnClickListener(this);
    }

    /**
     * Caps input by weight rather than by character count: chars below 128 weigh one unit and all
     * others two. It counts the text kept in the field plus the inserted text, and trims the
     * insertion at the character that first passes maxLength.
     */
    private class ScoreLengthFilter implements InputFilter {
        /**单字节 byte < 128 双字节byte >= 128 */
        private int singleByteLimit  = 128;
        private int maxLength;
        private boolean showTipOnOverflow;

        public ScoreLengthFilter(int max, boolean showTipOnOverflow) {
            maxLength = max;
            this.showTipOnOverflow = showTipOnOverflow;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int destCount = 0;
            int dstartEnd = 0;
            // Measures the text that stays in the field, skipping the part being replaced. The loop
            // stops as soon as the count passes maxLength.
            while (destCount <= maxLength && dstartEnd < dest.length() ) {
                char destChar = dest.charAt(dstartEnd++);
                // dstartEnd was already incremented, so this skips indexes dstart to dend-1, the
                // span the edit replaces.
                if (dstartEnd > dstart && dstartEnd <= dend) {
                    continue;
                }
                if (destChar < singleByteLimit) {
                    destCount = destCount + 1;
                }
                else {
                    destCount = destCount + 2;
                }
            }

            if (destCount > maxLength) {
                return dest.subSequence(0, dstartEnd - 1);
            }

            // the source is counted on top of what the field already holds
            int srcCount = destCount;
            int sourceEnd = 0;
            // Stops right after the character that pushes the count past maxLength, so sourceEnd
            // then points just past that character.
            while (srcCount <= maxLength && sourceEnd < source.length() ) {
                char srcChar = source.charAt(sourceEnd++);
                if (srcChar < singleByteLimit) {
                    srcCount = srcCount + 1;
                }
                else {
                    srcCount = srcCount + 2;
                }
            }

            // Only the last counted character is dropped. The count was within the limit before
            // it, so the result fits. Example: maxLength 10, field "abcdefgh" (8), source "中文":
            // 8→10→12, so sourceEnd goes 2→1 and "中" is returned.
            if (srcCount > maxLength) {
                if (showTipOnOverflow) {
                    // maxLength / 2 is the count of two-unit characters that fit, e.g. 10 gives 5.
                    showToast(getString(R.string.input_limit_tip, maxLength / 2));
                }
                sourceEnd = sourceEnd - 1;
            }

            return source.subSequence(0, sourceEnd);

        }

    }

}

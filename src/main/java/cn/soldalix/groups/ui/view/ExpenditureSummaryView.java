/*
 * Builds a table of rows inside this layout and lets the user edit score cells in it. The table is
 * the table_layout child found after inflation. setEvaluateTittleInfo adds a header row,
 * addSummaryRows appends one row per score item, and setSummaryData rebuilds the table from
 * wiped-amount stats. Clicking an editable score cell goes through onClick to openScoreEditor,
 * which picks a text input, a category list or a star rating dialog by mScoreType. Each editor
 * writes the new value into the clicked cell and passes it to recordScore, which keeps one changed
 * item per user id for getChangeList. mScoreType should be set before rows are added, and
 * mOptionsCategory before a type "1" cell is clicked.
 */
package cn.soldalix.groups.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ScoreDetailResp;
import cn.soldalix.groups.logic.transport.data.WipeStatsResp;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.PercentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpenditureSummaryView extends LinearLayout implements View.OnClickListener {

    public ExpenditureSummaryView(Context context) {
        super(context);
    }

    /**
     * Returns null until the first edit is committed through recordScore. The entries are the same
     * ScoreItem objects that were passed to addSummaryRows, changed in place, with at most one per
     * user id.
     */
    public List<ScoreDetailResp.ScoreItem> getChangeList() {
        return mChangeList;
    }

    /**
     * Handles taps on editable score cells and on the rating dialog's cancel button. A score cell
     * carries the row's item plus either its rating bar or its value text view as tags, depending
     * on mScoreType; the tag that was not set comes back null. These are stored as the edit target
     * before the editor opens, so the dialogs later update that same cell.
     */
    @Override
    public void onClick(View view) {

        // id and tag keys are the ones set in addScoreView
        if (view.getId() == 16) {
            mSummaryRatingBar = (RatingBar) view.getTag(100663296);
            mValueView = (TextView) view.getTag(134217728);
            openScoreEditor((ScoreDetailResp.ScoreItem) view.getTag(117440512));
        } else if (R.id.cancel == view.getId()) {
            if (mRatingDialog != null && mRatingDialog.isShowing()) {
                mRatingDialog.dismiss();
            }
        }
    }

    /**
     * Rebuilt on every showRatingDialog call and cleared by dismissRatingDialog.
     */
    private Dialog mRatingDialog;
    private TableLayout mTableLayout;
    /**
     * Rating bar inside the rating dialog, read when its OK button is pressed.
     */
    private RatingBar ratingBar;
    /**
     * Rating bar of the clicked cell; the rating dialog copies the chosen star count into it.
     */
    private RatingBar mSummaryRatingBar;
    /**
     * Item whose score is being edited; set by openScoreEditor and passed to recordScore by every
     * editor.
     */
    private ScoreDetailResp.ScoreItem mCurrentItem;

    /**
     * Items with a committed new score, one per user id; created lazily by recordScore.
     */
    private List<ScoreDetailResp.ScoreItem> mChangeList;
    private String mScoreType;
    private boolean mIsHomeworkEva;
    private ArrayList<CategoryResp.Category> mOptionsCategory;
    /**
     * Value text of the clicked cell, set from the input dialog or the category picker.
     */
    private TextView mValueView;
    private Dialog mInputDialog;
    private EditText mInputEdit;
    private OptionsDialog mOptionsDialog;

    /**
     * mTableLayout is only assigned here, so the table-building methods need this view to be
     * inflated from a layout that contains table_layout. The padding is applied here too because
     * setIsHomeWorkEva may run before inflation, when the table does not exist yet.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTableLayout = (TableLayout) findViewById(R.id.table_layout);
        if (mIsHomeworkEva) {
            mTableLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Replaces the whole table with a single header row that holds one equally weighted cell per
     * string; a null string shows as empty. Null or empty input returns early and leaves the
     * existing table untouched.
     */
    public void setEvaluateTittleInfo(List<String> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        mTableLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int line = getResources().getDimensionPixelOffset(R.dimen.cook_book_line);
        TableRow tableRow = new TableRow(getContext());

        for (String info : infos) {
            View view = inflater.inflate(R.layout.expenditure_summary_item, this, false);
            TextView tv = ((TextView) view.findViewById(R.id.key));
            view.setMinimumHeight((int) getResources().getDimension(R.dimen.bg_pref_item_min_height));
            view.setBackgroundColor(getResources().getColor(R.color.bg_item_pressed));
            ((TextView) tv).setTextColor(getResources().getColor(R.color.second_text_color));
            ((TextView) tv).setText(StringUtils.nullToEmpty(info));
            TableRow.LayoutParams itemLp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            // Right and bottom margins of one line width leave a gap after each cell; the rows
            // built elsewhere in this class use the same layout params.
            itemLp.setMargins(0, 0, line, line);
            itemLp.weight = 1.0f;
            tableRow.addView(view, itemLp);
        }
        mTableLayout.addView(tableRow);
    }

    /**
     * Works in either order with inflation: if the table is already found, its padding is cleared
     * now, otherwise onFinishInflate does it.
     */
    public void setIsHomeWorkEva(boolean homeWorkEva) {
        mIsHomeworkEva = homeWorkEva;
        if (mIsHomeworkEva && mTableLayout != null) {
            mTableLayout.setPadding(0, 0, 0, 0);
        }
    }

    public void setOptionsCategory(ArrayList<CategoryResp.Category> optionsInfos) {
        mOptionsCategory = optionsInfos;
    }

    public void setScoreType(String scoreType) {
        mScoreType = scoreType;
    }

    public ExpenditureSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The picker is built once, on first use, and each option's id is its index in
     * mOptionsCategory. A null or empty list returns without building anything, so a later call
     * tries again. Selecting an option shows its name in the clicked cell and records the category
     * value as the score and the category id as the score type.
     */
    private void showCategoryPicker() {
        if (mOptionsDialog == null) {
            if (Utility.isCollectionEmpty(mOptionsCategory)) {
                return;
            }
            mOptionsDialog = new OptionsDialog(getContext());
            for (int i = 0; i < mOptionsCategory.size(); i++) {
                mOptionsDialog.addItem(i, mOptionsCategory.get(i).getName());
            }
            mOptionsDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    int id = item.getId();
                    CategoryResp.Category category = mOptionsCategory.get(id);

                    mValueView.setText(category.getName());
                    recordScore(category.getValue(), String.valueOf(category.getId()), mCurrentItem);
                }
            });
        }
        mOptionsDialog.show();
    }

    /**
     * Lazily builds one reusable input dialog and clears the field before each show. Pressing OK
     * with an empty field does nothing and keeps the dialog open. Otherwise the text becomes both
     * the cell's value and the score, with a null score type.
     */
    public void showInputDialog() {
        if (mInputDialog == null) {
            mInputDialog = new Dialog(getContext(), R.style.dialog);
            View inputView = LayoutInflater.from(getContext()).inflate(R.layout.evaluate_input_course, null);

            mInputEdit = (EditText) inputView.findViewById(R.id.edit);
            PercentUtils.limitToPercent(mInputEdit);

            View ok = inputView.findViewById(R.id.ok);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (R.id.cancel == view.getId()) {
                        mInputDialog.dismiss();
                    } else {
                        String percent = mInputEdit.getText().toString();
                        if (!StringUtils.isEmpty(percent)) {
                            mValueView.setText(percent);
                            recordScore(percent, null, mCurrentItem);
                            mInputDialog.dismiss();
                        }
                    }
                }
            };
            ok.setOnClickListener(listener);
            inputView.findViewById(R.id.cancel).setOnClickListener(listener);

            // The dialog width is the smaller of the screen width and options_dialog_width, so a
            // 720-pixel screen with a 900-pixel dimension gives a dialog 720 pixels wide.
            Resources resources = getContext().getResources();
            int dialogWidth = resources.getDisplayMetrics().widthPixels;
            int width = resources.getDimensionPixelSize(R.dimen.options_dialog_width);
            if (width < dialogWidth) {
                dialogWidth = width;
            }
            mInputDialog.setContentView(inputView, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mInputEdit.setText("");
        mInputDialog.show();
    }

    /**
     * Unlike the other editors, this one creates a fresh dialog on each call and replaces
     * mRatingDialog. The bar starts at 0 of 5 stars in whole-star steps, and cancel goes through
     * this view's onClick.
     */
    public void showRatingDialog() {
        mRatingDialog = new Dialog(getContext(), R.style.dialog);
        View inputView = LayoutInflater.from(getContext()).inflate(R.layout.evaluate_course, null);

        ratingBar = (RatingBar) inputView.findViewById(R.id.rating_bar);
        ratingBar.setNumStars(5);
        ratingBar.setRating(0.0f);
        ratingBar.setStepSize(1.0f);

        inputView.findViewById(R.id.cancel).setOnClickListener(this);
        View ok = inputView.findViewById(R.id.ok);
        ok.setTag(mCurrentItem);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole-star rating is mirrored on the clicked cell's bar. The score recorded
                // is the result of PercentUtils.percentOf on that bar's star count and the chosen
                // rating, as text, with a null score type.
                if (ratingBar != null) {
                    int percent = (int) ratingBar.getRating();
                    mSummaryRatingBar.setRating(percent);
                    recordScore(String.valueOf(PercentUtils.percentOf(mSummaryRatingBar.getNumStars(), percent)), null, mCurrentItem);
                    if (mRatingDialog != null && mRatingDialog.isShowing()) {
                        mRatingDialog.dismiss();
                    }
                }
            }
        });
        mRatingDialog.setContentView(inputView);
        mRatingDialog.show();
    }


    public ExpenditureSummaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Appends rows without clearing the table, one per item. Each row gets a name cell, then a
     * read-only score cell when there are more than two pool names, and finally the item's own
     * score cell, which is editable when canChangeScore is true. For example, three pool names
     * give three cells per row and two give two. scorePoolNames must not be null; null or empty
     * items return early.
     */
    public void addSummaryRows(List<ScoreDetailResp.ScoreItem> items, List<String> scorePoolNames, boolean canChangeScore) {
        if (items == null || items.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int line = getResources().getDimensionPixelOffset(R.dimen.cook_book_line);
        for (ScoreDetailResp.ScoreItem item : items) {
            TableRow tableRow = new TableRow(getContext());

            View view = inflater.inflate(R.layout.expenditure_summary_item, this, false);
            TextView tv = ((TextView) view.findViewById(R.id.key));
            tv.setSingleLine(true);
            tv.setText(StringUtils.nullToEmpty(item.getName()));
            TableRow.LayoutParams itemLp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            itemLp.setMargins(0, 0, line, line);
            itemLp.weight = 1.0f;
            tableRow.addView(view, itemLp);

            if (scorePoolNames.size() > 2) {
                addScoreView(inflater, tableRow, item, false, false);
            }
            addScoreView(inflater, tableRow, item, true, canChangeScore);
            mTableLayout.addView(tableRow);
        }
    }

    /**
     * Adds one weighted score cell to the row. Only a cell with both isClass and canChangeScore is
     * made clickable, with id 16 and the item as a tag for onClick. When mScoreType is empty the
     * cell shows neither a rating nor a value; type "2" shows stars and any other type shows text.
     */
    public void addScoreView(LayoutInflater inflater, TableRow tableRow, ScoreDetailResp.ScoreItem item, boolean isClass, boolean canChangeScore) {
        int line = getResources().getDimensionPixelOffset(R.dimen.cook_book_line);
        View view = inflater.inflate(R.layout.summary_item_homework_score, this, false);
        TableRow.LayoutParams itemLp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        itemLp.setMargins(0, 0, line, line);
        itemLp.weight = 1.0f;
        tableRow.addView(view, itemLp);

        if (canChangeScore && isClass) {
            (view).setId(16);
            (view).setTag(117440512, item);
            (view).setOnClickListener(this);
        }

        if (StringUtils.isNotEmpty(mScoreType)) {
            if ("2".equals(mScoreType)) {
                RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
                ratingBar.setVisibility(View.VISIBLE);
                // Stars come from the item's parent option name in an editable class cell, from
                // its option name in a read-only class cell, and from the parent option name in
                // the extra cell. An editable class cell with no parent option name shows a full
                // bar.
                float stars = 0;
                if (isClass) {
                    (view).setTag(100663296, ratingBar);
                    int numStars;
                    try {
                        if (canChangeScore) {
                            if (StringUtils.isEmpty(item.getParentOptionName())) {
                                numStars = ratingBar.getNumStars();
                            } else {
                                numStars = Integer.valueOf(item.getParentOptionName());
                            }
                        } else {
                            numStars = Integer.valueOf(item.getOptionName());
                        }
                        stars = numStars;
                    } catch (NumberFormatException e) {
                        if (canChangeScore) {
                            stars = ratingBar.getNumStars();
                        }
                    }
                } else {
                    try {
                        stars = Integer.valueOf(item.getParentOptionName());
                    } catch (NumberFormatException e) {
                        if (canChangeScore) {
                            stars = ratingBar.getNumStars();
                        }
                    }
                }
                ratingBar.setRating(stars);
            } else {
                TextView scoreValue = ((TextView) view.findViewById(R.id.score_value));
                scoreValue.setVisibility(View.VISIBLE);

                // Text follows the same source choice as the stars: the parent option name for an
                // editable class cell (empty string if blank), the option name for a read-only
                // one, and the parent option name for the extra cell.
                String value = "";
                if (isClass) {
                    (view).setTag(134217728, scoreValue);
                    if (canChangeScore) {
                        String parentOptionName = item.getParentOptionName();
                        if (StringUtils.isNotEmpty(parentOptionName)) {
                            value = item.getParentOptionName();
                        }
                    } else {
                        value = item.getOptionName();
                    }
                } else {
                    value = item.getParentOptionName();
                }
                scoreValue.setText(value);
            }
        }
    }


    /**
     * Clears the table first, so a failed or empty response leaves it empty and hides this view; a
     * response counts only with code 1 and at least one pool. The title is the response title, or
     * startTime parsed and reformatted when that title is empty. It gets its own full-width row
     * only when isClass is false. Each pool then adds a row with its name and its wiped amount.
     */
    public void setSummaryData(WipeStatsResp resp, String startTime, boolean isClass) {
        mTableLayout.removeAllViews();

        if (resp == null || resp.getCode() != 1) {
            setVisibility(View.GONE);
            return;
        }

        List<WipeStatsResp.WipeCategory> pools = resp.getPools();
        if (pools == null || pools.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int line = getResources().getDimensionPixelOffset(R.dimen.cook_book_line);
        String title = resp.getTitle();
        if (StringUtils.isEmpty(title)) {
            if (!StringUtils.isEmpty(startTime)) {
                Date data = DateUtils.parseDate(getContext(), startTime);
                title = DateUtils.formatDate(getContext(), data);
            }
        }

        if (!StringUtils.isEmpty(title)) {
            if (!isClass) {
                TableRow tableRow = new TableRow(getContext());

                View view = inflater.inflate(R.layout.expenditure_summary_item, this, false);
                UIAction.setBackgroundResource(view, R.drawable.bg_item_pressed);
                view.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.bg_pref_item_min_height));
                TextView tv = ((TextView) view.findViewById(R.id.key));
                tv.setText(title);

                TableRow.LayoutParams itemLp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                // The title cell is alone in its row, so it has no right margin.
                itemLp.setMargins(0, 0, 0, line);
                itemLp.weight = 1.0f;
                tableRow.addView(view, itemLp);
                mTableLayout.addView(tableRow);
            }
        }

        for (WipeStatsResp.WipeCategory category : pools) {
            TableRow tableRow = new TableRow(getContext());
            View view = inflater.inflate(R.layout.expenditure_summary_item, this, false);
            TextView tv = ((TextView) view.findViewById(R.id.key));
            tv.setText(StringUtils.nullToEmpty(category.getCategoryName()));
            TableRow.LayoutParams itemLp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            itemLp.setMargins(0, 0, line, line);
            itemLp.weight = 1.0f;
            tableRow.addView(view, itemLp);

            View valueView = inflater.inflate(R.layout.expenditure_summary_item, this, false);
            TextView valueTv = ((TextView) valueView.findViewById(R.id.key));
            valueTv.setText(String.valueOf(category.getWipedAmount()));
            TableRow.LayoutParams valueItemLp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            // The value cell is last in its row, so it has no right margin.
            valueItemLp.setMargins(0, 0, 0, line);
            valueItemLp.weight = 1.0f;
            tableRow.addView(valueView, valueItemLp);
            mTableLayout.addView(tableRow);
        }
    }

    /**
     * Because the reference is dropped after dismissing, a later cancel click finds no dialog to
     * close.
     */
    public void dismissRatingDialog() {
        if (mRatingDialog != null) {
            if (mRatingDialog.isShowing()) {
                mRatingDialog.dismiss();
            }
            mRatingDialog = null;
        }
    }

    /**
     * mChangeList is created even when the item or its user id is null, so getChangeList is
     * non-null after any commit. The item itself is updated first. If the list already holds an
     * entry with the same user id, that entry gets the same values and nothing is added. For
     * example, editing user 7 twice leaves a single entry holding the second score.
     */
    private void recordScore(String score, String type, ScoreDetailResp.ScoreItem scoreItem) {
        if (mChangeList == null) {
            mChangeList = new ArrayList<>();
        }
        if (scoreItem == null) {
            return;
        }
        Long userId = scoreItem.getUserId();
        if (userId == null) {
            return;
        }

        scoreItem.setSetScore(score);
        scoreItem.setScoreType(type);

        for (ScoreDetailResp.ScoreItem item : mChangeList) {
            if (userId.equals(item.getUserId())) {
                item.setSetScore(score);
                item.setScoreType(type);
                return;
            }
        }
        mChangeList.add(scoreItem);
    }

    /**
     * Without a score type, a loading toast is shown and the edit target is cleared. "0" opens the
     * text input, "1" the category picker and "2" the rating dialog; any other type sets the
     * target but opens nothing.
     */
    private void openScoreEditor(ScoreDetailResp.ScoreItem scoreItem) {
        if (StringUtils.isEmpty(mScoreType)) {
            ToastUtil.showShort(getContext(), R.string.loading_data);
            mCurrentItem = null;
            return;
        }
        mCurrentItem = scoreItem;
        switch (mScoreType) {
            case "0":
                showInputDialog();
                break;
            case "1":
                showCategoryPicker();
                break;
            case "2":
                showRatingDialog();
                break;
        }
    }
}

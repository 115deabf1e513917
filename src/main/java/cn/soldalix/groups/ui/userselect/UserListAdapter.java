/*
 * Binds GroupRelationInfo rows for a RecyclerView with two layouts, chosen by each item's type: 0
 * for a member row, 1 for a section title. Member rows show avatar, name, remark and student
 * number. valueVisible and the optional UserSelectOption decide whether the checkbox, value and
 * arrow appear. When a member has grade info, bindGradeInfo runs last and overrides the checkbox,
 * arrow and remark set before it.
 */
package cn.soldalix.groups.ui.userselect;

import android.widget.ImageView;
import android.widget.RatingBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.HomeworkRecord;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.PercentUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class UserListAdapter extends BaseMultiItemQuickAdapter<GroupRelationInfo, BaseViewHolder> {

    /**
     * Read only during binding, so a change shows after the rows are rebound;
     * UserSelectListFragment calls notifyDataSetChanged for that.
     */
    private boolean valueVisible = true;
    public UserSelectOption selectOption;

    /**
     * Item type 0 maps to the member layout and 1 to the section layout; items must report one of
     * these two types.
     */
    public UserListAdapter(List<GroupRelationInfo> list) {
        super(list);
        addItemType(0, R.layout.pref_item_user_select);
        addItemType(1, R.layout.list_read_section_item);
    }

    public void setValueVisible(boolean visible) {
        valueVisible = visible;
    }

    public void setSelectOption(UserSelectOption option) {
        selectOption = option;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupRelationInfo item) {
        final int type = helper.getItemViewType();
        switch (type) {
            case 0:
                helper.setChecked(R.id.checkbox, item.isSelected());
                if (selectOption != null) {
                    // In this library's view holder, setGone with true makes the view visible and
                    // false makes it gone. Here the checkbox shows only when selectAll is on.
                    helper.setGone(R.id.checkbox,selectOption.selectAll);
                }
                ImageView imageView = (ImageView) helper.getView(R.id.icon);
                // Uses getAvatar when it is non-empty and falls back to getAvatarUrl otherwise.
                ImageLoader.loadAvatar(mContext, StringUtils.isNotEmpty(item.getAvatar()) ? item.getAvatar() : item.getAvatarUrl(), imageView);
                helper.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
                helper.setTextColor(R.id.remark,
                        mContext.getResources().getColor(item.isWarn() ? R.color.text_warn : R.color.pref_item_value_normal));
                helper.setText(R.id.remark, StringUtils.emptyIfNull(item.getRemark()));
                helper.setText(R.id.value, StringUtils.emptyIfNull(item.studentNo));
                helper.setGone(R.id.value, valueVisible);
                // An empty student number hides the value even when valueVisible is true.
                if (StringUtils.isEmpty(item.studentNo)) {
                    helper.setGone(R.id.value, false);
                }
                if (selectOption != null) {
                    helper.setGone(R.id.arrow, selectOption.showTabs);
                }
                if(item.gradeInfo != null){
                    bindGradeInfo(helper, item.gradeInfo);
                }
                break;
            case 1:
                helper.setText(R.id.section_title, item.getName());
                break;
        }
    }

    private void bindGradeInfo(
            BaseViewHolder helper,
            HomeworkRecord.HomeworkRating item) {
        // Select mode shows the checkbox and divider and hides the arrow; otherwise the arrow
        // shows and the other two hide.
        helper.setGone(R.id.checkbox, item.isSelectMode);
        helper.setGone(R.id.arrow, !item.isSelectMode);
        helper.setGone(R.id.space_divide_view, item.isSelectMode);
        // A submit value of "0" shows the not-handed-in text. Any other value, null included,
        // falls through to the score type.
        if("0".equals(item.getSubmit())){
            helper.setGone(R.id.rating_bar, false);
            helper.setText(R.id.remark, R.string.record_not_hand);
        }else{
            String scoreType = item.getScoreType();
            if("0".equals(scoreType)){//score
                helper.setGone(R.id.rating_bar, false);
                helper.setText(R.id.remark, StringUtils.emptyIfNull(item.getScore()));
            }else if("2".equals(scoreType)){//star rating
                helper.setGone(R.id.rating_bar, true);
                // A null or empty score becomes -1 before the conversion. "80" becomes 80.0f, and
                // a score like "3.9" is cut to 3 by the int cast. A score that is not a number
                // makes Float.valueOf throw NumberFormatException.
                String score = item.getScore() == null ? "" : item.getScore();
                float scoreFloat = -1;
                if(StringUtils.isNotEmpty(score)){
                    scoreFloat = Float.valueOf(score);
                }
                RatingBar mRatingBar = (RatingBar) helper.getView(R.id.rating_bar);
                int totalStartNumber = mRatingBar.getNumStars();
                mRatingBar.setRating(PercentUtils.findIndexForPercent(totalStartNumber, (int)scoreFloat));
                helper.setText(R.id.remark, "");
            }else{//option text
                helper.setGone(R.id.rating_bar, false);
                helper.setText(R.id.remark, StringUtils.emptyIfNull(item.getOptionValue()));
            }
        }
    }
}

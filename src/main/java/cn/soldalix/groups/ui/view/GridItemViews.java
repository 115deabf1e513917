package cn.soldalix.groups.ui.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * View holders of list and grid rows. A holder keeps the child views of one row so that a
 * recycled row is bound without looking them up again; bind (and its other names) finds them by
 * the usual ids of the row layouts, and a caller may also set the fields itself.
 */
public class GridItemViews {

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id) {
        return root == null ? null : (T) root.findViewById(id);
    }

    /**
     * A section header row.
     */
    public static class SectionViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView title;

        public void bind(View view) {
            rootView = view;
            titleView = find(view, R.id.title);
            title = titleView;
        }

        public void setRootView(View view) {
            bind(view);
        }

        public void bindView(View view) {
            bind(view);
        }

        public void bindViews(View view) {
            bind(view);
        }

        public void findViews(View view) {
            bind(view);
        }

        public void initViews(View view) {
            bind(view);
        }
    }

    /**
     * A key / value row.
     */
    public static class ItemViewHolder {
        public View itemLayout;
        public TextView keyView;
        public TextView valueView;
    }

    /**
     * A row with a title, a key and value, an icon, a description and an arrow.
     */
    public static class ItemViewHolder2 {
        public View rootView;
        public View container;
        public TextView titleView;
        public TextView keyView;
        public TextView valueView;
        public ImageView iconView;
        public TextView descriptionView;
        public View indicatorView;
        public ImageView arrowView;

        public void bind(View view) {
            rootView = view;
            titleView = find(view, R.id.title);
            keyView = find(view, R.id.key);
            valueView = find(view, R.id.value);
            iconView = find(view, R.id.icon);
            descriptionView = find(view, R.id.description);
            indicatorView = find(view, R.id.indicator);
            arrowView = find(view, R.id.arrow);
            // The settings rows (pref_item, pref_item_a) name their title and description key and value.
            if (titleView == null) {
                titleView = keyView;
            }
            if (descriptionView == null) {
                descriptionView = valueView;
            }
        }

        public void findViews(View view) {
            bind(view);
        }
    }

    /**
     * A row with a check box or switch.
     */
    public static class AppSwitchViewHolder {
        public View root;
        public TextView key;
        public TextView value;
        public View itemView;
        public View groupView;
        public TextView keyView;
        public TextView valueView;
        public TextView textView;
        public CheckBox checkBox;
        public View deleteView;
        public TextView title;
        public CheckBox switchView;
        public View itemRoot;
        public TextView nameView;
        public TextView remarkView;

        /**
         * Finds the row's group, text, value and check box; title and switchView are the text
         * and the check box.
         */
        public void findViews(View view) {
            root = view;
            groupView = find(view, R.id.group);
            textView = find(view, R.id.text);
            valueView = find(view, R.id.value);
            checkBox = find(view, R.id.checkbox);
            title = textView;
            switchView = checkBox;
        }
    }

    public static class CheckItemHolder {
        public TextView keyView;
        public TextView valueView;
        public CheckBox checkBox;
        /** The key text and the check box under the names some listeners use. */
        public TextView titleView;
        public CheckBox checkView;
    }

    /**
     * A member row: avatar, name, subjects, mobile number, head-teacher mark and check box.
     */
    public static class GroupMemberViewHolder {
        public ImageView avatarView;
        public ImageView icon;
        public TextView nameView;
        public TextView name;
        public TextView subjectsView;
        public TextView subjects;
        public TextView mobileView;
        public TextView mobileNum;
        public TextView headTeacherView;
        public TextView headTeacher;
        public CheckBox checkBox;

        public void initViews(View view) {
            avatarView = find(view, R.id.icon);
            icon = avatarView;
            nameView = find(view, R.id.name);
            name = nameView;
            subjectsView = find(view, R.id.subjects);
            subjects = subjectsView;
            mobileView = find(view, R.id.mobile_num);
            mobileNum = mobileView;
            headTeacherView = find(view, R.id.head_teacher);
            headTeacher = headTeacherView;
            checkBox = find(view, R.id.checkbox);
        }

        public void bindView(View view) {
            initViews(view);
        }
    }

    /**
     * A member cell of a member grid.
     */
    public static class MemberViewHolder {
        public ImageView avatarView;
        public ImageView iconView;
        public ImageView icon;
        public TextView nameView;
        public TextView name;
        public TextView headTeacherView;
        public ImageView deleteView;
    }

    public static class MemberViewHolder2 {
        public ImageView icon;
        public ImageView iconMask;
        public ImageView teamIcon;
        public TextView name;
        public ImageView checkbox;
    }

    /**
     * A notice row: avatar, content, summary and time.
     */
    public static class BaseItemHolder {
        public ImageView avatar;
        public ImageView avatarView;
        public TextView content;
        public TextView contentView;
        public TextView nameView;
        public TextView summary;
        public TextView timeView;

        public void bindViews(View view) {
            avatar = find(view, R.id.avatar);
            avatarView = avatar;
            content = find(view, R.id.content);
            contentView = content;
            nameView = find(view, R.id.name);
            summary = find(view, R.id.summary);
            timeView = find(view, R.id.time);
        }

        public void findViews(View view) {
            bindViews(view);
        }
    }

    /**
     * A ranking row: icon, title and description.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView description;
        public TextView name;
        public ImageView delete;

        public void initViews(ViewHolder holder, View view) {
            holder.icon = find(view, R.id.icon);
            holder.title = find(view, R.id.title);
            holder.description = find(view, R.id.description);
        }
    }

    /**
     * The rows of a questionnaire: each kind of question has its own input views beside the
     * question's media.
     */
    public static class BaseHolder {
        public QuestionnaireMediaView questionnaireMediaView;
    }

    /**
     * A section header of a questionnaire-free list.
     */
    public static class SectionHolder {
        public TextView titleView;

        public void bind(View view) {
            titleView = find(view, R.id.title);
        }
    }

    public static class EssayHolder extends BaseHolder {
        public QuestionnaireEssayInputView essayInputView;
        public QuestionMediaView mediasView;
    }

    public static class OptionSelectHolder extends BaseHolder {
        public QuestionnaireOptionSelectView optionSelectView;
    }

    public static class StaticsHolder extends BaseHolder {
        public QuestionStaticInputView staticInputView;
    }

    public static class ScoreHolder extends BaseHolder {
        public QuestionScoreGridView scoreGridView;
    }

    public static class MapHolder extends BaseHolder {
        public LinearLayout itemLayout;
        public TextView keyView;
    }
}

package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * The parents of a student on the person card: one row a parent member of the group (user type
 * "4" whose parent id is the student), with avatar and name; tapping a row opens that parent's
 * card through the listener. With no parents the view is hidden.
 */
public class ParentView extends LinearLayout implements View.OnClickListener {

    public interface ParentListener {
        void openPersonDetail(String personId);
    }

    private ParentListener listener;

    public ParentView(Context context) {
        this(context, null);
    }

    public ParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void loadParents(String studentId, String groupId, String personId, ParentListener listener) {
        this.listener = listener;
        removeAllViews();
        ArrayList<ContentQueries.Member> parents = ContentQueries.Member.listByParentAndType(getContext(), groupId,
                personId, "4", studentId);
        if (Utility.isCollectionEmpty(parents)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ContentQueries.Member m : parents) {
            View row = inflater.inflate(R.layout.pref_item_img_key_a, this, false);
            ImageLoaderUtils.displayAvatarImage((ImageView) row.findViewById(R.id.icon), m.getAvatar());
            ((TextView) row.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(m.getName()));
            row.setTag(m.getPersonId());
            row.setOnClickListener(this);
            addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v.getTag() != null) {
            listener.openPersonDetail((String) v.getTag());
        }
    }
}

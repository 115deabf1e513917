/*
 * Finds which members of a class are the user's children by matching ids, then shows their names
 * joined by ", " in the family_members child TextView. The layout hides itself when no member
 * matches.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;

/** The family header of a class's message page: the user's children who are members of the class. */
public class FamilyLayout extends LinearLayout {

    public FamilyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindGroup(Fragment fragment, String groupType, String groupNumber, String parentId) {
        String userId = UserInfo.getInstance().getUserId();
        List<ContentQueries.ChildInfo> children = ContentQueries.ChildInfo.queryChildren(getContext(), userId);
        StringBuilder names = new StringBuilder();
        // With no children or no group number, nothing is queried and the header is hidden.
        if (children != null && groupNumber != null) {
            for (ContentQueries.Member member : ContentQueries.Member.queryMembers(getContext(), groupNumber, userId)) {
                for (ContentQueries.ChildInfo child : children) {
                    // A child with a null id never matches. For members A and B where only B's
                    // person id is a child's id, the text is "B". A member matching two children
                    // is listed twice.
                    if (child.getChildId() != null && child.getChildId().equals(member.getPersonId())) {
                        names.append(names.length() == 0 ? "" : ", ").append(member.getName());
                    }
                }
            }
        }
        ((TextView) findViewById(R.id.family_members)).setText(names);
        setVisibility(names.length() == 0 ? GONE : VISIBLE);
    }
}

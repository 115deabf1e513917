/*
 * Lists people for the number tab, sorted by student number as text and labelled with their name
 * and number joined by an underscore.
 */
package cn.soldalix.groups.ui.userselect.pages;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.base.UserSelectListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@FragmentName("StudentNumberSelectChildFragment")
public class NumberSelectPage extends UserSelectListFragment {
    @Override
    public void bindMembers(List<GroupRelationInfo> sortedList) {
        // Sorts the list in place.
        Collections.sort(sortedList, new CodeComparator());
    }

    @Override
    protected String getItemName(GroupRelationInfo entry) {
        // A name "Li" with number "12" shows as "Li_12".
        return entry.getName() + "_" + entry.getStudentNo();
    }

    public class CodeComparator implements Comparator<GroupRelationInfo> {

        @Override
        public int compare(GroupRelationInfo lhs, GroupRelationInfo rhs) {
            String ln = lhs.getStudentNo();
            String rn = rhs.getStudentNo();
            // An empty number becomes the 19-digit text of Long.MAX_VALUE. Comparison is character
            // by character, so "10" sorts before "9", and an empty number lands after "9" but
            // before "95".
            ln = StringUtils.isEmpty(ln) ? String.valueOf(Long.MAX_VALUE) : ln;
            rn = StringUtils.isEmpty(rn) ? String.valueOf(Long.MAX_VALUE) : rn;
            return ln.compareTo(rn);
        }
    }
}

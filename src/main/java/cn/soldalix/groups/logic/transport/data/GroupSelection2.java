/*
 * Holds groups chosen from a list plus a selectAll flag. newEmpty gives an empty list with
 * selectAll false, while newWithSelection stores the given list reference as passed, which may be
 * null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

public class GroupSelection2 {
    public boolean selectAll;
    public List<GroupInfo> data;

    public GroupSelection2() {
        data = new ArrayList<>();
    }

    public GroupSelection2 (List<GroupInfo> data, boolean selectAll) {
        this.data = data;
        this.selectAll = selectAll;
    }

    public static GroupSelection2 newWithSelection(List<GroupInfo> data, boolean selectAll) {
        return new GroupSelection2(data, selectAll);
    }

    public static GroupSelection2 newEmpty() {
        return new GroupSelection2();
    }
}

/*
 * Predicate that keeps a group entry when ContentQueries.Member.isManager reports a match for the
 * entry's number, using the owning mapper's context and its groupNumber, which is passed twice.
 */
package cn.soldalix.architecture.scan;

import android.content.Context;

import cn.soldalix.groups.logic.content.ContentQueries;

import io.reactivex.functions.Predicate;

class GroupMatchFilter implements Predicate<ContentQueries.GroupInfo2> {
    final GroupMatchMapper mapper;

    GroupMatchFilter(GroupMatchMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public boolean test(ContentQueries.GroupInfo2 info2) {
        Context context = this.mapper.context;
        String number = info2.getNumber();
        String groupNumber = this.mapper.groupNumber;
        return ContentQueries.Member.isManager(context, number, groupNumber, groupNumber);
    }
}

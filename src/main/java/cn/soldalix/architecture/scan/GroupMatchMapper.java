/*
 * Turns a list of group entries into one Boolean. The Boolean is true when at least one entry has
 * a non-empty number and also passes GroupMatchFilter.
 */
package cn.soldalix.architecture.scan;

import android.content.Context;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

/**
 * The two fields are read by GroupMatchFilter, so each filter built in apply sees the context and
 * group number given here.
 */
class GroupMatchMapper implements Function<List<ContentQueries.GroupInfo2>, ObservableSource<Boolean>> {
    final String groupNumber;
    final Context context;

    GroupMatchMapper(QrCodeScanFragment fragment,Context contxt, String groupNumber) {
        this.context = contxt;
        this.groupNumber = groupNumber;
    }

    @Override
    public ObservableSource<Boolean> apply(List<ContentQueries.GroupInfo2> groupInfo2s) throws Exception{
        // The search runs synchronously on the thread that calls apply, and blockingFirst stops at
        // the first entry that passes both filters.
        return Observable.just(Observable.fromIterable(groupInfo2s)
                .filter(new Predicate<ContentQueries.GroupInfo2>() {
                    @Override
                    public boolean test(ContentQueries.GroupInfo2 groupInfo2) {
                        return StringUtils.isNotEmpty(groupInfo2.getNumber());
                    }
                })
                .filter(new GroupMatchFilter(this))
                .blockingFirst((ContentQueries.GroupInfo2) null) != null);
    }
}

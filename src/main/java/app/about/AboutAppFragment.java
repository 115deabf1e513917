/*
 * Shows the apps of one group that fall under one category and are marked for the about page, and
 * opens the one the user taps. newIntent packs the category name and group number, onCreate reads
 * them back from the arguments, and onActivityCreated uses them to title the page and fill the
 * adapter. A tap disables the shared ContentHistoryCache before routing to the app, and
 * onDestroyView turns it back on, so the two calls form a pair across the fragment's life.
 */
package app.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.ContentHistoryCache;
import cn.soldalix.architecture.comm.adapter.AppDesViewAdapter;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.ChatEntryRouter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

@FragmentName("AboutAppFragment")
public class AboutAppFragment extends SimpleAdapterFragment<ContentQueries.GroupAppRecord> {

    /**
     * Category to show, from the "category_name" argument; also the page title and the exact match
     * for each app's category name.
     */
    private String categoryName;

    /**
     * Group whose apps are listed; it is passed on again when an app is opened.
     */
    private String groupNumber;

    @Override
    protected int getItemLayoutId() {
        return 0;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new AppDesViewAdapter(getActivity(), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitleText(categoryName);
        ArrayList<ContentQueries.GroupAppRecord> apps = GroupManager.getGroupApps(getActivity(), groupNumber, null, getCurrentUserId());   //获取该群组所有的应用
        // With no apps in the group the method returns before the adapter is given any data.
        if (Utility.isEmpty((Collection<?>) apps)) {
            return;
        }
        // The stream has no subscribeOn, so filtering and collecting run synchronously on this
        // thread and keep the original order. An app is kept only when its category name is
        // non-empty, isShowInAbout is exactly "1", and the name equals categoryName. For example,
        // apps in categories A, B, A where only the second A has "1" give a one-item list.
        addDisposable(Observable.fromIterable(apps).filter(new io.reactivex.functions.Predicate<ContentQueries.GroupAppRecord>() {
            @Override
            public boolean test(ContentQueries.GroupAppRecord app) throws Exception {
                return StringUtils.isNotEmpty(app.getAppCategoryName()) && "1".equals(app.isShowInAbout) && categoryName.equals(app.getAppCategoryName());
            }
        }).collect(new Callable<List<ContentQueries.GroupAppRecord>>() {
            @Override
            public List<ContentQueries.GroupAppRecord> call() throws Exception {
                return new ArrayList<>();
            }
        }, new io.reactivex.functions.BiConsumer<List<ContentQueries.GroupAppRecord>, ContentQueries.GroupAppRecord>() {
            @Override
            public void accept(List<ContentQueries.GroupAppRecord> aboutApps, ContentQueries.GroupAppRecord app) throws Exception {
                aboutApps.add(app);
            }
        }).observeOn(Schedulers.trampoline()).subscribe(new Consumer<List<ContentQueries.GroupAppRecord>>() {
            @Override
            public void accept(List<ContentQueries.GroupAppRecord> aboutApps) throws Exception {
                adapter.setNewData(aboutApps);
            }
        }));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            this.categoryName = bundle.getString("category_name");
            this.groupNumber = bundle.getString("group_number");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContentHistoryCache.getInstance().setEnabled(true);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        ContentQueries.GroupAppRecord app = (ContentQueries.GroupAppRecord) adapter.getItem(position);//获取点击的应用
        ChatEntryRouter router = ChatEntryRouter.getInstance(getAppContext());
        // Turned off before routing; onDestroyView switches it back on when this view goes away.
        ContentHistoryCache.getInstance().setEnabled(false);
        router.openApp(getActivity(), app, groupNumber, GroupSession.getGroupType(), GroupSession.getGroupId2(), GroupSession.getGroupName(), getCurrentUserId(), false, GroupSession.getParentId(), GroupSession.getOrgType(), this);
    }

    /**
     * The extra keys must match the argument keys read in onCreate.
     */
    public static Intent newIntent(Context context, String categoryName, String groupNumber) {
        return NormalActivityUtil.createFragmentIntent(context, AboutAppFragment.class)
                .putExtra("category_name", categoryName)
                .putExtra("group_number", groupNumber);
    }
}

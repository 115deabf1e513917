/*
 * Builds a tabbed summary screen. requestData asks SummaryLogic for the book tabs, and
 * handleResponse turns the returned report tabs into tab entries with one
 * PraxisSummaryDetailFragment page per tab. The conversion is an RxJava chain registered with
 * addDisposable. It first collects every report tab into a TempletInfo on the computation
 * scheduler. Then, on the main thread, it drops entries without params and passes setTabs and
 * setFragments two lists in the same order.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.soldalix.architecture.book.BookListContainerFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.TabsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@FragmentName("PraxisTabFragment")
public class PraxisTabFragment extends BookListContainerFragment {

    @Override
    protected void handleResponse(Response response) {
        // Only request id 10514 is handled here. Everything else goes to the base class.
        if (response.getRequestInfo().getRequestId() != 10514) {
            super.handleResponse(response);
            return;
        }

        ReportData data = (ReportData) response.getData();
        addDisposable(io.reactivex.Observable.fromIterable(data.getTabs())
                .collect(new Callable<List<TabsResp.TabInfo.TempletInfo>>() {
                    @Override
                    public List<TabsResp.TabInfo.TempletInfo> call() throws Exception {
                        return new ArrayList<>();
                    }
                }, new BiConsumer<List<TabsResp.TabInfo.TempletInfo>, ReportData.ReportTab>() {
                    @Override
                    public void accept(List<TabsResp.TabInfo.TempletInfo> templetInfos, ReportData.ReportTab reportTab) throws Exception {
                        TabsResp.TabInfo.TempletInfo templetInfo = new TabsResp.TabInfo.TempletInfo();
                        templetInfo.name = reportTab.getName();
                        templetInfo.params = reportTab.getParams();
                        templetInfos.add(templetInfo);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TabsResp.TabInfo.TempletInfo>>() {
                    @Override
                    public void accept(List<TabsResp.TabInfo.TempletInfo> tabs) throws Exception {

                        // Copies only entries that have params. For example, three tabs where the
                        // second has null params give two tabs.
                        List<TabsResp.TabInfo.TempletInfo> newTabs = new ArrayList<>();
                        for (TabsResp.TabInfo.TempletInfo templetInfo : tabs) {
                            if (templetInfo.params == null) {
                                continue;
                            }
                            TabsResp.TabInfo.TempletInfo newTabInfo = new TabsResp.TabInfo.TempletInfo();
                            newTabInfo.name = templetInfo.name;
                            newTabInfo.params = templetInfo.params;
                            newTabs.add(newTabInfo);
                        }
                        setTabs(newTabs);

                        // Tabs with null params get neither a tab nor a page. The page list then
                        // matches the tab list.
                        List newList = CollectionUtils.newList(tabs.size());
                        for (TabsResp.TabInfo.TempletInfo templetInfo : newTabs) {
                            ReportData.ReportTab.ReportParams params = templetInfo.params;
                            if (params == null) {
                                continue;
                            }
                            // Each page gets its tab's params as a JSON string, serialized with
                            // the shared Gson instance.
                            newList.add(PraxisSummaryDetailFragment.newInstance(JsonUtils.getGson().toJson(params)));
                        }
                        setFragments(newList);
                    }
                }));
    }

    @Override
    protected void hideHeader() {
        // Hides the header and sets the summary title in its place.
        headerView.setVisibility(View.GONE);
        UIAction.setTitleText(this, R.string.summary_title);
    }

    @Override
    protected void requestData() {
        // Requests the tabs for the current user with the fixed value "1272". The weak listener
        // routes the result back into handleResponse.
        new SummaryLogic(getActivity().getApplicationContext()).getBooksTab(getCurrentUserId(), "1272", createWeakResponseListener());
    }

    public static Intent newIntent(Context context) {
        Intent intent = NormalActivity.createIntent(context, PraxisTabFragment.class);
        AutowireUtils.injectIntentExtras(intent, PraxisTabFragment.class);
        return intent;
    }
}

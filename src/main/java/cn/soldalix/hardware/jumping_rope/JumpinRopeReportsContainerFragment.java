/*
 * Shows one tab per report tab returned for request 10514, each holding a JumpingRopeRankFragment
 * built from that tab's params. msgId arrives as the "msg_id" extra through newIntent and
 * SimpleAutowire. It is sent with the rank-tab request once the activity exists and is then passed
 * on to every rank page. RxJava converts the response off the main thread and applies it back on
 * it, where tab titles and pages are shown together.
 */
package cn.soldalix.hardware.jumping_rope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.data.TabsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;

import com.soldalix.SimpleAutowire;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 跳绳列表统计容器
 */
@FragmentName("JumpinRopeReportsContainerFragment")
public class JumpinRopeReportsContainerFragment extends AbstractMutilTabVpFragment {
    /**
     * Injected from the "msg_id" extra that newIntent writes, and handed on to each
     * JumpingRopeRankFragment.
     */
    @SimpleAutowire("msg_id")
    String msgId;

    @Override
    protected void setupViews() {
        // Hides the date line in the title and uses the generic detail string as the page title.
        titleDateView.setVisibility(View.GONE);
        setTitleText(R.string.detail);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request map carries msgId under the key "msgId", and the response comes back to
        // handleResponse through getResponseListener.
        Map<String,String> datas = new HashMap<String,String>();
        datas.put("msgId",msgId);
        SummaryLogic logic = new SummaryLogic(getActivity().getApplicationContext());
        logic.getRankTab(this.getUserId(),"1329",datas, this.getResponseListener());
    }
    @Override
    protected void handleResponse(Response response) {
        // Only request id 10514 is handled here; other ids are ignored and not passed to super.
        int requestId = response.getRequestInfo().getRequestId();
        if(requestId == 10514){
            ReportTemplate template = (ReportTemplate)response.getData();
            List<ReportTemplate.ReportTab> tabList  = template.getTabs();

            // Each report tab with params becomes one TempletInfo carrying the same name and params,
            // collected into a new list.
            addDisposable(Observable.fromIterable(tabList)
                    .collect(new Callable<List<TabsResp.TabInfo.TempletInfo>>() {
                        @Override
                        public List<TabsResp.TabInfo.TempletInfo> call() throws Exception {
                            // A fresh list for each subscription serves as the collect
                            // accumulator.
                            return new ArrayList<>();
                        }
                    }, new io.reactivex.functions.BiConsumer<List<TabsResp.TabInfo.TempletInfo>, ReportTemplate.ReportTab>() {
                        @Override
                        public void accept(List<TabsResp.TabInfo.TempletInfo> tempInfos, ReportTemplate.ReportTab tab) throws Exception {
                            if (tab.getParams() == null) {
                                return;
                            }
                            TabsResp.TabInfo.TempletInfo tempInfo = new TabsResp.TabInfo.TempletInfo();
                            tempInfo.name = tab.getName();
                            tempInfo.params = tab.getParams();
                            tempInfos.add(tempInfo);
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                    .subscribe(new Consumer<List<TabsResp.TabInfo.TempletInfo>>() {
                        // Collection runs on the computation scheduler, while this consumer runs
                        // on the main thread, where views may be changed.
                        @Override
                        public void accept(List<TabsResp.TabInfo.TempletInfo> tabs) throws Exception {
                            // Only tabs with params are shown.
                            showTabs(tabs);

                            // Pages are built in the same order as the tabs, so page i belongs to
                            // tab i. Because collect already dropped tabs without params, both
                            // lists keep the same length and order.
                            List fragments = CollectionUtils.newList(tabs.size());
                            for (TabsResp.TabInfo.TempletInfo t : tabs) {
                                ReportTemplate.ReportTab.ReportParams paramsName = t.params;
                                // Tabs without params get no page; they are already left out of
                                // the tab list.
                                if(paramsName==null){
                                    continue;
                                }
                                // The params object is serialised with the shared Gson instance,
                                // and the rank fragment parses this JSON back into a map for its
                                // request.
                                String paramsJson = JsonUtils.getGson().toJson(paramsName);
                                fragments.add(JumpingRopeRankFragment.newInstance(paramsJson,msgId));
                            }
                            showFragments(fragments);
                        }
                    }));
        }
    }
    public static Intent newIntent(Context context, String msgId) {
        // Builds an intent for the fragment host and stores msgId as the extra that SimpleAutowire
        // reads back into the msgId field.
        Intent intent = NormalActivityUtil.createFragmentIntent(context, JumpinRopeReportsContainerFragment.class);
        AutowireUtils.injectIntentExtras(intent, JumpinRopeReportsContainerFragment.class, msgId);
        return intent;
    }
}

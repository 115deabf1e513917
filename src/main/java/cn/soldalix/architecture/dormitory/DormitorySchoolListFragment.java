/*
 * Shows a tabbed pager with one tab per entry of the dormitory school list. A cached reply is
 * shown first; in onActivityCreated the same list is requested from the network with the key
 * chosen in loadCachedData. Each reply is turned into tab titles and into DormitoryDetailFragment
 * pages. Each page gets its entry's places as JSON, its cId and the action type.
 */
package cn.soldalix.architecture.dormitory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.DormitoryResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.TabsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@FragmentName("DormitorySchoolListFragment")
public class DormitorySchoolListFragment extends AbstractMutilTabVpFragment {

    /**
     * 1:进入宿舍考勤
     * 其他:进入宿舍人员列表
     */
    @SimpleAutowire("action_type")
    private int type = 1;

    /**
     * Set in loadCachedData and reused by the network request in onActivityCreated, so both use
     * the same cache key.
     */
    private String requestKey;

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        // A class's school is its parent; a school's own Apps tab opens the list in the school.
        requestKey = GroupSession.getParentId() != null ? GroupSession.getParentId() : GroupSession.getGroupId2();
        // Cached under the request id 36865 as a string plus requestKey.
        DormitoryResp r = getCacheByKeys(DormitoryResp.class,
                String.valueOf(36865), requestKey);
        if (r != null) {
            showDormitories(r);
        }
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        int what = response.getRequestInfo().getRequestId();
        switch (what) {
            case 36865:// 宿舍列表
                showDormitories((DormitoryResp) response.getData());
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void setupViews() {
        // The inherited date view in the title is hidden for this list.
        titleDateView.setVisibility(View.GONE);
        UIAction.setTitleText(this, R.string.dormitory_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The reply arrives in handleResponse as 36865 and goes through the same showDormitories
        // path as the cache.
        DormitoryManager.getInstance(getAppContext()).getSchoolList(getCurrentUserId(),
                requestKey, createWeakResponseListener());
    }

    public static Intent newIntent(Context context, int type) {
        Intent intent = BaseFragment.createIntent(context, DormitorySchoolListFragment.class);
        AutowireUtils.injectIntentExtras(intent, DormitorySchoolListFragment.class, type);
        return intent;
    }

    private void showDormitories(DormitoryResp orgInfoResp) {
        // A null reply or a code other than 1 shows the empty view instead of tabs.
        if (orgInfoResp == null || orgInfoResp.getCode() != 1) {
            UIAction.toggleEmptyView(getView());
            return;
        }
        List<DormitoryResp.DormitoryPlace> list = orgInfoResp.dormitoryPlaceList;
        if (Utility.isCollectionEmpty(list)) {
            UIAction.toggleEmptyView(getView());
        } else {
            // Both streams walk the same list in order on the io scheduler and deliver on the main
            // thread, so title i and page i come from the same entry. Each subscription is
            // registered through addDisposable.
            addDisposable(Observable.fromIterable(list).collect(new Callable<List<TabsResp.TabInfo.TempletInfo>>() {
                @Override
                public List<TabsResp.TabInfo.TempletInfo> call() throws Exception {
                    return new ArrayList<>();
                }
            }, new io.reactivex.functions.BiConsumer<List<TabsResp.TabInfo.TempletInfo>, DormitoryResp.DormitoryPlace>() {
                @Override
                public void accept(List<TabsResp.TabInfo.TempletInfo> o, DormitoryResp.DormitoryPlace item) throws Exception {
                    TabsResp.TabInfo.TempletInfo ti = new TabsResp.TabInfo.TempletInfo();
                    ti.name = item.name;
                    o.add(ti);
                }
            }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<List<TabsResp.TabInfo.TempletInfo>>() {
                @Override
                public void accept(List<TabsResp.TabInfo.TempletInfo> templetInfos) throws Exception {
                    showTabs(templetInfos);
                }
            }));
            addDisposable(Observable.fromIterable(list).collect(new Callable<List<Fragment>>() {
                @Override
                public List<Fragment> call() throws Exception {
                    return new ArrayList<>();
                }
            }, new io.reactivex.functions.BiConsumer<List<Fragment>, DormitoryResp.DormitoryPlace>() {
                @Override
                public void accept(List<Fragment> o, DormitoryResp.DormitoryPlace item) throws Exception {
                    // Places travel as Gson JSON; DormitoryDetailFragment parses them back in
                    // onActivityCreated.
                    o.add(DormitoryDetailFragment.newInstance(JsonUtils.getGson().toJson(item.placeList), item.cId, type));
                }
            }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Fragment>>() {
                @Override
                public void accept(List<Fragment> fragments) throws Exception {
                    showFragments(fragments);
                }
            }));
        }
    }
}

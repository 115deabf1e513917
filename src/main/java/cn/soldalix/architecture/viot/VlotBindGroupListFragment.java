/*
 * Shows the places under a parent id, grouped into place-group sections, with a green badge on
 * places that report an open state. start passes the parent id and the title name.
 * onActivityCreated requests the place status, and the 17666 response, or a cache entry under that
 * id and the parent id, goes to showPlaces. Tapping a place opens VlotsStatusListFragment with the
 * same parent id.
 */
package cn.soldalix.architecture.viot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ViotRequestService;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.WithSectionAdapterFragment;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VlotBindGroupListFragment")
public class VlotBindGroupListFragment extends WithSectionAdapterFragment {

    /**
     * Opened with startActivity. The "parent_id" and "name" extras match the autowired fields
     * below.
     */
    public static void start(Context context, String parentId, String name) {
        Intent intent = BaseFragment.createIntent(context, VlotBindGroupListFragment.class);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    /**
     * Keys the cache and the request, and is passed on to the status screen.
     */
    @SimpleAutowire(value = "parent_id")
    private String mParentId;

    @SimpleAutowire(value = "name")
    private String mName;

    /**
     * Rebuilt by showPlaces and indexed by adapter position in onItemClick.
     */
    private List<SectionWrapper> sectionItems;

    private ViotRequestService viotService;

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        VIotPlacesResp resp = getCacheByKeys(VIotPlacesResp.class, new String[]{Integer.toString(17666), mParentId});
        if (resp != null) {
            showPlaces(resp);
        }
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper helper, SectionWrapper item) {
        super.onItemChanged(helper, item);
        // item.header is set only on the place-group header rows built in showPlaces.
        helper.setText(R.id.section_title, item.header);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        Object data = response.getData();
        switch (requestId) {
            case 17666:
                dismissLoading();
                showPlaces((VIotPlacesResp) data);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getItemLayoutId() {
        // This layout holds the shop_number badge view that bindItem sets.
        return R.layout.pref_item_a_redot;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The service and handler are ready before the request whose answer handleResponse
        // processes.
        viotService = new ViotRequestService(getAppContext());
        initHandler();
        showProgress(R.string.loading_data);
        viotService.getViotPlacesStatus(mParentId,new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The base handler runs first. Header rows then stop here, and other rows hold a
        // VIotPlace.
        super.onItemClick(adapter, view, position);
        SectionWrapper withSectionEntity = (SectionWrapper) sectionItems.get(position);
        if (withSectionEntity.isHeader) {
            return;
        }
        VIotPlacesResp.VIotPlace item = (VIotPlacesResp.VIotPlace) withSectionEntity.t;
        VlotsStatusListFragment.start(getActivity(),mParentId,item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(StringUtils.emptyIfNull(mName));

    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.bindItem(holder, item);
        VIotPlacesResp.VIotPlace data = (VIotPlacesResp.VIotPlace) item.t;
        holder.setText(R.id.key, StringUtils.emptyIfNull(data.getName()));
        // The badge drawable is set on every bind, and setShown both shows and hides it. A reused
        // row therefore drops the badge when isHaveOpen is not "1".
        NotifyNumberView notifyNumberView = (NotifyNumberView)holder.getView(R.id.shop_number);
        notifyNumberView.setNotifyResource(R.drawable.ic_notify_number_circle_green);
        ViewUtil.setShown(notifyNumberView,"1".equals(data.getIsHaveOpen()));
    }

    /**
     * Flattens each group into a header row followed by its places. Example: group A with two
     * places and group B with one give five rows.
     */
    private void showPlaces(VIotPlacesResp resp) {
        sectionItems = new ArrayList<>();
        // A null response gives an empty list, which still replaces the adapter's data.
        List<VIotPlacesResp.PlaceGroup> placeGroups = resp == null ? null : resp.getVIotPlaces();
        if (Utility.isNotEmpty(placeGroups)) {
            for (VIotPlacesResp.PlaceGroup placeGroup : placeGroups) {
                SectionWrapper withSectionEntity = new SectionWrapper(placeGroup);
                withSectionEntity.isHeader = true;
                withSectionEntity.header = placeGroup.getName3();
                sectionItems.add(withSectionEntity);

                List<VIotPlacesResp.VIotPlace> viotPlaces = placeGroup.getPlaceList();
                if (Utility.isNotEmpty(viotPlaces)) {
                    for (VIotPlacesResp.VIotPlace place : viotPlaces) {
                        SectionWrapper placeWithSectionEntity = new SectionWrapper(place);
                        sectionItems.add(placeWithSectionEntity);
                    }
                }

            }

        }
        adapter.setNewData(sectionItems);
    }
}

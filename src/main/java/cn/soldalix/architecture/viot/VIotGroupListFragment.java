/*
 * Extends GroupListFragment to show the places of one group, grouped into place-group sections,
 * and opens the device list for a tapped place. onViewCreated copies the autowired ParameterEntity
 * into the base class before calling super. onActivityCreated finds the group by groupNumber and
 * the current user, takes its parent id as placeId, and requests places only when both are
 * present. The response with id 17665, or a cache entry under that id and placeId, goes to
 * showGroups.
 */
package cn.soldalix.architecture.viot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.crm.GroupListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ViotRequestService;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VIotGroupListFragment")
public class VIotGroupListFragment extends GroupListFragment {


    /**
     * Filled from the "text" extra, which newIntent writes through
     * AutowireUtils.injectIntentExtras.
     */
    @SimpleAutowire(value = "text")
    private ParameterEntity mEntity;
    private List<SectionWrapper> sectionItems;
    private ViotRequestService viotService;
    /**
     * Set in onActivityCreated from the group's parent id. It is both the request argument and the
     * second cache key.
     */
    private String placeId;

    public static Intent newIntent(Context context, ParameterEntity value) {
        Intent intent = BaseFragment.createIntent(context, VIotGroupListFragment.class);
        AutowireUtils.injectIntentExtras(intent, VIotGroupListFragment.class, value);
        return intent;
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        // Uses the same request id that handleResponse matches, so a cache hit and a fresh answer
        // both go through showGroups.
        VIotPlacesResp result = getCacheByKeys(VIotPlacesResp.class, new String[]{Integer.toString(17665), placeId});
        if (result != null) {
            showGroups(result);
        }
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper helper, SectionWrapper item) {
        super.onItemChanged(helper, item);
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
            case 17665:
                dismissLoading();
                showGroups((VIotPlacesResp) data);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }


    @Override
    protected boolean allowLoad() {
        return false;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When no group or no parent id is found, the method returns before the progress
        // indicator, the handler and the service are set up. No request is sent and the list stays
        // empty.
        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri, groupNumber, getCurrentUserId());
        if (groupInfo2 == null) {
            return;
        }
        placeId = groupInfo2.getPId();
        if (StringUtils.isEmpty(placeId)) {
            return;
        }
        showProgress(R.string.loading_data);
        initHandler();
        viotService = new ViotRequestService(getAppContext());
        viotService.getViotPlaces(placeId, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Positions index sectionItems directly. Header rows are ignored, and every other row
        // holds a VIotPlace.
        SectionWrapper withSectionEntity = sectionItems.get(position);
        if (withSectionEntity.isHeader) {
            return;
        }
        VIotPlacesResp.VIotPlace place = (VIotPlacesResp.VIotPlace) withSectionEntity.t;
        // Opened with startActivity, so no result comes back here.
        VIotDevicesListFragment.start(getActivity(), place);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Both base fields are set before super.onViewCreated runs. mEntity is dereferenced here,
        // so the "text" extra must be present.
        super.mEntity = mEntity;
        messageType = mEntity.messageType;
        super.onViewCreated(view, savedInstanceState);
        setTitleText(title);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        // Shows the place name as the key and its count as the value, using empty text for nulls.
        VIotPlacesResp.VIotPlace data = (VIotPlacesResp.VIotPlace) item.t;
        holder.setText(R.id.key, StringUtils.emptyIfNull(data.getName()));
        holder.setText(R.id.value, StringUtils.emptyIfNull(data.getCount()));
    }

    @Override
    public void onSearch(SearchBar searchBar, String text) {

    }


    /**
     * A null response yields an empty list that still clears the adapter. Example: group A with
     * two places and group B with none give four rows: header A, place, place, header B.
     */
    private void showGroups(VIotPlacesResp resp) {
        sectionItems = new ArrayList<>();
        List<VIotPlacesResp.PlaceGroup> placeGroups = resp != null ? resp.getVIotPlaces() : null;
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
        if (Utility.isEmpty(sectionItems)) {
            refreshEmptyView();
            hideEmptyView();
        }
        adapter.setNewData(sectionItems);
    }
}

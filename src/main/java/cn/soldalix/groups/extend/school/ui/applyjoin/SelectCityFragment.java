/*
 * Lists the cities of one province so the user can pick one. onViewCreated reads the level, the
 * province id and the province name from the arguments and titles the page with the name.
 * onActivityCreated shows any cached list at once, then requests the list again with the cached
 * timestamp, and handleResponse swaps in a reply to request 1792 only when it is good and
 * non-empty. A tap turns the city into a RegionList.Area, returns it as JSON under "text" and
 * finishes the page, and onDestroy cancels a request still running.
 */
package cn.soldalix.groups.extend.school.ui.applyjoin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.classmanage.request.RegionApi;
import cn.soldalix.groups.e.request.invite.RegionList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import retrofit2.Call;

/**
 * The next level of SelectProvinceFragment (written for the build: no page of the first commit
 * lists a province's cities): the cities of the province "province_id" (level "arg1"), cached
 * first, then requested. A tap hands the city back as a RegionList.Area JSON under "text", which
 * SelectProvinceFragment passes on with the province.
 */
@FragmentName("SelectCityFragment")
public class SelectCityFragment extends BaseListFragment3<RegionList.City> {
    /**
     * The region level from "arg1"; it goes into both the cache key and the request.
     */
    private String type;
    private String provinceId;
    private String provinceName;
    private Call<RegionList> call;

    @Override
    protected CharSequence getItemText(RegionList.City item) {
        return item.getCity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // getArguments is used without a null check, so the page has to be opened with arguments.
        type = args.getString("arg1");
        provinceId = args.getString("province_id");
        provinceName = args.getString("province_name");
        UIAction.setTitleText(this, StringUtils.nullToEmpty(provinceName));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        String userId = getCurrentUserId();
        RegionList list = Utility.getContentFromCache(getActivity(), userId,
                RegionApi.buildCacheKey(userId, provinceId, type), RegionList.class);
        // Stays 0 when nothing is cached or the cached list has no timestamp; otherwise the cached
        // timestamp is sent with the request.
        Long ts = 0L;
        if (list != null) {
            ts = list.getTs() == null ? 0L : list.getTs();
            // Cached cities are shown before the request goes out, so the list isn't empty while
            // the request runs.
            getAdapter().setItems(list.getCitys());
            getAdapter().notifyDataSetChanged();
        }
        // The call is kept so onDestroy can cancel it if the page closes first.
        call = new RegionApi(getActivity().getApplicationContext()).requestRegions(userId, provinceId, type, ts,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply that arrives after the fragment is detached is dropped before it reaches the
        // adapter.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1792) {
            super.handleResponse(response);
            return;
        }
        RegionList r = (RegionList) response.getData();
        // A failed or empty reply leaves the cached rows in place instead of clearing the list.
        if (r == null || r.getCode() != 1 || r.getCitys() == null || r.getCitys().isEmpty()) {
            return;
        }
        getAdapter().setItems(r.getCitys());
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Anything at that position that isn't a City, null included, is ignored.
        if (!(item instanceof RegionList.City)) {
            return;
        }
        RegionList.City city = (RegionList.City) item;
        RegionList.Area area = new RegionList.Area();
        // The city fills the area's name, area id and city id, and the province name is added, so
        // the receiver gets one object describing a city-level choice; e.g. a city with id "12"
        // gives an area whose area id and city id are both "12".
        area.setArea(city.getCity());
        area.areaName = city.getCity();
        area.setAreaId(city.getCityId());
        area.setCityId(city.getCityId());
        area.provinceName = provinceName;
        Intent data = new Intent();
        data.putExtra("text", area.toJson2());
        finishWithResult(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The call is null if onActivityCreated never ran.
        if (call != null) {
            call.cancel();
        }
    }
}

/*
 * Lets the user pick a place from a list. The list shows either places near a location fix or,
 * when "extra_support_search" is true, keyword suggestions from Baidu's SuggestionSearch.
 * onLocationReady creates a DeviceScanner. A fix arrives in onDeviceResult, which saves it and
 * requests nearby POIs, and onPoiResult appends each page to poiList, which PoiAdapter displays.
 * Typing replaces the list with suggestions, clearing the text returns to nearby results around
 * the saved location, and load-more pages nearby results only while no keyword is set. Tapping a
 * row returns the coordinates, name and address as result extras and finishes.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.location.DeviceScanner;
import cn.soldalix.groups.logic.location.DeviceInfo;
import cn.soldalix.groups.logic.location.LocationCallback;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索位置页面
 *
 */
@FragmentName("BaseSearchLocationFragment")
public class BaseSearchLocationFragment extends BaseSelectLocationFragment implements LocationCallback,
        AdapterView.OnItemClickListener,
        MGSwipeRefreshListView.OnRefreshListener,
        SearchBar.OnSearchListener {

    /**
     * Created on the first non-empty search text with a single listener, and destroyed in
     * onDestroyView.
     */
    private SuggestionSearch suggestionSearch;


    /**
     * Result list shared by nearby pages and suggestions; the adapter is given this same list. It
     * is null until the first results arrive.
     */
    private List<PoiInfo> poiList;
    private PoiAdapter adapter;

    /**
     * Starts at 0 for the first nearby search. New search text and clearing reset it to 1, and
     * each load-more adds 1.
     */
    private int pageIndex = 0;
    /**
     * The default of 200 is replaced in onLocationReady by UserManager.getSignMapArea and then
     * used for every nearby search.
     */
    private int radius = 200 ;


    private MGSwipeRefreshListView listView;
    private SearchBar searchBar;
    private View searchBarLayout;

    /**
     * Last non-empty search text, or null once the search is cleared. While it is non-empty,
     * load-more is refused and the first result
     * of page 1 becomes the saved location.
     */
    private String keyword;

    /**
     * 是否支持搜索地址
     */
    private boolean supportSearch;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.relocation) {  //重新定位
            relocate();
            hideSoftInput();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBoolean defaults to false, so the search bar stays hidden unless the caller sets the
        // flag.
        supportSearch = getArguments().getBoolean("extra_support_search", false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchBarLayout = view.findViewById(R.id.search_bar_layout);
        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        searchBarLayout.setVisibility(supportSearch ? View.VISIBLE : View.GONE);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        view.findViewById(R.id.relocation).setOnClickListener(this); //重新定位按钮
        // Pull-to-refresh stays off, and load-more stays off until onPoiResult receives a page of
        // at least 20 results.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setLoadingMoreText(getString(R.string.location_loading_more_tip));
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.getRefreshableView().setAdapter(getOrCreateAdapter());
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super and set to null, so onSearchTextChanged creates a fresh instance
        // if the view is created again.
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
            suggestionSearch = null;
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_location_base;
    }

    private PoiAdapter getOrCreateAdapter() {
        if (adapter == null) {
            adapter = new PoiAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position below the header count means a header row was tapped, and it is ignored.
        if (parent instanceof ListView && (position - ((ListView)parent).getHeaderViewsCount()) < 0) {
            return;
        }

        PoiInfo  selectedPoi = (PoiInfo) parent.getItemAtPosition(position);
        if (selectedPoi == null) {
            return;
        }
        // Suggestion rows copy pt into location, and pt can be null; such rows show an error toast
        // instead of returning a result.
        LatLng latLng = selectedPoi.location;
        if (latLng == null) {
            showToastRes(R.string.current_location_is_error_info);
            return;
        }
        hideSoftInput();
        Intent intent = new Intent();

        // The "address" extra carries the POI name and the "name" extra carries its address;
        // callers read these keys.
        intent.putExtra("longitude", latLng.longitude);
        intent.putExtra("latitude", latLng.latitude);
        intent.putExtra("address", selectedPoi.name);
        intent.putExtra("name", selectedPoi.address);
        finishWithResult(intent);
    }

    @Override
    protected void onLocationReady(boolean isCurrentPosition, Position pt) {
        // Each call creates a new scanner that reports to this fragment, and sets the same radius
        // later used for nearby searches.
        locationScanner = new DeviceScanner(getActivity(), false, true, this, this);
        radius = UserManager.getSignMapArea(getActivity(), getCurrentUserId());
        locationScanner.setSearchRadius(radius);
        locationScanner.enableListening();
        // If the current position is wanted or no point is given, a fix is requested and handled
        // in onDeviceResult. Otherwise the given point is saved and searched at once.
        // Double.parseDouble throws if a coordinate string is not numeric.
        if (isCurrentPosition || pt == null) {
            locationScanner.startLocation();
        } else {
            saveLocation(pt);
            locationScanner.searchNearby(radius,Double.parseDouble(pt.getLatitude()),Double.parseDouble(pt.getLongitude()),pageIndex);
        }
    }

    /**
     * The fix asked for in onLocationReady: it is saved, and the places around it are searched.
     * A timeout (-1, no info) stops the refresh.
     */
    @Override
    public void onDeviceResult(int result, DeviceInfo info) {
        if (result != 1 || info == null) {
            listView.completeRefresh();
            return;
        }
        Position pt = new Position();
        pt.setLatitude(String.valueOf(info.getLatitude()));
        pt.setLongitude(String.valueOf(info.getLongitude()));
        saveLocation(pt);
        locationScanner.searchNearby(radius, info.getLatitude(), info.getLongitude(), pageIndex);
    }

    @Override
    public void onPoiResult(int i, List<PoiInfo> list) {
        listView.completeRefresh();
        if (list != null && !list.isEmpty()) {
            // A page of fewer than 20 results is taken as the last one. For example, 20 results
            // enable load-more and 13 disable it; a null or empty list also disables it.
            if (list.size() < 20) {
                listView.setCanLoadMore(false);
                listView.setLoadMore(null);
            } else {
                listView.setCanLoadMore(true);
            }

            if ((StringUtils.isNotEmpty(keyword)) && (pageIndex == 1) && Utility.isCollectionNotEmpty(list)) {
                Position pos = new Position();
                PoiInfo poiInfo = list.get(0);
                pos.setLatitude(String.valueOf(poiInfo.location.latitude));
                pos.setLongitude(String.valueOf(poiInfo.location.longitude));
                pos.setName(poiInfo.name);
                saveLocation(pos);
            }
            if (poiList == null) {
                poiList = new ArrayList<PoiInfo>();
            }
            // Pages are appended, not replaced. The list is emptied only by new search text or by
            // clearing the search.
            poiList.addAll(list);
            PoiAdapter pa = getOrCreateAdapter();

            pa.setItems(poiList);
            pa.notifyDataSetChanged();

        } else {
            listView.setCanLoadMore(false);
            listView.setLoadMore(null);
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        if (StringUtils.isEmpty(text)) {
            onSearchCleared(searchBar);
            return;
        }

        // New text resets to page 1 and empties poiList in place. Calling adapter directly relies
        // on onViewCreated having created it.
        pageIndex = 1;
        if (poiList != null) {
            poiList.clear();
        }
        adapter.setItems(poiList);
        if (suggestionSearch == null) {
            suggestionSearch = SuggestionSearch.newInstance();
            // Each reply stops the refresh and disables load-more. It saves the first suggestion's
            // point if it has one, then rebuilds poiList with one PoiInfo per suggestion, using
            // key as the name and pt as the location. An empty reply shows a new empty list and
            // leaves poiList as it was.
            suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
                @Override
                public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                    if (suggestionResult == null) {
                        return;
                    }
                    List<SuggestionResult.SuggestionInfo> suggestionInfo = suggestionResult.getAllSuggestions();
                    listView.completeRefresh();
                    listView.setCanLoadMore(false);
                    listView.setLoadMore(null);

                    if (Utility.isCollectionNotEmpty(suggestionInfo)) {
                        Position pos = new Position();
                        SuggestionResult.SuggestionInfo info = suggestionInfo.get(0);
                        if (null != info.pt) {
                            pos.setLatitude(String.valueOf(info.pt.latitude));
                            pos.setLongitude(String.valueOf(info.pt.longitude));
                            pos.setName(info.key);
                            saveLocation(pos);
                        }
                        if (poiList == null) {
                            poiList = new ArrayList<PoiInfo>();
                        } else {
                            poiList.clear();
                        }
                        for (SuggestionResult.SuggestionInfo info2 : suggestionInfo) {
                            PoiInfo poiInfo2 = new PoiInfo();
                            poiInfo2.address = info2.address;
                            poiInfo2.name = info2.key;
                            poiInfo2.location = info2.pt;
                            poiList.add(poiInfo2);
                        }

                        PoiAdapter pa = getOrCreateAdapter();
                        pa.setItems(poiList);
                        pa.notifyDataSetChanged();
                    } else {
                        PoiAdapter pa = getOrCreateAdapter();
                        pa.setItems(new ArrayList<PoiInfo>());
                        pa.notifyDataSetChanged();
                    }

                }

            });
        }
        // The keyword is stored before the request, so the listener and onLoadMore see the active
        // search.
        keyword = text;
        requestSuggestion(text);
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Clearing resets the page and drops the keyword. A nearby search around the saved
        // location runs only if poiList had items; an already empty list sends no request.
        pageIndex = 1;
        keyword = null;
        if(poiList != null && !poiList.isEmpty()){
            poiList.clear();
            adapter.setItems(poiList);
            Position position = getSavedLocation();
            if(position != null && !StringUtils.isEmpty(position.getLatitude()) && !StringUtils.isEmpty(position.getLongitude())){
                double mLatitude = Double.parseDouble(position.getLatitude());
                double mLongitude = Double.parseDouble(position.getLongitude());
                locationScanner.searchNearby(radius,mLatitude,mLongitude,pageIndex);
            }
        }
    }

    /**
     * Pull-to-refresh is disabled in onViewCreated, so there is nothing to do here.
     */
    @Override
    public void onRefresh(MGSwipeRefreshListView view) {

    }

    /**
     * Limits the suggestions to the scanner's city, or to an empty city when it is null; the
     * caller ignores the boolean result.
     */
    private boolean requestSuggestion(String newText) {
        return suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(newText)
                .city(StringUtils.nullToEmpty(locationScanner.city)));
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        // 只有未输入搜索关键字时才加载更多
        if (poiList == null || poiList.isEmpty() || !StringUtils.isEmpty(keyword)) {
            return;
        }
        Position position = getSavedLocation();
        if (position == null || StringUtils.isEmpty(position.getLatitude()) || StringUtils.isEmpty(position.getLongitude())) {
            return;
        }
        double mLatitude = Double.parseDouble(position.getLatitude());
        double mLongitude = Double.parseDouble(position.getLongitude());
        // The page number is raised before the request; for example, after the first nearby page
        // 0, the next load asks for page 1.
        pageIndex++;
        locationScanner.searchNearby(radius,mLatitude,mLongitude,pageIndex);
    }

    /**
     * Rows use position_info_list_item, with the POI name as title and the address as content;
     * null values show as empty text.
     */
    public class PoiAdapter extends ContextListAdapter<PoiInfo> {

        public PoiAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A recycled row reuses the ViewHolder kept in its tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getInflater().inflate(R.layout.position_info_list_item, parent, false);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.contentView = (TextView) view.findViewById(R.id.content);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            PoiInfo item = (PoiInfo) getItem(position);
            holder.titleView.setText(StringUtils.nullToEmpty(item.name));
            holder.contentView.setText(StringUtils.nullToEmpty(item.address));
            return view;
        }

        class ViewHolder {
            TextView titleView;
            TextView contentView;
        }
    }
}

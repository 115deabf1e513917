/*
 * Lets the user search for a place by keyword in the city of the current location and returns the
 * chosen address to the caller. Once location permissions are granted, a Baidu LocationClient
 * stores the city in mCity. The search button sends a suggestion request limited to that city. Its
 * listener posts the list to the UI handler, and handleUiMessage shows it in the list. Tapping a
 * suggestion reverse-geocodes its point, and showAddress finishes with the address parts, full
 * address, coordinates and suggestion key as extras.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.List;

/**
 * 地址搜索<br>
 */
@FragmentName("SearchAddressFragment")
public class SearchAddressFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView mListView;
    private EditText mTextView;
    private String mTitle;
    private SuggestionAdapter mAdapter;
    private LocationClient mClient;
    private SuggestionSearch mSuggestionSearch;
    /**
     * Set once the location callback has fired, even when the fix is null. requestSuggestions uses it
     * to decide whether an empty city shows an error toast or returns silently.
     */
    private boolean mHasLocation = false;
    /**
     * City from the last location callback; requestSuggestions returns early while it is empty, so
     * no search is sent before a fix with an address arrives.
     */
    private String mCity;
    /**
     * Set just before each reverse geocode request so showAddress can attach its key as the
     * "place" extra.
     */
    private SuggestionResult.SuggestionInfo mSuggestion; // 当前选中的SuggestionInfo
    /**
     * Created on the first item click and reused for later clicks; released and nulled in
     * onDestroyView.
     */
    private GeoCoder mGeoCoder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // The optional title argument becomes the hint of the search field in onViewCreated.
            mTitle = arg.getString("title");
        }
    }

    /**
     * Both search objects are released with the view. Nulling them lets the lazy creation in
     * onItemClick and requestSuggestions build fresh ones if the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
            mSuggestionSearch = null;
        }
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
        if (mClient != null) {
            // Stopping the client ends location callbacks for this view; onPermissionsGranted
            // always builds a new client.
            mClient.stop();
            mClient = null;
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_address, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        UIAction.setLeftTitleImageButton(v, R.drawable.ic_back, this);
        UIAction.setRightTitleTextButton(v, R.string.search, this);

        mListView = (ListView) v.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        UIAction.initListView(mListView);

        mTextView = (EditText) v.findViewById(R.id.text);
        if (mTitle != null) {
            mTextView.setHint(mTitle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PermissionManager pm = PermissionManager.getInstance();
        pm.setFinishOnCancel(true);
        // Location work starts only in onPermissionsGranted, so nothing is located until these
        // permissions are granted.
        pm.requestPermissionsFromFragment(this, "android.permission.ACCESS_FINE_LOCATION"
                , "android.permission.ACCESS_COARSE_LOCATION");
    }

    @Override
    protected boolean handleUiMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        dismissLoading();
        List<SuggestionResult.SuggestionInfo> suggestions = (List<SuggestionResult.SuggestionInfo>) msg.obj;
        ContextListAdapter<SuggestionResult.SuggestionInfo> adapter = mAdapter;
        if (adapter == null) {
            mAdapter = new SuggestionAdapter(getActivity());
            mAdapter.setItems(suggestions);
            mListView.setAdapter(mAdapter);
        } else {
            adapter.setItems(suggestions);
            mAdapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // The keyboard is hidden first so it does not stay open over the previous screen.
            UiUtils.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();

        } else if (id == R.id.title_right_btn) {
            requestSuggestions();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        MGApp.initBaiduMap(getActivity());
        mClient = new LocationClient(getActivity().getApplicationContext());
        // A non-null fix overwrites mCity, while a null fix keeps the previous city and shows a
        // toast; either way mHasLocation becomes true.
        mClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                FileLogger.debug("SearchAddressFragment", String.valueOf(bdLocation));
                mHasLocation = true;
                if (bdLocation != null) {
                    mCity = bdLocation.getAddress().city;
                } else {
                    showToastText(R.string.get_local_error);
                }
            }

        });

        LocationClientOption option = new LocationClientOption();
        // Address data is requested so the callback can read the city from
        // bdLocation.getAddress().
        option.setIsNeedAddress(true);
        mClient.setLocOption(option);
        mClient.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SuggestionResult.SuggestionInfo suggestion = (SuggestionResult.SuggestionInfo) parent.getItemAtPosition(position);
        if (suggestion != null) {
            // The loading indicator stays until showAddress either finishes with a result or
            // dismisses it.
            showLoadingRes(R.string.please_wait, true);
            if (mGeoCoder == null) {
                mGeoCoder = GeoCoder.newInstance();
                mGeoCoder.setOnGetGeoCodeResultListener(new ReverseGeoCodeListener());
            }
            FileLogger.info("SearchAddressFragment", "reverseGeoCode " + suggestion.uid);
            // Stored before the asynchronous request; a second click before the reply arrives
            // replaces it, so the key comes from the latest click.
            mSuggestion=suggestion;
            // Only the suggestion's point is sent; the reply arrives in
            // ReverseGeoCodeListener.onGetReverseGeoCodeResult.
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(suggestion.pt)
            );
        }
    }

    /**
     * Needs a city from location and a non-blank keyword. With no city it shows an error only
     * after a location callback has run, and otherwise returns silently. A blank keyword does
     * nothing. Otherwise it hides the keyboard, creates the search object if needed, shows
     * progress and sends the request.
     */
    private synchronized void requestSuggestions() {
        String keyword = mTextView.getText().toString().trim();
        if (StringUtils.isEmpty(mCity)) {
            if (mHasLocation) {
                showToastText(R.string.search_error);
            }
            return;
        }
        if (!StringUtils.isEmpty(keyword)) {
            UiUtils.hideSoftInput(getActivity(), mTextView);
            if (mSuggestionSearch == null) {
                mSuggestionSearch = SuggestionSearch.newInstance();
                mSuggestionSearch.setOnGetSuggestionResultListener(new SuggestionResultListener());

            }
            showProgress(R.string.loading_data);
            // Example: keyword "park" with mCity "Beijing" asks for suggestions matching "park"
            // within Beijing.
            mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyword).city(mCity));
            FileLogger.info("SearchAddressFragment", "requestSuggestion " + keyword);
        }
    }

    /**
     * Forwards results to handleUiMessage as message 0 through the UI handler, so list updates
     * happen there. A null result or a detached fragment drops the reply.
     */
    private class SuggestionResultListener implements OnGetSuggestionResultListener {

        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            FileLogger.info("SearchAddressFragment", String.format("onGetSuggestionResult res!=null:%s, getAllSuggestions:%d", suggestionResult != null, suggestionResult != null && suggestionResult.getAllSuggestions() != null ? suggestionResult.getAllSuggestions().size() : 0));
            if (!isAdded()) {
                return;
            }
            if (suggestionResult == null) {
                return;
            }
            List<SuggestionResult.SuggestionInfo> suggestions = suggestionResult.getAllSuggestions();
            // The list is passed as is, even when null; handleUiMessage hands it straight to
            // setItems.
            getUiHandler().obtainMessage(0, suggestions).sendToTarget();
        }
    }

    /**
     * Each row shows the suggestion key as its title and "city district" below it, with null parts
     * printed as empty. For example, city "Beijing" with a null district shows "Beijing ".
     */
    private class SuggestionAdapter extends ContextListAdapter<SuggestionResult.SuggestionInfo> {

        public SuggestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when there is no recycled view; the holder tag lets reused
            // rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.search_address_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SuggestionResult.SuggestionInfo suggestion = (SuggestionResult.SuggestionInfo) getItem(position);
            if (suggestion != null) {
                holder.titleView.setText(StringUtils.nullToEmpty(suggestion.key));
                holder.contentView.setText(String.format("%s %s", StringUtils.nullToEmpty(suggestion.city), StringUtils.nullToEmpty(suggestion.district)));
            } else {
                holder.titleView.setText("");
                holder.contentView.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView contentView;
        }
    }

    private class ReverseGeoCodeListener implements OnGetGeoCoderResultListener {

        /**
         * Only reverseGeoCode is called on mGeoCoder, so forward geocoding results are not
         * handled.
         */
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
            FileLogger.info("SearchAddressFragment", String.format("onGetReverseGeoCodeResult res!=null:%s, address:%s", res != null, res != null ? res.getAddress() : null));
            showAddress(res);
        }
    }


    /**
     * Finishes only when the address component, full address string and location are all present,
     * returning them plus the selected suggestion key. If any part is missing or the result is
     * null, it only dismisses loading so the user can choose another suggestion.
     */
    protected void showAddress(ReverseGeoCodeResult addressResult) {
        if (!isAdded()) {
            return;
        }
        if (addressResult != null) {
            ReverseGeoCodeResult.AddressComponent address = addressResult.getAddressDetail();
            String addressDetail = addressResult.getAddress();
            LatLng location = addressResult.getLocation();

            if (address != null && addressDetail != null && location != null) {

                Intent data = new Intent();
                data.putExtra("address_parcel",address);
                data.putExtra("address",addressDetail);
                data.putExtra("location",location);
                if(mSuggestion!=null){
                    // "place" is present whenever a suggestion was clicked, since onItemClick sets
                    // mSuggestion before requesting.
                    data.putExtra("place",mSuggestion.key);
                }
                finishWithResult(data);
                return;
            }
        }
        // Loading is dismissed through a handler post, so it runs as a UI message, and isAdded is
        // checked again because the fragment may have detached by then.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
            }
        });
    }
}

/*
 * Map screen showing one or more locations passed in the arguments. onCreate initialises the map
 * SDK and copies the locations, onViewCreated configures the map, and onActivityCreated places one
 * marker per location. Once the map reports it has loaded, the camera is fitted to the markers and
 * the first location's address bubble opens. Tapping another marker moves the bubble to it, and
 * bubbles are cached per location. When a message id and message type "1033" are present, a title
 * button opens NormalActivity for that message.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看位置信息
 */
@FragmentName("ViewLocationsFragment")
public class ViewLocationsFragment extends BaseFragment2 implements View.OnClickListener, BaiduMap.OnMapLoadedCallback,
		BaiduMap.OnMarkerClickListener {

	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Null when the argument is missing or empty.
	 */
	private Location[] locations;
	/**
	 * Markers in the order they were added; fitMapToMarkers reads their positions from here.
	 */
	private List<Overlay> overlays;
	/**
	 * Bubbles already built, keyed by location, so a revisited marker reuses its window.
	 */
	private HashMap<Location, InfoWindow> infoWindows;
	/**
	 * Location whose bubble is open; onMarkerClick does nothing when the same location is tapped
	 * again.
	 */
	private Location selectedLocation;

	private String msgId;

	private String messageType;

	private String contactName;
	private long time;

	protected void addMarkers() {
			// The map is cleared first so it shows only the markers added below.
			baiduMap.clear();
		final Location[] queryLocations = getLocations();
		if (queryLocations == null || queryLocations.length < 1) {
			return;
		}

		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_arrows);
		for (Location l : queryLocations) {
			MarkerOptions options = new MarkerOptions().position(new LatLng(l.getLatitude(), l.getLongitude())).
					icon(icon);
			// The marker position is written back onto the location because createInfoWindow
			// anchors the bubble at getLatLng.
			l.setLatLng(options.getPosition());
			Marker overlay = (Marker)baiduMap.addOverlay(options);
			if (overlays == null) {
				overlays = new ArrayList<Overlay>(queryLocations.length);
			}
			overlays.add(overlay);
			// Each marker carries its location in its extra bundle under "location", the key
			// onMarkerClick reads back.
			Bundle bundle = new Bundle(1);
			bundle.putParcelable("location", l);
			overlay.setExtraInfo(bundle);
		}
	}

	/**
	 * Protected hook that addMarkers reads through, so a subclass can supply other locations.
	 */
	protected Location[] getLocations() {
		return locations;
	}

	protected void fitMapToMarkers() {
		if (baiduMap == null) {
			return;
		}

		if (overlays == null || overlays.isEmpty()) {
			return;
		}

		// One marker centres the map on its position. Two or more fit the bounds that include
		// every marker, so three markers give a box around all three points.
		if (overlays.size() == 1) {
		    Marker m = (Marker)overlays.get(0);
		    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(m.getPosition()));
		} else {
			if (overlays != null && overlays.size() > 1) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (Overlay overlay : overlays) {
					if (overlay instanceof Marker) {
						builder.include(((Marker) overlay).getPosition());
					}
				}
				baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
			}
		}
	}

	@Override
	@Nullable
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_locations, container, false);
	}

	/**
	 * The bubble is a Button with the location_tips background and white text sized from ts_30 in
	 * pixels, showing formatAddress. It is cached under its location before being returned.
	 */
	protected InfoWindow createInfoWindow(Location location) {
Button view = new Button(getActivity());
	    view.setBackgroundResource(R.drawable.location_tips);
		view.setText(formatAddress(location));
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ts_30));
		view.setTextColor(getResources().getColor(R.color.white));
		InfoWindow window = new InfoWindow(view, location.getLatLng(), -47);
		if (infoWindows == null) {
			infoWindows = new HashMap<Location, InfoWindow>();
		}
		infoWindows.put(location, window);
		return window;
	}

	protected void showInfoWindow(Location location) {
		selectedLocation = location;
		// The cache is checked first; a new window is built only on a miss.
		InfoWindow window = infoWindows != null ? infoWindows.get(location) : null;
		if (window == null) {
			window = createInfoWindow(location);
		}
		baiduMap.showInfoWindow(window);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addMarkers();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_btn) {
		    if(!StringUtils.isEmpty(msgId)) {
                Intent intent = NormalActivity.createIntent(getActivity(), msgId, contactName,time);
                startActivity(intent);
		    }
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised here, before onViewCreated looks up and configures the map view.
		MGApp.initBaiduMap(getActivity());
		Bundle args = getArguments();
		if (args != null) {
			Parcelable[] ls = args.getParcelableArray("locations");
			Location[] a = null;
			if (ls != null && ls.length > 0) {
				a = new Location[ls.length];
				int i = 0;
				// Copies each Parcelable into a typed array; an element of another type would
				// throw ClassCastException.
				for (Parcelable l : ls) {
					a[i++] = (Location) l;
				}
			}
			locations = a;
            msgId = args.getString("msg_id");
            contactName = args.getString("contact_name");
            // time defaults to 0 when absent.
            time = args.getLong("time",0);
            messageType = args.getString("message_type");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Markers, the map view and cached bubbles are released when the fragment is destroyed.
		if (baiduMap != null) {
			baiduMap.clear();
		}
		if(mapView != null) {
			mapView.onDestroy();
		}
		if (infoWindows != null) {
			infoWindows.clear();
		}
	}

	@Override
	public void onMapLoaded() {
		// Fitting waits for the load callback; the markers were already added in
		// onActivityCreated.
		fitMapToMarkers();
		if (locations != null && locations.length > 0) {
			showInfoWindow(locations[0]);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker == null) {
			return false;
		}
		Location l = null;
		Bundle bundle = marker.getExtraInfo();
		if (bundle != null && bundle.containsKey("location")) {
			l = bundle.getParcelable("location");
		}
		// Returns true for any non-null marker, so the tap is consumed even when the marker has no
		// location or is already selected.
		if (l != null && !l.equals(selectedLocation)) {
			showInfoWindow(l);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map view follows the fragment's pause and resume.
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
		UIAction.setTitleText(this, R.string.view_locations_title);
		UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));

		mapView = (MapView) view.findViewById(R.id.map);
		baiduMap = mapView.getMap();
		baiduMap.setOnMapLoadedCallback(this);
		baiduMap.setOnMarkerClickListener(this);
		// Starts at zoom 18, limits zoom to between 3 and 19, turns buildings off and keeps scroll
		// gestures on.
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
		baiduMap.setMaxAndMinZoomLevel(19, 3);
		baiduMap.setBuildingsEnabled(false);
		UiSettings uiSettings = baiduMap.getUiSettings();
		uiSettings.setScrollGesturesEnabled(true);
		baiduMap.clear();

        // The title button appears only for message type "1033" with a non-empty message id.
        if(!StringUtils.isEmpty(msgId) && "1033".equals(messageType)) {
            UIAction.setRightTitleButton(view, R.string.sign_current_day, this);
        }
	}

	/**
	 * Protected hook; a null address gives empty bubble text.
	 */
	protected CharSequence formatAddress(Location location) {
		return StringUtils.nullToEmpty(location.getAddress());
	}
}

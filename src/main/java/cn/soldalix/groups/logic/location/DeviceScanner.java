/*
 * Drives the Baidu LocationClient to get one location fix, report it and optionally search nearby
 * POIs. The constructor builds the client and registers a listener that records the last city.
 * enableListening registers this object and applies the options, and must run before startLocation
 * or requestLocation for fixes to reach onReceiveLocation. Each request arms a 30-second timer
 * that reports -1 with null unless a fix of type 61 or 161 comes first. A fix fills DeviceInfo and
 * AddressInfo, notifies the listeners, stops the client and timer, then may start a POI search
 * whose page goes to PoiResultListener; release undoes all of this.
 */
package cn.soldalix.groups.logic.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.StringUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceScanner implements BDLocationListener, OnGetPoiSearchResultListener {

    private LocationClient locationClient;
    private Context context;

    private DeviceListener deviceListener;

    /**
     * When true the reported address is the client's full address string; otherwise the city,
     * district, street and street number are joined.
     */
    private boolean useFullAddress;

    /**
     * Recreated by each startTimeout and cleared by cancelTimeout, both under the instance lock.
     */
    private Timer timer;
    private TimeoutTask timeoutTask;

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs the scanner, which must have one; it moves the timeout from the Timer thread onto
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the 30-second timeout: stop the client, then report -1 with a null
            // result to whichever listeners are still set.
            if (msg.what == 0) {
                stopLocation();
                if (deviceListener != null) {
                    deviceListener.onDeviceResult(-1, null);
                }
                if (addressListener != null) {
                    addressListener.onAddressResult(-1, null);
                }
            }
        }

    };
    /**
     * Created on the first fix and reused for later ones, so each callback gets the same instance
     * with new values; release drops it.
     */
    private DeviceInfo deviceInfo;
    private LocationClientOption clientOption;

    // 是否获取poi信息
    private boolean poiSearchEnabled = false;

    private PoiSearch poiSearch;
    private PoiResultListener poiResultListener;

    /**
     * 0 means use the 1000-metre default in searchNearby.
     */
    private int searchRadius = 0;

    /**
     * Set true by cityListener on any callback, including one with a null location.
     */
    public boolean located;

    /**
     * City of the latest fix, written by cityListener whenever the client reports a location.
     */
    public String city;

    private BDAbstractLocationListener cityListener;


    public DeviceScanner(Context context, boolean isFullAddress,
                         DeviceListener listener) {
        this.context = context;
        this.deviceListener = listener;
        this.useFullAddress = isFullAddress;
        initialize();
    }

    public DeviceScanner(Context context, boolean isFullAddress, boolean isPoinfo,
                         DeviceListener listener, PoiResultListener poiResultListener) {
        this.context = context;
        this.deviceListener = listener;
        this.useFullAddress = isFullAddress;
        // The flag must be set before initialize, which creates poiSearch only when it is true;
        // the three-argument constructor leaves it false.
        this.poiSearchEnabled = isPoinfo;
        this.poiResultListener = poiResultListener;
        initialize();
    }

    private void initialize() {
        locationClient = new LocationClient(context.getApplicationContext());

        // Registered at construction, so it sees every fix while the client runs, even before
        // enableListening registers this scanner.
        locationClient.registerLocationListener(cityListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                located = true;
                if (bdLocation != null) {
                    city = bdLocation.getAddress().city;
                } else {
                    ToastUtil.showShort(context, R.string.get_local_error);
                }
            }
        });

        clientOption = new LocationClientOption();

        // Without poiSearch, onReceiveLocation skips the search and searchNearby returns at once.
        if (poiSearchEnabled) {
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(this);
        }
    }

    /**
     * Called from enableListening; the options take effect only through the setLocOption call at
     * the end.
     */
    private void configureOptions() {
        // 设置定位模式
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // 是否打开gps进行定位
        clientOption.setOpenGps(true);

        // 返回的定位结果是否包含地址信息
        clientOption.setIsNeedAddress(true);

        // 返回的定位结果是百度经纬度
        String coor = "bd09ll";
        clientOption.setCoorType(coor);

        // 定位优先级：wifi下为2，否则为1
        String network = Utility.getNetworkType(context);
        // Example: a network type of "wifi" gives priority 2; any other value, null included,
        // gives 1.
        if ("wifi".equals(network)) {
            clientOption.setPriority(2);
        } else {
            clientOption.setPriority(1);
        }

        // 产品名称
        clientOption.setProdName("vxiao");

        // With a 1000 ms span the client keeps reporting fixes until stopped; onReceiveLocation
        // stops it after the first successful one.
        int scanSpan = 1000;
        // 定位触发时间间隔
        clientOption.setScanSpan(scanSpan);

        locationClient.setLocOption(clientOption);

    }

    /**
     * Runs on the Timer's own thread, so it only posts message 0 and leaves the listener calls to
     * the handler.
     */
    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Registers this scanner as a second location listener beside cityListener, then applies the
     * options.
     */
    public void enableListening() {
        locationClient.registerLocationListener(this);
        configureOptions();
    }


    /**
     * 停止定位
     */
    public synchronized void stopLocation() {
        // Stops the client and then the timeout; also called by the timeout message and after a
        // successful fix.
        if (locationClient != null) {
            locationClient.stop();
        }
        cancelTimeout();
    }

    /**
     * 取消定时器
     */
    public synchronized void cancelTimeout() {
        // Does nothing when no timer is pending, so repeated calls are harmless; a cancelled Timer
        // cannot be rescheduled, hence the field is cleared and startTimeout makes a new one.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    //接收POI搜索结果
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Forwards the page of POIs with ret 1, passing the list as the search result returns it.
        List<com.baidu.mapapi.search.core.PoiInfo> poiList = poiResult.getAllPoi();
        if (poiResultListener != null) {
            poiResultListener.onPoiResult(1, poiList);
        }
    }


    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }


    //接收定位信息
    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null callback is ignored, leaving the timeout to report failure if no later fix
        // succeeds.
        if (location == null) {
            return;
        }

        // Only loc types 61 and 161 count as a fix; any other type is logged and dropped, and the
        // pending timeout still fires.
        int errorCode = location.getLocType();

        FileLogger.info("MyLocationClient", String.format("onReceiveLocation locType: %d, latitude: %f, longitude: %f", errorCode, location.getLatitude(), location.getLongitude()));

        // 成功
        if (errorCode == 61 || errorCode == 161) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            if (deviceListener != null) {
                // deviceInfo is filled only when a DeviceListener is set; the AddressInfo below is
                // built independently.
                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo();
                }
                deviceInfo.setLongitude(lon);
                deviceInfo.setLatitude(lat);
                deviceInfo.setAccuracy(location.getRadius());
                deviceInfo.setCityCode(location.getCityCode());
                deviceInfo.setCity(location.getCity());
                deviceInfo.setProvince(location.getProvince());
                deviceInfo.setDistrict(location.getDistrict());
                deviceInfo.setStreet(location.getStreet());
                deviceInfo.setStreetNumber(location.getStreetNumber());

                if (useFullAddress) {
                    deviceInfo.setAddress(location.getAddrStr());
                } else {
                    // Parts that StringUtils.isEmpty rejects are skipped and the rest joined
                    // without separators, e.g. city "A", street "B" and number "7" with the
                    // district skipped give "AB7".
                    StringBuilder addr = new StringBuilder();
                    if (!StringUtils.isEmpty(location.getCity())) {
                        addr.append(location.getCity());
                    }
                    if (!StringUtils.isEmpty(location.getDistrict())) {
                        addr.append(location.getDistrict());
                    }
                    if (!StringUtils.isEmpty(location.getStreet())) {
                        addr.append(location.getStreet());
                    }
                    if (!StringUtils.isEmpty(location.getStreetNumber())) {
                        addr.append(location.getStreetNumber());
                    }

                    deviceInfo.setAddress(addr.toString());
                }
                // 定位类型 1：GPS，0：网络定位
                deviceInfo.setLocationType(errorCode == 61 ? 1 : 0);

                // Result 1 is the only value sent from here; -1 comes only from the timeout
                // handler.
                deviceListener.onDeviceResult(1, deviceInfo);
            }

            // Same address rule as above, applied to a fresh AddressInfo on each fix.
            if (addressListener != null) {
                AddressInfo addressDeviceInfo = new AddressInfo();
                if (useFullAddress) {
                    addressDeviceInfo.setAddress(location.getAddrStr());
                } else {
                    StringBuilder addr = new StringBuilder();
                    if (!StringUtils.isEmpty(location.getCity())) {
                        addr.append(location.getCity());
                    }
                    if (!StringUtils.isEmpty(location.getDistrict())) {
                        addr.append(location.getDistrict());
                    }
                    if (!StringUtils.isEmpty(location.getStreet())) {
                        addr.append(location.getStreet());
                    }
                    if (!StringUtils.isEmpty(location.getStreetNumber())) {
                        addr.append(location.getStreetNumber());
                    }
                    addressDeviceInfo.setAddress(addr.toString());
                }

                addressListener.onAddressResult(1, addressDeviceInfo);
            }

            // 停止
            stopLocation();

            // Runs after stopLocation, using this fix's coordinates, page 0 and searchRadius,
            // where 0 becomes 1000 metres.
            if (poiSearch != null) {
                searchNearby(searchRadius, lat, lon, 0);
            }
        }

    }

    /**
     * Read only when a fix triggers the POI search, so set it before startLocation for it to
     * apply.
     */
    public void setSearchRadius(int radius) {
        this.searchRadius = radius;
    }

    /**
     * 发起定位请求
     */
    public synchronized void startLocation() {
        // Combines start, requestLocation and the 30-second timeout in one call.
        if (locationClient != null) {
            locationClient.start();
            locationClient.requestLocation();
        }
        startTimeout();
    }

    /** Starts the location client without asking for a fix. */
    public synchronized void start() {
        if (locationClient != null) {
            locationClient.start();
        }
    }

    /** Asks the started client for a fix; a fix that doesn't come in 30 seconds reports -1. */
    public synchronized void requestLocation() {
        if (locationClient != null) {
            locationClient.requestLocation();
        }
        startTimeout();
    }

    /**
     * 启动定时器，30秒后超时
     */
    public synchronized void startTimeout() {
        // Cancelling first keeps at most one timeout pending, so a repeated request restarts the
        // 30-second count instead of adding a second report.
        cancelTimeout();
        timer = new Timer();
        timeoutTask = new TimeoutTask();
        timer.schedule(timeoutTask, 30000L);
    }


    /**
     * Ends location, unregisters both listeners and destroys the POI search; with the listeners
     * nulled, a timeout message already queued still stops the client but reports to no one.
     */
    public void release() {
        stopLocation();
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.unRegisterLocationListener(cityListener);
        }
        if (poiSearch != null) {
            poiSearch.destroy();
            poiSearch = null;
        }
        deviceListener = null;
        addressListener = null;
        deviceInfo = null;
    }

    public void searchNearby(int radius, double latitude, double longitude, int page) {
        // Returns when POI search was never enabled or release has destroyed it.
        if (poiSearch == null) {
            return;
        }

        PoiNearbySearchOption poiOption = new PoiNearbySearchOption();
        //默认为写字楼
        poiOption.keyword("写字楼");
        poiOption.sortType(PoiSortType.distance_from_near_to_far);
        poiOption.location(new LatLng(latitude, longitude));
        // Radius in metres: searchRadius 500 searches 500 m, while 0 falls back to 1000 m.
        if (radius != 0) {
            poiOption.radius(radius);
        } else {
            poiOption.radius(1000);
        }

        // Up to 20 POIs per page, nearest first; onReceiveLocation asks for page 0.
        poiOption.pageNum(page);
        poiOption.pageCapacity(20);
        //获取附近POI检索结果
        poiSearch.searchNearby(poiOption);
    }

    /**
     * Checked on each successful fix and on timeout; null means no address callback.
     */
    private LocationAddressListener addressListener;


}

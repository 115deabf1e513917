/*
 * Runs a live group sport measurement screen. It loads the session and the group's band cards from
 * the server, scans for Bluetooth LE wristbands, turns their advertisement bytes into step and
 * heart-rate readings, keeps per-user chart data, and periodically uploads the collected exercise
 * details. Readings flow from onLeScan as messages to a background HandlerThread, through a
 * MeasureParser, into updateMeasureData, which fills the per-user maps that bindItem draws from
 * when list rows bind. Server replies come back to handleResponse and are told apart by request
 * id. The status string set by applyStatus decides whether readings are kept and whether the
 * upload loop and stopwatch run. Scanning starts only after onPermissionsGranted posts
 * MSG_CHECK_BLUETOOTH, so the handler must exist before permissions are requested.
 */
package cn.soldalix.architecture.sport_measure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandRequestSender;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SportMeasureManager;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.CardList;
import cn.soldalix.groups.logic.transport.data.DeterminationResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.ByteUtils;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.BaseEntry;
import com.soldalix.SimpleAutowire;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 发布运动测量
 */
@FragmentName("PublishSportMeasureFragment")
@SuppressLint("NewApi")
public class PublishSportMeasureFragment extends SimpleAdapterFragment<DeterminationResp.DeterminationUser> implements BackPressListener, BluetoothAdapter.LeScanCallback {

    /**
     * Five minutes, which is 300000 ms. MSG_CHECK_BLUETOOTH uses it as the delay before it
     * schedules one scan restart.
     */
    public static final long MAX_MEASURE_TIME = TimeUnit.MINUTES.toMillis(5);
    /**
     * Session id filled from the "id" key. It is sent with queryDetermination to load the session.
     */
    @SimpleAutowire("id")
    protected Long mBoxID;
    @SimpleAutowire("group_id")
    private String mGroupId;
    /**
     * Created in onActivityCreated. Every server query goes through it, and the replies arrive in
     * handleResponse or handleFailedResponse through WeakRefResponseListener.
     */
    protected SportMeasureManager requester;
    /**
     * Stays null until the session loads. The session load sets it, and each detail poll replaces
     * it. onClick and publishing return early while it or its id is null.
     */
    protected DeterminationResp.Determination sportInfo;
    /**
     * Drives the on-screen stopwatch while the status is "2". It is disposed when the status
     * becomes "3" and when the start button sends "3".
     */
    protected Disposable timerSubscription;
    /**
     * The periodic detail poll. An older one is disposed before a new one is made, so reloading
     * the session does not stack pollers.
     */
    protected Disposable refreshSubscription;
    protected TextView keyTextView;
    protected TextView sectionTitle;
    private TextView timeTextView;
    private Button startButton;
    private boolean published;
    /**
     * The last status applied. updateMeasureData records band readings only while it is "1" or
     * "2", so the initial "4" drops everything until the session loads.
     */
    private String status = "4"; // status 1、准备 2、开始 3、结束 4、重置
    private AlertDialogExt actionDialog;

    /**
     * Hosts the handler. All scan messages are processed one at a time on this thread, off the
     * main thread.
     */
    private HandlerThread scanThread;
    private Handler handler;
    private Handler.Callback handlerCallback;
    private boolean scanning;

    /**
     * One ExerciseData per matched band address. detailsByName indexes the same objects, so
     * repeated readings update a record in place instead of adding a new one. Both are cleared
     * when the status becomes "3".
     */
    private List<BandRequest.ExerciseData> details = new ArrayList<>();
    private Map<String, BandRequest.ExerciseData> detailsByName = new HashMap<>();
    /**
     * Seconds between detail polls and between uploads. It stays 5 unless the loaded session
     * supplies an interval of at least 3.
     */
    private Long refreshIntervalSeconds = 5L;
    /**
     * These maps are keyed by user id. The scan thread writes them, and bindItem reads them to
     * draw each row.
     */
    private Map<Long, LineData> heartRateDataSets = new HashMap<>();
    private Map<Long, Float> distanceByUser = new HashMap<>();
    private Map<Long, Integer> heartRateByUser = new HashMap<>();
    private Map<Long, Float> calorieByUser = new HashMap<>();
    private Map<Long, LineData> stepDataSets = new HashMap<>();
    /**
     * One x counter shared by every user's heart-rate series. It starts at 10 and is incremented
     * by 10 before each entry, so the first point sits at x=20. When a series passes 50 entries it
     * is reset to 0, so the next point sits at x=10.
     */
    private int heartRateXIndex = 10;
    /**
     * Not changed in the shown code. addStepEntry passes it as the second Entry argument, after
     * stepCount.
     */
    private int stepXIndex = 10;
    /**
     * Counts step readings across all users and gives each new step entry its x position.
     */
    private int stepCount = 0;
    /**
     * Band cards from the card-list reply. It is null until that arrives, so readings that come in
     * earlier match nobody and are dropped.
     */
    private List<CardList.Card> memberList;
    /**
     * Time of the last reading forwarded from onLeScan. It throttles forwarding across all
     * devices.
     */
    private long lastScanTime;

    /**
     * Set to the parser picked for each read message. The two concrete parsers are created on
     * first use and then reused.
     */
    private MeasureParser parser;
    private MeasureParser simpleParser;
    private MeasureParser frameParser;

    /**
     * Builds the host intent with BaseFragment.createIntent, puts the box and group ids in as
     * extras, and starts it.
     */
    public static void launch(Context context, Long boxId, String groupId) {
        Intent localIntent = BaseFragment.createIntent(context, PublishSportMeasureFragment.class);
        localIntent.putExtra("", boxId);
        localIntent.putExtra("group_id", groupId);
        context.startActivity(localIntent);
    }

    /**
     * Applies a server status to the UI and to the background work. A null status is ignored. The
     * start button's tag mirrors the status and is what onClick advances next. Each time the
     * session status is re-applied, the stopwatch is rebuilt from zero because the timer is
     * disposed first.
     */
    private void applyStatus(String status) {
        if (status == null) {
            return;
        }
        this.status = status;
        startButton.setTag(status);
        switch (status) {
            case "2": //开始
                // 设置开始按钮文字
                startButton.setText(R.string.sport_measure_end);
                // 开计时器
                disposeTimer();
                // Ticks every 59 ms. Tick l stands for about l*59 ms elapsed; for example, tick
                // 1017 gives 60003 ms, roughly one minute. The first tick carries 0 and arrives
                // after 59 ms.
                timerSubscription = Observable.interval(59L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindLifecycle(RxFragmentLifeCycle.DESTROY_VIEW))
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long l) {
                                Long time = l * 59L;
                                // The elapsed milliseconds are kept in the tag so onClick can send
                                // them as the duration when the measurement ends.
                                timeTextView.setTag(time);
                                String s = DateUtils.formatDuration(time);
                                timeTextView.setText(s.substring(0, s.length() - 1));
                            }
                        });
                // Also registered with addDisposable, on top of the DESTROY_VIEW lifecycle
                // binding.
                addDisposable(timerSubscription);

                // Message 2 is MSG_UPLOAD_EXERCISE_DATA, which reschedules itself. The hasMessages
                // check keeps a repeated "2" from starting a second loop.
                if(handler != null && !handler.hasMessages(2)){
                    handler.sendEmptyMessageDelayed(2, 100);
                }
                break;
            case "3": // 结束
                // 停止按钮设置为重置
                startButton.setText(R.string.sport_measure_reset);
                // 停止计时器
                disposeTimer();
                // Removing the pending upload message stops the self-rescheduling upload loop.
                if(handler != null && handler.hasMessages(2)){
                    handler.removeMessages(2);
                }
                // Only the upload records are reset. The per-user chart and value maps keep their
                // contents.
                details.clear();
                detailsByName.clear();
                break;
            case "1": //准备
                // 设置开始按钮文字
                startButton.setText(R.string.sport_measure_start);
                // 设置计时器文字
                String timeString = DateUtils.formatDuration(0L);
                timeTextView.setText(timeString.substring(0, timeString.length() - 1));

                // Starts the upload loop during preparation too, so readings kept while the status
                // is "1" are also sent.
                if(handler != null){
                    handler.sendEmptyMessageDelayed(2, 100);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no timer exists or it is already disposed, so it can be called repeatedly.
     */
    private void disposeTimer() {
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
    }

    /**
     * A back press is consumed while a measurement runs.
     */
    @Override
    public boolean onBackPressed() {
        return isMeasuring();
    }

    /**
     * @return 是否在测量
     */
    public boolean isMeasuring() {
        // Returns false before the header view exists or before any status is applied. Otherwise
        // the answer depends on the status string held in the button tag.
        if (startButton == null) {
            return false;
        }
        Object tag = startButton.getTag();
        if (tag == null) {
            return false;
        }
        return !ConfigUtils.ConfigChecker.isEqual((String) tag, "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Random random = new Random();

        // All Bluetooth setup is skipped when isBleSupported returns false. The keep-screen-on
        // flag is cleared again in onDestroyView.
        if(isBleSupported()){
            Activity activity = getActivity();
            //keep screen on
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // The thread must be started before getLooper. initHandlerCallback must run first
            // because the Handler constructor takes the callback.
            scanThread = new HandlerThread("mScanHandlerThread");
            scanThread.start();

            initHandlerCallback();
            handler = new Handler(scanThread.getLooper(), handlerCallback);

            // Runs after the handler exists, because the granted path posts MSG_CHECK_BLUETOOTH to
            // it.
            requestBlePermission();
        }

        requester = new SportMeasureManager(getAppContext());
        initHandler();
        showProgress(R.string.loading_data);
        if(isBleSupported()){
            // The card-list reply is stored as memberList. The session reply goes through
            // onSportInfoLoaded.
            requester.queryBandCards(mGroupId, new WeakRefResponseListener(this));
            requester.queryDetermination(mBoxID, mGroupId, new WeakRefResponseListener(this));
        }
    }

    /**
     * If permission is still needed, it requests it. Otherwise it calls onPermissionsGranted
     * directly, so both cases reach the same scan start.
     */
    private void requestBlePermission() {
        Activity activity = getActivity();
        //申请权限
        if (PermissionManager.shouldRequestPermission(activity, this, false)) {//没有权限
            PermissionManager.requestPermission(activity, this, false);
        } else {//已有权限
            onPermissionsGranted(PermissionManager.requestCode, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // Result of the screen that asks the user to turn on Bluetooth. If Bluetooth is now
            // on, permission is requested again. If not, a toast explains that Bluetooth is
            // needed.
            case 1111://请求打开蓝牙界面返回的回调
                if (PermissionManager.isBluetoothEnabled(getActivity())) {//已打开
                    //再请求权限
                    PermissionManager.requestPermission(getActivity(), this, false);
                    return;
                }

                ToastUtil.show(getActivity(), R.string.ble_toast);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The start button cycles the status 1→2→3→1 and sends the new value to the server. Any other
     * tag is sent unchanged. The UI changes only when the status-update reply calls applyStatus.
     * For example, tag "2" sends "3" together with the stopwatch duration.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_btn) {
            Object tag = this.startButton.getTag();
            if (tag == null) {
                return;
            }

            if (sportInfo == null || sportInfo.getId() == null) {
                return;
            }

            String newStatus = (String) tag;

            switch (newStatus) {
                case "1"://准备
                    newStatus = "2";
                    break;
                case "2"://开始
                    newStatus = "3";
                    break;
                case "3"://结束
                    newStatus = "1";
                    break;
            }

            DeterminationResp r = new DeterminationResp();
            DeterminationResp.Determination d = r.new Determination();
            d.setId(sportInfo.getId());
            d.setStatus(newStatus);
            if ("3".equals(newStatus)) {
                // Stops the stopwatch right away, so the duration sent is the value from the last
                // tick.
                disposeTimer();
                d.setDuration((Long) timeTextView.getTag());
            }
            r.setDetermination(d);

            requester.updateStatus(r, new WeakRefResponseListener(this));
        } else if (id == R.id.title_left_img_btn && isMeasuring()) { // 返回
            if (actionDialog == null) {
                actionDialog = UIAction.createCancelEditDialog(getActivity(), this);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * If the session loaded but was never published, the server is told the measurement has
     * finished. After that, the dialog is dismissed, the keep-screen-on flag is cleared and
     * scanning stops.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //数据未发布，最后上传一次测量结束的状态
        if (sportInfo != null && !published) {
            if(shouldUploadOnDestroy()){
                //结束测量
                DeterminationResp r = new DeterminationResp();
                DeterminationResp.Determination d = r.new Determination();
                d.setId(sportInfo.getId());
                r.setDetermination(d);
                requester.finishDetermination(r, new WeakRefResponseListener(this));
            }
        }
        ViewUtil.dismissDialog(actionDialog);
        if(isBleSupported()){
            Activity activity = getActivity();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            BleManager scan = BleManager.getInstance();
            if(scan != null){
                scan.stopScan(this);
            }
        }
    }

    /**
     * Called by the LE scanner for each advertisement it sees. Devices with no name are ignored.
     * At most one reading that passes the name check is forwarded per 5000 ms across all devices.
     * For example, readings at 0, 3000 and 5200 ms forward the first and the third. The device
     * name, address and raw bytes go to the scan thread as message 1 after 30 ms.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] bytes) {
        String deviceName = device.getName();
        if(StringUtils.isEmpty(deviceName)){
            return;
        }

        long now = System.currentTimeMillis();
        if(now - lastScanTime > 5000 && ("VBand".equalsIgnoreCase(deviceName) || deviceName.startsWith(""))){
            if (handler != null) {
                String deviceAdress = device.getAddress();
                Object[] args = {deviceName, deviceAdress, bytes};
                Message message = Message.obtain();
                message.what = 1;
                message.obj = args;
                handler.sendMessageDelayed(message, 30);
                // Updated only when a message was actually posted, so readings are not throttled
                // before the handler exists.
                lastScanTime = now;
            }
        }
    }

    /**
     * Inflates the list header with the session key, stopwatch, start button and ready-count
     * title, and adds it to the adapter. The stopwatch starts at zero.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(isBleSupported()) {
            showTitle(R.string.sport_measure_title);
            UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
            // inflater header
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_create_sport_measure, recyclerView, false);
            keyTextView = (TextView) headerView.findViewById(R.id.item).findViewById(R.id.key);
            timeTextView = (TextView) headerView.findViewById(R.id.timeTextView);
            timeTextView.setTag(0);
            String s = DateUtils.formatDuration(0L);
            timeTextView.setText(s.substring(0, s.length() - 1));
            startButton = (Button) headerView.findViewById(R.id.start_btn);
            startButton.setOnClickListener(this);
            sectionTitle = (TextView) headerView.findViewById(R.id.section_title);
            adapter.addHeaderView(headerView);
        }
    }

    /**
     * Publishes the session as a chat message. The message's relation id is the session id and its
     * content is the session title. Publishing is refused while the status check fails. A
     * successful reply sets published and closes the screen with a result.
     */
    @Override
    protected void onRightImageButtonClick(View view, int position) {
        super.onRightImageButtonClick(view, position);

        if (sportInfo == null || sportInfo.getId() == null) {
            return;
        }

        Object tag = startButton.getTag();
        if (tag == null) {
            return;
        }
        if (!ConfigUtils.ConfigChecker.isEqual((String) tag, "")) {
            ToastUtil.show(getActivity(), R.string.sport_measure_publish_not_tips);
            return;
        }

        showProgress(R.string.loading_data);
        cn.soldalix.groups.logic.transport.data.Message message = new cn.soldalix.groups.logic.transport.data.Message();
        message.setType("");
        message.setLocalMsgId(MessageManager.getMessage());
        message.setRelationId(String.valueOf(sportInfo.getId()));
        message.setAccountId(MGApp.getAccountId(getActivity()));
        message.setContent(sportInfo.getTitle());
        message.setUserId(Long.valueOf(getCurrentUserId()));
        MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Matches the reading's address against every card, ignoring letter case. Cards without an
     * address are skipped, and nothing is kept unless the status is "1" or "2". A match updates
     * the heart-rate series, the step series and the upload record for that card's address.
     * Returns at once if the fragment is no longer attached.
     */
    private void updateMeasureData(String address, int step, int heartRate) {
        if(!isAdded()){
            return;
        }
        if (Utility.isCollectionNotEmpty(memberList)) {
            for (CardList.Card card : memberList) {
                if (card == null || StringUtils.isEmpty(card.getAddress())) {
                    continue;
                }
                String deviceAddress = card.getAddress();
                if (deviceAddress.equalsIgnoreCase(address)) {
                    switch (status){
                        case "2": //开始
                        case "1"://准备
                            break;
                        default:
                            continue;
                    }
                    Long userId = card.getUserId();
                    addHeartRateEntry(heartRate, userId);
                    // Stride scale: 0.7 when sex is 1, otherwise 0.5. It feeds the distance and
                    // calorie estimates.
                    addStepEntry(card.getSex() == 1 ? 0.7f : 0.5f, step, userId, card.weight);
                    BandRequest.ExerciseData exerciseData = detailsByName.get(deviceAddress);
                    if (exerciseData == null) {
                        exerciseData = new BandRequest.ExerciseData();
                        exerciseData.userId = card.getUserId();
                        details.add(exerciseData);
                        detailsByName.put(deviceAddress, exerciseData);
                    }
                    exerciseData.step = step;
                    // A heart rate of 0 or 1 leaves the previous value in the upload record.
                    if(heartRate > 1){
                        exerciseData.heartRate = String.valueOf(heartRate);
                    }
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);

        ToastUtil.show(getActivity(), R.string.ble_toast);
    }

    /**
     * Failed detail polls are ignored because the poller retries on its own. A failed session load
     * shows the error. A failed card-list query is retried on the scan handler after 3 s, and this
     * repeats for as long as it keeps failing.
     */
    @Override
    protected void handleFailedResponse(Response r) {
        int requestId = r.getRequestInfo().getRequestId();
        switch (requestId) {
            case 20482:
                break;
            case 20481:
                showResponseError(r);
                break;
            case 20737: {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (requester != null) {
                                requester.queryBandCards(mGroupId, new WeakRefResponseListener(PublishSportMeasureFragment.this));
                            }
                        }
                    }, 3000);
                }
                break;
            }
            default:
                super.handleFailedResponse(r);
                break;
        }
    }

    /**
     * Turns Bluetooth on and schedules the first scan: 1 s later if Bluetooth was already on, 2 s
     * otherwise.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
		
        BleManager manager = BleManager.getInstance();
        manager.openBluetooth();

        if(handler != null){
            handler.sendEmptyMessageDelayed(MSG_CHECK_BLUETOOTH, manager.isBluetoothOpened() ? 1000 : 2000);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sport_measure;
    }

    /**
     * Charts and values are shown only when the user's status is "1" and the session status is not
     * "1". Missing values fall back to 0 km distance, 70 bpm and 0 calories. The calorie bar shows
     * the integer part of the calories, so 1.61 shows 1. Otherwise the row shows ready, not
     * measured (session status "4") or not ready.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper holder, final DeterminationResp.DeterminationUser data) {
        super.bindItem(holder, data);
        ImageView avatar = holder.getView(R.id.userAvatarImageview);

        ImageLoader.loadAvatar(getActivity(), data.getAvatar(), avatar);
        holder.setText(R.id.userNameTextView, data.getName());
        boolean ready = "1".equals(data.getStatus());
        boolean measure = sportInfo != null && !"1".equals(sportInfo.getStatus());
        boolean showContent = ready && measure;
        holder.setGone(R.id.contentView, showContent);
        holder.setGone(R.id.statusTextView, !showContent);
        if (showContent) {
            //心率
            LineData s = heartRateDataSets.get(data
                    .getUserId());
            if (s != null) {
                HeartRateChartView chartView = holder.getView(R.id.heartRateChart);
                chartView.setNoDataText("");
                chartView.setUpData(s);
            }

            //步速
            LineData step = stepDataSets.get(data
                    .getUserId());
            if (step != null) {
                DistanceView stepChart = holder.getView(R.id.step_chart);
                stepChart.setNoDataText("");
                stepChart.setUpData(step);
            }

            holder.setText(R.id.distancetTextView, AppResources.getString(R.string.sport_measure_distancet, NullDefaults.orDefault(distanceByUser.get(data
                    .getUserId()), 0f)));
            holder.setText(R.id.heartRateTextView, AppResources.getString(R.string.sport_measure_heart_rate, NullDefaults.orDefault(heartRateByUser.get(data
                    .getUserId()), 70)));
            holder.setText(R.id.sport_calorie, AppResources.getString(R.string.calories_fmt, NullDefaults.orDefault(calorieByUser.get(data
                    .getUserId()), 0f)));

            ProgressBar progressBar = holder.getView(R.id.calorie_value);
            Float aFloat = calorieByUser.get(data
                    .getUserId());
            progressBar.setProgress(aFloat == null || aFloat == 0 ? 0 : aFloat.intValue());
        }else{
            if(ready){
                holder.setText(R.id.statusTextView, R.string.sport_measure_person_ready);
            }else{
                if(sportInfo != null && "4".equals(sportInfo.getStatus())){
                    holder.setText(R.id.statusTextView, R.string.sport_measure_person_un_measure);
                }else{
                    holder.setText(R.id.statusTextView, R.string.sport_measure_person_un_ready);
                }
            }
        }
    }

    /**
     * Hook for subclasses. Returning false skips the header, the server queries and every
     * Bluetooth step.
     */
    protected boolean isBleSupported() {
        return true;
    }

    /**
     * The session is wrapped so a null one is filtered out. Sessions with an interval of 3 or less
     * are also dropped, and they get no header text, no status and no polling. just emits
     * synchronously, so the subscriber runs on the calling thread.
     */
    private void onSportInfoLoaded(DeterminationResp sportInfo) {
        //启动定时器
        this.sportInfo = sportInfo.getDetermination();

        addDisposable(Observable
                .just(ConfigUtils.OptionalValue.ofNullable(this.sportInfo))
                .filter(new Predicate<ConfigUtils.OptionalValue<DeterminationResp.Determination>>() {
                    @Override
                    public boolean test(ConfigUtils.OptionalValue<DeterminationResp.Determination> optional) {
                        return optional.isPresent();
                    }
                })
                .filter(new Predicate<ConfigUtils.OptionalValue<DeterminationResp.Determination>>() {
                    @Override
                    public boolean test(ConfigUtils.OptionalValue<DeterminationResp.Determination> optional) {
                        return optional.get().getInterval() > 3L;
                    }
                })
                .map(new Function<ConfigUtils.OptionalValue<DeterminationResp.Determination>, DeterminationResp.Determination>() {
                    @Override
                    public DeterminationResp.Determination apply(ConfigUtils.OptionalValue<DeterminationResp.Determination> optional) {
                        return optional.get();
                    }
                })
                .subscribe(new Consumer<DeterminationResp.Determination>() {
                    @Override
                    public void accept(DeterminationResp.Determination determination) {
                        keyTextView.setText(StringUtils.nullToEmpty(determination.getKey()));
                        sectionTitle.setText(AppResources.getString(R.string.sport_measure_person_ready_fmt, determination.getReadyCount()));
                        String statusString = determination.getStatus();
                        applyStatus(statusString);
                        //先查一次服务器
                        requestBoxData(determination.getId());
                        if (PublishSportMeasureFragment.this.refreshSubscription != null) {
                            PublishSportMeasureFragment.this.refreshSubscription.dispose();
                        }
                        Disposable sub = Observable
                                .timer(3L, TimeUnit.SECONDS) //启动后延迟3秒刷新一次
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(PublishSportMeasureFragment.this.bindLifecycle(RxFragmentLifeCycle.DESTROY_VIEW))
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) {
                                        requestBoxData(determination.getId());
                                    }
                                });

                        addDisposable(sub);
                        Long interval = determination.getInterval();
                        // The filter above lets only intervals over 3 through, so this always
                        // adopts the session interval. For example, interval 10 gives a poll every
                        // 9 s and an upload every 10 s.
                        if(interval >= 3){
                            refreshIntervalSeconds = interval;
                        }

                        PublishSportMeasureFragment.this.refreshSubscription = Observable
                                .interval(refreshIntervalSeconds - 1, TimeUnit.SECONDS) //按刷新间隔定时刷新
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(PublishSportMeasureFragment.this.bindLifecycle(RxFragmentLifeCycle.DESTROY_VIEW))
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) {
                                        requestBoxData(determination.getId());
                                    }
                                });
                        addDisposable(PublishSportMeasureFragment.this.refreshSubscription);
                    }
                })

        );
    }

    /**
     * Overridable detail query. Its replies replace sportInfo and the list in handleResponse.
     */
    protected void requestBoxData(Long boxId) {
        this.requester.queryDeterminationDetail(boxId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response r) {
        // Replies that arrive after the fragment is detached are dropped, so views and the adapter
        // are not touched.
        if (!isAdded()) {
            return;
        }
        int requestId = r.getRequestInfo().getRequestId();
        Object object = r.getData();
        switch (requestId) {
            case 20481:
                dismissLoading();
                onSportInfoLoaded((DeterminationResp) object);
                break;

            // Replaces sportInfo with the latest details and resets the list rows, even when the
            // session came back null.
            case 20482: {
                DeterminationResp dr = (DeterminationResp) object;
                this.sportInfo = dr.getDetermination();
                if (sportInfo != null) {
                    sectionTitle.setText(AppResources.getString(R.string.sport_measure_person_ready_fmt, sportInfo.getReadyCount()));
                    keyTextView.setText(StringUtils.nullToEmpty(sportInfo.getKey()));
                }
                List<DeterminationResp.DeterminationUser> list = this.sportInfo != null ? this.sportInfo.getUsers() : null;
                adapter.setNewData(list);
            }
            break;

            // Reply to a status change sent from the start button. Every row is rebound so the
            // charts and values redraw from the per-user maps.
            case 20483: {
                DeterminationResp dr = (DeterminationResp) object;
                DeterminationResp.Determination d = dr.getDetermination();
                if (d != null) {
                    String status = d.getStatus();
                    applyStatus(status);
                }
                adapter.notifyDataSetChanged();
            }
            break;

            case 20484:
                break;

            //发布测量数据
            case 1026: {
                published = true;
                dismissLoading();
                finishWithResult(new Intent());
            }
            break;

            // Card list for the group. From now on, band readings can be matched to users.
            case 20737: {//人员列表查询
                memberList = ((CardList) object).getCards();
                break;
            }

            default:
                super.handleResponse(r);
                break;
        }
    }

    /**
     * Records the latest heart rate and appends a point to the user's red line, which is created
     * on first use. A reading of 0 is plotted as 70. Because the x counter is shared, two users
     * alternating readings each advance by 20 per reading of their own.
     */
    private void addHeartRateEntry(int heartRate, Long userId) {
        heartRateByUser.put(userId, heartRate);

        LineData data = heartRateDataSets.get(userId);

        if (data == null) {
            List<Entry> values = new ArrayList<>();
            LineDataSet set1 = new LineDataSet(values, "label 1");
            set1.setLineWidth(1f);
            set1.setColor(Color.RED);
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            data = new LineData(set1);
            heartRateDataSets.put(userId, (LineData) data);
        }

        ILineDataSet iLineDataSet = data.getDataSetByIndex(0);
        int count = iLineDataSet.getEntryCount();

        if (count > 50) {
            ((DataSet) data.getDataSetByIndex(0)).getValues().clear();
            heartRateXIndex = 0;
        }

        data.addEntry(new Entry(heartRateXIndex += 10, heartRate == 0 ? 70 : heartRate), 0);
    }

    /**
     * Distance in km is scale*step/1000; for example, 0.7*2000/1000 = 1.4. Calories are
     * scale*distance*step/1217, so 0.7*1.4*2000/1217 ≈ 1.61. They are stored only when the weight
     * is present and non-zero; the weight does not enter the formula.
     */
    private void addStepEntry(float scale, int step, Long userId, Integer weight) {
        stepCount++;
        LineData data = stepDataSets.get(userId);

        if (data == null) {
            List<Entry> values = new ArrayList<>();
            LineDataSet set1 = new LineDataSet(values, "label 1");
            set1.setLineWidth(1f);
            set1.setColor(Color.GREEN);
            set1.setCircleColor(AppResources.getColor(R.color.link_text));
            set1.setCircleHoleColor(Color.WHITE);
            set1.setCircleHoleRadius(2);
            set1.setCircleRadius(2.5f);
            set1.setDrawCircles(true);
            set1.setDrawValues(false);
            data = new LineData(set1);
            stepDataSets.put(userId, (LineData) data);
        }

        float distance = (scale * step) / 1000;

        if (NullDefaults.orDefault(weight, 0) != 0) {
            calorieByUser.put(userId, (scale * distance * step) / 1217);
        }

        distanceByUser.put(userId, distance);
        int count = data.getDataSetByIndex(0).getEntryCount();

        // A new point is added only for the first reading or when the last point's distance is
        // non-zero and not below the current one. For example, if the last point is 1.2, a current
        // 1.4 is skipped and a current 1.2 is added.
        if (count != 0) {
            BaseEntry last = data.getDataSetByIndex(0).getEntryForIndex(count - 1);

            //上个点的距离为0或小于当前距离时，不绘制
            if (last != null && (((Float) last.getData()).floatValue() == 0 || (Float) last.getData() < distance)) {
                return;
            }
        }
        data.addEntry(new Entry(stepCount, stepXIndex, distance), 0);
    }

    /**
     * Hook for subclasses. Returning false skips the finish request in onDestroyView.
     */
    protected boolean shouldUploadOnDestroy() {
        return true;
    }

    /**
     * Builds a hex string with two lowercase digits per byte. Null or empty input returns null. It
     * finds the first "ff" in the string and returns the 18 characters that start 14 characters
     * after it. The search runs over characters, so a match can straddle two bytes. If the match
     * is at 10, it returns characters 24 to 42, and a string shorter than 42 gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (byte aByte : bytes) {
                String hexString = Integer.toHexString(aByte & 255);
                if (hexString.length() < 2) {
                    sb.append(0);
                }
                sb.append(hexString);
            }
            int length = sb.length();
            if (length == 0) {
                return "";
            }
            int index = sb.indexOf("ff");
            if (index == -1) {
                return "";
            }
            int start = index + 14;
            int end = start + 18;
            if (length < end) {
                return "";
            }
            return sb.substring(start, end);
        }
        return null;
    }

    /**
     * Implementations return {step, heartRate} as Integers, or null when no reading can be taken.
     * The scan handler skips null results.
     */
    public interface MeasureParser {
        /**
         * @return step, heartRate
         */
        Object[] parse(byte[] bytes);
    }


    /**
     * Reads the window from bytesToHex. Characters 4 to 8 hold the step count, low byte first; for
     * example, "1027" is read as 0x2710 = 10000. Characters 8 to 10 hold the heart rate, and
     * values of 1 or less become 0. A null or short window gives {0, 0}, not null, so the reading
     * is still recorded.
     */
    public static class SimpleMeasureParser implements MeasureParser {
        @Override
        public Object[] parse(byte[] bytes) {
            String s = bytesToHex(bytes);
            int step = 0;
            int heartRate = 0;
            if(s != null && s.length() > 8){
                String micStep = s.substring(4, 8);
                step = Integer.parseInt(micStep.substring(2, 4) + micStep.substring(0, 2), 16);

                if(s.length() > 10){
                    heartRate = Integer.parseInt(s.substring(8, 10), 16);
                    if(heartRate <= 1){
                        heartRate = 0;
                    }
                }
            }
            return new Object[]{step, heartRate};
        }
    }

    /**
     * Uses the first "FF" in the uppercase hex string. The byte before it gives the frame length,
     * and the payload runs from just after "FF" to pos+len*2. The payload needs at least 12
     * characters, so len is at least 7. If "FF" is at index 0 or the frame runs past the data, it
     * returns null. Step is the first two payload bytes, low byte first. Heart rate is the sixth
     * byte. Null is returned when either value is 0.
     */
    public static class FrameMeasureParser implements MeasureParser {
        @Override
        public Object[] parse(byte[] bytes) {
            int step = 0;
            int heartRate = 0;
            String dataStr = ByteUtils.bytesToHex(bytes);
            if (StringUtils.isEmpty(dataStr)) {
                return null;
            }

            dataStr = dataStr.toUpperCase();
            if (dataStr.startsWith("") && dataStr.contains("")) {

                //数据帧起始位置
                int pos = dataStr.indexOf("FF");
                if (pos < 2) {
                    return null;
                }
                //数据帧长度
                int len = Integer.parseInt(dataStr.substring(pos - 2, pos), 16);
                int end = pos + len * 2;
                if (end - (pos + 2) < 12 || end > dataStr.length()) {
                    return null;
                }

                dataStr = dataStr.substring((pos + 2), end);

                String hs = dataStr.substring(2, 4);
                String ls = dataStr.substring(0, 2);

                step = Integer.parseInt(hs + ls, 16);
                heartRate = Integer.parseInt(dataStr.substring(10, 12), 16);

                if (heartRate <= 0 || step <= 0){
                    return null;
                }

                return new Object[]{step, heartRate};
            }

            return null;
        }
    }

    /**
     * Message codes for the scan handler. Message 1 comes from onLeScan. Message 2 is the
     * self-rescheduling upload. Message 3 starts scanning after permission. Message 5 restarts
     * scanning once, five minutes after it started.
     */
    private static final int MSG_READ_EXERCISE_DATA = 1;
    private static final int MSG_UPLOAD_EXERCISE_DATA = 2;
    private static final int MSG_CHECK_BLUETOOTH = 3;
    private static final int MSG_STOP_BLE_SCAN = 4;
    private static final int MSG_RESTART_BLE_SCAN = 5;

    /**
     * Runs on the scan thread. Once the fragment is detached, messages are consumed and ignored.
     */
    private void initHandlerCallback() {
        handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (!isAdded()) {
                    return true;
                }

                switch (message.what) {
                    case MSG_READ_EXERCISE_DATA: //读取运动数据
                        Object[] args = (Object[]) message.obj;
                        String deviceName = (String) args[0];
                        String deviceAdress = (String) args[1];
                        byte[] bytes = (byte[]) args[2];

                        // Picks a parser by device name and reuses its instance.
                        if (deviceName.startsWith("")) {
                            if(frameParser == null){
                                frameParser = new FrameMeasureParser();
                            }
                            parser = frameParser;
                        } else {
                            if(simpleParser == null){
                                simpleParser = new SimpleMeasureParser();
                            }
                            parser = simpleParser;
                        }

                        Object[] res = parser.parse(bytes);

                        if(res != null){
                            int step = (Integer) res[0];
                            int heartRate = (Integer) res[1];
                            FileLogger.debug("", String.format("%s(%s) step(%s) heartRate(%s)", deviceName, deviceAdress, step, heartRate));
                            updateMeasureData(deviceAdress, step, heartRate);
                        }
                        break;
                    case MSG_UPLOAD_EXERCISE_DATA:
                        // When nothing has been recorded yet, the loop only reschedules itself.
                        // Uploads send a copy of the list, so the scan thread can keep changing
                        // details afterwards.
                        if(Utility.isCollectionNotEmpty(details)){
                            BandRequest request = new BandRequest();
                            request.groupId = mGroupId;
                            request.details = new ArrayList<>(details);
                            if(isAdded()){
                                new BandRequestSender(getAppContext())
                                        .upload(request, null, new WeakRefResponseListener(PublishSportMeasureFragment.this));
                            }
                        }
                        if(handler != null) {
                            handler.sendEmptyMessageDelayed(MSG_UPLOAD_EXERCISE_DATA, refreshIntervalSeconds * 1000);
                        }
                        break;
                    case MSG_STOP_BLE_SCAN:
                        BleManager.getInstance().stopScan(PublishSportMeasureFragment.this);
                        scanning = false;
                        break;
                    case MSG_RESTART_BLE_SCAN:
                        BleManager manager = BleManager.getInstance();
                        manager.stopScan(PublishSportMeasureFragment.this);
                        scanning = false;
                        // The sleep blocks the scan thread for one second, so queued readings and
                        // uploads wait until it ends. The restart does not schedule itself again.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                        manager.startScan(PublishSportMeasureFragment.this);
                        scanning = true;
                        break;
                    case MSG_CHECK_BLUETOOTH:
                        BleManager.getInstance().startScan(PublishSportMeasureFragment.this);
                        scanning = true;
                        // The restart is queued five minutes after each scan start.
                        handler.sendEmptyMessageDelayed(MSG_RESTART_BLE_SCAN, MAX_MEASURE_TIME);
                        break;
                }
                return true;
            }
        };
    }

}

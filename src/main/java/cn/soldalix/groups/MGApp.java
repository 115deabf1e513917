/*
 * Application class that sets up each process of the app and acts as a process-wide hub. onCreate
 * runs shared setup in every process and stops early in the package:remote, package:fix and
 * package:update processes. The remaining processes get the progress HandlerThread, the crash
 * handler and a storage receiver, and the main process also gets language, user and analytics
 * setup. Static helpers reach the instance set in the constructor to build HTTP headers, the user
 * agent, the client id, storage directories and the Retrofit engine, caching each after first use.
 * Download progress goes from notifyProgress through the progress thread's Handler to the
 * registered ProgressListeners, and pages report their lifecycle here so the current activity and
 * background time are tracked.
 */
package cn.soldalix.groups;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.http.concrete.RetrofitEngineProxy;
import cn.soldalix.groups.logic.AppModule;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.NotificationHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.services.ICoreService;
import cn.soldalix.groups.logic.services.MGJobServer;
import cn.soldalix.groups.logic.services.MGTokenRefreshJobServer;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.FileServerDownloadUtil;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.live.RtcController;
import cn.soldalix.groups.rtc.agora.AgoraRtcController;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.VideoChat;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.view.DrawViewWrapper;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.CrashHandler;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.ProgressListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.async.BackgroundExecutor;
import cn.soldalix.groups.utils.async.BackgroundTask;
import cn.soldalix.groups.utils.timer.TimerManager;
import cn.soldalix.groups.utils.locale.LocaleUtil;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.iflytek.cloud.SpeechUtility;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Each process gets its own instance. handleMessage serves the progress thread's Handler, and
 * onResponse receives replies for requests that pass this object as their listener, such as the
 * one sent in syncUserStatus.
 */
public class MGApp extends Application implements android.os.Handler.Callback, Response.ResponseListener {
	private static final String TAG = "MGApp";

    public DrawViewWrapper loadingDialog = null;

    // 应用文件目录
    private static final String APP_DIR = "Example.Campus";
    /**
     * Filled lazily under the class lock by getOrCreateAppCacheDir and getOrCreateAppFilesDir.
     * Once set they are not recomputed, so a later change of storage does not move them.
     */
    private static File schoolCacheDir;
    private static File appFilesDir;
    private static final String VIDEO_DIR = "video";

    private static MGApp instance;

    /**
     * The platform runs the constructor before attachBaseContext and onCreate, so static helpers
     * can reach the instance from then on.
     */
    public MGApp() {
        instance = this;
    }

    /**
     * Factory that getRetrofitEngine calls once per process; a subclass can return its own engine.
     */
    protected IRetrofitEngineProxy createEngineProxy(Context context) {
        return new RetrofitEngineProxy();
    }

    /**
     * Finds this pid in the running-process list and compares its name with the three suffixed
     * names. For package com.x.y, the process com.x.y:fix returns true and com.x.y returns false;
     * onCreate stops its setup early when this is true.
     */
    protected boolean isSubProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        int myPid = android.os.Process.myPid();

        String pkgName = getPackageName();
        String remoteService = pkgName + ":remote";
        String fixService = pkgName + ":fix";
        String updateService = pkgName + ":update";
        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.pid == myPid) {
                String processName = info.processName;
                if (StringUtils.isSameString(processName, remoteService) ||
                        StringUtils.isSameString(processName, fixService) ||
                        StringUtils.isSameString(processName, updateService)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only in the process whose name equals the package name, that is, the default process
     * with no ':' suffix.
     */
    public final boolean isMainProcess() {
        return isProcessRunning(getPackageName());
    }

    /**
     * Both pid and name must match, so a process of that name under another pid does not count.
     */
    protected boolean isProcessRunning(String processName) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.pid == pid && StringUtils.isSameString(info.processName, processName)) {
                return true;
            }
        }
        return false;
    }

	@Override
	public void onTerminate() {
		// The platform calls onTerminate only in emulated processes, so on a device these
		// receivers and bindings stay until the process dies. Each field is nulled after release,
		// so a second call does nothing.
		super.onTerminate();
		if(mediaReceiver != null) {
			unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (localeReceiver != null) {
            unregisterReceiver(localeReceiver);
            localeReceiver = null;
        }
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext comes before onCreate, and classes held in secondary dex files cannot
        // load until MultiDex.install has run, so it must stay here.
        MultiDex.install(this);
    }

    public static synchronized MGApp getInstance() {
        return instance;
    }

    /**
     * The rest of onCreate and the storage helpers depend on these helpers, so they run first, in
     * every process including the helper ones.
     */
    private void initThirdPartySdks() {
        BackgroundExecutor.init(this);
        TimerManager.init(this);
        AppResources.init(this, R.class.getPackage().getName());
    }

	@Override
	public void onCreate() {
		super.onCreate();
        // Everything before the isSubProcess check runs in every process; after it, the :remote,
        // :fix and :update processes skip the rest.
        initThirdPartySdks();
        onInitApp();
        // From Lollipop on, the job service is restarted when isAppInForeground allows it; before
        // Oreo that check always passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (isAppInForeground(getApplicationContext())) {
				restartJobService(getApplicationContext());
			}
        }
        // FileLogger needs the context before initLogFile opens the log file. The media receiver
        // reopens the file later, when storage is mounted or scanned.
        FileLogger.setContext(this);
		FileLogger.initLogFile();

		FileLogger.debug("MGAppEvent", "onCreate()");

        if (isSubProcess()) {
            return;
        }

        // Created here on the main thread, so it posts to the main looper. Helper processes return
        // before this line and keep it null, so runOnMainThread needs a process that got this far.
        mainHandler = new Handler();

        SystemClock.uptimeMillis();

        // Must be set before initBleService and initProgressThread, because both do nothing when
        // it is false.
        isMainProcess = isMainProcess();
        if (AppConfig.logicService.isBleEnabled()) {
            initBleService();
        }
        // Starts the progress HandlerThread in the main process only; notifyProgress depends on
        // it.
        initProgressThread();
     // 注册CrashHandler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, APP_DIR));

        // The media receiver is registered in every process that gets past the sub-process check,
        // not only in the main one.
        mediaReceiver = new MediaScanReceiver();
        mediaReceiver.registerMediaReceiver(this);
        if (isMainProcess) {
            // languageChanged starts true, so this first call reads the stored preference and sets
            // language and languageTag before any header is built.
            initLanguage();
            UserManager.init(this);
            logSystemInfo();
            PackageManager pm = getPackageManager();

            try {
                PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
                FileLogger.debug("VersionInfo", String.format("%1$s %2$d", packageInfo.versionName, packageInfo.versionCode));
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            localeReceiver = new LocaleChangeReceiver();
            // With no permission and a null scheduler, onReceive runs on the main thread.
            registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED), null, null);
            if (AppConfig.logicService.isAnalyticsEnabled()) {
                UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, "");
                // The app signature is read off the main thread into deviceInfo.
                BackgroundExecutor.getInstance().execute(new BackgroundTask() {
                    @Override
                    protected void onRun() {
                        deviceInfo = Utility.getAppSignature(getInstance());
                    }
                });
            }
            SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
        } else {
            // Non-helper processes other than the main one run this reset on the background
            // executor in place of the main-process setup.
            BackgroundExecutor.getInstance().execute(new BackgroundTask() {
                @Override
                protected void onRun() {
                    Utility.resetAllIllegalStates(instance);
                }
            });
        }
        if (AppConfig.logicService.isAnalyticsEnabled()) {
            UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
            // AUTO page mode lets the analytics SDK record activity pages without per-page calls.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }

	}

	/**
	 * 启动进度通知线程
	 */
    public synchronized void startProgressThreadIfNeeded(Intent intent) {
        // 只在MainProcess中启动
        if (isMainProcess && progressHandler == null) {
            // Created at most once per process, because the null check runs under the instance
            // lock. The Handler takes this object as its callback, so handleMessage runs on the
            // new thread, not on the main one.
            progressThread = new HandlerThread("ProgressHandlerThread");
            progressThread.start();
            progressHandler = new Handler(progressThread.getLooper(), this);
        }
    }

    /**
     * Same as startProgressThreadIfNeeded with no intent; callers in this class use this form.
     */
    public synchronized void startProgressThread() {
        startProgressThreadIfNeeded((Intent) null);
    }

	private class MediaScanReceiver extends BroadcastReceiver {

		MediaScanReceiver() {}

		public void registerMediaReceiver(Context context) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
			filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			// Media broadcasts carry a file: URI, so the filter needs this data scheme; without it
			// none of these actions would match.
			filter.addDataScheme("file");

			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Of the registered actions, only mount and scanner events act here; removal and
			// unmount events pass through with nothing done.
			if(Intent.ACTION_MEDIA_MOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)
					|| Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)
					) {
				FileLogger.initLogFile();
                // Outside the main process, version and SD-card details are also written to the
                // new log.
                if (!isMainProcess) {
                    FileLogger.logVersionInfo();
                    FileLogger.logSdCardInfo();
                }
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops Glide's in-memory bitmaps and keeps its disk cache.
		Glide.get(this).clearMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// 界面不可见时清空内存缓存
		if (level == 20) {
			Glide.get(this).clearMemory();
		}
		// trimMemory runs for every level, after the full clear above when the level is 20.
		Glide.get(this).trimMemory(level);
	}

	/**
	 * 获取设备唯一编号 <br>
	 * 注：获取到的编号可能会带有"-"符号
	 *
	 * @return 设备唯一编号
	 */
	public static String getDeviceSerial() {
		String serial = null;
		String device = null;
		// '35' followed by 13 digits, each the length of a Build field mod 10. A BOARD of length 7
		// and a BRAND of length 12 give the digits 7 and 2, so the string is always 15 characters
		// long.
		String tmp = "35" +
				Build.BOARD.length() % 10 +
				Build.BRAND.length() % 10 +
				Build.CPU_ABI.length() % 10 +
				Build.DEVICE.length() % 10 +
				Build.DISPLAY.length() % 10 +
				Build.HOST.length() % 10 +
				Build.ID.length() % 10 +
				Build.MANUFACTURER.length() % 10 +
				Build.MODEL.length() % 10 +
				Build.PRODUCT.length() % 10 +
				Build.TAGS.length() % 10 +
				Build.TYPE.length() % 10 +
				Build.USER.length() % 10;
		try {
			// Build.SERIAL is read by reflection, so a missing field, a null value or an access
			// failure all end in the catch below.
			Field serialFiled = Build.class.getField("SERIAL");
			serial = serialFiled.get(null).toString();

			// The two int hashes, sign-extended, become the high and low 64 bits. toString gives
			// the 36-character 8-4-4-4-12 hex form with the hyphens the Javadoc mentions. The same
			// device fields give the same value on every run.
			device = new UUID(tmp.hashCode(), serial.hashCode()).toString();
		} catch (Exception e) {
			// Without a serial, a fixed string's hash fills the low bits, so devices whose field
			// lengths match get the same id.
			device = new UUID(tmp.hashCode(), "vx".hashCode()).toString();
		}
		return device;
	}

	/**
	 * 获取设备识别码
	 * @param context Context
	 * @return identifier String
	 */
	public static String getDeviceIdentifier(Context context) {
		// A value longer than two characters made of one repeated character, such as '0000',
		// counts as no value. A null or empty result then falls back to ANDROID_ID, which can
		// itself be null.
		String deviceIdentifier = getDeviceSerial();
		if (deviceIdentifier == null || (
				deviceIdentifier.length() > 2 && isAllSameChar(deviceIdentifier)
		)) {
			deviceIdentifier = null;
		}
		if (StringUtils.isEmpty(deviceIdentifier)) {
			deviceIdentifier = getAndroidId(context);
		}
		return deviceIdentifier;
	}

    /**
     * 判断字符串是否为相同的字符组成
     *
     * @param value 字符串
     * @return true 相同的字符组成
     * false 非相同的字符组成
     */
    public static boolean isAllSameChar(String value) {
        // Pattern.matches needs the whole string to match. The first character is captured and
        // (\1)* allows only repeats of it, so '7777' and 'a' match, '7787' does not, and the empty
        // string does not because the group needs one character.
        String pattern = "([a-zA-z0-9])(\\1)*";
        return Pattern.matches(pattern, value);
    }

    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            // Any failure is logged and returned as null instead of being thrown.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            FileLogger.errorWithThrowable(TAG, "getAndroidId error", ex);
        }
        return androidId;
    }

    private static File getOrCreateAppCacheDir() {
        if (schoolCacheDir == null) {
            synchronized (MGApp.class) {
                if (schoolCacheDir == null) {
                    // If getExternalCacheDir returns null, new File(null, name) yields just the
                    // relative name.
                    File cacheDir = getInstance().getExternalCacheDir();
                    File dir = new File(cacheDir, APP_DIR);
                    dir.mkdirs();
                    schoolCacheDir = dir;
                }
            }
        }
        return schoolCacheDir;
    }

    private static File getOrCreateAppFilesDir() {
        if (appFilesDir == null) {
            synchronized (MGApp.class) {
                if (appFilesDir == null) {
                    // Builds <external storage>/Android/data/<package>/files by hand, the layout
                    // getExternalFilesDir also uses. It serves the pre-API-8 branch,
                    // getAppFilesSubDir and the video fallback.
                    File storageDir = Environment.getExternalStorageDirectory();
                    File dataDir = new File(storageDir, "Android/data");
                    File packageDir = new File(dataDir, instance.getPackageName());
                    File filesDir = new File(packageDir, "files");
                    if (!filesDir.exists()) {
                        filesDir.mkdirs();
                    }
                    appFilesDir = filesDir;
                }
            }
        }
        return appFilesDir;
    }

    private static File getExternalDirForType(String type) {
        // getExternalFilesDir exists from API 8. A null result, meaning storage is unavailable,
        // goes straight back to the caller.
        if (Build.VERSION.SDK_INT >= 8) {
            File externalFilesDir = instance.getExternalFilesDir(type);
            if (externalFilesDir == null) {
                return null;
            }
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs();
            }
            IoUtils.prepareDirectory(externalFilesDir);
            return externalFilesDir;
        }
        // Older releases fall back to a subfolder of the hand-built files directory.
        File root = getOrCreateAppFilesDir();
        if (root == null) {
            FileLogger.warn(TAG, "external files dir is Null.");
            return null;
        }
        File dir = new File(root, type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        IoUtils.prepareDirectory(dir);
        return dir;
    }

    /**
     * Unlike getExternalDirForType, this uses the hand-built files directory at every API level
     * and skips IoUtils.prepareDirectory.
     */
    private static File getAppFilesSubDir(String name) {
        File root = getOrCreateAppFilesDir();
        if (root == null) {
            FileLogger.warn(TAG, "external files dir is Null.");
            return null;
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
	 * 图片缓存目录
	 * @return 无法获取时返回空
	 */
	public static File getImageDir() {
		// Also the disk-cache root in createImageLoaderConfig; when it is null, the loader keeps
		// its default disk cache.
		return getExternalDirForType("image");
	}
    public void initLogicModule(Context context) {
        NotificationHelper.clearAllNotifications(context);
    }

    public static File getVideoDir() {
        return getExternalDirForType("video");
    }

    /**
     * 音频缓存目录
     *
     * @return 无法获取时返回空
     */
    public static File getAudioDir() {
        return getExternalDirForType("audio");
    }

    /**
     * 分享缓存目录
     *
     * @return 无法获取时返回空
     */
    public static File getShareDir() {
        return getExternalDirForType("share");
    }

    /**
	 * 文件类信息存放目录
	 * @return 无法获取时返回空
	 */
	public static File getFileDir() {
		return getExternalDirForType("file");
	}

	/**
	 * 欢迎页封面缓存目录
	 *
	 * @return 无法获取时返回空
	 */
	public static File getWelcomeCoverDir() {
		return getExternalDirForType("welcomeCover");
	}

    /**
     * Same 'file' name as getFileDir, but under the hand-built files directory instead of
     * getExternalFilesDir.
     */
    public static File getAppFileDir() {
        return getAppFilesSubDir("file");
    }

    /**
     * Prefers an existing 'video' folder at the top of external storage. If there is none, it uses
     * and creates 'video' under the app files directory, so the top-level folder is never created
     * here.
     */
    public static File getPublicVideoDir() {
        File storageDir = Environment.getExternalStorageDirectory();
        File dir = new File(storageDir, VIDEO_DIR);
        if (!dir.exists()) {
            File filesDir = getOrCreateAppFilesDir();
            dir = new File(filesDir, VIDEO_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    public static File getAppCacheDir() {
        return getOrCreateAppCacheDir();
    }

    public static File getImageCacheDir() {
        // Subfolder of the app cache dir, created on first use.
        File cacheDir = getOrCreateAppCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File dir = new File(cacheDir, "Example-Images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static long getLaunchTime() {
        return launchTime;
    }

    public static void setLaunchTime(long time) {
        launchTime = time;
    }

	/**
	 * 获取当前Activity的状态
	 *
	 * @return 当前Activity的状态
	 */
	public static int getCurrentActivityState() {
		// Returns 0 when no activity is tracked, when it has been collected, or when it is neither
		// base class; 1 when resumed; 2 when started but not resumed; 3 otherwise. Resumed is
		// tested before started.
		if (currentActivity == null) {
			return 0;
		}
		Activity activity = currentActivity.get();

		if (activity == null) {
			return 0;
		}

		if (activity instanceof MGBaseActivity) {
			MGBaseActivity ga = (MGBaseActivity) activity;
			if (ga.isResumed()) {
				return 1;
			} else if (ga.isStarted()){
				return 2;
			} else {
				return 3;
			}
		} else if (activity instanceof MGBaseFragmentActivity) {
			MGBaseFragmentActivity ga = (MGBaseFragmentActivity) activity;
			if (ga.isResumed()) {
				return 1;
			} else if (ga.isStarted()){
				return 2;
			} else {
				return 3;
			}
		}
		return 0;
	}

	public static ICoreService getServiceManager() {
		return instance.getOrInitServiceManager();
	}

	private synchronized ICoreService getOrInitServiceManager() {
		// When the field is null this starts the progress thread, which does nothing outside the
		// main process or once it is running, and then returns the field as it stands.
		if (serviceManager == null) {
			startProgressThread();
		}
		return serviceManager;
	}

    /**
     * 活动组件变化时通知
     * @param activity Activity
     */
    public void onActivityComponentChanged(Activity activity) {
		// The page is tracked first, so getCurrentActivityState sees it even if the service call
		// fails. The component goes to the service only when a manager exists, and failures are
		// only printed.
		setCurrentActivity(activity);

		ICoreService manager = instance.serviceManager;
		if (manager != null) {
			try {
				manager.setComponent(activity.getComponentName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    public Intent getCoreServiceIntent() {
        return new Intent(this, CoreService.class);
    }

	public synchronized void ensureServiceManager() {
		if (serviceManager == null) {
			startProgressThread();
		}
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public Resources adjustResources(Resources resources) {
        return resources;
    }

    public void initBleService() {
        if (!isMainProcess) {
            return;
        }
        // The bands, pens and terminals talk through the Bluetooth adapter that BleManager holds.
        BleManager.getInstance().init(getApplicationContext(), null, mainHandler);
        // The service is started before it is bound, so it stays running after an unbind until
        // stopped. On Oreo and later startBleService starts it as a foreground service.
        startBleService();
        bleServiceConnection = new BleServiceConnection();
        bindBleService(bleServiceConnection);
    }

    /**
     *  初始化进度通知线程
     */
    protected void initProgressThread() {
        startProgressThread();
    }

    /**
     * Points bleService at the in-process service once bound and clears it for a binder of any
     * other type. onServiceDisconnected leaves the last reference in place.
     */
    public class BleServiceConnection implements ServiceConnection {
        private BleServiceConnection() {}

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder instanceof BLEServices.LocalBinder) {
                BLEServices.LocalBinder b = (BLEServices.LocalBinder) iBinder;
                bleService = b.getService();
                // The service gets the application context, which outlives any page.
                bleService.attachContext(getApplicationContext());
            } else {
                bleService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    public void bindBleService(BleServiceConnection connection) {
        Intent intent = new Intent(getApplicationContext(), BLEServices.class);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    public RtcController getDataManager() {
		if (dataManager == null) {
			// Created on the first call and reused for the life of the process.
			dataManager = new AgoraRtcController();
		}
        return dataManager;
    }

    public void syncUserStatus() {
        UserInfo instance = UserInfo.getInstance();
        String userId = instance.getUserId();
        // Does nothing until a user id is known. The reply comes back to onResponse because this
        // object is passed as the listener.
        if(userId == null) {
            return;
        }
        GroupManager gm = new GroupManager(getApplicationContext());
        gm.requestUserStatus(userId, this);
    }

    public void notifyProgress(String key, long dataSize, long receiveSize, long speed) {
        // Packs the four values, with the longs boxed, for handleMessage on the progress thread as
        // what 0. progressHandler exists only after startProgressThreadIfNeeded has run in the
        // main process, so this call needs that thread.
        Object[] values = {key, dataSize, receiveSize, speed};
        progressHandler.obtainMessage(0, values).sendToTarget();
    }

    public void startBleService() {
        Intent bleIntent = new Intent(getApplicationContext(), BLEServices.class);
        // From Oreo on, a background start must use startForegroundService, and the service then
        // has to call startForeground within the platform's time limit.
        if (CommUtils.isAtLeastOreo()) {
            startForegroundService(bleIntent);
        } else {
            startService(bleIntent);
        }
    }

    private class LocaleChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A system locale change matters only when the user follows the system language. A
            // stored 'zh' or 'en' choice is kept; otherwise languageChanged is set so the next
            // initLanguage reads the preference again.
            String prev = AppPreferences.getLanguage(context);
            if ("zh".equals(prev) || "en".equals(prev)) {
                return;
            }
            languageChanged = true;
        }
    }

    public boolean isLanguageChanged(String lang) {
        return !StringUtils.isSameString(lang, language);
    }

    /**
     * Unlike initLanguage, this updates language itself and leaves languageChanged true, so the
     * next initLanguage still redoes languageTag and the configuration.
     */
    public boolean checkLanguageChanged() {
        Locale locale = LocaleUtil.fromLanguage(AppPreferences.getLanguage(this));
        if (!StringUtils.isSameString(locale.getLanguage(), language)) {
            languageChanged = true;
            language = locale.getLanguage();
            return true;
        }

        return false;
    }

    public String initLanguage() {
        // No code shown clears the flag except this method, so the first call does the work. Later
        // calls return the cached code until a locale broadcast or checkLanguageChanged sets the
        // flag again.
        if (!languageChanged) {
            return language;
        }

        languageChanged = false;
        Locale locale = LocaleUtil.fromLanguage(AppPreferences.getLanguage(this));
        language = locale.getLanguage();
        // Every language but English maps to the 'zh-hant' tag, so a locale language of 'ja' would
        // also send 'zh-hant'.
        if ("en".equals(language)) {
            languageTag = "en";
        } else {
            languageTag = "zh-hant";
        }
        //手机系统版本<7.0时直接更新配置
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Configuration config = getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        return language;
    }

    public String getLanguage() {
        return language;
    }

    public static void runOnMainThread(Runnable r) {
        instance.mainHandler.post(r);
    }

    private class UnusedServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
	}

    /**
     * 重启后台任务服务
     */
    public static void restartJobService(Context c) {
        // Stopping and then starting forces the job service through a fresh start. With no
        // auto-login account, nothing is stopped or started.
        if (ContentQueries.LoginAccount.hasAutoLoginTwo(c)) {
            c.stopService(new Intent(c, MGJobServer.class));
            c.startService(new Intent(c, MGJobServer.class));
        }
    }

    public static void restartTokenRefreshService(Context c) {
		// Only in the foreground, because from Oreo on startService from the background throws
		// IllegalStateException.
		if (!isAppInForeground(c)) {
			return;
		}
        c.stopService(new Intent(c, MGTokenRefreshJobServer.class));
        c.startService(new Intent(c, MGTokenRefreshJobServer.class));
    }

    public static boolean isAppInForeground(Context c) {
		// Before Oreo this reports true. From Oreo on it looks for this package's process at
		// IMPORTANCE_FOREGROUND, and a null process list counts as background.
		if (CommUtils.isAtLeastOreo()) {
			ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
			String packageName = c.getPackageName();
			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
			if (runningAppProcesses == null) {
				return false;
			}
			for (ActivityManager.RunningAppProcessInfo i : runningAppProcesses) {
				if (i.processName.equals(packageName) && i.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
			return false;
		}
        return true;
    }

    public Intent getLoginIntent(Context context) {
        return Login.createClearTaskIntent(context);
    }

    public static synchronized String getClientId(Context context) {
        // Built once per process and cached, usually 'A-' followed by the UUID string from
        // getDeviceSerial.
        if (clientId == null) {
            clientId = getInstance().createClientId();
        }
        return clientId;
    }

    protected static String getDeviceModel() {
        String model = android.os.Build.MODEL;
        // When the character count differs from the byte count in the default charset, the name
        // has non-ASCII characters, and toAsciiSafe converts them before the model goes into the
        // User-Agent. 'AB-12' has 5 characters and 5 bytes and is kept.
        if (model != null && model.length() > 0 && model.length() != model.getBytes().length) {
            model = StringUtils.toAsciiSafe(model);
        }
        return model;
    }

    protected String createClientId() {
        String packageName = getPackageName();
        packageName = packageName.substring(packageName.indexOf('.') + 1);
        return String.format("A-%s", getDeviceIdentifier(this));
    }

    /**
     * 组装请求头部
     */
    public static Map<String, String> getCommonHeaders(Context context) {
        return getInstance().buildHeaders(context);
    }

    /**
     * 组装通用请求头部
     */
    protected Map<String, String> buildHeaders(Context context) {
        // A new map is built on each call, so callers may add or remove keys. The common version
        // params are put last and override any same-named key set above.
        Map<String, String> headers = new HashMap<String, String>();
        String userAgent = getUserAgent(context);
        headers.put("User-Agent", userAgent);
        headers.put("MFUser-Agent", userAgent);
        headers.put("Content-type", "application/json;charset=UTF-8");
        String token = UserInfo.getInstance().getToken();
        // The session token fills both tokenId and Authorization; with no token, neither is sent.
        if (token != null) {
            headers.put("tokenId", token);
            headers.put("Authorization", token);
        }
        headers.put("clientId", getClientId(context));
		String lang = getInstance().getLanguageTag();
        if (lang != null) {
            headers.put("lang", lang);
        }
		// Fetched on the first call and reused afterwards.
		if (commonHeaders == null) {
			commonHeaders = Utility.getAppVersionParams(context);
		}
		headers.putAll(commonHeaders);
		StringUtils.isNotEmpty(deviceInfo);
        return headers;
    }

    /**
     * 组装带认证信息的请求头部
     */
    public static Map<String, String> buildSignedHeaders(Context context, String requestDate,
                                                         String authorization, String openId,
														 String accessToken, String appId) {
        // Starts from the common headers, so a given authorization replaces the token-based one,
        // and tokenId is removed at the end whatever token was held. With a null authorization,
        // the token still goes out as Authorization.
        Map<String, String> headers = getCommonHeaders(context);
        if (authorization != null) {
            headers.put("Authorization", authorization);
        }
        if (requestDate != null) {
            headers.put("Date", requestDate);
            headers.put("MFDate", requestDate);
        }
        if (StringUtils.isNotEmpty(openId)) {
            headers.put("openId", openId);
            headers.put("requestType", "mobileApp");
        }
		if (StringUtils.isNotEmpty(accessToken)) {
			headers.put("AccessToken", accessToken);
		}
		if (StringUtils.isNotEmpty(appId)) {
			headers.put("appId", appId);
		}
        if (headers.containsKey("tokenId")) {
            headers.remove("tokenId");
        }
        return headers;
    }

    /**
     * 组装请求头部
     */
    public static Map<String, String> buildAccountHeaders(Context context, String account,
                                                          String accessToken) {
        Map<String, String> headers = getCommonHeaders(context);
        // HashMap accepts nulls, so a null account or accessToken is stored as a null entry.
        headers.put("accessToken", accessToken);
        headers.put("account", account);
        return headers;
    }

    /**
     * 组装请求头部
     */
    public static Map<String, String> buildTokenHeaders(Context context, String tokenId) {
        Map<String, String> headers = getCommonHeaders(context);
        // An empty or null tokenId leaves the signed-in user's token from the common headers in
        // place.
        if (!StringUtils.isEmpty(tokenId)) {
            headers.put("tokenId", tokenId);
        }
        return headers;
    }

    @Override
	public boolean handleMessage(Message msg) {
		int msgId = msg.what;
		// Only what 0, as sent by notifyProgress, is handled. Returning true for every message
		// stops the Handler from calling its own handleMessage.
		if(msgId == 0) {
			Object[] values = (Object[]) msg.obj;
			String key = (String) values[0];
			// Unboxing; the array order must match notifyProgress: key, total size, received size,
			// speed.
			long dataSize = (Long) values[1];
			long receiveSize = (Long) values[2];
			long speed = (Long) values[3];

			// Listeners run while listenerLock is held, on the progress thread. The lock is
			// reentrant, so a listener that adds or removes progress listeners inside onProgress
			// gets through and changes the list; the loop runs over a copy of it.
			synchronized (listenerLock) {
				ArrayList<ProgressListener> listeners = progressListeners == null ? null : new ArrayList<ProgressListener>(progressListeners);
				if(listeners != null && !listeners.isEmpty()) {
					for(ProgressListener listener : listeners) {
						listener.onProgress(key, dataSize, receiveSize, speed);
					}
				}
			}
		}
		return true;
	}

    public static synchronized String getUserAgent(Context context) {
        // Cached after the first success. If the package lookup fails, the field stays null and
        // the next call tries again.
        if (userAgent == null) {
            try {
                userAgent = getInstance().buildUserAgent(context);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return userAgent;
    }

    public static void initBaiduMap(Context context) {
        // The map SDK gets the application context, never a page.
        SDKInitializer.initialize(context.getApplicationContext());
    }

    public static void registerPushService(Context context) {
        FileLogger.info("GTDataIntentService", "registerGtServer");
        PushManager.getInstance().initialize(context);
    }

    /**
     * Starts the push lines of the signed-in user: the Getui client, and the background work that
     * keeps the core service's MQTT connection (nothing without the auto-login account).
     */
    public static void initPushService(Context context) {
        registerPushService(context);
        restartJobService(context);
    }

    public com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder createImageLoaderConfig() {
        // One eighth of the per-app heap class in MB, with a floor of 4. A 256 MB class gives 32
        // MB; a 24 MB class gives 3, which is raised to 4.
        int memoryMb = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 8;
        int cacheMb = memoryMb < 4 ? 4 : memoryMb;
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this);
        builder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache(cacheMb * 1024 * 1024));
        builder.threadPoolSize(4);
        builder.threadPriority(3);
        // Image downloads carry the same User-Agent string as API requests.
        builder.imageDownloader(new FileServerDownloadUtil.FileServerImageDownloader(this, getUserAgent(this), 12000, 30000));
        builder.defaultDisplayImageOptions(ImageLoaderUtils.DEFAULT_OPTIONS);
        File imageDir = getImageDir();
        if (imageDir != null) {
            try {
                // 524288000 bytes is 500 × 1024 × 1024, a 500 MB cache under the image dir, with
                // file names from FileServerImageNameGenerator. The constructor can throw
                // IOException.
                builder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(imageDir, new FileServerDownloadUtil.FileServerImageNameGenerator(), 524288000));
            } catch (java.io.IOException e) {
                // The loader keeps its default disk cache.
            }
        }
        return builder;
    }

    protected String buildUserAgent(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String version = packageInfo.versionName;
        // Everything from the first space on is dropped, so '3.2.1 beta' becomes '3.2.1'.
        // Non-ASCII names are then converted as in getDeviceModel.
        if (version.indexOf(' ') > -1) {
            version = version.substring(0, version.indexOf(' '));
        }
        if (version.length() != version.getBytes().length) {
            version = StringUtils.toAsciiSafe(version);
        }
        String model = getDeviceModel();
        if (model == null) model = "";
        // The result looks like
        // version=[V(3.2.1_45)/Android(9)];screen=[w:1080,h:2160];info=[identify:<package>];model=[AB-12],
        // where V is AppConfig's version string and 45 the version code.
        return String.format(
                "version=[%s(%s_%d)/Android(%s)];screen=[w:%d,h:%d];info=[identify:%s];model=[%s]",
                AppConfig.logicService.getVersion(), version, packageInfo.versionCode, Build.VERSION.RELEASE, dm.widthPixels, dm.heightPixels, packageInfo.packageName, model);
    }

	/**
	 * 系统信息
	 */
	private static String buildSystemInfo(Context context) {
		// SDK and display figures that logSystemInfo writes once at main-process startup, for
		// example 'SDK=28, Release=9, Density=3.0, Width=1080, ...'.
		int sdk = Build.VERSION.SDK_INT;
		String release = Build.VERSION.RELEASE;

		DisplayMetrics disp = context.getResources().getDisplayMetrics();
		float density = disp.density;
		int width = disp.widthPixels;
		int height = disp.heightPixels;
		float scaledDensity = disp.scaledDensity;
		float xdpi = disp.xdpi;
		float ydpi = disp.ydpi;
		int densityDpi = disp.densityDpi;
		StringBuilder builder = new StringBuilder()
				.append("SDK=").append(sdk)
				.append(", Release=").append(release)
				.append(", Density=").append(density)
				.append(", Width=").append(width)
				.append(", Height=").append(height)
				.append(", ScaledDensity=").append(scaledDensity)
				.append(", xdpi=").append(xdpi)
				.append(", ydpi=").append(ydpi)
				.append(", DensityDpi=").append(densityDpi)
		;
		return builder.toString();
	}

    private void logSystemInfo() {
        String info = buildSystemInfo(this);
        // Goes to logcat only, not to FileLogger.
        Log.i("SystemInfo", info);
    }

    @Override
    public void onResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 302) {
            BaseResp2 data = (BaseResp2) response.getData();
            if (data != null) {
                data.getCode();
            }
        }
	}

    /**
     * Keeps a two-way index, so removeListener finds a listener's keys without scanning every key.
     * Both maps are created on first use. Adding the same listener and key twice stores the pair
     * twice on both sides; removeListener then walks that key twice and removes both copies.
     */
    public static synchronized void addListenerForKey(BaseModel listener, String key) {
        synchronized (mapLock) {
            HashMap<String, List<BaseModel>> listenersByKey = instance.listenersByKey;
            if (listenersByKey == null) {
                listenersByKey = new HashMap<String, List<BaseModel>>();
                instance.listenersByKey = listenersByKey;
            }
            HashMap<BaseModel, List<String>> keysByListener = instance.keysByListener;
            if (keysByListener == null) {
                keysByListener = new HashMap<BaseModel, List<String>>();
                instance.keysByListener = keysByListener;
            }

            List<BaseModel> listeners = listenersByKey.get(key);
            if (listeners == null) {
                listeners = new ArrayList<BaseModel>();
                listenersByKey.put(key, listeners);
            }
            listeners.add(listener);

            List<String> keys = keysByListener.get(listener);
            if (keys == null) {
                keys = new ArrayList<String>();
                keysByListener.put(listener, keys);
            }
            keys.add(key);
        }
    }

    public static synchronized void removeListener(BaseModel listener) {
        synchronized (mapLock) {
            HashMap<BaseModel, List<String>> keysByListener = instance.keysByListener;
            if (keysByListener == null) {
                return;
            }
            List<String> keys = keysByListener.get(listener);
            keysByListener.remove(listener);
            if (keys == null || keys.isEmpty()) {
                return;
            }

            HashMap<String, List<BaseModel>> listenersByKey = instance.listenersByKey;
            if (listenersByKey == null) {
                return;
            }

            // Lists that become empty stay in listenersByKey under their key.
            for (String key : keys) {
                List<BaseModel> listeners = listenersByKey.get(key);
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * contains uses equals, so a listener already present is not added again and gets one callback
     * per progress message.
     */
    public static synchronized void addProgressListener(ProgressListener listener) {
        synchronized (listenerLock) {
            ArrayList<ProgressListener> listeners = instance.progressListeners;
            if (listeners == null) {
                listeners = new ArrayList<ProgressListener>();
                instance.progressListeners = listeners;
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

	public static synchronized void removeProgressListener(ProgressListener listener) {
		synchronized (listenerLock) {
            ArrayList<ProgressListener> listeners = instance.progressListeners;
           if (listeners != null) {
                listeners.remove(listener);
          	}
        }
    }

    /** Whether a user is signed in (a user id and a session token are held). */
    public boolean isLoggedIn() {
        UserInfo user = UserInfo.getInstance();
        return user.getUserId() != null && user.getToken() != null;
    }

    /** After a sign-in that skipped the login page: starts the signed-in background work. */
    public void onLoggedIn() {
        restartJobService(getApplicationContext());
    }

    /** Whether videos play through a stream player; this build plays local copies. */
    public boolean useStreamPlayer() {
        return false;
    }

    /** When the current call started (uptime ms), for its duration. */
    public static long getCallStartTime() {
        return callStartTime;
    }

    public static void setCallStartTime(long time) {
        callStartTime = time;
    }

    private static long callStartTime;

    public boolean isNetworkEnabled() {
        return true;
    }

    /** The time (uptime) of the user's last touch or resume. */
    private volatile long lastUserActiveTime;

    /** The time (uptime) the current activity stopped, 0 while it is shown. */
    private volatile long stoppedSince;

    public void onUserActive(Context context) {
        // Uses uptime, not wall time, so clock changes do not count. Clearing stoppedSince marks
        // the app as shown again.
        lastUserActiveTime = android.os.SystemClock.uptimeMillis();
        stoppedSince = 0L;
    }

    public long getLastUserActiveTime() {
        return lastUserActiveTime;
    }

    /** When the activity in front stops, the app is in the background from now on. */
    public void onActivityStopped(Activity activity) {
        WeakReference<Activity> reference = currentActivity;
        // Only the tracked page counts. When page A opens page B, B starts and becomes current
        // through onActivityStarted before A stops, so A's stop does not mark the app as in the
        // background.
        if (reference != null && reference.get() == activity) {
            stoppedSince = android.os.SystemClock.uptimeMillis();
        }
    }

    /** Forgets what the previous user left in memory; called when a user signs in. */
    public void clearUserState() {
        AppCache.lastDelete = null;
        lastUserActiveTime = 0L;
        stoppedSince = 0L;
    }

    /** The signed-in user's account (login) name. */
    public static String getAccountId(Context context) {
        return UserInfo.getInstance().getLoginAccountName();
    }

    /** The picture that goes with what the user publishes: the user's avatar. */
    public static String getThumbUrl(Context context) {
        return UserInfo.getInstance().getAvatar();
    }

    /** Keeps the screen on while the page (a camera scan) is shown. */
    public static void setupWindow(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onActivityCreated(Activity activity) {
    }

    /** A started page of the fragment base becomes the current one, as MGBaseActivity's do. */
    public void onActivityStarted(Activity activity) {
        onActivityComponentChanged(activity);
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void attachModules(Context context) {
    }

    public void detachModules(Context context) {
    }

    public void onLogout() {
    }

    public static void setCurrentActivity(Activity activity) {
        WeakReference<Activity> reference = currentActivity;
        // A new WeakReference is made only when the page differs, so repeated calls for the same
        // page keep the same reference, and the reference does not keep a closed page alive.
        if (reference == null || reference.get() != activity) {
            currentActivity = new WeakReference<Activity>(activity);
        }
    }

    public float getMemoryCacheRatio() {
        return .625f;
    }

    public long getDiskCacheSize() {
        return 1024 * 1024 * 5; // 5M
    }

    /**
     * 推送消息处理
     * @param messageId 消息编号
     * @param msgType 消息类型
     * @param extras 扩展信息
     */
    public void onPushMessage(String messageId, int msgType, Bundle extras) {
        // Type 1034 passes the parent_id and group_number extras to MessageManager, and type 259
        // reloads group info keyed by messageId; other types are ignored. extras must be non-null
        // for type 1034.
        switch (msgType) {
            case 1034:
                String sequenceNumber = extras.getString("parent_id");
                String fromUserId = extras.getString("group_number");
                MessageManager.getInstance(getApplicationContext()).notifyPushMessage(sequenceNumber, fromUserId, messageId, null);
                break;
            case 259:
                GroupManager gm = new GroupManager(this);
                gm.loadGroupInfo(messageId, null, null);
                break;
        }
    }

    public Intent getMainActivityIntent(Context context, boolean syncMessage) {
        AppModule module = ServiceHolder.service;
        return Main.newIntent(context, syncMessage);
    }

    public Intent getChatIntent(Context context, String msgId, String userInfo, String msgBody) {
        Intent intent = Chat.newSessionIntent(context, "0", "1",
                msgId, userInfo, null, msgBody, true);
        Chat.putFromList(intent, true);
        return intent;
    }

    public static synchronized IRetrofitEngineProxy getRetrofitEngine(Context context) {
        // Created once per process through createEngineProxy. Debug is switched off and log-file
        // writing switched on at every call, not only the first.
        if (engineProxy == null) {
            engineProxy = getInstance().createEngineProxy(context);
        }
        if (engineProxy != null) {
            engineProxy.setDebug(false);
            engineProxy.writeLogFileEnable(true);
        }
        return engineProxy;
    }

    public Intent getLoginPageIntent(Context context, boolean success) {
		return Login.createNewTaskIntent(context);
	}

    public boolean isReturnMainIfNoNotices() {
        return false;
    }

    public boolean isOfflineMode() {
        return false;
    }

    public Intent getMainLaunchIntent(Context context, boolean syncMessage) {
        AppModule module = ServiceHolder.service;
        return Main.newIntent(context, syncMessage);
    }

    public Intent getVideoChatIntent(Context context, cn.soldalix.groups.logic.transport.data.Message message) {
        Intent intent = VideoChat.createIntent(context, message);
        // NEW_TASK lets the intent start from a non-activity context. SINGLE_TOP reuses a
        // VideoChat already on top of its task instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 子类初始化扩展点
     */
    protected void onInitApp() {

    }

	public String getLanguageTag() {
		return languageTag;
	}

    /**
     * listenerLock guards progressListeners and mapLock guards the two key maps; any distinct
     * object can serve as a monitor.
     */
    private static final Object listenerLock = java.util.UUID.randomUUID();

    private static final Object mapLock = java.util.UUID.randomUUID();

    // 进程启动时间
    private static long launchTime;
    /**
     * Cached by getClientId for the life of the process.
     */
    private static String clientId;

    // 进程初始语言
    private String language;
    /**
     * The value sent as the 'lang' header: 'en' for English and 'zh-hant' for any other language.
     */
    private String languageTag;

    private String deviceInfo;

    /**
     * Built once by getUserAgent and shared by the request headers and the image downloader.
     */
    private static String userAgent;

    private UnusedServiceConnection serviceConnection;

    private MediaScanReceiver mediaReceiver;

    private LocaleChangeReceiver localeReceiver;

    // 当前活动的Activity
    private static WeakReference<Activity> currentActivity;
    private String serverUrl;

    private Handler mainHandler;

    // 进度通知线程
    private HandlerThread progressThread;
    /**
     * Bound to progressThread's looper. Null until startProgressThreadIfNeeded runs, and in any
     * process other than the main one.
     */
    private Handler progressHandler;

    public BleServiceConnection bleServiceConnection;
    /**
     * Set once the in-process BLE service binds; null before that.
     */
    public BLEServices bleService;

    // 进度监听列表
    private ArrayList<ProgressListener> progressListeners;

    private ICoreService serviceManager;
    private RtcController dataManager;

    // key与listener对应关系
    private HashMap<String, List<BaseModel>> listenersByKey;
    private HashMap<BaseModel, List<String>> keysByListener;

    /**
     * Version params from Utility, fetched on the first buildHeaders call.
     */
    private Map<String, String> commonHeaders;

    /**
     * Starts true so the first initLanguage computes the language.
     */
    private boolean languageChanged = true;

    /**
     * False until onCreate sets it, and stays false in helper processes, which return before that
     * line.
     */
    private boolean isMainProcess;

    /**
     * Created by getRetrofitEngine under the class lock.
     */
    private static IRetrofitEngineProxy engineProxy;

}

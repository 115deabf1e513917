/*
 * Asks Android for runtime permissions on behalf of fragments and activities and forwards the
 * answers to whoever asked. One shared instance keeps the asker as a weak PermissionCallback: each
 * request call stores it, then asks through PermissionUtils or, when everything is already held,
 * reports all permissions granted at once. Results arriving at the listener methods go to that
 * callback if it still exists. The static requestCode and the finishOnCancel flag are shared state
 * read by later requests and dialogs. Static helpers check location services, Bluetooth and
 * notifications, and show dialogs that lead to system settings.
 */
package cn.soldalix.groups.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.Welcome;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.easypermissions.PermissionUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * receive&dispatch请求授权结果（系统回调）
 * 处理显示授权提示
 * 统一回调
 */
public class PermissionManager implements PermissionUtils.PermissionResultListener {

    /**
     * volatile so that the double-checked locking in getInstance cannot hand another thread a
     * partly built object.
     */
    private static volatile PermissionManager instance;

    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Static and shared by every caller; setRequestCode changes it for the next fragment request,
     * and requestPermissionsFromFragment puts it back to 123 after each request it handles.
     */
    public static short requestCode = 123;

    /**
     * Held weakly so the long-lived singleton does not keep a fragment or activity alive; once the
     * callback is collected, results are dropped silently.
     */
    private WeakReference<PermissionCallback> callbackRef;

    /**
     * Read when the cancel button of showPermissionDialog is clicked, not when the dialog is
     * built, so a later setFinishOnCancel call changes what an open dialog does.
     */
    private boolean finishOnCancel;

    private PermissionManager() {
    }

    /**
     * 构建提示文本
     */
    public static String buildPermissionText(Context context, List<String> deniedPermissions) {
        StringBuilder permissionTxtStrBuilder = new StringBuilder();
        for (String permssion : deniedPermissions) {
            // Each recognised permission adds its label and then a comma; an unrecognised one adds
            // only the comma, and the trailing comma is kept.
            if (Manifest.permission.CAMERA.equals(permssion)) {
                permissionTxtStrBuilder.append(context.getString(R.string.permission_camera));
            } else if (Manifest.permission.READ_CONTACTS.equals(permssion) || Manifest.permission.GET_ACCOUNTS.equals(permssion)) {
                permissionTxtStrBuilder.append(context.getString(R.string.permission_read_contacts));
            } else if (Manifest.permission.RECORD_AUDIO.equals(permssion)) {
                permissionTxtStrBuilder.append(context.getString(R.string.permission_record_audio));
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permssion)) {
                permissionTxtStrBuilder.append(context.getString(R.string.permission_access_fine_location));
            } else if (Manifest.permission.READ_PHONE_STATE.equals(permssion)) {
                permissionTxtStrBuilder.append(context.getString(R.string.permission_read_phone_state));
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permssion)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permssion)) {
                String tempString = context.getString(R.string.permission_write_external_storage);
                // Read and write storage share one label; when it is already present, continue
                // skips both the label and its comma, so [WRITE_EXTERNAL_STORAGE,
                // READ_EXTERNAL_STORAGE] yields the storage label once, followed by one comma.
                if (permissionTxtStrBuilder.indexOf(tempString) >= 0) {
                    continue;
                }
                permissionTxtStrBuilder.append(tempString);
            } else if ("notification_permission".equals(permssion)) {
                permissionTxtStrBuilder.append(context.getString(R.string.permission_notifycation));
            }
            permissionTxtStrBuilder.append(",");
        }
        return permissionTxtStrBuilder.toString();
    }

    /**
     * 判断定位服务是否开启
     *
     * @return true 表示开启
     */
    public static boolean isLocationEnabled(Context context) {
        // A null context counts as disabled instead of throwing.
        if (context == null) return false;
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True only when both the GPS and the network provider are on; either one off gives false.
        return !gps || !network ? false : true;  // 全部开启才算
    }

    /**
     * receive权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is dropped when no callback was set or the weak reference has been cleared.
        PermissionCallback callback = this.callbackRef != null ? this.callbackRef.get() : null;
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static PermissionManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one, inside the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 打开定位设置的窗口
     */
    public static void showLocationSettingsDialog(@NonNull final Activity activity, @Nullable final BaseFragment2 baseFragment, boolean finishOnCancel) {
        AlertDialogExt dialog = UIAction.createCustomDialog((Context) activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setGravity(Gravity.CENTER);
        dialog.setTitle(AppResources.getString2(R.string.permission_title));
        dialog.setMessageResId(R.string.ble_toast);
        // The cancel button has an empty handler.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AppResources.getString2(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //取消
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, AppResources.getString2(R.string.permission_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Starting from the fragment when one is given sends the request code 1111 result
                // to the fragment rather than to the activity.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if (baseFragment != null) {
                    baseFragment.startActivityForResult(intent, 1111);
                } else {
                    activity.startActivityForResult(intent, 1111);
                }
            }
        });
        dialog.show();
    }

    public PermissionManager setRequestCode(Short requestCode) {
        // Writes the shared static field through the instance; a null Short throws
        // NullPointerException when unboxed.
        this.requestCode = requestCode;
        return this;
    }

    /**
     * 用户取消的时候是否关闭界面
     * @param finishOnCancel 是否关闭
     */
    public PermissionManager setFinishOnCancel(boolean finishOnCancel) {
        this.finishOnCancel = finishOnCancel;
        return this;
    }

    /**
     * 显示权限缺失的dialog
     */
    public void showPermissionDialog(final Context context, List<String> deniedPermissions) {
        AlertDialogExt dialog = UIAction.createCustomDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setGravity(Gravity.CENTER);
        dialog.setTitle(context.getString(R.string.permission_title));
        String permissionTxtStr = buildPermissionText(context, deniedPermissions);
        String message;
        // The notification marker selects its own message; otherwise the app name and the joined
        // labels fill the permission_hint format.
        if (deniedPermissions.contains("notification_permission")) {
            message = context.getString(R.string.permission_notifycation_enable_message);
        } else {
            message = (AppResources.formatString(R.string.permission_hint, new Object[]{AppResources.getString2(R.string.app_name), permissionTxtStr}));
        }
        dialog.setMessage(message);
        dialog.setDialogType(DialogInterface.BUTTON_POSITIVE);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.permission_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's own details page in system settings, addressed by a package:
                // URI.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + context.getPackageName());
                intent.setData(uri);
                // Welcome waits for a result with code 124; any other context starts the screen
                // without one.
                if (context instanceof Welcome) {
                    ((Welcome) context).startActivityForResult(intent, 124);
                } else {
                    context.startActivity(intent);
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only Welcome and MGBaseFragmentActivity contexts are finished; any other context
                // stays open even with the flag set.
                if (finishOnCancel) {
                    if (context instanceof Welcome) {
                        ((Welcome) context).finish();
                    } else if (context instanceof MGBaseFragmentActivity){
                        ((MGBaseFragmentActivity)context).finish();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 请求权限
     */
    public void requestPermissionsFromFragment(BaseFragment2 fragment, String... permissions) {
        // Returning here skips the reset below, so a code set by setRequestCode stays for the next
        // request.
        if (fragment == null || !fragment.isAdded()) return;
        // The fragment becomes the callback both for the immediate answer below and for results
        // that arrive later.
        PermissionCallback callback = getInstance().setCallback(fragment);
        // When every permission is held, onPermissionsGranted runs synchronously with the full
        // requested list and the current requestCode, and no system dialog appears.
        if (!PermissionUtils.hasPermissions(fragment.getActivity(), permissions)) {
            PermissionUtils.requestPermissions(fragment, "", R.string.ok, R.string.cancel, requestCode, permissions);
        } else {
            callback.onPermissionsGranted(requestCode, Arrays.asList(permissions));
        }
        // Runs after both branches, so a code from setRequestCode lasts for one handled request.
        requestCode = 123;
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        PermissionCallback callback = this.callbackRef != null ? this.callbackRef.get() : null;
        if (callback != null) {
            callback.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionCallback callback = this.callbackRef != null ? this.callbackRef.get() : null;
        if (callback != null) {
            callback.onPermissionsDenied(requestCode, perms);
        }
    }

    public PermissionCallback setCallback(PermissionCallback callback) {
        // Replaces any earlier callback, so only the most recent asker hears later results; the
        // return value is the callback just passed in.
        this.callbackRef = new WeakReference<>(callback);
        return this.callbackRef.get();
    }

    /**
     * 通过反射判断通知是否有权限
     */
    @TargetApi(19)
    public boolean isNotificationEnabled(Context context) {
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // Looks up checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION field by
            // reflection, then asks for the mode of this app's uid and package.
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            // Any reflection failure is printed and reported as disabled, which makes
            // checkNotificationPermission show its dialog.
            e.printStackTrace();
        }
        return false;
    }


    public void requestPermissionsFromActivity(Activity activity, String... permissions) {

        // The activity must implement PermissionCallback or this cast throws ClassCastException;
        // unlike the fragment path, the code is fixed at 124 and requestCode is neither read nor
        // reset.
        PermissionCallback callback = getInstance().setCallback((PermissionCallback) activity);
        if (!PermissionUtils.hasPermissions(activity, permissions)) {
            PermissionUtils.requestPermissions(activity, "", R.string.ok, R.string.cancel, 124, permissions);
        } else {
            callback.onPermissionsGranted(124, Arrays.asList(permissions));
        }
    }

    public interface PermissionCallback {
        void onPermissionsDenied(int requestCode, List<String> perms);

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return PermissionUtils.hasPermissions(context, permissions);
    }

    /**
     * 把权限请求结果交给receiver处理
     *
     * @param requestCode  requestCode argument to permission result callback.
     * @param permissions  permissions argument to permission result callback.
     * @param grantResults grantResults argument to permission result callback.
     * @param receiver     the object that handles the result.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, receiver);
    }

    /**
     * check Location service
     */
    public static boolean checkAndRequestPermissions(@NonNull final Activity activity, @Nullable final BaseFragment2 baseFragment, boolean finishOnCancle) {
        // Android 6.0添加的授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the location service switch is checked, not the permissions; below API level 23
            // the method returns true without checking.
            if (!PermissionManager.isLocationEnabled(activity)) {
                //Location services NOT enabled
                PermissionManager.showLocationSettingsDialog(activity, baseFragment, finishOnCancle);
                return false;
            }
        }
        return true;
    }

    public static void requestLocationPermissions(@NonNull final Activity activity, @Nullable final BaseFragment2 baseFragment, boolean finishOnCancel) {
        // A non-null fragment takes precedence and receives the results; otherwise the activity
        // itself must implement PermissionCallback.
        if (baseFragment != null) {
            PermissionManager mPermissionManager = PermissionManager.getInstance();
            mPermissionManager.setFinishOnCancel(finishOnCancel).requestPermissionsFromFragment(baseFragment, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            PermissionManager mPermissionManager = PermissionManager.getInstance();
            mPermissionManager.setFinishOnCancel(finishOnCancel).requestPermissionsFromActivity(activity, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Runs right after the request is started, before the user has answered.
        BleManager.getInstance().onLocationPermissionRequested();
    }

    public void checkNotificationPermission(Context mContext) {
        if (!PermissionManager.getInstance().isNotificationEnabled(mContext)) {
            // The list holds only the notification marker, so showPermissionDialog picks the
            // notification message.
            List<String> deniedPermissions = new ArrayList<>();
            deniedPermissions.add("notification_permission");
            this.showPermissionDialog(mContext, deniedPermissions);
        }
    }

    // The forms below are the names the callers use for the requests above.

    private boolean showRationale = true;
    private boolean autoRequest = true;
    private boolean forceRequest;

    /** Whether a rationale is shown before asking; the request itself is the same. */
    public PermissionManager setShowRationale(boolean showRationale) {
        this.showRationale = showRationale;
        return this;
    }

    /** Whether request() asks at once; when off it only reports held permissions as granted. */
    public PermissionManager setAutoRequest(boolean autoRequest) {
        this.autoRequest = autoRequest;
        return this;
    }

    /** Whether request() asks again even for permissions the user refused before. */
    public PermissionManager setForceRequest(boolean forceRequest) {
        this.forceRequest = forceRequest;
        return this;
    }

    /** Asks for the permissions from the fragment; the answer reaches it as a PermissionCallback. */
    public void request(BaseFragment2 fragment, String... permissions) {
        // With autoRequest off and a permission missing, the fragment is only registered as
        // callback and nothing is asked; when everything is held, the call falls through and the
        // fragment is told at once that all are granted.
        if (!autoRequest && fragment != null && fragment.getActivity() != null
                && !PermissionUtils.hasPermissions(fragment.getActivity(), permissions)) {
            setCallback(fragment);
            return;
        }
        requestPermissionsFromFragment(fragment, permissions);
    }

    public void requestPermission(BaseFragment2 fragment, String... permissions) {
        request(fragment, permissions);
    }

    public void requestPermissions(BaseFragment2 fragment, String... permissions) {
        request(fragment, permissions);
    }

    /** Shows the dialog that leads to the app's settings for the refused permissions. */
    public void handlePermissionsDenied(Activity activity, List<String> deniedPermissions) {
        // A null activity, or a null or empty list, does nothing.
        if (activity != null && deniedPermissions != null && !deniedPermissions.isEmpty()) {
            showPermissionDialog(activity, deniedPermissions);
        }
    }

    public static boolean isBluetoothEnabled(Activity activity) {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        // False both on devices with no Bluetooth adapter and when the adapter is off.
        return adapter != null && adapter.isEnabled();
    }

    /** True while the location permissions that Bluetooth scanning needs are missing. */
    public static boolean shouldRequestPermission(Activity activity, BaseFragment2 fragment, boolean finishOnCancel) {
        // True when either location permission is missing; a null activity gives false.
        return activity != null && !hasPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Asks for the location permissions that Bluetooth scanning needs. */
    public static void requestPermission(Activity activity, BaseFragment2 fragment, boolean finishOnCancel) {
        if (activity != null) {
            requestLocationPermissions(activity, fragment, finishOnCancel);
        }
    }
}

/*
 * Settings screen that shows the user's profile and state, sound, vibration and eye-care switches,
 * WeChat and QQ binding, version checks, data clearing and logout. Server replies come into
 * handleResponse and are matched by request id. Background threads, a content observer and a local
 * broadcast reach the screen through UI-handler messages, and handleUiMessage turns those into
 * view updates or a reload. onCreate registers the receiver and observer, and onDestroy removes
 * them. onViewCreated binds the views before onActivityCreated starts loading. Dialogs, the avatar
 * picker and the login helper are released in onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.brushface.UserFacesListFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.HelpCenterFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ServiceHolder;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CommonFuncManager;
import cn.soldalix.groups.logic.ConfigHolder;
import cn.soldalix.groups.logic.NotificationHelper;
import cn.soldalix.groups.logic.ShareLoginHelper;
import cn.soldalix.groups.logic.UserDataTasks;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.DbHelper;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.StudyTimer;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChangePwd;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.VersionUpdate;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.EyeCareMaskManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.StyleSettingFragment;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@FragmentName("SettingsFragment")
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, UserDataTasks.DataListener
        , ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback,
        BackPressListener {

    /**
     * Set from the "check_update" argument in onCreate; when true, onActivityCreated starts one
     * version check as soon as the screen loads.
     */
    private boolean checkUpdateOnResume = false;
    /**
     * MSG_CLEAR_RESULT carries size text from onMessageText, MSG_CLEAR_FINISH comes from
     * onRefresh, and MSG_REFRESH comes from the content observer and the MODIFY_INFO broadcast;
     * all three are handled in handleUiMessage.
     */
    private static final int MSG_CLEAR_RESULT = 1;
    private static final int MSG_CLEAR_FINISH = 2;
    private static final int MSG_REFRESH = 3;

    private boolean logoutInProgress; // 是否已经在退出的过程中
    private TextView clearDataView;
    private TextView versionView;
    private ContentChangeObserver settingObserver;

    /**
     * Counts double taps on the title. Taps one to three raise it to 3, and from the fourth double
     * tap on, each one exports the database.
     */
    private int doubleTapCount;

    /**
     * Built on first use and then reused; onDestroyView dismisses them and sets them to null so
     * the next view builds new ones.
     */
    private AlertDialogExt clearDataDialog;
    private AlertDialogExt logoutDialog;

    private ImagePickerHelper avatarPicker;

    private ImageView avatarView;
    private TextView nameView;
    private TextView mobileView;
    protected View userStateLayout;
    private TextView stateView;

    private CheckBox eyeCareSwitch;
    private TextView timeLockerView;

    private AlertDialogExt confirmDialog;
    /**
     * Local profile row loaded in loadUserInfo; accepted name and mobile edits are written into it
     * so it matches the views.
     */
    private ContentQueries.UserProfile userInfoCache;
    private TextView wxAccountView;
    private TextView qqAccountView;
    /**
     * A non-empty value marks the account as bound: unbindWx and unbindQq start a login when it is
     * empty and ask to unbind otherwise. Unbind success sets it back to null.
     */
    private String unionId;
    private String openId;
    private ShareLoginHelper loginHelper;
    private UserManager userManager;

    private String accessToken;
    private UIAction.CommonReceiver commonReceiver;
    /**
     * Snapshot of UserPreferences.getStyle() taken in onViewCreated for OEM builds, compared in
     * exitSettings with the style at exit.
     */
    private int sceneMode;

    /**
     * Uploaded avatar file name, kept until the server accepts the profile update and then loaded
     * into avatarView.
     */
    private String avatarUrl;
    /**
     * When null, the state row is hidden and tapping it does nothing.
     */
    private UserBaseInfoResp.StateInterval userState;
    private UserBaseInfoResp.UserBaseData userBaseData;

    private NotifyNumberView faceIdNotifyView;
    private boolean faceIdEnabled;

    /**
     * Handles the QQ login result. A null response is ignored. Otherwise access_token and openid
     * are read from the JSON and a bind request is sent, whose reply returns to handleResponse. If
     * either key is missing, JSONException is only printed and no bind request goes out. The local
     * openId hides the field, so the field changes only when a bind reply is applied through
     * bindQq.
     */
    private IUiListener tencentListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (response == null) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            try {
                accessToken = jsonResponse.getString("access_token");
                String openId = jsonResponse.getString("openid");
                userManager.bindQqWithToken(accessToken, openId, new WeakRefResponseListener(SettingsFragment.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            showMessage(getString(R.string.login_fail));
        }

        @Override
        public void onCancel() {
            showMessage(getString(R.string.user_cancal));
        }
    };

    /**
     * 开始清除数据
     */
    private synchronized void clearData() {
        // 删除数据库中的一些数据
        showLoadingRes(R.string.setting_clear_data_loading, false);
        // 清除数据库中的数据
        new UserDataTasks.ClearDataThread(getActivity(), getCurrentUserId(), SettingsFragment.this).start();
    }

    /**
     * 开始注销
     */
    private synchronized void logout() {
        // The flag is set before any work and nothing in this class clears it, so a second
        // confirm, or a mobile change during logout, returns here at once.
        if (logoutInProgress) {
            return;
        }
        logoutInProgress = true;

        showLoadingRes(R.string.please_wait, false);

        // Visitor or guest builds log out through logoutInUI and land back on the main screen;
        // every other build uses Utility.logout and closes this screen.
        if (CommUtils.isVisitorEnabled() || CommUtils.isGuestEntryEnabled()) {
            // launchMain and finishActivities are both true, with the Login intent. LogoutRunnable
            // therefore finishes activities, runs the callback below, and then starts the Login
            // intent with NEW_TASK.
            logoutInUI(getActivity(), true, true, Login.createBaseIntent(getActivity()),
                    new Utility.LogoutCallback() {
                        @Override
                        public void onComplete() {
                            // The BLE service is stopped only when the app holds a connection to
                            // it; otherwise nothing is disconnected.
                            if (MGApp.getInstance().bleServiceConnection != null) {
                                BleManager.getInstance().disconnect(); // 退出蓝牙连接
                                Intent intent = new Intent(getActivity(), BLEServices.class);
                                getActivity().stopService(intent);
                            }

                            // 游客模式
                            UserInfo.getInstance().visitor = true;
                            // CLEAR_TOP is set with setFlags, which replaces any flags the main
                            // intent already carried.
                            startActivity(MGApp.getInstance().getMainActivityIntent(getActivity(), false).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    });

        } else {
            Utility.logout(getActivity(), new Utility.LogoutCallback() {
                @Override
                public void onComplete() {
                    if (MGApp.getInstance().bleServiceConnection != null) {
                        BleManager.getInstance().disconnect(); // 退出蓝牙连接
                        Intent intent = new Intent(getActivity(), BLEServices.class);
                        getActivity().stopService(intent);
                    }
                    // The per-user database instance is released before the screen closes, so the
                    // next user gets a fresh one.
                    DbHelper.getInstance(MGApp.getInstance()).releaseUserInstance();
                    finishSelf();
                }
            });
        }

    }

    /**
     * Created lazily and again after onDestroyView sets it to null. The picker crops to a 1:1
     * aspect ratio and outputs 640 by 640, and this fragment receives both its selection and its
     * upload result.
     */
    private ImagePickerHelper getAvatarPicker() {
        if (avatarPicker == null) {
            avatarPicker = new ImagePickerHelper(getActivity(), this, this, this);
            avatarPicker.setAspectRatio(1, 1);
            avatarPicker.setOutputSize(640, 640);
        }

        return avatarPicker;
    }

    /**
     * In OEM builds a change of style into or out of style 3 relaunches through the main launch
     * intent instead of just closing. For example, 1 to 3 or 3 to 1 relaunches, while 1 to 2, or
     * no change, only finishes the screen.
     */
    private void exitSettings() {
        if (CommUtils.isOemBuild()) {
            int style = UserPreferences.getStyle();
            //如果进入设置前和退出设置后模式不一样
            if (sceneMode != style) {
                if (style == 3) {
                    relaunchLogin();
                    return;
                } else if (sceneMode == 3) {
                    relaunchLogin();
                    return;
                }
            }
        }
        finishSelf();
    }

    /**
     * Returns true only when storage is writable and the copy throws nothing. The success and
     * failure toasts appear only when notify is false, as from the get_data row; the double-tap
     * export passes true and stays silent. Unwritable storage returns false with no toast.
     */
    private boolean backupDatabase(boolean notify) {
        if (IoUtils.isStorageWritable()) {
            try {
                backupDatabaseFile(getActivity(), "MainV2.db", "/tmp");
                if (!notify) {
                    showToastRes(R.string.action_successful);
                }
                return true;
            } catch (Exception e) {
                FileLogger.errorWithThrowable("SettingsFragment", "Get data failed", e);
                if (!notify) {
                    showToastRes(R.string.action_failed);
                }
            }
        }
        return false;
    }

    /**
     * Shows the installed versionName in the title format; if the package lookup fails, the error
     * is logged and the view keeps its previous text.
     */
    private void showVersion() {
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionView.setText(getString(R.string.settings_version_title_format, pinfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // can't be here
            FileLogger.errorWithThrowable("SettingsFragment", "getPackageInfo error.", e);
        }
    }

    /**
     * Fills the profile from three sources in turn: the local profile row, then the cached
     * personal-info reply, then a fresh server request. Each later source overwrites the views,
     * but in showUserBaseInfo only with non-empty values.
     */
    private void loadUserInfo() {

        String userId = getCurrentUserId();
        userInfoCache = ContentQueries.UserProfile.findByUserId(getActivity(), userId);
        if (userInfoCache != null) {
            ImageLoaderUtils.loadAvatar(avatarView, userInfoCache.getAvatar());
            nameView.setText(StringUtils.nullToEmpty(userInfoCache.getName()));
            mobileView.setText(StringUtils.nullToEmpty(userInfoCache.getMobile()));
        }
        // The cache key "11" is the same number as the personal-info request id handled in
        // handleResponse, and a cached reply is shown only when its code is 1.
        UserBaseInfoResp cache = Utility.getCacheByKeys(getActivity(), getCurrentUserId(), UserBaseInfoResp.class, String.valueOf(11));
        if (cache != null && cache.getCode() == 1) {
            showUserBaseInfo(cache.getUser());
        }
        initHandler();
        // A new UserManager replaces the field on every reload, so later bind and unbind requests
        // use the newest instance.
        userManager = new UserManager(getActivity().getApplicationContext());
        fetchUserInfo(userId, userManager);
    }

    /**
     * Clears any pending update notification, then sends the request. The loading indicator is
     * dismissed when reply 512 arrives in handleResponse.
     */
    private void checkVersionUpdate() {
        CommonFuncManager.UpdateNotification.cancelUpdateNotification(getActivity());
        initHandler();
        CommonFuncManager manager = new CommonFuncManager(getActivity().getApplicationContext());
        manager.checkVersionUpdate2(new WeakRefResponseListener(this));
        showLoadingRes(R.string.settings_checking_version_update, true);
    }

    //显示清除数据确认对话框
    private synchronized void showClearConfirm() {
        if (clearDataDialog == null) {
            clearDataDialog = UIAction.createCustomDialog(getActivity());
            clearDataDialog.setMessageResId(R.string.setting_clear_confirm_tip);
            clearDataDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel), null);
            clearDataDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            clearData();
                        }
                    });
        }
        clearDataDialog.show();
    }

    //显示注销确认对话框
    private synchronized void showLogoutConfirm() {
        if (logoutDialog == null) {
            logoutDialog = UIAction.createCustomDialog(getActivity());
            logoutDialog.setMessageResId(R.string.settings_logout_confirm);
            logoutDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel), null);
            logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            logout();
                        }
                    });
        }
        logoutDialog.show();
    }

    /**
     * Registered once in onCreate. A change at exactly ClientInfoUri (descendants are not watched)
     * sends MSG_REFRESH, which reloads the user info.
     */
    private void registerSettingObserver() {
        if (settingObserver == null) {
            settingObserver = new ContentChangeObserver(getUiHandler(),
                    MSG_REFRESH);

            getActivity().getContentResolver()
                    .registerContentObserver(ContentUris2.ClientInfoUri.uri, false, settingObserver);
        }
    }

    /**
     * Turns the data thread's finish report into MSG_CLEAR_FINISH so the UI work runs on the UI
     * handler.
     */
    @Override
    public void onRefresh() {
        getUiHandler().sendEmptyMessage(MSG_CLEAR_FINISH);
    }

    /**
     * Starts the main launch intent first, then waits 1000 ms before dismissing the progress and
     * finishing. The delay is posted through clearDataView, so it runs on the UI thread while that
     * view exists.
     */
    private void relaunchLogin() {
        showProgress(R.string.please_wait);
        Intent intent = MGApp.getInstance().getMainLaunchIntent(getActivity(), true);
        startActivity(intent);
        clearDataView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                finishSelf();
            }
        }, 1000L);
    }

    private void unregisterSettingObserver() {
        if (settingObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(settingObserver);
            settingObserver = null;
        }
    }

    /**
     * Always consumes the back press so that exitSettings decides between finishing and
     * relaunching.
     */
    @Override
    public boolean onBackPressed() {
        exitSettings();
        return true;
    }

    @Override
    protected int getRootLayoutId() {
        return getLayoutId();
    }

    /**
     * Subclasses can override this to inflate a different layout through getRootLayoutId.
     */
    protected int getLayoutId() {
        return R.layout.settings;
    }

    /**
     * Starts a background sync for the current user; this fragment is its listener, and its
     * reports come back through the listener methods into UI messages.
     */
    protected void syncUserInfo() {
        new UserDataTasks.SyncUserThread(getAppContext(), getCurrentUserId(), SettingsFragment.this).start();
    }

    /**
     * This fragment registered for the same action in onCreate, so sending it also queues
     * MSG_REFRESH here and reloads the profile.
     */
    public void sendModifyInfoBroadcast() {
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("cn.soldalix.school.action.MODIFY_INFO"));
    }

    /**
     * When the flag is true the badge is set to -1 and shown; when false it is set to 0 and
     * hidden.
     */
    public void refreshFaceIdState() {
        faceIdEnabled = AppPreferences.getBooleanByKey(getActivity(), "show_floating_layer_face_id");
        faceIdNotifyView.setNumber(faceIdEnabled ? -1 : 0);
        ViewUtil.setShown(faceIdNotifyView, faceIdEnabled);
    }

    /**
     * Order: show the version, start a sync, optionally check for updates, ask for WeChat and QQ
     * binding info outside OEM builds, get the login helper, then load the profile. initHandler
     * runs before any request is sent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showVersion();
        syncUserInfo();

        if (checkUpdateOnResume) {
            checkVersionUpdate();
        }
        initHandler();
        userManager = new UserManager(getActivity().getApplicationContext());
        if (!CommUtils.isOemBuild()) {
            userManager.requestWxInfo(new WeakRefResponseListener(this));
        }
        loginHelper = ShareLoginHelper.getInstance(getActivity().getApplicationContext());
        loadUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, since the handlers below
        // touch views and getActivity().
        if (!isAdded()) {
            return;
        }

        // 头像选择、拍照、裁剪的结果
        switch (requestCode) {
            // Avatar pick, capture and crop codes go to the picker whatever the result code, so it
            // also sees cancelled steps.
            case 7001:
            case 7002:
            case 7003:
                getAvatarPicker().handleActivityResult(requestCode, resultCode, data);
                return;
        }

        // Any non-OK result for the other codes goes to the base class without changing the
        // profile.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // QQ授权
            case 10102:
            // Both codes are passed to the QQ SDK together with tencentListener, which then
            // receives the login result.
            case 11101:
                Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
                break;
            // 修改姓名
            case 8192:
                // An empty or missing "text" extra changes nothing; otherwise the cache row, the
                // view and other screens are all updated.
                if (data != null) {
                    String userName = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(userName)) {
                        if (userInfoCache != null) {
                            userInfoCache.setName(userName);
                        }
                        nameView.setText(userName);
                        sendModifyInfoBroadcast();
                    }
                }
                break;
            // 修改手机号
            case 8193:
                if (data != null) {
                    String mobile = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(mobile)) {
                        if (userInfoCache != null) {
                            userInfoCache.setMobile(mobile);
                        }
                        mobileView.setText(mobile);
                        sendModifyInfoBroadcast();
                        // A changed mobile number ends the session through logout(), which the
                        // logoutInProgress guard keeps to one run.
                        logout();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int id = buttonView.getId();
        if (id == R.id.chk_is_sound_on) {
            // Sound, vibration and eye care are stored per user id, so each account keeps its own
            // choices.
            UserPreferences.setSoundOn(getActivity(), getCurrentUserId(), isChecked);
        } else if (id == R.id.chk_is_vibrate_on) {
            if (isChecked) {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // A sample vibration plays only when the switch is turned on: 0 ms delay, 150 ms
                // on, 350 ms off, 150 ms on, and -1 means no repeat.
                vibrator.vibrate(new long[]{0, 150, 350, 150}, -1);
            }
            UserPreferences.setVibrateOn(getActivity(), getCurrentUserId(), isChecked);
        } else if (buttonView == eyeCareSwitch) {
            // The mask is applied before the choice is saved, so the screen changes at once.
            EyeCareMaskManager.getInstance().toggleEyeCareMask(getActivity(), getCurrentUserId(), isChecked);
            UserPreferences.setEyeCare(getActivity(), getCurrentUserId(), isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            exitSettings();
        } else if (id == R.id.reset_password_layout) {
            Intent intent = ChangePwd.newIntent(getActivity());
            startActivity(intent);
        } else if (id == R.id.face_register_layout) {
            UserFacesListFragment.start(getActivity());
            // Opening face registration clears the face-id badge flag once, and refreshFaceIdState
            // then hides the badge.
            if (faceIdEnabled) {
                AppPreferences.saveBooleanByKey(getActivity(), "show_floating_layer_face_id", false);
                refreshFaceIdState();
            }

        } else if (id == R.id.check_update_layout) {
            checkVersionUpdate();
        } else if (id == R.id.get_data) {
            backupDatabase(false);
        } else if (id == R.id.logout) {
            showLogoutConfirm();
        } else if (id == R.id.user_avatar) {
            // Without an available SD card the picker is not opened.
            if (!Utility.checkSdCardAvailable(getActivity())) {
                return;
            }

            getAvatarPicker().show();
        } else if (id == R.id.user_name) {
            // Opens the name editor with the current name and EditUserNameFragment.maxLength; its
            // result returns under code 8192.
            Intent intent = NormalActivity.createEditTextIntent(getActivity(), getCurrentUserId());

            EditSingleText.putTextExtras(intent, getString(R.string.user_info_modify_name_title),
                    nameView.getText().toString().trim(), getString(R.string.user_info_modify_name_hint),
                    R.string.user_info_modify_empty_toast, getString(R.string.user_info_modify_name_hint),
                    1, true, EditUserNameFragment.maxLength);
            startActivityForResult(intent, 8192);
        } else if (id == R.id.user_mobile) {
            Intent intent = NormalActivity.createModifyMobileIntent(getActivity(), getString(R.string.user_info_modify_mobile_title), getCurrentUserId());
            startActivityForResult(intent, 8193);
        } else if (id == R.id.user_state) {
            if (userState == null) {
                return;
            }
            Intent intent = NormalActivity.createUserStateIntent(getActivity(), getCurrentUserId(), userState);
            // Result code 8195 has no case in onActivityResult, so an OK result goes to the base
            // class.
            startActivityForResult(intent, 8195);
        } else if (id == R.id.group_manger_layout) {
            // Group management opens only when the current user has at least one group; a null or
            // empty list does nothing.
            List list = ContentQueries.GroupInfo2.listGroups(getActivity(), ContentUris2.GroupUris.uri, getCurrentUserId());
            if (list == null || list.isEmpty()) {
                return;
            }
            Intent intent = NormalActivity.createGroupManageIntent(getActivity());
            startActivity(intent);
        } else if (id == R.id.clear_data_layout) {
            // Confirmation appears only after a size text has been shown, which MSG_CLEAR_RESULT
            // sets; an empty label means there is nothing to clear.
            if (clearDataView != null && !StringUtils.isEmpty(clearDataView.getText().toString())) {
                showClearConfirm();
            }
        } else if (id == R.id.language) {
            startActivity(NormalActivity.createLanguageIntent(getActivity()));
        } else if (id == R.id.wx_account_layout) {
            // The WeChat and QQ rows both bind when unbound and unbind when bound; see unbindWx
            // and unbindQq.
            unbindWx();
        } else if (id == R.id.qq_account_layout) {
            unbindQq();
        } else if (id == R.id.style_setting_layout) {
            startActivity(StyleSettingFragment.createIntent(getActivity()));
        } else if (id == R.id.time_locker_item) {
            startActivity(TimeLockerFragment.createIntent(getActivity()));
        } else if (id == R.id.help_item) {
            startActivity(HelpCenterFragment.createIntent(getActivity()));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them no update check starts when the screen loads.
        Bundle data = getArguments();
        if (data != null) {
            checkUpdateOnResume = data.getBoolean("check_update", false);
        }

        // The null check keeps one receiver per fragment instance, and onDestroy unregisters it.
        // Each MODIFY_INFO broadcast, including this fragment's own, sends MSG_REFRESH.
        if (commonReceiver == null) {
            commonReceiver = new UIAction.CommonReceiver(this, getUiHandler(), MSG_REFRESH, "cn.soldalix.school.action.MODIFY_INFO");

            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.MODIFY_INFO");

            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(commonReceiver, filter);
        }
        registerSettingObserver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer and receiver live from onCreate to onDestroy, outlasting view recreation.
        unregisterSettingObserver();
        if (commonReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(commonReceiver);
            commonReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs are tied to the old view's activity, so they are dismissed and set to null here
        // and rebuilt on next use.
        if (logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            logoutDialog = null;
        }

        if (clearDataDialog != null) {
            if (clearDataDialog.isShowing()) {
                clearDataDialog.dismiss();
            }
            clearDataDialog = null;
        }

        dismissLoading();

        // cancel() stops any pending pick or upload before the picker is dropped; getAvatarPicker
        // builds a new one later.
        if (avatarPicker != null) {
            avatarPicker.cancel();
            avatarPicker = null;
        }
        if (loginHelper != null) {
            loginHelper.release();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // With no stored timer, the label keeps the "closed" hint set in onViewCreated. An enabled
        // timer shows its user time in the format, for example 30 gives the format filled with
        // "30".
        StudyTimer timer = UserPreferences.getUserTimeLocker(getActivity(), getCurrentUserId());
        if (timer == null) {
            return;
        }
        if (timer.isCheck()) {
            timeLockerView.setText(getString(R.string.time_locker_fmt, String.valueOf(timer.getUserTime())));
        } else {
            timeLockerView.setText(R.string.time_locker_close);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, R.string.settings_title);

        view.findViewById(R.id.reset_password_layout).setOnClickListener(this);
        view.findViewById(R.id.face_register_layout).setOnClickListener(this);
        View groupMangerLayout = view.findViewById(R.id.group_manger_layout);
        groupMangerLayout.setOnClickListener(this);
        view.findViewById(R.id.check_update_layout).setOnClickListener(this);
        view.findViewById(R.id.logout).setOnClickListener(this);
        view.findViewById(R.id.clear_data_layout).setOnClickListener(this);

        view.findViewById(R.id.user_avatar).setOnClickListener(this);
        view.findViewById(R.id.user_mobile).setOnClickListener(this);
        view.findViewById(R.id.user_name).setOnClickListener(this);
        view.findViewById(R.id.user_state).setOnClickListener(this);

        clearDataView = (TextView) view.findViewById(R.id.clear_data);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.name);
        mobileView = (TextView) view.findViewById(R.id.mobile);
        stateView = (TextView) view.findViewById(R.id.state);
        // The state row is the same view that is clicked to edit the state, so hiding it also
        // removes the click target.
        userStateLayout = view.findViewById(R.id.user_state);

        versionView = (TextView) view.findViewById(R.id.version);

        FragmentActivity activity = getActivity();
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_is_sound_on);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it back or vibrate.
        checkBox.setChecked(UserPreferences.isSoundOn(activity, getCurrentUserId()));
        checkBox.setOnCheckedChangeListener(this);

        checkBox = (CheckBox) view.findViewById(R.id.chk_is_vibrate_on);
        checkBox.setChecked(UserPreferences.isVibrateOn(activity, getCurrentUserId()));
        checkBox.setOnCheckedChangeListener(this);

        setupDoubleTapGesture(view);

        // The language row may be missing from the layout; it is hidden when the language cannot
        // be switched.
        View languageLayout = view.findViewById(R.id.language);
        if (languageLayout != null) {
            if (AppConfig.Language.isSwitchable()) {
                languageLayout.setOnClickListener(this);
            } else {
                languageLayout.setVisibility(View.GONE);
            }
        }

        faceIdNotifyView = (NotifyNumberView) view.findViewById(R.id.face_id_notify_number_view);
        refreshFaceIdState();
        // In OEM builds wxAccountView and qqAccountView stay null, and onActivityCreated also
        // skips the WeChat info request.
        if (!CommUtils.isOemBuild()) {
            wxAccountView = UIAction.setArrowItem(view, R.id.wx_account_layout, getString(R.string.wx_account_fmt), this);
            qqAccountView = UIAction.setArrowItem(view, R.id.qq_account_layout, getString(R.string.qq_acc_fmt), this);
        } else {
            view.findViewById(R.id.wx_account_layout).setVisibility(View.GONE);
            view.findViewById(R.id.qq_account_layout).setVisibility(View.GONE);
        }

        UIAction.setArrowItem(view, R.id.help_item, getString(R.string.help_center), this);
        UIAction.setBackgroundResourceKeepPadding(view.findViewById(R.id.help_item), R.drawable.bg_pref_item_none_divider);


        eyeCareSwitch = UIAction.setCheckBoxItem(view, R.id.eye_care_mode, R.string.eye_care_mode,
                UserPreferences.isEyeCareOn(getActivity(), getCurrentUserId()), (CompoundButton.OnCheckedChangeListener) null);
        // The listener is attached only after the item is built with its stored state.
        eyeCareSwitch.setOnCheckedChangeListener(this);
        ConfigHolder configHolder = ServiceHolder.service;
        groupMangerLayout.setVisibility(View.VISIBLE);

        // The style row is hidden by default and shown only in OEM builds, where sceneMode records
        // the style on entry for exitSettings.
        View styleLayout = view.findViewById(R.id.style_setting_layout);
        styleLayout.setVisibility(View.GONE);
        if (CommUtils.isOemBuild()) {
            styleLayout.setVisibility(View.VISIBLE);
            UIAction.setItemValueRightAlignedClickable(view, R.id.style_setting_layout, R.string.sytle_setting_title, this);
            sceneMode = UserPreferences.getStyle();
        }

        UIAction.setItemValueRightAlignedClickable(view, R.id.time_locker_item, R.string.time_locker, this);
        // timeLockerView starts with the "closed" hint; onResume replaces it when a timer is
        // stored.
        timeLockerView = UIAction.setValueHint(view.findViewById(R.id.time_locker_item), R.string.time_locker_close);

    }

    /**
     * 连续双击标题时导出数据库
     */
    private void setupDoubleTapGesture(View view) {
        GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The count stops at 3, and from then on each double tap exports the database
                // without a toast.
                if (doubleTapCount > 2) {
                    backupDatabase(true);
                    return true;
                } else {
                    doubleTapCount++;
                }
                return super.onDoubleTap(e);
            }
        };
        final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), gestureListener);
        View tView = view.findViewById(R.id.title_text);
        tView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned, so the title consumes only the touches the
                // detector handles.
                return detector.onTouchEvent(event);
            }
        });

    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored, because every case
        // touches views or the activity.
        if (!isAdded()) {
            return;
        }

        cn.soldalix.groups.logic.transport.data.BaseResp2 br = null;
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {

            // 获取微信、QQ绑定信息
            case 24:
                // The binding-info reply fills both the WeChat and QQ rows; a code other than 1 is
                // shown as a server message instead.
                LoginResp loginResp = (LoginResp) response.getData();
                if (loginResp == null || loginResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    bindWeixin(loginResp);
                    bindQq(loginResp);

                }
                break;
            // 绑定QQ
            case 30:
                LoginResp loginResp1 = (LoginResp) response.getData();
                // Bind and unbind replies dismiss the loading indicator shown when the request was
                // sent, on both success and failure.
                dismissLoading();
                if (loginResp1 == null || loginResp1.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    bindQq(loginResp1);
                    showMessage(getString(R.string.bind_succ));
                }

                break;
            // 绑定微信
            case 29:
                LoginResp loginResp2 = (LoginResp) response.getData();
                dismissLoading();
                if (loginResp2 == null || loginResp2.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    bindWeixin(loginResp2);
                    showMessage(getString(R.string.bind_succ));
                }
                break;
            // 解绑微信
            case 25:
                dismissLoading();
                br = (BaseResponse) response.getData();
                if (br == null || br.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    showToastRes(R.string.unbind_toast);
                    // Clearing the id makes the next tap on the row start a WeChat login again
                    // instead of an unbind.
                    unionId = null;
                    wxAccountView.setText(R.string.bind);
                }
                break;
            // 解绑QQ
            case 28:
                dismissLoading();
                br = (BaseResponse) response.getData();
                if (br == null || br.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    showToastRes(R.string.unbind_toast);
                    openId = null;
                    qqAccountView.setText(R.string.bind);
                }
                break;
            // 检查更新
            case 512:
                dismissLoading();
                // A version page opens only when the business code is 1, the data code is 1 and
                // version info is present. Otherwise the reply is checked again below: data code 1
                // with no version shows "no update", and anything else shows the server message.
                if (response.getBusinessCode() == 1) {
                    CheckVersionUpdateResp resp = (CheckVersionUpdateResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        CheckVersionUpdateResp.VersionInfo vi = resp.getVersion();
                        if (vi != null) {
                            startActivity(VersionUpdate.createIntent(getActivity(), vi));
                            break;
                        }
                    }
                }
                br = (CheckVersionUpdateResp) response.getData();
                if (br == null || br.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    showToastRes(R.string.settings_no_version_update);
                }
                break;
            // 修改头像
            case 6:
                dismissLoading();
                br = (BaseResponse) response.getData();
                if (br == null || br.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    // Only after the server accepts the profile update is the uploaded avatarUrl
                    // loaded and other screens told.
                    ImageLoaderUtils.loadAvatar(avatarView, avatarUrl);
                    showToastRes(R.string.action_successful);
                    sendModifyInfoBroadcast();
                }
                break;
            // 获取个人信息
            case 11:
                // The same reply type is read from the cache in loadUserInfo under key "11".
                UserBaseInfoResp baseInfoResp = (UserBaseInfoResp) response.getData();
                if (baseInfoResp == null || baseInfoResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    showUserBaseInfo(baseInfoResp.getUser());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean handleUiMessage(Message msg) {
        // Always returns false, after any view update.
        switch (msg.what) {
            case MSG_CLEAR_RESULT:
                // A null size text shows as an empty label, which also stops showClearConfirm from
                // opening.
                String sizeText = (String) msg.obj;
                if (clearDataView != null) {
                    clearDataView.setText(StringUtils.nullToEmpty(sizeText));
                }
                break;

            case MSG_CLEAR_FINISH:
                // After clearing finishes, a new sync is started to fetch the current state.
                dismissLoading();
                //重新获取最新状态
                syncUserInfo();

                break;

            case MSG_REFRESH:
                //重新加载用户信息
                loadUserInfo();
                break;
            default:
                break;
        }
        return false;
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);

        getAvatarPicker().onPermissionsGranted(requestCode, perms);
    }

    private void fetchUserInfo(String userId, UserManager manager) {
        // The reply arrives in handleResponse as the personal-info case; the weak-reference
        // listener keeps the request from holding this fragment.
        manager.requestMyselfInfo(userId, new WeakRefResponseListener(this));
    }

    protected void showUserBaseInfo(UserBaseInfoResp.UserBaseData user) {
        // Stores the reply and shows or hides the state row. Empty avatar, name or mobile values
        // leave the view as it is, so a partial reply does not blank locally known fields.
        userBaseData = user;
        List<GroupRelationInfo.School> list = userBaseData.schools;
        userState = user.getUserState();
        if (userState != null) {
            userStateLayout.setVisibility(View.VISIBLE);
            stateView.setText(StringUtils.nullToEmpty(userState.getState()));
        } else {
            userStateLayout.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(user.getAvatar())) {
            ImageLoaderUtils.loadAvatar(avatarView, user.getAvatar());
        }
        if (!StringUtils.isEmpty(user.getName())) {
            nameView.setText(StringUtils.nullToEmpty(user.getName()));
        }
        if (!StringUtils.isEmpty(user.getMobile())) {
            mobileView.setText(StringUtils.nullToEmpty(user.getMobile()));
        }
    }

    /**
     * 绑定微信
     */
    private void bindWeixin(LoginResp loginResp) {
        LoginResp.WeixinUserInfo weixinUserInfo = loginResp.weixinUserInfo;
        // A missing WeChat block shows the "bind" label and leaves unionId as it was.
        if (weixinUserInfo == null) {
            wxAccountView.setText(R.string.bind);
        } else {
            unionId = weixinUserInfo.unionId;
            wxAccountView.setText(StringUtils.nullToEmpty(weixinUserInfo.nickName));

        }
    }

    /**
     * 绑定QQ
     */
    private void bindQq(LoginResp loginResp1) {
        LoginResp.QqUserInfo qqUserInfo = loginResp1.qqUserInfo;
        // A missing QQ block shows the "bind" label and leaves openId as it was.
        if (qqUserInfo == null) {
            qqAccountView.setText(R.string.bind);
        } else {
            openId = qqUserInfo.openId;
            qqAccountView.setText(StringUtils.nullToEmpty(qqUserInfo.nickname));
        }
    }

    /**
     * 未绑定时登录qq，已绑定时确认解绑
     */
    private void unbindQq() {
        // An empty openId starts QQ login, whose result comes back through onActivityResult to
        // tencentListener. Otherwise a new confirmation dialog is built on each tap.
        if (StringUtils.isEmpty(openId)) {
            loginHelper.qqLogin(this, tencentListener);
        } else {
            MgAlertDialog.Builder builder = MgAlertDialog.builder(getActivity());
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setGravity(Gravity.CENTER);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgress(R.string.please_wait);
                    // openId is read at click time, so it is the value bound when the dialog was
                    // confirmed.
                    userManager.requestUnbindQq(openId, new WeakRefResponseListener(SettingsFragment.this));
                }
            });
            builder.setStyle(-2);
            confirmDialog = builder.create();
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            } else {
                confirmDialog.setMessage(getString(R.string.unbind_qq_hint));
                confirmDialog.show();
            }
        }
    }

    /**
     * 未绑定时登录微信，已绑定时确认解绑
     */
    private void unbindWx() {
        if (StringUtils.isEmpty(unionId)) {
            // An empty unionId starts a WeChat login with this fragment passed twice to the
            // helper; otherwise a confirmation dialog is built.
            loginHelper.wxLogin(this, this, true);
        } else {
            MgAlertDialog.Builder builder = MgAlertDialog.builder(getActivity());
            builder.setGravity(Gravity.CENTER);
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgress(R.string.please_wait);
                    // unionId is read at click time; a successful reply sets it back to null.
                    userManager.requestUnbindWx(unionId, new WeakRefResponseListener(SettingsFragment.this));
                }
            });
            builder.setStyle(-2);
            confirmDialog = builder.create();
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            } else {
                confirmDialog.setMessage(getString(R.string.unbind_wx_fmt));
                confirmDialog.show();
            }
        }
    }

    /**
     * copy database file into a folder under the app cache dir
     *
     * @param activity     activity context
     * @param databaseName database file name
     * @param targetDir    target folder name under the app cache dir
     */
    private static void backupDatabaseFile(Activity activity, String databaseName, String targetDir) {
        // Resolves the name under the app's database directory; copyDatabaseFile copies nothing if
        // that file does not exist.
        File database = activity.getDatabasePath(databaseName);
        copyDatabaseFile(activity, database, targetDir);
    }

    /**
     * copy database file into a folder under the app cache dir
     *
     * @param activity   activity context
     * @param dbFile     database file
     * @param targetName target folder name under the app cache dir
     */
    private static void copyDatabaseFile(Activity activity, File dbFile, String targetName) {

        if (dbFile.exists()) {
            // The target is a file, not a folder. Because File(parent, child) treats the leading
            // slash in "/tmp" as relative, the copy is written to a file named tmp inside the app
            // cache dir. A missing database file is skipped without an error, so backupDatabase
            // still returns true.
            File file = new File(MGApp.getAppCacheDir(), targetName);
            file.getParentFile().mkdirs();
            IoUtils.copyFile(dbFile, file);
        }
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String imagePath) {
        // Uploads the chosen image, and the upload outcome comes back through onResult.
        helper.uploadImage(imagePath, R.string.uploading_avatar, false);
    }

    @Override
    public void onResult(ImagePickerHelper helper, String filename, Response response) {
        // A non-empty file name means the upload succeeded. A profile update carrying the new
        // avatar is sent, and the numeric user id is parsed with Long.parseLong. The server reply
        // is handled in handleResponse, where the avatar case loads avatarUrl. An empty name shows
        // the upload response's message.
        if (!StringUtils.isEmpty(filename)) {
            avatarUrl = filename;
            UserInfoWrapper userDetail = new UserInfoWrapper();
            UserInfoWrapper.UserDetail user = new UserInfoWrapper.UserDetail();
            user.setId(Long.parseLong(getCurrentUserId()));
            user.setAvatar(avatarUrl);
            user.setStatus("1");
            dismissLoading();
            userDetail.setUser(user);
            UserInfo2 userInfo2 = new UserInfo2();
            userInfo2.setUserId(getCurrentUserId());
            userInfo2.setAvatar(avatarUrl);
            new UserManager(getActivity()).requestRegisterWithData(userDetail, userInfo2, new WeakRefResponseListener(this));
        } else {
            dismissLoading();
            //包括错误码的处理
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }

    public void logoutInUI(Context context, boolean launchMain,
                           boolean finishActivities, Intent intent, Utility.LogoutCallback onLogout) {

        FileLogger.info("SettingsFragment", "logoutInUI");
        final Context appContext = context.getApplicationContext();
        // new Handler() binds to the calling thread's Looper, so LogoutRunnable runs on the thread
        // that called this method, the UI thread when reached from the logout dialog.
        final Handler handler = new Handler();

        // Notifications are cleared before the background thread starts; LogoutRunnable clears
        // them again only when launchMain is false.
        NotificationHelper.clearAllNotifications(context);
        new Utility.LogoutThread(new PostLogoutCallback(this, handler, appContext,
                finishActivities, context, onLogout, launchMain,
                intent), true).start();


    }

    @Override
    public void onMessageText(String text) {
        // Runs on the thread that reports the size. The text is handed to the UI handler.
        Message msg = getUiHandler().obtainMessage();
        msg.what = MSG_CLEAR_RESULT;
        msg.obj = text;
        getUiHandler().sendMessage(msg);
    }


}

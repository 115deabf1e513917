/*
 * Runs the launch screen. It stores any push-message extras, makes sure the user agreement and
 * privacy policy were accepted and checks for a client id. It then either shows a cached cover or
 * splash ad with a skip countdown, or waits briefly before moving on to the main, login or guide
 * screen. The flow goes from onCreate through the agreement results in onActivityResult,
 * checkClientId and loadAds, then to either a SkipCountDownTimer or scheduleMain, which may lead
 * to showSplashAd. Onward navigation goes through goToMain or, for a non-link splash ad, the tap
 * handler, and both finish this activity.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.ViewUserAgreementFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppDirFiles;
import cn.soldalix.groups.logic.AppInitializer;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CommonFuncManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.CoverList;
import cn.soldalix.groups.logic.transport.data.MessageInfo;
import cn.soldalix.groups.logic.transport.data.OpenPageResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.AlertDialogExt;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 欢迎页面
 */
public class Welcome extends Activity implements View.OnClickListener,
        PermissionManager.PermissionCallback, Response.ResponseListener {

    private ImageView logoView;

    private ImageView copyrightView;

    private ImageView welcomeView;

    private String clientId;

    private String[] permissions;

    /**
     * Created on first use in scheduleMain.
     */
    private Handler handler;

    /**
     * Starts true. A tap that opens an ad page sets it false, and then whichever comes second, the
     * countdown end or the page's return, navigates on. Example: if the countdown ends while the
     * page is open, onFinish flips the flag to true and the later result for request 1 calls
     * goToMain. If the page returns first, the result resets the flag to true without navigating,
     * and onFinish later calls goToMain.
     */
    private boolean canProceed;

    /**
     * Cancelled and cleared in onDestroy, so a running countdown cannot call goToMain after the
     * activity is destroyed.
     */
    private SkipCountDownTimer skipTimer;

    /**
     * The cover picked by loadAds; a tap opens its URL. It takes precedence over splashAd in
     * onClick.
     */
    private CoverList.CoverItem adItem;

    private View skipView;

    private TextView skipText;
    /**
     * Set by showSplashAd only after the page passes its time-window checks; read by the tap
     * handler.
     */
    private OpenPageResp.OpenPage splashAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        Intent intent = getIntent();
        // Activity brought to front by the launch: close immediately
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (intent != null) {
            // Cache message extras from the launching intent
            String msgId = "";
            // Each of these stays an empty string when its extra is absent.
            String userId = "";
            String msgType = "";
            String groupId = "";
            String extension = "";
            String appType = "";

            if (intent.hasExtra("msg_id")) {
                msgId = intent.getStringExtra("msg_id");
            }
            if (intent.hasExtra("userId")) {
                userId = intent.getStringExtra("userId");
            }

            if (intent.hasExtra("msg_type")) {
                msgType = intent.getStringExtra("msg_type");
            }

            if (intent.hasExtra("groupId")) {
                groupId = intent.getStringExtra("groupId");
            }

            if (intent.hasExtra("extension")) {
                extension = intent.getStringExtra("extension");
            }

            if (intent.hasExtra("app_type")) {
                appType = intent.getStringExtra("app_type");
            }

            // Only a message with a user id is cached, stored as JSON under that user id.
            if (!StringUtils.isEmpty(userId)) {
                MessageInfo info = new MessageInfo();
                info.setMsgId(msgId);
                info.setGroupId(groupId);
                info.setMsgType(msgType);
                info.setUserId(userId);
                info.setExtension(extension);
                info.setAppType(appType);

                String msgInfo = Utility.toJsonString(info);
                UserPreferences.setGtMessageCache(getApplicationContext(), userId, msgInfo);
            }
        }

        canProceed = true;
        logoView = (ImageView) findViewById(R.id.logo);
        logoView.setImageResource(R.drawable.ic_welcome_soldalix);
        welcomeView = (ImageView) findViewById(R.id.welcome);
        welcomeView.setOnClickListener(this);

        copyrightView = (ImageView) findViewById(R.id.copyright);
        copyrightView.setVisibility(!CommUtils.isFeatureDisabledB() && !CommUtils.isFeatureDisabledC() ? View.VISIBLE : View.GONE);

        skipView = findViewById(R.id.skip_view);
        skipView.setOnClickListener(this);
        // Hidden until a countdown actually starts.
        skipView.setVisibility(View.GONE);

        skipText = (TextView) findViewById(R.id.skip_text);

        if (CommUtils.isFeatureDisabledB()) {
            logoView.setVisibility(View.GONE);
        }
        boolean isUserProtocol;
        boolean isUserPrivateProtocol;
        // Both flags are read under the same user_protocol key through separate getters.
        isUserProtocol = UserPreferences.isUserAgreementProtocol(this, "user_protocol");
        isUserPrivateProtocol = UserPreferences.isUserAgreementPrivate(this, "user_protocol");
        if (isUserProtocol && isUserPrivateProtocol) {
            checkClientId();
        } else {
            // With a stored login account, the agreement screens are skipped even if a flag is
            // unset.
            boolean hasAccounts = ContentQueries.LoginAccount.hasAccounts(this);
            if (!hasAccounts) {
                if (!isUserProtocol) {
                    // Request 2 shows the agreement first; accepting it chains to the privacy
                    // screen as request 3.
                    startActivityForResult(ViewUserAgreementFragment.createIntent(this,
                            getString(R.string.user_agreenment_or_privacy_policy), "https://www.agreement.example/m/agreement.html"), 2);

                } else if (!isUserPrivateProtocol) {
                    // Only the privacy acceptance is missing, so the flow goes straight to request
                    // 3.
                    startActivityForResult(ViewUserAgreementFragment.createIntent(this,
                            getString(R.string.user_agreenment_or_privacy_policy), ApiUrls.getPrivacyUrl()), 3);

                }
            } else {
                checkClientId();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != skipTimer) {
            skipTimer.cancel();
            skipTimer = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is handed to the shared PermissionManager instance rather than to this
        // activity's callbacks.
        PermissionManager.dispatchPermissionResult(requestCode, permissions, grantResults, PermissionManager.getInstance());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.skip_view:
                // Cuts the countdown short. goToMain finishes the activity, and onDestroy then
                // cancels the timer.
                goToMain();
                break;

            case R.id.welcome: {
                if (null != adItem) {
                    String url = adItem.getUrl();
                    if (!StringUtils.isEmpty(url)) {
                        // Marks an ad page as open, so the countdown end does not leave this
                        // screen while the page is shown.
                        canProceed = false;
                        startActivityForResult(ViewWebPage.createIntent(this, "", url), 1);
                    }
                }else if(splashAd != null){
                    //1：点链接
                    if(1 == splashAd.getJumpType()){
                        String url = splashAd.getJumpUrl();
                        if (!StringUtils.isEmpty(url)) {
                            canProceed = false;
                            startActivityForResult(ViewWebPage.createIntent(this, "", url), 1);
                        }
                    }else{
                        // For any jump type other than 1, opens the main activity with the splash
                        // message id and finishes here. As in goToMain, it also shows the user
                        // guide when chat is disabled and the stored guide version is not 12.
                        Intent main = MGApp.getInstance().getMainActivityIntent(this, true);
                        main.putExtra("message_id", splashAd.getJumpMsgId());
                        startActivity(main);
                        if (CommUtils.isChatDisabled() && AppPreferences.getUserGuideVersion(this) != 12) {
                            startActivity(UserGuide.createIntent(this));
                        }
                        finish();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Navigates only if the countdown already ended while the page was open. Otherwise
                // the flag is reset so that the countdown end navigates.
                if (canProceed) {
                    goToMain();
                }
                canProceed = true;
                break;

            case 2:
                // A cancelled or data-less result finishes, as a decline does.
                if (resultCode != RESULT_OK || data == null) {
                    finish();
                    return;
                }
                // true means the user accepted; false finishes the activity.
                boolean extra = data.getBooleanExtra("result_operate_type", false);
                if (!extra) {
                    finish();
                } else {
                    startActivityForResult(ViewUserAgreementFragment.createIntent(this, getString(R.string.user_agreenment_or_privacy_policy),
                            ApiUrls.getPrivacyUrl()), 3);
                    // Acceptance is saved after the privacy screen is launched; the chain
                    // continues in case 3.
                    UserPreferences.setUserAgreementProtocol(this, "user_protocol", extra);
                }
                break;

            case 3:
                if (resultCode != RESULT_OK || data == null) {
                    finish();
                    return;
                }
                extra = data.getBooleanExtra("result_operate_type", false);
                if (!extra) {
                    finish();
                } else {
                    // Saves privacy acceptance before moving on to the client id check.
                    UserPreferences.setUserAgreementPrivate(this, "user_protocol", extra);
                    checkClientId();
                }
                break;

            case 124:
                // On return from request 124, proceeds only if PermissionManager reports the
                // permissions as held; otherwise it closes.
                if (PermissionManager.hasPermissions(this, permissions)) {
                    checkClientId();
                } else {
                    finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * Responses from the queryOpenList2 call in showSplashAd arrive here, and this activity does
     * not act on them.
     */
    @Override
    public void onResponse(Response response) {

    }

    private void checkClientId() {
        // Kept in the field because showSplashAd sends it with queryOpenList2.
        clientId = MGApp.getClientId(this);
        FileLogger.info("Welcome", String.format("ClientId: %s", clientId));
        // With no client id the flow stops here. A non-cancelable dialog is shown, and both its OK
        // button and any dismissal finish the activity. The isFinishing check avoids a second
        // finish after the button.
        if (StringUtils.isEmpty(clientId)) {
            AlertDialogExt dialog = UIAction
                    .createCustomDialog(this);
            dialog.setTitle(R.string.tip);
            dialog.setMessageResId(R.string.client_id_not_found);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            UIAction.setDialogNonCancelable(dialog);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
            dialog.show();
        } else {
            loadAds();
        }
    }

    /**
     * Updates the skip label once per interval. At the end it either navigates or, when an ad page
     * is open, releases it through canProceed.
     */
    private class SkipCountDownTimer extends CountDownTimer {

        private TextView textView;

        public SkipCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
        }

        @Override
        public void onFinish() {
            // Shows 0 at the end, since the last tick may still have shown 1.
            textView.setText(getString(R.string.skip_text_fmt, String.valueOf(0)));
            // If an ad page is open, it only flips the flag, and the page's result for request 1
            // then navigates.
            if (!canProceed) {
                canProceed = true;
            } else {
                goToMain();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated; for example, 4199 ms shows 4.
            textView.setText(getString(R.string.skip_text_fmt, String.valueOf(millisUntilFinished / 1000)));
        }
    }

    private void goToMain() {
        // When isFeatureDisabledB is false and either chat or feature C is disabled, the main
        // activity opens directly with no login check. Otherwise a stored auto-login account
        // decides between main and login.
        if (!CommUtils.isFeatureDisabledB() && (CommUtils.isChatDisabled() || CommUtils.isFeatureDisabledC())) {
            Intent main = MGApp.getInstance().getMainActivityIntent(this, true);
            startActivity(main);
            if (CommUtils.isChatDisabled() && AppPreferences.getUserGuideVersion(this) != 12) {
                startActivity(UserGuide.createIntent(this));
            }
        } else {
            boolean hasAccounts = ContentQueries.LoginAccount.hasAutoLoginTwo(this);
            if (hasAccounts) {
                Intent main = MGApp.getInstance().getMainActivityIntent(this, false);
                startActivity(main);
            } else {
                Intent login = MGApp.getInstance().getLoginPageIntent(this, false);
                startActivity(login);
            }
        }
        // Every branch ends this activity.
        finish();
    }

    private void loadAds() {
        // The same name is passed for both cache arguments. A missing cache, or a code other than
        // 1, means there is no cover.
        CoverList cachedCovers = Utility.getContentFromCache(this,
                CommonFuncManager.getWelcomeCoverFileName(), CommonFuncManager.getWelcomeCoverFileName(),CoverList.class);
        if (null == cachedCovers || cachedCovers.getCode() != 1) {
            scheduleMain();
            return;
        }
        List<CoverList.CoverItem> covers = cachedCovers.getCovers();
        if (null == covers || covers.isEmpty()) {
            scheduleMain();
            return;
        }
        Date now = new Date();
        boolean valid;
        String fileId = null;
        String duration = null;
        // Takes the first cover whose status is neither d nor 0 and whose begin and end times
        // parse and strictly enclose now. Items with missing or unparsable times are skipped.
        for (CoverList.CoverItem item : covers) {
            String status = item.getStatus();
            if (!"d".equals(status) && !"0".equals(status)) {
                // Overwritten for each examined item, so after the break it belongs to the chosen
                // cover.
                duration = item.getDuration();
                String beginTime = item.getBeginTime();
                valid = false;
                if (StringUtils.isEmpty(beginTime)) {
                    continue;
                }
                Date bd = DateUtils.parseDate(this, beginTime);
                if (null == bd) {
                    continue;
                }

                String endTime = item.getEndTime();
                if (StringUtils.isEmpty(endTime)) {
                    continue;
                }
                Date ed = DateUtils.parseDate(this, endTime);
                if (null == ed) {
                    continue;
                }
                valid = now.after(bd) && now.before(ed);
                if (valid) {
                    fileId = item.getFileId();
                    adItem = item;
                    break;
                }
            }
        }

        // Reached when no cover is active or the chosen one has an empty file id; in the latter
        // case adItem is still set.
        if (StringUtils.isEmpty(fileId)) {
            if (CommUtils.isMessageFlagOff()) {
                logoView.setVisibility(View.VISIBLE);
                copyrightView.setVisibility(View.VISIBLE);
                scheduleMain();
            } else {
                // With isFeatureDisabledB, the delay and scheduleMain's initializer are skipped
                // and goToMain runs at once.
                if (CommUtils.isFeatureDisabledB()) {
                    copyrightView.setVisibility(View.GONE);
                    skipView.setVisibility(View.GONE);
                    goToMain();
                } else {
                    logoView.setVisibility(View.VISIBLE);
                    copyrightView.setVisibility(View.VISIBLE);
                    scheduleMain();
                }
            }

            return;
        }

        logoView.setVisibility(View.GONE);
        copyrightView.setVisibility(View.GONE);
        // A cached <fileId>.png in the external app directory is shown if present. Otherwise the
        // image is loaded by id, with bg_welcome as the placeholder.
        File cacheFile = AppDirFiles.getExternalFile(String.format("%s.png", fileId));
        if (cacheFile.exists()) {
            ImageLoader.displayLocalImage(this, cacheFile.getPath(), welcomeView);
        } else {
            ImageLoader.displayImageById(this, fileId, welcomeView, R.drawable.bg_welcome);
        }

        // Without a duration there is no countdown; the skip view stays hidden and scheduleMain
        // handles the exit.
        if (StringUtils.isEmpty(duration)) {
            scheduleMain();
        } else {
            if (CommUtils.isFeatureDisabledB()) {
                copyrightView.setVisibility(View.GONE);
                skipView.setVisibility(View.GONE);
                goToMain();
            } else {
                try {
                    // The duration is in seconds. A non-numeric value throws here and is caught,
                    // which hides the skip view and falls back to scheduleMain.
                    int du = Integer.parseInt(duration);
                    skipView.setVisibility(View.VISIBLE);
                    // The extra 200 ms makes the first tick show the full count; for example, "5"
                    // gives 5200 ms, with ticks showing 5, 4, 3, 2 and 1 before onFinish.
                    skipTimer = new SkipCountDownTimer(skipText, du * 1000 + 200, 1000);
                    skipTimer.start();
                }catch (Exception e){
                    skipView.setVisibility(View.GONE);
                    scheduleMain();
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Continues to checkClientId only when perms has as many entries as the permissions array.
        if (perms != null && perms.size() == permissions.length) {
            checkClientId();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        final PermissionManager manager = PermissionManager.getInstance();
        manager.setFinishOnCancel(true);
        manager.showPermissionDialog(getApplicationContext(), perms);
    }

    private void scheduleMain() {
        if (null == handler) {
            handler = new Handler();
        }

        // Posted without delay, so the initializer runs on the main thread before the delayed exit
        // below.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //初始化一些必要的信息
                AppInitializer.initialize(Welcome.this);
            }
        });

        // After 1.5 s the exit runs, unless the activity is already finishing, for example after a
        // skip.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // With chat disabled, a splash ad gets a chance to show; otherwise the app moves
                // on at once.
                if (CommUtils.isChatDisabled()) {
                    showSplashAd();
                } else {
                    goToMain();
                }
            }
        }, 1500);
    }

    private void showSplashAd() {
        // The cached page is stored under the key "518", used for both cache arguments.
        OpenPageResp.OpenPage page = Utility.getContentFromCache(this, String.valueOf(518),
                String.valueOf(518), OpenPageResp.OpenPage.class);

        CommonFuncManager manager = new CommonFuncManager(getApplicationContext());
        // The open-list query is sent before any checks, so it goes out even when no cached page
        // is usable; its response comes to onResponse.
        manager.queryOpenList2(clientId, new WeakRefResponseListener(this));
        if (page == null) {
            goToMain();
            return;
        }
        // A missing or unparsable start or end time, or a current time outside the strict window,
        // sends the user straight on.
        Date start = DateUtils.parseDate(this, page.getStartTime());
        if (start == null) {
            goToMain();
            return;
        }
        Date end = DateUtils.parseDate(this, page.getEndTime());
        if (end == null) {
            goToMain();
            return;
        }
        Date now = new Date();
        if (!now.after(start) || !now.before(end)) {
            goToMain();
            return;
        }

        String fileId = page.getFileId();
        // Stored only after all checks pass, so a tap before this point finds splashAd null.
        splashAd = page;
        ViewUtil.setVisible(logoView, StringUtils.isEmpty(fileId));
        ViewUtil.setVisible(copyrightView, StringUtils.isEmpty(fileId));
        if (StringUtils.isNotEmpty(fileId)) {
            File cacheFile = AppDirFiles.getExternalFile(String.format("%s.png", fileId));
            if (cacheFile.exists()) {
                // Uses placeholder 0 here, while the network path uses bg_welcome.
                ImageLoader.displayLocalImageWithPlaceholder(this, cacheFile.getPath(), welcomeView, 0);
            } else {
                ImageLoader.displayImageById(this, fileId, welcomeView, R.drawable.bg_welcome);
            }
            welcomeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        try {
            // The skip view is shown before parsing. A null or non-numeric duration makes parseInt
            // throw, which hides the view again and goes on to goToMain.
            skipView.setVisibility(View.VISIBLE);
            int du = Integer.parseInt(page.getDuration()) * 1000 + 200;
            skipTimer = new SkipCountDownTimer(skipText, du, 1000);
            skipTimer.start();
        }catch (Exception e){
            skipView.setVisibility(View.GONE);
            goToMain();
        }
    }
}

/*
 * Base for the app's page fragments: it builds the page view, brings network responses onto the
 * main thread, shows a shared loading dialog and closes pages with or without a result. A response
 * reaches onResponse on any thread and is posted to responseHandler. MessageCallback then runs the
 * forced-logout checks, consumeErrorResponse and handleResponse in that order, each only while the
 * fragment is added. The in_dual_panel argument, read in onCreate, decides whether finishing pops
 * the back stack or finishes the activity. onDestroyView releases the handlers, receivers, dialogs
 * and result callbacks made while the view lives, and later use rebuilds them lazily.
 */
package cn.soldalix.groups.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.TokenResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseLocation;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.ChapterChooseMainTab;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.UserGuide;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewLocations;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.SwipeBackLayout;
import cn.soldalix.groups.utils.ActivityObserver;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 页面的基类<br/>
 * 处理用户TOKEN检查/响应错误等
 */
@SuppressWarnings("all")
public abstract class BaseFragment2 extends LifecycleFragment
        implements Response.ResponseListener, SwipeBackLayout.OnSwipeListener,
        PermissionManager.PermissionCallback, ActivityObserver {

    /**
     * Main-thread handler whose MessageCallback processes responses. initHandler creates it and
     * onDestroyView sets it back to null, so a later onResponse recreates it on demand.
     */
    private Handler responseHandler;

    /**
     * One loading dialog reused by every showLoadingDialog call; it is created on first use and
     * dropped in onDestroyView.
     */
    private LoadingDialog loadingDialog;
    /**
     * Dismissed and cleared in onDestroyView together with the loading dialog.
     */
    private AlertDialogExt waitDialog;

    /**
     * Set from the in_dual_panel argument in onCreate; true makes finishSelf and finishWithResult
     * pop the fragment back stack instead of finishing the activity.
     */
    private boolean inDualPanel;

    /**
     * While true, onSwipe does nothing; setBackPressEnabled stores the inverse of its argument
     * here.
     */
    private boolean backPressBlocked;

    /**
     * Value of the runtime class's FragmentName annotation, passed to analytics page start and
     * end; it stays null when the class has no annotation.
     */
    private String fragmentName;

    /**
     * Built lazily by getUiHandler and released in onDestroyView.
     */
    private Handler uiHandler;


    /**
     * 是否屏蔽错误码17(强制登出)的处理
     */
    protected boolean shouldIgnoreErrorCode() {
        // Returning true lets a page keep running on code 17 responses to requests other than 36;
        // the request 36 branch in MessageCallback does not consult this method.
        return false;
    }

    /**
     * Handles each response posted by onResponse, on the main thread. The forced-logout checks run
     * first, then consumeErrorResponse, and only then handleResponse. Returning false stops all
     * handling of that response.
     */
    private class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // obj is the Response that onResponse placed in the message with what 0.
            Response response = (Response) message.obj;
            // A response that arrives after the fragment has left its activity is dropped, because
            // the later steps show messages or finish through getActivity().
            if (!isAdded()) {
                return false;
            }
            // For request 36 the data is cast to TokenResp. Missing data or code 17 logs out, and
            // handling then goes on to the later steps instead of returning.
            if (response.getRequestInfo().getRequestId() == 36) {
                boolean fineDo = false;
                TokenResp resp = (TokenResp) response.getData();
                if (resp == null) {
                    fineDo = true;
                } else {
                    if (resp.getCode() == 17) {
                        fineDo = true;
                    }
                }
                if (fineDo) {
                    finishOnForcedLogout();
                }
            } else {
                Object data = response.getData();
                // For any other request, a BaseResp2 with code 17 logs out and ends handling
                // unless shouldIgnoreErrorCode returns true; data of other types passes on
                // untouched.
                if (data instanceof BaseResp2) {
                    int errorCode = ((BaseResp2) data).getCode();
                    if (!shouldIgnoreErrorCode() && errorCode == 17) {
                        finishOnForcedLogout();
                        return false;
                    }
                }
            }

            // Rechecked after the logout branch, so the error and response steps run only while
            // the fragment is still added.
            if (!isAdded()) {
                return false;
            }

            // consumeErrorResponse consumes failures only when isResponseEnabled returns true.
            // Otherwise every response goes on to handleResponse.
            if (consumeErrorResponse(response)) {
                return true;
            }

            handleResponse(response);
            return true;
        }
    }

    /**
     * Registered through LocalBroadcastManager by listenLocalActions and registerLocalActions; it
     * forwards intents to onLocalBroadcast only while the fragment is added.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            onLocalBroadcast(intent);
        }
    }

    /**
     * One receiver instance shared by every listen or register call; the single unregisterReceiver
     * in onDestroyView removes all of its filters at once.
     */
    private BroadcastReceiver actionReceiver;

    /**
     * Listens for the network_enable action; built in onActivityCreated and unregistered in
     * onDestroyView.
     */
    private MGReceiver networkReceiver;

    /**
     * Set true by showLoadingDialog; the error paths dismiss the loading dialog only when it is
     * set.
     */
    private boolean loadingShown;

    /**
     * handleResponse returns at once while this is false.
     */
    private boolean serverResponseEnabled;

    /**
     * 从ViewPager来的Fragment
     */
    private boolean fromViewPager = false;

    /**
     * Callbacks keyed by request code, filled by startActivityWithCallback and cleared in
     * onDestroyView.
     */
    private Map<Integer, ResultCallback> resultCallbacks;


    /**
     * Receives results of pages started through startActivityWithCallback; onActivityResult calls
     * it only for RESULT_OK with non-null data.
     */
    public interface ResultCallback {
        /**
         * 页面返回结果的回调
         */
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Pops the most recent entry of this fragment's manager back stack; popBackStack runs
     * asynchronously.
     */
    private void popThisFragment() {
        getFragmentManager().popBackStack();
    }

    /**
     * Logs out through Utility.logout and finishes the activity from the completion callback,
     * skipping the finish if the fragment has no activity by then.
     */
    private void finishOnForcedLogout() {
        Utility.logout(getActivity(), new Utility.LogoutCallback() {
            @Override
            public void onComplete() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Background colour passed to setStatusBarStyle in onCreateView; transparent unless a page
     * overrides it.
     */
    protected int getBackgroundColorRes() {
        return R.color.transparent;
    }

    /**
     * When true, onCreateView calls setStatusBarStyle with the dark flag, background colour and
     * padding flag below.
     */
    protected boolean needsNotchPadding() {
        return true;
    }

    /**
     * 是不是独立的Fragment
     */
    protected boolean isStandalone() {
        // True unless NormalActivity reports this fragment as embedded; onCreateView wraps only
        // standalone pages in a SwipeBackLayout.
        return !NormalActivity.isEmbedded(this);
    }

    /**
     * @return true 通过应用 {@link UIAction#addStatusBarPadding(View, int, String)} 方法来进行头部状态栏及刘海的统一处理
     */
    protected boolean shouldApplyNotch() {
        getActivity();
        return true;
    }

    /**
     * Passed to setStatusBarStyle as its dark status bar flag.
     */
    protected boolean isStatusBarDark() {
        return false;
    }

    /**
     * Passed to setStatusBarStyle as its padding flag.
     */
    protected boolean needsStatusBarPadding() {
        return true;
    }

    /**
     * 将对象转为Json作为结果返回给前一个页面
     *
     * @param object 传递的值
     */
    public <T> void setResultObject(T object) {
        // Serializes the object with Utility.toJsonString into the text extra, the same key
        // finishWithText uses, and returns it as RESULT_OK through finishWithResult.
        Intent result = new Intent();
        result.putExtra("text", Utility.toJsonString(object));
        finishWithResult(result);
    }

    /**
     * hideProgress, hideProgressDialog and hideLoading all lead to dismissLoading.
     */
    public void hideProgress() {
        dismissLoading();
    }

    public void hideProgressDialog() {
        dismissLoading();
    }

    public void hideLoading() {
        dismissLoading();
    }

    /**
     * Closes the screen that shows this page.
     */
    public void finishPage() {
        // Finishes the activity even when the page sits in a dual panel; finishSelf is the variant
        // that pops the back stack there.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void dismissLoading() {
        // Only a dialog that is showing is dismissed, and LoadingDialog may defer that until it
        // has been visible for 500 ms.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 根据刘海屏信息调整标题栏的高度
     */
    public void adjustTitleBarForNotch() {

        // The notch info arrives in a callback, so the view and activity are checked again inside
        // it.
        com.smarx.notchlib.NotchScreenManager.getInstance().getNotchInfo(getActivity(), new com.smarx.notchlib.INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(com.smarx.notchlib.INotchScreen.NotchScreenInfo result) {
                if (!result.hasNotch) {
                    return;
                }

                View view = getView();

                if (view == null || getActivity() == null) {
                    return;
                }

                View findViewById = view.findViewById(R.id.title_bar);
                if (ViewUtil.isNotNull(findViewById)) {
                    ViewGroup.LayoutParams params = findViewById.getLayoutParams();
                    // Shrinks the title bar height by 10 dp in place; if dp2px gives 30 px, a 150
                    // px bar becomes 120 px. A layout without title_bar is left as it is.
                    params.height -= UiUtils.dp2px(getActivity(), 10.0F);
                }
            }
        });
    }

    /**
     * 给页面头部添加状态栏的占位，颜色取用户的主题色
     */
    protected boolean applyNotchPadding(View contentView, final int statusBarHeight) {
        int statusBarH = statusBarHeight;

        UserInfo userInfo = UserInfo.getInstance();
        String colorHex;
        // Uses the user's color2 when UserInfo exists and the value is non-empty, otherwise the
        // fixed default colour. The boolean from addStatusBarPadding tells onCreateView whether to
        // turn on immersive status.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getColor2())) {
            colorHex = userInfo.getColor2();
        } else {
            colorHex = "#4AA468";
        }
        return UIAction.addStatusBarPadding(contentView, statusBarH, colorHex);
    }

    /**
     * 销毁当期的页面，通过{@link Activity#finish()} 和 {@link FragmentManager#popBackStack()} 的方式
     */
    public final void finishSelf() {
        // In a dual panel the page is a back stack entry, so it is popped; otherwise the whole
        // activity finishes.
        if (isInDualPanel()) {
            popThisFragment();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void showProgress(int resId) {
        // The string resource becomes the message, and onProgressCancel decides whether the user
        // may cancel it.
        showLoadingText(getString(resId), onProgressCancel());
    }

    /** Tells the user what an input lacks, from a string resource. */
    public void showValidationRes(int resId) {
        showToastText(resId);
    }

    /** Whether the user may cancel the progress that showProgress shows; by default they may. */
    protected boolean onProgressCancel() {
        return true;
    }

    public void showProgress() {
        // Shows the default loading_data message, cancelable as onProgressCancel says.
        showProgress(R.string.loading_data);
    }

    public void showProgress(int resId, boolean cancelable) {
        showLoadingRes(resId, cancelable);
    }

    public Context getAppContext() {
        // Throws when the fragment is detached, because getActivity() is then null; getSafeContext
        // falls back to the application instance instead.
        return getActivity().getApplicationContext();
    }


    /**
     * Receives messages sent to getUiHandler while the fragment is added; returning false leaves
     * them unhandled.
     */
    protected boolean handleUiMessage(Message msg) {
        return false;
    }

    /**
     * 获取UI线程的Handler
     */
    public Handler getUiHandler() {

        // Double-checked creation under the fragment's own lock. Handler binds to the looper of
        // the thread that makes the first call, so that call must come from a thread with a
        // looper, normally the main thread.
        if (uiHandler == null) {
            synchronized (this) {
                if (uiHandler == null) {
                    uiHandler = new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {

                            // Messages that arrive after detach are ignored.
                            if (!isAdded()) {
                                return false;
                            }

                            return handleUiMessage(msg);
                        }
                    });
                }
            }
        }
        return uiHandler;
    }

    public String getCurrentUserId() {
        // Reads the current user from the UserInfo singleton; getUserId returns the same value.
        return UserInfo.getInstance().getUserId();
    }

    public String getUserId() {
        return getCurrentUserId();
    }

    /** The application context, also while detached from the activity. */
    public Context getSafeContext() {
        Activity activity = getActivity();
        return activity != null ? activity.getApplicationContext() : MGApp.getInstance();
    }

    public Handler getHandler() {
        return getUiHandler();
    }

    public Response.ResponseListener getResponseListener() {
        // Each call returns a new WeakRefResponseListener around this fragment.
        return createWeakResponseListener();
    }

    public void startPage(Intent intent) {
        startActivity(intent);
    }

    /**
     * showLoading, showProgressDialog and their overloads are aliases that end in showProgress or
     * showLoadingRes.
     */
    public void showLoading() {
        showLoadingData();
    }

    public void showLoading(int resId) {
        showProgress(resId);
    }

    public void showProgressDialog() {
        showProgress();
    }

    public void showProgressDialog(int resId) {
        showProgress(resId);
    }

    public void showProgressDialog(int resId, boolean cancelable) {
        showLoadingRes(resId, cancelable);
    }

    public String formatString(int format, int resId) {
        return getFormattedString(format, resId);
    }

    /**
     * Title changes go through UIAction with this fragment.
     */
    public void setTitleText(String text) {
        UIAction.setTitleText(this, text);
    }

    public void setTitleText(int resId) {
        UIAction.setTitleText(this, resId);
    }

    /** Loads what a screen shows before its first request; nothing by default. */
    protected void initData() {
    }

    /**
     * Repeated calls create the handler only while it is null.
     */
    public final void initHandler() {
        // From a background thread the handler exists only after the posted runnable runs. Until
        // then responseHandler stays null, and onResponse hands the response to the main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (responseHandler == null) {
                responseHandler = new Handler(new MessageCallback());
            }
        } else {
            MGApp.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (responseHandler == null) {
                        responseHandler = new Handler(new MessageCallback());
                    }
                }
            });
        }
    }

    public boolean isFromViewPager() {
        return fromViewPager;
    }

    protected boolean handleCodedResponse(Response response, BaseResp2 resp, int requestId) {
        return false;
    }

    /**
     * Default handling of a null body or a code other than 1 from handleResponse: it dismisses the
     * loading dialog if one was shown and displays the response message through UIAction.
     */
    protected void handleServerError(Response response, BaseResp2 resp, int requestId) {
        if (loadingShown) {
            dismissLoading();
        }

        UIAction.showResponseMessage(this, getActivity(), response, 0);
    }

    /**
     * 是否处于一个Pad左右布局的其中一个
     */
    public final boolean isInDualPanel() {
        return inDualPanel;
    }

    /**
     * 加载窗口是否显示
     */
    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * 可以在子类重写 创建Intent 默认的创建方式
     *
     * @return 结果
     */
    public Intent createResultIntent() {
        // Returns a fresh empty Intent; the finish helpers in this class build their own intents
        // and do not call it.
        return new Intent();
    }

    @Override
    public void onSwipe() {
        // A blocked page ignores the swipe; the default false lets it through.
        if (backPressBlocked) {
            return;
        }
        View content = getView();

        if (content == null) {
            return;
        }

        // The soft keyboard is hidden from the focused view before the back press closes the page.
        View view = content.findFocus();
        if (view != null) {
            UiUtils.hideSoftInput(getActivity(), view);
        }

        // Back navigation goes through the activity, so the activity's own back handling decides
        // what closes.
        getActivity().onBackPressed();
    }

    public Response.ResponseListener createWeakResponseListener() {
        // Each call makes a new listener around this fragment.
        return new WeakRefResponseListener(this);
    }

    public void showLoadingData() {
        showProgress(R.string.loading_data);
    }

    /**
     * 设置一个String 传递给前一个页面, 在前一个页面 {@link #onActivityResult(int, int, Intent)} 中<br/>
     * 可以通过 result.getStringExtra("text"); 方法进行读取
     *
     * @param text 数据
     */
    public void finishWithText(String text) {
        Intent result = new Intent();
        result.putExtra("text", text);
        finishWithResult(result);
    }

    public void finishWithResult(Intent intent) {
        // The target fragment is read before the pop, then gets the result directly with RESULT_OK
        // and the target request code.
        Fragment targetFragment = getTargetFragment();
        if (isInDualPanel()) {
            getFragmentManager().popBackStack();
            if (targetFragment != null) {
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        } else {
            // Outside a dual panel the activity hands the intent to its caller as RESULT_OK and
            // finishes; this throws if the fragment is detached.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * 关闭当前Activity并且转入新的Activity
     *
     * @param newIntent 新的Activity的Intent
     */
    public final void finishAndStart(Intent newIntent) {
        // In a dual panel the fragment is popped before the new page starts; otherwise the new
        // activity starts first and this activity then finishes.
        if (isInDualPanel()) {
            finishSelf();
            startActivity(newIntent);
        } else {
            startActivity(newIntent);
            finishSelf();
        }
    }

    /** Whether the screen is locked to portrait once the activity is created. */
    protected boolean shouldLockPortrait() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Orientation locking waits until the activity exists.
        if (shouldLockPortrait() && getActivity() != null) {
            getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Built again each time the view is created, since onDestroyView releases it. On a
        // network_enable intent it dismisses any loading dialog.
        if (networkReceiver == null) {
            networkReceiver = new MGReceiver(this, new MGReceiver.IndexedIntentListener() {
                @Override
                public void onIntentResult(Intent intent, int i_) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }, "network_enable");
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {

        // Results that arrive after detach are ignored.
        if (!isAdded()) {
            return;
        }

        // A RESULT_OK with data goes only to the callback registered for that request code, and
        // super is not called then. Any other result, such as RESULT_CANCELED or missing data,
        // goes to super and never to a callback.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (resultCallbacks != null && resultCallbacks.get(requestCode) != null) {
                resultCallbacks.get(requestCode).onResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // in_dual_panel is read only when present, so the field keeps false otherwise;
        // is_from_view_pager defaults to false.
        if (args != null && args.containsKey("in_dual_panel")) {
            inDualPanel = args.getBoolean("in_dual_panel");
        }

        if (args != null) {
            fromViewPager = args.getBoolean("is_from_view_pager", false);
        }

        // The analytics name comes from the runtime class's annotation, so each subclass names
        // itself.
        FragmentName fragmentName = getClass().getAnnotation(FragmentName.class);
        if (fragmentName != null) {
            this.fragmentName = fragmentName.value();
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {


        // May be null when the page sets no layout id.
        View contentView = createContentView(inflater, container, savedInstanceState);

        // Status bar padding needs all four: the enableLogging config flag, a KitKat-compatible
        // system, shouldApplyNotch and a page not hosted in a ViewPager.
        if (AppConfig.enableLogging
                && Utility.isKitKatCompatible()
                && shouldApplyNotch()
                && !isFromViewPager()) {

            int statusHeight = UiUtils.getStatusBarHeight(getActivity());
            if (statusHeight > 0) {
                // On a notched screen the padding is the status bar height plus 10 dp; for
                // example, 72 px plus 30 px at density 3 gives 102 px. Immersive status is turned
                // on only when addStatusBarPadding reports success.
                boolean applied = applyNotchPadding(
                        contentView,
                        com.smarx.notchlib.NotchScreenManager.getInstance().hasNotch(getActivity()) ? statusHeight + UiUtils.dp2px(getActivity(), 10.0F) : statusHeight
                );
                if (applied) {
                    UIAction.setImmersiveStatus(getActivity(), true);
                }
            }
        }

        if (needsNotchPadding()) {
            UiUtils.setStatusBarStyle(getActivity(), isStatusBarDark(), getBackgroundColorRes(), needsStatusBarPadding());
        }

        // A page gets a swipe-to-close container only when caching is enabled, it is standalone,
        // its view is not already a SwipeBackLayout and its activity is none of the listed types.
        // Wrapping also re-enables back press, so onSwipe can act.
        if (AppConfig.enableCache && isStandalone() && !(contentView instanceof SwipeBackLayout)) {
            Activity activity = getActivity();
            if (!((activity instanceof Main)
                    || (activity instanceof Login)
                    || (activity instanceof UserGuide)
                    || (activity instanceof ViewImages)
                    || (activity instanceof PublishMessage)
                    || (activity instanceof SelectImages)
                    || (activity instanceof ChannelMain)
                    || (activity instanceof ChapterChooseMainTab)
                    || (activity instanceof BaseLocation)
                    || (activity instanceof BaseSearchLocation)
                    || (activity instanceof ViewLocations)
                    || (activity instanceof ResourceMainTab)
                    || (activity instanceof ViewWebPage)
                    )) {
                setBackPressEnabled(true);
                SwipeBackLayout slideContainer = wrapWithContainer(contentView);
                if (slideContainer != null) {
                    return slideContainer;
                }
            }
        }

        return contentView;
    }

    /**
     * Inflates the page's layout, when the page names one.
     */
    @Nullable
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
        // A layout id of 0 inflates nothing and returns null; otherwise the view is inflated
        // without attaching it to container, because the fragment manager adds it.
        int layout = getLayoutId();
        return layout == 0 ? null : inflater.inflate(layout, container, false);
    }

    /**
     * The page's layout. Pages name it under any of these names; 0 means none.
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    /**
     * Chains to getLayoutRes, so a subclass may override any one of the three.
     */
    protected int getLayoutResId() {
        return getLayoutRes();
    }

    protected int getLayoutRes() {
        return 0;
    }

    @Override
    public void onDestroyView() {
        // Drops every pending result callback, so a result that comes back after the view is
        // recreated reaches only callbacks registered again.
        if (resultCallbacks != null) {
            resultCallbacks.clear();
        }
        super.onDestroyView();
        // loadingDialog
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.setOnDismissListener(null);
            loadingDialog.setOnCancelListener(null);
            loadingDialog = null;
        }

        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            waitDialog = null;
        }


        // receiver
        if (actionReceiver != null) {
            // getAppContext needs the activity, which is still attached during onDestroyView.
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }

        // network receiver
        if (networkReceiver != null) {
            networkReceiver.unregister();
            networkReceiver = null;
        }

        if (responseHandler != null) {
            // Removing all messages drops responses still queued, so they never reach
            // MessageCallback; a later onResponse builds a new handler.
            responseHandler.removeCallbacksAndMessages(null);
            responseHandler = null;
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * null counts as empty; a String follows StringUtils.isEmpty; a Collection or Map is empty at
     * size 0; any other object, such as Integer 0, is not empty.
     */
    public boolean isEmptyValue(Object obj) {
        if (obj == null) {
            return true;
        }

        if (obj instanceof String) {
            return StringUtils.isEmpty((String) obj);
        }

        if (obj instanceof Collection) {
            return ((Collection) obj).size() == 0;
        }
        if (obj instanceof Map) {
            return ((Map) obj).size() == 0;
        }

        return false;
    }

    public void finishWithJson(Object object) {
        Intent result = new Intent();
        // Like setResultObject, but serialized with JsonUtils instead of Utility.
        result.putExtra("text", JsonUtils.getInstance().toJson(object));
        finishWithResult(result);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page end uses fragmentName, which is null for classes without the annotation;
        // onResume mirrors this with page start.
        if (AppConfig.logicService.isAnalyticsEnabled()) {
            MobclickAgent.onPause(getActivity());
            MobclickAgent.onPageEnd(fragmentName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are forwarded to the shared PermissionManager instance for dispatch.
        PermissionManager.dispatchPermissionResult(requestCode, permissions, grantResults, PermissionManager.getInstance());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        // Denials go to PermissionManager together with the activity; grants need no action in the
        // base.
        PermissionManager.getInstance().handlePermissionsDenied(getActivity(), deniedPermissions);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {

    }

    /**
     * May be called on any thread. The response is posted to the main-thread handler with what 0;
     * while that handler is still null, it is sent once the handler exists on the main thread.
     */
    @Override
    public void onResponse(final Response response) {
        initHandler();
        if (responseHandler != null) {
            responseHandler.obtainMessage(0, response).sendToTarget();
        } else {
            MGApp.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    initHandler();
                    if (responseHandler != null) {
                        responseHandler.obtainMessage(0, response).sendToTarget();
                    }
                }
            });
        }
    }
    /**
     * Default false, which makes consumeErrorResponse consume nothing and sends every response on
     * to handleResponse.
     */
    protected boolean isResponseEnabled() {
        return false;
    }

    public void showCancelableMessage(CharSequence text) {

        // The user can cancel with the back key but not by touching outside.
        showLoadingDialog(text, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.logicService.isAnalyticsEnabled()) {
            MobclickAgent.onResume(getActivity());
            MobclickAgent.onPageStart(fragmentName);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isInDualPanel()) {
            // A clickable root consumes touches, so taps do not fall through to views stacked
            // beneath it in the panel.
            view.setClickable(true);
        }
    }

    /**
     * Overridden by the first commit's pages (false for panels shown inside another page, rooms and
     * the cloud classroom's publish page, which sends from its title bar); the base hides nothing.
     */
    protected boolean hasTitleBar() {
        return true;
    }

    public void showLoadingDialog(CharSequence msg, boolean cancelable, boolean touchOutsideCancel) {
        // Does nothing while detached, since the dialog needs the activity.
        if (!isAdded()) {
            return;
        }

        loadingShown = true;

        // The dialog and its two listeners are made once; later calls reuse it and only update the
        // cancel settings and the message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onLoadingDismissed();
                }
            });
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onLoadingCancelled();
                }
            });
        }

        // Cancel settings are set again on every call because the dialog is shared. A cancelable
        // dialog has its key listener cleared, removing any set earlier; a non-cancelable one goes
        // through UiUtils.disableDialogCancel.
        if (cancelable) {
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(touchOutsideCancel);
            loadingDialog.setOnKeyListener(null);
        } else {
            UiUtils.disableDialogCancel(loadingDialog);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void showLoadingRes(int resId, boolean cancelable) {
        showLoadingDialog(getString(resId), cancelable, false);
    }

    /**
     * Hook run from the dialog's dismiss listener; onDestroyView unhooks it.
     */
    protected void onLoadingDismissed() {
    }

    /**
     * Hook run from the dialog's cancel listener; onDestroyView unhooks it.
     */
    protected void onLoadingCancelled() {
    }

    public void setBackPressEnabled(boolean enable) {
        // Stores the inverse, so passing false blocks onSwipe.
        backPressBlocked = !enable;
    }

    public void showLoadingText(CharSequence msg, boolean cancelable) {
        showLoadingDialog(msg, cancelable, false);
    }

    public final String getFormattedString(int format, int resId) {
        // Formats the format resource with the text of resId as its only argument.
        return getString(format, getString(resId));
    }

    protected SwipeBackLayout wrapWithContainer(View contentView) {
        // The container gets this fragment as its swipe listener, so a finished swipe calls
        // onSwipe.
        SwipeBackLayout root = new SwipeBackLayout(contentView.getContext(), this);
        root.addView(contentView);
        return root;
    }

    protected ProgressDialog createProgressDialog(CharSequence msg, boolean cancelable) {
        // Builds a ProgressDialog but neither shows nor stores it; the caller owns it.
        ProgressDialog progressDialog = UIAction.createProgressDialog(getActivity());
        progressDialog.setMessage(msg);
        if (cancelable) {
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(null);
        } else {
            UiUtils.disableDialogCancel(progressDialog);
        }

        return progressDialog;
    }

    protected void handleFailedResponse(Response response) {
        // Shows the response's message through UIAction.
        showResponseError(response);
    }

    protected void handleResponse(Response response) {
        // Reached only for responses consumeErrorResponse left alone.
        if (!serverResponseEnabled) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        BaseResp2 resp = (BaseResp2) response.getData();

        // A missing body or any code other than 1 goes to handleServerError.
        if ((resp == null) || (resp.getCode() != 1)) {
            handleServerError(response, resp, requestId);
        } else {
            if (handleCodedResponse(response, resp, requestId)) {
                throw new UnsupportedOperationException();
            }
        }
    }

    protected final void showResponseError(Response response) {
        if (response != null) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }

    protected boolean consumeErrorResponse(Response response) {
        // Does nothing and returns false when isResponseEnabled is false, which is the default.
        if (response == null || !isResponseEnabled()) {
            return false;
        }
        Object object = response.getData();
        // A BaseResp2 with a code other than 1 is a failure. Non-null data of any other type
        // counts as success and falls through to return false.
        if (object instanceof BaseResp2) {
            BaseResp2 baseResp = (BaseResp2) response.getData();
            if (baseResp == null || baseResp.getCode() != 1) {
                if (loadingShown) {
                    dismissLoading();
                }
                handleFailedResponse(response);
                return true;
            }
        }

        // Null data is treated as a failure as well.
        if (object == null) {
            if (loadingShown) {
                dismissLoading();
            }
            handleFailedResponse(response);
            return true;
        }
        return false;
    }

    /**
     * 需要扩展的地方直接重写该方法
     *
     * @param data 需要监听的动作
     */
    public void onLocalBroadcast(Intent data) {
    }

    /**
     * Registers the shared receiver with a new filter for the given actions; registerLocalActions
     * does the same.
     */
    public void listenLocalActions(String... actions) {
        IntentFilter filter = new IntentFilter();

        // getAppContext below throws while detached, so call this only while the fragment has its
        // activity.
        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver();
        }

        for (String action : actions) {
            filter.addAction(action);
        }

        LocalBroadcastManager.getInstance(getAppContext())
                .registerReceiver(actionReceiver, filter);
    }

    /**
     * 输入框获取焦点并弹出软件键盘
     *
     * @param et 输入框
     */
    public void focusAndShowKeyboard(final EditText et) {
        // Focusable in touch mode lets requestFocus succeed while the device is in touch mode.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        // The TimerTask runs on the Timer's own thread 200 ms later and hands the work to the main
        // thread, which skips it once getActivity() no longer returns an activity.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                MGApp.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et, 0);
                        et.setSelection(et.getText().length()); // 将光标移动到文字结尾
                    }
                });
            }
        }, 200);
    }

    public void hideKeyboard(EditText editText) {
        // Throws if detached, since getActivity() is used directly.
        IBinder token = editText.getWindowToken();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    /** Hides the soft keyboard of this page's view. */
    protected void hideSoftInput() {
        ViewUtil.hideKeyboard(getView());
    }

    /**
     * 验证输入框输入或选择的内容
     *
     * @param obj   输入框或选择器的值
     * @param type  校验的类型(0:输入框校验；1:选择器校验)
     * @param resId 校验内容对应的字段ID
     * @return true:为空, false:不为空
     */
    public boolean validateInputRes(Object obj, int type, @StringRes int resId) {
        // With type 0 and an empty string, please_input_fmt is formatted with the field name from
        // resId and shown through showMessage; the true result tells the caller to stop.
        boolean tag = isEmptyValue(obj);
        if (tag) {
            String hintTemp;
            String hint;
            if (type == 0) {
                hintTemp = getString(R.string.please_input_fmt);
            } else {
                hintTemp = getString(R.string.please_select_fmt);
            }
            hint = getString(resId);
            showMessage(String.format(hintTemp, hint));
        }
        return tag;
    }


    /**
     * 验证输入框输入或选择的内容
     *
     * @param obj  输入框或选择器的值
     * @param type 校验的类型(0:输入框校验；1:选择器校验)
     * @param hint 校验内容对应的字段
     * @return true:为空, false:不为空
     */
    public boolean validateInputText(Object obj, int type, String hint) {
        // Like validateInputRes but takes the field name as text; any type other than 0 uses
        // please_select_fmt.
        boolean tag = isEmptyValue(obj);
        if (tag) {
            String hintTemp;
            if (type == 0) {
                hintTemp = getString(R.string.please_input_fmt);
            } else {
                hintTemp = getString(R.string.please_select_fmt);
            }
            showMessage(String.format(hintTemp, hint));
        }
        return tag;
    }

    /**
     * 注册本地广播
     *
     * @param actions action
     */
    public void registerLocalActions(String... actions) {
        // Same steps as listenLocalActions; both share one receiver, so onDestroyView unregisters
        // everything at once.
        IntentFilter filter = new IntentFilter();

        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver();
        }

        for (String action : actions) {
            filter.addAction(action);
        }

        LocalBroadcastManager.getInstance(getAppContext())
                .registerReceiver(actionReceiver, filter);

    }

    public void startActivityWithCallback(Intent intent,
                                          int requestCode,
                                          ResultCallback callback) {
        // The map is created on first use.
        if (resultCallbacks == null) {
            resultCallbacks = new LinkedHashMap<Integer, ResultCallback>();
        }

        // The first callback for a request code wins; a later one for the same code is ignored
        // until onDestroyView clears the map, though the activity still starts.
        if (resultCallbacks.get(requestCode) == null) {
            resultCallbacks.put(requestCode, callback);
        }

        startActivityForResult(intent, requestCode);
    }


    /**
     * Adds nothing to ResultCallback; either type can be passed to startActivityWithCallback.
     */
    public interface ActivityResultCallback extends ResultCallback {
    }
}

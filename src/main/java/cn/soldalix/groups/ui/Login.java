/*
 * Entry activity for login. onCreate asks SecurityUtil whether the device is rooted. If it is, a
 * dialog offers to exit the process or to continue; otherwise showLoginPage runs directly.
 * showLoginPage jumps to the main activity when a non-visitor auto-login account exists. If not,
 * it places the class-tree login fragment or the ordinary login fragment in content_frame and
 * clears notifications. onStop shows a message when the top task's top activity belongs to another
 * app that is not a system app.
 */
package cn.soldalix.groups.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.NotificationHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ClassTreeLoginFragment;
import cn.soldalix.groups.ui.fragment.LoginFragment;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.SecurityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * Login Activity
 */
public class Login extends MGBaseFragmentActivity {

    /**
     * Every intent factory in this class starts from this one, so "status_bar_not_transparent" is
     * true on all of them.
     */
    public static Intent createBaseIntent(Context context) {
        return new Intent(context, Login.class)
                .putExtra("status_bar_not_transparent", true);
    }

    /**
     * setFlags replaces any earlier flags with CLEAR_TOP alone. createClearTaskIntent adds
     * NEW_TASK as well, which a start from a non-activity context requires.
     */
    public static Intent createNewTaskIntent(Context context) {
        return createBaseIntent(context).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static Intent createClearTaskIntent(Context context) {
        return createBaseIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private void showLoginPage() {
        // Both conditions must hold to skip the login page: the user is not a visitor, and
        // hasAutoLoginTwo finds a stored account.
        if(!UserInfo.getInstance().visitor && ContentQueries.LoginAccount.hasAutoLoginTwo(this)) {//已登录
            startActivity(MGApp.getInstance().getMainActivityIntent(this, true));
            finish();
            // The login page's fragment would forget the session that main opens with.
            return;
        }
        setContentView(R.layout.content_frame);
        //如果是分级登录界面
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
        if(CommUtils.isClassTreeLogin()){
            // The fragment has no tag; one is added only when content_frame holds none, such as
            // one restored from saved state.
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, ClassTreeLoginFragment.newInstance()).commit();
        }else {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, LoginFragment.newInstance()).commit();
        }
        }
        // Clears notifications through NotificationHelper, then cancels the notification with id
        // 4101 through NotificationManagerCompat.
        NotificationHelper.clearAllNotifications(getApplicationContext());
        NotificationManagerCompat.from(Login.this).cancel(4101);

    }

    @Override
    protected boolean isSkipAuth() {
        return true;
    }

    /**
     * Answers true to the base activity's hasFinishAction hook.
     */
    @Override
    protected boolean hasFinishAction() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SecurityUtil.isRooted()) {
            AlertDialogExt dialog = UIAction.createCustomDialog(this);
            dialog.setMessageResId(R.string.root_hint);
            dialog.setTitle(R.string.warn_hint);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // System.exit(0) ends the whole process, not just this activity.
                    System.exit(0);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On the rooted path the content view and the fragment are set only after OK
                    // is pressed.
                    showLoginPage();
                }
            });
            dialog.show();
        } else {
            showLoginPage();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (Utility.isCollectionEmpty(tasks)) {
            return;
        }
        // The checks run in order. If the top package is this app, nothing is shown. If it is
        // another app that Utility.isSystemApp accepts, nothing is shown either. For any other
        // app, alam_fmt is formatted with app_name and shown.
        String currentPackageName = tasks.get(0).topActivity.getPackageName();
        String packageName = getPackageName();
        if (StringUtils.isEqual(packageName, currentPackageName)) {
            return;
        }
        if (!StringUtils.isEqual(packageName, currentPackageName)
                && Utility.isSystemApp(this, currentPackageName)) {
            return;
        }
        showMessage(getString(R.string.alam_fmt, getString(R.string.app_name)));
    }
    // The names below are the ones the callers use; each writes the extras of the helper it calls.

    public static Intent newIntent(Context context) {
        return createBaseIntent(context);
    }

    /**
     * createIntent and newIntent give the base intent with no flags, the same as createBaseIntent.
     */
    public static Intent createIntent(Context context) {
        return createBaseIntent(context);
    }
}

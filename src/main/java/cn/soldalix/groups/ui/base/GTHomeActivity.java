/*
 * Abstract base activity that initialises the push service through MGApp when created and
 * registers a local broadcast receiver for "jump_im_session". When that broadcast arrives,
 * disableNfcForeground starts NormalActivity in a new task. On each resume, if enableNfcForeground
 * returns true (the default), CommUtils.openMessageTarget is called with the activity's token. The
 * receiver is unregistered in onDestroy.
 */
package cn.soldalix.groups.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.ui.NormalActivity;

public abstract class GTHomeActivity extends MGBaseFragmentActivity {

    private JumpBroadCastReceiver receiver;

    protected void setupNfcFilters() {
        // The null check keeps a repeated call from registering a second receiver on the same
        // instance.
        if (receiver == null) {
            receiver = new JumpBroadCastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("jump_im_session");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
        }
    }

    public class JumpBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("jump_im_session".equals(action)) {
                disableNfcForeground();
            }
        }
    }

    private void unregisterJumpReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        }
    }

    protected void disableNfcForeground() {
        Intent i = NormalActivity.createIntent(getApplicationContext());
        // The intent is built from the application context, and the new-task flag starts
        // NormalActivity in a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    protected boolean enableNfcForeground() {
        return true;
    }

    protected void initNfc() {
        MGApp.initPushService(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNfc();
        setupNfcFilters();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterJumpReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses return false from enableNfcForeground to skip opening the message target on
        // resume.
        if (enableNfcForeground()) {
            CommUtils.openMessageTarget(getApplicationContext(), getToken());
        }
    }
}

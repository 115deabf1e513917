/*
 * Base Activity with toast shortcuts, per-language resources and lifecycle fan-out.
 * attachBaseContext wraps the incoming context with the language from AppPreferences when the SDK
 * check passes. Each lifecycle override first calls super and then forwards the event to every
 * ActivityCallback in listeners. The list may be null or empty, and each loop checks for both
 * first. onDestroy notifies the listeners and then clears the list, so no callback outlives the
 * activity.
 */
package cn.soldalix.groups.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.utils.locale.LocaleUtil;
import cn.soldalix.groups.utils.ToastUtil;

import java.util.ArrayList;

abstract class HookedActivity extends Activity {

    /**
     * Looks up the string resource and shows it through ToastUtil.showLong with the application
     * context.
     */
    public void showShortToast(int resId) {
        ToastUtil.showLong(getApplicationContext(),getString(resId));
    }

    /**
     * Forwards to showToastText.
     */
    public void showMessage(CharSequence text) {
        showToastText(text);
    }

    /**
     * Forwards to showShortToast.
     */
    public void showToast(int resId) {
        showShortToast(resId);
    }

    public void showToastText(CharSequence text) {
        ToastUtil.showLong(getApplicationContext(),text);
    }

    /**
     * Looks up the string resource and shows it through ToastUtil.showShort.
     */
    public void showLongToast(int resId) {
        ToastUtil.showShort(getApplicationContext(),getString(resId));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is read from newBase because the activity has no base context of its own
        // until super.attachBaseContext returns.
        if (Build.VERSION.SDK_INT >= 0x18) {
            super.attachBaseContext(LocaleUtil.wrap(newBase, AppPreferences.getLanguage(newBase)));
        } else {
            super.attachBaseContext(newBase);
        }
    }
    /**
     * Stays null until something fills it; every forwarding method below checks for null.
     */
    private ArrayList<ActivityCallback> listeners;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(listeners != null && !listeners.isEmpty()) {
            for(ActivityCallback callback: listeners){
                callback.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks get onDestroy before the list is cleared; clearing afterwards drops the
        // references even when the list was already empty.
        if(listeners != null) {
            if(!listeners.isEmpty()) {
                for(ActivityCallback callback: listeners){
                    callback.onDestroy();
                }
            }
            listeners.clear();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(listeners != null && !listeners.isEmpty()) {
            for(ActivityCallback callback: listeners){
                callback.onNewIntent(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(listeners != null && !listeners.isEmpty()) {
            for(ActivityCallback callback: listeners){
                callback.onPause();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(listeners != null && !listeners.isEmpty()) {
            for(ActivityCallback callback: listeners){
                callback.onRestart();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(listeners != null && !listeners.isEmpty()) {
            for(ActivityCallback callback: listeners){
                callback.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(listeners != null && !listeners.isEmpty()) {
            for(ActivityCallback callback: listeners){
                callback.onResume();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(listeners != null && !listeners.isEmpty()) {
            for(ActivityCallback callback: listeners){
                callback.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(listeners != null && !listeners.isEmpty()) {
            for(ActivityCallback callback: listeners){
                callback.onStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(listeners != null && !listeners.isEmpty()) {
            for(ActivityCallback callback: listeners){
                callback.onStop();
            }
        }
    }
}

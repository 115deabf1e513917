/*
 * Wraps LocalBroadcastManager for fragments. Constructing an MGReceiver registers it right away
 * for the given actions, using the host's app context, and onReceive passes each matching intent
 * to the listener along with the request code. The static senders build an intent for an action,
 * add a "text" extra or let a callback fill the intent, and broadcast it within the app through
 * MGApp's instance. Callback, OnReceiveListener, IntentBuilder and the send overloads are other
 * names that forward to the same listener and senders.
 */
package cn.soldalix.groups.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.ui.base.BaseFragment2;

public class MGReceiver extends BroadcastReceiver {

    /**
     * The host supplies the context for registering and unregistering, and it must be non-null for
     * callbacks to be delivered.
     */
    private BaseFragment2 host;
    private final IndexedIntentListener listener;
    private Integer requestCode;

    public static interface IndexedIntentListener {
        /**
         * Called when an intent is being received.
         * @param intent Intent being received.
         * 
         * @param requestCode The request code given to the constructor,
         *                or 0 if none was given.
         */
        void onIntentResult(Intent intent, int requestCode);
    }

    /**
     * 使用 LocalBroadcastManager 实现组播标识
     */
    public MGReceiver(BaseFragment2 host, IndexedIntentListener listener,
                      String... actions) {
        this.host = host;
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        LocalBroadcastManager.getInstance(host.getAppContext())
                .registerReceiver(this, filter);
    }

    /**
     * This must be called when the host goes away, because registration happens in the constructor
     * and nothing else here removes it.
     */
    public void unregister() {
        LocalBroadcastManager.getInstance(host.getAppContext())
                .unregisterReceiver(this);
    }

    public MGReceiver(BaseFragment2 host, Integer requestCode,
                      IndexedIntentListener listener,
                      String... actions) {
        this.host = host;
        this.requestCode = requestCode;
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        LocalBroadcastManager.getInstance(host.getAppContext())
                .registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs on the main thread, where LocalBroadcastManager delivers asynchronous
        // broadcasts; a null requestCode, as left by the first constructor, is reported as 0.
        if (host != null && listener != null)
            listener.onIntentResult(intent, requestCode == null ? 0 : requestCode);
    }

    /**
     * 发送 Text 类型的广播
     */
    public static void sendTextBroadcast(String action, String text) {
        Intent intent = new Intent(action);
        intent.putExtra("text", text);
        LocalBroadcastManager.getInstance(MGApp.getInstance()).sendBroadcast(intent);
    }

    /**
     * 发送 Integer 类型的广播
     */
    public static void sendIntBroadcast(String action, int integer) {
        Intent intent = new Intent(action);
        // The int goes under the same "text" key that sendTextBroadcast uses, so receivers must
        // read it with getIntExtra.
        intent.putExtra("text", integer);
        LocalBroadcastManager.getInstance(MGApp.getInstance()).sendBroadcast(intent);
    }

    public static void sendConfiguredBroadcast(String action, IntentConfigurer configurer) {
        Intent i = new Intent(action);
        // A null configurer sends the bare action with no extras.
        if (configurer != null)
            configurer.configure(i);
        LocalBroadcastManager.getInstance(MGApp.getInstance()).sendBroadcast(i);
    }

    public interface IntentConfigurer {
        void configure(Intent intent);
    }

    /**
     * sendBroadcast
     */
    public static void sendIntent(Intent intent) {
        LocalBroadcastManager.getInstance(MGApp.getInstance()).
                sendBroadcast(intent);
    }

    // The names below are the other forms the callers use for the listener and senders above.

    public interface Callback extends IndexedIntentListener {
        /**
         * Implement this instead of onIntentResult; the default onIntentResult forwards to it with
         * the same arguments.
         */
        void onReceive(Intent intent, int requestCode);

        @Override
        default void onIntentResult(Intent intent, int requestCode) {
            onReceive(intent, requestCode);
        }
    }

    public interface OnReceiveListener extends Callback {
    }

    public interface IntentBuilder {
        void onBuild(Intent intent);
    }

    /**
     * Adapts an IntentBuilder to IntentConfigurer; builder is called without a null check, so it
     * must not be null.
     */
    public static void send(String action, final IntentBuilder builder) {
        sendConfiguredBroadcast(action, new IntentConfigurer() {
            @Override
            public void configure(Intent intent) {
                builder.onBuild(intent);
            }
        });
    }

    public static void sendBroadcast(String action, IntentConfigurer configurer) {
        sendConfiguredBroadcast(action, configurer);
    }

    public static void sendBroadcast(String action, int value) {
        sendIntBroadcast(action, value);
    }
}

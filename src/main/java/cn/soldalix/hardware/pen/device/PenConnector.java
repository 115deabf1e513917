/*
 * Singleton around the pen SDK agent. getPenSdk lazily creates the agent and a PenSignalImpl
 * handler under a lock, then installs a dynamic proxy as the SDK's signal listener. The proxy
 * re-posts each SDK callback to BackgroundExecutor and delivers it to the handler and then to
 * every registered listener. connect, disconnect, isBound and disconnectDevice return false or do
 * nothing until getPenSdk or getPenHandler has run once. connect also records the device, passes
 * its mac and user id to the handler, and reports the outcome to the optional ConnectCallback.
 */
package cn.soldalix.hardware.pen.device;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.async.BackgroundExecutor;
import cn.soldalix.hardware.pen.PenSignalCallback;
import cn.soldalix.hardware.pen.PenSignalImpl;

import com.tqltech.tqlpencomm.PenCommAgent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PenConnector {

    /**
     * Holder idiom: the instance is built when InstanceHolder is first loaded, which happens on
     * the first call here.
     */
    public static PenConnector getInstance() {
        return InstanceHolder.instance;
    }

    private PenConnector() {
        // Copy-on-write, so the background dispatch loop can iterate while listeners are added or
        // removed from other threads without a ConcurrentModificationException.
        listeners = new CopyOnWriteArrayList<>();
    }

    /** 设备信息 */
    private BleDevice bindInfo;

    /**
     * Volatile for the double-checked lock below. penSdk is assigned only after penHandler is
     * built, so a thread that sees it non-null on the fast path also sees the handler.
     */
    private volatile PenCommAgent penSdk;
    private PenSignalImpl penHandler;

    public PenCommAgent getPenSdk() {
        if (penSdk == null) {
            synchronized (PenConnector.this) {
                if (penSdk == null) {
                    PenCommAgent sdk = PenCommAgent.GetInstance(MGApp.getInstance());
                    penHandler = new PenSignalImpl(sdk);
                    penSdk = sdk;
                    // The listener is installed after penSdk is assigned, because
                    // registerSdkListener calls penSdk.setTQLPenSignalListener.
                    registerSdkListener(penHandler);
                }
            }
        }
        return penSdk;
    }

    public PenSignalImpl getPenHandler() {
        if (penHandler == null) {
            synchronized (PenConnector.this) {
                if (penHandler == null) {
                    // The handler is only ever created as a side effect of getPenSdk.
                    getPenSdk();
                }
            }
        }
        return penHandler;
    }

    /**
     * 是否进行连接
     */
    public boolean connect(BleDevice device) {
        // Returns false unless getPenSdk ran earlier; the device is not stored in that case.
        if (penSdk == null || device == null) {
            return false;
        }
        bindInfo = device;
        penHandler.setMac(bindInfo.mac);
        penHandler.setUserId(bindInfo.userId);
        boolean isConn = penSdk.connect(device.mac);
        if (connectCallback != null) {
            // The callback gets the SDK's raw result, true or false, together with the stored
            // device's bind flag, user id and mac.
            connectCallback.onConnectResult(isConn, bindInfo.isBindConnect, bindInfo.userId, bindInfo.mac);
        }
        FileLogger.debug("VPenHelper", "connect to vpen rs= " + isConn);
        return isConn;
    }

    public void disconnect() {
        // Disconnects only the device last passed to connect; bindInfo is not cleared, so repeated
        // calls target the same mac.
        if (penSdk == null || bindInfo == null) {
            return;
        }

        penSdk.disconnect(bindInfo.mac);
    }

    public boolean isBound(String mac) {
        if (penSdk == null) {
            return false;
        }

        return penSdk.isConnect(mac);
    }

    public void disconnectDevice(String mac) {
        if (penSdk == null) {
            return;
        }

        penSdk.disconnect(mac);
    }

    /**
     * Holds the PenSignalCallback objects added below, in insertion order, and each one receives
     * every SDK event.
     */
    private List<com.tqltech.tqlpencomm.listener.TQLPenSignal> listeners;

    public void removeListener(PenSignalCallback listener) {
        listeners.remove(listener);
    }

    public void addListener(PenSignalCallback listener) {
        // The contains check keeps one entry per listener, judged by equals, so a listener is
        // never called twice for one event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 注册动态代理
     */
    private void registerSdkListener(final PenSignalImpl handler) {

        // 注册tq
        Object proxy = Proxy.newProxyInstance(
                PenConnector.class.getClassLoader(),
                new Class[]{com.tqltech.tqlpencomm.listener.TQLPenSignal.class},
                new InvocationHandler() {
                    // The SDK's call returns as soon as the work is queued; the handler and
                    // listeners run later on the background executor.
                    @Override
                    public Object invoke(final Object proxy, final Method method, final Object[] args) {
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The handler runs first, then the listeners in the order they
                                // were added. Each call has its own catch, so one that throws
                                // does not stop the event from reaching the others.
                                try {
                                    if (handler != null) {
                                        method.invoke(handler, args);
                                    }
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }

                                // Iterates a snapshot of the list, so a listener removed during
                                // dispatch may still get this event.
                                for (com.tqltech.tqlpencomm.listener.TQLPenSignal iterator : PenConnector.this.listeners) {
                                    try {
                                        method.invoke(iterator, args);
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        return null;
                    }
                });
        // The cast holds because the proxy implements exactly TQLPenSignal.
        penSdk.setTQLPenSignalListener((com.tqltech.tqlpencomm.listener.TQLPenSignal) proxy);
    }

    /** 连接结果回调 */
    private ConnectCallback connectCallback;

    public void setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    /**
     * Implemented by callers of setConnectCallback and called once per connect attempt that
     * reaches the SDK.
     */
    public interface ConnectCallback {
        void onConnectResult(boolean isConnected, boolean isBindConnect, String userId, String mac);
    }

    public static class InstanceHolder {
        private static PenConnector instance = new PenConnector();
    }
}

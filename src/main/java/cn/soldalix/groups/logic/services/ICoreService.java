/*
 * Declares the calls that other code makes on the core service, and a Stub base that the service
 * extends so it can act as its own binder. A caller passes the IBinder it received to
 * Stub.asInterface, which returns that same object cast to ICoreService when it was built from a
 * Stub.
 */
package cn.soldalix.groups.logic.services;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.soldalix.groups.ServiceCallback;

/**
 * The core service's binder interface. The service runs in the app's process, so the binder is
 * the implementation itself and {@link Stub#asInterface} hands it back as is.
 */
public interface ICoreService extends IInterface {

    void registerCallback3(ServiceCallback callback) throws RemoteException;

    void unregisterCallback3(ServiceCallback callback) throws RemoteException;

    void stopWork() throws RemoteException;

    void removeItem(String message) throws RemoteException;

    void setForeground(boolean connected) throws RemoteException;

    void updateRecord(String ref, String updateValues, String fileId, String thumbFileId) throws RemoteException;

    boolean enableService(boolean userLogout) throws RemoteException;

    void saveRecord(long intentId, String ref, String updateValues, String filePaths, String ext,
                    String filePath, boolean requireSync) throws RemoteException;

    void notifyEvent(String ref, String updateValues, String filePaths) throws RemoteException;

    long resolveId(long downloadId) throws RemoteException;

    void setComponent(ComponentName cn) throws RemoteException;

    int insertRecord(String account, String cipher, String groupId, String type, String p,
                     boolean checkPrimary, String c) throws RemoteException;

    abstract class Stub extends Binder implements ICoreService {

        /**
         * The same string must reach attachInterface and queryLocalInterface; if the two differ,
         * asInterface finds nothing and returns null.
         */
        private static final String DESCRIPTOR = "cn.soldalix.groups.logic.services.ICoreService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * There is no proxy class. A null binder, or one whose local lookup gives nothing, such as
         * a binder from another process, yields null, so callers must check the result.
         */
        public static ICoreService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICoreService ? (ICoreService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package cn.soldalix.groups;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * What the core service reports back to the app: broadcasts to pass on, download progress, task
 * results and the app's state.
 */
public interface ServiceCallback {

    void onCallback(Intent intent) throws RemoteException;

    void onProgressChanged(String ref, long taskId, long downloadId, long size) throws RemoteException;

    void onResult(String ref, int result, Bundle data) throws RemoteException;

    int getState() throws RemoteException;
}

/*
 * Copies one file off the main thread. When the copy succeeds, it broadcasts a media-scanner
 * request for the new file and shows an optional message. scan passes [source, destination,
 * message] to doInBackground, which returns that same array on success or null otherwise.
 * onPostExecute therefore reads the destination at index 1 and the message at index 2. A progress
 * dialog opens in onPreExecute when enabled and closes on completion or cancellation, so the
 * setters take effect only if called before scan.
 */
package cn.soldalix.groups.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

public class MediaScanTask extends AsyncTask<String, Void, String[]> {

    private Context context;
    private String message;
    private boolean showProgress;
    private ProgressDialog progressDialog;

    public MediaScanTask(Context context) {
        this.context = context;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    protected void onPostExecute(String[] result) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // null means bad arguments or a failed copy; nothing is broadcast and no message is shown.
        if (result == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(result[1]));
        intent.setData(uri);
        context.sendBroadcast(intent);

        String msg = result[2];
        if (msg != null) {
            ToastUtil.showLong(context, msg);
        }
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = UIAction.createProgressDialog(context);
            // The message is null when setMessage was not called first.
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void scan(String filepath, String newfile, String msg) {
        // An AsyncTask instance runs only once, so each copy needs a new MediaScanTask.
        AsyncRunner.execute(this, new String[]{filepath, newfile, msg});
    }

    @Override
    protected String[] doInBackground(String... params) {
        // Exactly three values are required; any other count yields null.
        if (params == null || params.length != 3) {
            return null;
        }
        String filepath = params[0];
        String newfile = params[1];
        if (StringUtils.isEmpty(filepath) || StringUtils.isEmpty(newfile)) {
            return null;
        }

        //复制文件
        if (IoUtils.copyFile(new File(filepath), new File(newfile))) {
            // Returning params keeps the destination and message for onPostExecute.
            return params;
        }
        return null;
    }

    // The names below are the other forms the callers use for the setters and scan above.

    public void setShowDialog(boolean showDialog) {
        setShowProgress(showDialog);
    }

    public void setDialogMessage(String message) {
        setMessage(message);
    }

    public void setProgressMessage(String message) {
        setMessage(message);
    }

    public void copyFile(String filepath, String newfile, String msg) {
        scan(filepath, newfile, msg);
    }
}

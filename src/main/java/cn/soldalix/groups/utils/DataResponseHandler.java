/*
 * Uploads a set of local files one at a time through FileManager, collects what the server returns
 * for each, then reports to a ResultCallback. The constructor starts the first upload. Each
 * response is posted through a Handler back to the thread that built the object and checked in
 * handleResponse. On success the file is removed from requestParams, stored in results keyed by
 * its path, and requestNext runs until the map is empty. The first failed or malformed response
 * calls onError and ends the chain, so no further files are sent.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;

import java.util.HashMap;

/**
 * 依次上传文件并汇总结果
 */
public class DataResponseHandler implements Handler.Callback, Response.ResponseListener {

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that runs the
     * constructor; that thread must have one.
     */
    private Handler handler;

    private FileManager repository;

    private BaseFragment2 fragment;
    private Context context;

    /**
     * Stays null until the first successful upload, so if requestParams starts empty, onResult
     * receives null.
     */
    private HashMap<String, FileResp.FileInfo> results;

    /**
     * Pending uploads whose values are the local paths to send; the caller's map is emptied in
     * place as files succeed.
     */
    private HashMap<String, String> requestParams;

    private ResultCallback callback;

    public interface ResultCallback {
        void onResult(HashMap<String, FileResp.FileInfo> results);

        void onError();
    }

    public DataResponseHandler(Context context, BaseFragment2 fragment, HashMap<String, String> requestParams, ResultCallback callback) {
        handler = new Handler(this);
        this.context = context;
        this.requestParams = requestParams;
        this.callback = callback;
        requestNext();
        this.fragment = fragment;
    }

    private FileManager getRepository() {
        if (null == repository) {
            repository = FileManager.getInstance(context.getApplicationContext());
        }
        return repository;
    }

    private void requestNext() {
        if (null == requestParams || requestParams.isEmpty()) {
            if (null != callback) {
                callback.onResult(results);
            }
            return;
        }
        // Takes whichever entry the HashMap iterates first, so files are not uploaded in insertion
        // order.
        String file = requestParams.entrySet().iterator().next().getValue();
        getRepository().upload(file, null, null, null, new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        handleResponse((Response) msg.obj);
        return true;
    }

    @Override
    public void onResponse(Response response) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    /**
     * 处理请求返回的结果
     *
     * @param response 请求结果
     */
    public void handleResponse(Response response) {
        // A response that arrives after the fragment is detached is dropped, which also stops the
        // chain without calling either callback method.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        // Only responses with this request id are handled; any other response is ignored.
        if(request.getRequestId() == 768) {
            FileResp resp = (FileResp)response.getData();
            if (resp == null || resp.getCode() != 1) {
                if (null != callback) {
                    callback.onError();
                }
                return;
            }
            FileResp.FileInfo file = resp.getFile();
            if (file == null || StringUtils.isEmpty(file.getId())) {
                if (null != callback) {
                    callback.onError();
                }
                return;
            }
            // The path comes from the request, not from the map. Example: with {"a": "/sd/x.jpg"},
            // the path "/sd/x.jpg" is not a key, so values().remove drops the entry "a". results
            // then maps "/sd/x.jpg" to the returned info, and requestNext finds the map empty and
            // calls onResult.
            String path = ((FileManager.FileRequestData)request.getData()).getPath();
            if (requestParams.containsKey(path)) {
                requestParams.remove(path);
            } else {
                requestParams.values().remove(path);
            }
            if (null == results) {
                results = new HashMap<>();
            }
            results.put(path, file);
            requestNext();
        }


    }
}

/*
 * Drives picking an image by camera or gallery, with an optional crop and an upload, through a
 * chain of host callbacks. show() opens a two-option dialog, and a choice asks PermissionManager
 * for permissions. The host reports the grant to onPermissionsGranted, which launches the capture
 * or pick activity. The host then forwards the activity result to handleActivityResult, which
 * either hands the path to SelectionListener or launches a crop and hands over its output.
 * pendingIntent carries state from each launch to its result, and uploads come back through
 * onResponse, a Handler and handleUploadResponse to ResultCallback.
 */
package cn.soldalix.groups.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.view.OptionsDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片, 拍照
 */
public class ImagePickerHelper implements OptionsDialog.OnItemSelectedListener, Response.ResponseListener {

    /**
     * Created lazily by show() and dropped by cancel().
     */
    private OptionsDialog actionSheet;

    private Context context;
    private Fragment fragment;

    /**
     * Holds the last intent launched. ImageDownloader.getImagePath reads it together with the
     * result data to find the image, so it must not be replaced between a launch and its result.
     */
    private Intent pendingIntent;

    /** 对话框选项的自定义文字 */
    private CharSequence chooseText;
    private CharSequence captureText;

    /**
     * Set only by cancel() and never reset, so once cancelled this helper ignores every later
     * upload response.
     */
    private boolean finished;

    /**
     * Crop settings, where zero means unset; see the branch choice in handleActivityResult.
     */
    private int aspectX;
    private int aspectY;
    private int outputWidth;
    private int outputHeight;

    private boolean cropEnabled = true;

    private SelectionListener selectionListener;
    private ResultCallback resultCallback;

    /**
     * Created on the first upload and bound to that thread's Looper, so upload results are handled
     * on the thread that started the upload.
     */
    private Handler handler;

    public ImagePickerHelper(Context context, Fragment fragment, SelectionListener selectionListener, ResultCallback resultCallback) {
        this.context = context;
        this.fragment = fragment;
        this.selectionListener = selectionListener;
        this.resultCallback = resultCallback;
    }

    /**
     * 设置启用图片裁剪
     * @param cropEnabled true, 启用图片裁剪, false 禁用图片裁剪
     */
    public void setCropEnabled(boolean cropEnabled) {
       this.cropEnabled = cropEnabled;
    }

    /**
     * 设置输出宽和高的大小。
     * 宽和高要同时设置。
     * @param outputWidth 宽。
     * @param outputHeight 高。
     */
    public void setOutputSize(int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    @Override
    public void onResponse(Response response) {
        // Responses that arrive before any upload has created the handler are dropped; the rest
        // are posted as message 0 and handled in MessageCallback.
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    /**
     * 显示选择图片(拍照，图库)的对话框
     */
    @SuppressWarnings({"deprecation"})
    public void show() {
        // Item ids 2 (capture) and 1 (choose) are the values onItemSelected switches on. The
        // dialog is built once and reused until cancel() clears it.
        if (actionSheet == null) {
            actionSheet = new OptionsDialog(context);
            actionSheet.setOnItemSelectedListener(this);

            actionSheet.addItem(2, captureText == null ? context.getString(R.string.capture_image) : captureText);
            actionSheet.addItem(1, chooseText == null ? context.getString(R.string.choose_image) : chooseText);
        }

        if (!actionSheet.isShowing()) {
            actionSheet.show();
        }
    }

    /**
     * 启动一个intent
     * @param intent intent
     * @param requestCode requestCode
     */
    private void launchIntent(Intent intent, int requestCode) {
        // A fragment host takes precedence over the context. With neither a fragment nor an
        // Activity context nothing is launched and no error is shown.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context != null && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    private void showErrorToast(int msgId) {
        // The first matching host shows the message, and a plain context falls back to ToastUtil.
        if (fragment instanceof BaseFragment2) {
            ((BaseFragment2) fragment).showToastRes(msgId);
        } else if (context instanceof MGBaseFragmentActivity) {
            ((MGBaseFragmentActivity) context).showToast(msgId);
        } else if (context instanceof MGBaseActivity) {
            ((MGBaseActivity) context).showToast(msgId);
        } else {
            ToastUtil.showShort(context, context.getString(msgId));
        }
    }

    @Override
    public void onItemSelected(final OptionsDialog actionSheet, final OptionsDialog.OptionItem item) {
        // Only a BaseFragment2 host can request permissions, so with an Activity-only host a
        // selection does nothing. Request codes 112 (storage) and 111 (camera plus storage) come
        // back as the task in onPermissionsGranted.
        if (actionSheet == this.actionSheet && fragment instanceof BaseFragment2) {
            switch (item.getId()) {
                case 1:
                    final BaseFragment2 baseFragment = (BaseFragment2) this.fragment;
                    PermissionManager permissionManager = PermissionManager.getInstance();
                    permissionManager.setRequestCode(Short.valueOf((short) 112));
                    permissionManager.setFinishOnCancel(false);
                    permissionManager.requestPermissionsFromFragment(baseFragment, Manifest.permission.READ_EXTERNAL_STORAGE);
                    break;
                case 2:
                    final BaseFragment2 baseFragment2 = (BaseFragment2) this.fragment;
                    final PermissionManager permissionManager2 = PermissionManager.getInstance();
                    permissionManager2.setRequestCode(Short.valueOf((short) 111));
                    permissionManager2.setFinishOnCancel(false);
                    permissionManager2.requestPermissionsFromFragment(baseFragment2, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
                    break;
            }
        }
    }

    /**
     * The host calls this once permissions are granted. Both (camera and storage) pick capture;
     * the gallery's request (112) picks the gallery; a capture with one of them denied does nothing.
     */
    public void onPermissionsGranted(int task, List<String> perms) {
        // 两项权限 (相机, 存储) 表示拍照, 图库的请求 (112) 为从图库选择
        if (perms.size() == 2) {
            if (!Utility.checkSdCardAvailable(context)) {
                return;
            }

            // The photo goes to a temp file in the app cache; when CommUtils.isAtLeastNougat()
            // holds, the path is also put in the intent as "path".
            File file = ImageUtils.createTempFile(null);
            String captureImageFile = file.getPath();
            pendingIntent = ImageUtils.createCaptureIntent(captureImageFile);
            if (CommUtils.isAtLeastNougat()) {
                pendingIntent.putExtra("path", captureImageFile);
            }
            // Launch failures are reported by a toast rather than thrown.
            try {
                launchIntent(pendingIntent, 7001);
            } catch (Exception e) {
                showErrorToast(R.string.action_failed);
            }
        } else if (task == 112) {
            if (!Utility.checkSdCardAvailable(context)) {
                return;
            }
            pendingIntent =ImageUtils.createPickImageIntent();
            try {
                launchIntent(pendingIntent, 7002);
            } catch (Exception e) {
                showErrorToast(R.string.action_failed);
            }

        }
    }

    /**
     * 处理 Activity 的回调
     * @param requestCode 请求码
     * @param resultCode 结果
     * @param data 意图数据
     */
    public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed results are ignored without a message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // 7001: 拍照, 7002: 图库
            case 7001:
            case 7002: {

                // Capture and gallery results both resolve the path from pendingIntent and the
                // data. A null, empty or nonexistent path ends the flow with an error toast.
                String path = ImageDownloader.getImagePath(context, pendingIntent, data);
                if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                    showErrorToast(R.string.action_failed);
                    return;
                }
                if (!cropEnabled) {
                    if (selectionListener != null) {
                        selectionListener.onImageSelected(this, path);
                    }
                } else {
                    File file = new  File(path);
                    // If aspect and size are both set, the crop uses them; with aspect only there
                    // is no fixed output size; otherwise it is a 1:1 crop to 640x640. For example,
                    // setOutputSize(300, 300) without an aspect ratio still gives 640x640. A
                    // captured photo is cropped over its own temp file, while a gallery image is
                    // cropped into a new temp file.
                    if (aspectX > 0 && aspectY > 0 && outputWidth > 0 && outputHeight > 0) {
                        // 指定输出尺寸
                        pendingIntent = ImageUtils.createCropIntentWithSize(context, Uri.fromFile(file), aspectX, aspectY,
                                outputWidth, outputHeight,
                                requestCode == 7001 ? file : ImageUtils.createTempFile(null));
                    } else if (aspectX > 0 && aspectY > 0) {
                        pendingIntent = ImageUtils.createCropIntent(context, Uri.fromFile(file), aspectX, aspectY,
                                requestCode == 7001 ? file : ImageUtils.createTempFile(null));
                    } else {
                        pendingIntent = ImageUtils.createCropIntentWithSize(context, Uri.fromFile(file), 1, 1,
                                640, 640,
                                requestCode == 7001 ? file : ImageUtils.createTempFile(null));
                    }
                    // Only ActivityNotFoundException is caught here, unlike the other launches.
                    try {
                        launchIntent(pendingIntent, 7003);
                    } catch (ActivityNotFoundException e) {
                        showErrorToast(R.string.action_failed);
                    }
                }

            }
            break;

            // 7003: 裁剪
            case 7003: {
                // The crop result is read against the crop intent now held in pendingIntent.
                String path = ImageDownloader.getImagePath(context, pendingIntent, data);
                if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                    showErrorToast(R.string.action_failed);
                    return;
                }

                if (selectionListener != null) {
                    selectionListener.onImageSelected(this, path);
                }
            }
            break;
        }
    }

    /**
     * 上传一张图片
     * @param file 本地的图片文件。
     * @param titleId 加载提示文字的资源id
     * @param cancelable 加载提示是否可取消
     */
    public void uploadImage(String file, int titleId, boolean cancelable) {
        // Without a context nothing is uploaded and no callback fires.
        if (context == null) {
            return;
        }

        uploadImageWithTitle(file, context.getString(titleId), cancelable);
    }

    public void uploadImageWithTitle(String file, String title, boolean cancelable) {
        if (context == null) {
            return;
        }

        if (handler == null) {
            handler = new Handler(new MessageCallback());
        }

        HashMap<String, String> extraHeader = new HashMap<>();
        // Every upload sends the header nsfwcheck: true.
        extraHeader.put("nsfwcheck", "true");

        // Request id 768 is the only one handleUploadResponse accepts.
        FileManager.getInstance(context).uploadFile(file, null, null, 768,
                null, new WeakRefResponseListener(this),
                true, false, extraHeader);

        // The loading text is shown only for a BaseFragment2 host.
        if (title != null && fragment instanceof BaseFragment2) {
            ((BaseFragment2) fragment).showLoadingText(title, cancelable);
        }
    }

    private class MessageCallback implements Handler.Callback {

        public MessageCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            handleUploadResponse(response);
            return true;
        }
    }

    /**
     * 图片上传的反馈
     * @param response 反馈数据
     */
    public void handleUploadResponse(Response response) {
        // After cancel() no result reaches the callback.
        if (finished) {
            return;
        }

        if (response.getRequestInfo().getRequestId() == 768) {
            FileResp data = (FileResp) response.getData();
            String fileId = null;
            boolean valid = false;
            if (data != null) {
                // Success needs code 1 and a non-empty file id. Any other outcome, including null
                // data, still calls back, with a null id.
                if (data.getCode() == 1) {
                    FileResp.FileInfo file = data.getFile();

                    if (file != null && !StringUtils.isEmpty(file.getId())) {
                        valid = true;
                        fileId = file.getId();
                    }
                }
            }

            if (valid) {
                if (resultCallback != null) {
                    resultCallback.onResult(this, fileId, response);
                }
            } else {
                if (resultCallback != null) {
                    resultCallback.onResult(this, null, response);
                }
            }
        }
    }

    /**
     * 取消
     */
    public void cancel() {
        // The dialog is cleared and released so a later show() builds a fresh one, while the
        // finished flag stays set.
        finished = true;
        if (actionSheet != null) {
            actionSheet.clearItems();
            actionSheet = null;
        }
    }


    /**
     * 图片选择的回调
     */
    public interface SelectionListener {
        void onImageSelected(ImagePickerHelper helper, String image);
    }


    /**
     * 处理结果的回调
     */
    public interface ResultCallback {
        void onResult(ImagePickerHelper helper, String fileId, Response response);
    }

    // The names below are the other forms the callers use for the calls above.

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    public void pickImage() {
        show();
    }

    public void showPicker() {
        show();
    }

    public void release() {
        cancel();
    }

    public void setCropAspect(int aspectX, int aspectY) {
        setAspectRatio(aspectX, aspectY);
    }

    public void setCropSize(int outputWidth, int outputHeight) {
        setOutputSize(outputWidth, outputHeight);
    }

    /** Without the camera or storage permission nothing can be picked, so the picker closes. */
    public void handlePermissionsDenied(int requestCode, List<String> perms) {
        // Any denial cancels the helper, which also blocks later upload results.
        cancel();
    }

    public void handleUploadResponseOrGranted(int requestCode, List<String> perms) {
        handlePermissionsDenied(requestCode, perms);
    }
}

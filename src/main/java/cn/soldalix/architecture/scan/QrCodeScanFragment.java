/*
 * Camera screen that decodes QR codes and barcodes and routes the text they hold. Codes are read
 * live through the ScanDecoder and CaptureHandler pair, or from a picked image that ZBar decodes
 * in the background. The arguments read in onCreate set the mode. In the default mode the raw text
 * goes back to the caller. With scan_result set, handleScanResult reads app URLs, plain group
 * numbers and JSON payloads keyed by a type field. Most payloads send a server request whose reply
 * reaches handleResponse, which switches on the request id and then opens a page, returns a result
 * or finishes. initCamera opens the camera driver, from onResume if the surface already exists and
 * otherwise from surfaceCreated, and onPause closes it again.
 */
package cn.soldalix.architecture.scan;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import bitmap.BitmapDecoder;

import cn.soldalix.architecture.approval.ApprovalCommendFragment;
import cn.soldalix.architecture.approval.DocumentApprovalFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.scancode.ScanVPosCheckOpenDoorFragment;
import cn.soldalix.architecture.scancode.ScanVPosOpenPasswordFragment;
import cn.soldalix.architecture.scancode.ScanVScreenManagerPasswordFragment;
import cn.soldalix.architecture.welcome.ArticlesConfirmFragment;
import cn.soldalix.architecture.welcome.ClothingConfirmFragment;
import cn.soldalix.architecture.welcome.DormConfirmFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceService;
import cn.soldalix.groups.logic.CategoryRequestSender;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.capture.CaptureHandler;
import cn.soldalix.groups.logic.capture.InactivityTimer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.location.DeviceInfo;
import cn.soldalix.groups.logic.location.DeviceListener;
import cn.soldalix.groups.logic.location.DeviceScanner;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.FileSurfaceResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PasswordData;
import cn.soldalix.groups.logic.transport.data.PunchCardResp;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.ScreenResp;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.scanner.ScanCallback2;
import cn.soldalix.groups.scanner.ScanDecoder;
import cn.soldalix.groups.scanner.decoder.DefaultScanDecoder;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.TrafficDetailFragment;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ViewfinderView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;
import cn.soldalix.groups.utils.async.BackgroundExecutor;
import cn.soldalix.groups.utils.async.BackgroundTask;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.zbar.BarcodeResult;
import net.sourceforge.zbar.ZBarScanner;

import retrofit2.Call;

/**
 * 二维码(条形码)扫描相机页。
 */
@FragmentName("MipcaActivityCaptureFragment")
public class QrCodeScanFragment extends BaseFragment implements View.OnClickListener, SurfaceHolder.Callback, ScanCallback2 {

    /**
     * Created in the first layout pass, told of each live scan in onScanResult, and shut down in
     * onDestroyView.
     */
    private InactivityTimer inactivityTimer;
    /**
     * Prepared once per view by initBeepSound and released in onDestroyView. It stays null when
     * sound is off or when preparation threw an IOException.
     */
    private MediaPlayer beepPlayer;
    /**
     * Recomputed on every resume. It is false whenever the ringer mode is not normal, for example
     * when the phone is silent or on vibrate.
     */
    private boolean playBeep;
    /**
     * Set to true on each resume. None of the shown code sets it back to false, so after the first
     * resume every decoded code vibrates.
     */
    private boolean vibrate;

    private Bitmap scanBitmap;
    /**
     * Comes from the scan_result argument. When it is true, decoded text is read by
     * handleScanResult. When it is false, the text goes back to the caller as the text extra.
     */
    private boolean scanResultMode = false;
    /**
     * Comes from the get_terminal_info argument. Every JSON payload that has a type is returned
     * through returnScanData instead of being handled by its type.
     */
    private boolean terminalInfoMode = false;
    /**
     * Comes from the get_iot_info argument. It is checked before any other handling, and the text
     * is reduced to what follows id/ and returned.
     */
    private boolean iotInfoMode = false;

    /**
     * When set, a scanned user code is looked up as a member of this group, and the publish page
     * opened from a reply gets this number.
     */
    protected String groupNumber;
    protected String groupName;
    /**
     * When it equals 1175, plain text without a type is rejected with a tip instead of being
     * looked up as a group number.
     */
    protected String messageType;

    /**
     * Set true by surfaceCreated and false by surfaceDestroyed, and also cleared by the layout
     * pass. onResume opens the camera at once only while it is true.
     */
    private boolean surfaceReady;
    /**
     * Filled in later by the DeviceScanner started in onPermissionsDenied. buildScanUrl needs it
     * for appType 1040.
     */
    private DeviceInfo terminalInfo;
    /**
     * Kept from a type 7 scan so that the 10758 reply can pass it to the screen device page.
     */
    private String clientId;

    /**
     * Shown only while a group lookup runs. Cancelling it cancels that call, and the 258 reply or
     * onDestroyView dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created in onActivityCreated. A null value means construction failed: the fragment then
     * finishes, and onResume and the layout pass skip all camera work.
     */
    protected ScanDecoder scanDecoder;
    protected SurfaceView previewView;
    /**
     * Drives live decoding. initCamera or the delayed restart message creates it, onPause quits
     * and clears it, and getHandler exposes it.
     */
    private CaptureHandler captureHandler;
    protected ViewfinderView viewfinderView;

    /**
     * 播放"滴"声的完成监听
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds to the start of the clip after each play, ready for the next scan.
            mp.seekTo(0);
        }
    };

    /**
     * Brings results back from decodeBarcodeFile and carries the delayed restart. Message 1
     * rebuilds the capture handler, 300 carries decoded text and 303 carries an error text. It
     * uses the looper of the thread that creates the fragment.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached, for example the restart posted 3
            // s earlier, and they are dropped then.
            if (!isAdded()) {
                return;
            }
            super.handleMessage(msg);
            // Clears the loading dialog that decodeBarcodeFile showed before acting on the
            // message.
            hideProgress();
            switch (msg.what) {
                case 1:
                    // Restart from scheduleRestart: a new CaptureHandler takes the place of the
                    // old reference so live scanning can go on.
                    if (captureHandler != null) {
                        captureHandler = null;
                    }
                    captureHandler = new CaptureHandler(QrCodeScanFragment.this, scanDecoder);
                    break;
                case 300:
                    // In scan_result mode a gallery result goes straight to handleScanResult, so
                    // the empty-text check in handleScanText does not apply to it.
                    if (scanResultMode) {
                        handleScanResult((String) msg.obj);
                    } else {
                        handleScanText((String) msg.obj, scanBitmap);
                    }
                    break;
                case 303:
                    showToast((String) msg.obj);
                    break;
            }
        }

    };
    /**
     * Set in onViewCreated from the preview view. onResume uses it, so onResume relies on
     * onViewCreated having run first.
     */
    protected SurfaceHolder surfaceHolder;

    /**
     * Prepares the beep at most once per view; later resumes reuse the player. Volume keys are
     * routed to the music stream so they change the beep level. On IOException the player is
     * dropped and playBeepAndVibrate skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && beepPlayer == null) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor can be closed as soon as setDataSource returns, because the
                // player keeps its own reference to the data.
                file.close();
                beepPlayer.setVolume(0.1f, 0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    /**
     * Posts message 1 after 3000 ms. That message builds a new CaptureHandler so scanning resumes
     * after a tip about an unusable code.
     */
    private void scheduleRestart() {
        messageHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * 播放声音和震动设置。
     */
    private void playBeepAndVibrate() {
        // The beep sounds only if the ringer was normal at the last resume and the player prepared
        // without error.
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            // The picked-image path calls this from its background thread, not only from the main
            // thread.
            Vibrator vibrator = (Vibrator) getActivity()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    private static Map<String, String> parseQueryParams(String url) {
        Map<String, String> params = new HashMap<>();
        url = url.replace("?", ";");
        if (!url.contains(";")) {
            return params;
        }
        String[] urlParts = url.split(";");
        if (urlParts == null || urlParts.length <= 1) {
            return params;
        }
        String query = urlParts[1];
        String[] pairs = query.split("&");
        if (pairs == null || pairs.length < 1) {
            return params;
        }
        for (String pair : pairs) {
            String[] param = pair.split("=");
            if (param == null) {
                continue;
            }
            if (param.length >= 2) {
                params.put(pair.split("=")[0], pair.split("=")[1]);
            }
        }
        return params;
    }

    /**
     * Handles text that StringUtils.isAppQrCodeUrl recognises and returns true, so
     * handleScanResult stops there. Any other text returns false and goes on to the later checks.
     */
    private boolean handleQrUrl(String contents) {
        if (!StringUtils.isEmpty(contents) && StringUtils.isAppQrCodeUrl(contents)) {

            // 扫二维码处理
            Map<String, String> params = parseQueryParams(contents);
            // Group invite: the group is queried by groupId, and the 258 case in handleResponse
            // handles the reply. An invite without groupId is consumed with no feedback.
            if (params.containsKey("action") && "groupInvite".equals(params.get("action"))) {
                String groupId = params.get("groupId");
                if (StringUtils.isEmpty(groupId)) {
                    return true;
                }
                // The call is kept so that cancelling the progress dialog also cancels the
                // request.
                Call request = new GroupManager(getActivity().getApplicationContext()).queryGroup(groupId, new WeakRefResponseListener<>(this));
                mProgressDialog = UIAction.createProgressDialog(getActivity());
                mProgressDialog.setMessage(getString(R.string.add_group_entry_searching));
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        request.cancel();
                    }
                });
                mProgressDialog.show();
            } else {
                String appType = params.get("appType");
                String loginType = params.get("loginType");
                // A loginType parameter means a platform login. The qrcode parameter becomes the
                // login id and the client name is client, and the page returns through request
                // code 3.
                if (StringUtils.isNotEmpty(loginType)) {
                    startPlatformResult(params.get("qrcode"), "client", "", "");
                } else if ("1248".equals(appType) || "1001".equals(appType) || "1235".equals(appType)) {
                    String qrId = params.get("msgId");
                    showLoading(R.string.loading_data);
                    MessageManager.getInstance(getSafeContext()).queryApprovalMessage(qrId, null,
                            getCurrentUserId(), new WeakRefResponseListener<>(this));
                } else {
                    // 跳页面
                    String url = buildScanUrl(contents, appType);
                    Intent intent = ViewWebPage.createIntent(getActivity(), "", url);
                    ViewWebPage.configureIntent(intent);
                    startPage(intent);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns everything after the first 'id/' as the id extra, so 'dev/id/77' gives '77'. Text
     * without '/id' returns a null id.
     */
    private void finishWithId(String contents) {
        String idStr = null;
        if (StringUtils.isNotEmpty(contents) && contents.contains("/id")) {
            idStr = contents.substring(contents.indexOf("id/") + 3, contents.length());
        }
        Intent intent = new Intent();
        intent.putExtra("id", idStr);
        finishWithResult(intent);
    }

    /**
     * Looks the scanned user up as a member of groupNumber with type 1175, and handleResponse
     * receives the reply.
     */
    private void sendUserCode(String userId) {
        new GroupManager(getSafeContext()).queryGroupMember(userId, groupNumber,
                "1175", new WeakRefResponseListener<>(this));
    }

    private void fetchUserInfo(String userId) {
        new GroupManager(getSafeContext()).queryUser(userId,
                new WeakRefResponseListener<>(this));
    }

    /**
     * The layout, title and viewfinder-text methods below are override points, so subclasses can
     * reuse the scanning flow with other resources.
     */
    protected int getScanLayoutId() {
        return R.layout.scan_qr_code;
    }

    protected int getTitleResId() {
        return R.string.q_code_title;
    }

    protected String getScanText() {
        return getString(R.string.scan_text);
    }

    protected String getScanTipText() {
        return getString(R.string.scan_tip_text);
    }

    @Override
    protected int getRootLayoutId() {
        return getScanLayoutId();
    }

    /**
     * Returns null while the fragment is paused or when initCamera could not open the camera.
     */
    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    /** A scan that has led to a page: opens it, and the scanner stays open. */
    protected void handleScanResult(Intent intent) {
        startActivity(intent);
    }

    /**
     * The order of checks matters: iot mode comes first, then app URLs, then text without 'type'
     * treated as a group number. Only after those is the text parsed as a ScanInfoData JSON
     * payload and dispatched on its type.
     */
    protected void handleScanResult(final String contents) {
        if (iotInfoMode) {
            finishWithId(contents);
            return;
        }

        if (handleQrUrl(contents)) {
            return;
        }

        // Text that contains 'type' anywhere goes on to JSON parsing. All other text is looked up
        // as a group number, unless messageType is 1175.
        if (!contents.contains("type")) {
            // A page opened for message type 1175 accepts no plain group numbers, so it shows a
            // tip and restarts scanning.
            if (StringUtils.isEmpty(messageType) || !"1175".equals(messageType)) {
                if (StringUtils.isEmpty(contents)) {
                    return;
                }
                Call request = new GroupManager(getActivity().getApplicationContext()).queryGroup(contents, new WeakRefResponseListener<>(this));
                mProgressDialog = UIAction.createProgressDialog(getActivity());
                mProgressDialog.setMessage(getString(R.string.add_group_entry_searching));
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        request.cancel();
                    }
                });
                mProgressDialog.show();
                return;
            } else {
                showToastText(R.string.scan_code_review_tip);
                scheduleRestart();
                return;
            }
        }
        ScanInfoData data = ScanInfoData.fromJson(contents);
        if (data == null) { // 扫描不成功，数据为空
            finishSelf();
            return;
        }

        String type = data.getType();
        if (StringUtils.isEmpty(type)) {
            return;
        }
        // In terminal-info mode every typed payload goes back to the caller, whatever its type.
        if (terminalInfoMode) {
            returnScanData(data);
        } else if ("1".equals(type)) {
            if (data.getMsgId() == null) {
                return;
            }
            String msgId = String.valueOf(data.getMsgId());
            if (StringUtils.isEmpty(msgId)) {
                return;
            }
            MessageManager.getInstance(getSafeContext()).queryMessage(msgId,
                    getCurrentUserId(), new WeakRefResponseListener<>(this));
        } else if ("2".equals(type)) {
            String fileId = data.getFileId();
            if (StringUtils.isEmpty(fileId)) {
                return;
            }
            new CategoryRequestSender(getActivity().getApplicationContext())
                    .requestFileSurface(fileId, getCurrentUserId(), true, new WeakRefResponseListener<>(this));
        } else if ("3".equals(type)) {
            final String userId = data.getUserId();
            if (StringUtils.isEmpty(userId)) {
                showToastText(R.string.scan_code_review_tip);
                scheduleRestart();
                return;
            }

            if (StringUtils.isEmpty(groupNumber)) {
                fetchUserInfo(userId);
            } else {
                sendUserCode(userId);
            }

        } else if ("5".equals(type)) {
            String url = data.getUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }
            showProgressDialog(R.string.submitting_data, false);
            new CategoryRequestSender(getActivity().getApplicationContext()).requestScreen(url, getCurrentUserId(), new WeakRefResponseListener<>(this));
        } else if ("4".equals(type)) {
            Long msgId = data.getMsgId();
            // A msgId of 0 counts as missing, in the same way as null.
            if (msgId == null || msgId == 0) {
                return;
            }
            String groupId = data.getGroupId();
            if (StringUtils.isEmpty(groupId)) {
                return;
            }

            // Builds a message from the scanned server id and group, with a new local id, status 6
            // and the payload's appType as its type. The message is then sent to the group's URI.
            cn.soldalix.groups.logic.transport.data.Message m = new cn.soldalix.groups.logic.transport.data.Message();
            m.setId(msgId);
            m.setGroupId(groupId);

            m.setLocalId(MessageManager.getMessage());

            Utility.prepareMessage(m);
            m.setStatus("6");
            m.setType(data.getAppType());

            MessageManager.getInstance(getSafeContext())
                    .sendMessage(m, getCurrentUserId(), 1, new WeakRefResponseListener<>(this), MessageManager.buildGroupUri(groupId));
        } else if ("6".equals(type)) {
            String loginId = data.getMobile();
            String clientName = data.getTerminal();
            if (StringUtils.isEmpty(loginId)) {
                return;
            }

            String platform = data.getPlatform();
            String platformUrl = data.getPlatformUrl();

            if ("2".equals(platform) && (platformUrl == null || !ApiUrls.getServerUrl().contains(platformUrl))) {
                showToastText(R.string.platform_different_toast);
                return;
            }
            startPlatformResult(loginId, clientName, platform, platformUrl);

        } else if ("7".equals(type)) {
            String clientId = data.getClientId();
            if (StringUtils.isEmpty(clientId)) {
                return;
            }
            // Stored in the field so that the 10758 reply can hand it to the screen device page.
            this.clientId = clientId;

            new CategoryRequestSender(getActivity().getApplicationContext())
                    .requestScreenDevice(clientId, new WeakRefResponseListener<>(this));
        } else if ("8".equals(type) || "10".equals(type)) {
            handlePasswordVerify(type, data);
        } else if ("9".equals(type)) {
            returnScanData(data);
        } else if ("11".equals(type)) {
            handleOpenDoorCode(data);
        } else if ("12".equals(type)) {
            submitAttendance(data);
        } else if("bind_rfid".equals(type)){
            String rfid=data.rfid;
            Intent intent = new Intent();
            intent.putExtra("text", rfid);
            finishWithResult(intent);//返回成功
        }else if ("1355".equals(type) || "1358".equals(type) || "1357".equals(type) || "1356".equals(type)) {
            Long msgId = data.getMsgId();
            String teacherId = data.getTeacherId();
            String studentId = data.getStudentId();
            String publishId = data.getPublishId();
            String stuName = data.getName();
            if ("1355".equals(type)) {
                Intent intent = TrafficDetailFragment.createIntent(getActivity(),
                        String.valueOf(msgId), studentId, teacherId, stuName);
                startPage(intent);
            } else if ("1358".equals(type)) {
                Intent intent = ClothingConfirmFragment.createIntent(getActivity(), publishId, studentId, teacherId);
                startPage(intent);
            } else if ("1357".equals(type)) {
                Intent intent = ArticlesConfirmFragment.createIntent(getActivity(), publishId, studentId, teacherId);
                startPage(intent);
            } else if ("1356".equals(type)) {
                Intent intent = DormConfirmFragment.createIntent(getActivity(), publishId, studentId, teacherId, stuName);
                startPage(intent);
            }
        } else {
            showToastText(R.string.scan_code_review_tip);
            scheduleRestart();
        }
    }

    /**
     * Handles server replies by request id. Replies that arrive after the fragment is detached are
     * dropped, and ids not listed here go to BaseFragment.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();

        switch (requestId) {
            // Reply to a group lookup made from an invite URL or from a plain group number.
            case 258: {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    GroupInfo group = resp.getGroup();
                    List<GroupRelationInfo> relations = resp.getRelations();
                    if (group != null) {
                        // For group types 2, 20 and 23, the current user needs a relation with
                        // status 1. Without one, the join page opens instead.
                        if ("2".equals(group.getType()) || "20".equals(group.getType()) || "23".equals(group.getType())) {
                            if (relations == null || relations.isEmpty()) {
                                Intent intent = NormalActivity.createJoinGroupIntent(getActivity(), group);
                                startPage(intent);
                                return;
                            } else {
                                boolean join = false;
                                for (GroupRelationInfo relation : relations) {
                                    if (StringUtils.isSame(getCurrentUserId(), relation.getUserId()) && "1".equals(relation.getStatus())) {
                                        join = true;
                                        break;
                                    }
                                }
                                if (!join) {
                                    Intent intent = NormalActivity.createJoinGroupIntent(getActivity(), group);
                                    startPage(intent);
                                    return;
                                }
                            }
                        }
                        if (relations != null && !relations.isEmpty()) {
                            // Even when the user is already related to the group, any of the three
                            // CommUtils flags sends the user straight to the group page.
                            if (CommUtils.isFeatureDisabledC() || CommUtils.isMessageFlagOff() || CommUtils.isFeatureDisabledB()) {
                                Intent intent = NormalActivity.createGroupIntent(getActivity(),
                                        String.valueOf(group.getId()),
                                        group.getNumber(), group.getName(), group.getType());
                                startPage(intent);
                                break;
                            }
                            // The broadcast is sent even when the group status is not 1 or the
                            // group has no id. In that case it carries no extras, and the scanner
                            // closes after it.
                            Intent setPreferedGroupNumberIntent = new Intent("cn.soldalix.school.action.SET_PREFERED_GROUP_NUMBER");
                            if ("1".equals(group.getStatus())) {
                                String groupId = group.getId() == null ? null : String.valueOf(group.getId());
                                if (groupId != null) {
                                    String groupType = group.getType();
                                    if (groupType != null) {
                                        setPreferedGroupNumberIntent.putExtra("group_type", groupType);
                                    }
                                    setPreferedGroupNumberIntent.putExtra("group_id", groupId);
                                    setPreferedGroupNumberIntent.putExtra("group_number", group.getNumber());
                                }
                            }

                            LocalBroadcastManager.getInstance(getSafeContext()).sendBroadcast(setPreferedGroupNumberIntent);
                            finishSelf();
                        } else {
                            // With no relations at all, the group detail page opens instead.
                            Intent intent = NormalActivity.createGroupDetailIntent(getActivity(), GroupManager.toGroupData(group), group.getCategory(), null);
                            startPage(intent);
                        }
                        return;
                    }
                }
                // On a failed reply or a missing group, the server message is shown and the
                // scanner closes.
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                finishSelf();
                break;
            }
            case 261: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> relations = resp.getRelations();
                    if (relations != null && !relations.isEmpty()) {
                        // Only the first relation is used. When it or its userId2 is null, nothing
                        // happens and the scanner stays open.
                        GroupRelationInfo relation = relations.get(0);
                        if (relation != null && relation.getUserId2() != null) {
                            User user = new User();
                            user.setAvatar(relation.getAvatar());
                            user.setUserId(relation.getUserId2());
                            user.setName(relation.getName());
                            user.setExtension(relation.getExtension());
                            user.setId(relation.getId());
                            user.setType(relation.getType());
                            // The publish page gets this fragment's groupNumber and groupName, not
                            // values taken from the reply.
                            Intent intent = NormalActivity.createPublishIntent(getActivity(), "", "", groupNumber, "1005",
                                    (ArrayList) null, (ArrayList) null);
                            intent.putExtra("data", user);
                            intent.putExtra("extra_qrcode", true);
                            intent.putExtra("group_name", groupName);
                            startPage(intent);
                        }
                    } else {
                        finishSelf();
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    // On failure the server message is shown and scanning resumes after 3 s.
                    scheduleRestart();
                }
                break;
            }
            case 345: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    GroupRelationInfo relation = resp.getRelation();
                    if (relation != null && relation.getUserId2() != null) {
                        User user = new User();
                        user.setAvatar(relation.getAvatar());
                        user.setUserId(relation.getUserId2());
                        user.setName(relation.getName());
                        user.setExtension(relation.getExtension());
                        // The id is parsed from userId2, so a userId2 that is not a number throws
                        // NumberFormatException.
                        user.setId(Long.valueOf(relation.getUserId2()));
                        user.setType(relation.getType());
                        // Unlike the 261 case, the group number and name come from the relation in
                        // the reply.
                        Intent intent = NormalActivity.createPublishIntent(getActivity(), "", "", relation.getGroupNumber(), "1005",
                                (ArrayList) null, (ArrayList) null);
                        intent.putExtra("data", user);
                        intent.putExtra("extra_qrcode", true);
                        intent.putExtra("group_name", relation.getGroupName());
                        startPage(intent);
                    } else {
                        ToastUtil.showShort(getActivity(), R.string.action_failed);
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    scheduleRestart();
                }
                break;
            }
            // Shows the server message and closes, whatever the outcome.
            case 1027:
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                finishSelf();
                break;

            case 1034: {
                hideProgress();
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    cn.soldalix.groups.logic.transport.data.Message message = messageListResp.getMessage();
                    if (message != null) {
                        List<ContactData> toUsers = message.getToUsers();
                        ContactData contactData = null;
                        // Collects the ids of 'to' recipients, skipping status 4 and duplicates.
                        // It also records the current user's own entry, because only a recipient
                        // may open the approval page.
                        ArrayList<String> ids = new ArrayList<>();
                        if (Utility.isNotEmpty(toUsers)) {
                            String userIdStr;
                            for (ContactData u : toUsers) {
                                userIdStr = String.valueOf(u.getUserId());
                                if ("4".equals(u.getStatus())) {
                                    continue;
                                }
                                if ("to".equals(u.getType()) && !ids.contains(userIdStr)) {
                                    ids.add(userIdStr);
                                    if (StringUtils.isSame(userIdStr, getCurrentUserId())) {
                                        contactData = u;
                                    }
                                }
                            }
                        }
                        if (contactData != null) {
                            Class clazz;
                            // Type 1248 opens the document approval page. Every other type opens
                            // the general approval page.
                            if ("1248".equals(message.getType())) {
                                clazz = DocumentApprovalFragment.class;
                            } else {
                                clazz = ApprovalCommendFragment.class;
                            }
                            // The message's group must exist in the local group table. If it does
                            // not, nothing happens and the scanner stays open.
                            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, message.getGroupId(), getCurrentUserId());
                            if (groupInfo != null) {
                                startActivity(ApprovalCommendFragment.newIntent(getActivity(), groupInfo.getNumber(), String.valueOf(message.getId()),
                                        message.getType(), groupInfo.getGroupId(), groupInfo.getName(), ids, clazz));
                                finishSelf();
                            }
                        } else {
                            showToastText(R.string.not_approval_authority);
                        }
                    }
                }
            }
            break;

            case 1063: {  // 处理扫描到的二维码
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    String userType = resp.getUserType();
                    List<cn.soldalix.groups.logic.transport.data.Message> messages = resp.getMessages();
                    if (messages != null && !messages.isEmpty()) {
                        cn.soldalix.groups.logic.transport.data.Message m = messages.get(0);
                        if (m == null) {
                            return;
                        }
                        if (m.getId() == null) {
                            return;
                        }
                        String gid = m.getGroupIdValue();
                        if (StringUtils.isEmpty(gid)) {
                            return;
                        }
                        // A missing read flag counts as disabled, which is treated the same as
                        // unread.
                        Integer read = m.getReaded() == null ? Constants.EnableState.disabled : m.getReaded();

                        String fromUserString = null == m.getFromUserId() ? "" : String.valueOf(m.getFromUserId());
                        // There are three outcomes. A user whose type is not 2, who did not send
                        // the message and has not read it, gets the unread-notice page. A type 2
                        // user or the sender gets the manage page, or a notice page for role 3.
                        // Everyone else, who has by then read it, gets the detail page.
                        if (!"2".equals(userType) && !StringUtils.isEqual(fromUserString, getCurrentUserId())
                                && Constants.EnableState.enabled.intValue() != read.intValue()) {
                            // 已读通知
                            Intent intent = NormalActivity.createUnreadMessageIntent(getActivity(), gid,
                                    String.valueOf(m.getId()), StringUtils.nullToEmpty(m.getType()));
                            intent.putExtra("text", m.getContent());
                            startPage(intent);
                        } else if ("2".equals(userType) || StringUtils.isEqual(fromUserString, getCurrentUserId())) {
                            if ("3".equals(m.getRole())) {
                                Intent noTice = NormalActivity.createNoticeIntent(getActivity(), m.getContent());
                                startPage(noTice);
                                return;
                            }
                            Intent intent = NormalActivity.createMessageManageIntent(getActivity(), String.valueOf(m.getId()), gid);
                            // The parent id is attached only when the current user is the sender
                            // and parentId is non-zero.
                            if (null != m.getParentId() && 0 != m.getParentId() && StringUtils.isEqual(fromUserString, getCurrentUserId())) {
                                NormalActivity.putHasParent(intent, true);
                                NormalActivity.putParentId(intent, String.valueOf(m.getParentId()));
                            }
                            if ("1069".equals(m.getType())) {
                                intent.putExtra("text", m.getContent());
                            }
                            startPage(intent);
                        } else {
                            Intent intent = NormalActivity.createMessageDetailIntent(getActivity(), String.valueOf(m.getId()), gid);
                            if ("1069".equals(m.getType())) {
                                intent.putExtra("message_type", m.getType());
                            }
                            startPage(intent);
                        }
                    } else {
                        return;
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    finishSelf();
                }
                break;
            }

            case 10753: {
                FileSurfaceResp resp = (FileSurfaceResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    if (resp.getSurface() == null) {
                        finishSelf();
                        return;
                    }
                    // The fileId is read back from the request's data, because the reply only
                    // confirms that a surface exists.
                    CategoryRequestSender.FileRequest fileRequest = (CategoryRequestSender.FileRequest) request.getData();
                    String fileId = fileRequest.getFileId();
                    if (StringUtils.isEmpty(fileId)) {
                        return;
                    }
                    Intent intent = NormalActivity.createFileSurfaceIntent(getActivity(), fileId);
                    startPage(intent);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    finishSelf();
                }
                break;
            }

            case 10755: {
                hideProgress();
                ScreenResp resp = (ScreenResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // The whole reply is serialised to JSON and handed to the screen page.
                    String json = resp.toJson();
                    Intent intent = NormalActivity.createScreenIntent(getActivity(), json);
                    startPage(intent);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }

            case 8459: {// 扫描二维码（签到）
                hideProgress();

                BaseResponse resp = (BaseResponse) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    showToastText(R.string.attendance_succ);
                }
                // The scanner closes after both success and failure.
                finishSelf();
                break;
            }
            case 10758: {
                ScreenResp resp = (ScreenResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ScreenResp.ScreenDevice device = resp.getScreen();
                    if (device == null) {
                        return;
                    }
                    Intent intent = NormalActivity.createScreenDeviceIntent(getActivity(), clientId, device.toJson());
                    // Request code 4 makes onActivityResult close the scanner when that page
                    // returns OK.
                    startActivityForResult(intent, 4);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            case 10762: {
                hideProgress();
                PasswordData password = (PasswordData) response.getData();
                if (password != null && password.getCode() == 1) {
                    String pass = password.getPassword();
                    // An empty password leaves the scanner open without any message.
                    if (TextUtils.isEmpty(pass)) {
                        return;
                    }
                    // The request data is the Object[]{type, clientId} built in
                    // handlePasswordVerify. Index 0 chooses the VPOS page (10) or the screen
                    // manager page, and index 1 is the client.
                    Object[] data = (Object[]) response.getRequestInfo().getData();
                    String strType = (String) data[0];
                    String clientNo = (String) data[1];
                    if ("10".equals(strType)) {
                        ScanVPosOpenPasswordFragment.start(this, clientNo, pass, 4);
                    } else {
                        ScanVScreenManagerPasswordFragment.start(this, clientNo, pass, 4);
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MGApp.setupWindow(getActivity());

        //检查权限
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.setFinishOnCancel(true);
        permissionManager.requestPermissionsFromFragment(this,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        );
        //初始化扫描解码器
        try {
            // A failure to build the decoder is logged. The null check that follows then finishes
            // the fragment, and later lifecycle methods skip work while it is null.
            scanDecoder = new DefaultScanDecoder();
        }catch (Exception e){
            FileLogger.errorWithThrowable("MipcaActivityCaptureFragment","newInstance error",e);
        }

        if(scanDecoder == null){
            finishSelf();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // -1 is Activity.RESULT_OK. Any other result goes to BaseFragment.
        if (-1 != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 2: { // 扫描选择的图片
                if (data == null) {
                    return;
                }

                // capture_path means the picker took a new photo. Otherwise the first path in
                // selected_paths that exists is decoded, and the rest are ignored.
                if (data.hasExtra("capture_path")) {
                    final String path = data.getStringExtra("capture_path");
                    if (StringUtils.isEmpty(path)) {
                        showToastText(R.string.action_failed);
                        return;
                    }

                    File f = new File(path);
                    if (!f.exists()) {
                        showToastText(R.string.action_failed);
                        return;
                    }
                    decodeBarcodeFile(path);
                    return;
                } else {
                    final String[] paths = data.getStringArrayExtra("selected_paths");
                    if (paths != null && paths.length > 0) {
                        for (String path : paths) {
                            File f = new File(path);
                            if (!f.exists()) {
                                continue;
                            }
                            decodeBarcodeFile(path);
                            break;
                        }
                    }
                }
            }
            break;

            // Both the platform login page (3) and the screen pages (4) close the scanner with an
            // empty OK result.
            case 4:
            case 3: { // 扫描平台二维码
                finishWithResult(new Intent());
            }
            break;

            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    /**
     * Builds one punch card from the payload's signTime, with punch type 4, for terminal type
     * 1006, and submits it. The 8459 case handles the reply.
     */
    private void submitAttendance(ScanInfoData qrScanInfo) { // 扫描二维码（签到）
        long time = Utility.parseDateTime(qrScanInfo.signTime);
        PunchCardResp punchCardResp = new PunchCardResp();
        punchCardResp.terminalId = qrScanInfo.getClientId();
        punchCardResp.terminalType = "1006";

        List<PunchCardResp.PunchCard> cards = new ArrayList<>();
        punchCardResp.cards = cards;
        PunchCardResp.PunchCard punchCard = new PunchCardResp.PunchCard();
        cards.add(punchCard);
        punchCard.date = DateUtils.formatDate(new Date(time));
        punchCard.time = DateUtils.formatTime(new Date(time));
        punchCard.punchType = "4";
        punchCard.userId = getCurrentUserId();
        punchCard.schoolId = GroupSession.getParentId();
        showLoading(R.string.please_wait);
        new AttendanceService(getSafeContext()).submitPunchCards(punchCardResp, getResponseListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn: { // 返回
                getActivity().onBackPressed();
                break;
            }

            // The gallery button opens a picker for a single image, with camera capture allowed,
            // and its result comes back as request code 2.
            case R.id.title_right_btn: {// 图库
                Intent intent = SelectImages.createIntent(getActivity());
                SelectImages.putCaptureEnabled(intent, true);
                SelectImages.putMaxCount(intent, 1);
                startActivityForResult(intent, 2);
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here, since every mode comes from them. Each flag defaults to
        // false when absent.
        Bundle bundle = getArguments();
        scanResultMode = bundle.getBoolean("scan_result", false);
        terminalInfoMode = bundle.getBoolean("get_terminal_info", false);
        iotInfoMode = bundle.getBoolean("get_iot_info", false);
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        messageType = bundle.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        super.onDestroyView();
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
        if (captureHandler != null) {
            // Removes decode messages still queued on the capture handler, in case onPause did not
            // already clear it.
            captureHandler.removeCallbacksAndMessages(null);
        }
        if (scanBitmap != null) {
            scanBitmap.recycle();
            scanBitmap = null;
        }
        if(scanDecoder!=null){
            // The decoder is released here, after onPause has already closed its driver.
            scanDecoder.release();
        }
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // The capture handler is quit and cleared before the camera driver closes. On return,
            // onResume or a restart message builds a new one.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        if(scanDecoder!=null){
            scanDecoder.closeDriver();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        super.onPermissionsDenied(requestCode, deniedPermissions);
        // Starts a location lookup whenever permissions are reported denied. The callback stores
        // the DeviceInfo whatever its errorCode is.
        DeviceScanner deviceScanner = new DeviceScanner(getActivity(), false, new DeviceListener() {
            @Override
            public void onDeviceResult(int errorCode, DeviceInfo info) {
                terminalInfo = info;
            }
        });
        deviceScanner.enableListening();
        deviceScanner.startLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getView() == null){
            return;
        }
        if(scanDecoder == null){
            return;
        }
        // If the surface survived the pause, the camera opens now. Otherwise this fragment is
        // registered for surface callbacks.
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Push buffers matter only on old Android versions, where the camera preview needs
            // them.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // The beep is allowed only when the ringer mode is normal, and this is checked again on
        // every resume.
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        previewView = (SurfaceView) view.findViewById(R.id.preview_view);
        surfaceHolder = previewView.getHolder();
        ViewTreeObserver observer = view.getViewTreeObserver();

        UIAction.setLeftImageButton(view, R.drawable.ic_back, QrCodeScanFragment.this);
        UIAction.setTitle(QrCodeScanFragment.this, getTitleResId());
        UIAction.setRightTextButton(view, R.string.main_right_menu_filter_image, QrCodeScanFragment.this);

        // Decoder setup needs the view's measured size, so it waits for the first global layout
        // and removes the listener to run only once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!isAdded() || scanDecoder == null) {
                    return;
                }
                int width = view.getWidth();
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scanDecoder
                        .init(getActivity(), width, view.getHeight());

                viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
                viewfinderView.setZXing(scanDecoder);
                viewfinderView.setScanText(getScanText());
                viewfinderView.setScanTipText(getScanTipText());
                // Clears the flag so that the next surfaceCreated call opens the camera.
                surfaceReady = false;
                inactivityTimer = new InactivityTimer(getActivity());
                // Subclass hook, called once the viewfinder is set up.
                onViewfinderReady(viewfinderView);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a repeated surfaceCreated from opening the camera a second time.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    protected void onViewfinderReady(ViewfinderView viewfinderView) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * Needs a network connection and both clientId and terminalType, then passes the whole payload
     * to the door check page with request code 0.
     */
    private void handleOpenDoorCode(final ScanInfoData qrScanInfo) {
        // 扫描二维码（开门）
        final Context context = getSafeContext();
        boolean networkAvailable = Utility.isNetworkAvailable(context);
        if (!networkAvailable) {
            ToastUtil.showLong(context, context.getString(R.string.network_broken));
            return;
        }
        String clientId = qrScanInfo.getClientId();
        String terminalType = qrScanInfo.getTerminalType();

        if (StringUtils.isEmpty(clientId) || StringUtils.isEmpty(terminalType)) {
            return;
        }
        ScanVPosCheckOpenDoorFragment.start(this, qrScanInfo, 0);
    }

    private void handlePasswordVerify(final String strType, final ScanInfoData qrScanInfo) {
        // 扫描二维码（密码校验）
        final String userId = getCurrentUserId();
        final Context context = getSafeContext();
        boolean networkAvailable = Utility.isNetworkAvailable(context);
        if (!networkAvailable) {
            ToastUtil.showLong(context, context.getString(R.string.network_broken));
            return;
        }
        final String clientId = qrScanInfo.getClientId();
        final String random = qrScanInfo.getRandom();
        if (StringUtils.isEmpty(clientId) || StringUtils.isEmpty(random)) {
            return;
        }
        // On an io thread, loads the user's local groups and asks GroupMatchMapper whether any of
        // them is a manager match, with the user id as its group number. The answer arrives on the
        // main thread, and the subscription ends when the view is destroyed.
        addDisposable(Observable.create(new ObservableOnSubscribe<List<ContentQueries.GroupInfo2>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ContentQueries.GroupInfo2>> e) throws Exception {
                ArrayList<ContentQueries.GroupInfo2> groupList = ContentQueries.GroupInfo2.listGroups(getActivity(), ContentUris2.GroupUris.CONTENT_URI, userId);
                if (Utility.isNotEmpty(groupList)) {
                    e.onNext(groupList);
                } else {
                    // No local groups becomes an error, and the error consumer below only hides
                    // progress.
                    e.onError(new Exception("groupList is null"));
                }
            }
        }).flatMap(new GroupMatchMapper(this, context, userId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindLifecycle(RxFragmentLifeCycle.DESTROY_VIEW)).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // True requests an initial password for the client, and the 10762 case handles the
                // reply. False opens the VPOS page (type 10) or the screen manager page with no
                // password.
                if (aBoolean) { //初始密码
                    showProgressDialog(R.string.submitting_data, false);
                    new CategoryRequestSender(getActivity().getApplicationContext()).requestInitPassword(
                            new Object[]{strType, clientId}, clientId, random, QrCodeScanFragment.this);
                } else if ("10".equals(strType)) {// VPOS
                    ScanVPosOpenPasswordFragment.start(QrCodeScanFragment.this, clientId, null, 4);
                } else {
                    ScanVScreenManagerPasswordFragment.start(QrCodeScanFragment.this, clientId, null, 4);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideProgress();
            }
        }));
    }

    /**
     * 处理扫描文本
     */
    private void handleScanText(String text, Bitmap barcode) {
        if (TextUtils.isEmpty(text)) {
            showToastText(R.string.scan_fail);
            return;
        }
        // In scan_result mode the text is interpreted. Otherwise it goes back to the caller as the
        // text extra and the page finishes.
        if (scanResultMode) {
            handleScanResult(text);
            return;
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("text", text);
        finishWithResult(resultIntent);
    }

    private void startPlatformResult(String id, String content, String platform, String platformUrl) {
        Intent intent = NormalActivity.createPlatformLoginIntent(getActivity());
        intent.putExtra("text", id);
        intent.putExtra("clientName", StringUtils.nullToEmpty(content));
        intent.putExtra("platform", platform);
        intent.putExtra("platform_url", platformUrl);
        // Request code 3 makes onActivityResult close the scanner when the login page returns OK.
        // A null client name is sent as an empty string.
        startActivityForResult(intent, 3);
    }

    private void returnScanData(ScanInfoData data) {
        String clientId = data.getClientId();
        String mac = data.getMac();
        // The payload is returned only when it has a clientId. Without one, the scan is ignored
        // and the page stays open.
        if (StringUtils.isEmpty(clientId)) {
            return;
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("data", data);
        finishWithResult(resultIntent);
    }

    /**
     * 扫描结果回调
     */
    @Override
    public void onScanResult(String result, Bitmap barcode) {
        // Tells the inactivity timer about the scan, then beeps and vibrates before the text is
        // routed.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        handleScanText(result, barcode);
    }

    /**
     * Initialize the camera.
     */
    protected void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // An IOException or RuntimeException from opening the camera shows a toast and leaves
            // captureHandler null, so no live decoding runs.
            scanDecoder.openDriver(surfaceHolder);
        } catch (IOException ioe) {
            showToastText(R.string.action_failed);
            return;
        } catch (RuntimeException e) {
            showToastText(R.string.action_failed);
            return;
        }
        captureHandler = new CaptureHandler(this, scanDecoder);
    }

    private void decodeBarcodeFile(final String path) {
        // The dialog can be cancelled, but the background decode still posts its result
        // afterwards.
        showProgressDialog(R.string.scan_loading,true);
        BackgroundExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected void onRun() {
                // The decode waits a fixed 1 s, then decodes the image with ZBar off the main
                // thread. It reports through messageHandler: 300 with the text, or 303 with the
                // failure text.
                SystemClock.sleep(1000);
                BarcodeResult result = null;
                ZBarScanner scanner = new ZBarScanner();
                Bitmap bitmap = BitmapDecoder.decodeFile(path);
                result = scanner.getBarcodeResult(bitmap);
                if (null != result) {
                    playBeepAndVibrate();
                    Message m = messageHandler.obtainMessage();
                    m.what = 300;
                    m.obj = result.getContents();
                    messageHandler.sendMessage(m);
                } else {
                    Message m = messageHandler.obtainMessage();
                    m.what = 303;
                    m.obj = getString(R.string.scan_fail);
                    messageHandler.sendMessage(m);
                }
            }
        });
    }

    public String buildScanUrl(String url, String appType) {
        UserInfo userInfo = UserInfo.getInstance();
        // The user parameters are added only when a UserInfo exists. appType 1040 also needs a
        // location, and without one the method returns early with a toast, skipping the
        // unwantedLogin rewrite.
        if (userInfo != null) {
            url = Utility.appendUserParams(url, getActivity(), userInfo);
            if ("1040".equals(appType)) {
                if (terminalInfo != null) {
                    url = Utility.appendLocation(url, terminalInfo);
                } else {
                    showToastText(R.string.get_local_error);
                    return url;
                }
            }
        }
        if (url.contains("unwantedLogin")) {
            String[] paths = url.split("#/");
            if (paths.length == 2) {
                String path = paths[1];
                url = H5PageUrls.getInstance().buildAltSkipPageUrl(path);
            }
        }
        return url;
    }

    public void stopViewfinder() {
        // viewfinderView is set in the first layout pass, so calling this before that pass fails.
        viewfinderView.stop();
    }
}

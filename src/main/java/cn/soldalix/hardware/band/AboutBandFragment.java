/*
 * Screen for a bound band or badge: it shows the owner's profile, student number, card id and
 * firmware version, and lets the user unbind, bind a card id by hand, reset the band or start a
 * firmware upgrade. Once the shared BleManager singleton reports a connection, either at start or
 * later through the "action_conn_succ" broadcast, it sends the band a command. It shows the band's
 * string reply as the version and binds it with the device mac on the server. Server replies come
 * back through handleResponse, keyed by request id. The version reply (12035) records the server's
 * firmware version and downloads the image into the user's cache dir. Tapping the version row
 * compares the two versions and may open BandOTAFragment.
 */
package cn.soldalix.hardware.band;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.CardService;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.BandRequestSender;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.CardResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.async.BackgroundExecutor;
import cn.soldalix.hardware.band.gatt.BandDevice;

import com.soldalix.SimpleAutowire;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Serves as the positive-button listener of the reset dialog and as the BleManager ack receiver
 * for the reset command.
 */
@FragmentName("AboutBandFragment")
public class AboutBandFragment extends InputBaseInfoFragment implements DialogInterface.OnClickListener, BleManager.AckCallback {
    /**
     * Stays empty until a card is bound; manual binding is offered only while it is empty, and a
     * failed 9480 response or a 16648 response clears it again.
     */
    @SimpleAutowire("card_id")
    private String mCardIdStr;
    /**
     * Unboxed in ternaries and ifs, so it must be non-null. It picks card/device type "13" over
     * "9" and bindDevice over bindDeviceLegacy, goes with each band command, and skips the card
     * lookup in showUserInfo.
     */
    @SimpleAutowire("from_vbadge")
    private Boolean mFromVBadge;
    @SimpleAutowire("id")
    private Long mId;
    // 绑定后的mac地址
    @SimpleAutowire("category_name")
    private String mMac;
    @SimpleAutowire("school_id")
    private Long mSchoolId;
    /**
     * Must parse as a long, since bind and unbind call Long.parseLong on it; it is also compared
     * as a string with each card's userId.
     */
    @SimpleAutowire("userId")
    private String mUid;
    private BleManager bandManager;

    private TextView studentNumberView;
    private TextView cardIdView;
    private TextView versionView;
    /**
     * Device snapshot taken by refreshStudentNumber; bindMacAddress does nothing while it is null.
     */
    private BleDevice bandDeviceInfo;

    /**
     * Firmware version from the server's 12035 reply, not the band's own version, which lives only
     * in versionView's text; checkFirmwareUpdate compares the two.
     */
    private String currentVersion;
    /**
     * Set only once the target image path resolves inside the cache dir; while it is null the
     * update dialog is never offered.
     */
    private String firmwarePath;

    private AlertDialogExt newVersionDialog;

    private MGReceiver connReceiver;
    /**
     * Becomes true once any 12035 reply carries data, so that missing version data gives the
     * "latest version" dialog instead of no reaction.
     */
    private boolean versionChecked;
    private AlertDialogExt latestVersionDialog;

    private BandRequestSender bandRequestSender;
    private AlertDialogExt resetDialog;

    public AboutBandFragment() {
        bandManager = BleManager.getInstance();
    }

    /**
     * Only acts when no card id is known. The edited text becomes mCardIdStr at once, before the
     * server answers; the 9480 reply then shows it in the card row.
     */
    private void bindCardIdManually() {
        if (StringUtils.isEmpty(mCardIdStr)) {
            Intent intent = EditSingleText.createIntent(getActivity());
            EditSingleText.putTextExtras(intent,
                    getString(R.string.input_manual), null,
                    null, 0,
                    getFormattedString(R.string.hint_input_what, R.string.rfid), 1, true, 30);
            startActivityWithCallback(intent, 49152, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    mCardIdStr = data.getStringExtra("text");

                    CardService service = new CardService(getAppContext());
                    CardResp cardReq = new CardResp();
                    CardResp.CardInfo card = new CardResp.CardInfo();
                    cardReq.vcard = card;
                    card.cardId = mCardIdStr;
                    // Throws NumberFormatException if mUid is not numeric.
                    card.userId = Long.parseLong(mUid);
                    card.userName = nameView.getText().toString();
                    card.schoolId = mSchoolId;
                    card.macAddress = mMac;
                    card.cardType = mFromVBadge ? "13" : "9";
                    service.bindCard(cardReq, createWeakResponseListener());
                }
            });

        }
    }

    /**
     * The order matters: bandRequestSender and bandDeviceInfo, through refreshStudentNumber, must
     * both be set before the string callback can call bindMacAddress. It runs again on every
     * "action_conn_succ" broadcast while the receiver is registered.
     */
    private void startDeviceListening() {
        initHandler();
        bandRequestSender = new BandRequestSender(getAppContext());
        refreshStudentNumber();
        bandManager.writeDataNotify(BandDevice.serviceUuid, "05", mFromVBadge);
        bandManager.setStringCallback(new BleManager.StringCallback() {
            @Override
            public void onString(String text) {
                // Replies can arrive after the fragment is detached; the isAdded check keeps
                // getActivity from being used then, and the UI work is moved to the main thread.
                if (!StringUtils.isEmpty(text) && isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            versionView.setText(text.trim());
                            bindMacAddress(text);
                        }
                    });
            }
        });
    }

    /**
     * Leaves the student number row as it is when BleManager has no device info. An all-zero value
     * "00000000" is shown as blank.
     */
    private void refreshStudentNumber() {
         bandDeviceInfo = bandManager.getDeviceInfo();
        if (bandDeviceInfo != null) {
            String studenNumber = bandDeviceInfo.studenNumber;
            if (!StringUtils.isEmpty(studenNumber)) {
                if ("00000000".equals(studenNumber))
                    studenNumber = "";
            }
            studentNumberView.setText(studenNumber);
        }
    }

    /**
     * The local currentVersion is the band's version text; this.currentVersion is the server's.
     * For example, server "3.0" and band "2.5" match the first pair, so "latest version" is shown
     * and no update is offered. The same three major-version pairs are skipped when 12035 is
     * handled.
     */
    private void checkFirmwareUpdate() {
        String currentVersion = this.versionView.getText().toString().trim();
        if (matchesVersionPrefix(this.currentVersion, "3") && matchesVersionPrefix(currentVersion, "2")) {
            showLatestVersionDialog();
            return;
        }

        if (matchesVersionPrefix(this.currentVersion, "4") && matchesVersionPrefix(currentVersion, "3")) {
            showLatestVersionDialog();
            return;
        }

        if (matchesVersionPrefix(this.currentVersion, "2") && matchesVersionPrefix(currentVersion, "4")) {
            showLatestVersionDialog();
            return;
        }

        // With the band version, server version or firmware path missing, nothing happens until a
        // 12035 reply has arrived; after that the user sees "latest version".
        if (StringUtils.isEmpty(currentVersion) || StringUtils.isEmpty(this.currentVersion) || StringUtils.isEmpty(firmwarePath)) {
            if (versionChecked)
                showLatestVersionDialog();
            return;
        }

        // The dialog is built once, so its message keeps the server version it was first created
        // with.
        if (this.newVersionDialog == null) {
            newVersionDialog = UIAction.createAlertDialog(getActivity());
            newVersionDialog.setMessage(getString(R.string.band_new_version, this.currentVersion));
            newVersionDialog.setMessageGravity(Gravity.CENTER);
            newVersionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.band_version_late), null);
            newVersionDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.band_version_update),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 24576 is matched in onActivityResult, which finishes
                            // this screen too once the upgrade screen returns OK.
                            startActivityForResult(BandOTAFragment.newIntent(getActivity(),
                                    AboutBandFragment.this.currentVersion,
                                    AboutBandFragment.this.firmwarePath),
                                    24576);
                        }
                    }
            );
            newVersionDialog.highlightButton(DialogInterface.BUTTON_POSITIVE);
        }
        newVersionDialog.show();
    }

    /**
     * The positive button uses this fragment as its listener, so confirming goes through
     * onClick(DialogInterface, int) to isFormValid.
     */
    private void showResetDialog() {
        if (resetDialog == null) {
            resetDialog = UIAction.createAlertDialog(getActivity());
            resetDialog.setMessageRes(R.string.text_ble_reset_dialog);
            resetDialog.setMessageGravity(Gravity.CENTER);
            resetDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
            resetDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        }
        resetDialog.show();
    }

    /**
     * Both buttons read "ok" and the negative one is hidden, which leaves a single button. The
     * cast assumes createAlertDialog returns an MgAlertDialog.
     */
    private void showLatestVersionDialog() {
        if (latestVersionDialog == null) {
            latestVersionDialog = UIAction.createAlertDialog(getActivity());
            latestVersionDialog.setMessageRes(R.string.version_lastest);
            latestVersionDialog.setMessageGravity(Gravity.CENTER);
            latestVersionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), null);
            latestVersionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), null);
            AlertDialogExt dialogExt = this.latestVersionDialog;
            ((MgAlertDialog) dialogExt).getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }
        latestVersionDialog.show();
    }

    /**
     * Returns false only when a device is known but not connected, after starting a fresh
     * disconnect and connect. With no known device, or a live connection, it returns true.
     */
    private boolean checkBandConnection() {
        BleManager manager = BleManager.getInstance();
        BleDevice bandInfo = manager.getDeviceInfo();
        if (bandInfo != null &&!manager.isConnected()) {
            manager.disconnect();
            manager.connect(bandInfo);
            return false;
        }
        return true;
    }

    /**
     * Reached through setAckCallback in isFormValid once the band acknowledges the "FF" command.
     */
    @Override
    public void onAck() {
        if (!isAdded())
            return;

        ToastUtil.showShort(getActivity(), R.string.text_ble_reset_success);
    }

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        // The second cache key is the request id 16, the same id handleResponse treats as user
        // info.
        UserBaseInfoResp response = getCacheByKeys(UserBaseInfoResp.class, new String[]{mUid, String.valueOf(16)});
        if (response != null) {
            showUserInfo(response);
        }
    }

    @Override
    protected void loadUserInfo() {
        UserManager manager = new UserManager(getAppContext());
        manager.requestParentAndChilds(mUid, new WeakRefResponseListener(this));
    }

    /**
     * Called only from the reset dialog's positive button; writes "FF" and registers this fragment
     * for the ack that onAck turns into a toast.
     */
    public void isFormValid() {
        // ask the band to reset and wait for its ack
        bandManager.writeDataNotify(BandDevice.serviceUuid, "FF", mFromVBadge);
        bandManager.setAckCallback(this);
    }


    /**
     * Runs on the unbind button. It submits the device record with status "d" and the same
     * "13"/"9" type rule as card binding. The loading indicator stays up until the 12032/12033
     * branch dismisses it.
     */
    public void getDeviceTitle() {
        // 向服务器提交数据
        BandRequest submit = new BandRequest();
        BandRequest.BindResult tempBindResult = new BandRequest.BindResult();
        submit.vdevice = tempBindResult;
        tempBindResult.macAddress = mMac;
        tempBindResult.id = mId;
        tempBindResult.userId = Long.parseLong(mUid);
        tempBindResult.schoolId = mSchoolId;
        tempBindResult.status = "d";
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        tempBindResult.type = mFromVBadge ? "13" : "9";
        new BandRequestSender(getAppContext()).submitRequest(submit, createWeakResponseListener());
    }

    /**
     * If the band is already connected, listening starts now. Otherwise a receiver waits for
     * "action_conn_succ" and starts listening only if the fragment is still attached. The receiver
     * is unregistered in onDestroyView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshStudentNumber();

        int connectionState = bandManager.getConnectionState();
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            startDeviceListening();
        }else{
            connReceiver = new MGReceiver(this, new MGReceiver.IndexedIntentListener() {
                @Override
                public void onIntentResult(Intent intent, int index) {
                    if (!isAdded()) {
                        return;
                    }

                    startDeviceListening();
                }
            }, "action_conn_succ");

        }
    }

    /**
     * Only a RESULT_OK with non-null data from request 24576 finishes this screen with an empty
     * result intent; every other result goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 24576: {
                    Intent i = new Intent();
                    finishWithResult(i);
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.unbind) {
            getDeviceTitle();
        }else if(id == R.id.item_version){
            // The reconnect attempt does not block the check; checkFirmwareUpdate runs either way
            // using what is already known.
            checkBandConnection();
            checkFirmwareUpdate();
        }else if(id == R.id.item_reset){
            // Reset is offered only when checkBandConnection finds no pending reconnect.
            if(checkBandConnection())
                showResetDialog();
        }else if(id == R.id.item_card_id){
            bindCardIdManually();
        }else{
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(connReceiver != null)
            connReceiver.unregister();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sectionTitleView.setText("");
        // The inherited mUserId is set from mUid, so that InputBaseInfoFragment works on the same
        // user as this screen.
        mUserId = mUid;
        UIAction.setTitleText(this, R.string.main_right_menu_act_info);
        UIAction.setupTitleBar(view);

        studentNumberView = setItemValueRightAligned(R.id.item_student_num, R.string.student_number);
        cardIdView = UIAction.setupClickableItem(view, R.id.item_card_id, R.string.rfid, this);
        cardIdView.setHint(R.string.bind_imm);
        cardIdView.setText(StringUtils.nullToEmpty(mCardIdStr));
        versionView = setItemValueRightAlignedClickable(R.id.item_version, R.string.band_ota_version);
        setItemValueRightAlignedClickable(R.id.item_reset, R.string.text_ble_reset);
        view.findViewById(R.id.unbind).setOnClickListener(this);

        // Six seconds after the view is built, a reconnect is tried if the band is still
        // disconnected; the isAdded check skips it once the fragment is gone.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;

                checkBandConnection();
            }
        }, 6000);

        // Without a bound mac, the container view is hidden.
        if (StringUtils.isEmpty(mMac)) {
            view.findViewById(R.id.container).setVisibility(View.GONE);
        }
    }

    /**
     * Sends the band's trimmed reply together with the mac from the cached device snapshot,
     * through bindDevice for a VBadge and through bindDeviceLegacy otherwise.
     */
    private void bindMacAddress(String s) {
        if (bandDeviceInfo != null && !StringUtils.isEmpty(s)) {
            String mac = bandDeviceInfo.mac;

            if (mFromVBadge)
                bandRequestSender.bindDevice(s.trim(), mac, new WeakRefResponseListener(this));
            else
                bandRequestSender.bindDeviceLegacy(s.trim(), mac, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void onLeftButtonClick(View view, int index) {
        super.onLeftButtonClick(view, index);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.about_band;
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. The separator is
     * appended so that "/cache/ab/x" does not count as inside "/cache/a". An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when the version starts with the prefix followed by a dot: with prefix "3", "3.1"
     * matches but "30.1" and "3" do not; null or empty never matches.
     */
    public boolean matchesVersionPrefix(String version, String expectedPrefix) {
        return StringUtils.isNotEmpty(version) && version.startsWith(expectedPrefix + ".");
    }

    /**
     * The values are passed in the same order as the autowired fields are declared above.
     */
    public static Intent newIntent(Context context, String cardId, boolean fromVBadge, Long id, String mac, Long schoolId, String uid) {
        Intent intent = BaseFragment.createIntent(context, AboutBandFragment.class);
        AutowireUtils.injectIntentExtras(intent, AboutBandFragment.class,
                cardId, fromVBadge, id, mac, schoolId, uid
        );
        return intent;
    }

    @Override
    protected void handleFailedResponse(Response response) {
        // A failed manual bind leaves no card id, so the card row can be tapped again.
        if (response.getRequestInfo().getRequestId() == 9480) {
            mCardIdStr = null;
        }
        super.handleFailedResponse(response);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 16: {
                UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
                // A code other than 1 counts as an error, as does missing data.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                showUserInfo(resp);
                break;
            }

            case 12032:
            case 12033: {
                BandRequest response2 = (BandRequest) response.getData();
                if (response2 == null || response2.getCode() != 1) {
                    dismissLoading();
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                } else {
                    // On success the device info is dispatched at once. One second later, on the
                    // background executor's handler, the loading indicator is dismissed, the band
                    // is disconnected, "base_info_chang" is broadcast locally and the screen
                    // finishes with that intent.
                    BleManager.getInstance().dispatchDeviceInfo();

                    BackgroundExecutor.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showToastText(R.string.unbind_toast);
                            BleManager.getInstance().disconnect();
                            Intent intent = new Intent("base_info_chang");
                            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                            finishWithResult(intent);
                        }
                    }, 1000);

                }
                break;
            }

            case 12035: {
                dismissLoading();
                BandRequest bandRequest = (BandRequest) response.getData();
                if (bandRequest == null) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                BandRequest.AppVersion version = bandRequest.version;
                // Set even when the reply has no version, so a later tap on the version row shows
                // "latest version" rather than nothing.
                versionChecked = true;
                if (version != null) {
                    String currentVersion = versionView.getText().toString().trim();
                    this.currentVersion = version.currentVersion;
                    // For these major-version pairs there is no download, and firmwarePath keeps
                    // its previous value.
                    if (matchesVersionPrefix(this.currentVersion, "3") && matchesVersionPrefix(currentVersion, "2")) {
                        return;
                    }

                    if (matchesVersionPrefix(this.currentVersion, "4") && matchesVersionPrefix(currentVersion, "3")) {
                        return;
                    }

                    if (matchesVersionPrefix(this.currentVersion, "2") && matchesVersionPrefix(currentVersion, "4")) {
                        return;
                    }

                    // The image name comes from the server version; for example, version "3.2"
                    // gives "/version_3.2.img" under the user's cache subdir.
                    String dest = "/version_" + this.currentVersion + ".img";
                    FileManager.DownloadParams downloadParams = new FileManager.DownloadParams();

                    downloadParams.setUrl(ApiUrls.resolveFileUrl(version.downLoadUrl));
                    File parentFile = Utility.getCacheSubDir(getActivity(), getCurrentUserId());
                    File firmwareFile = new File(parentFile.getPath() + dest);
                    // A version whose path resolves outside the cache dir leaves the case with no
                    // download and no firmwarePath.
                    if (!isInsideDir(parentFile, firmwareFile))
                        break;
                    firmwarePath = firmwareFile.getPath();
                    // An image that is already on disk is reused; firmwarePath is set and nothing
                    // is downloaded.
                    if (firmwareFile.exists())
                        return;
                    downloadParams.setFilePath(firmwareFile.getPath());

                    FileManager.getInstance(getActivity()).download(downloadParams,
                            null,
                            null,
                            new WeakRefResponseListener(this));
                    showLoadingRes(R.string.get_firmware_hint, false);
                }
                break;
            }

            // Shows the card id stored when the manual bind started.
            case 9480: {
                dismissLoading();
                CardResp response2 = (CardResp) response.getData();

                cardIdView.setText(mCardIdStr);
                break;
            }

            case 16648: {
                dismissLoading();
                mCardIdStr = null;
                cardIdView.setText(null);
                // Clears the card and sends "action_conn_succ", which the receiver registered in
                // onActivityCreated, if any, answers by calling startDeviceListening again.
                MGReceiver.sendTextBroadcast("action_conn_succ", "");
                break;
            }

            case 769:
                dismissLoading();
                FileManager.DownloadResult downloadResult = (FileManager.DownloadResult) response;
                // With result code 2 the update dialog opens by itself, but only if it has not
                // been built yet; otherwise the user taps the version row.
                if (2 == downloadResult.getResultCode() && newVersionDialog == null) {
                    checkFirmwareUpdate();
                }
                break;

            default:
                super.handleResponse(response);
                return;
        }
    }

    private void showUserInfo(UserBaseInfoResp infoResp) {
        UserBaseInfoResp.UserBaseData bleData = infoResp.getUser();
        if (bleData == null) {
            return;
        }
        nameView.setText(StringUtils.nullToEmpty(bleData.getName()));
        Integer sex = bleData.sex;
        if (sex == null)
            sex = 0;
        // A null or 0 sex shows blank; a value equal to levelOne shows the first label and any
        // other value the second.
        sexView.setText(sex == 0 ? "" : getString(Constants.LevelType.levelOne.intValue() == sex ? R.string.sex_man : R.string.sex_woman));
        String temp = bleData.birthDay;
        if (!StringUtils.isEmpty(temp)) {
            birthday = DateUtils.parseDate(getActivity(), temp);
            // Values longer than 12 characters show only their first 11 characters; values of 12
            // or fewer show in full.
            birthdayView.setText(temp.length() > 12 ? temp.substring(0, 11) : temp);
        }
        // Height and weight drop their fraction through intValue before the unit is appended; a
        // null value shows blank.
        heightView.setText(bleData.height == null ? "" : String.valueOf(bleData.height.intValue()) + getString(R.string.unit_of_length));
        weightView.setText(bleData.weight == null ? "" : String.valueOf(bleData.weight.intValue()) + getString(R.string.unit_of_weight));

        if (mFromVBadge)
            return;

        List<BandRequest.BindResult> cards = bleData.cards;
        if (Utility.isCollectionNotEmpty(cards)) {
            BandRequest.BindResult matchedCard;
            // Every card whose userId matches overwrites the card row, so the last match wins; if
            // none match, the row keeps its earlier text.
            for (BandRequest.BindResult card : cards) {
                if (String.valueOf(card.userId).equals(mUid)) {
                    matchedCard = card;
                    Long id = matchedCard.id;
                    cardIdView.setText(StringUtils.nullToEmpty(matchedCard.cardId));
                }
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        isFormValid();
    }
}

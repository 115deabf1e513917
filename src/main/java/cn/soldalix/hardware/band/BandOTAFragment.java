/*
 * Runs a firmware upgrade of the connected band through the shared BleManager. Two seconds after
 * the activity is created, the image at mPath is split into blocks by PacketChunker and BleManager
 * is told to send the pending command. Progress and error callbacks from BleManager are posted
 * onto a Handler so the UI is touched only while the fragment is attached. A progress of 255
 * reports the new version to the server and shows a done dialog; errors show a dialog that can
 * retry. Back and the title's left button ask before leaving, and onDestroyView drops the pending
 * posts and both callbacks.
 */
package cn.soldalix.hardware.band;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandRequestSender;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hardware.band.gatt.BandDevice;

import com.soldalix.SimpleAutowire;

@FragmentName("BandOTAFragment")
public class BandOTAFragment extends BaseFragment implements BackPressListener {

    /**
     * Path of the firmware image to send; it comes from the first argument of newIntent.
     */
    @SimpleAutowire("text")
    String mPath;
    /**
     * Version being installed; it is shown in the hint and sent to the server when the transfer
     * ends.
     */
    @SimpleAutowire("category_id")
    String mVersion;

    private AlertDialogExt upgradeDialog;
    private AlertDialogExt cancelDialog;
    private BleManager bandManager;
    /**
     * Created in onActivityCreated on the calling thread, so BleManager callbacks are replayed
     * there.
     */
    private Handler handler;
    private TextView processView;
    private AlertDialogExt failDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.band_ota;
    }

    /**
     * The dialog and its message are created only on the first error; later errors show it again
     * as it was built.
     */
    private void showFailDialog(int errorCode) {
        if (failDialog == null) {
            failDialog = UIAction.createAlertDialog(getActivity());
            failDialog.setMessage(getString(R.string.band_fail) + errorCode);
            failDialog.setMessageGravity(Gravity.CENTER);
            failDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.band_version_late), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BandOTAFragment.this.finishSelf();
                }
            });
            failDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.band_version_retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry writes "03" and, 700 ms later, sends the pending command again.
                    bandManager.writeData(BandDevice.serviceUuid, "03");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bandManager.sendPendingCommand();
                        }
                    }, 700);
                }
            });
        }
        failDialog.show();
    }

    private void listenForErrors() {
        bandManager.setErrorCallback(new BleManager.ErrorCallback() {
            @Override
            public void onError(final int errorCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }

                        showFailDialog(errorCode);
                    }
                });
            }
        });
    }

    /**
     * The mac may be null when BleManager has no device info. The upgrade dialog is shown right
     * after the request is sent, without waiting for the reply.
     */
    private void requestFirmwareUpdate() {
        BleDevice deviceInfo = bandManager.getDeviceInfo();
        String mac = deviceInfo != null ? deviceInfo.mac : null;
        BandRequest newReq = new BandRequest();
        BandRequest.BindResult vdevice = new BandRequest.BindResult();
        vdevice.macAddress = mac;
        vdevice.version = mVersion;
        newReq.vdevice = vdevice;
        BandRequestSender bandRequestSender =
                new BandRequestSender(getActivity().getApplicationContext());
        bandRequestSender.submitVersion(newReq, new WeakRefResponseListener(
                this));
        showUpgradeDialog();
    }

    /**
     * A new confirm dialog is built on each call; confirming closes this screen without a result.
     */
    private void showCancelDialog() {
        cancelDialog = UIAction.createExitConfirmDialog(getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        finishSelf();
                    }
                });
        cancelDialog.show();
    }

    /**
     * A single visible button, because the negative one is hidden through the MgAlertDialog cast.
     * It finishes with an empty result intent, which AboutBandFragment's onActivityResult handles
     * under request 24576.
     */
    private void showUpgradeDialog() {
        if (upgradeDialog == null) {
            upgradeDialog = UIAction.createAlertDialog(getActivity());
            upgradeDialog.setCanceledOnTouchOutside(false);
            upgradeDialog.setMessageRes(R.string.band_upgrade);
            upgradeDialog.setMessageGravity(Gravity.CENTER);
            upgradeDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.ok), null);

            upgradeDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(new Intent());
                        }
                    }
            );
            ((MgAlertDialog) upgradeDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }
        upgradeDialog.show();
    }

    /**
     * The two-second delay comes before splitting and sending; leaving the screen earlier cancels
     * it through removeCallbacksAndMessages.
     */
    private void startUpgradeAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PacketChunker.getInstance().splitIntoBlocks(mPath);
                bandManager.sendPendingCommand();
            }
        }, 2000);
    }

    private void listenForProgress() {
        bandManager.setProgressCallback(new BleManager.ProgressCallback2() {
            @Override
            public void onProgress(final int progress) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }

                        // 255 marks the end of the transfer
                        if (progress == 255) {
                            requestFirmwareUpdate();
                            return;
                        }
                        // progress + 1 is computed as a number before the string is joined:
                        // progress 49 shows "50" followed by the format text.
                        processView.setText(progress + 1 + getString(R.string.process_fmt));
                    }
                });
            }
        });
    }

    /**
     * Returns true, so back never leaves directly; the user must confirm in the cancel dialog.
     */
    @Override
    public boolean onBackPressed() {
        showCancelDialog();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bandManager = BleManager.getInstance();
        handler = new Handler();

        listenForProgress();
        listenForErrors();

        startUpgradeAfterDelay();
    }

    /**
     * Pending delayed posts are removed and both callbacks are cleared, so a late progress or
     * error does not reach this fragment after its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (bandManager != null) {
            bandManager.setProgressCallback((BleManager.ProgressCallback2) null);
            bandManager.setErrorCallback((BleManager.ErrorCallback) null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.ble_ota_upgrade);

        TextView hint = (TextView) view.findViewById(R.id.version_hint);
        hint.setText(getString(R.string.band_version_hint, mVersion));

        processView = (TextView) view.findViewById(R.id.process);
    }

    @Override
    protected void onLeftButtonClick(View view, int index) {
        showCancelDialog();
    }

    /**
     * The file path and version are passed in the order of the autowired fields, mPath then
     * mVersion.
     */
    public static Intent newIntent(Context context, String filePath, String version) {
        Intent intent = createIntent(context, BandOTAFragment.class);
        AutowireUtils.injectIntentExtras(intent, BandOTAFragment.class,
                filePath, version
        );
        intent.putExtra("na_back", true);
        return intent;
    }
}

/*
 * Runs a live inspection of one vscreen, identified by vscreen_id, on top of LiveFragment's live
 * handling. onActivityCreated starts a 30-second timeout and checks the network. Offline, it shows
 * a toast and finishes on a later loop pass; online, it shows loading and sends the start request.
 * Decoded video from the uid matching vscreenId dismisses loading and cancels the timeout. A
 * failed start response, a cancelled loading, a lost connection or that uid going offline all
 * finish the fragment, and a back press leaves the RTC channel.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ContentRequestApi;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.live.RtcController;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("VScreenInspectionFragment")
public class VScreenInspectionFragment extends LiveFragment implements BackPressListener {
    private Handler timeoutHandler;
    /**
     * Handles only the what == 0 timeout message, finishing the fragment if it is still added;
     * returns true only when it finishes.
     */
    private class InspectionTimeoutCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return false;
            }
            if (msg.what != 0) {
                return false;
            }

            finishSelf();
            return true;
        }
    }

    private long vscreenId;
    @Override
    protected void onLoadingCancelled() {
        super.onLoadingCancelled();
        finishSelf();
    }

    @Override
    public void onJoinChannel(String channel, int uid, int elapsed) {
    }

    @Override
    public boolean onBackPressed() {
        // Leaving the channel does not consume the back press: false is returned either way, so
        // the activity still handles it.
        RtcController rtc = ((MGApp) getActivity().getApplication()).getDataManager();
        if (rtc == null) {
            return false;
        }

        rtc.leaveChannel();
        return false;
    }

    @Override
    protected CharSequence getLiveTitle() {
        return getString(R.string.vscreen_inspection_in_live);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vscreen_inspection, container, false);
    }

    @Override
    public void onRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // The long id is cast to int before comparing, which keeps its low 32 bits; a vscreenId of
        // 4294967297 matches uid 1.
        if (uid == (int) vscreenId) {
            dismissLoading();
            // Removing message 0 stops the 30-second timeout once the video is showing.
            timeoutHandler.removeMessages(0);
        }
        super.onRemoteVideoDecoded(uid, width, height, elapsed);
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);

        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 5633:
                BaseResp2 r = (BaseResp2) response.getData();
                // A null response or any code other than 1 shows the message and closes the
                // inspection.
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    finishSelf();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        timeoutHandler = new Handler(new InspectionTimeoutCallback());
        // If no matching video is decoded within 30000 ms, message 0 reaches
        // InspectionTimeoutCallback, which finishes the fragment.
        timeoutHandler.sendEmptyMessageDelayed(0, 30000l);
        super.onActivityCreated(savedInstanceState);

        if (!Utility.isNetworkAvailable(getActivity())) {
            showToastRes(R.string.network_broken);

            // finishSelf is posted rather than called, so it runs after onActivityCreated returns;
            // isAdded is checked again because the fragment may be gone by then.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    if (isAdded()) {
                        finishSelf();
                    }
                }
            });
        } else {
            showLoadingRes(R.string.please_wait, true);

            initHandler();
            // The result returns through handleResponse as request 5633.
            new ContentRequestApi(getActivity().getApplicationContext()).
                    startVScreenInspection(getGroupId(),
                            getMsgId(),
                            vscreenId,
                            "1",
                            new WeakRefResponseListener(VScreenInspectionFragment.this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // A missing vscreen_id leaves vscreenId at 0.
            vscreenId = b.getLong("vscreen_id", 0l);
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        if (isAdded()) {
            // The work is posted to timeoutHandler, so it runs on the looper that created it in
            // onActivityCreated. A posted Runnable runs directly, not through
            // InspectionTimeoutCallback.
            timeoutHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        showToastRes(R.string.vscreen_inspection_connection_lost);
                        finishSelf();
                    }
                }
            });
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
        // Only the vscreen's own uid going offline ends the inspection; other users leaving are
        // ignored here.
        if (isAdded() && uid == (int) vscreenId) {
            timeoutHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        showToastRes(R.string.vscreen_inspection_connection_lost);
                        finishSelf();
                    }
                }
            });
        }
    }
}

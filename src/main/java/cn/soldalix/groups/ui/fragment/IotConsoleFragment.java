/*
 * Sends on and off command strings for a light, a curtain and an air conditioner to a gateway over
 * a plain TCP socket. Tapping a row opens an option dialog. onItemSelected maps the chosen item to
 * commands, and dispatchCommands queues them on a background HandlerThread. handleMessage serves
 * both handlers: on the worker thread, message 0 writes commands to the socket; on the main
 * thread, message 1 dismisses the loading indicator and reports failure. Curtain commands go in
 * two batches, the second after a delay, and loading stays up across both.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.UIAction;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

@FragmentName("IotConsoleFragment")
public class IotConsoleFragment extends BaseFragment2 implements View.OnClickListener,
        OptionsDialog.OnItemSelectedListener, Handler.Callback {
    
    /**
     * Each dialog is built on its first tap and reused afterwards. onItemSelected tells them apart
     * by identity.
     */
    private OptionsDialog lightPanel;
    private OptionsDialog curtainPanel;
    private OptionsDialog acPanel;
    
    /**
     * The worker thread and its handler are created together on the first command and torn down in
     * onDestroyView. Socket writes run here, off the main thread.
     */
    private HandlerThread workerThread;
    private Handler commandHandler;
    
    /**
     * Created in onActivityCreated, so message 1 runs on the main thread, where dismissLoading and
     * toasts can touch the UI.
     */
    private Handler callbackHandler;
    
    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_console, container, false);
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.iot_console_title);
    
        View light = view.findViewById(R.id.light);
        TextView key = (TextView) light.findViewById(R.id.key);
        key.setText(R.string.iot_console_light);
        light.setOnClickListener(this);
    
        View curtain = view.findViewById(R.id.curtain);
        key = (TextView) curtain.findViewById(R.id.key);
        key.setText(R.string.iot_console_curtain);
        curtain.setOnClickListener(this);
    
        View air = view.findViewById(R.id.air_conditioner);
        key = (TextView) air.findViewById(R.id.key);
        key.setText(R.string.iot_console_air_conditioner);
        air.setOnClickListener(this);
        UIAction.setItemBackground(air, R.drawable.bg_pref_item_divider_none);
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callbackHandler = new Handler(this);
    }
    
    private OptionsDialog createSwitchDialog() {
        OptionsDialog dialog = new OptionsDialog(getActivity());
        dialog.setOnItemSelectedListener(this);
        // Item ids 0 and 1 are the values onItemSelected switches on.
        dialog.addItem(0, R.string.iot_console_open);
        dialog.addItem(1, R.string.iot_console_close);
        return dialog;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.light) {
            if (lightPanel == null) {
                lightPanel = createSwitchDialog();
                lightPanel.setCancelable(true);
                lightPanel.setTitle(R.string.iot_console_light);
            }
            if (!lightPanel.isShowing()) {
                lightPanel.show();
            }
    
        } else if (id == R.id.curtain) {
            if (curtainPanel == null) {
                curtainPanel = createSwitchDialog();
                curtainPanel.setCancelable(true);
                curtainPanel.setTitle(R.string.iot_console_curtain);
            }
            if (!curtainPanel.isShowing()) {
                curtainPanel.show();
            }
    
        } else if (id == R.id.air_conditioner) {
            if (acPanel == null) {
                acPanel = new OptionsDialog(getActivity());
                acPanel.setOnItemSelectedListener(this);
                // This dialog has only item 0. onItemSelected sends the same command for both ids,
                // so it acts as a single toggle.
                acPanel.addItem(0, R.string.iot_console_open_or_close);
                acPanel.setCancelable(true);
                acPanel.setTitle(R.string.iot_console_air_conditioner);
            }
            if (!acPanel.isShowing()) {
                acPanel.show();
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lightPanel != null) {
            lightPanel.dismiss();
        }
        if (curtainPanel != null) {
            curtainPanel.dismiss();
        }
        if (acPanel != null) {
            acPanel.dismiss();
        }
        if (commandHandler != null) {
            // Queued batches, including a delayed second curtain batch, are dropped before the
            // thread quits.
            commandHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
            // Set to null so a later dispatch would start a fresh thread and handler.
            workerThread = null;
        }
        if (callbackHandler != null) {
            callbackHandler.removeCallbacksAndMessages(null);
        }
    }
    
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        switch (item.getId()) {
            case 0: {// 开
    
                if (dialog == lightPanel) {
                    dispatchCommands(new String[]{"A1"}, 0L, null);
                } else if (dialog == curtainPanel) {
                    // Two stages: C0 and B1 go out now, then B0 after 10000 ms. Closing follows
                    // the same pattern, with B0 and C1 first and C0 later.
                    dispatchCommands(new String[]{"C0", "B1"}, 10000L, new String[]{"B0"});
                } else if (dialog == acPanel) {
                    dispatchCommands(new String[] {"hwkg"}, 0L, null);
                }
                break;
            }
    
            case 1: {// 关
                if (dialog == lightPanel) {
                    dispatchCommands(new String[]{"A0"}, 0L, null);
                } else if (dialog == curtainPanel) {
                    dispatchCommands(new String[]{"B0", "C1"}, 10000L, new String[]{"C0"});
                } else if (dialog == acPanel) {
                    dispatchCommands(new String[] {"hwkg"}, 0L, null);
                }
                break;
            }
        }
    }
    
    private void dispatchCommands(String[] commands, long timeMillis, String[] delayCommands) {
        if (workerThread == null) {
            workerThread = new HandlerThread("IotCommand");
            workerThread.start();
            commandHandler = new Handler(workerThread.getLooper(), this);
        }
        // A new selection cancels any batch still queued, such as the delayed second half of an
        // earlier curtain command.
        commandHandler.removeCallbacksAndMessages(null);
        showLoadingRes(R.string.please_wait, false);
        // The two-stage path needs both a positive delay and a second batch. Otherwise only the
        // first batch is sent, with arg1 set to 0.
        if (timeMillis > 0 && delayCommands != null) {
            // arg1 = 1 marks a first batch that is followed by delayed commands
            commandHandler.obtainMessage(0, 1, 0, commands).sendToTarget();
            // The delayed batch carries arg1 set to 0, so finishing it, or failing, ends the
            // loading state.
            commandHandler.sendMessageDelayed(commandHandler.obtainMessage(0,
                    delayCommands), timeMillis);
        } else {
            commandHandler.obtainMessage(0, commands).sendToTarget();
        }
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Both handlers share this callback. Once the fragment is detached, every message is left
        // unhandled.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 0: {
                String[] commands = (String[]) msg.obj;
                boolean ok = sendCommandBySocket(commands);
                // a successful first batch keeps the loading state until the delayed commands are sent
                if (isAdded() && (msg.arg1 != 1 || !ok)) {
                    // On message 1, arg1 set to 1 marks a failure, so the main thread also shows a
                    // toast. A plain success posts it with arg1 set to 0.
                    if (!ok) {
                        callbackHandler.obtainMessage(1, 1, 0).sendToTarget();
                    } else {
                        callbackHandler.sendEmptyMessage(1);
                    }
                }
                return true;
            }
            
            case 1: {
                dismissLoading();
                // Clearing the worker queue here means a failed first batch cancels its delayed
                // second batch. For example, if C0 and B1 fail to send, the later B0 is never
                // sent.
                commandHandler.removeCallbacksAndMessages(null);
                if (msg.arg1 == 1) {
                    showToastRes(R.string.action_failed);
                }
                return true;
            }
        }
        return false;
    }
    
    private boolean sendCommandBySocket(String[] commands) {
        Socket socket;
        OutputStream os = null;
        try {
            socket = new Socket();
            // Connecting times out after 2000 ms. A failed connect is logged and returns false
            // before anything is written.
            socket.connect(new InetSocketAddress(ApiUrls.iotGatewayHost, ApiUrls.iotGatewayPort), 2000);
        } catch (Exception e) {
            FileLogger.errorWithThrowable("IotConsoleFragment", "sendCommandBySocket connect error", e);
            return false;
        }
        try {
            os = socket.getOutputStream();
            int length = commands.length;
            for (int i = 0; i < length; i++) {
                String command = commands[i];
                // Commands after the first are spaced 500 ms apart on the worker thread. Each one
                // is written as its string's bytes in the platform default charset and flushed
                // separately.
                if (i != 0) {
                    SystemClock.sleep(500);
                }
                os.write(command.getBytes());
                os.flush();
            }
            FileLogger.info("IotConsoleFragment", String.format("sendCommandBySocket ok, commands: %s",
                    Arrays.toString(commands)));
        } catch (Exception e) {
            FileLogger.errorWithThrowable("IotConsoleFragment", "sendCommandBySocket send error", e);
            return false;
        } finally {
            // The stream and socket are closed whether writing succeeded or not. Each batch opens
            // its own connection.
            IoUtils.closeQuietly(os);
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }
}

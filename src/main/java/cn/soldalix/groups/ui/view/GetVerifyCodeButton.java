/*
 * Sends verification-code requests and, once the server confirms one, disables the button and
 * counts down 60 seconds before enabling it again. Each request carries a new value of counter.
 * onResponse forwards the Response through a Handler, so handleMessage runs on the thread that
 * created the button. handleMessage filters by request id and result code, and it starts the
 * countdown only for the latest request. markDestroyed sets a flag that makes both methods drop
 * later responses.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.UIAction;

/**
 * 倒计时获取验证码按钮
 */
public class GetVerifyCodeButton extends Button implements Response.ResponseListener, Handler.Callback {

    private UserManager userManager;

    private Handler handler;

    private VerifyCountDownTimer timer;

    /**
     * Incremented before every request and sent with it; handleMessage compares it with the value
     * carried back in the response, so replies to older taps are ignored.
     */
    private int counter;

    /**
     * Read only when a timer is created, so a new formatter takes effect at the next countdown.
     */
    private TickFormatter tickFormatter;

    private boolean disabled;

    public GetVerifyCodeButton(Context context) {
        super(context);
        handler = new Handler(this);
    }

    public GetVerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(this);
    }

    public GetVerifyCodeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler(this);
    }

    public void markDestroyed() {
        this.disabled = true;
    }

    /**
     * 发送获取验证码请求
     * @param mobile 手机号
     */
    public synchronized void sendVerifyCode(String mobile, boolean newAccount) {
        // newAccount picks which UserManager call sends the request; both calls increment counter
        // in the same way. The manager is created once, on the application context rather than the
        // view's context.
        if (userManager == null) {
            userManager = new UserManager(getContext().getApplicationContext());
        }
        if (newAccount) {
            userManager.requestCheckAccount(mobile, ++counter, new WeakRefResponseListener(this));
        } else {
            userManager.requestVerifyCodeByDevice(mobile, ++counter, new WeakRefResponseListener(this));
        }
    }

    public synchronized void requestVerifyCode(String mobile) {
        if (userManager == null) {
            userManager = new UserManager(getContext().getApplicationContext());
        }
        userManager.requestVerifyCode(mobile, ++counter, new WeakRefResponseListener(this));
    }

    /**
     * Called from handleMessage after a successful reply and can also be called directly;
     * restartTimer cancels any running countdown, so two timers never update the text at once.
     */
    public void startCountdown() {
        setEnabled(false);
        setText(getContext().getString(R.string.register_input_mobile_get_verify_code_remain, 60));
        restartTimer();
    }

    public synchronized void restartTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // 60,000 ms in total, with a tick every 1,000 ms.
        timer = new VerifyCountDownTimer(60 * 1000, 1000);
        timer.setFormatter(tickFormatter);
        timer.start();
    }

    public VerifyCountDownTimer getTimer() {
        return timer;
    }

    @Override
    public void onResponse(Response response) {
        if (disabled) {
            return;
        }
        // The Response travels in obj to handleMessage on the handler's thread.
        Message msg = handler.obtainMessage(0, response);
        msg.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (disabled) {
            return false;
        }
        Response response = (Response) msg.obj;
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        // Only request ids 0, 9 and 38 are handled; any other response is consumed and ignored.
        if (requestId != 0 && requestId != 9 && requestId != 38) {
            return true;
        }

        Object o = response.getData();
        BaseResp2 resp = (BaseResp2) o;
        // A code of 1 means success. A missing body or any other code shows the response message
        // instead of starting the countdown.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(null, getContext(), response, 0);
        } else {
            // The countdown starts when the request carries no GetVerifyCodeData or when its
            // counter equals the current one. After two quick taps counter is 2, so the reply
            // tagged 1 is skipped and only the reply tagged 2 starts the timer.
            if (requestInfo.getData() == null
                    || !(requestInfo.getData() instanceof UserManager.GetVerifyCodeData)
                    || ((UserManager.GetVerifyCodeData) requestInfo.getData()).getCounter() == counter) {
                startCountdown();
            }
        }
        return true;
    }

    public class VerifyCountDownTimer extends CountDownTimer {

        private TickFormatter formatter;

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setFormatter(TickFormatter f) {
            formatter = f;
        }

        @Override
        public void onFinish() {
            // Enables the button again and restores the label once the 60 seconds have run out.
            setEnabled(true);
            setText(R.string.register_input_mobile_act_get_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Without a formatter the text shows whole seconds left: 42,700 ms gives 42.
            setText(formatter != null ? formatter.format(millisUntilFinished)
                    : getContext().getString(R.string.register_input_mobile_get_verify_code_remain,
                            millisUntilFinished / 1000));
        }
    }

    public interface TickFormatter {
        CharSequence format(long millisUntilFinished);
    }

    public void setTickFormatter(TickFormatter formatter) {
        this.tickFormatter = formatter;
    }


}

package cn.soldalix.groups.ui.fragment;

import android.support.annotation.StringRes;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Base of the publish screens with a form of their own (a periodical, an authorization): the
 * publish screen of PublishMessageFragment, whose subclass builds the message from its form and
 * sends it itself. The send's reply (MessageManager request 1026) comes back to this screen, which
 * closes it once the server took the message.
 */
public abstract class BasePublishFragment extends PublishMessageFragment {

    /** A picker of the form closed; the base has nothing to do. */
    public void onPickerClosed(int requestCode) {
    }

    /** Shows why the form can't be sent. */
    protected void showWarning(@StringRes int resId) {
        showToastText(resId);
    }

    /** Before the message goes to the server: the screen waits for the reply. */
    protected void prepareSave() {
        setSubmitting(true);
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 1026) {
            setSubmitting(false);
        }
        super.handleResponse(response);
    }
}

package cn.soldalix.groups.logic.transport.http.base;

import java.lang.ref.WeakReference;

/**
 * Hands replies on to a listener that it holds weakly, so a pending request does not keep a
 * closed screen alive; once the screen is gone the reply is dropped.
 */
public class WeakRefResponseListener implements Response.ResponseListener {

    private final WeakReference<Response.ResponseListener> listener;

    public WeakRefResponseListener(Response.ResponseListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onResponse(Response response) {
        Response.ResponseListener l = listener.get();
        if (l != null) {
            l.onResponse(response);
        }
    }
}

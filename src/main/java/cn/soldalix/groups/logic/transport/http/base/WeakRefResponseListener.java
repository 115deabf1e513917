package cn.soldalix.groups.logic.transport.http.base;

import java.lang.ref.WeakReference;

/**
 * Hands replies on to a listener that it holds weakly, so a pending request does not keep a
 * closed screen alive; once the screen is gone the reply is dropped.
 */
public class WeakRefResponseListener<T extends Response.ResponseListener> implements Response.ResponseListener {

    private final WeakReference<T> listener;

    public WeakRefResponseListener(T listener) {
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

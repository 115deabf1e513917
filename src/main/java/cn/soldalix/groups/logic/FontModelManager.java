package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.FontServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Asks the font library for the model of a written character, for the pen practice pages.
 */
public class FontModelManager extends BaseManager {

    private final FontServer fontServer;

    public FontModelManager(Context context) {
        super(context);
        fontServer = createServer(FontServer.class);
    }

    /**
     * The model of the text at width by height (request 17926). The request carries the width,
     * which the page reads back as the size of the model image.
     */
    public void requestFont(String text, String width, String height, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(17926);
        request.setData(width);
        proxy.enqueue(fontServer.getFont(text, width, height), getContext(), request, this, listener);
    }
}

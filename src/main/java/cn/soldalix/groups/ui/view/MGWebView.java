/*
 * Provides a WebView with JavaScript on and an imageListener bridge, so tapping an image that sits
 * outside any link opens the app's image viewer through a script injected after each page load.
 * The nested client classes turn platform callbacks into handle methods typed to MGWebView, which
 * subclasses override; ChromeClient and WebClient narrow those further into onTitleReceived and
 * onError. JsActionHandler is a separate bridge that parses JSON actions from the page and hands
 * them to a Handler as messages.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class MGWebView extends WebView {

    private boolean invalidateOnMeasure = true;

    public MGWebView(Context context) {
        super(context);
        initSettings();
    }

    public MGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public MGWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    public MGWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSettings();
    }

    public MGWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initSettings();
    }

    public static void injectImageClickScript(WebView webView) {
        // For each img the script checks its parent and up to four further ancestors for an
        // anchor; only images with no anchor in those five levels get a click handler, so linked
        // images keep following their link. The handler calls window.imageListener, the name under
        // which initSettings registers JsImageListener.
        webView.loadUrl("javascript: (function() {\n" +
                "    var objs = document.getElementsByTagName(\"img\");\n" +
                "    var objNode;\n" +
                "    var node;\n" +
                "    var wrapByA;\n" +
                "    for (var i = 0; i < objs.length; i++) {\n" +
                "        objNode = objs[i];\n" +
                "        node = objNode.parentElement;\n" +
                "        wrapByA = false;\n" +
                "        for (var j = 0; j < 5; j++) {\n" +
                "            if (node.tagName == 'a' || node.tagName == 'A') {\n" +
                "                wrapByA = true;\n" +
                "                break;\n" +
                "            }\n" +
                "            node = node.parentElement;\n" +
                "            if (!node) {\n" +
                "                break;\n" +
                "            }\n" +
                "        }\n" +
                "        if (!wrapByA) {\n" +
                "            objNode.onclick = function() {\n" +
                "                window.imageListener.openImage(this.src);\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "})()");
    }

    @SuppressLint("AddJavascriptInterface")
    protected void initSettings() {
        WebSettings settings = getSettings();
        // JavaScript must be on for the injected script and both bridges to run.
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        // Called from every constructor; a subclass override runs before the subclass's own fields
        // are initialized.
        addJavascriptInterface(new JsImageListener(getContext()), "imageListener");
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void destroy() {
        try {
            // On API 22 and later the view is detached from its parent and its children removed
            // before it is destroyed; a parent that is not a ViewGroup throws at the cast and is
            // caught below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                ViewParent parent = getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(this);
                }
                removeAllViews();
            }
            super.destroy();
        } catch (Exception e) {
            // Any failure while destroying is printed and swallowed, so callers never see an
            // exception from destroy.
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // By default every measure pass also schedules a redraw; setInvalidateOnMeasure(false)
        // turns that off.
        if (invalidateOnMeasure) {
            invalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setInvalidateOnMeasure(boolean invalidateOnMeasure) {
        this.invalidateOnMeasure = invalidateOnMeasure;
    }

    /*
    * WebView图像列表
    */
    public class JsImageListener {

        private Context context;

        public JsImageListener(Context context) {
            this.context = context;
        }

        /**
         * Ignores an empty source; otherwise opens the viewer on a one-image list at index 0, with
         * saving allowed and the index bar hidden.
         */
        @JavascriptInterface
        public void openImage(String uri) {

            if (StringUtils.isEmpty(uri)) {
                return;
            }

            ArrayList<ViewImage> images = new ArrayList<>(1);
            ViewImage image = new ViewImage();
            image.setRemoteUri(uri);
            images.add(image);

            Intent intent = ViewImages.createIntentFromList(context, images, 0);
            ViewImages.setSaveEnabled(intent, true);
            ViewImages.setShowIndexBar(intent, false);
            // Started from the context given at construction, which initSettings takes from the
            // view.
            context.startActivity(intent);
        }
    }

    public static class JsActionHandler {

        private Handler handler;

        private int messageWhat;

        public JsActionHandler(Handler handler, int messageWhat) {
            this.handler = handler;
            this.messageWhat = messageWhat;
        }

        /**
         * Example: the string "\"{...}\"" loses one quote at each end and becomes {...} before
         * parsing; text that does not parse to a PushMessage is dropped.
         */
        @JavascriptInterface
        public void jsAction(String actionJson) {
            if (StringUtils.isEmpty(actionJson)) {
                return;
            }

            if (actionJson.startsWith("\"")){
                actionJson= actionJson.substring(1);
            }
            if (actionJson.endsWith("\"")){
                actionJson= actionJson.substring(0,actionJson.length()-1);
            }

            final PushMessage pushMessage = PushMessage.fromJson(actionJson);
            if (pushMessage == null) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = messageWhat;
            msg.obj = pushMessage;
            // The message carries the caller's messageWhat and the parsed PushMessage, and is
            // handled on the Handler's own thread.
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void postJsAction(String actionJson) {
            if (StringUtils.isEmpty(actionJson)) {
                return;
            }

            if (actionJson.startsWith("\"")){
                actionJson= actionJson.substring(1);
            }
            if (actionJson.endsWith("\"")){
                actionJson= actionJson.substring(0,actionJson.length()-1);
            }

            PushMessage pushMessage = PushMessage.fromJson(actionJson);
            if (pushMessage == null) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = messageWhat;
            msg.obj = pushMessage;
            handler.sendMessage(msg);
        }
    }

    /**
     * A page loaded with automatic image loading off gets it switched on once the page finishes;
     * the setting then stays on for later pages in this view.
     */
    public static class ImageLoadingWebViewClient extends PageWebViewClient {
        @Override
        public void handlePageFinished(MGWebView view, String url) {
            super.handlePageFinished(view, url);
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
        }
    }

    /**
     * Each final override casts the view to MGWebView, so this client must only be set on an
     * MGWebView; subclasses override the handle methods instead.
     */
    public static class PageWebViewClient extends WebViewClient {

        /**
         * When true, handlePageFinished injects the image-click script into every finished page.
         */
        protected boolean injectImageScript = true;

        @Override
        public final void onPageFinished(WebView view, String url) {
            handlePageFinished((MGWebView) view, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            handlePageStarted((MGWebView) view, url, favicon);
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleReceivedError((MGWebView) view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the load, so a page with a certificate error is not shown unless
            // a subclass overrides this.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            boolean ret;
            // On Lollipop and later the subclass's shouldOverrideUrl is asked first; if it
            // declines, shouldLoadUrl decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (shouldOverrideUrl((MGWebView) view, request.getUrl().toString())) {
                    return true;
                }
                ret = shouldLoadUrl(view, request.getUrl().toString());
            } else {
                ret = shouldLoadUrl(view, request.toString());
            }
            // Example: an https link is loaded by shouldLoadUrl into this view and reported as
            // handled; a tel: link falls through to the default answer.
            if (!ret) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The string overload only consults shouldOverrideUrl and skips shouldLoadUrl.
            return shouldOverrideUrl((MGWebView) view, url);
        }

        public void handleReceivedError(MGWebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        public void handlePageStarted(MGWebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void handlePageFinished(MGWebView view, String url) {
            super.onPageFinished(view, url);
            if (injectImageScript) {
                MGWebView.injectImageClickScript(view);
            }
        }

        /**
         * Defaults to the platform's answer for the URL; overrides return true to take over a
         * link.
         */
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        private boolean shouldLoadUrl(WebView view, String url) {
            if (url.startsWith("tel:") || url.startsWith("genseetb://")) {
                return true;
            }
            view.loadUrl(url);
            return false;
        }
    }

    /**
     * Chrome client whose final overrides cast to MGWebView and route title and file-chooser
     * events to overridable handle methods.
     */
    public static class TitleChromeClient extends WebChromeClient {

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            handleReceivedTitle((MGWebView) view, title);
        }

        @Override
        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            return handleShowFileChooser((MGWebView) webView, filePathCallback, fileChooserParams);
        }

        public void handleReceivedTitle(MGWebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        public boolean handleShowFileChooser(MGWebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // The platform default returns false, so no chooser is shown unless overridden.
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    /**
     * A chrome client that hears the page title as onTitleReceived.
     */
    public static class ChromeClient extends TitleChromeClient {
        @Override
        public void handleReceivedTitle(MGWebView view, String title) {
            // Replaces the default title handling with onTitleReceived, which does nothing until
            // overridden.
            onTitleReceived(view, title);
        }

        public void onTitleReceived(MGWebView view, String title) {
        }
    }

    /**
     * A page client that hears load errors as onError; handleLinks says whether it opens links
     * itself.
     */
    public static class WebClient extends PageWebViewClient {
        protected boolean handleLinks;

        @Override
        public void handleReceivedError(MGWebView view, int errorCode, String description, String failingUrl) {
            // Replaces the default error handling with onError, which does nothing until
            // overridden; only the older error callback with a code and URL reaches it.
            onError(view, errorCode, description, failingUrl);
        }

        public void onError(MGWebView view, int code, String description, String failingUrl) {
        }
    }
}

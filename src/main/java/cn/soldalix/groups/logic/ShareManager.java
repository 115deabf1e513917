package cn.soldalix.groups.logic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * Shares a message's link through the apps of the device: a chooser offers the apps that take
 * text (and an image, when the share has one on disk).
 */
public class ShareManager {

    private Activity activity;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the chooser with the title, the description or summary and the link; the listener,
     * when given, learns whether a chooser could be shown.
     */
    public void share(Activity activity, ShareData data, ShareListener listener) {
        Activity host = activity != null ? activity : this.activity;
        if (host == null || data == null) {
            if (listener != null) {
                listener.onShared(false);
            }
            return;
        }
        StringBuilder text = new StringBuilder();
        append(text, data.getTitle());
        append(text, data instanceof ShareInfo && ((ShareInfo) data).getSummary() != null
                ? ((ShareInfo) data).getSummary() : data.getDescription());
        append(text, !StringUtils.isEmpty(data.getTargetUrl()) ? data.getTargetUrl() : data.getUrl());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, data.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        File image = StringUtils.isEmpty(data.getImagePath()) ? null : new File(data.getImagePath());
        if (image != null && image.exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Utility.getFileUri(image.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        boolean shown;
        try {
            host.startActivity(Intent.createChooser(intent, data.getTitle()));
            shown = true;
        } catch (ActivityNotFoundException e) {
            shown = false;
        }
        if (listener != null) {
            listener.onShared(shown);
        }
    }

    private static void append(StringBuilder text, String part) {
        if (!StringUtils.isEmpty(part)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(part);
        }
    }

    /** Drops the page this manager shares from. */
    public void release(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public interface ShareListener {
        void onShared(boolean shown);
    }

    /** What is shared: a title, a description, the link and an image on disk. */
    public static class ShareData {
        private String title;
        private String description;
        private String url;
        private String targetUrl;
        private String imagePath;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }

    /** A link share with a summary and a thumbnail, given as bytes or by address. */
    public static class ShareInfo extends ShareData {
        private String summary;
        private byte[] thumbData;
        private String thumbUrl;

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public byte[] getThumbData() {
            return thumbData;
        }

        public void setThumbData(byte[] thumbData) {
            this.thumbData = thumbData;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }
    }
}

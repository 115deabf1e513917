// Stand-in for ShareSDK one-key share (cn.sharesdk.onekeyshare), which no registry serves.
// No share platform is reached: show() hands the text, link and image path on to Android's own
// share sheet (ACTION_SEND).
package cn.sharesdk.onekeyshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;
    private String filePath;
    private String platform;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The platform is kept but never read, because show always opens the system sheet, while
     * ShareSDK's OnekeyShare shares straight to the named platform without its grid.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Empty here; in ShareSDK this turns off single sign-on through a platform's own client when
     * authorizing.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{text, url != null ? url : titleUrl != null ? titleUrl : imageUrl}) {
            if (part != null && !part.isEmpty()) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                body.append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        String local = imagePath != null ? imagePath : filePath;
        if (local != null && new File(local).exists()) {
            send.setType(imagePath != null ? "image/*" : "*/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(local)));
        }
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // nothing on the device can share
        }
    }
}

package cn.soldalix.groups.logic.transport.http;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.net.HttpURLConnection;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.ImageLoaderUtils;

/**
 * Images of the app's file server through the image loader: a file id or path becomes the file
 * (type 0) or thumbnail (type 1) URL, and each download carries the app's user agent and the
 * session headers, so the server serves the signed-in user's files.
 */
public final class FileServerDownloadUtil {

    private FileServerDownloadUtil() {
    }

    public static void displayImage(ImageLoader loader, String url, ImageView view, DisplayImageOptions options,
                                    int urlType, ImageLoadingListener listener) {
        loader.displayImage(ImageLoaderUtils.resolveUrl(url, urlType), view, options, listener);
    }

    public static void loadImage(ImageLoader loader, String url, DisplayImageOptions options,
                                 ImageLoadingListener listener, int urlType) {
        loader.loadImage(ImageLoaderUtils.resolveUrl(url, urlType), options, listener);
    }

    /** Downloads images over HTTP with the app's user agent and session headers. */
    public static class FileServerImageDownloader extends BaseImageDownloader {
        private final String userAgent;

        public FileServerImageDownloader(Context context, String userAgent, int connectTimeout, int readTimeout) {
            super(context, connectTimeout, readTimeout);
            this.userAgent = userAgent;
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.createConnection(url, extra);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            UserInfo user = UserInfo.getInstance();
            if (user.getToken() != null) {
                connection.setRequestProperty("tokenId", user.getToken());
            }
            if (user.getClientId() != null) {
                connection.setRequestProperty("clientId", user.getClientId());
            }
            return connection;
        }
    }

    /** Names the cached image files by the MD5 of their URL. */
    public static class FileServerImageNameGenerator implements FileNameGenerator {
        private final Md5FileNameGenerator md5 = new Md5FileNameGenerator();

        @Override
        public String generate(String imageUri) {
            return md5.generate(imageUri);
        }
    }
}

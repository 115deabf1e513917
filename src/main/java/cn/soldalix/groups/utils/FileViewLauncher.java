/*
 * Opens an attachment from its local copy, or else through the ViewFile screen, which gets the
 * file id, URL, local path, name and size to download from. Every entry point trusts the local
 * path only when it names an existing regular file whose length equals the expected size, and that
 * size must be positive. Such a file goes to an external app through FileUtils.openFile, and some
 * variants send videos to VideoPlayer instead. When no local copy qualifies or no app opens it,
 * the fragment variants start ViewFile for a result with reqCode, while openFileWithContext starts
 * it without one. The open overloads forward to openFileWithFragment and openMediaFile.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewFile;
import cn.soldalix.groups.ui.base.BaseFragment2;

import java.io.File;

/**
 * 查看文件
 */
public class FileViewLauncher {

    /**
     * Tries the local copy first and the download screen second; fixLocalStatus is only passed on
     * to ViewFile.
     */
    public static void openFileWithFragment(BaseFragment2 fragment,
                                            Uri contextUri,
                                            String fileId,
                                            String url,
                                            String localPath,
                                            String name,
                                            long size,
                                            boolean fixLocalStatus,
                                            int reqCode) {
        File file = null;
        if (!StringUtils.isEmpty(localPath)) {
            file = new File(localPath);
        }
        // 文件存在
        if (file != null && file.exists() && file.isFile() && size > 0 && size == file.length()) {
            FragmentActivity ctx = fragment.getActivity();
            // A missing name falls back to the local file name, so the MIME type still comes from
            // a real extension.
            if (StringUtils.isEmpty(name)) {
                name = file.getName();
            }
            String mimeType = FileUtils.getMimeType(name);
            // showError is false, so no toast appears. Since the file was just checked to exist,
            // true means an app was launched. False means no app took the file, and the code goes
            // on to the download screen.
            boolean opened = FileUtils.openFile(ctx, file, mimeType, false);
            if (opened) {
                return;
            }
        }
        Intent intent = ViewFile.createIntentWithDownload(fragment.getActivity(), contextUri, fileId, url, localPath, name, size);
        ViewFile.setFixLocalStatus(intent, fixLocalStatus);
        fragment.startActivityForResult(intent, reqCode);
    }


    /**
     * Same as openFileWithFragment, except that a local file whose MIME type contains "video/"
     * plays in VideoPlayer with no app type and play-time sync off.
     */
    public static void openFileOrVideo(BaseFragment2 fragment,
                                            Uri contextUri,
                                            String fileId,
                                            String url,
                                            String localPath,
                                            String name,
                                            long size,
                                            boolean fixLocalStatus,
                                            int reqCode) {
        File file = null;
        if (!StringUtils.isEmpty(localPath)) {
            file = new File(localPath);
        }
        // 文件存在
        if (file != null && file.exists() && file.isFile() && size > 0 && size == file.length()) {
            FragmentActivity ctx = fragment.getActivity();
            if (StringUtils.isEmpty(name)) {
                name = file.getName();
            }
            String mimeType = FileUtils.getMimeType(name);
            // getMimeType can return null or "*", hence the null check; either value falls through
            // to openFile.
            if (mimeType != null && mimeType.contains("video/")) {
                Intent intent = VideoPlayer.createIntentWithAttachment(ctx, contextUri, null, localPath, name, fileId, false);
                fragment.startActivity(intent);
                return;
            }
            boolean opened = FileUtils.openFile(ctx, file, mimeType, false);
            if (opened) {
                return;
            }
        }
        Intent intent = ViewFile.createIntentWithDownload(fragment.getActivity(), contextUri, fileId, url, localPath, name, size);
        ViewFile.setFixLocalStatus(intent, fixLocalStatus);
        fragment.startActivityForResult(intent, reqCode);
    }

    /**
     * Same flow as openFileWithFragment; fromVs only affects the ViewFile intent used when the
     * local copy is not opened.
     */
    public static void openFileWithFlag(BaseFragment2 fragment,
                                         Uri contextUri,
                                         String fileId,
                                         String url,
                                         String localPath,
                                         String name,
                                         long size,
                                         boolean fixLocalStatus,
                                         int reqCode,
                                         boolean fromVs) {
        File file = null;
        if (!StringUtils.isEmpty(localPath)) {
            file = new File(localPath);
        }
        // 文件存在
        if (file != null && file.exists() && file.isFile() && size > 0 && size == file.length()) {
            FragmentActivity ctx = fragment.getActivity();
            if (StringUtils.isEmpty(name)) {
                name = file.getName();
            }
            String mimeType = FileUtils.getMimeType(name);
            boolean opened = FileUtils.openFile(ctx, file, mimeType, false);
            if (opened) {
                return;
            }
        }
        Intent intent = ViewFile.createIntentWithDownload(fragment.getActivity(), contextUri, fileId, url, localPath, name, size);
        ViewFile.setFromVs(intent,fromVs);
        ViewFile.setFixLocalStatus(intent, fixLocalStatus);
        fragment.startActivityForResult(intent, reqCode);
    }
    /**
     * Media variant in which skipLocal bypasses both the local copy and direct streaming, so
     * ViewFile always opens. Video detection uses Utility.isVideoFile on the name rather than the
     * MIME type. appType and syncPlayTime go to whichever screen is started.
     */
    public static void openMediaFile(BaseFragment2 fragment,
                                         Uri contextUri,
                                         String fileId,
                                         String url,
                                         String localPath,
                                         String name,
                                         long size,
                                         boolean fixLocalStatus,
                                         String appType,
                                         boolean syncPlayTime,
                                         boolean skipLocal,
                                         int reqCode) {
        File file = null;
        if (!StringUtils.isEmpty(localPath)) {
            file = new File(localPath);
        }
        // Fetched before the checks because both video branches need it.
        FragmentActivity ctx = fragment.getActivity();
        // 文件存在
        if (!skipLocal && file != null && file.exists() && file.isFile() && size > 0 && size == file.length()) {
            if (StringUtils.isEmpty(name)) {
                name = file.getName();
            }
            if (!StringUtils.isEmpty(name) && Utility.isVideoFile(name)) {
                Intent intent = VideoPlayer.createIntentWithAttachment(ctx, contextUri, appType, localPath, name, fileId, syncPlayTime);
                fragment.startActivity(intent);
                return;
            }
            String mimeType = FileUtils.getMimeType(name);
            boolean opened = FileUtils.openFile(ctx, file, mimeType, false);
            if (opened) {
                return;
            }
        }
        // With no usable local copy, a video that has a URL streams from that URL instead of
        // downloading first. Here name may still be the caller's value, because the fallback to
        // the local file name only runs inside the block above.
        if (!skipLocal && !StringUtils.isEmpty(url) && Utility.isVideoFile(name)) {
            Intent intent = VideoPlayer.createIntentWithAttachment(ctx, contextUri, appType, url, name, fileId, syncPlayTime);
            fragment.startActivity(intent);
            return;
        }
        // Reached when skipLocal is set, when no local or streamable case applied, or when no app
        // opened the local file.
        Intent intent = ViewFile.createIntentWithDownload(fragment.getActivity(), contextUri, fileId, url, localPath, name, size);
        ViewFile.setFixLocalStatus(intent, fixLocalStatus);
        ViewFile.setAppType(intent, appType);
        ViewFile.setSyncPlayTime(intent, syncPlayTime);
        fragment.startActivityForResult(intent, reqCode);
    }

    /**
     * Variant for callers without a fragment. It uses the same local check, but starts ViewFile
     * with startActivity, so no result comes back.
     */
    public static void openFileWithContext(Context context,
                                            Uri contextUri,
                                            String fileId,
                                            String url,
                                            String localPath,
                                            String name,
                                            long size,
                                            boolean fixLocalStatus) {
        File file = null;
        if (!StringUtils.isEmpty(localPath)) {
            file = new File(localPath);
        }
        // 文件存在
        if (file != null && file.exists() && file.isFile() && size > 0 && size == file.length()) {
            if (StringUtils.isEmpty(name)) {
                name = file.getName();
            }
            String mimeType = FileUtils.getMimeType(name);
            boolean opened = FileUtils.openFile(context, file, mimeType, false);
            if (opened) {
                return;
            }
        }
        Intent intent = ViewFile.createIntentWithDownload(context, contextUri, fileId, url, localPath, name, size);
        ViewFile.setFixLocalStatus(intent, fixLocalStatus);
        context.startActivity(intent);
    }

    // The name the callers use for the two launches above.

    public static void open(BaseFragment2 fragment, Uri contextUri, String fileId, String url, String localPath,
                            String name, long size, boolean fixLocalStatus, int reqCode) {
        openFileWithFragment(fragment, contextUri, fileId, url, localPath, name, size, fixLocalStatus, reqCode);
    }

    /**
     * Media overload that forwards to openMediaFile, so the video and skipLocal rules there apply.
     */
    public static void open(BaseFragment2 fragment, Uri contextUri, String fileId, String url, String localPath,
                            String name, long size, boolean fixLocalStatus, String appType, boolean syncPlayTime,
                            boolean skipLocal, int reqCode) {
        openMediaFile(fragment, contextUri, fileId, url, localPath, name, size, fixLocalStatus, appType,
                syncPlayTime, skipLocal, reqCode);
    }
}

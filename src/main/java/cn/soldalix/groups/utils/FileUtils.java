/*
 * Helpers for working with files by name. They map a file name's extension to a MIME type, test it
 * against a fixed list of document extensions, and hand a local file to another installed app with
 * an ACTION_VIEW intent. openFile builds a FileProvider content URI on Android 7.0 and later, and
 * a file URI before that.
 */
package cn.soldalix.groups.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import cn.soldalix.groups.R;

import java.io.File;

/**
 * 文件帮助类
 */
public class FileUtils {

    /**
     * Shared platform singleton used for every extension lookup.
     */
    public static MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    /**
     * 获取文件的MIME类型
     */
    public static String getMimeType(String fileName) {
        // A name with no extension gets the wildcard "*" rather than null.
        if (StringUtils.isEmpty(fileName)
                || !fileName.contains(".")) {
            return "*";
        }
        int dotPosition = fileName.lastIndexOf('.');
        // A dot at index 0, as in ".nomedia", is not treated as an extension, so it also yields
        // "*".
        if (dotPosition < 1) {
            return "*";
        }
        String extension = fileName.substring(dotPosition + 1).toLowerCase();
        // A trailing dot, as in "report.", leaves an empty extension.
        if ("".equals(extension))
            return "*";
        // The lookup uses the lowercased extension, so "Clip.MP4" and "clip.mp4" match alike. An
        // extension the platform does not know gives null, which is returned unless the flv
        // fallback applies.
        String typeName = mimeTypeMap.getMimeTypeFromExtension(extension);
        if (StringUtils.isEmpty(typeName) && "flv".equalsIgnoreCase(extension)) {
            typeName = "flv-application/octet-stream";
        }
        return typeName;
    }

    private static final String[] documentExtensions = new String[] {
        "doc",
        "docx",
        "pdf",
        "txt",
        "log",
        "dot",
        "dotx",
        "xls",
        "xlsx",
        "csv",
        "xlt",
        "xltx",
        "ppt",
        "pptx",
        "pps",
        "ppsx",
        "pot",
        "potx",
    };

    /**
     * 判断文件是否是文档类型文件
     */
    public static boolean isDocumentFile(Context context, String fileName) {
        if (StringUtils.isEmpty(fileName) || !fileName.contains(".")) {
            return false;
        }
        // Unlike getMimeType, a leading dot counts here, so ".pdf" is a document. "a.tar.PDF"
        // matches through its last part, ignoring case.
        String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
        for (String extension : documentExtensions) {
            if (extension.equalsIgnoreCase(fileExt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 使用系统程序打开指定的文件
     *
     * @param file         文件
     * @param applyContext 上下文
     * @return false -> 没有程序能打开该文件<br/>文件不存在时也返回 true
     */
    public static boolean openFile(final Context applyContext, File file, String mimeType, boolean showError) {
        // A missing file returns true, so a caller that reads false as "no app can open it" does
        // not treat a missing file that way; the optional toast is the only signal.
        if (null == file || !file.exists()) {
            if (showError) {
                ToastUtil.showLong(applyContext,
                        applyContext.getString(R.string.file_not_found));
            }
            return true;
        } else {
            try {
                Intent newIntent = new Intent();
                // Needed because applyContext may not be an Activity.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setAction(Intent.ACTION_VIEW);
                Utility.addReadUriPermission(newIntent);
                Uri uri;
                // Apps targeting Android 7.0 and later cannot hand file URIs to other apps, so a
                // content URI from FileProvider is used. The authority must match the provider
                // declared in the manifest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(applyContext, "cn.soldalix.school.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                newIntent.setDataAndType(uri, mimeType);
                // Checks for a handler first, so the no-app case returns false without relying on
                // the exception below.
                ResolveInfo resolveInfo = applyContext.getPackageManager().resolveActivity(newIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (null == resolveInfo) {
                    if (showError) {
                        ToastUtil.showLong(applyContext,
                                applyContext.getString(R.string.file_can_not_open));
                    }
                    return false;
                }

                applyContext.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                if (showError) {
                    ToastUtil.showLong(applyContext,
                            applyContext.getString(R.string.file_can_not_open));
                }
                return false;
            }
        }
        return true;
    }
}

package cn.soldalix.groups.utils;

import android.content.Context;

import cn.soldalix.groups.MGApp;

import java.io.File;

/**
 * Where downloaded files go, and telling the gallery about a new file.
 */
public class FileHelper {

    /**
     * The local path of the file with the server id: MGApp's file folder, under the name when one
     * is given, else under the id.
     */
    public static String getDownloadPath(String fileId, String name) {
        String fileName = StringUtils.toFileName(StringUtils.isEmpty(name) ? fileId : name);
        return new File(MGApp.getFileDir(), fileName).getPath();
    }

    public static void notifyMediaScanner(Context context, String path) {
        ImageUtils.broadcastMediaScan(context, path);
    }
}

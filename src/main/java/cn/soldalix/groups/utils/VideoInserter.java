/*
 * Adds an existing video file to the device's shared video collection through the media store,
 * filling in name, size, dates, duration and MIME type. buildVideoValues sets the common columns,
 * and insertVideo adds the rest before inserting.
 */
package cn.soldalix.groups.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

public class VideoInserter {

    private static ContentValues buildVideoValues(String videoPath) {

        ContentValues values = new ContentValues();
        File file = new File(videoPath);
        long currentTime = System.currentTimeMillis();

        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());

        // These two columns take seconds, so the millisecond clock is divided by 1000; DATE_TAKEN
        // in insertVideo stays in milliseconds.
        values.put(MediaStore.Video.Media.DATE_MODIFIED, currentTime / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, currentTime / 1000);

        // From Android 10 on the media store takes no file path from an app (it refuses _data).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        }
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        return values;
    }


    public static void insertVideo(Context context, String videoPath, String durationString) {
        boolean fileExists = IoUtils.fileExists(videoPath);
        // A missing file is skipped without any report.
        if (!fileExists) {
            return;
        }

        ContentValues values = buildVideoValues(videoPath);
        // Duration is parsed with NumberParser, so an empty or non-numeric string stores 0.
        values.put(MediaStore.Video.VideoColumns.DURATION, NumberParser.parseLong(durationString));
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
        // Derived from the extension of the path; it may be "*" or null for unknown types.
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, FileUtils.getMimeType(videoPath));

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}

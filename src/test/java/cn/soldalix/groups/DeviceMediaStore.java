package cn.soldalix.groups;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's media store (authority "media"), which the host lacks: one table of the files on
 * the device, read through the images, video, audio and files addresses (each its media type),
 * so that the app's pickers list what the user keeps there.
 */
public class DeviceMediaStore extends ContentProvider {

    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    public DeviceMediaStore() {
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, mime_type TEXT, media_type INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " date_added INTEGER, date_modified INTEGER, width INTEGER, height INTEGER, orientation INTEGER,"
                + " duration INTEGER)");
    }

    /** A new store, answering the app's content resolver. */
    public static DeviceMediaStore install() {
        DeviceMediaStore store = new DeviceMediaStore();
        ShadowContentResolver.registerProviderInternal("media", store);
        return store;
    }

    /** Lists a file that lies on the device, as the media scanner does. */
    public void add(File file) {
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_display_name", file.getName());
        v.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        v.put("_size", file.length());
        v.put("mime_type", mime);
        v.put("media_type", mime == null ? MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
                : mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : mime.startsWith("audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        v.put("bucket_id", file.getParentFile().getPath().toLowerCase().hashCode());
        v.put("bucket_display_name", file.getParentFile().getName());
        v.put("date_added", file.lastModified() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        db.insert("files", null, v);
    }

    /** The media type an address reads (images, video, audio), or null for all files. */
    private static String mediaType(Uri uri) {
        String path = uri.getPath();
        return path.contains("/images/") ? "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : path.contains("/video/") ? "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : path.contains("/audio/") ? "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                : null;
    }

    private static String where(Uri uri, String selection) {
        String type = mediaType(uri);
        return type == null ? selection : selection == null ? type : type + " AND (" + selection + ")";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

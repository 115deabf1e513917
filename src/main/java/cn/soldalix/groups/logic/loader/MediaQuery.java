/*
 * Describes picked files and lists the device's pictures, videos and documents for picking. A
 * MediaItem holds a file's path, name, size and several type codes whose getters fall back on one
 * another, and a MediaItemList turns a set of items into JSON through the shared Gson and back.
 * The abstract Loader runs one media store query on a worker thread, newest modified first, and
 * turns each row that has a path into a MediaItem. It caches that list so it can hand it out
 * again. ImageQuery, VideoQuery and DocumentQuery choose only the table URI and the item type, and
 * for documents a filter on the file extension.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The files a user picks to send: {@link MediaItem} (one file, kept as JSON between screens),
 * {@link MediaItemList}, and the loaders that list the device's images, videos and documents
 * from the media store.
 */
public class MediaQuery {

    /**
     * Codes for an item's type and source type; each loader below stamps one of them on every item
     * it builds.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_FILE = 2;

    /** One picked file. sourceType: 0 image, 1 video, 2 file, 3 link. */
    public static class MediaItem {
        public String id;
        public String name;
        private String displayName;
        private String path;
        private String size;
        /**
         * -1 marks a type code as unset, and that is what lets getType, getSourceType and
         * getMediaType fall back on one another; a negative value passed to a setter also reads as
         * unset.
         */
        private int type = -1;
        private int sourceType = -1;
        private int mediaType = -1;
        private String previewPath;
        private String thumbnailPath;
        private String uniqueKey;
        private String groupKey;
        private String mediaJson;
        private Object tag;

        /** The file's id: its media store id, else its path. */
        public String getId() {
            return id != null ? id : path;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Name and display name stand in for each other, so either getter returns null only when
         * both are unset.
         */
        public String getName() {
            return name != null ? name : displayName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDisplayName() {
            return displayName != null ? displayName : name;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getLocalPath() {
            return path;
        }

        /** The size in bytes, as text. */
        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        /**
         * When type is unset the source type is returned, and getSourceType does the reverse, so
         * setting either one answers both; with both unset each returns -1.
         */
        public int getType() {
            return type >= 0 ? type : sourceType;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getSourceType() {
            return sourceType >= 0 ? sourceType : type;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        /**
         * Falls back through getSourceType: an item with only sourceType 1 set reports media type
         * 1, and one with nothing set reports -1.
         */
        public int getMediaType() {
            return mediaType >= 0 ? mediaType : getSourceType();
        }

        public void setMediaType(int mediaType) {
            this.mediaType = mediaType;
        }

        /** The image shown for the file: its preview, its thumbnail, or an image itself. */
        public String getPreviewPath() {
            if (previewPath != null) {
                return previewPath;
            }
            if (thumbnailPath != null) {
                return thumbnailPath;
            }
            // Example: an image with neither preview nor thumbnail shows its own path, while a
            // video or a document without them yields null, so callers have to handle a missing
            // preview.
            return getSourceType() == TYPE_IMAGE ? path : null;
        }

        public void setPreviewPath(String previewPath) {
            this.previewPath = previewPath;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }

        public String getUniqueKey() {
            return uniqueKey;
        }

        public void setUniqueKey(String uniqueKey) {
            this.uniqueKey = uniqueKey;
        }

        public String getGroupKey() {
            return groupKey;
        }

        public void setGroupKey(String groupKey) {
            this.groupKey = groupKey;
        }

        /** The uploaded file's media JSON, once it has one. */
        public String getMediaJson() {
            return mediaJson;
        }

        public void setMediaJson(String mediaJson) {
            this.mediaJson = mediaJson;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    /** A list of picked files, passed between screens as JSON. */
    public static class MediaItemList {
        private List<MediaItem> items;

        public List<MediaItem> getItems() {
            return items;
        }

        public void setItems(List<MediaItem> items) {
            this.items = items;
        }

        /**
         * The backing list is created on the first add, so a list that was never filled, or that
         * came from JSON without items, still accepts items.
         */
        public void add(MediaItem item) {
            if (items == null) {
                items = new ArrayList<MediaItem>();
            }
            items.add(item);
        }

        /**
         * A list never added to has null items; this check treats that like an empty list, whereas
         * getItems would return null.
         */
        public boolean isEmpty() {
            return items == null || items.isEmpty();
        }

        public String toJson() {
            // Written by the Gson instance from JsonUtils, so that instance's configuration
            // decides how each MediaItem field appears.
            return JsonUtils.getGson().toJson(this);
        }

        public String toJson7() {
            return toJson();
        }

        /** The list in the JSON, or null for empty or malformed text. */
        public static MediaItemList fromJson(String json) {
            // Null and empty text are answered with null before Gson is used, and syntax errors
            // are caught, so callers need only a null check.
            if (json == null || json.length() == 0) {
                return null;
            }
            try {
                return JsonUtils.getGson().fromJson(json, MediaItemList.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }

        public static MediaItemList fromJson8(String json) {
            return fromJson(json);
        }
    }

    /** The files of an article note. */
    public static class MediaData {
        /**
         * Same fields and behavior as MediaQuery.MediaItem; it adds nothing of its own.
         */
        public static class MediaItem extends MediaQuery.MediaItem {
        }
    }

    /** Base of the media store loaders. */
    public abstract static class Loader extends AsyncTaskLoader<ArrayList<MediaQuery.MediaItem>> {

        /**
         * Same fields and behavior as MediaQuery.MediaItem; the loaders build the outer class, not
         * this one.
         */
        public static class MediaItem extends MediaQuery.MediaItem {
        }

        /**
         * The last delivered list, kept so that a restart can hand it out again without querying;
         * cleared on reset.
         */
        private ArrayList<MediaQuery.MediaItem> data;

        protected Loader(Context context) {
            super(context);
        }

        /**
         * Subclasses supply the table and the type code stamped on each row; selection and
         * arguments default to null, which lists every row of the table.
         */
        protected abstract Uri getUri();

        protected abstract int getItemType();

        protected String getSelection() {
            return null;
        }

        protected String[] getSelectionArgs() {
            return null;
        }

        @Override
        public ArrayList<MediaQuery.MediaItem> loadInBackground() {
            // The cursor is read by position, so this order (id, path, display name, size) must
            // match the indexes 0 to 3 used below.
            String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
            ArrayList<MediaQuery.MediaItem> items = new ArrayList<MediaQuery.MediaItem>();
            Cursor cursor = null;
            try {
                cursor = getContext().getContentResolver().query(getUri(), projection, getSelection(),
                        getSelectionArgs(), MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    // Rows without a path are skipped, since the name fallback and getPreviewPath
                    // both work from the path.
                    if (path == null) {
                        continue;
                    }
                    MediaQuery.MediaItem item = new MediaQuery.MediaItem();
                    item.setId(cursor.getString(0));
                    item.setPath(path);
                    String name = cursor.getString(2);
                    // Example: with no display name, the path /sdcard/DCIM/a.jpg gives the name
                    // a.jpg.
                    item.setName(name != null ? name : new File(path).getName());
                    item.setSize(String.valueOf(cursor.getLong(3)));
                    // Type and source type get the same code, so for loaded items the fallbacks in
                    // MediaItem never decide anything.
                    item.setType(getItemType());
                    item.setSourceType(getItemType());
                    items.add(item);
                }
            } catch (SecurityException e) {
                // no permission to read the media store: nothing to pick
            } finally {
                ContentQueries.closeCursor(cursor);
            }
            // After a SecurityException the items gathered before it are returned, so the picker
            // gets an empty or partial list rather than an error.
            return items;
        }

        @Override
        public void deliverResult(ArrayList<MediaQuery.MediaItem> result) {
            // A result that arrives after reset is dropped; otherwise it is cached, and it reaches
            // the client only while the loader is started.
            if (isReset()) {
                return;
            }
            data = result;
            if (isStarted()) {
                super.deliverResult(result);
            }
        }

        @Override
        protected void onStartLoading() {
            // The cached list is handed back at once, and a query runs only when nothing is cached
            // or a content change was flagged; no observer is registered here, so files that
            // appear later show up only after a reset or an outside onContentChanged call.
            if (data != null) {
                deliverResult(data);
            }
            if (data == null || takeContentChanged()) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            // Cancels any running query and drops the cache, so the next start queries afresh.
            super.onReset();
            onStopLoading();
            data = null;
        }
    }

    /** The device's images. */
    public static class ImageQuery extends Loader {
        public ImageQuery(Context context) {
            super(context);
        }

        @Override
        protected Uri getUri() {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        @Override
        protected int getItemType() {
            return TYPE_IMAGE;
        }
    }

    /** The device's videos. */
    public static class VideoQuery extends Loader {
        public VideoQuery(Context context) {
            super(context);
        }

        @Override
        protected Uri getUri() {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        @Override
        protected int getItemType() {
            return TYPE_VIDEO;
        }
    }

    /** The device's documents; documentType 2 lists slides only, any other type all office files and PDFs. */
    public static class DocumentQuery extends Loader {
        /**
         * Matched against the end of the file path, not against a MIME type.
         */
        private static final String[] ALL = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"};
        private static final String[] SLIDES = {"ppt", "pptx"};

        /**
         * 2 selects SLIDES; every other value, including the 0 of the one-argument constructor,
         * selects ALL.
         */
        private final int documentType;

        public DocumentQuery(Context context) {
            this(context, 0);
        }

        public DocumentQuery(Context context, int documentType) {
            super(context);
            this.documentType = documentType;
        }

        private String[] extensions() {
            return documentType == 2 ? SLIDES : ALL;
        }

        @Override
        protected Uri getUri() {
            // The external files table holds every kind of file, so only the extension filter
            // below narrows it to documents.
            return MediaStore.Files.getContentUri("external");
        }

        @Override
        protected int getItemType() {
            return TYPE_FILE;
        }

        @Override
        protected String getSelection() {
            // One LIKE per extension, joined by OR inside parentheses; for documentType 2 this
            // yields (_data LIKE ? OR _data LIKE ?).
            StringBuilder sb = new StringBuilder("(");
            String[] ext = extensions();
            for (int i = 0; i < ext.length; i++) {
                if (i > 0) {
                    sb.append(" OR ");
                }
                sb.append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
            }
            return sb.append(')').toString();
        }

        @Override
        protected String[] getSelectionArgs() {
            String[] ext = extensions();
            String[] args = new String[ext.length];
            for (int i = 0; i < ext.length; i++) {
                // Each pattern is %, a dot and the extension, such as %.pptx, which matches paths
                // ending in it; count and order match the placeholders from getSelection.
                // Locale.US keeps the lowercasing the same whatever the device locale.
                args[i] = "%." + ext[i].toLowerCase(Locale.US);
            }
            return args;
        }
    }
}

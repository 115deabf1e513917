/*
 * Turns inline placeholder tags in text into image spans, plus click spans that open an image
 * viewer. There are two tag forms: "{/i_KEY}", where the key maps to a remote thumbnail URL, and
 * "{/_l_i_PATH}", which names a local file. applyImageSpans scans text and attaches both spans to
 * each tag. Each RichImageSpan builds its drawable once, lazily, on its first getSize. It takes
 * the size from the memory cache, the MediaInfoProvider, or the decoded file header, then scales
 * it and layers it over a border. attachContext must run before the span is measured.
 * ImageSpanTextWatcher converts tags as they are typed and removes a whole span when one of its
 * characters is deleted.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图文占位符
 */
public class RichImageSpan extends ImageSpan implements ImageLoadingListener {

    /**
     * Both limits are computed once at class load from the application context. They apply only
     * when ExpandTextView supplies no width measure spec.
     */
    private static final int MAX_IMAGE_WIDTH;
    private static final int MAX_IMAGE_HEIGHT;
    static {
        Context context = MGApp.getInstance();
        MAX_IMAGE_WIDTH = UiUtils.dp2px(context, 250.0F);
        MAX_IMAGE_HEIGHT = UiUtils.dp2px(context, 88.0F);
    }

    /**
     * 图标占位符标记的正则表达式
     */
    private static final Pattern IMAGE_TAG_PATTERN = Pattern.compile("(\\{/i_[a-zA-Z0-9]+?\\})"
            + "|(\\{/_l_i_\\S+?\\})", Pattern.CASE_INSENSITIVE);

    /**
     * Matches only the local-file form. The lazy \S+? stops at the first "}", so a path cannot
     * contain whitespace or a closing brace.
     */
    private static final Pattern LINK_TAG_PATTERN = Pattern.compile("\\{/_l_i_\\S+?\\}", Pattern.CASE_INSENSITIVE);

    /**
     * 图片Url
     */
    private String imageUrl;

    /**
     * 是否本地图片
     */
    private boolean isLocal;

    /**
     * 图片标记
     */
    private String imageKey;

    /**
     * 槽
     */
    private Drawable drawable;

    /**
     * 图片加载监听器
     */
    private WeakReference<ImageLoadListener> loadListener;

    /**
     * Held weakly, so the span does not keep the provider alive; resolveDrawable treats a cleared
     * reference as having no provider.
     */
    private WeakReference<MediaInfoProvider> infoProvider;

    /**
     * Set on the first resolveDrawable, so the drawable and size are computed only once per span.
     * An image that reaches the cache later is not picked up by the same span.
     */
    private boolean sizeResolved;

    private Context context;


    /**
     * The drawable stays null until the first getSize, so getDrawable returns null before the span
     * has been measured.
     */
    public RichImageSpan() {
        super((Drawable) null, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * For example, toImageTag("ab12") returns "{/i_ab12}".
     */
    public static String toImageTag(String key) {
        return String.format("{/i_%s}", key);
    }

    /**
     * Drops the first seven characters and everything from the last '}'. For example,
     * "{/_l_i_/sdcard/a.jpg}" becomes "/sdcard/a.jpg".
     */
    public static String fromImageTag(String tag) {
        return tag.substring(7, tag.lastIndexOf('}'));
    }

    /**
     * Only the application context is kept, so a span stored in text does not hold on to an
     * Activity.
     */
    public void attachContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * The drawable is built first so that super.getSize measures its bounds. The ascent and top
     * are then raised by rich_text_image_margin_v, which adds that much space above the image on
     * its line.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        resolveDrawable();
        int size = super.getSize(paint, text, start, end, fm);
        if (fm != null) {
            fm.ascent -= context.getResources().getDimensionPixelOffset(R.dimen.rich_text_image_margin_v);
            fm.top = fm.ascent;
        }
        return size;
    }

    public static Matcher linkMatcher(CharSequence input) {
        return LINK_TAG_PATTERN.matcher(input);
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    /**
     * Held weakly, so a cleared listener is simply not told about missing images.
     */
    public void setLoadListener(ImageLoadListener loadListener) {
        this.loadListener = new WeakReference<>(loadListener);
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * 设置信息提供者。
     * 提供媒体信息。当本地缓存没有图片时，获取图片大小并用于占位。
     */
    public void setInfoProvider(MediaInfoProvider provider) {
        this.infoProvider = new WeakReference<>(provider);
    }

    /**
     * Each key becomes "{/_l_i_KEY}" followed by a newline. For example, ["/a.jpg", "/b.jpg"]
     * gives "{/_l_i_/a.jpg}\n{/_l_i_/b.jpg}\n". With excludeNotLocal set, keys that are not
     * existing files are skipped, and an empty array gives "".
     */
    public static String buildLinkTags(String[] keys, boolean excludeNotLocal) {
        StringBuilder sb = new StringBuilder();
        for (String id : keys) {
            if (excludeNotLocal && !IoUtils.fileExists(id)) {
                continue;
            }
            sb.append("{/_l_i_").append(id).append("}");
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns null rather than an empty list when no link tag is found. Whole tags, braces
     * included, are kept once each, in the order they first appear.
     */
    public static ArrayList<String> extractLinkTags(CharSequence input) {
        Matcher matcher = LINK_TAG_PATTERN.matcher(input);
        boolean matched = matcher.find();
        ArrayList<String> tags = null;
        if (matched) {
            tags = new ArrayList<>();
            while (matched) {
                String group = matcher.group();
                if (!tags.contains(group)) {
                    tags.add(group);
                }
                matched = matcher.find();
            }
        }
        return tags;
    }

    /**
     * Returns null when the text has no tag. Spannable input is changed in place; any other input
     * is copied into a SpannableStringBuilder first.
     */
    public static CharSequence applyImageSpans(Context context, CharSequence text,
                                               MediaInfoProvider infoProvider, ImageLoadListener loadListener) {
        Matcher matcher = IMAGE_TAG_PATTERN.matcher(text);
        boolean matched = matcher.find();
        if (!matched) {
            return null;
        }
        ArrayList<String> keys = new ArrayList<>();
        Spannable spannable;
        if (text instanceof Spannable) {
            spannable = (Spannable) text;
        } else {
            spannable = new SpannableStringBuilder(text);
        }

        while (matched) {
            String group = matcher.group();
            int start = matcher.start();
            int end = matcher.end();

            // 替换成RichImageSpan
            String url;
            boolean isLocal;
            String key;
            if (group.startsWith("{/_l_i_")) {
                key = group.substring(7, group.lastIndexOf('}'));
                url = String.format("file://%s", key);
                isLocal = true;
            } else {
                // A remote tag's key is the text after the first underscore. For example,
                // "{/i_ab12}" gives key "ab12", which ApiUrls turns into a thumbnail URL.
                key = group.substring(group.indexOf("_") + 1, group.lastIndexOf('}'));
                url = ApiUrls.getThumbnailUrl(key);
                isLocal = false;
            }
            // One keys list is shared by every click span made in this call. Each span therefore
            // sees all the keys, including those added after it was created, and a repeated tag
            // appears once per occurrence.
            keys.add(key);

            RichImageSpan imageSpan = new RichImageSpan();
            imageSpan.attachContext(context);
            imageSpan.setImageKey(key);
            imageSpan.setImageUrl(url);
            imageSpan.setInfoProvider(infoProvider);
            imageSpan.setLocal(isLocal);
            imageSpan.setLoadListener(loadListener);
            // Exclusive on both ends, so text typed right before or after a tag is not drawn into
            // its span.
            spannable.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置点击Span
            ImageClickSpan clickSpan = new ImageClickSpan(context, keys, key);
            spannable.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            matched = matcher.find();
        }
        return spannable;
    }

    /**
     * Order of sources: the memory-cache bitmap, then the provider's thumbnail size, then a local
     * file's decoded bounds. The size is then scaled, the image is loaded from the local file if
     * one was found, and the result is layered over a border.
     */
    private void resolveDrawable() {
        if (sizeResolved) {
            return;
        }

        sizeResolved = true;
        Resources res = context.getResources();
        int borderSize = res.getDimensionPixelSize(R.dimen.bordered_image_border);

        ImageLoader imageLoader = null;
        MemoryCache memoryCache = null;
        DiskCache diskCache = null;
        // Without available storage no loader is fetched, so there is no cache lookup and no file
        // load, and the span falls through to the transparent placeholder.
        if (IoUtils.isStorageAvailable()) {
            imageLoader = ImageLoaderUtils.getImageLoader();
            memoryCache = imageLoader.getMemoryCache();
            diskCache = imageLoader.getDiskCache();
        }

        Bitmap bitmap = null;
        int width = 0;
        int height = 0;
        if (memoryCache != null) {
            // The memory cache is keyed by imageUrl. A recycled bitmap counts as missing.
            bitmap = memoryCache.get(imageUrl);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = null;
            } else {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        }

        // 从信息提供者获取本地文件和图片大小
        String localFile = null;
        MediaInfoProvider mediaInfoProvider = infoProvider != null ? infoProvider.get() : null;
        if (mediaInfoProvider != null) {
            ContentQueries.Attachment info = mediaInfoProvider.getMediaInfo(imageKey);
            if (info != null) {
                localFile = info.getLUri();
                // The provider's thumbnail size is used only when the memory cache gave no size.
                if (width < 1 || height < 1) {
                    FileResp.FileInfo.FileThumbs thumbs = (FileResp.FileInfo.FileThumbs) info.getPayload();
                    if (thumbs == null) {
                        // 解析并缓存缩略图信息
                        String rm = info.getRm();
                        // Parsed thumbnail info is stored back on the Attachment as its payload,
                        // so later spans for the same attachment skip parsing the JSON.
                        if (!StringUtils.isEmpty(rm)) {
                            thumbs = FileResp.FileInfo.FileThumbs.parseJson(rm);
                            info.setPayload(thumbs);
                        }
                    }
                    if (thumbs != null) {
                        FileResp.FileInfo.FileThumbs.ImageSize thumb = thumbs.getThumb();
                        if (thumb != null) {
                            width = thumb.getWidth();
                            height = thumb.getHeight();
                        }
                    }
                }
            }
        }

        // A file is looked for only when no cached bitmap exists. Local tags use the key as the
        // path, remote tags try the provider's file, and the disk cache entry for imageUrl comes
        // last.
        File localImg = null;
        if ((bitmap == null || bitmap.isRecycled()) && diskCache != null) {
            if (isLocal) {
                localImg = new File(imageKey);
            } else if (!StringUtils.isEmpty(localFile) && IoUtils.fileExists(localFile)) {
                localImg = new File(localFile);
            } else {
                localImg = DiskCacheUtils.findInCache(imageUrl, diskCache);
            }
            // inJustDecodeBounds reads only the header for the size; no pixels are loaded here.
            if (localImg != null && localImg.exists() && (width < 1 || height < 1)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(localImg.getPath(), options);
                width = options.outWidth;
                height = options.outHeight;
            }
        }

        // ExpandTextView's static measure spec uses -1 for none. A positive width from it makes
        // the image fill that width.
        int measuredWidth = 0;
        int measureSpec = ExpandTextView.getWidthMeasureSpec();
        if (measureSpec != -1) {
            int measuredSize = View.MeasureSpec.getSize(measureSpec);
            if (measuredSize > 0) {
                measuredWidth = measuredSize;
            }
        }
        // With a measured width of 800, a 400x300 image becomes 800x600. Otherwise, with limits of
        // 500 and 176 px, these cases apply: 1000x400 becomes 500x200; 100x80 becomes 220x176;
        // 100x300 becomes 176x528; 300x200 and 200x400 stay unchanged. Integer division truncates.
        if (width > 0 && height > 0) {
            int expectWidth = width;
            int expectHeight = height;
            if (measuredWidth > 0) {
                expectHeight = measuredWidth * height / width;
                expectWidth = measuredWidth;
            } else {
                if (width >= height && width >= MAX_IMAGE_WIDTH) {
                    expectHeight = height * MAX_IMAGE_WIDTH / width;
                    expectWidth = MAX_IMAGE_WIDTH;
                } else if (width < height || height > MAX_IMAGE_HEIGHT) {
                    if (width < height && width <= MAX_IMAGE_HEIGHT) {
                        expectHeight = height * MAX_IMAGE_HEIGHT / width;
                        expectWidth = MAX_IMAGE_HEIGHT;
                    }
                } else {
                    expectWidth = width * MAX_IMAGE_HEIGHT / height;
                    expectHeight = MAX_IMAGE_HEIGHT;
                }
            }
            width = expectWidth;
            height = expectHeight;
        }
        // Unknown sizes become 1 px so that the bounds are never empty.
        if (width < 1) {
            width = 1;
        }
        if (height < 1) {
            height = 1;
        }

        // 实时加载图片
        Bitmap realImage = null;
        // localImg is set only when the disk cache, and so the loader, was obtained, so
        // imageLoader is non-null here. loadImageSync blocks the calling thread, which is the
        // thread measuring the text.
        if ((bitmap == null || bitmap.isRecycled()) && localImg != null && localImg.exists()) {
            realImage = imageLoader.loadImageSync(String.format("file://%s", localImg.getPath()),
                    new ImageSize(width, height));
        }

        // 计算bounds
        Drawable imageHolder;
        if (bitmap == null || bitmap.isRecycled()) {
            if (realImage != null && !realImage.isRecycled()) {
                imageHolder = new BitmapDrawable(res, realImage);
            } else {
                // 透明占位矩形
                imageHolder = res.getDrawable(R.drawable.transparent);
                // Only remote images report a miss, giving the caller the key and thumbnail URL so
                // it can fetch the image and lay out again.
                if (!isLocal && loadListener != null) {
                    ImageLoadListener listener = loadListener.get();
                    if (listener != null) {
                        listener.onImageMissing(imageKey, imageUrl);
                    }
                }
            }
        } else {
            imageHolder = new BitmapDrawable(res, bitmap);
        }
        Rect bounds = new Rect(0, 0, width, height);

        // The image is inset by the border width on every side so that the border background shows
        // around it. For example, 200x100 with a 2 px border puts the image at (2,2)-(198,98).
        Rect holderBounds = new Rect(bounds);
        holderBounds.set(borderSize, borderSize,
                holderBounds.right - borderSize, holderBounds.bottom - borderSize);
        imageHolder.setBounds(holderBounds);

        // 合成图片和边框
        drawable = new LayerDrawable(new Drawable[]{
                res.getDrawable(R.drawable.bg_bordered_image),
                imageHolder
        });
        drawable.setBounds(bounds);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    /**
     * 图: 点击监听器
     */
    public static class ImageClickSpan extends ClickableSpan {

        private String imageKey;
        private Context context;
        private ArrayList<String> imageUrls;

        /**
         * Despite its name, imageUrls holds tag keys: thumbnail keys or local paths.
         */
        private ImageClickSpan(Context context, ArrayList<String> imageUrls, String imageKey) {
            this.context = context;
            this.imageUrls = imageUrls;
            this.imageKey = imageKey;
        }

        /**
         * Returns the first matching position. A key that is absent, or a null or empty list,
         * gives 0, and a null key is compared as "".
         */
        private int indexOfKey(ArrayList<String> keys, String key) {
            int index = 0;
            if (keys != null && !keys.isEmpty()) {
                for (int i = 0; i < keys.size(); i++) {
                    String imageUrl = keys.get(i);
                    if (StringUtils.nullToEmpty(key).equals(imageUrl)) {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        }

        /**
         * A listener stored on the widget under tag_on_tag_click_listener gets the first chance to
         * handle the click and stops it by returning true. Otherwise every key opens in the image
         * viewer, starting at the clicked one, with saving enabled.
         */
        @Override
        public void onClick(View widget) {
            if (imageUrls == null || imageUrls.isEmpty()) {
                return;
            }
            OnTagClickListener tagClickListener =
                    (OnTagClickListener) widget.getTag(R.id.tag_on_tag_click_listener);
            if (tagClickListener != null && tagClickListener.onTagClick(widget, imageKey, imageUrls)) {
                return;
            }
            int index = indexOfKey(imageUrls, imageKey);
            ArrayList<ViewImage> viewImages = new ArrayList<>();
            for (String imageUrl : imageUrls) {
                ViewImage viewImage = new ViewImage();
                viewImage.setRemoteUri(imageUrl);
                viewImages.add(viewImage);
            }
            Intent intent = ViewImages.setTitleBarStrategy(ViewImages.setSaveEnabled(
                    ViewImages.createIntentFromList(context, viewImages, index), true), 9);
            context.startActivity(intent);
        }
    }

    /**
     * beforeTextChanged records where new text went and how long it is. onTextChanged notes the
     * range of a span hit by a single-character delete. afterTextChanged then deletes the rest of
     * that span and turns the inserted text into spans.
     */
    public static class ImageSpanTextWatcher implements TextWatcher {
        private Context context;
        private int spanStart;
        private int spanEnd;
        private int editStart;
        private int editLength;
        private boolean updating;

        public ImageSpanTextWatcher(Context context) {
            this.context = context;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both delete and replace fire this watcher again. The flag stops those nested calls,
            // while the before and on callbacks still overwrite the recorded values. In the delete
            // case editLength is already 0, so this is harmless.
            if (updating) {
                return;
            }

            // 解析图标占位符，并替换成RichImageSpan
            updating = true;
            // 删除旧的Span
            if (spanStart >= 0 && spanEnd > 0) {
                // Calling delete and replace here fires this watcher again. The updating flag
                // makes those nested calls return at once. The end must be above 0, so a span
                // starting at index 0 is also removed as a whole.
                s.delete(spanStart, spanEnd);
            }

            // 覆盖更改的部分
            if (editLength > 0) {
                // Only the inserted text is parsed. For example, pasting "{/i_ab}" parses those 7
                // characters, but a tag formed only together with text already present is not
                // matched.
                CharSequence input = s.subSequence(editStart, editStart + editLength);
                // No provider or listener is passed, so editor spans size themselves from the
                // caches or files only and never report missing images.
                CharSequence spannable = applyImageSpans(context, input, null, null);
                if (spannable != null) {
                    s.replace(editStart, editStart + editLength, spannable);
                }
            }
            updating = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // after is the number of new characters that replace count old ones starting at start.
            editStart = start;
            editLength = after;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reset on each change so that a stale range is never deleted by a later
            // afterTextChanged.
            spanStart = 0;
            spanEnd = 0;
            // Only a single-character deletion with nothing inserted, such as one backspace,
            // removes a whole span.
            if (updating || before != 1 || count != 0 || !(s instanceof Spanned)) {
                return;
            }

            // 如果即将删除一个RichImageSpan，取出RichImageSpan和范围，before和count的定义参照api文档
            Spanned spanned = (Spanned) s;
            // The range read here is what remains of the span after its one character has already
            // been removed; afterTextChanged deletes that remainder.
            RichImageSpan[] spans = spanned.getSpans(start, start + 1, RichImageSpan.class);
            if (spans != null && spans.length > 0) {
                spanStart = spanned.getSpanStart(spans[0]);
                spanEnd = spanned.getSpanEnd(spans[0]);
            }
        }
    }

    /**
     * 让调用者识别点击了标签
     */
    public interface OnTagClickListener {
        /**
         * @return true: 已经处理。 false： 需要继续处理
         */
        boolean onTagClick(View widget, String key, ArrayList<String> allTags);
    }

    /**
     * Called by resolveDrawable only for remote images that have neither a cached bitmap nor a
     * loaded file.
     */
    public interface ImageLoadListener {
        void onImageMissing(String key, String url);
    }

    /**
     * 提供媒体信息
     */
    public interface MediaInfoProvider {
        /**
         * May return null. resolveDrawable can store parsed thumbnail data on the returned
         * Attachment through setPayload.
         */
        ContentQueries.Attachment getMediaInfo(String key);
    }
}

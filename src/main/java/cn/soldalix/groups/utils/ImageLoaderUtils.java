/*
 * Builds a fixed set of Universal Image Loader display-option profiles once, in a static block,
 * and exposes static helpers that put a remote, server-relative or local image into an ImageView
 * or ImageAware. Most per-kind helpers follow one shape. When the url is empty or
 * IoUtils.isAvailable() is false, they cancel any pending task on the view and set a default
 * drawable at once. Otherwise they hand the url and a matching profile to displayFromServer or to
 * the url-resolving helpers. Every load goes through getImageLoader, which initializes the shared
 * loader singleton on first use, while the cancel helpers touch it only once it exists. Two
 * static-map helpers size a request from the view's measurements and load it with rounded corners,
 * and the trailing methods are aliases that forward to the main helpers.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import java.util.Locale;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.FileServerDownloadUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 图形缓存加载的管理类
 *
 */
public class ImageLoaderUtils {

    /**
     * Set lazily by getImageLoader on first use. While it is still null, cancelDisplayTask and
     * cancelImageAwareTask do nothing rather than creating and initializing the loader just to
     * cancel.
     */
    private static ImageLoader imageLoader;

    /**
     * Public profile whose loading, failure and empty-url placeholders are all the transparent
     * drawable, so nothing visible shows until the real image arrives. It keeps both memory and
     * disk caching.
     */
    public final static DisplayImageOptions optionsTransparent;

    /**
     * Avatar profile with CircleBitmapProcessor, used by displayClassAvatar and
     * displayDefaultAvatar, both of which pass urltype 1 to displayFromServer.
     */
    private static final DisplayImageOptions avatarOptions;
    /**
     * The only profile built in the static block without cacheOnDisk(true), so its images are held
     * in the memory cache only. It is the fallback when a local file is shown with null options,
     * or when displayImageOrDefault gets null options with cacheOnDisk false.
     */
    private static final DisplayImageOptions imageOptions;
    /**
     * Same placeholders as imageOptions but also cached on disk. displayImageOrDefault falls back
     * to it when no options are given, and DEFAULT_OPTIONS refers to this same object.
     */
    public static final DisplayImageOptions cachedImageOptions;
    private static final DisplayImageOptions appDefaultOptions;
    private static final DisplayImageOptions classCoverOptions;
    private static final DisplayImageOptions videoCoverOptions;
    private static final DisplayImageOptions mp4Options;//mp4
    private static final DisplayImageOptions courseCoverOptions;
    private static final DisplayImageOptions exerciseCoverOptions;
    private static final DisplayImageOptions subscriberOptions;//微社群封面
    private static final DisplayImageOptions personAvatarOptions;//微社群个人头像
    private static final DisplayImageOptions linkSquareOptions;
    private static final DisplayImageOptions evaluationOptions;
    /**
     * Shared by displayMapLocation and displayRoute. Its RoundedBitmapProcessor rounds the corners
     * of the returned map by the map_view_rounded dimension.
     */
    private static final DisplayImageOptions mapOptions;
    private static final DisplayImageOptions columnOptions;
    /**
     * readOptions, readCoverOptions, whiteOptions, commendOptions, sortOptions and blurOptions
     * decode to RGB_565, which takes two bytes per pixel instead of four but drops any
     * transparency in the source image.
     */
    private static final DisplayImageOptions readOptions;
    private static final DisplayImageOptions readCoverOptions;
    private static final DisplayImageOptions goodsShopCoverOptions;
    private static final DisplayImageOptions goodsShopSmallOptions;
    /**
     * Shows white while loading or after a failure, but light_gray for an empty uri.
     * displayImageWithListener reads that empty-uri drawable directly when it skips loading.
     */
    private static final DisplayImageOptions whiteOptions;
    public final static DisplayImageOptions commendOptions;
    private static final DisplayImageOptions sortOptions;
    private static final DisplayImageOptions blurOptions;//图片加红色边框
    private static final DisplayImageOptions leaveWordOptions;
    private static final DisplayImageOptions bookOptions;
    /**
     * Memory caching is off while disk caching stays on, so each display decodes again from the
     * disk cache or the network. displayCoverWithListener is the helper that uses it.
     */
    private static final DisplayImageOptions noCacheOptions;

    static {
        // Every profile starts from DisplayOptionsFactory.newOptionsBuilder, so all of them reset
        // the view before loading. The builder variable is reassigned to a fresh builder before
        // each profile, so settings from one profile do not carry into the next.
        DisplayImageOptions.Builder builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnLoading(R.drawable.transparent);
        builder.showImageOnFail(R.drawable.transparent);
        builder.showImageForEmptyUri(R.drawable.transparent);
        builder.considerExifParams(true);
        // Every profile in this block sets EXACTLY scaling and honours EXIF orientation, so images
        // are scaled down to the target size and turned upright as the camera recorded them.
        builder.imageScaleType(ImageScaleType.EXACTLY);
        optionsTransparent = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ic_avatar_def_2);
        builder.showImageOnFail(R.drawable.ic_avatar_def_2);
        builder.showImageForEmptyUri(R.drawable.ic_avatar_def_2);
        // CircleBitmapProcessor(true) passes true on to BitmapFileSaver.processCircle as its
        // displayAtCorrectFourDirect flag.
        builder.postProcessor(new CircleBitmapProcessor(true));
        avatarOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.transparent);
        builder.showImageOnFail(R.drawable.transparent);
        builder.showImageForEmptyUri(R.drawable.transparent);
        builder.postProcessor(new CircleBitmapProcessor(true));
        builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        // Loading shows bg_image_down_default while failure shows ic_image_down_fail, so a broken
        // image looks different from one still in flight.
        builder.showImageOnLoading(R.drawable.bg_image_down_default);
        builder.showImageOnFail(R.drawable.ic_image_down_fail);
        builder.showImageForEmptyUri(R.drawable.bg_image_down_default);
        imageOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_image_down_default);
        builder.showImageOnFail(R.drawable.ic_image_down_fail);
        builder.showImageForEmptyUri(R.drawable.bg_image_down_default);
        cachedImageOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ic_app_default);
        builder.showImageOnFail(R.drawable.ic_app_default);
        builder.showImageForEmptyUri(R.drawable.ic_app_default);
        // Used by displayImage and, through it, by displayIcon, displayQrCode, loadImage and
        // loadThumbnail.
        appDefaultOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_default_group_cover_image);
        builder.showImageOnFail(R.drawable.bg_default_group_cover_image);
        builder.showImageForEmptyUri(R.drawable.bg_default_group_cover_image);
        builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_default_class_cover_image);
        builder.showImageOnFail(R.drawable.bg_default_class_cover_image);
        builder.showImageForEmptyUri(R.drawable.bg_default_class_cover_image);
        classCoverOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_default_school_cover_image);
        builder.showImageOnFail(R.drawable.bg_default_school_cover_image);
        builder.showImageForEmptyUri(R.drawable.bg_default_school_cover_image);
        builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ic_person_space_avatar_default);
        builder.showImageOnFail(R.drawable.ic_person_space_avatar_default);
        builder.showImageForEmptyUri(R.drawable.ic_person_space_avatar_default);
        builder.postProcessor(new CircleBitmapProcessor(true));
        builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_video_default);
        builder.showImageOnFail(R.drawable.bg_video_default);
        builder.showImageForEmptyUri(R.drawable.bg_video_default);
        videoCoverOptions = builder.build();

        //mp4
        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_mp4);
        builder.showImageOnFail(R.drawable.bg_mp4);
        builder.showImageForEmptyUri(R.drawable.bg_mp4);
         mp4Options = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ico_default_course_cover);
        builder.showImageOnFail(R.drawable.ico_default_course_cover);
        builder.showImageForEmptyUri(R.drawable.ico_default_course_cover);
        courseCoverOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_default_course_group_cover_image);
        builder.showImageOnFail(R.drawable.bg_default_course_group_cover_image);
        builder.showImageForEmptyUri(R.drawable.bg_default_course_group_cover_image);
        builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ico_default_cover_exercise);
        builder.showImageOnFail(R.drawable.ico_default_cover_exercise);
        builder.showImageForEmptyUri(R.drawable.ico_default_cover_exercise);
        exerciseCoverOptions = builder.build();

        //微社群封面
        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ico_subscriber);
        builder.showImageOnFail(R.drawable.ico_subscriber);
        builder.showImageForEmptyUri(R.drawable.ico_subscriber);
        builder.postProcessor(new CircleBitmapProcessor(true));
        subscriberOptions = builder.build();

        //微社群个人头像

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ic_avatar_def_2);
        builder.showImageOnFail(R.drawable.ic_avatar_def_2);
        builder.showImageForEmptyUri(R.drawable.ic_avatar_def_2);
        builder.postProcessor(new CircleBitmapProcessor(true));
        // Same placeholders and post-processor as avatarOptions. displayAvatar and its aliases use
        // this one and pass urltype 0.
        personAvatarOptions = builder.build();

        //微社群封面
        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_default_subscriber_cover_image);
        builder.showImageOnFail(R.drawable.bg_default_subscriber_cover_image);
        builder.showImageForEmptyUri(R.drawable.bg_default_subscriber_cover_image);
        builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ic_link_square);
        builder.showImageOnFail(R.drawable.ic_link_square);
        builder.showImageForEmptyUri(R.drawable.ic_link_square);
        linkSquareOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ic_evaluation_def);
        builder.showImageOnFail(R.drawable.ic_evaluation_def);
        builder.showImageForEmptyUri(R.drawable.ic_evaluation_def);
        evaluationOptions = builder.build();


        // Read while the class is being initialized, so MGApp.getInstance() must already return
        // the running application the first time any member of this class is touched.
        // getDimensionPixelSize yields whole pixels, so the later cast to int loses nothing.
        float radius = MGApp.getInstance().getResources().getDimensionPixelSize(R.dimen.map_view_rounded);
        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.showImageOnLoading(R.drawable.bg_image_down_default);
        builder.showImageOnFail(R.drawable.ic_image_down_fail);
        builder.showImageForEmptyUri(R.drawable.bg_image_down_default);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        // The processor is built with displayAtCorrectFourDirect false. RoundedBitmapProcessor
        // passes that flag as the circle argument of toRoundedBitmap, so the map keeps its own
        // width and height and only its corners are rounded.
        builder.postProcessor(new RoundedBitmapProcessor((int) radius, false));
        mapOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ico_column_default);
        builder.showImageOnFail(R.drawable.ico_column_default);
        builder.showImageForEmptyUri(R.drawable.ico_column_default);
        columnOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ico_read_default);
        builder.showImageOnFail(R.drawable.ico_read_default);
        builder.showImageForEmptyUri(R.drawable.ico_read_default);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        readOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ico_read_cover);
        builder.showImageOnFail(R.drawable.ico_read_cover);
        builder.showImageForEmptyUri(R.drawable.ico_read_cover);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        readCoverOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_goods_shop_covert);
        builder.showImageOnFail(R.drawable.bg_goods_shop_covert);
        builder.showImageForEmptyUri(R.drawable.bg_goods_shop_covert);
        goodsShopCoverOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_goods_shop_small);
        builder.showImageOnFail(R.drawable.bg_goods_shop_small);
        builder.showImageForEmptyUri(R.drawable.bg_goods_shop_small);
        goodsShopSmallOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.white);
        builder.showImageOnFail(R.drawable.white);
        builder.showImageForEmptyUri(R.drawable.light_gray);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        whiteOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_card_message_list_item_commend);
        builder.showImageOnFail(R.drawable.bg_card_message_list_item_commend);
        builder.showImageForEmptyUri(R.drawable.bg_card_message_list_item_commend);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        commendOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.praxis_sort_default);
        builder.showImageOnFail(R.drawable.praxis_sort_default);
        builder.showImageForEmptyUri(R.drawable.praxis_sort_default);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        sortOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.praxis_sort_default);
        builder.showImageOnFail(R.drawable.praxis_sort_default);
        builder.showImageForEmptyUri(R.drawable.praxis_sort_default);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                // Widens each loaded bitmap by 5 px on every side and fills the margin red. A
                // 100x80 image comes out as 110x90.
                return addBorder(bitmap, 5,5, Color.RED);
            }
        });
        blurOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.default_leave_word);
        builder.showImageOnFail(R.drawable.default_leave_word);
        builder.showImageForEmptyUri(R.drawable.default_leave_word);
        leaveWordOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.default_grow_record_student);
        builder.showImageOnFail(R.drawable.default_grow_record_student);
        builder.showImageForEmptyUri(R.drawable.default_grow_record_student);
        builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_book_default);
        builder.showImageOnFail(R.drawable.bg_book_default);
        builder.showImageForEmptyUri(R.drawable.bg_book_default);
        bookOptions = builder.build();

        builder = DisplayOptionsFactory.newOptionsBuilder();
        // Memory cache off and disk cache on. The placeholders, EXIF and scaling settings match
        // optionsTransparent.
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.showImageOnLoading(R.drawable.transparent);
        builder.showImageOnFail(R.drawable.transparent);
        builder.showImageForEmptyUri(R.drawable.transparent);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        noCacheOptions = builder.build();
    }

    /**
     * 给图片添加边框
     * @param borderWidth 左右边框的宽度
     * @param borderHeight 上下边框的宽度
     * */
    private static Bitmap addBorder(Bitmap resourceBitmap, int borderWidth, int borderHeight, int color) {
        // A null input returns null, so the post-processor passes a missing bitmap through
        // unchanged.
        if(resourceBitmap == null){
            return null;
        }
        // 原始图片的宽、高
        int resourceWidth = resourceBitmap.getWidth();
        int resourceHeight = resourceBitmap.getHeight();

        // 加上边框后的宽度和高度
        int maxWidth = resourceWidth + borderWidth * 2;
        int maxHeight = resourceHeight +borderHeight * 2;

        // ARGB_8888 is used whatever the source config is, so an RGB_565 input such as one decoded
        // with blurOptions comes out at four bytes per pixel.
        Bitmap maxWidthBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maxWidthBitmap);

        Paint paint = new Paint();
        // 边框的填充色
        paint.setColor(color);
        Rect rect = new Rect(0, 0, maxWidth, maxHeight);
        // The whole canvas is painted in the border colour first. The source drawn on top then
        // covers everything except the margin.
        canvas.drawRect(rect, paint);
        // Both offsets reduce to the border size: (110 - 100 - 10) / 2 + 5 = 5 horizontally and
        // (90 - 80 - 10) / 2 + 5 = 5 vertically. The source therefore sits exactly inside the
        // margin.
        canvas.drawBitmap(resourceBitmap, (maxWidth - resourceWidth- borderWidth * 2) / 2 + borderWidth, (maxHeight - resourceHeight
                - borderHeight * 2) / 2 + borderHeight, null);
        canvas.save();
        canvas.restore();
        // The input bitmap is left untouched, and the caller receives the new, larger bitmap.
        return maxWidthBitmap;
    }

    /**
     * 显示班级封面(班级封面对应的默认图片不一样)
     * @param view 显示的目标view
     * @param classCover 封面地址
     */
    public static void displayClassCover(ImageView view, String classCover) {
        // Cancelling first stops a load still bound to this view from finishing later and
        // replacing the default that is set next. The same pattern repeats in the per-kind helpers
        // below.
        if (StringUtils.isEmpty(classCover) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.bg_default_class_cover_image);
        } else {
            // urltype 0 is passed here. The helpers that pass 1 instead are displayColumnImage,
            // displayClassAvatar, displayLeaveWord, displaySubscriber and displayDefaultAvatar.
            displayFromServer(view, classCover, classCoverOptions, 0, null);
        }
    }

    /**
     * 专栏图片显示
     * @param view
     * @param url
     */
    public static void displayColumnImage(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.ico_column_default);
        } else {
            displayFromServer(view, url, columnOptions, 1,null);
        }
    }

    /**
     * 显示平台课程和校级课程封面
     *
     * @param view
     * @param url
     */
    public static void displayCourseCover(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.ico_default_course_cover);
        } else {
            displayFromServer(view, url, courseCoverOptions, 0,null);
        }
    }

    /**
     * 显示视频封面
     * @param view
     * @param url
     */
    public static void displayVideoCover(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.bg_video_default);
        } else {
            displayFromServer(view, url, videoCoverOptions,0,null);
        }
    }

    /**
     *  显示圆形头像，如果url是空，显示默认图片
     * @param view 显示的目标view
     * @param url 头像地址
     */
    public static void displayAvatar(ImageView view, String url) {
        // Uses personAvatarOptions rather than avatarOptions, though both show ic_avatar_def_2.
        // The six avatar-style aliases near the end of the class all forward here.
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.ic_avatar_def_2);
        } else {
            displayFromServer(view, url, personAvatarOptions, 0,null);
        }
    }

    /**
     * 显示评价图片，如果url是空，显示默认图片
     * @param view 显示的目标view
     * @param avatarUrl 图片地址
     */
    public static void displayEvaluation(ImageView view, String avatarUrl) {
        if (StringUtils.isEmpty(avatarUrl) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.ic_evaluation_def);
        } else {
            displayFromServer(view, avatarUrl, evaluationOptions, 0,null);
        }
    }

    /**
     * 显示作业本封面
     * @param view 显示的目标view
     * @param url 封面地址
     */
    public static void displayExercise(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.ico_default_cover_exercise);
        } else {
            displayFromServer(view, url, exerciseCoverOptions, 0,null);
        }
    }


    /**
     *  显示圆形班级头像
     * @param view 显示的目标view
     * @param url 头像地址
     */
    public static void displayClassAvatar(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            // The immediate default here is ic_class_group, while avatarOptions shows
            // ic_avatar_def_2 on a failed load. An empty url and a failed load therefore look
            // different.
            view.setImageResource(R.drawable.ic_class_group);
        } else {
            displayFromServer(view, url, avatarOptions, 1,null);
        }
    }
    /**
     * 使用默认配置显示图片
     * @param view 显示的目标view
     * @param url 图片地址
     */
    public static void displayWithoutDefault(ImageView view, String url) {
        // Passing null options lets displayResolved pick a fallback profile by url form, and an
        // empty url shows bg_image_down_default.
        displayResolved(view, url, (DisplayImageOptions) null, null, 0);
    }

    /**显示留言板图片*/
    public static void displayLeaveWord(ImageView view, String url){
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.default_leave_word);
        } else {
             displayFromServer(view, url, leaveWordOptions, 1,null);
        }
    }

    /**
     * 显示实习排序的图片
     * @param view 显示的目标view
     * @param url 图片地址
     */
    public static void displayPraxisSort(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.praxis_sort_default);
        } else {
            displayFromServer(view, url, sortOptions, 0,null);
        }
    }

    /**
     * 显示阅读封面
     * @param view
     * @param url
     */
    public static void displayReadCover(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.ico_read_cover);
        } else {
            displayFromServer(view, url, readCoverOptions, 0,null);
        }
    }

    /**
     * 显示阅读
     * @param view
     * @param url
     */
    public static void displayRead(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.ico_read_default);
        } else {
            displayFromServer(view, url, readOptions, 0,null);
        }
    }

    /**
     * 显示加红色边框的图片
     * @param view 显示的目标view
     * @param url 图片地址
     */
    public static void displayBlurred(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            // An empty url shows praxis_sort_default without a red border, because addBorder runs
            // only on bitmaps the loader actually decoded.
            view.setImageResource(R.drawable.praxis_sort_default);
        } else {
            displayFromServer(view, url, blurOptions, 0,null);
        }
    }

    /**
     * 显示实习商店头像
     * @param view 显示的目标view
     * @param url 图片地址
     */
    public static void displayGoodsShopCover(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.bg_goods_shop_covert);
        } else {
            displayFromServer(view, url, goodsShopCoverOptions, 0,null);
        }
    }

    /**显示实习商品图标*/
    public static void displayGoodsShopSmall(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.bg_goods_shop_small);
        } else {
            displayFromServer(view, url, goodsShopSmallOptions, 0,null);
        }
    }

    /**显示微社群封面*/
    public static void displaySubscriber(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.ico_subscriber);
        } else {
            displayFromServer(view, url, subscriberOptions, 1,null);
        }
    }

    /**链接广场图片显示*/
    public static void displaySquareLink(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.ic_link_square);
        } else {
            // Unlike the neighbouring helpers, this skips displayFromServer and loads the url
            // exactly as given, so the url must already be a form the loader can fetch.
            displayImageOrDefault(view,url,true,linkSquareOptions,null);
        }
    }

    /**
     * 显示 mp4
     * @param mp4Cover 封面地址
     */
    public static void displayMp4(ImageView view, String mp4Cover) {
        if (StringUtils.isEmpty(mp4Cover) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.bg_mp4);
        } else {
            displayFromServer(view, mp4Cover, mp4Options, 0,null);
        }
    }

    /**
     * 返回图片加载器的实例
     * @return 返回图片类加载器的实例
     */
    public static synchronized ImageLoader getImageLoader() {
        // The method is synchronized, so two threads cannot both run init on the singleton. Once
        // the field is set, later calls return it directly.
        if(ImageLoaderUtils.imageLoader != null){
            return imageLoader;
        }
        ImageLoaderUtils.imageLoader = ImageLoader.getInstance();
        // The configuration is built from MGApp only on this first call and is then applied to the
        // library singleton.
        ImageLoaderConfiguration config = MGApp.getInstance().createImageLoaderConfig().build();
        imageLoader.init(config);
        return ImageLoaderUtils.imageLoader;
    }

    /** 显示图片(不做内存缓存)，url为空时显示透明图 */
    public static void displayCoverWithListener(ImageView imageView, String url, ImageLoadingListener listener) {
        // Differs from displayImage in two ways: it shows a transparent default and it uses
        // noCacheOptions, so the decoded bitmap is not kept in the memory cache.
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.transparent);
        } else {
            displayFromServer(imageView, url, noCacheOptions,0, listener);
        }
    }

    /**
     * 显示图片，如果url是空，显示应用默认图标
     * @param view 显示的目标view
     * @param url 图片地址
     */
    public static void displayImage(ImageView view, String url) {
        // Forwards with a null listener. displayIcon, displayQrCode and the two-argument loadImage
        // also end up here.
        displayImage(view, url, null);
    }

    /**
     * 显示图片，如果url是空，显示应用默认图标
     * @param view 显示的目标view
     * @param url 图片地址
     * @param listener 加载监听
     */
    public static void displayImage(ImageView view, String url, ImageLoadingListener listener) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.ic_app_default);
        } else {
            displayFromServer(view, url, appDefaultOptions, 0,listener);
        }
    }

    public static void displayImageWithListener(ImageView view, String url,ImageLoadingListener listener) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            // getImageForEmptyUri resolves whiteOptions' empty-uri drawable against this view's
            // resources, giving the light_gray drawable without starting a load.
            view.setImageDrawable(whiteOptions.getImageForEmptyUri(view.getContext().getResources()));
        } else {
            if(url.startsWith("file://")){
                displayWithFallbackOptions(view, url, whiteOptions, listener);
            } else {
                if(url.startsWith("/")) {
                    displayWithFallbackOptions(view, String.format("file://%s", url), whiteOptions, listener);
                }else {
                    displayImageOrDefault(view, url,true, whiteOptions, listener);
                }

            }
        }
    }


    /**
     * 显示默认的图片
     * @param view 显示的目标view
     * @param url 头像地址
     */
    public static void displayDefaultAvatar(ImageView view, String url) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(view);
            view.setImageResource(R.drawable.ic_avatar_def_2);
        } else {
            displayFromServer(view, url, avatarOptions, 1,null);
        }
    }


    /**
     * 显示定位地图图片, 这个方法需要在view (ImageView) 的onLayout事件回调里调用，否则view的 getMeasuredWidth返回0
     * @param view 显示的目标view
     * @param x    经度
     * @param y    纬度
     */
    public static void displayMapLocation(ImageView view, double x, double y, ImageLoadingListener listener) {
        // Before layout the measured width is 0. In that case ImageViewAware is asked for a width
        // and height instead.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width == 0) {
            ImageViewAware imageAware = new ImageViewAware(view, true);
            width = imageAware.getWidth();
            height = imageAware.getHeight();
        }

        // Requests 20% more pixels than the view. A 900x600 view asks for 1080x720.
        width = (int) (width * 1.2f);
        height = (int) (height * 1.2f);
        // 宽度不超过1024，高度按同比例缩放
        if (width > 1024) {
            // Continuing the example, f = 1024 / 1080, about 0.948, so the width lands at about
            // 1024 and the height at (int)(720 * 0.948) = 682, keeping the view's aspect ratio.
            int oldWidth = width;
            float f = 1024f / oldWidth;
            width = (int) (oldWidth * f);
            height = (int) (height * f);
        }

        // Locale.US keeps the decimal separator a dot in the five-decimal coordinates. x comes
        // first in both center and markers, so x is the longitude and y the latitude.
        String url = String.format(Locale.US, "http://api.map.baidu.com/staticimage?width=%d&height=%d&center=%.5f,%.5f&zoom=17&markers=%.5f,%.5f&markerStyles=l,%%20,red&dpiType=ph", width, height, x, y, x, y);
        if(listener != null) {
            // The listener is optional. Without one, the three-argument displayImage overload is
            // used with the same mapOptions.
            getImageLoader().displayImage(url, view, mapOptions,listener);
        }else{
            getImageLoader().displayImage(url, view, mapOptions);
        }
    }

    /**
     * Draws a rounded shape with the given corner radius and keeps only the part of srcBitmap that
     * falls inside it, using SRC_IN. With circle true the output is a square whose side is the
     * larger source side; otherwise it matches the source size. In this class it is called only
     * from RoundedBitmapProcessor.
     */
    private static Bitmap toRoundedBitmap(Bitmap srcBitmap, float radius, boolean circle, boolean displayAtCorrectFourDirect) {
        int srcWidth = srcBitmap.getWidth();// 获取位图的宽
        int srcHeight = srcBitmap.getHeight();// 获取位图的高

        // For a 200x100 source, length is 200.
        int length = Math.max(srcWidth, srcHeight);

        Bitmap dstBitmap = Bitmap.createBitmap(circle ? length : srcWidth, circle ? length : srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);// 设置画笔无锯齿
        // Drawing ARGB with all zeros clears the canvas to transparent, so pixels outside the
        // rounded shape stay transparent after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);// 填充整个Canvas
        Rect rect = new Rect(0, 0, circle ? length : srcWidth, circle ? length : srcHeight);
        RectF roundRect = new RectF(rect);
        // The white fill only marks where the shape lies. Its colour does not reach the output,
        // because SRC_IN keeps the colours of the bitmap drawn next, masked by this shape's alpha.
        canvas.drawRoundRect(roundRect, radius, radius, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。

        // From here on, anything drawn with this paint is kept only where the rounded shape
        // already has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
        if (displayAtCorrectFourDirect) {
            // 宽、高不相等时，缩放画布，使原图铺满正方形区域
            if (circle && ((srcWidth != length) || (srcHeight != length))) {
                Matrix m = new Matrix();
                // For a 200x100 source in circle mode, this scales by 1 horizontally and 2
                // vertically.
                m.setScale(length * 1f / srcWidth, length * 1f / srcHeight);
                canvas.concat(m);
            }

            canvas.drawBitmap(srcBitmap, rect, rect, paint);
        } else {
            // 宽、高不相等时，原图居中绘制
            Rect dst = rect;
            if (circle && ((srcWidth != length) || (srcHeight != length))) {
                // rect now describes the whole source. roundRect was copied from it earlier, so
                // the rounded mask keeps the square size.
                rect.set(0, 0, srcWidth, srcHeight);
                dst = new Rect();
                // Centring example: a 200x100 source in a 200-square gives dx 0 and dy 50, so dst
                // is (0, 50, 200, 150).
                int dx = (length - srcWidth) / 2;
                int dy = (length - srcHeight) / 2;
                dst.set(dx, dy, srcWidth + dx, srcHeight + dy);
            }

            canvas.drawBitmap(srcBitmap, rect, dst, paint);

        }
        return dstBitmap;
    }

    /**
     * 方法：显示地图，以第一个点为中心，所有点显示为标记。
     * <p/>
     * 这个方法需要在view (ImageView) 的onLayout事件回调里调用，否则view的 getMeasuredWidth返回0。
     *
     * @param points 点的集合。数组的每个元素是经纬度，[][0]为经度，[][1]为纬度
     */
    public static void displayRoute(ImageView view, double[][] points, ImageLoadingListener listener) {
        // Sizing follows displayMapLocation: the measured size, or ImageViewAware's size before
        // layout, grown by 1.2 and capped at width 1024 with the height scaled to match.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width == 0) {
            ImageViewAware imageAware = new ImageViewAware(view, true);
            width = imageAware.getWidth();
            height = imageAware.getHeight();
        }

        width = (int) (width * 1.2f);
        height = (int) (height * 1.2f);
        // 宽度不超过1024，高度按同比例缩放
        if (width > 1024) {
            int oldWidth = width;
            float f = 1024f / oldWidth;
            width = (int) (oldWidth * f);
            height = (int) (height * f);
        }

        // points[0] is read without a length check, so an empty array throws here. This first pair
        // is both the map centre and the first marker.
        String inidate = String.format(Locale.US, "%.6f,%.6f", points[0][0], points[0][1]);

        StringBuilder sb = new StringBuilder();
        sb.append(inidate);
        // The remaining pairs are joined with a vertical bar, so two points give a markers value
        // of the form lng0,lat0|lng1,lat1 at six decimal places.
        for (int i = 1; i < points.length; i++) {
            sb.append("|");
            sb.append(String.format(Locale.US, "%.6f,%.6f", points[i][0], points[i][1]));
        }

        String url = String.format("http://api.map.baidu.com/staticimage?width=%d&height=%d&center=%s&zoom=17&markers=%s&markerStyles=l,%%20,red&dpiType=ph",
                width, height, inidate, sb.toString());

        if(listener != null) {
            getImageLoader().displayImage(url, view, mapOptions,listener);
        }else{
            getImageLoader().displayImage(url, view, mapOptions);
        }
    }

    /**
     *  显示图片，如果url是空，显示默认图片
     * @param view 显示的目标view
     * @param url 图片地址
     * @param imageDisplayOptions 加载监听
     */
    public static void displayAvatarWithListener(ImageView view, String url, ImageLoadingListener imageDisplayOptions) {
        // Passes null options, so displayResolved picks imageOptions or cachedImageOptions by url
        // form and shows bg_image_down_default for an empty url. The last parameter is the load
        // listener, despite its name.
        displayResolved(view, url, null, imageDisplayOptions, 0);
    }

    /**
     * 加载图片任务解除绑定
     */
    public static void cancelDisplayTask(ImageView view) {
        if (imageLoader != null) {
            imageLoader.cancelDisplayTask(view);
        }
    }

    public static String thumbnailUrl(String url) {
        // Appends ?thumb to the url as given, so a/b.jpg becomes a/b.jpg?thumb. A null url would
        // become null?thumb, which loadThumbnail avoids by checking first.
        return String.format("%s?thumb", url);
    }

    public static class DisplayOptionsFactory {
        public static DisplayImageOptions.Builder newOptionsBuilder() {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Clearing the view before each load stops a recycled view from briefly showing its
            // previous image before the loading placeholder. Every profile in the static block is
            // built from here.
            builder.resetViewBeforeLoading(true);
            return builder;
        }
    }

    /**
     * ImageAware counterpart of cancelDisplayTask, with the same guard against a loader that has
     * not been created yet.
     */
    public static void cancelImageAwareTask(ImageAware imageAware) {
        if (imageLoader != null) {
            imageLoader.cancelDisplayTask(imageAware);
        }
    }

    public static void displayFromServer(ImageView imageView, String url,
            DisplayImageOptions options,int urltype, ImageLoadingListener imageDisplayOptions) {
        // Translating the url and choosing how to fetch it are left to FileServerDownloadUtil.
        // urltype and the listener are passed on unchanged, and the loader is initialized here if
        // needed.
        FileServerDownloadUtil.displayImage(getImageLoader(), url, imageView, options, urltype,imageDisplayOptions);
    }

    /**
     * Holds one flag and hands every bitmap, together with that flag and true, to
     * BitmapFileSaver.processCircle.
     */
    public static class CircleBitmapProcessor implements BitmapProcessor {

        public CircleBitmapProcessor(boolean displayAtCorrectFourDirect) {
            super();
            this.displayAtCorrectFourDirect = displayAtCorrectFourDirect;
        }

        private boolean displayAtCorrectFourDirect;

        @Override
        public Bitmap process(Bitmap bitmap) {
            return BitmapFileSaver.processCircle(bitmap, displayAtCorrectFourDirect, true);
        }

    }

    /**
     * Stores a pixel radius and a flag. process forwards the flag as the circle argument of
     * toRoundedBitmap and passes the literal true as its displayAtCorrectFourDirect.
     */
    public static class RoundedBitmapProcessor implements BitmapProcessor {
        private float radius;
        private boolean displayAtCorrectFourDirect;

        public RoundedBitmapProcessor(float radius, boolean displayAtCorrectFourDirect) {
            super();
            this.radius = radius;
            this.displayAtCorrectFourDirect = displayAtCorrectFourDirect;
        }

        @Override
        public Bitmap process(Bitmap bitmap) {
            return toRoundedBitmap(bitmap, radius, displayAtCorrectFourDirect, true);
        }
    }

    public static void preloadImage(String url) {
        // Returns early when IoUtils.isAvailable() is false. Unlike the display helpers, there is
        // no empty-url check here.
        if (!IoUtils.isAvailable()){
            return;
        }

        // With no view and no options, the loader's configured default options decide how the
        // result is cached. The cast makes the null resolve to the overload that takes a listener.
        getImageLoader().loadImage(url, (ImageLoadingListener) null);
    }

    public static void displayWithOptions(ImageView imageView, String url, DisplayImageOptions options) {
        // With no listener and defaultResId 0, empty input shows the given options' empty-uri
        // drawable, or bg_image_down_default when options is null.
        displayResolved(imageView, url, options, null, 0);
    }

    public static void displayWithDefaultResource(ImageView imageView, String url, ImageLoadingListener imageDisplayOptions, int defaultResId) {
        // bookOptions supplies the loading and failure drawables; an empty url shows defaultResId.
        displayResolved(imageView, url, bookOptions, imageDisplayOptions, defaultResId);
    }

    /**
     * 按地址类型显示图片：本地文件、完整的http地址，或需要转换的服务器文件地址
     */
    public static void displayResolved(ImageView imageView, String url, DisplayImageOptions options, ImageLoadingListener imageDisplayOptions, int defaultResId) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelDisplayTask(imageView);
            // For an empty url or when IoUtils.isAvailable() is false, a non-zero defaultResId is
            // shown. With 0, non-null options supply the drawable shown, and otherwise
            // bg_image_down_default is.
            if (options != null && defaultResId == 0) {
                imageView.setImageDrawable(options.getImageForEmptyUri(imageView.getContext().getResources()));
            } else if (defaultResId == 0) {
                imageView.setImageResource(R.drawable.bg_image_down_default);
            } else {
                imageView.setImageResource(defaultResId);
            }
        } else {
            if (url.startsWith("file://")) {
                displayWithFallbackOptions(imageView, url, options, imageDisplayOptions);
            } else if (url.startsWith("/")) {
                displayWithFallbackOptions(imageView, String.format("file://%s", url), options, imageDisplayOptions);
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // Full http and https urls are loaded unchanged, with cachedImageOptions as the
                // fallback for null options.
                displayImageOrDefault(imageView, url, true, options, imageDisplayOptions);
            } else {
                // Any other url, such as a server-relative path, goes through resolveUrl with
                // urltype 1, which asks ApiUrls for its thumbnail url.
                displayImageOrDefault(imageView, ImageLoaderUtils.resolveUrl(url, 1), true, options, imageDisplayOptions);
            }
        }
    }

    public static void displayInContext(Context context,ImageAware imageAware, String url) {
        // Null options and defaultResId 0 mean an empty url shows bg_image_down_default.
        displayInContextResolved(context, imageAware, url, null, null, 0);
    }

    /**
     * Mirrors displayResolved for an ImageAware target, with one difference on empty input:
     * non-null options win here even when defaultResId is non-zero, and the drawable is read
     * through the given context's resources.
     */
    public static void displayInContextResolved(Context context, ImageAware imageAware, String url,
                                                DisplayImageOptions options, ImageLoadingListener imageDisplayOptions, int defaultResId) {
        if (StringUtils.isEmpty(url) || !IoUtils.isAvailable()) {
            cancelImageAwareTask(imageAware);
            if(options != null){
                imageAware.setImageDrawable(options.getImageForEmptyUri(context.getResources()));
            }else {
                imageAware.setImageDrawable(context.getResources().getDrawable(defaultResId == 0 ? R.drawable.bg_image_down_default : defaultResId));
            }

        } else {
            if(url.startsWith("file://")){
                // Local and full urls are routed exactly as in displayResolved, through the
                // ImageAware overloads of the two private helpers.
                displayWithFallbackOptions(imageAware, url, options, imageDisplayOptions);
            } else {
                if(url.startsWith("/")) {
                    displayWithFallbackOptions(imageAware, String.format("file://%s", url), options, imageDisplayOptions);
                } else if((url.startsWith("http://"))
                        || url.startsWith("https://")){
                    displayImageOrDefault(imageAware, url,true, options, imageDisplayOptions);
                } else {
                    displayImageOrDefault(imageAware, ImageLoaderUtils.resolveUrl(url, 1),true, options, imageDisplayOptions);
                }
            }
        }
    }

    /**
     * Every call in this class passes cacheOnDisk true, so with null options the choice lands on
     * cachedImageOptions.
     */
    private static void displayImageOrDefault(ImageView imageView, String url, boolean cacheOnDisk,
                                       DisplayImageOptions customOptions, ImageLoadingListener imageDisplayOptions) {
        DisplayImageOptions options = customOptions;
        if(options == null){
            options = cacheOnDisk ? cachedImageOptions : imageOptions;
        }
        getImageLoader().displayImage(url, imageView, options, imageDisplayOptions);
    }

    /**
     * Makes the same choice as the ImageView overload, for an ImageAware target.
     */
    private static void displayImageOrDefault(ImageAware imageAware, String url, boolean cacheOnDisk,
                                             DisplayImageOptions customOptions, ImageLoadingListener imageDisplayOptions) {
        DisplayImageOptions options = customOptions;
        if(options == null){
            options = cacheOnDisk ? cachedImageOptions : imageOptions;
        }
        getImageLoader().displayImage(url, imageAware, options, imageDisplayOptions);
    }

    /**
     * Used for local file urls. Null options fall back to imageOptions, which does not write to
     * the disk cache.
     */
    private static void displayWithFallbackOptions(ImageView imageView, String url,
                                                   DisplayImageOptions customOptions, ImageLoadingListener imageDisplayOptions) {
        DisplayImageOptions options = customOptions;
        if(options == null){
            options = imageOptions;
        }
        getImageLoader().displayImage(url, imageView, options, imageDisplayOptions);
    }

    /**
     * ImageAware counterpart of the overload above, with the same imageOptions fallback.
     */
    private static void displayWithFallbackOptions(ImageAware imageAware, String url,
                                                  DisplayImageOptions customOptions, ImageLoadingListener imageDisplayOptions) {
        DisplayImageOptions options = customOptions;
        if(options == null){
            options = imageOptions;
        }
        getImageLoader().displayImage(url, imageAware, options, imageDisplayOptions);
    }

    /**
     * Empty or null input returns an empty string without consulting ApiUrls. urltype 1 asks for a
     * thumbnail url, and any other value, 0 included, asks for the plain file url; both mappings
     * live in ApiUrls.
     */
    public static String resolveUrl(String url, int urltype) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        if (urltype == 1) {
            return cn.soldalix.groups.logic.transport.ApiUrls.getThumbnailUrl(url);
        } else {
            return cn.soldalix.groups.logic.transport.ApiUrls.resolveFileUrl(url);
        }
    }

    // The names below are the other forms under which the callers reach the loads above.

    public static final DisplayImageOptions DEFAULT_OPTIONS = cachedImageOptions;

    /**
     * Alias of getImageLoader, so it also initializes the loader on first use.
     */
    public static ImageLoader getLoader() {
        return getImageLoader();
    }

    /**
     * cancelDisplay and cancelLoad both forward to cancelDisplayTask, so both do nothing before
     * the loader exists.
     */
    public static void cancelDisplay(ImageView view) {
        cancelDisplayTask(view);
    }

    public static void cancelLoad(ImageView view) {
        cancelDisplayTask(view);
    }

    public static void displayAvatarImage(ImageView view, String url) {
        displayAvatar(view, url);
    }

    public static void displayAvatarUrl(ImageView view, String url) {
        displayAvatar(view, url);
    }

    public static void displayMemberAvatar(ImageView view, String url) {
        displayAvatar(view, url);
    }

    public static void displayUserAvatar(ImageView view, String url) {
        displayAvatar(view, url);
    }

    public static void loadAvatar(ImageView view, String url) {
        displayAvatar(view, url);
    }

    /**
     * Rank icons take the avatar path, so they share personAvatarOptions and the ic_avatar_def_2
     * default.
     */
    public static void displayRankIcon(ImageView view, String url) {
        displayAvatar(view, url);
    }

    public static void displayIcon(ImageView view, String url) {
        displayImage(view, url);
    }

    /**
     * Goes through displayImage, so an empty url shows ic_app_default and loads use
     * appDefaultOptions.
     */
    public static void displayQrCode(ImageView view, String url) {
        displayImage(view, url);
    }

    public static void loadImage(ImageView view, String url) {
        displayImage(view, url);
    }

    public static void loadImage(ImageView view, String url, ImageLoadingListener listener) {
        displayImage(view, url, listener);
    }

    /** The thumbnail of the image at url. */
    public static void loadThumbnail(ImageView view, String url) {
        // An empty or null url is passed on unchanged, so displayImage shows its default instead
        // of loading a url built from the ?thumb suffix alone.
        displayImage(view, StringUtils.isEmpty(url) ? url : thumbnailUrl(url));
    }

    public static void displayImageWithOptionsListener(ImageView view, String url, ImageLoadingListener listener) {
        // Forwards to displayImageWithListener, so local paths are handled and whiteOptions
        // applies.
        displayImageWithListener(view, url, listener);
    }
}

/*
 * Loads images into views through Glide. Each method chooses how an address is resolved, which
 * static RequestOptions it starts from, and its placeholder, error image, crop and encode quality.
 * Remote addresses mostly pass through resolveUrl, which gives a thumbnail address for type 1 and
 * a full-file address otherwise; a few methods load the string as given. The four option sets
 * start out identical. The lower block maps further method names onto these loads.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.utils.transform.ImageTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageLoader {

    /**
     * DATA caches the fetched source bytes on disk rather than the transformed result, so one
     * download serves every size and crop. onlyRetrieveFromCache(false) lets a cache miss go to
     * the network.
     */
    protected static RequestOptions defaultOptions = new RequestOptions()
            .onlyRetrieveFromCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA);

    protected static RequestOptions roundedOptions = new RequestOptions()
            .onlyRetrieveFromCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA);

    protected static RequestOptions avatarOptions = new RequestOptions()
            .onlyRetrieveFromCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA);


    protected static RequestOptions circleOptions = new RequestOptions()
            .onlyRetrieveFromCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA);



    /**
     * When CommUtils.isFeatureDisabledB() is true, the icon goes through loadSmallRounded with the
     * full-file address. Otherwise the thumbnail address is center-cropped, with the default app
     * icon as both placeholder and error image.
     */
    public static void loadAppIcon(Context context, String url, ImageView imageView) {
        if (CommUtils.isFeatureDisabledB()) {
            loadSmallRounded(context, url, imageView, R.drawable.ic_app_default);
        } else {
            Glide.with(context).load(resolveUrl(url, 1)).apply(defaultOptions.clone().centerCrop().placeholder(R.drawable.ic_app_default).error(R.drawable.ic_app_default)).into(imageView);
        }
    }

    /** An app icon that is a drawable of the app, such as a file type's icon. */
    public static void loadAppIcon(Context context, int resId, ImageView imageView) {
        loadResourceId(context, resId, imageView);
    }

    public static void loadSmallRounded(Context context, String avatarUrl, ImageView imageView, int drawableRes) {
        Glide.with(context).load(resolveUrl(avatarUrl, 0)).apply(roundedOptions.placeholder(drawableRes).error(drawableRes).encodeQuality(30)).into(imageView);
    }

    /**
     * Uses the same switch as loadAppIcon: the flag picks loadSmallRounded, otherwise a
     * circle-cropped thumbnail with the default avatar.
     */
    public static void loadAvatar(Context context, String avatarUrl, ImageView imageView) {
        if (CommUtils.isFeatureDisabledB()) {
            loadSmallRounded(context, avatarUrl, imageView, R.drawable.ic_avatar_def_2);
        } else {
            Glide.with(context).load(resolveUrl(avatarUrl, 1)).apply(defaultOptions.clone().centerCrop().circleCrop().placeholder(R.drawable.ic_avatar_def_2).error(R.drawable.ic_avatar_def_2)).into(imageView);
        }
    }

    public static void loadColumnIcon(Context context, String columnUrl, ImageView imageView) {
        Glide.with(context).load(resolveUrl(columnUrl, 0)).apply(roundedOptions.placeholder(R.drawable.ico_column_default).error(R.drawable.ico_column_default)).into(imageView);
    }

    public static void loadRounded(Context context, String columnUrl, ImageView imageView, int defaultRes) {
        Glide.with(context).load(resolveUrl(columnUrl, 1)).apply(roundedOptions.placeholder(defaultRes).error(defaultRes).encodeQuality(20)).into(imageView);
    }

    /**
     * The size argument is used as the placeholder and error drawable id, and the image is
     * center-cropped.
     */
    public static void loadSized(Context context, String columnUrl, ImageView imageView, int size) {
        Glide.with(context).load(resolveUrl(columnUrl, 0)).apply(avatarOptions.centerCrop().placeholder(size).error(size)).into(imageView);
    }

    public static void loadRoundedFullSize(Context context, String columnUrl, ImageView imageView, int defaultRes) {
        Glide.with(context).load(resolveUrl(columnUrl, 0)).apply(roundedOptions.placeholder(defaultRes).error(defaultRes).encodeQuality(20)).into(imageView);
    }

    /**
     * Loads columnUrl as given, skipping resolveUrl, so the caller must pass a complete address.
     */
    public static void loadAvatarDirect(Context context, String columnUrl, ImageView imageView) {
        Glide.with(context).load(columnUrl).apply(defaultOptions.clone().centerCrop().circleCrop().placeholder(R.drawable.ic_avatar_def_2)
                .error(R.drawable.ic_avatar_def_2)).into(imageView);
    }

    /**
     * Animation is turned off, so the image replaces the placeholder at once.
     */
    public static void loadWithPlaceholder(Context context, ImageView imageView, String url, @DrawableRes int drawableRes) {
        RequestOptions options = defaultOptions.clone().dontAnimate()
                .error(-1)
                .placeholder(drawableRes)
                .encodeQuality(100);
        Glide.with(context).load(resolveUrl(url, 0)).apply(options).into(imageView);
    }

    /**
     * Same as loadWithPlaceholder but fit-centered and at encode quality 78. errorRes is shown as
     * the placeholder while the image loads.
     */
    public static void loadWithErrorRes(Context context, ImageView imageView, String url, @DrawableRes int errorRes) {
        RequestOptions options = defaultOptions.clone().dontAnimate()
                .error(-1)
                .placeholder(errorRes)
                .onlyRetrieveFromCache(false)
                .fitCenter()
                .encodeQuality(78);
        Glide.with(context).load(resolveUrl(url, 0)).apply(options).into(imageView);
    }

    /**
     * Passes a color resource id as the placeholder, so a flat color shows until the image
     * arrives.
     */
    public static void loadPickerImage(Context context, ImageView imageView, String url) {
        loadWithPlaceholder(context, imageView, url, R.color.picker_divider);
    }

    public static void loadEvaluationIcon(Context context, String url, ImageView imageView) {
        Glide.with(context).load(resolveUrl(url, 0)).apply(defaultOptions.clone().placeholder(R.drawable.ic_evaluation_def).error(R.drawable.ic_evaluation_def)).into(imageView);
    }

    /**
     * Empty or null urls become "" before either ApiUrls call, so those helpers never receive
     * them. Type 1 selects ApiUrls.getThumbnailUrl; every other value, such as 0, selects
     * ApiUrls.resolveFileUrl.
     */
    public static String resolveUrl(String url, int type) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        if (type != 1) {
            return ApiUrls.resolveFileUrl(url);
        }

        return ApiUrls.getThumbnailUrl(url);
    }

    /**
     * Fetches the thumbnail address into Glide's cache and returns a FutureTarget. Its get()
     * blocks until the file is ready, so call it off the main thread.
     */
    public static com.bumptech.glide.request.FutureTarget<File> downloadFile(Context context, String url) {
        return Glide.with(context).downloadOnly().load(resolveUrl(url, 1)).submit();
    }

    /**
     * Loads the thumbnail address with the same drawable as placeholder and error image, at encode
     * quality 20. loads, loadSizedDefault and the four-argument loadAvatar all route here.
     */
    public static void loadSizedPlaceholder(Context context, String avatarUrl, ImageView imageView, int drawableRes) {
        Glide.with(context).load(resolveUrl(avatarUrl, 1)).apply(roundedOptions.placeholder(drawableRes).error(drawableRes).encodeQuality(20)).into(imageView);
    }

    public static void loadBlurredPlaceholder(Context context, String url, ImageView imageView, int drawableRes) {
        // Works on a copy of roundedOptions and adds ImageTransform(60, 1) on top of it.
        Glide.with(context).load(resolveUrl(url, 0)).apply(roundedOptions.clone().placeholder(drawableRes).error(drawableRes).transform(new ImageTransform(60, 1))).into(imageView);
    }

    public static void loadRoundedCorners(Context context, String url, ImageView imageView) {
        // The corner radius is the dp_2 dimension converted to pixels, so it scales with screen
        // density. The url is loaded as given.
        Glide.with(context).load(url).apply(circleOptions.clone().transform(new RoundedCorners(context.getResources().getDimensionPixelOffset(R.dimen.dp_2)))).into(imageView);
    }

    public static void loadColumnIconRounded(Context context, String columnUrl, ImageView imageView) {
        Glide.with(context).load(resolveUrl(columnUrl, 1)).apply(roundedOptions.placeholder(R.drawable.ico_column_default).error(R.drawable.ico_column_default).encodeQuality(20)).into(imageView);
    }

    /**
     * Uses a copy of roundedOptions with animation off, so nothing set here reaches other calls.
     */
    public static void loadRoundedNoCache(Context context, String avatarUrl, ImageView imageView, int drawableRes) {
        Glide.with(context).load(resolveUrl(avatarUrl, 0)).apply(roundedOptions.clone().placeholder(drawableRes).error(drawableRes).encodeQuality(20).dontAnimate()).into(imageView);
    }

    public static void loadPlaceholderRounded(Context context, String avatarUrl, ImageView imageView, int drawableRes) {
        Glide.with(context).load(resolveUrl(avatarUrl, 1)).apply(roundedOptions.placeholder(drawableRes).error(drawableRes).encodeQuality(20)).into(imageView);
    }

    public static void loadThumbnail(Context context, String avatarUrl, ImageView imageView, int drawableRes) {
        // Loads avatarUrl as given, without resolveUrl.
        Glide.with(context).load(avatarUrl).apply(circleOptions.clone().placeholder(drawableRes).error(drawableRes).encodeQuality(70)).into(imageView);
    }

    /**
     * The size argument is used only as the placeholder drawable id.
     */
    public static void loadCircleSized(Context context, String avatarUrl, ImageView imageView, int size) {
        Glide.with(context).load(resolveUrl(avatarUrl, 0)).apply(circleOptions.clone().placeholder(size)).into(imageView);
    }

    public static void loadCircleCrop(Context context, String avatarUrl, ImageView imageView, int size) {
        // CenterCrop runs before RoundedCorners inside the MultiTransformation, so the corners are
        // cut on the already cropped image. Swapping the order would round the uncropped bitmap.
        Glide.with(context).load(avatarUrl).apply(circleOptions.clone().placeholder(size).transform(new MultiTransformation(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(context.getResources().getDimensionPixelOffset(R.dimen.dp_2))))).into(imageView);
    }

    public static void loadCircleWithBorder(Context context, String avatarUrl, ImageView imageView, int size) {
        // Same as loadCircleCrop, except that the address first goes through resolveUrl.
        Glide.with(context).load(resolveUrl(avatarUrl, 0)).apply(circleOptions.clone().placeholder(size).transform(new MultiTransformation(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(context.getResources().getDimensionPixelOffset(R.dimen.dp_2))))).into(imageView);
    }

    /**
     * source can be any model Glide accepts, such as a String, Uri, File or resource id, and it
     * skips resolveUrl.
     */
    public static void loadAnyImage(Context context, Object source, ImageView imageView) {
        Glide.with(context).load(source).apply(defaultOptions.clone().centerCrop().placeholder(R.drawable.ic_app_default).error(R.drawable.ic_app_default)).into(imageView);
    }

    /**
     * width and height override the decoded size only when both are positive; otherwise Glide
     * sizes the image from the target. The listener hears the result alongside the target.
     */
    public static void loadIntoTarget(Context context, String avatarUrl, int width, int height, com.bumptech.glide.request.RequestListener<android.graphics.Bitmap> listener, com.bumptech.glide.request.target.Target<android.graphics.Bitmap> target) {
        RequestOptions opt = circleOptions.clone().encodeQuality(80);
        if (width > 0 && height > 0) {
            opt.override(width, height);
        }

        Glide.with(context).asBitmap().load(resolveUrl(avatarUrl, 0)).apply(opt).listener(listener).into(target);
    }

    public static void loadResourceId(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).apply(circleOptions.clone().dontAnimate()).into(imageView);
    }

    /**
     * Returns the builder without a target, so the caller adds into(...) and any further options.
     * The resource must be a GIF for asGif to decode it.
     */
    public static com.bumptech.glide.RequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> requestResourceBuilder(Context context, int resId) {
        return Glide.with(context).asGif().load(resId).apply(circleOptions.clone());
    }

    /**
     * Unlike the other rounded loads, the placeholder and the error image can differ here.
     */
    public static void loadRange(Context context, String avatarUrl, ImageView imageView, int drawableRes, int errorRes) {
        Glide.with(context).load(resolveUrl(avatarUrl, 1)).apply(roundedOptions.placeholder(drawableRes).error(errorRes).encodeQuality(20)).into(imageView);
    }

    // The forms below are the names the callers use for the loads above.

    /** The full image at url (a file id or address); 0 or less means no placeholder. */
    public static void displayImage(Context context, String url, ImageView imageView, int defaultRes) {
        // The placeholder check runs on a clone, so the shared defaultOptions stays free of a
        // placeholder for the next call.
        RequestOptions opt = defaultOptions.clone();
        if (defaultRes > 0) {
            opt = opt.placeholder(defaultRes).error(defaultRes);
        }
        Glide.with(context).load(resolveUrl(url, 0)).apply(opt).into(imageView);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        displayImage(context, url, imageView, 0);
    }

    /**
     * displayImageById, displayImageWithDefault, loadByFileId and loadImage are all this same call
     * with the arguments reordered.
     */
    public static void displayImageById(Context context, String fileId, ImageView imageView, int defaultRes) {
        displayImage(context, fileId, imageView, defaultRes);
    }

    public static void displayImageWithDefault(Context context, String url, ImageView imageView, int defaultRes) {
        displayImage(context, url, imageView, defaultRes);
    }

    public static void loadByFileId(Context context, String fileId, ImageView imageView) {
        displayImage(context, fileId, imageView, 0);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int defaultRes) {
        displayImage(context, url, imageView, defaultRes);
    }

    public static void loads(Context context, String url, ImageView imageView, int defaultRes) {
        loadSizedPlaceholder(context, url, imageView, defaultRes);
    }

    public static void loadSizedDefault(Context context, String url, ImageView imageView, int defaultRes) {
        loadSizedPlaceholder(context, url, imageView, defaultRes);
    }

    public static void loadAvatar(Context context, String avatarUrl, ImageView imageView, int defaultRes) {
        loadSizedPlaceholder(context, avatarUrl, imageView, defaultRes);
    }

    /**
     * view must be an ImageView; any other View throws ClassCastException at the cast. The same
     * holds for the two View overloads below.
     */
    public static void loadAppIcon(Context context, String url, android.view.View view) {
        loadAppIcon(context, url, (ImageView) view);
    }

    public static void loadRounded(Context context, String url, android.view.View view, int defaultRes) {
        loadRounded(context, url, (ImageView) view, defaultRes);
    }

    public static void loadResourceId(Context context, int resId, android.view.View view) {
        loadResourceId(context, resId, (ImageView) view);
    }

    /** A drawable resource, as is. */
    public static void displayResource(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /** The image at url, scaled to width x height. */
    public static void displayImageWithSize(Context context, String url, ImageView imageView, int width, int height) {
        // Width and height go straight to override in pixels, without the positive check that
        // loadIntoTarget makes.
        Glide.with(context).load(resolveUrl(url, 0)).apply(defaultOptions.clone().override(width, height)).into(imageView);
    }

    /** A file on this device. */
    public static void displayLocalImage(Context context, String path, ImageView imageView) {
        displayLocalImageWithPlaceholder(context, path, imageView, 0);
    }

    public static void displayLocalImageWithPlaceholder(Context context, String path, ImageView imageView, int defaultRes) {
        RequestOptions opt = defaultOptions.clone();
        if (defaultRes > 0) {
            opt = opt.placeholder(defaultRes).error(defaultRes);
        }
        // path becomes a File, so it must be a filesystem path, not a content Uri. A null path
        // throws NullPointerException in the File constructor.
        Glide.with(context).load(new File(path)).apply(opt).into(imageView);
    }

    public static void loadLocalImage(Context context, String path, ImageView imageView) {
        displayLocalImage(context, path, imageView);
    }

    public static void loadBitmap(Context context, String url, int width, int height,
                                  com.bumptech.glide.request.RequestListener<android.graphics.Bitmap> listener,
                                  com.bumptech.glide.request.target.Target<android.graphics.Bitmap> target) {
        loadIntoTarget(context, url, width, height, listener, target);
    }

    public static com.bumptech.glide.request.FutureTarget<File> download(Context context, String url) {
        return downloadFile(context, url);
    }
}

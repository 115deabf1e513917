package cn.soldalix.groups.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.utils.transform.ImageTransform;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.d_2;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.load.resource.bitmap.o;
import com.bumptech.glide.o.f_2;

import java.io.File;

/**
 * Static image loading helpers. The four option sets are built with the same settings; the helpers
 * differ in the calls chained onto them.
 */
public class ImageLoader {

    protected static f_2 defaultOptions = new f_2()
            .a(false)
            .a(h.c);

    protected static f_2 roundedOptions = new f_2()
            .a(false)
            .a(h.c);

    protected static f_2 avatarOptions = new f_2()
            .a(false)
            .a(h.c);


    protected static f_2 circleOptions = new f_2()
            .a(false)
            .a(h.c);



    /**
     * When CommUtils.isFeatureDisabledB() is true, this falls back to loadSmallRounded, which asks
     * for the full file URL instead of the thumbnail.
     */
    public static void loadAppIcon(Context context, String url, ImageView imageView) {
        if (CommUtils.isFeatureDisabledB()) {
            loadSmallRounded(context, url, imageView, R.drawable.ic_app_default);
        } else {
            e_2.e(context).a(resolveUrl(url, 1)).a(defaultOptions.c().c(R.drawable.ic_app_default).b(R.drawable.ic_app_default)).a(imageView);
        }
    }

    public static void loadSmallRounded(Context context, String avatarUrl, ImageView imageView, int drawableRes) {
        e_2.e(context).a(resolveUrl(avatarUrl, 0)).a(roundedOptions.c(drawableRes).b(drawableRes).a(30)).a(imageView);
    }

    /**
     * Same fallback rule as loadAppIcon, with the avatar default drawable.
     */
    public static void loadAvatar(Context context, String avatarUrl, ImageView imageView) {
        if (CommUtils.isFeatureDisabledB()) {
            loadSmallRounded(context, avatarUrl, imageView, R.drawable.ic_avatar_def_2);
        } else {
            e_2.e(context).a(resolveUrl(avatarUrl, 1)).a(defaultOptions.c().a().c(R.drawable.ic_avatar_def_2).b(R.drawable.ic_avatar_def_2)).a(imageView);
        }
    }

    public static void loadColumnIcon(Context context, String columnUrl, ImageView imageView) {
        e_2.e(context).a(resolveUrl(columnUrl, 0)).a(roundedOptions.c(R.drawable.ico_column_default).b(R.drawable.ico_column_default)).a(imageView);
    }

    public static void loadRounded(Context context, String columnUrl, ImageView imageView, int defaultRes) {
        e_2.e(context).a(resolveUrl(columnUrl, 1)).a(roundedOptions.c(defaultRes).b(defaultRes).a(20)).a(imageView);
    }

    public static void loadSized(Context context, String columnUrl, ImageView imageView, int size) {
        e_2.e(context).a(resolveUrl(columnUrl, 0)).a(avatarOptions.c().c(size).b(size)).a(imageView);
    }

    public static void loadRoundedFullSize(Context context, String columnUrl, ImageView imageView, int defaultRes) {
        e_2.e(context).a(resolveUrl(columnUrl, 0)).a(roundedOptions.c(defaultRes).b(defaultRes).a(20)).a(imageView);
    }

    /**
     * Passes the URL as given, without resolveUrl, so callers must supply a complete address.
     */
    public static void loadAvatarDirect(Context context, String columnUrl, ImageView imageView) {
        e_2.e(context).a(columnUrl).a(defaultOptions.c().a().c(R.drawable.ic_avatar_def_2)
                .b(R.drawable.ic_avatar_def_2)).a(imageView);
    }

    public static void loadWithPlaceholder(Context context, ImageView imageView, String url, @DrawableRes int drawableRes) {
        f_2 options = defaultOptions.b()
                .b(-1)
                .c(drawableRes)
                .a(100);
        e_2.e(context).a(resolveUrl(url, 0)).a(options).a(imageView);
    }

    public static void loadWithErrorRes(Context context, ImageView imageView, String url, @DrawableRes int errorRes) {
        f_2 options = defaultOptions.b()
                .b(-1)
                .c(errorRes)
                .a(false)
                .d()
                .a(78);
        e_2.e(context).a(resolveUrl(url, 0)).a(options).a(imageView);
    }

    public static void loadPickerImage(Context context, ImageView imageView, String url) {
        loadWithPlaceholder(context, imageView, url, R.color.picker_divider);
    }

    public static void loadEvaluationIcon(Context context, String url, ImageView imageView) {
        e_2.e(context).a(resolveUrl(url, 0)).a(defaultOptions.c(R.drawable.ic_evaluation_def).b(R.drawable.ic_evaluation_def)).a(imageView);
    }

    /**
     * A null or empty url gives "". Type 1 asks ApiUrls for the thumbnail URL; any other type asks
     * for the full file URL.
     */
    public static String resolveUrl(String url, int type) {
        if (StringHelper.isEmpty(url)) {
            return "";
        }
        if (type != 1) {
            return ApiUrls.resolveFileUrl(url);
        }

        return ApiUrls.getThumbnailUrl(url);
    }

    /**
     * Downloads through the thumbnail URL, since type 1 is passed.
     */
    public static com.bumptech.glide.o.a_2<File> downloadFile(Context context, String url) {
        return e_2.e(context).e().a(resolveUrl(url, 1)).b();
    }

    public static void loadSizedPlaceholder(Context context, String avatarUrl, ImageView imageView, int drawableRes) {
        e_2.e(context).a(resolveUrl(avatarUrl, 1)).a(roundedOptions.c(drawableRes).b(drawableRes).a(20)).a(imageView);
    }

    public static void loadBlurredPlaceholder(Context context, String url, ImageView imageView, int drawableRes) {
        e_2.e(context).a(resolveUrl(url, 0)).a(roundedOptions.clone().c(drawableRes).b(drawableRes).b(new ImageTransform(60, 1))).a(imageView);
    }

    /**
     * Uses the raw URL without resolveUrl. The dp_2 dimension is read from the context on every
     * call.
     */
    public static void loadRoundedCorners(Context context, String url, ImageView imageView) {
        e_2.e(context).a(url).a(circleOptions.b(new o(context.getResources().getDimensionPixelOffset(R.dimen.dp_2))).clone()).a(imageView);
    }

    public static void loadColumnIconRounded(Context context, String columnUrl, ImageView imageView) {
        e_2.e(context).a(resolveUrl(columnUrl, 1)).a(roundedOptions.c(R.drawable.ico_column_default).b(R.drawable.ico_column_default).a(20)).a(imageView);
    }

    public static void loadRoundedNoCache(Context context, String avatarUrl, ImageView imageView, int drawableRes) {
        e_2.e(context).a(resolveUrl(avatarUrl, 0)).a(roundedOptions.c(drawableRes).b(drawableRes).a(20).b()).a(imageView);
    }

    public static void loadPlaceholderRounded(Context context, String avatarUrl, ImageView imageView, int drawableRes) {
        e_2.e(context).a(resolveUrl(avatarUrl, 1)).a(roundedOptions.c(drawableRes).b(drawableRes).a(20)).a(imageView);
    }

    public static void loadThumbnail(Context context, String avatarUrl, ImageView imageView, int drawableRes) {
        // Uses the raw URL without resolveUrl.
        e_2.e(context).a(avatarUrl).a(circleOptions.clone().a(70)).a(imageView);
    }

    public static void loadCircleSized(Context context, String avatarUrl, ImageView imageView, int size) {
        e_2.e(context).a(resolveUrl(avatarUrl, 0)).a(circleOptions.clone().c(size)).a(imageView);
    }

    /**
     * Same as loadCircleWithBorder, except that the URL is used as given instead of going through
     * resolveUrl.
     */
    public static void loadCircleCrop(Context context, String avatarUrl, ImageView imageView, int size) {
        e_2.e(context).a(avatarUrl).a(circleOptions.clone().c(size).b(new d_2(new com.bumptech.glide.load.resource.bitmap.h(), new o(context.getResources().getDimensionPixelOffset(R.dimen.dp_2))))).a(imageView);
    }

    public static void loadCircleWithBorder(Context context, String avatarUrl, ImageView imageView, int size) {
        e_2.e(context).a(resolveUrl(avatarUrl, 0)).a(circleOptions.clone().c(size).b(new d_2(new com.bumptech.glide.load.resource.bitmap.h(), new o(context.getResources().getDimensionPixelOffset(R.dimen.dp_2))))).a(imageView);
    }

    /**
     * source is an Object and goes to the request unchanged, so no URL resolution happens here.
     */
    public static void loadAnyImage(Context context, Object source, ImageView imageView) {
        e_2.e(context).a(source).a(defaultOptions.c().c(R.drawable.ic_app_default).b(R.drawable.ic_app_default)).a(imageView);
    }

    /**
     * Width and height are applied only when both are positive; otherwise the options keep
     * whatever size they already carry.
     */
    public static void loadIntoTarget(Context context, String avatarUrl, int width, int height, com.bumptech.glide.o.e_2 listener, com.bumptech.glide.o.j.f_2 target) {
        f_2 opt = circleOptions.clone().a(80);
        if (width > 0 && height > 0) {
            opt.a(width, height);
        }

        e_2.e(context).b().a(resolveUrl(avatarUrl, 0)).a(opt).a(listener).a(target);
    }

    /**
     * Loads a local resource id, so no URL resolution is involved.
     */
    public static void loadResourceId(Context context, int resId, ImageView imageView) {
        e_2.e(context).a(resId).a(circleOptions.clone().b()).a(imageView);
    }

    public static com.bumptech.glide.h<com.bumptech.glide.load.l.f.c_2> requestResourceBuilder(Context context, int resId) {
        return e_2.e(context).d().a(resId).a(circleOptions.clone());
    }

    /**
     * drawableRes and errorRes are set separately here, while the other helpers pass one resource
     * to both calls.
     */
    public static void loadRange(Context context, String avatarUrl, ImageView imageView, int drawableRes, int errorRes) {
        e_2.e(context).a(resolveUrl(avatarUrl, 1)).a(roundedOptions.c(drawableRes).b(errorRes).a(20)).a(imageView);
    }
}

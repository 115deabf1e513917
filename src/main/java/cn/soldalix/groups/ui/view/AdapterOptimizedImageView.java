/*
 * Defers image loading until the view has gone through its first measure pass, so the loader can
 * use the laid-out size. setImageUri stores the URI and starts a load only if a measure has
 * already happened; otherwise the first onMeasure starts the load with the stored URI. Both paths
 * share one lazily created MeasuredImageTarget, which is passed to
 * ImageLoaderUtils.displayInContext and later to cancelLoad. MeasuredImageTarget reports the
 * view's measured width and height to the Universal Image Loader instead of the base values.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.ImageLoaderUtils;

/**
 * 为适配优化的ImageView，初始化时不执行Bitmap加载
 * 
 */
public class AdapterOptimizedImageView extends ScaleFixedImageView {

    /**
     * 是否测量过了
     */
    private boolean measured;

    /**
     * Latest URI from setImageUri; the first measure pass reads it to start a deferred load, and
     * null there means nothing is loaded.
     */
    private String imageUri;

    /**
     * Created on the first load and reused afterwards, so cancelLoad cancels the task of the same
     * aware object that started it.
     */
    private MeasuredImageTarget imageTarget;

    /**
     * Set only when CommUtils.isMessageFlagOff() is true at construction; when null, setImageUri
     * applies no round border.
     */
    private RoundImageDisplayer cornerHelper;

    /**
     * 构造一个Fixed的ImageView
     *
     * @param context 环境
     */
    public AdapterOptimizedImageView(Context context) {
        this(context, null);
    }

    /**
     * 从 intflate 创建
     *
     * @param context 环境
     * @param attrs 引用的属性集
     */
    public AdapterOptimizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (CommUtils.isMessageFlagOff()) {
            cornerHelper = new RoundImageDisplayer();
        }
    }

    /**
     * 取消异步加载
     */
    public void cancelLoad() {
        // Before any load has started the target is still null, and this does nothing.
        if (imageTarget != null) {
            ImageLoaderUtils.cancelImageAwareTask(imageTarget);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measure starts a load; the flag stays true, so later measures never
        // reload.
        if (!measured) {
            measured = true;

            if (imageUri != null) {
                if (imageTarget == null) {
                    imageTarget = new MeasuredImageTarget(this, true);
                }
                ImageLoaderUtils.displayInContext(getContext(), imageTarget, imageUri);
            }
        }
    }

    /**
     * 设置图片地址，已测量过时立即开始异步加载
     *
     * @param newUri 新图片地址
     */
    public void setImageUri(String newUri) {
        this.imageUri = newUri;

        if (cornerHelper != null) {
            cornerHelper.applyRoundBorder(this, R.dimen.dp_2);
        }

        // Before the first measure the URI is only stored, and onMeasure starts the load later.
        if (measured) {
            if (imageTarget == null) {
                imageTarget = new MeasuredImageTarget(this, true);
            }
            ImageLoaderUtils.displayInContext(getContext(), imageTarget, newUri);
        }
    }

    /**
     * 改进版imageaware，能够返回实际的测量值
     */
    public static class MeasuredImageTarget extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware {

        /**
         * 构造引用给定视图的目标
         *
         * @param imageView 所引用的视图
         * @param checkActualSize 是否检查真实尺寸
         */
        public MeasuredImageTarget(ImageView imageView, boolean checkActualSize) {
            super(imageView, checkActualSize);
        }

        /**
         * Uses the view's measured height when checkActualViewSize is true and viewRef.get() still returns the view. A
         * height of 0 falls back to super.
         */
        @Override
        public int getHeight() {
            int height = 0;

            if (checkActualViewSize) {
                ImageView imageView = (ImageView) viewRef.get();
                if (imageView != null) {
                    height = imageView.getMeasuredHeight();
                    if (height > 0) {
                        return height;
                    }
                }
            }

            // Reached when size checking is off, the view is gone, or its measured height is still
            // 0 before layout.
            return super.getHeight();
        }

        @Override
        public int getWidth() {
            int width = 0;

            // Mirrors getHeight: a positive measured width wins, otherwise the base width is used.
            if (checkActualViewSize) {
                ImageView imageView = (ImageView) viewRef.get();
                if (imageView != null) {
                    width = imageView.getMeasuredWidth();
                    if (width > 0) {
                        return width;
                    }
                }
            }

            return super.getWidth();
        }
    }
}

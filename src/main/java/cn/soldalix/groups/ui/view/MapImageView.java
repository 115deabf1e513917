/*
 * Shows a map image for a latitude/longitude pair and reports the load's start, cancellation,
 * failure and completion to an optional LoadListener. The image is loaded through
 * ImageLoaderUtils. setLocation loads at once if the view already has a measured size. Otherwise
 * it stores the coordinates and sets a pending flag, and onSizeChanged replays the call once
 * layout gives the view a size. The listener is wrapped in an adapter that maps the image loader's
 * four callbacks onto LoadListener's four methods.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.utils.ImageLoaderUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 地图显示的图片处理
 */
public class MapImageView extends ScaleFixedImageView {

    public MapImageView(Context context) {
        super(context);
    }

    public MapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置定位点. 已测量时直接加载, 否则等尺寸确定后再加载
     * @param latitude 纬度
     * @param longitude 经度
     */
    public void setLocation(double latitude, double longitude) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Loading is deferred only when both measured dimensions are below 1; a view measured 0
        // wide but 100 tall loads right away.
        if (width < 1 && height < 1) {
            mLatitude = latitude;
            mLongitude = longitude;
            mLocatePend = true;
        } else {
            // The listener passed is whatever mLoadListener holds at this moment, so
            // setLoadListener must be called before the load it should observe, including a
            // deferred one.
            ImageLoaderUtils.displayMapLocation(this,  latitude, longitude, mLoadListener);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mLocatePend) {
            // The flag is cleared before the replay; if the measured size is still zero, the
            // replayed call defers again and sets the flag anew.
            mLocatePend = false;
            setLocation(mLatitude, mLongitude);
        }
    }

    public void setLoadListener(LoadListener l) {
        mLoadListener = new LoadListenerAdapter(l);
    }

    private static class LoadListenerAdapter implements ImageLoadingListener {
        private LoadListener mListener;

        public LoadListenerAdapter(LoadListener listener) {
            mListener = listener;
        }

        @Override
        public void onLoadingStarted(String s, View view) {
            mListener.onLoadStarted();
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            mListener.onLoadCancelled();
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            mListener.onLoadFailed();
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            mListener.onLoadComplete();
        }
    };

    private double mLatitude;
    private double mLongitude;
    private boolean mLocatePend;
    private ImageLoadingListener mLoadListener;

    public interface LoadListener {

        void onLoadStarted();

        void onLoadCancelled();

        void onLoadFailed();

        void onLoadComplete();
    }
}

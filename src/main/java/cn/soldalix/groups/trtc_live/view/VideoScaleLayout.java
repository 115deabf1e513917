package cn.soldalix.groups.trtc_live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 视频容器
 * <p>
 * Holds a room's video views. In mode 0 (portrait) the box keeps the video's 16:9 shape when its
 * height is not fixed by its layout params; in mode 1 (landscape) it fills what it is given.
 */
public class VideoScaleLayout extends FrameLayout {

    private int measureMode;

    public VideoScaleLayout(Context context) {
        super(context);
    }

    public VideoScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMeasureMode(int measureMode) {
        if (this.measureMode != measureMode) {
            this.measureMode = measureMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureMode == 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

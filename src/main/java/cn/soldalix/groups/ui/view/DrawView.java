/*
 * Keeps a screen-sized ARGB_8888 bitmap with a Canvas bound to it, so strokes drawn through
 * getCanvas and getPaint persist, and onDraw copies that bitmap onto the screen. init builds the
 * paint and canvas and creates the bitmap only when none is set. release frees everything until
 * init runs again.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.UiUtils;

public class DrawView extends View {
	protected Bitmap bitmap;
	protected Canvas canvas;
	private Paint paint;
	private int color = Color.RED;
	private int strokeWidth = 3;
	private Paint defaultPaint = new Paint();

	public DrawView(Context context) {
		super(context);
		init();
	}

	public DrawView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Recycles the bitmap only if it is not recycled already, and drops it either way, so init()
	 * makes a new one. After this paint is null, so setVcolor and setVwidth need init() to run
	 * again.
	 */
	public void release() {
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		paint = null;
		canvas = null;
		defaultPaint = null;
	}

	public void init() {
		paint = new Paint(Paint.DITHER_FLAG);
		if (bitmap == null) {
			try {
				// Any failure here, including a context that is not an Activity, is only logged
				// and leaves bitmap null, and onDraw then draws nothing.
				bitmap = Bitmap.createBitmap(UiUtils.getRealScreenWidth((Activity) getContext()),
						UiUtils.getRealScreenHeight((Activity) getContext()), Bitmap.Config.ARGB_8888);
			} catch (Throwable e){
				FileLogger.error("DrawView", "createBitmap error: " + e.getMessage());
			}
		}
		canvas = new Canvas();
		// Binding the canvas to the bitmap is what makes drawing through getCanvas show up on the
		// next onDraw.
		canvas.setBitmap(bitmap);
		// 设置画笔
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Requests a redraw, so the result of init is shown whether or not it runs on the UI
		// thread.
		postInvalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Paint getPaint() {
		return paint;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(this.canvas);
		try {
			// Skips drawing once the bitmap has been released or recycled elsewhere.
			if (null != bitmap && !bitmap.isRecycled()){
				canvas.drawBitmap(bitmap, 0, 0, defaultPaint);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void setBitmap(Bitmap bitmap) {
		// The canvas stays bound to the previous bitmap until init runs again.
		this.bitmap = bitmap;
	}

	public void setVcolor(int color) {
		this.color = color;
		paint.setColor(this.color);
	}

	public void setVwidth(int width) {
		this.strokeWidth = width;
		paint.setStrokeWidth(this.strokeWidth);
	}

}

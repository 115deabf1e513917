/*
 * A LinearLayout that stacks one full-width ImageView for each attachment. setImages first moves
 * every child into a pool of reusable views, then takes views from that pool, or inflates new
 * ones, for each attachment. It picks each image source and shows either that image or a failure
 * drawable. A click passes the view's attachment, its index and the child count to the registered
 * listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries.Attachment;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 多张图片全宽显示视图
 */
public class MultiFullWidthImageLayout extends LinearLayout
		implements View.OnClickListener {
    
	public MultiFullWidthImageLayout(Context context) {
		super(context);
	}

	public MultiFullWidthImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiFullWidthImageLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultiFullWidthImageLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
    
	/**
	 * Created on first need and then reused for every inflate.
	 */
	private LayoutInflater inflater;
	/**
	 * The pool lasts across setImages calls, so views removed in one call are reused in the next.
	 */
	private ArrayList<ImageView> recycledViews; // 本地的重用ImageView对象
	
	/**
	 * 设置显示的图片
	 *
	 * @param attachmentList 图片列表
	 * @param options 要显示的图片的option
	 * @param errorUrlList 错误的图片列表
	 */
	@SuppressWarnings("unchecked")
	public void setImages(ArrayList<Attachment> attachmentList, com.nostra13.universalimageloader.core.listener.ImageLoadingListener options, ArrayList<String> errorUrlList) {
		ArrayList<ImageView> recycledViews = this.recycledViews;
		int childCount = this.getChildCount();
		// Always takes child 0 until none are left; every child is cast to ImageView.
		while (childCount > 0) {
		    ImageView imageView = (ImageView) this.getChildAt(0);
			this.removeView(imageView);
			if (recycledViews == null) {
				recycledViews = new ArrayList<ImageView>();
				this.recycledViews = recycledViews;
			}
	
			recycledViews.add(imageView);
			childCount = this.getChildCount();
		}
		
		if (attachmentList != null && !attachmentList.isEmpty()) {
			int size = attachmentList.size();
	
			for (int i = 0; i < size; ++i) {
			    
			    Attachment attachment = attachmentList.get(i);
			    String localUrl = attachment.getLocalPath();
			    String remoteUrl = attachment.getRemoteUrl();
			    
			    String previewUrl;
			    // A local path is used only when that file exists; otherwise the remote URL goes
			    // through ApiUrls, and with neither the source is an empty string.
			    if(!StringUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
			        previewUrl = localUrl;
			    } else if(!StringUtils.isEmpty(remoteUrl)) {
			    	previewUrl = ApiUrls.getImageUrl(remoteUrl);
			    } else {
			        previewUrl = "";
			    }
	
				ImageView imageView = null;
				if (recycledViews != null && !recycledViews.isEmpty()) {
					// Views are reused in the order they were pooled; any still left after the
					// loop stay in the pool.
					imageView = recycledViews.remove(0);
				}
				if (imageView == null) {
					LayoutInflater inflater = this.inflater;
					if (inflater == null) {
						inflater = LayoutInflater.from(getContext());
						this.inflater = inflater;
					}
	
					// Inflating with this as the root but not attaching gives the view
					// LinearLayout parameters, which the cast below depends on.
					imageView = (ImageView) inflater.inflate(R.layout.image_view,
							this, false);
				}
	
				// Every image after the first gets the item top margin. The first is reset to 0
				// because a pooled view may still have a margin from an earlier call.
				if (i > 0) {
					((LayoutParams) imageView.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top);
				} else {
					((LayoutParams) imageView.getLayoutParams()).topMargin = 0;
				}
	
				this.addView(imageView);
				imageView.setOnClickListener(this);
			    imageView.setTag(R.id.tag_obj, attachment);
	
			    // The match is on the final preview URL, so an entry in the error list must equal
			    // the local path or the URL built by ApiUrls.
			    if(errorUrlList != null && errorUrlList.contains(previewUrl)) {
                    ImageLoaderUtils.cancelDisplay(imageView);
			        imageView.setImageResource(R.drawable.ic_image_down_fail);
			    } else {
			        ImageLoaderUtils.displayImage(imageView, previewUrl, options);
			    }
			}
		}
	}

	@Override
	public void onClick(View v) {
		OnImageClickListener listener = this.imageClickListener;
		if (listener == null) {
		    return;
		}
		
		Attachment attachment = (Attachment) v.getTag(R.id.tag_obj);
		if(attachment == null) {
		    return;
		}
		
		// Index and count come from the current children; the second of three images reports index
		// 1 and count 3.
		listener.onImageClick(this, attachment, indexOfChild(v), getChildCount());
	}
	
	private OnImageClickListener imageClickListener;
	
    /**
     * 图片点击
     */
    public interface OnImageClickListener {

        /**
         * 图片点击
         * 
         * @param v 被点击的控件
         * @param attachment 被点击的附件对象
         * @param index 点击位置
         * @param count 一共几张图片
         */
        public void onImageClick(MultiFullWidthImageLayout v, Attachment attachment, int index, int count);
    }


    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }
}

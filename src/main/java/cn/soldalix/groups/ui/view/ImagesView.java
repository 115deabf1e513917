package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.JsonUtils2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示图片集合的视图.
 */
public class ImagesView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Shows one image, a route map, or a grid. The update control and correction tag belong to the
     * single-image case. bindImages hides them first, and bindItem shows them again when needed.
     */
    private ImageActionListener actionListener;
    private ResizingImageView singleImage;
    //地图移动定位
    private SingleImageView mapView;
    private ImagesGridView gridView;
    private TextView expandButton;
    private String expandKey;
    private ArrayList<String> expandKeys;
	private View updateView;
    private TextView correctTipsTag;
    private GroupMessage message;
    private RoundImageDisplayer downloader;
    private boolean fromRevision;
    private Context context;

    /**
     * 构造.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public ImagesView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 构造.
     * 
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public ImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 构造.
     * 
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param defStyle
     *            An attribute in the current theme that contains a reference to
     *            a style resource that supplies default values for the view.
     *            Can be 0 to not look for defaults.
     */
    public ImagesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 构造.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyle     An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @param defStyleRes A resource identifier of a style resource that
     *                     supplies default values for the view, used only if
     *                     defStyleAttr is 0 or can not be found in the theme. Can be 0
     *                     to not look for defaults.
     */
    public ImagesView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mapView = (SingleImageView) findViewById(R.id.map_view);
        if(mapView!=null) {
            mapView.setOnClickListener(this);
        }
        singleImage = (ResizingImageView) findViewById(R.id.single);
        if (singleImage != null) {
            singleImage.setOnClickListener(this);
        }

        gridView = (ImagesGridView) findViewById(R.id.grid);
        if (gridView != null) {
            gridView.setInScrollContainer(true);
            gridView.setOnItemClickListener(this);
        }

        expandButton = (TextView) findViewById(R.id.expand);
        expandButton.setOnClickListener(this);
        updateView = findViewById(R.id.image_update_view);
        correctTipsTag =(TextView) findViewById(R.id.correct_tips_tag);
        // When this flag is set, bindItem loads single images through this displayer from the raw
        // remote URI instead of the image loader with options.
        if(CommUtils.isMessageFlagOff()) {
            downloader = new RoundImageDisplayer();
        }
    }

    /**
     * 设置水平间隔....dip.
     * 
     * <p>
     * <strong>特别注意</strong>{@code horizontalSpacing}应该不小于0
     * </p>
     * 
     * @param horizontalSpacing Horizontal spacing between items.
     */
    public void setGridHorizontalSpacing(int horizontalSpacing) {
        gridView.setHorizontalSpacing(horizontalSpacing);
    }

    /**
     * 设置垂直间隔....dip.
     * 
     * <p>
     * <strong>特别注意</strong>{@code verticalSpacing}应该不小于0
     * </p>
     * 
     * @param verticalSpacing Vertical spacing between items.
     */
    public void setGridVerticalSpacing(int verticalSpacing) {
        gridView.setVerticalSpacing(verticalSpacing);
    }

    /**
     * 更新图片显示.
     * 
     * @param items
     *            图片集合
     * @param displayOptions
     *            显示选项
     * @param failedLoadUrls 加载失败的图片连接
     * @param expandKey
     *            展开消息收藏的关键字
     * @param message 消息
     * @param userId 用户ID
     * @param fromUserId
     *            发送者id
     */
    public void bindImages(ArrayList<ContentQueries.Attachment> items, ImageLoadingListener displayOptions,
                           ArrayList<String> failedLoadUrls, String expandKey, GroupMessage message, String userId, String fromUserId) {
        this.message = message;
        // The view is rebound for each message, so controls left visible by the previous binding
        // are reset first.
        updateView.setVisibility(View.GONE);
        updateView.setOnClickListener(null);
        ViewUtil.setGone(correctTipsTag);
        if (items == null || items.isEmpty()) {
            singleImage.setVisibility(View.GONE);
			mapView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            expandButton.setVisibility(View.GONE);
        } else if(message != null && "120901".equals(message.getType())) {
            // Messages of this type show only the first image as a cover. The other items are
            // ignored.
            gridView.setVisibility(View.GONE);
			expandButton.setVisibility(View.GONE);
			mapView.setVisibility(View.GONE);
            singleImage.setVisibility(View.VISIBLE);

            ContentQueries.Attachment item = items.get(0);
            ImageLoaderUtils.displayCoverWithListener(singleImage, item.getRUri(), null);
        } else if (items.size() == 1) {
            gridView.setVisibility(View.GONE);
            expandButton.setVisibility(View.GONE);

            ContentQueries.Attachment item = items.get(0);
            // A single item is shown on its own; the grid is not used.
            bindItem(singleImage,mapView, item, failedLoadUrls, displayOptions, message,updateView, correctTipsTag, userId,this, fromUserId );
        } else {
            singleImage.setVisibility(View.GONE);
			mapView.setVisibility(View.GONE);
            if (message != null) {
                // Inside a message the grid never expands. With more than nine items the ninth
                // cell becomes the count overlay instead of an expand button.
                expandButton.setVisibility(View.GONE);
                gridView.updateExpanded(false, false);
                gridView.updateShowMore(items.size() <= 9 ? false : true, false);
                if("1071".equals(message.getType())) {//兼容生日
                    gridView.setType(message.getType());
                    if(Utility.isCollectionNotEmpty(items)) {
                        for(ContentQueries.Attachment attachment : items) {
                            try {
                                String desc = attachment.getDesc();
                                if(JsonUtils2.isJsonObjectString(desc)) {
                                    // A JSON object description is replaced in place by its "name"
                                    // element. Later bindings of the same attachment then see
                                    // plain text and skip this. A failure leaves the description
                                    // as it was.
                                    attachment.setDesc(JsonUtils2.getElement(JsonUtils2.parseJson(desc).getAsJsonObject(), "name").getAsString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                gridView.updateShowMore(false, false);
                // Without a message, the expand button appears only for more than nine items and a
                // non-null key. Whether expandKeys holds the key decides the initial state.
                if (items.size() > 9 && expandKey != null) {
                    expandButton.setVisibility(View.VISIBLE);
                    if (expandKeys != null && expandKeys.contains(expandKey)) {
                        expandButton.setText(R.string.collapse);
                        gridView.updateExpanded(true, false);
                    } else {
                        expandButton.setText(R.string.expand_more);
                        gridView.updateExpanded(false, false);
                    }
                    this.expandKey = expandKey;
                } else {
                    expandButton.setVisibility(View.GONE);
                }
            }
            // These must be set before setImages, because the grid's adapter takes them only when
            // it is first built.
            if (message != null) {
                gridView.setFromUserId(fromUserId);
                gridView.setMessageType(message.getType());
                gridView.setUserId(userId);
                gridView.setIsRepresent(message.isRepresent());
                gridView.setListener(this);
            }
            gridView.setImages(items);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.expand) {
            toggleExpand();
        } else if (id == R.id.image_update_view){
			if(message != null && !StringUtils.isEmpty(message.getMsgId())){
				List<ContentQueries.Attachment> list = message.getImages();
				if(list == null || list.isEmpty()) {
					return;
				}
				// The tag is the image index: the grid cell's position, or 0 for a single image.
				final int pos = (Integer) view.getTag();
				if(pos >= list.size()) {
					return;
				}
				if(list.get(pos) == null) {
					return;
				}
				// The whole message is serialized and opened at the chosen index. An empty
				// serialization opens nothing.
				String json = message.toJson6();
				if(!StringUtils.isEmpty(json)) {
					context.startActivity(NormalActivity.createIntent(context, json, true, pos));

				}
			}
		}else {
            // Single image and map clicks go to the action listener.
            if (actionListener != null) {
                actionListener.onImageClick(this, view);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionListener != null) {
            actionListener.onImageItemClick(this, parent, view, position);
        }
    }

    /**
     * 绑定单个图片控件.
     * 
     * @param image
     *            用于显示图片的控件
     * @param item
     *            图片数据
     * @param failedUrls
     *            加载图片失败的连接
     * @param options
     *            加载图片选项
     * @param message 消息
     * @param userId  用户id
     * @param listener 各种监听事件
     * @param fromUserId 发送者id
     */
    public void bindItem(ResizingImageView image, SingleImageView mapImageView,
                         ContentQueries.Attachment item, ArrayList<String> failedUrls, ImageLoadingListener options, GroupMessage message,
                         View updateView, TextView correct_tips_tag,String userId,View.OnClickListener listener, String fromUserId) {
		// A position item is a route drawn on the map view, and the ordinary image is hidden.
		if("position".equals(item.getType())) {
			image.setVisibility(View.GONE);
			mapImageView.setVisibility(View.VISIBLE);
			updateView.setVisibility(View.GONE);
			updateView.setOnClickListener(null);
			ViewUtil.setGone(correct_tips_tag);
			ImageLoaderUtils.displayRoute(mapImageView, (double[][]) item.getPayload(), null);
		} else {
			image.setVisibility(View.VISIBLE);
			mapImageView.setVisibility(View.GONE);
			String ru = null;
			String lu = item.getLUri();
			ru = item.getRUri();
			// Reset first so a reused view does not keep the previous image's size. It is set
			// again below when the payload has one.
			image.setSourceSize(0, 0);
			if ("qrCode".equals(item.getType()) && item.getPayload() != null) {
				image.setImageResource((Integer)item.getPayload());
				updateView.setVisibility(View.GONE);
				updateView.setOnClickListener(null);
				ViewUtil.setGone(correct_tips_tag);
				return;
			} else {
				if (!StringUtils.isEmpty(lu) && (new File(lu).exists())) {
					// A local file that exists wins over the remote URI, and its original size is
					// used.
					ru = lu;
					FileResp.FileInfo.FileThumbs thumbs = (FileResp.FileInfo.FileThumbs) item.getPayload();
					if (thumbs != null) {
						FileResp.FileInfo.FileThumbs.ImageSize i = thumbs.getOriginal();
						if (i != null) {
							image.setSourceSize(i.getWidth(), i.getHeight());
						}
					}
				} else if (!StringUtils.isEmpty(ru)) {
					// Remote images load the thumbnail, so the thumbnail size is used. The failure
					// list is checked against the thumbnail URL.
					ru = ApiUrls.getThumbnailUrl(ru);

					FileResp.FileInfo.FileThumbs thumbs = (FileResp.FileInfo.FileThumbs) item.getPayload();
					if (thumbs != null ) {
						FileResp.FileInfo.FileThumbs.ImageSize i = thumbs.getThumb();
						if (i != null) {
							image.setSourceSize(i.getWidth(), i.getHeight());
						}
					}
                    if(failedUrls!=null) {
                        if (failedUrls.contains(ru)) {
                            ImageLoaderUtils.cancelDisplayTask(image);
                            image.setImageResource(R.drawable.ic_image_down_fail);
                            // A known failure returns before the update controls are touched, so
                            // they stay hidden as bindImages left them.
                            return;
                        }
                    }

				} else {
					// With no URI at all the image is hidden, but the replace logic below still
					// runs.
					image.setVisibility(View.GONE);
					updateView.setVisibility(View.GONE);
					updateView.setOnClickListener(null);
					ViewUtil.setGone(correct_tips_tag);
                    ru = "";
				}
			}
			if(message == null){
				updateView.setVisibility(View.GONE);
				updateView.setOnClickListener(null);
				ViewUtil.setGone(correct_tips_tag);
			}else {
				// Only the sender, or a represent message, may replace images of this message
				// type. A disabled item shows the control with index 0.
				if("1067".equals(message.getType()) && (StringUtils.isEqual(fromUserId, userId) || message.isRepresent())) {//可替换图片
                    if (!item.isEnabled()) {
                        ViewUtil.showIfHidden(updateView);
                        updateView.setOnClickListener(listener);
                        updateView.setTag(0);
                    } else {
						ViewUtil.setGone(updateView);
						updateView.setVisibility(View.GONE);
					}

					String exTp = item.getExTp();
					if(StringUtils.isNotEmpty(exTp)) {//修正提示的tag
                        Media media = Media.fromJson(exTp);
                        if(media != null && StringUtils.isNotEmpty(media.getFileId())
                                && !StringUtils.isSame(media.getFileId(), item.getRUri())) {
                            ViewUtil.showIfHidden(correct_tips_tag);
                        }
                    }
                } else {
					 updateView.setVisibility(View.GONE);
					 updateView.setOnClickListener(null);
					ViewUtil.setGone(correct_tips_tag);
				}
			}
			if(downloader != null) {
				// This path uses the raw remote URI, not the local file or thumbnail chosen above.
				downloader.displayImageSized(context, item.getRUri(), image, R.drawable.bg_image_down_default, R.drawable.ic_image_down_fail);
			} else {
				ImageLoaderUtils.displayAvatarWithListener(image, ru, options);
			}
		}


    }

    /**
     * 展开/收起显示更多按钮事件处理.
     */
    private synchronized void toggleExpand() {
        // No key means the expand button was never set up for this binding.
        if (expandKey == null) {
            return;
        }

        // expandKeys is the list given to setExpandKeys and is changed in place, so the caller
        // keeps which messages are expanded across rebinds.
        if (expandKeys != null && expandKeys.contains(expandKey)) {
            expandKeys.remove(expandKey);
            expandButton.setText(R.string.expand_more);

            gridView.updateExpanded(false, true);
        } else {
            if (expandKeys == null) {
                expandKeys = new ArrayList<String>();
            }
            expandKeys.add(expandKey);
            expandButton.setText(R.string.collapse);

            // Refresh now, since no setImages call follows.
            gridView.updateExpanded(true, true);
        }
    }

    /**
     * 设置展开关键字集合.
     * 
     * @param keys
     *            关键字集合
     */
    /** Whether the view shows the message's pictures (one or a grid) rather than its map. */
    public boolean isImageMode() {
        return (singleImage != null && singleImage.getVisibility() == VISIBLE)
                || (gridView != null && gridView.getVisibility() == VISIBLE);
    }

    public void setExpandKeys(ArrayList<String> keys) {
        expandKeys = keys;
    }

    /**
     * 设置监听器.
     * 
     * @param actionListener
     *            监听器
     */
    public void setOnClickListener(ImageActionListener actionListener) {
        // Overloads View.setOnClickListener with another parameter type. The view's own click
        // listener is not changed.
        this.actionListener = actionListener;
    }


	public void setFromRevision(boolean r) {
        this.fromRevision = r;
    }
	
	public boolean isFromRevision() {
        return this.fromRevision;
    }

    /**
     * 图片点击时的回调监听器.
     */
    public interface ImageActionListener {
        /**
         * 图片点击时的回调.
         *
         * @param imagesView
         *            图片显示视图
         * @param view
         *            单张图片视图
         */
        public void onImageClick(ImagesView imagesView, View view);

        /**
         * 网格图片中单项图片点击时的回调.
         *
         * @param imagesView
         *            图片显示视图
         * @param adapterView
         *            显示图片视图
         * @param view
         *            单项图片视图
         * @param position
         *            单项图片所在的位置
         */
        public void onImageItemClick(ImagesView imagesView, AdapterView<?> adapterView, View view, int position);
    }

    public interface Listener {
    }

    public interface OnImagesClickListener {
    }
}

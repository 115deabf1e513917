/*
 * Shows a message's attachments as a grid of tiles. setImages picks a column count from the list,
 * then either creates a private BaseAdapter or hands the new list to the existing one. The adapter
 * picks a row layout per position: a "more" tile, a category card, a birthday card, a replaceable
 * image, or a plain thumbnail. Message type, sender id, user id and listener are copied into the
 * adapter only when it is created, so they must be set before the first setImages. By contrast,
 * the type and isRepresent fields are read live through the outer instance, and
 * updateExpanded/updateShowMore push their flags into an existing adapter.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.ui.comm_view.ExtendGridView;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片网格显示视图.
 */
public class ImagesGridView extends ExtendGridView {
    /**
     * Handed to the adapter on creation and attached to the update button of each
     * replaceable-image tile.
     */
    private View.OnClickListener listener;
    private ImagesAdapter adapter;
    /**
     * Kept here as well as in the adapter, so an adapter created later by setImages starts with
     * the latest expanded and showMore values.
     */
    private boolean expanded;
    private boolean showMore;
    /**
     * Read directly by the adapter's getItemViewType on every call, so changing it affects the
     * next rebind.
     */
    private boolean isRepresent;
    /**
     * Like messageType and userId, copied into the adapter only when it is constructed.
     */
    private String fromUserId;
    private String messageType;
    private String userId;
    /**
     * Read live by the adapter; the value "1071" routes non-replaceable, non-"more" items to the
     * birthday layout.
     */
    private String type;

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * 构造.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public ImagesGridView(Context context) {
        super(context);
    }

    /**
     * 构造.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public ImagesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     *                 reference to a style resource that supplies default values for
     *                 the view. Can be 0 to not look for defaults.
     */
    public ImagesGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
    public ImagesGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * 设置图片.
     *
     * @param items 用于显示的图片集合
     */
    public void setImages(ArrayList<ContentQueries.Attachment> items) {
        // 四张或更少图片时按张数设置列数，四张时使用2列
        if (items == null || items.size() > 4) {
            // A null list or more than four items uses three columns; for example, seven items
            // give a 3-3-1 layout.
            setNumColumns(3);
        } else if (items.size() > 1) {
            // Reached only for two to four items, and it checks only the second item's type. With
            // zero or one item no branch runs, and the grid keeps its previous column count.
            if ("category".equals(items.get(1).getType())) {
            	setNumColumns(3);//分类类型开放三列
            }else if(items.size() <= 3) {
            	// Two or three items get one column each, filling a single row.
            	setNumColumns(items.size());
            } else {
            	// Exactly four items give a 2×2 layout.
            	setNumColumns(2);
            }
        }

        // The adapter captures fromUserId, messageType, userId and listener here; later setter
        // calls for these fields do not reach it.
        if (adapter == null) {
            adapter = new ImagesAdapter(getContext(), fromUserId, messageType, userId, listener);
            adapter.setExpanded(expanded);
            adapter.setShowMore(showMore);
            adapter.setItems(items);
            setAdapter(adapter);
        } else {
            adapter.setItems(items);
            // Rebinds the recycled tiles. requestLayout asks for a new measure because the item
            // count and column count may have changed.
            adapter.notifyDataSetChanged();
            requestLayout();
        }
    }

    public void setIsRepresent(boolean isRepresent) {
        this.isRepresent = isRepresent;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 更新图片显示时展开状态.
     *
     * @param expanded 展开标志
     * @param refresh  true 刷新视图；false 不刷新
     */
    void updateExpanded(boolean expanded, boolean refresh) {
        // Stored even when no adapter exists yet, so that setImages can apply it later.
        this.expanded = expanded;
        // Returns early when the flag is unchanged, which avoids a needless rebind.
        if (adapter == null || adapter.getExpanded() == expanded) {
            return;
        }
        adapter.setExpanded(expanded);
        // ImagesView.bindImages passes false because setImages follows and notifies anyway;
        // toggleExpand passes true because nothing else refreshes the grid.
        if (refresh) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新图片显示时更多状态.
     *
     * @param showMore true 显示更多按钮；false 不显示更多按钮
     * @param refresh  true 刷新视图；false 不刷新
     */
    void updateShowMore(boolean showMore, boolean refresh) {
        this.showMore = showMore;
        if (adapter == null || adapter.getShowMore() == showMore) {
            return;
        }
        adapter.setShowMore(showMore);
        if (refresh) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills a category card: the name and value are joined with a space, and a Utility check picks
     * which of two icon views is shown and receives the rounded logo. A value beginning with "-"
     * (for example "-5") selects the deduction backgrounds; any other value, including empty,
     * selects the bonus ones.
     */
    private void bindCategory(View view, CategoryResp.Category category) {
        TextView names  = (TextView) view.findViewById(R.id.reward_name);
        ImageView icon  = (ImageView) view.findViewById(R.id.icon);
        ImageView icon1  = (ImageView) view.findViewById(R.id.icon1);
        ImageView bg= (ImageView) view.findViewById(R.id.bg);
        ImageView banner  = (ImageView) view.findViewById(R.id.banner);
        String uri =  category.getLogo();
        String value = category.getValue();
        names.setText(String.format("%s %s", StringUtils.nullToEmpty(category.getName()),StringUtils.nullToEmpty(category.getValue())));
        boolean isNew = Utility.isLowVersionCode(category.getExtension(), category.getLogo()) ;
        ViewUtil.setVisibleOrGone(icon,isNew);
        ViewUtil.setVisibleOrGone(icon1,!isNew);
        ImageLoader.loadRounded(getContext(), uri, isNew? icon : icon1,0);
                if(!StringUtils.isEmpty(value)&&value.startsWith("-")){
                    bg.setBackgroundResource(R.drawable.bg_deduction);
                    banner.setBackgroundResource(R.drawable.bg_banner_deduction);
                }else{
                    bg.setBackgroundResource(R.drawable.bg_bonus_point);
                    banner.setBackgroundResource(R.drawable.bg_banner_bonus_point);
                }
    }

    /**
     * Serves tiles to the grid, capped by the expanded flag, and picks a layout per position from
     * the message type, the item's type and the position.
     */
    private class ImagesAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ContentQueries.Attachment> items;
        private boolean showMore;
        private boolean expanded;
        private LayoutInflater inflater;
        private String fromUserId;
        private String messageType;
        private String userId;
		private OnClickListener listener;

        /**
         * Shared by several layouts; each layout fills only the fields it uses, so a holder is
         * only valid for the layout that created it.
         */
        class ViewHolder {
            public AdapterOptimizedImageView image;
            public View holder;
            public TextView moreText;
            public TextView numberView;
            public View moreView;
            public TextView name;
			public View updateView;
            public TextView correctTipsTag;
        }

        public ImagesAdapter(Context context, String fromUserId, String messageType, String userId,OnClickListener listener) {
            this.context = context;
            this.fromUserId = fromUserId;
            this.messageType = messageType;
            inflater = LayoutInflater.from(context);
            this.userId =userId;
            this.listener = listener;

        }

        public void setItems(ArrayList<ContentQueries.Attachment> items) {
            this.items = items;
        }

        public boolean getExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public boolean getShowMore() {
            return showMore;
        }

        public void setShowMore(boolean showMore) {
            this.showMore = showMore;
        }

        @Override
        public int getViewTypeCount() {
            // Declares six types, while getItemViewType returns only 0 to 4; each returned value
            // must stay below this count for view recycling.
            return 6;
        }

        @Override
        public int getCount() {
			// While collapsed at most nine tiles are shown, otherwise up to 1000. For example, 15
			// items give 9 collapsed and 15 expanded.
			return Math.min(items == null || items.isEmpty() ? 0 : items.size(), !expanded ? 9 : 1000);
        }

        @Override
        public ContentQueries.Attachment getItem(int i) {
            // Positions come from getCount, which never exceeds items.size(), so get(i) stays in
            // range.
            return items == null || items.isEmpty() ? null : items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The checks run in order and the first match wins, so the replaceable layout
            // overrides the "more" tile, birthday and category layouts.
            ContentQueries.Attachment attachment = getItem(position);
            if(attachment ==  null) {
                return 0;
            }
            // Message type "1067" shown to its sender, or a represent message, makes every item a
            // replaceable-image tile.
            if("1067".equals(messageType) && (StringUtils.isEqual(fromUserId, userId) || isRepresent)) {
				return 4;//可替换图片
			} else if (!expanded && showMore && position == 8 && items.size() != 9) {
                return 1;
            }  else if ("1071".equals(type)) {   //是否为生日卡片
                return  3;
            } else if ("category".equals(attachment.getType())) {
				return 2;
			}
			return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);
			if (type == 1) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.images_grid_more_item, parent, false);

					// Stores the view type under a keyed tag, so the holder can still use the
					// plain tag.
					convertView.setTag(R.id.tag_item_view_type, 1);
                    holder.image = (AdapterOptimizedImageView) convertView.findViewById(R.id.image);
                    holder.image.setMode(1);
                    holder.image.setWidthScale(4);
                    holder.image.setHeightScale(3);
                    holder.moreView = convertView.findViewById(R.id.ly_more_view);
                    holder.holder = convertView.findViewById(R.id.holder);
                    holder.moreText = (TextView) convertView.findViewById(R.id.text);
                    holder.numberView = (TextView) convertView.findViewById(R.id.number_view);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // A global flag chooses between a compact "nP" badge and the formatted string; for
                // example, 12 items give "3P" or the more_count_fmt string with 3.
                if(CommUtils.isMessageFlagOff()) {
                    holder.holder.setVisibility(View.GONE);
                    holder.moreText.setVisibility(View.GONE);
                    holder.moreView.setVisibility(View.VISIBLE);
                    holder.numberView.setText(String.format("%dP", items==null?0:items.size() - 9));
                } else {
                    holder.moreView.setVisibility(View.GONE);
                    holder.holder.setVisibility(View.VISIBLE);
                    holder.moreText.setVisibility(View.VISIBLE);
                    holder.moreText.setText(context.getString(R.string.more_count_fmt, items==null?0:items.size() - 9));
                }

                ContentQueries.Attachment attachment = getItem(position);
                // Prefers an existing local file; otherwise it uses the thumbnail URL of the
                // remote id, or an empty uri when both are missing.
                String lu = attachment.getLUri();
				String ru = attachment.getRUri();
				String uri;
				if (!StringUtils.isEmpty(lu) && (new File(lu).exists())) {
					uri = lu;
				} else if (!StringUtils.isEmpty(ru)) {
					uri = ApiUrls.getThumbnailUrl(ru);
				} else {
                    uri = "";
                }
                holder.image.setImageUri(uri);
			} else if (type == 2){
                // The category card has no holder; bindCategory looks up its views on each bind.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.card_evaluate_grid_item, parent, false);

                }
				ContentQueries.Attachment attachment = getItem(position);
				if(attachment == null) {
					return convertView;
				}
				// Category items carry a CategoryResp.Category payload; a missing payload leaves
				// the inflated card unbound.
				CategoryResp.Category category = (CategoryResp.Category)attachment.getPayload();
				if(category == null) {
					return convertView;
				}
				bindCategory(convertView,category);
				return convertView;
			}  else if (type == 3){
                ViewHolder holder;
                if(convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.image_grid_birthday_item, parent, false);
                    holder.image = (AdapterOptimizedImageView) convertView.findViewById(R.id.image);
                    holder.image.setHeightScale(1);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                String uri = "";
                ContentQueries.Attachment attachment = getItem(position);
                String lu = attachment.getLUri();
                String ru = attachment.getRUri();
                if (!StringUtils.isEmpty(lu) && (new File(lu).exists())) {
                    uri = lu;
                } else if (!StringUtils.isEmpty(ru)) {
                    uri = ApiUrls.getThumbnailUrl(ru);
                }
                holder.image.setImageUri(uri);
                // The name shows only when a description exists; for type "1071" ImagesView
                // replaces JSON descriptions with their "name" element before binding.
                holder.name.setVisibility(attachment.getDesc() != null ? View.VISIBLE : View.GONE);
                holder.name.setText(attachment != null? StringUtils.nullToEmpty(attachment.getDesc()) : "");
                return convertView;
			} else if(type==4){//可替换图片
					ViewHolder holder;
                    if(convertView == null) {
                        convertView = inflater.inflate(R.layout.image_update_grid_item, parent, false);
                        holder = new ViewHolder();
                        convertView.setTag(holder);
                        holder.image = (AdapterOptimizedImageView) convertView.findViewById(R.id.image);
                        holder.image.setMode(1);
                        holder.image.setWidthScale(4);
                        holder.image.setHeightScale(3);
                        holder.updateView = convertView.findViewById(R.id.image_update_view);
                        // The listener is attached once at inflation, while the position tag below
                        // is refreshed on every bind.
                        holder.updateView.setOnClickListener(listener);
                        holder.correctTipsTag =(TextView) convertView.findViewById(R.id.correct_tips_tag);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    ContentQueries.Attachment attachment = getItem(position);
                    // Recycled tiles move between positions, so the tag must be reset here;
                    // ImagesView.onClick reads it as an Integer to choose the image to open.
                    holder.updateView.setTag(position);
					if(attachment !=null) {
                        // The update button shows only for items that are not enabled.
                        if(attachment.isEnabled()) {
                            ViewUtil.setGone(holder.updateView);
                        } else {
                            ViewUtil.showIfHidden(holder.updateView);
                        }
                        // Hidden first because a recycled tile may still show the tag from an
                        // earlier item.
                        ViewUtil.setGone(holder.correctTipsTag);
                        String exTp = attachment.getExTp();
                        if(StringUtils.isNotEmpty(exTp)) {//修正提示的tag
                            Media media = Media.fromJson(exTp);
                            // The correction tag shows when exTp parses to a Media whose file id
                            // is non-empty and differs from the item's remote uri.
                            if(media != null && StringUtils.isNotEmpty(media.getFileId())
                                    && !StringUtils.isSame(media.getFileId(), attachment.getRUri())) {
                                ViewUtil.showIfHidden(holder.correctTipsTag);
                            }
                        }

                        String uri = "";
                        String lu = attachment.getLUri();
                        String ru = attachment.getRUri();
                        if (!StringUtils.isEmpty(lu) && (new File(lu).exists())) {
                            uri = lu;
                        } else if (!StringUtils.isEmpty(ru)) {
                            // Unlike the other layouts, this one loads the full file URL rather
                            // than the thumbnail URL.
                            uri = ApiUrls.resolveFileUrl(ru);
                        }
                        holder.image.setImageUri(uri);
                    } else {
                        // Without an item, both overlays are hidden so a recycled tile shows no
                        // stale controls.
                        ViewUtil.setGone(holder.correctTipsTag);
                        holder.updateView.setVisibility(View.GONE);
                    }

					return convertView;
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.images_grid_item, parent, false);
                    convertView.setTag(holder);
                    holder.image = (AdapterOptimizedImageView) convertView.findViewById(R.id.image);
                    holder.image.setMode(1);
                    holder.image.setWidthScale(4);
                    holder.image.setHeightScale(3);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // 加载图片
                ContentQueries.Attachment attachment = getItem(position);
                if (attachment != null) {
                    String attachmentType = attachment.getType();
                    // "position" items carry a double[][] route that is drawn into the tile
                    // instead of an image.
                    if ("position".equals(attachmentType)) {
                        ImageLoaderUtils.displayRoute(holder.image, (double[][]) attachment.getPayload(),
                                null);
                    } else if ("qrCode".equals(attachmentType) && attachment.getPayload() != null) {
                        holder.image.setImageResource((Integer)attachment.getPayload());
                    } else {
                        String uri = "";
                        String lu = attachment.getLUri();
                        String ru = attachment.getRUri();
                        // The same source order as the other layouts: an existing local file, then
                        // the remote thumbnail, else an empty uri.
                        if (!StringUtils.isEmpty(lu) && (new File(lu).exists())) {
                            uri = lu;
                        } else if (!StringUtils.isEmpty(ru)) {
                            uri = ApiUrls.getThumbnailUrl(ru);
                        }
                        holder.image.setImageUri(uri);
                    }
                }
            }
            return convertView;
        }
    }
}

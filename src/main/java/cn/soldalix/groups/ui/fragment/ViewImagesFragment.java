/*
 * Full-screen image viewer that pages through a list of images in a ViewPager, with optional save,
 * report and exit-on-tap behaviour. onActivityCreated builds the list in one of three ways, chosen
 * by the "type" argument: it reads a parcelable list, queries attachments of one message, or
 * queries all photo messages of a chat session through buildImageList. It relies on onViewCreated
 * having already set up viewPager, saveButton and countText. ImagePagerAdapter recycles a pool of
 * five page views by position. Saving goes in two steps: requestSaveImage stores savingFile and
 * savingImage, then asks for storage permission, and onPermissionsGranted reads those fields to
 * copy the file through MediaScanTask.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import cn.soldalix.groups.utils.IoUtils;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PinchImageView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageItemHolder;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.MediaScanTask;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 图片浏览页面
 */
@FragmentName("ViewImagesFragment")
public class ViewImagesFragment extends BaseFragment2 implements
		View.OnClickListener, ViewPager.OnPageChangeListener, ImageLoadingListener, View.OnLongClickListener,
        OptionsDialog.OnItemSelectedListener {

	/**
	 * buildImageList reads these columns by position (0 rUri, 1 lUri, 2 _id, 3 name, 4 size, 5
	 * hasO, 6 msgId, 7 cTime), so their order must not change without updating it.
	 */
	protected static final String[] ATTACHMENT_PROJECTION = new String[] {
		"Attachment.rUri", "Attachment.lUri", "Attachment._id", "Attachment.name",
		"Attachment.size", "Attachment.hasO", "Attachment.msgId", "Attachment.cTime",
	};

	/**
	 * Carries a query's images together with the position of the requested message; index stays -1
	 * when no row matched or no message id was given.
	 */
	private class ImageQueryResult {
		private ArrayList<ViewImage> images;
		private int index = -1;

		public ArrayList<ViewImage> getImages() {
			return images;
		}

		public int getIndex() {
			return index;
		}

		public void setImages(ArrayList<ViewImage> images) {
			this.images = images;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	/**
	 * 图片适配器
	 */
	private static class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Holds what the adapter needs to build page holders, plus the listeners it attaches to
		 * every recycled image view.
		 */
		private Context context;

		private ArrayList<ViewImage> images;

		private LayoutInflater inflater;

		private View.OnLongClickListener longClickListener;
		private View.OnClickListener clickListener;
		private ImageLoadingListener imageLoadingListener;
        private BaseFragment2 fragment;

		/**
		 * pageViews and pinchViews grow in step, so the same slot index refers to a page and its
		 * PinchImageView.
		 */
		private ArrayList<View> pageViews;
        private ArrayList<PinchImageView> pinchViews;

        /**
         * Starts at -1 so the first setPrimaryItem call is never skipped as "position unchanged".
         */
        private int currentPosition = -1;
        private View currentView;


		public ImagePagerAdapter(Context context, Fragment fragment, ArrayList<ViewImage> images, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.images = images;
            this.fragment = (BaseFragment2) fragment;
            this.clickListener = clickListener;
			this.longClickListener = longClickListener;
		}

		public void setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
			this.imageLoadingListener = imageLoadingListener;
		}

		@Override
		public int getCount() {
			return images != null ? images.size() : 0;
		}

        /**
         * Maps a pager position onto one of five reusable slots and inflates slots lazily up to
         * the one needed. For example, position 7 uses slot 2, the same view as position 2. With
         * the offscreen limit of one set in onViewCreated, only the current page and its
         * neighbours are live, so live positions never share a slot.
         */
        private View obtainPageView(ViewGroup container, int position) {
            View pageView;
            final int COUNT = 5;
            int realIndex = position % COUNT;
            if (pageViews == null) {
                pageViews = new ArrayList<View>();
            }
            if (pinchViews == null) {
                pinchViews = new ArrayList<PinchImageView>();
            }
            // Fills every missing slot up to realIndex, not only realIndex, so list indices stay
            // equal to slot numbers.
            if (pageViews.size() <= realIndex) {
                for (int i = pageViews.size(); i <= realIndex; i++) {
                    pageView = inflater.inflate(R.layout.view_images_pinch_item, container, false);
                    final PinchImageView imageView = (PinchImageView)pageView.findViewById(R.id.image);
                    // The image view carries its own position tag, which releaseViews later uses
                    // to cancel the pending load for that view.
                    ImageItemHolder.ImagePositionTag tag = new ImageItemHolder.ImagePositionTag(imageView);
                    imageView.setTag(tag);

                    if (clickListener != null) {
                        imageView.setOnClickListener(clickListener);
                    }
                    if (longClickListener != null) {
                        imageView.setOnLongClickListener(longClickListener);
                    }
                    pinchViews.add(imageView);
                    pageViews.add(pageView);
                }
            }
            return pageViews.get(realIndex);
        }

        /**
         * Cancels each view's outstanding image load, drops its bitmap and empties both pools, so
         * a later obtainPageView inflates fresh views.
         */
        public void releaseViews() {
            if (pinchViews != null) {
                for (PinchImageView imageView : pinchViews) {
                    ImageItemHolder.ImagePositionTag tag = (ImageItemHolder.ImagePositionTag)imageView.getTag();
                    if (tag != null) {
                        ImageLoaderUtils.cancelImageAwareTask(tag);
                    }
                    imageView.setImageBitmap(null);
                }
                pinchViews.clear();
            }
            if (pageViews != null) {
                pageViews.clear();
            }
        }

        @Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A recycled view may still be attached from an earlier position, because destroyItem
			// never removes pages, so it is added to the container only when it has no parent.
			View pageView = obtainPageView(container, position);
            if (pageView.getParent() == null) {
                container.addView(pageView);
            }
            // The page view's tag holds the ImageItemHolder, while the inner image view's tag
            // holds the position tag. The holder is created once per slot and then rebound to each
            // new position.
            ImageItemHolder holder = (ImageItemHolder) pageView.getTag();
            if (holder == null) {
                holder = new ImageItemHolder(pageView, context, fragment);
                holder.setImageLoadingListener(imageLoadingListener);
                pageView.setTag(holder);
            }
			holder.bind(images.get(position), false);
			return pageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return view == object;
		}

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // 如果position未变、则不做任何处理
            if (position == currentPosition) {
                return;
            }
            // 若当前不为空、说明需要重置图片view
            if (currentView != null && currentView != object) {
                ImageItemHolder holder = (ImageItemHolder) currentView.getTag();
                if (holder != null) {
                    final PinchImageView iv = holder.getImageView();
                    if (null != iv) {
                        iv.reset();
                    }
                }
            }
            // 记录当前的position
            currentPosition = position;
            // 记录当前的view
            currentView = (View)object;
            super.setPrimaryItem(container, position, object);
            // 当前Item激活
            ImageItemHolder holder = (ImageItemHolder) currentView.getTag();
            holder.activate();
        }

        /**
         * Pages are left in the container on purpose; obtainPageView reuses them, and
         * instantiateItem skips re-adding a view that already has a parent.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
        }
    }

	/**
	 * 图片浏览控件
	 */
	protected ViewPager viewPager;

	/**
	 * 图片数组
	 */
	protected ArrayList<ViewImage> images;

	/**
	 * Right title button; it is relabelled "delete" when only deletion is allowed.
	 */
	private Button saveButton;

	/**
	 * 适配器
	 */
	private ImagePagerAdapter adapter;

	/**
	 * 是否可保存
	 */
	private boolean saveEnabled;

	/**
	 * 是否可删除
	 */
	private boolean deletedEnabled;

	/**
	 * 是否从VC过来
	 */
	private boolean fromVc;

	/**
	 * 当前类型
	 * <p/>
	 * 0 -- 默认, 传递全部的图片
	 * 1 -- 按消息ID查询图片
	 * 2 -- 查询会话消息中的图片
	 */
	private int type = 0;

	/**
	 * 点击是否退出
	 */
	private boolean exitOnClick;

	/**
	 * True only when the argument asks for it and exactly one image is shown. onLoadingComplete
	 * then closes with a result.
	 */
	private boolean finishOnDownloadOk;
	private TextView countText;
	private boolean showIndexBar;

	/**
	 * 是否可长按
	 */
	private boolean longClickable;

    /**
     * The long-press menu is created once, then reused and refilled on each long press.
     */
    private OptionsDialog actionMenu;
    /**
     * Set by onLongClick and read by onItemSelected, so a later menu choice acts on the image that
     * was pressed.
     */
    private String longClickedPath;
    private ViewImage longClickedImage;
    private View titleBarWrapper;

    /**
     * Handed from requestSaveImage to onPermissionsGranted across the asynchronous permission
     * request.
     */
    private ViewImage savingImage;
    private File savingFile;

    public ViewImagesFragment() {
    }

    /**
     * 图片页面指示器
     *
     * @param currentIndex 当前图片的位置
     */
    public void updatePageIndicator(int currentIndex) {
        // Converts the zero-based index to one-based for display. For example, index 2 of five
        // images shows "3/5".
        if (images != null) {
            UIAction.setTitleText(this, String.format("%d/%d", currentIndex + 1, images.size()));
        }
        // countText must already be set by onViewCreated; the counter text updates only when the
        // index bar is visible.
        if (countText.getVisibility() == View.VISIBLE && Utility.isCollectionNotEmpty(images)) {
            countText.setText(getString(R.string.remain_count_fmt, currentIndex + 1, images.size()));
        }
    }

    /**
     * 点击图片时按设置退出页面
     */
    protected void closeIfExitOnClick() {
        if (exitOnClick) {
            getActivity().onBackPressed();
        }
    }

	@Override
	protected boolean applyNotchPadding(View contentView, int notchHeight) {
		// When the screen has a notch, adds its height to the title bar's top padding and gives
		// the bar its own background. In every other case it defers to the base behaviour.
		if (notchHeight > 0 && !shouldSkipNotchPadding()) {
			View topBar = contentView.findViewById(R.id.title_bar_wrapper);
			topBar.setPadding(topBar.getPaddingLeft(), topBar.getPaddingTop() + notchHeight, topBar.getPaddingRight(), topBar.getPaddingBottom());
			topBar.setBackgroundResource(R.drawable.bg_title_bar);
			return true;
		}
		return super.applyNotchPadding(contentView, notchHeight);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_images, container, false);
    }

    public void setTitleBarVisible(boolean visible) {
        titleBarWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Always false here; a subclass can override it to keep the title bar free of the notch
     * padding.
     */
    public boolean shouldSkipNotchPadding() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        int index = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromVc = bundle.getBoolean("from_vc", false);
            type = bundle.getInt("type", 0);
            // Type 1 loads the photo attachments of one message for the current user, ordered by
            // aId.
            if (1 == type) {
                final String msgId = bundle.getString("msg_id");
                Cursor c = null;
                ImageQueryResult queryResult;
                try {
                    c = getActivity().getContentResolver().query(ContentUris2.MediaTable.CONTENT_URI, ATTACHMENT_PROJECTION,
                            "msgId=? AND type=? AND userId=?",
                            new String[]{msgId, "photo", getCurrentUserId()}, "aId ASC");
                    // A null message id is passed, so the query's match index is unused; the start
                    // position comes from curr_id or curr_index below.
                    queryResult = buildImageList(c, null);
                } finally {
                    ContentQueries.closeCursor(c);
                }
                if (queryResult != null) {
                    images = queryResult.getImages();
                }
                if (images != null && !images.isEmpty()) {
                    // curr_id takes priority over curr_index. If no attachment has that id,
                    // indexOfImage returns the list size, which the range check further down turns
                    // into 0.
                    if (bundle.containsKey("curr_id")) {
                        long currId = bundle.getLong("curr_id", 0);
                        index = indexOfImage(images, currId);
                    } else {
                        index = bundle.getInt("curr_index", 0);
                    }
                }
            } else if (2 == type) {
                final String imSessionType = bundle.getString("im_session_type");
                final String withUserId = bundle.getString("with_user_id");
                final String imSessionId = bundle.getString("im_session_id");
                final String currIMMsgId = bundle.getString("im_curr_msg_id");
                final String currentUserId = getCurrentUserId();
                // When the session type equals this constant, the query goes to the per-user
                // messages URI with the other user's id appended. Any other value uses the general
                // messages URI.
                Uri uri = "1008".equals(imSessionType)
                        ? Uri.withAppendedPath(ContentUris2.ImMessageTable.USER_MESSAGES_URI, withUserId)
                        : ContentUris2.ImMessageTable.MESSAGES_URI;
                // Placeholders and selectionArgs are appended in step and must stay in the same
                // order. With a session id, the selection is "(IMMsg.cId=? OR IMMsg.sId=?) AND
                // IMMsg.type IN (?,?) AND Attachment.msgId IS NOT NULL AND IMMsg.userId=?", with
                // args [withUserId, imSessionId, "photo", "embeddedPhoto", currentUserId].
                StringBuilder sb = new StringBuilder();
                List<String> selectionArgs = new ArrayList<String>();
                sb.append("(IMMsg.cId=? OR ");
                selectionArgs.add(withUserId);
                if (!StringUtils.isBlank(imSessionId)) {
                    sb.append("IMMsg.sId=?)");
                    selectionArgs.add(imSessionId);
                } else {
                    // Without a session id, the session is looked up by a subquery, which uses two
                    // arguments: the other user's id and the current user's id.
                    sb.append("IMMsg.sId=(SELECT rsId FROM IMSession WHERE wuId=? AND userId=?))");
                    selectionArgs.add(withUserId);
                    selectionArgs.add(currentUserId);
                }

                sb.append(" AND IMMsg.type IN (?,?)");
                selectionArgs.add("photo");
                selectionArgs.add("embeddedPhoto");

                sb.append(" AND Attachment.msgId IS NOT NULL");
                sb.append(" AND IMMsg.userId=?");
                selectionArgs.add(currentUserId);
                Cursor c = null;
                ImageQueryResult queryResult = null;
                try {
                    c = getActivity().getContentResolver().query(uri, ATTACHMENT_PROJECTION, sb.toString(),
                            selectionArgs.toArray(new String[selectionArgs.size()]), "IMMsg.rTime ASC,IMMsg._id ASC");
                    queryResult = buildImageList(c, currIMMsgId);
                } finally {
                    ContentQueries.closeCursor(c);
                }
                if (queryResult != null) {
                    images = queryResult.getImages();
                    // The index is -1 if the current message was not found; the range check later
                    // clamps it to 0.
                    index = queryResult.getIndex();
                }
            } else {
                // Default type: the caller passes the images directly.
                images = bundle.getParcelableArrayList("images");
                index = bundle.getInt("curr_index", 0);
            }
            int titleBarStrategy = bundle.getInt("title_bar_strategy", 2);
            saveEnabled = bundle.getBoolean("save_enabled", false);
            exitOnClick = bundle.getBoolean("exit_on_click", true);
            deletedEnabled = bundle.getBoolean("deleted_enabled", false);
            // The single-image condition is evaluated here, after images has been filled by
            // whichever branch ran.
            finishOnDownloadOk = bundle.getBoolean("finish_on_download_ok", false) && images != null && images.size() == 1;
            showIndexBar = bundle.getBoolean("show_index_bar", false);
            longClickable = bundle.getBoolean("long_clickable", true);
            // Saving is offered through the long-press menu, so enabling save also forces long
            // press on.
            if (saveEnabled) {
                longClickable = true;
            }
        }

        // This also covers a missing arguments bundle and a query that returned no rows; there is
        // nothing to show, so the activity closes.
        if (images == null || images.isEmpty()) {
            getActivity().finish();
            return;
        }

        boolean enabled = false;
        // External storage is checked only if at least one image has a local or remote URI.
        for (ViewImage image : images) {
            String localUri = image.getLocalUri();
            String remoteUri = image.getRemoteUri();
            if (localUri != null || remoteUri != null ) {
                enabled = true;
                break;
            }
        }

        if (enabled && !IoUtils.isAvailable()) {
            showToastRes(R.string.sdcard_not_found);
            finishSelf();
            return;
        }

        if (!saveEnabled && deletedEnabled) {
            saveButton.setText(R.string.delete);
            saveButton.setVisibility(View.VISIBLE);
        }
        setTitleBarVisible(false);
        // Any out-of-range start index becomes 0. For example, -1 from an unmatched session query,
        // or images.size() from an unmatched curr_id.
        if (index <= 0 || index >= images.size()) {
            index = 0;
        }
        // The fragment is the click, long-click and loading listener. Long press is wired only
        // when longClickable is set.
        adapter = new ImagePagerAdapter(getActivity(), this, images, this, longClickable ? this : null);
        adapter.setImageLoadingListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        if (showIndexBar && images != null && !images.isEmpty()) {
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
        updatePageIndicator(index);
        UiUtils.setFullScreen(getActivity().getWindow());
    }

    /**
     * Builds one ViewImage per cursor row and records the position of the first row whose msgId
     * equals currId. It returns null for a null or empty cursor. cTime is read as epoch
     * milliseconds and formatted for display.
     */
    private ImageQueryResult buildImageList(Cursor c, String currId) {
        if (c == null || c.getCount() <= 0) {
            return null;
        }
        ImageQueryResult result = new ImageQueryResult();
        ArrayList<ViewImage> items = new ArrayList<ViewImage>();
        boolean flag = currId != null;
        int index = -1;
        int i = 0;
        while (c.moveToNext()) {
            String remoteUri = c.getString(0);
            String localUri = c.getString(1);
            long id = c.getLong(2);
            String name = c.getString(3);
            long size = c.getLong(4);
            String hasO = c.getString(5);
            long time = c.getLong(7);

            ViewImage image = new ViewImage(localUri, remoteUri, id);
            image.setFileName(name);
            image.setSize(size);
            image.setHasOriginal(hasO);
            image.setCreateTime(DateUtils.formatDate(new Date(time)));
            items.add(image);
            // Only the first match is kept, because index stops being -1 after it is set.
            if (flag && index == -1) {
                String msgId = c.getString(6);
                if (StringUtils.isEqual(currId, msgId)) {
                    index = i;
                }
            }
            i ++;
        }
        result.setImages(items);
        result.setIndex(index);
        return result;
    }

    /**
     * Returns the position of the first image whose attachment id matches. If none matches it
     * returns the list size, or 0 for a null or empty list.
     */
    private static int indexOfImage(ArrayList<ViewImage> images, long id) {
        int index = 0;
        if (images != null && !images.isEmpty()) {
            for (ViewImage image : images) {
                if (image.getAttachmentId() == id) {
                    return index;
                }
                index ++;
            }
        }
        return index;
    }

    private void deleteCurrentImage() {
        if (!deletedEnabled) {
            return;
        }
        if (images == null || images.isEmpty()) {
            return;
        }
        ViewImage image = images.get(viewPager.getCurrentItem());
        if (image == null) {
            return;
        }
    }

    /**
     * Returns the text after the last dot of the trimmed path. For example, "photo.jpg" gives
     * "jpg". A leading-dot name such as ".nomedia" gives null, and "a." gives an empty string.
     */
    private static String getFileExtension(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            String filePathTmp = filePath.trim();
            int index = filePathTmp.lastIndexOf('.');
            if ((index > 0)) {
                return filePathTmp.substring(index + 1);
            }
        }
        return null;
    }

    /**
     * Records the source file and image for onPermissionsGranted, then asks for storage write
     * permission. setFinishOnCancel(false) keeps the page open if the request is cancelled.
     */
    private void requestSaveImage(File f, ViewImage image) {
        savingFile = f;
        savingImage = image;

        PermissionManager pm = PermissionManager.getInstance();
        pm.setFinishOnCancel(false);
        pm.requestPermissionsFromFragment(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Saves the current page's image. It prefers an existing local file and otherwise uses the
     * image loader's disk-cache copy of the resolved remote URL. It does nothing if neither file
     * exists.
     */
    public void saveCurrentImage() {
        if (!saveEnabled) {
            return;
        }
        if (images == null || images.isEmpty()) {
            return;
        }
        ViewImage image = images.get(viewPager.getCurrentItem());
        if (image == null) {
            return;
        }

        if (!IoUtils.isAvailable()) {
            showToastRes(R.string.sdcard_not_found);
            return;
        }

        String uri = image.getLocalUri();
        if (!StringUtils.isBlank(uri)) {
            File f = new File(uri);
            if (f.exists()) {
                requestSaveImage(f, image);
                return;
            }
        }
        uri = image.getRemoteUri();
        if (StringUtils.isBlank(uri)) {
            return;
        }

        DiskCache discCache = ImageLoaderUtils.getImageLoader().getDiskCache();
        // The remote URI is resolved to the same full URL the loader used, so the cache lookup
        // finds the cached file.
        File f = DiskCacheUtils.findInCache(ApiUrls.resolveFileUrl(uri), discCache);
        if (f != null && f.exists()) {
            requestSaveImage(f, image);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            finishSelf();
        } else if (id == R.id.title_right_btn) {
            if (saveEnabled) {
                saveCurrentImage();
            } else if (deletedEnabled) {
                deleteCurrentImage();
            }
        } else if (id == R.id.image) {
            // Clicks that arrive after the fragment is detached are ignored, because
            // closeIfExitOnClick calls into the activity.
            if (isAdded()) {
                closeIfExitOnClick();
                return;
            }
        }
    }

    /**
     * 删除当前图片后刷新显示的页面
     */
    public void removeCurrentImage() {
        int pos = viewPager.getCurrentItem();
        if (Utility.isCollectionNotEmpty(images)) {
            if (pos < images.size()) {
                adapter = null;
                images.remove(pos);
                adapter = new ImagePagerAdapter(getActivity(), this, images, this, longClickable ? this : null);
                adapter.setImageLoadingListener(this);
                viewPager.setAdapter(adapter);

                // Keeps the same position unless the last item was removed. For example, deleting
                // position 2 of three images leaves two images, so the pager moves to position 1.
                if (pos == 0) {
                    pos = 0;
                } else if (pos == images.size()) {
                    pos = pos - 1;
                }
                viewPager.setCurrentItem(pos);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels pending loads and frees bitmaps through releaseViews, then drops the list and
        // the menu, since they belong to the destroyed view.
        super.onDestroyView();
        if (adapter != null) {
            adapter.releaseViews();
        }
        if (images != null) {
            images.clear();
            images = null;
        }
        if (actionMenu != null) {
            actionMenu.clearItems();
            actionMenu = null;
        }
    }

	@Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Used for the single-image download case: the first completed load closes the page.
        if (finishOnDownloadOk) {
            finishWithResult(null);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public synchronized boolean onLongClick(View v) {
        if (actionMenu != null && actionMenu.isShowing()) {
            return false;
        }
        if (images == null || images.isEmpty()) {
            return false;
        }
        ViewImage image = images.get(viewPager.getCurrentItem());
        if (image == null) {
            return false;
        }

        String path = null;
        String uri = image.getLocalUri();
        if (!StringUtils.isBlank(uri)) {
            File f = new File(uri);
            if (f.exists()) {
                path = f.getPath();
            }
        }

        // The disk-cache fallback is tried only when storage is available; otherwise no save
        // option is offered.
        if (path == null) {
            uri = image.getRemoteUri();
            if (!StringUtils.isBlank(uri) && IoUtils.isAvailable()) {
                DiskCache discCache = ImageLoaderUtils.getImageLoader().getDiskCache();
                File f = DiskCacheUtils.findInCache(ApiUrls.resolveFileUrl(uri), discCache);
                if (f != null && f.exists()) {
                    path = f.getPath();
                }
            }
        }

        if (actionMenu != null) {
            // Items from the previous long press are recycled before the new list is built.
            actionMenu.recycleItems();
        }
        ArrayList<OptionsDialog.OptionItem> items = new ArrayList<OptionsDialog.OptionItem>();
        if (path != null && saveEnabled) {
            // Item id 1 is save, offered only when a file exists and saving is enabled. Id 2 is
            // report, offered only for images loaded by message id (type 1).
            items.add(OptionsDialog.obtainItem(actionMenu, 1, getString(R.string.save)));
        }
        if (type == 1) {
            items.add(OptionsDialog.obtainItem(actionMenu, 2, getString(R.string.report)));
        }
        if (items.isEmpty()) {
            return false;
        }

        longClickedImage = image;
        longClickedPath = path;
        if (actionMenu == null) {
            actionMenu = new OptionsDialog(getActivity());
            actionMenu.setOnItemSelectedListener(this);
        }
        actionMenu.setItems(items);
        actionMenu.show();
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        updatePageIndicator(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The landscape orientation and full-screen mode are re-applied on each resume when the
        // page was opened from VC.
        if (fromVc) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            UiUtils.setFullScreen(getActivity().getWindow());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        titleBarWrapper = view.findViewById(R.id.title_bar_wrapper);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        viewPager = (ViewPager)view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);
        // An offscreen limit of one keeps no more than three pages live, which the adapter's
        // five-slot view pool depends on.
        viewPager.setOffscreenPageLimit(1);
        // The right button is created here with the save label; onActivityCreated may relabel it
        // and make it visible.
        saveButton = UIAction.setRightTitleButton(view, R.string.save, this);
        countText = (TextView) view.findViewById(R.id.count);
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only the save item is handled here. The file is checked again because it may have been
        // removed since the menu opened.
        if (item.getId() == 1) {
            if (!IoUtils.isAvailable()) {
                showToastRes(R.string.sdcard_not_found);
            } else {
                String path = longClickedPath;
                final ViewImage image = longClickedImage;
                if (path != null && image != null) {
                    File f = new File(path);
                    if (f.exists()) {
                        requestSaveImage(f, image);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // A denial runs the same path as a grant, so the save is attempted either way.
        onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The extension comes from the image's file name, then from the source file's name, and
        // defaults to "png".
        String ext = getFileExtension(savingImage.getFileName());
        if (StringUtils.isBlank(ext)) {
            ext = getFileExtension(savingFile.getName());
        }
        if (StringUtils.isBlank(ext)) {
            ext = "png";
        }

        // Files over 1,024,000 bytes show a progress dialog; for example, a 2 MB image shows it
        // and a 500 KB one does not.
        boolean showDialog = savingFile.length() > 1024 * 1000;
        MediaScanTask task = new MediaScanTask(getActivity());
        if (showDialog) {
            task.setShowDialog(true);
            task.setDialogMessage(getString(R.string.saving_image));
        }
        // The copy goes to a new timestamped path, and the completion message shows that path.
        String local = ImageUtils.createTimestampImagePath(ext);
        task.scan(savingFile.getPath(), local, getString(R.string.saved_image_path, local));
    }
}

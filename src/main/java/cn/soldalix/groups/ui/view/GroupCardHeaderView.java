/*
 * Lists groups loaded through a LoaderManager as checkable rows under a section header, and tracks
 * which rows start out checked. loadGroups stores the query parameters and starts GroupCardLoader.
 * onLoadFinished keeps the result in items, rebuilds the rows, switches visibility and calls the
 * OnLoadFinishListener. Rows are pooled: recycleChildren moves every child into recycledViews, and
 * addItemView takes a view from that pool before inflating a new one. Each rebuild appends the
 * checked rows' GroupRelationInfo to selectedGroups again, and getSelectGroups thins those out
 * with removeDuplicates.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.loader.AbstractItemLoader.ChatCallback;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupCardHeaderView extends LinearLayout implements View.OnClickListener,
        LoaderManager.LoaderCallbacks {

    private static final int LOADER_ID_NAME_CARD = 1;

    private LinearLayout rootView;

    /**
     * The full loader result; filterItems and showItems rebuild rows from it without reloading.
     */
    private ArrayList<AbstractItemLoader.ChatCallback> items;

    /**
     * Detached row views waiting for reuse; addItemView takes them from the front.
     */
    private ArrayList<View> recycledViews;

    private GroupCardLoader loader;

    private DisplayImageOptions displayOptions;

    private Context context;

    private OnSelectItemClickListener itemClickListener;

    private OnLoadFinishListener loadFinishListener;

    private View sectionView;

    private String pId;

    private String userId;

    private ArrayList<String> selectedIds;

    /**
     * Gets one entry per checked row each time rows are built and is never cleared here, so it can
     * hold repeats; read it through getSelectGroups.
     */
    public ArrayList<GroupRelationInfo> selectedGroups = new ArrayList<GroupRelationInfo>();

    /**
     * Both shorter constructors chain to the three-argument one, so init runs on every path.
     */
    public GroupCardHeaderView(Context context) {
        this(context, null);
    }

    public GroupCardHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GroupCardHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
        context = ctx;

        // Images are cached in memory and on disk and cropped to a circle. The group placeholder
        // is shown while loading, on failure and for an empty URI.
        DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.ic_class_group);
        builder.showImageOnFail(R.drawable.ic_class_group);
        builder.showImageForEmptyUri(R.drawable.ic_class_group);

        builder.postProcessor(new ImageLoaderUtils.CircleBitmapProcessor(true));

        displayOptions = builder.build();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sectionView = findViewById(R.id.section);
        // The section header stays hidden until a load brings at least one group.
        sectionView.setVisibility(View.GONE);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        TextView sectionTitle = (TextView) findViewById(R.id.section_title);
        sectionTitle.setText(R.string.group_heaher_view);
    }

    /**
     * 把rootView的所有子View移除并放入回收列表。
     */
    private void recycleChildren() {
        View v;
        // Always takes child 0, since each removal shifts the remaining children down.
        while (rootView.getChildCount() > 0) {
            v = rootView.getChildAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(v);
            rootView.removeView(v);
        }
    }

    public ArrayList<GroupRelationInfo> getSelectGroups() {
        // Deduplicates selectedGroups in place and returns that same list.
        return removeDuplicates(selectedGroups);
    }

    public void loadGroups(Fragment fragment, String pId, String userId, ArrayList<String> selectedIds) {
        // The loader reads these values when it is created, so they must be stored before
        // initLoader.
        this.pId = pId;
        this.userId = userId;
        this.selectedIds = selectedIds;

        LoaderManager manager = fragment.getLoaderManager();
        manager.initLoader(LOADER_ID_NAME_CARD, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id != LOADER_ID_NAME_CARD) {
            return null;
        }
        // The loader is built once, with the first pId and userId; a later call only marks its
        // content as changed so that it loads again.
        if (loader == null) {
            loader = new GroupCardLoader(context, pId, userId);
        } else {
            loader.onContentChanged();
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() != LOADER_ID_NAME_CARD) {
            return;
        }
        // Old rows go to the pool first so the new rows can reuse them.
        recycleChildren();
        items = (ArrayList<ChatCallback>) data;
        if (items == null || items.isEmpty()) {
            if (rootView != null) {
                rootView.setVisibility(GONE);
                sectionView.setVisibility(GONE);
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                addItemView(items.get(i), i);
            }
            sectionView.setVisibility(VISIBLE);
            rootView.setVisibility(VISIBLE);
        }
        // The listener is called without a null check, so setOnLoadFinish must be called before a
        // load finishes.
        loadFinishListener.onLoadFinished2();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onClick(View v) {

    }

    private void addItemView(AbstractItemLoader.ChatCallback item, final int index) {
        // Takes a pooled view if one exists, otherwise inflates a new row; the text, tag, check
        // state, image and click listener are all set again below.
        View v = recycledViews != null && !recycledViews.isEmpty() ? recycledViews.remove(0) : null;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.group_member_list_item, rootView, false);
        }
        CheckBox check = ((CheckBox) v.findViewById(R.id.checkbox));
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(StringUtils.emptyIfNull(item.getName()));
        // The row's tag is its CheckBox, so the view passed to onSelectItemClick carries it.
        v.setTag(check);

        // A new info is built for every row, so selectedGroups gains a new entry each time a
        // checked row is added, even for a group already listed.
        final GroupRelationInfo info = new GroupRelationInfo();
        info.setGroupNumber(item.getGroupNumber());
        info.setGroupType(item.getGroupType());
        info.setId(item.getId());
        info.setName(item.getName());
        info.setAvatar(item.getAvatar());
        info.setFlag("ture");

        // A row starts checked when its id is in selectedIds; when selectedIds is null, every row
        // starts unchecked.
        boolean isChecked = selectedIds != null && selectedIds.contains(
                item.getId());
        if (isChecked) {
            check.setChecked(true);
            selectedGroups.add(info);
        } else {
            check.setChecked(false);
        }
        String avatar = item.getAvatar();
        final String avatarStr = avatar;
        // With no avatar, any pending image load on this reused ImageView is cancelled so that it
        // cannot fill the view later, and the placeholder is shown as the background.
        if (StringUtils.isEmpty(avatarStr)) {
            ImageLoaderUtils.cancelDisplayTask(icon);
            icon.setImageDrawable(null);
            icon.setBackgroundResource(R.drawable.ic_class_group);
        } else {
            ImageLoaderUtils.displayWithOptions(icon, ApiUrls.getFileUrl(avatarStr), displayOptions);
        }
        // index is the row's place in the list being shown; after filterItems that is its position
        // in the filtered list, not in items.
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onSelectItemClick(view, index,info);
                }
            }
        });
        rootView.addView(v);
    }

    public interface OnSelectItemClickListener {
        void onSelectItemClick(View v, int index, GroupRelationInfo info);
    }

    public interface OnLoadFinishListener {
        void onLoadFinished2();
    }

    public void setOnLoadFinish (OnLoadFinishListener listener) {
        this.loadFinishListener = listener;
    }

    public void setOnSelectItemClickListener(OnSelectItemClickListener l) {
        itemClickListener = l;
    }

    static class GroupCardLoader extends AbstractItemLoader {

        // 查询入参
        private String userId;

        public GroupCardLoader(Context context, String pid, String userId) {
            super(context, pid, new String[]{"18"},null);
            this.userId = userId;
        }

        @Override
        protected void buildSelection() {
            // The three placeholders are bound in order to userId, currentUserId from the base
            // loader and the type 18; rows with status d are left out.
            selection = "MGroup.pId=? AND MGroup.userId=? AND MGroup.status NOT IN ('d') AND MGroup.type=?";
            selectionArgs = new String[]{userId, currentUserId,"18"};
        }
    }

    /**
     * Rebuilds rows only from the entries of items whose names contain key; items itself is not
     * changed.
     */
    public void filterItems(String key) {
        if (items == null || items.isEmpty()) {
            return;
        }
        recycleChildren();
        ArrayList<ChatCallback> filters = new ArrayList<ChatCallback>();
        filters.addAll(items);
        Iterator<ChatCallback> iterator = filters.iterator();
        while (iterator.hasNext()) {
            ChatCallback item = iterator.next();
            String name = item.getName();
            if (name == null) {
                iterator.remove();
                continue;
            }
            // Names are upper-cased but key is not, so callers must pass an upper-case key for a
            // case-insensitive match: key AB matches the name cab.
            name = name.toUpperCase();
            if (!name.contains(key)) {
                iterator.remove();
            }
        }
        if (filters.size() > 0) {
            for (int i = 0; i < filters.size(); i++) {
                addItemView(filters.get(i), i);
            }
            rootView.setVisibility(VISIBLE);
        } else {
            rootView.setVisibility(GONE);
        }
        // The section header stays hidden while a filter is applied; showItems brings it back.
        sectionView.setVisibility(GONE);
    }

    /**
     * Rebuilds every row from items, which undoes any filter.
     */
    public void showItems() {
        recycleChildren();
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                addItemView(items.get(i), i);
            }
            sectionView.setVisibility(VISIBLE);
            rootView.setVisibility(VISIBLE);
        } else {
            sectionView.setVisibility(GONE);
            rootView.setVisibility(GONE);
        }
    }

    /**
     * For each i, it scans j from the end down to i + 1 and removes every entry whose getUserId2
     * equals that of entry i. Going backwards keeps the indices below j valid after a removal. For
     * A, B, A by that key, i = 0 removes the last A, leaving A, B. A null list returns null.
     */
    public  ArrayList<GroupRelationInfo>  removeDuplicates(ArrayList<GroupRelationInfo> selectGroups) {
        if (null != selectGroups) {
            for (int i = 0; i < selectGroups.size() - 1; i++) {
                for (int j = selectGroups.size() - 1; j > i; j--) {
                    if (selectGroups.get(j).getUserId2().equals(selectGroups.get(i).getUserId2())) {
                        selectGroups.remove(j);
                    }
                }
            }
            return  selectGroups;
        } else {
            return  null;
        }
    }


}

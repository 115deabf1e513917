/*
 * Lists the files that a loader finds on the device and lets a tap add each one to the chooser's
 * shared selection or take it out. onViewCreated builds the list, its empty view and the adapter,
 * and onActivityCreated then starts loader 1, whose results replace the adapter's rows. Taps go
 * through mainTabFragment's addFile and removeFile. Check marks are read from selectedPaths by
 * item id, so the owner must call setMainTabFragment and setSelectedPaths before taps or checks
 * can work. Subclasses change the row icon and the empty text through getIconRes and
 * getEmptyTextRes.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the file chooser: the files that its loader (id 1) finds on the device, videos by
 * default. A tap adds the file to the chooser's selection or takes it out; selected files are
 * checked.
 */
public class BaseLoaderListFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<ArrayList<MediaQuery.MediaItem>>, AdapterView.OnItemClickListener {

    protected boolean selectPpt;
    protected FileChooseMainTabFragment mainTabFragment;
    /** Ids of the chooser's selected files; the chooser shares one list with all tabs. */
    protected List<String> selectedPaths;
    protected MediaAdapter adapter;

    public void setSelectPpt(boolean selectPpt) {
        this.selectPpt = selectPpt;
    }

    public void setMainTabFragment(FileChooseMainTabFragment mainTabFragment) {
        this.mainTabFragment = mainTabFragment;
    }

    /**
     * Redraws the rows so their checks follow the new list; before onViewCreated the adapter is
     * null, and the list is only stored.
     */
    public void setSelectedPaths(List<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected int getIconRes() {
        return R.drawable.ico_video;
    }

    protected int getEmptyTextRes() {
        return R.string.empty_video_title;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.file_choose_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(getEmptyTextRes());
        listView.setEmptyView(emptyView);
        adapter = new MediaAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 1 with no arguments; initLoader reuses a live loader with the same id and delivers
        // its last result again instead of querying anew.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public Loader<ArrayList<MediaQuery.MediaItem>> onCreateLoader(int id, Bundle args) {
        // Each id gets a video query; a tab for other media overrides this.
        return new MediaQuery.VideoQuery(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<MediaQuery.MediaItem>> loader, ArrayList<MediaQuery.MediaItem> data) {
        if (adapter != null) {
            // The result replaces the rows by reference; a null result leaves getCount at 0, so
            // the empty view shows.
            adapter.items = data;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<MediaQuery.MediaItem>> loader) {
    }

    protected boolean isSelected(MediaQuery.MediaItem item) {
        // Membership is tested by the item's id; with no list set, no row is checked.
        return selectedPaths != null && selectedPaths.contains(item.getId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaQuery.MediaItem item = adapter.getItem(position);
        // Without a chooser attached, a tap changes nothing.
        if (item == null || mainTabFragment == null) {
            return;
        }
        // The choice uses the state before the tap, so a checked file is removed and an unchecked
        // one added; the notify then redraws the checks from selectedPaths.
        if (isSelected(item)) {
            mainTabFragment.removeFile(item);
        } else {
            mainTabFragment.addFile(item);
        }
        adapter.notifyDataSetChanged();
    }

    /** A row a file: the tab's icon, the file name and a check when selected. */
    protected class MediaAdapter extends BaseAdapter {

        List<MediaQuery.MediaItem> items;

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public MediaQuery.MediaItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they stay valid only within one load.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row skips inflation, and every field below is set again so that no stale
            // name or check remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_choose_item, parent, false);
            }
            MediaQuery.MediaItem item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(getIconRes());
            ((TextView) convertView.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(item.getName()));
            // INVISIBLE rather than GONE keeps the check's space, so rows keep one width whether
            // checked or not.
            convertView.findViewById(R.id.check).setVisibility(isSelected(item) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}

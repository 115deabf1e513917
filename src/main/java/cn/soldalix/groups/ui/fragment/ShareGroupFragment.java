/*
 * Lists the user's groups through a loader that reads the local group table, while a group sync
 * (request 259) runs and restarts the loader when it answers. Tapping a group reads the shared
 * text from the arguments and, for image MIME types, the file paths of the shared streams. It then
 * opens that group's publish page for message type "1006" with both filled in. When there is
 * neither text nor an image path, a toast is shown and nothing opens. The adapter reads from the
 * groups field, which onLoadFinished clears and refills.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Content shared from another app (ACTION_SEND or ACTION_SEND_MULTIPLE): the user's groups are
 * listed, and the group picked opens its notice page with the shared text and pictures filled in.
 */
@FragmentName("ShareGroupFragment")
public class ShareGroupFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks {

    /** The action of the intent that started the share. */
    public static final String EXTRA_ACTION = "share_action";
    /** The MIME type of the shared content. */
    public static final String EXTRA_TYPE = "share_type";

    /**
     * Id of the only loader; initLoader and restartLoader both use it, so the load after the sync
     * replaces the first one.
     */
    private static final int LOADER_GROUPS = 1;

    private ListView listView;
    private View emptyView;
    /**
     * Backing list of GroupAdapter. It is replaced on every load, so a position from onItemClick
     * always indexes into the latest load.
     */
    private final List<AbstractItemLoader.ChatCallback> groups = new ArrayList<AbstractItemLoader.ChatCallback>();
    private GroupAdapter adapter;

    public static ShareGroupFragment newInstance(Bundle args) {
        ShareGroupFragment fragment = new ShareGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.share_select_group);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(android.R.id.empty);
        adapter = new GroupAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No handler, loader or sync is started for a logged-out session.
        if (MGBaseActivity.isLoggedOut(getActivity())) {
            // The activity covers the page with its sign-in notice.
            return;
        }
        // Set up before the sync below is sent, because its answer comes back through
        // handleResponse.
        initHandler();
        getLoaderManager().initLoader(LOADER_GROUPS, null, this);
        // The group table is brought up to date first; the loader shows the groups kept.
        new GroupManager(getAppContext()).syncGroups(getCurrentUserId(), null, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Request 259 is the group sync started in onActivityCreated. Its answer is not read here;
        // it only triggers a reload from the table. Any other response goes to the base handling.
        if (response.getRequestInfo().getRequestId() == 259) {
            // The restart is skipped once the fragment is no longer added to its activity.
            if (isAdded()) {
                getLoaderManager().restartLoader(LOADER_GROUPS, null, this);
            }
            return;
        }
        super.handleResponse(response);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn || id == R.id.title_left_btn) {
            // Both left title buttons act like the system back key.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbstractItemLoader.ChatCallback group = adapter.getItem(position);
        Bundle args = getArguments();
        // The shared text is read straight from the arguments under Intent.EXTRA_TEXT. The
        // arguments must therefore carry the share intent's extras, together with EXTRA_ACTION and
        // EXTRA_TYPE.
        String text = args != null ? args.getString(Intent.EXTRA_TEXT) : null;
        String[] images = sharedImages(args);
        // Example: a share of type "image/png" whose stream is a content: URI gives no paths, so
        // with no text the toast shows and the page stays open.
        if (StringUtils.isEmpty(text) && images == null) {
            showToast(R.string.share_nothing);
            return;
        }
        // The group id is passed as text, and "1006" is the message type the publish page is
        // opened with.
        Intent intent = PublishMessage.createIntentWithType(getActivity(), String.valueOf(group.getId()),
                group.getNumber(), group.getName(), group.getType(), "1006");
        if (!StringUtils.isEmpty(text)) {
            PublishMessage.putText(intent, text);
        }
        if (images != null) {
            PublishMessage.putImages(intent, images);
        }
        finishAndStart(intent);
    }

    /** The paths of the shared pictures, or null when none is an image file. */
    private static String[] sharedImages(Bundle args) {
        if (args == null) {
            return null;
        }
        String type = args.getString(EXTRA_TYPE);
        if (type == null || !type.startsWith("image/")) {
            return null;
        }
        List<String> paths = new ArrayList<String>();
        // ACTION_SEND_MULTIPLE carries a list of streams. Any other action, ACTION_SEND included,
        // is read as a single stream.
        if (Intent.ACTION_SEND_MULTIPLE.equals(args.getString(EXTRA_ACTION))) {
            ArrayList<Parcelable> streams = args.getParcelableArrayList(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable p : streams) {
                    addPath(paths, (Uri) p);
                }
            }
        } else {
            addPath(paths, (Uri) args.getParcelable(Intent.EXTRA_STREAM));
        }
        // An empty list becomes null, which is the value onItemClick tests. Two file: URIs give a
        // two-element array; two content: URIs give null.
        return paths.isEmpty() ? null : paths.toArray(new String[paths.size()]);
    }

    private static void addPath(List<String> paths, Uri uri) {
        // Only file: URIs with a path are kept. content: and other schemes are dropped without
        // notice.
        if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null) {
            paths.add(uri.getPath());
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored because there is only one loader;
        // MainLeftMenuFragment.MenuGroupLoader is reused with the current user id.
        return new MainLeftMenuFragment.MenuGroupLoader(getActivity(), getCurrentUserId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        // A load that finishes after the fragment has detached is ignored.
        if (!isAdded()) {
            return;
        }
        groups.clear();
        if (data != null) {
            groups.addAll((List<AbstractItemLoader.ChatCallback>) data);
        }
        adapter.notifyDataSetChanged();
        // The empty view is toggled here by hand, because it was never passed to the list through
        // setEmptyView.
        emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public AbstractItemLoader.ChatCallback getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions stand in as ids; onItemClick looks the group up by position, not by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when there is no convertView to recycle; only the name
                // text is bound again.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_list_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(getItem(position).getName()));
            return convertView;
        }
    }
}

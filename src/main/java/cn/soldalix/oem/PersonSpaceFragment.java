/*
 * Shows the current user's own messages as a card list. A header with the user's avatar, name and
 * back button sits at the top of the inherited ListView. The base list class drives most of it:
 * this subclass supplies the content URI, message type 3 and the layout, and leaves the group
 * option hooks empty. onActivityCreated sends one "down" request and starts loader 1, whose
 * FilteredMessageLoader reads the content URI and reports back through this fragment's loader
 * listeners. Later pages are fetched by loadMoreMessages with "up" and the base class's
 * mNextPageKey.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.MessageListLoader;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.NormalActivityUtil;

@FragmentName("YDPersonSpaceFragment")
public class PersonSpaceFragment extends CardMessageListFragment {

    private int loadDirection;

    /**
     * Opens this fragment inside the generic fragment host activity.
     */
    public static Intent createIntent(Context ctx) {
        return NormalActivityUtil.createFragmentIntent(ctx, PersonSpaceFragment.class);
    }

    @Override
    protected Uri getContentUri() {
        // The same URI is given to both the network requests and the loader, so fetched messages
        // and displayed messages share one content source.
        return ContentUris2.ApprovalUri.CONTENT_URI;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.per_space_layout;
    }

    @Override
    protected int getMessageType() {
        // Used both as the request's message type and, through getMessageType, in
        // loadMoreMessages.
        return 3;
    }

    @Override
    protected void initViews() {
        ListView listView = getListView();
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.per_header_layout, listView, false);
        // The header reads the locally stored user once when views are built, so a later avatar or
        // name change appears only after the list is rebuilt.
        ImageLoader.loadAvatar(getActivity(), UserInfo.getInstance().getAvatar(), (ImageView) header.findViewById(R.id.header));
        ((TextView) header.findViewById(R.id.name)).setText(UserInfo.getInstance().getName());
        listView.addHeaderView(header);
        // The back button sits inside the list header, so its click reaches onClick below and
        // closes the host activity.
        header.findViewById(R.id.title_left_img_btn).setOnClickListener(this);
        listView.setBackgroundResource(R.drawable.bg_content);
    }

    @Override
    protected void loadLatestMessages() {

    }

    @Override
    protected void applyGroupOptions(GetMessageListOptions fetchOptions) {
    }

    @Override
    protected void applyGroupParams(GetMessageListOptions fetchOptions) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void loadMoreMessages() {
        // Paging up passes the base class's mNextPageKey where the first request passes
        // loadDirection.
        MessageManager.getInstance(getAppContext())
                .loadMySelfMessages("up",getCurrentUserId(),getMessageType(),getContentUri(),mNextPageKey,createWeakResponseListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set to 1 just before the first "down" request, where it fills the position that
        // mNextPageKey fills in loadMoreMessages.
        loadDirection = 1;
        MessageManager.getInstance(getAppContext())
                .loadMySelfMessages("down",getCurrentUserId(),getMessageType(),getContentUri(),loadDirection,createWeakResponseListener());
        // Loader id 1 is created with onCreateLoader below. initLoader reuses an existing loader
        // with that id.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // groupId and groupNumber come from the base class. The loader works on the same content
        // URI as the requests.
        MessageListLoader loader = new MessageListLoader.FilteredMessageLoader(getActivity(), groupId, groupNumber, getCurrentUserId(), false, false,
                false, false, getContentUri());
        loader.setGroupCallback(getGroupCallback());
        loader.setLoadCallback((LoaderListeners.ItemListener) this);
        loader.setGroupCallback((LoaderListeners.OnLoadErrorListener) this);
        loader.setTopicCallback((LoaderListeners.OnLoadCompleteListener) this);
        loader.setFilterIds(getFilterIds());
        // The permission array from the base class is passed as excluded types, and the inherited
        // includeTypes as included types.
        loader.setExcludeTypes(getPermissionArray());
        loader.setGroupMode(false);
        loader.setIncludeTypes(includeTypes);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        super.onLoadFinished(loader, o);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

/*
 * Lists a group's client activity entries, which are local records of type "m_custom", with a
 * footer row to add one, a tap to edit and a long press to delete. Loader id 1 is started in
 * onActivityCreated and destroyed in onDestroyView. ClientLoader runs the query in the background
 * and is forced to reload when content under the client URI changes, and onLoadFinished hands the
 * rows to the list adapter. A delete sends a MetaData with action "d" through CRMRequestSender.
 * The reply with request id 3843 only dismisses the progress dialog and reports a failure, so the
 * list itself changes only through the loader. onCreate finishes the screen when no group number
 * was given.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.BaseListLoader;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 客户活动管理
 */
@FragmentName("ClientActivityManagerFragment")
public class ClientActivityManagerFragment extends BaseListFragment3<ContentQueries.MessageRecord2> implements AdapterView.OnItemLongClickListener,
        LoaderManager.LoaderCallbacks<ArrayList<ContentQueries.MessageRecord2>>, OptionsDialog.OnItemSelectedListener {

    // 群组编号
    private String groupNumber;

    /**
     * 加载器
     *
     * @see #getLoaderManager()
     */
    private ClientLoader loader;

    /** 操作菜单 */
    private OptionsDialog actionMenu;

    /** 长按选中的项 */
    private ContentQueries.MessageRecord2 selectedItem;

    /**
     * 显示操作菜单
     */
    private void showItemMenu(ContentQueries.MessageRecord2 item) {
        // The item is remembered even when the menu is already open, so the latest long press is
        // the one the delete acts on.
        selectedItem = item;

        // Avoids showing the same dialog twice.
        if (actionMenu != null && actionMenu.isShowing()) {
            return;
        }

        // Built once and reused until onDestroyView clears it. Id 0 is delete and id 1 is cancel,
        // and only id 0 has a case in onItemSelected.
        if (actionMenu == null) {
            actionMenu = new OptionsDialog(getActivity());
            actionMenu.setOnItemSelectedListener(this);
            actionMenu.addItem(0, R.string.delete);
            actionMenu.addItem(1, R.string.cancel);
        }

        actionMenu.show();
    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_client_info_manager_title;
    }


    /**
     * 添加尾部的项
     */
    protected void addFooterItem() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated against listView without attaching, then added as a footer, so it appears after
        // the last entry.
        View footerView = inflater.inflate(R.layout.pref_item, listView, false);
        ((TextView) footerView.findViewById(R.id.key)).setText(R.string.crm_client_info_activity_add);

        View v = footerView.findViewById(R.id.item);
        // The click listener sits on the inner R.id.item view, which is the id onClick checks to
        // open the add screen.
        v.setOnClickListener(this);

        UIAction.setItemBackground(footerView, R.drawable.bg_pref_item_divider_none);
        listView.addFooterView(footerView);
    }

    @Override
    protected CharSequence getItemTitle(ContentQueries.MessageRecord2 item) {
        return item.getKey();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 3843:
                // Dismisses the loading dialog shown in onItemSelected, whatever the outcome.
                dismissLoading();
                BaseResp2 resp = (GroupDetailResp) response.getData();
                // Success (code 1) shows nothing here.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        addFooterItem();
        listView.setOnItemLongClickListener(this);
        super.onActivityCreated(savedInstanceState);
        // 初始化加载管理器
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            Intent intent = NormalActivity.createClientActivityEditIntent(getActivity(), groupNumber, null);
            // Add and edit use the same editor extras. Add passes null initial text and a null
            // entry id, while onItemClick passes the item's key and mId.
            EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_activity_add),
                    null, getString(R.string.crm_client_info_activity_name), R.string.crm_client_info_action_name_empty,
                    getString(R.string.crm_client_info_action_name_empty), 1, true, 16);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");

        // finishSelf is called, but onCreate still returns normally with groupNumber empty or
        // null.
        if (StringUtils.isEmpty(groupNumber)) {
            finishSelf();
        }
    }

    @Override
    public Loader<ArrayList<ContentQueries.MessageRecord2>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1:

                // 已有加载器时通知内容变化
                if (loader == null) {
                    loader = new ClientLoader(getActivity(), groupNumber, getCurrentUserId());
                } else {
                    loader.onContentChanged();
                }
                return loader;

            default:
                // Any other id has no loader.
                return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed and dropped, so the next long press builds a new one for the
        // current activity.
        getLoaderManager().destroyLoader(1);

        if (actionMenu != null) {
            actionMenu.dismiss();
            actionMenu.clearItems();
            actionMenu = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView list = (ListView) parent;
            // Header rows give a negative offset and are ignored.
            if (position - list.getHeaderViewsCount() < 0) {
                return;
            }
        }

        ContentQueries.MessageRecord2 item = (ContentQueries.MessageRecord2) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        // Passing the item's mId makes the editor open this existing entry instead of a new one.
        Intent intent = NormalActivity.createClientActivityEditIntent(getActivity(), groupNumber, item.getMId());
        EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_activity_add),
                item.getKey(), getString(R.string.crm_client_info_activity_name), R.string.crm_client_info_action_name_empty,
                getString(R.string.crm_client_info_action_name_empty), 1, true, 16);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView list = (ListView) parent;
            if (position - list.getHeaderViewsCount() < 0) {
                // Returning false leaves header rows and null items unhandled, while true below
                // marks the long press as consumed.
                return false;
            }
        }

        ContentQueries.MessageRecord2 item = (ContentQueries.MessageRecord2) parent.getItemAtPosition(position);
        if (item == null) {
            return false;
        }

        showItemMenu(item);
        return true;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ContentQueries.MessageRecord2>> loader, ArrayList<ContentQueries.MessageRecord2> messages) {
        KeyValueAdapter<ContentQueries.MessageRecord2> adapter = getItemAdapter();
        // Replaces the adapter's rows with the latest loader result each time a load completes.
        adapter.setItems(messages);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optionItem) {
        // Only this fragment's own menu is handled, and only option 0 (delete) acts; cancel falls
        // through the switch.
        if (dialog == actionMenu) {
            switch (optionItem.getId()) {
                case 0:
                    if (selectedItem != null) {
                        MetaData data = new MetaData();
                        // The id is set only for a non-empty mId, which must then be numeric text,
                        // or Long.parseLong throws NumberFormatException.
                        if (!StringUtils.isEmpty(selectedItem.getMId())) {
                            data.setId(Long.parseLong(selectedItem.getMId()));
                        }
                        // The same "m_custom" type the loader queries, with the group number as
                        // extension and "d" as the action.
                        data.setMetaType("m_custom");
                        data.setExtension(groupNumber);
                        data.setAction("d");

                        ArrayList<MetaData> datas = new ArrayList<MetaData>(1);
                        datas.add(data);

                        initHandler();

                        showLoadingRes(R.string.submitting_data, false);
                        new CRMRequestSender(getActivity().getApplicationContext()).
                                sendMetaData(datas, groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
                    }
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<ContentQueries.MessageRecord2>> loader) {

    }

    /**
     * Loads the "m_custom" records for one group and owner, with a 200 ms update throttle between
     * deliveries to the fragment.
     */
    public static class ClientLoader extends BaseListLoader<ContentQueries.MessageRecord2> {

        private String groupNumber;

        private String ownerId;

        public ClientLoader(Context context, String groupNumber, String ownerId) {
            super(context);
            this.groupNumber = groupNumber;
            this.ownerId = ownerId;
            setUpdateThrottle(200);
        }

        @Override
        public ArrayList<ContentQueries.MessageRecord2> loadInBackground() {
            return ContentQueries.MessageRecord2.query(getContext(), groupNumber, new String[]{"m_custom"}, ownerId);
        }

        @Override
        protected ForceLoadContentObserver createContentObserver() {
            Loader<ArrayList<ContentQueries.MessageRecord2>>.ForceLoadContentObserver observer = new ForceLoadContentObserver();
            // Registered with notifyForDescendants set to true, so a change to any URI under the
            // client content URI forces a reload.
            getContext().getContentResolver().registerContentObserver(ContentUris2.ClientContract.CONTENT_URI, true, observer);
            return observer;
        }
    }
}

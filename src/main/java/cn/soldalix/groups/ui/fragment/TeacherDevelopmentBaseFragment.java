/*
 * Shows a teacher development archive as a list of name and value rows. onViewCreated reads the
 * teacher entry and its archive key. onActivityCreated then shows any cached StaffArchive and
 * requests a fresh copy, and a response to request 11009 with code 1 replaces the rows. For the
 * entry extra "user_self", a local "refresh_base_list" broadcast posts message 123, which reloads
 * the archive. Tapping a row opens a screen chosen by the item's type.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.StaffArchive;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

// 教师发展档案
@FragmentName("TeacherDevelopmentBaseFragment")
public class TeacherDevelopmentBaseFragment extends SimpleListFragment<StaffArchive.BasicInfoItem>
        implements Handler.Callback {

    /**
     * Set from entryInfo.value in onViewCreated; it keys both the request and the cache entry.
     */
    private String archiveKey;
    private TeacherManager.TeacherEntry entryInfo;
    /**
     * Created in onActivityCreated; showArchiveList uses it, so no rows can be shown before then.
     */
    private SimpleListAdapter<StaffArchive.BasicInfoItem> archiveAdapter;
    private TeacherManager archiveLoader;
    private UIAction.CommonReceiver refreshReceiver;

    @Override
    protected String getPrimaryText(StaffArchive.BasicInfoItem item) {
        return StringUtils.nullToEmpty(item.getName());
    }

    @Override
    protected String getSecondaryText(StaffArchive.BasicInfoItem item) {
        return StringUtils.nullToEmpty(item.getValue());
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 11009) {
            super.handleResponse(response);
        } else {
            StaffArchive r = (StaffArchive) response.getData();
            if (r == null || r.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            } else {
                showArchiveList(r);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 123) {
            loadArchive();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // entryInfo is read in onViewCreated, which runs before this method; its extra must not be
        // null here.
        if (entryInfo.extra.equals("user_self")) {
            // 注册基本信息变更广播
            refreshReceiver = new UIAction.CommonReceiver(this, new Handler(this), 123);
            IntentFilter filter = new IntentFilter();
            filter.addAction("refresh_base_list");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(refreshReceiver, filter);
        }

        archiveAdapter = createAdapter();

        initHandler();
        // The cache key joins the archive key with 11009, the same id the fresh response carries.
        // The cached copy shows at once, and loadArchive then refreshes it.
        String key = TeacherManager.joinKeys(new String[]{archiveKey, String.valueOf(11009)});
        StaffArchive r = Utility.getContentFromCache(getActivity(), getUserId(), key, StaffArchive.class);
        if (r != null) {
            showArchiveList(r);
        }

        loadArchive();
    }

    private void loadArchive() {
        // Created once and reused for every reload triggered by the broadcast.
        if (archiveLoader == null) {
            archiveLoader = new TeacherManager(getActivity().getApplicationContext());
        }

        initHandler();
        archiveLoader.loadEvaluationItems(archiveKey, new WeakRefResponseListener(this));
    }

    @Override
    protected int getListLayoutRes() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (refreshReceiver != null) {
            // Nulling the field pairs each unregister with the single registration made for this
            // view.
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.string.teacher_development_archive_title;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StaffArchive.BasicInfoItem item = (StaffArchive.BasicInfoItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        String type = item.getType();
        FragmentActivity activity = getActivity();
        if ("1".equals(type)) {
            startActivity(NormalActivity.createRegionIntent(activity));
        } else if ("2".equals(type)) {
            startActivity(NormalActivity.createPostTypeIntent(activity));
        } else if ("3".equals(type)) {
            startActivity(NormalActivity.createTeacherDevTableIntent(activity, null,
                    null, null, 10, true, null));
        } else if ("4".equals(type)) {
            startActivity(NormalActivity.createTeacherDevTableIntent(activity, null,
                    null, null, 11, true, null));
        } else if ("6".equals(type)) {
            startActivity(NormalActivity.createEthicsIntent(getActivity()));
        } else if ("7".equals(type)) {
            startActivity(ResearchCountFragment.createIntent(getActivity(), archiveKey, item.getName()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        entryInfo = Utility.getTeacherEntry(getActivity());
        archiveKey = entryInfo.value;
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(entryInfo.key));
    }

    private void showArchiveList(StaffArchive response) {
        // Rows come from the nested item's basic info. A missing or empty list leaves the current
        // rows, so cached content stays if the refresh returns nothing.
        StaffArchive data = response.getItem();
        if (data == null) {
            return;
        }
        List<StaffArchive.BasicInfoItem> list = data.getBasicInfo();
        if (list != null && !list.isEmpty()) {
            archiveAdapter.setItems(list);
            archiveAdapter.notifyDataSetChanged();
        }
    }
}

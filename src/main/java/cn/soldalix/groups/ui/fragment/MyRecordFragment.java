/*
 * Shows a plain text list of the user's recordings. onViewCreated attaches an empty ArrayAdapter,
 * onActivityCreated shows a loading indicator and sends a single query, and handleResponse fills
 * the adapter with one formatted row per recording when the reply succeeds.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PlaceManager;
import cn.soldalix.groups.logic.transport.data.EvroVexResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The user's recordings (the streaming console's record list, "my record" of the user's page):
 * the recordings that the console submitted (PlaceManager.submitRecording), loaded back with
 * PlaceManager.queryRecordings as an EvroVexResp; each row shows its start time and duration.
 */
@FragmentName("MyRecordFragment")
public class MyRecordFragment extends BaseFragment2 implements View.OnClickListener {

    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, MyRecordFragment.class);
    }

    /**
     * Same intent as createIntent.
     */
    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.my_record_title);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Starts empty; rows are added only in handleResponse.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // The empty view shows while the adapter has no rows, both before the reply arrives and
        // when no recordings come back.
        listView.setEmptyView(view.findViewById(android.R.id.empty));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoadingRes(R.string.loading_data, true);
        initHandler();
        new PlaceManager(getAppContext()).queryRecordings(getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            finishSelf();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment has been detached, when getString below would
        // throw, so the reply is dropped.
        if (!isAdded()) {
            return;
        }
        if (!(response.getData() instanceof EvroVexResp)) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        EvroVexResp resp = (EvroVexResp) response.getData();
        // Only code 1 counts as success. Any other code shows the reply's message and leaves the
        // list unchanged.
        if (resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // Cleared first, so a repeated reply replaces the rows instead of appending to them.
        adapter.clear();
        if (resp.recordings != null) {
            for (EvroVexResp.Recording r : resp.recordings) {
                // Null fields become empty strings, so a recording without a duration shows a
                // blank there instead of the text null.
                adapter.add(getString(R.string.my_record_row_fmt, StringUtils.nullToEmpty(r.startTime),
                        StringUtils.nullToEmpty(r.duration)));
            }
        }
        adapter.notifyDataSetChanged();
    }
}

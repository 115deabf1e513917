/*
 * Lists provinces for one area and passes the chosen province on to a second region screen, then
 * returns that screen's result with the province added. onViewCreated reads the arguments and any
 * saved selection; onActivityCreated, which runs after it, uses type and areaId to show cached
 * provinces at once and requests newer data with the cached timestamp. handleResponse replaces the
 * list only for request id 1792 with a code of 1 and a non-empty list. A tap stores the province
 * and starts the next screen for request 4096; a RESULT_OK reply with data is extended with the
 * province's id, name and JSON and passed to finishWithResult. The pending call is cancelled in
 * onDestroy.
 */
package cn.soldalix.groups.extend.school.ui.applyjoin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.RegionApi;
import cn.soldalix.groups.e.request.invite.RegionList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * 选择省市
 *
 */
@FragmentName("SelectProvinceFragment")
public class SelectProvinceFragment extends BaseListFragment3<RegionList.Province> {
    private String areaName;
    private String type;
    private String areaId;
    /**
     * Pending province request; kept so onDestroy can cancel it.
     */
    private Call<RegionList> call;
    private String messageType;
    /**
     * Only in memory; after recreation the selection survives as provinceId, provinceName and
     * selectedProvinceJson instead.
     */
    private RegionList.Province selectedProvince;
    private String provinceId;
    private String provinceName;
    private String selectedProvinceJson;

    @Override
    protected CharSequence getItemText(RegionList.Province item) {
        return item.getProvince();
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.pref_item_a;
    }

    protected void selectProvince(RegionList.Province province) {
        selectedProvince = province;
        // The numeric id is stored as text because it travels in intents and the saved state.
        provinceId = String.valueOf(province.getProvinceId());
        provinceName = province.getProvince();

        // The next screen gets "2" together with the province id and name; message_type is
        // forwarded only when it is non-blank.
        Intent intent = NormalActivity.createRegionIntent(getActivity(), "2", provinceId, provinceName);
        if (!StringUtils.isBlank(messageType)) {
            intent.putExtra("message_type", messageType);
        }
        // 4096 is the code onActivityResult matches to finish with the province attached.
        startActivityForResult(intent, 4096);
    }

    @Override
    protected void handleResponse(cn.soldalix.groups.logic.transport.http.base.Response response) {
        // The response may arrive after the fragment is detached, in which case it is dropped.
        if (!isAdded()) {
            return;
        }
        // 1792: province list request
        if (response.getRequestInfo().getRequestId() != 1792) {
            super.handleResponse(response);
            return;
        }
        RegionList r = (RegionList) response.getData();
        // A failed code or an empty list leaves the cached items already shown in place.
        if (r == null || r.getCode() != 1) {
            return;
        }
        ArrayList<RegionList.Province> data = r.getProvinces();
        if (data == null || data.isEmpty()) {
            return;
        }
        getAdapter().setItems(data);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHandler();
        String userId = getCurrentUserId();
        // type and areaId are already set because onViewCreated runs first; a blank key skips the
        // cache read.
        String key = RegionApi.buildCacheKey(userId, areaId, type);
        // show cached provinces first, then request updates since the cached timestamp
        RegionList list = StringUtils.isBlank(key) ? null :
                Utility.getContentFromCache(getActivity(), userId, key, RegionList.class);
        // With no cache, or a cache whose ts is null, the request is sent with ts 0.
        Long ts = 0L;
        ArrayList<RegionList.Province> data = null;
        if (list != null) {
            ts = list.getTs() == null ? 0L : list.getTs();
            data = list.getProvinces();
        }
        KeyValueAdapter<RegionList.Province> adapter = getAdapter();
        // data is null when nothing was cached; the adapter is refreshed either way.
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
        call = new RegionApi(getActivity().getApplicationContext()).requestProvinces(userId, type, ts,
                new WeakRefResponseListener(this));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Assumes arguments are present; area_id and message_type are optional and otherwise stay
        // null.
        type = args.getString("type");
        areaName = args.getString("area_name");
        if (args.containsKey("area_id")) {
            areaId = args.getString("area_id");
        }
        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }
        if (savedInstanceState != null) {
            // The "provice" keys are used alike for save, restore and the result intent, so they
            // must stay identical in all three places.
            provinceId = savedInstanceState.getString("provice_id");
            provinceName = savedInstanceState.getString("provice_name");
            selectedProvinceJson = savedInstanceState.getString("provice");
        }
        UIAction.setTitleText(this, StringUtils.nullToEmpty(areaName));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results go to the base class, and this screen stays open.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4096: {

                data.putExtra("provice_id", provinceId);
                data.putExtra("provice_name", provinceName);
                // selectedProvince is set in selectProvince before request 4096 starts; after
                // recreation its saved JSON is used.
                data.putExtra("provice", selectedProvince != null ? selectedProvince.toJson4() : selectedProvinceJson);
                finishWithResult(data);
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("provice_id", provinceId);
        outState.putString("provice_name", provinceName);
        // Saves the live province as JSON when present, else the JSON restored earlier, so the
        // value survives repeated recreation.
        outState.putString("provice", selectedProvince != null ? selectedProvince.toJson4() : selectedProvinceJson);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isOutof = false;
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            // Header rows come before the data: with one header, position 0 gives p = -1 and is
            // ignored, while position 1 is looked up through getItemAtPosition with the raw
            // position.
            int p = position - lv.getHeaderViewsCount();
            if (p < 0) {
                isOutof = true;
            }
        }
        if (isOutof) {
            return;
        }
        RegionList.Province p = (RegionList.Province) parent.getItemAtPosition(position);
        if (p == null) {
            return;
        }
        selectProvince(p);
    }

}

/*
 * Lists the devices of one place, grouped by category. start passes the place as the "data" extra,
 * and onActivityCreated requests its devices. showDevices flattens the response into
 * SectionWrapper rows: a header per category, one row per device, then a closing row that holds
 * the category itself and acts as its add entry. Tapping that row opens the add screen with
 * request code 1, and tapping a device opens the edit screen with code 2. An OK result for either
 * code reloads the list.
 */
package cn.soldalix.architecture.viot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ViotRequestService;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.WithSectionAdapterFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VIotDevicesListFragment")
public class VIotDevicesListFragment extends WithSectionAdapterFragment<SectionWrapper> {

    /**
     * Uses plain startActivity, so this screen sends no result back to its caller.
     */
    public static void start(Context context, VIotPlacesResp.VIotPlace data) {
        Intent intent = BaseFragment.createIntent(context, VIotDevicesListFragment.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * Filled from the "data" extra. Its id keys the cache and the request, and its name becomes
     * the title; both are read without a null check, so the extra must be present.
     */
    @SimpleAutowire(value = "data")
    private VIotPlacesResp.VIotPlace mVIotPlace;

    /**
     * Assigned only in showDevices and handed to the adapter there. onItemClick indexes it by
     * adapter position.
     */
    private List<SectionWrapper> sectionItems;

    private ViotRequestService viotService;

    /**
     * Creates a fresh service on each call, including reloads after a result, and then requests
     * the devices for the place id. The progress indicator is dismissed in handleResponse on id
     * 17667.
     */
    private void loadDevices() {
        showProgress(R.string.loading_data);
        viotService = new ViotRequestService(getAppContext());
        viotService.getPlaceViots(String.valueOf(mVIotPlace.getId()), new WeakRefResponseListener(this));
    }

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        // A cache hit runs the same showDevices path as a network response.
        VIotsResp resp = getCacheByKeys(VIotsResp.class, new String[]{Integer.toString(17665), String.valueOf(mVIotPlace.getId())});
        if (resp != null) {
            showDevices(resp);
        }
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper helper, SectionWrapper item) {
        super.onItemChanged(helper, item);
        // item.header is set only on the category header rows built in showDevices.
        helper.setText(R.id.section_title, item.header);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        Object data = response.getData();
        switch (requestId) {
            case 17667:
                dismissLoading();
                showDevices((VIotsResp) data);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        loadDevices();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Codes 1 and 2 are the ones onItemClick passes to the add and edit screens.
            case 1:
            case 2:
                loadDevices();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Header rows are skipped. A non-header row holds either a category (the closing add row)
        // or a device.
        SectionWrapper withSectionEntity = sectionItems.get(position);
        if (withSectionEntity.isHeader) {
            return;
        }
        Object item = withSectionEntity.t;
        if (item instanceof VIotsResp.VIotCategory) {
            VIotsResp.VIotCategory viotCategory = (VIotsResp.VIotCategory) item;
            // Passes the place together with the category's name, extension and id, so the add
            // screen knows where the new device belongs.
            AddSimpleVIotFragment.start(this, mVIotPlace, viotCategory.getName4(), viotCategory.getExtension2(), viotCategory.getId2(), 1);
        } else {
            VIotsResp.VIot vIot = (VIotsResp.VIot) item;
            EditSimpleVIotFragment.start(this, vIot, 2);

        }


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(StringUtils.emptyIfNull(mVIotPlace.getName()));

    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        Object t = item.t;
        // The add row gets a fixed label and the section colour. Device rows get their name and
        // the normal text colour. Both branches set the colour because holders are reused across
        // row types.
        if (t instanceof VIotsResp.VIotCategory) {
            holder.setText(R.id.key, AppResources.getString2(R.string.add_category_course_title));
            holder.setTextColor(R.id.key, AppResources.getColor3(R.color.list_section_text));
        } else {
            VIotsResp.VIot vIot = (VIotsResp.VIot) t;
            holder.setText(R.id.key, StringUtils.emptyIfNull(vIot.getName()));
            holder.setTextColor(R.id.key, AppResources.getColor3(R.color.first_text_color));
        }


    }

    /**
     * Rebuilds the row list from scratch on each response. Example: two categories, the first with
     * two devices and the second with none, give six rows: header, device, device, add, header,
     * add.
     */
    private void showDevices(VIotsResp resp) {
        sectionItems = new ArrayList<>();
        List<VIotsResp.VIotCategory> categories = resp.getCategorys();
        if (Utility.isNotEmpty(categories)) {
            for (VIotsResp.VIotCategory category : categories) {
                SectionWrapper withSectionEntity = new SectionWrapper(category);
                withSectionEntity.isHeader = true;
                withSectionEntity.header = category.getName4();
                sectionItems.add(withSectionEntity);
                List<VIotsResp.VIot> viots = category.getViots();
                if (Utility.isNotEmpty(viots)) {
                    for (VIotsResp.VIot viot : viots) {
                        SectionWrapper entity = new SectionWrapper((viot));
                        sectionItems.add(entity);
                    }
                }
                // each category ends with an entry for adding a device
                SectionWrapper withSectionEntityAdd = new SectionWrapper(category);
                sectionItems.add(withSectionEntityAdd);
            }

        }
        // With no categories the list stays empty, but it is still passed to the adapter below.
        if (Utility.isEmpty(sectionItems)) {
            refreshEmptyView();
            hideEmptyView();
        }
        adapter.setNewData(sectionItems);
    }
}

/*
 * An address search screen that saves the resolved address of a CRM client on the server before
 * finishing. onCreate reads the group number. showAddress turns a complete reverse-geocode result
 * into an Address, serializes it into one MetaData entry and sends the save. handleResponse waits
 * for request 3848 and finishes with OK on success. An incomplete result, or a fragment that is
 * not attached, falls back to the base class display and saves nothing.
 */
package cn.soldalix.architecture.crm;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.SearchAddressFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;

/**
 * Picks a CRM client's address on the address search (CRMEditClientInfoField, type 3, titled by
 * "title") and saves it itself as the client's "m_client_address" value (an Address JSON, request
 * 3848) under "group_number"; the screen then returns OK.
 */
@FragmentName("CrmSelectFragment")
public class CrmSelectFragment extends SearchAddressFragment {

    /**
     * Null when there are no arguments. It is used both as the metadata extension and as the group
     * passed to the save.
     */
    private String groupNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupNumber = getArguments() != null ? getArguments().getString("group_number") : null;
    }

    @Override
    protected void showAddress(ReverseGeoCodeResult addressResult) {
        // The address detail and the location are both read below, so a result missing either one,
        // or a detached fragment, is left to the base class.
        if (!isAdded() || addressResult == null || addressResult.getAddressDetail() == null
                || addressResult.getLocation() == null) {
            super.showAddress(addressResult);
            return;
        }
        ReverseGeoCodeResult.AddressComponent component = addressResult.getAddressDetail();
        Address address = new Address();
        // Only the address line, the coordinates, and the province, city and district are copied.
        address.address = addressResult.getAddress();
        address.latitude = addressResult.getLocation().latitude;
        address.longtitude = addressResult.getLocation().longitude;
        address.province = component.province;
        address.city = component.city;
        address.district = component.district;
        // Unlike the stage picker, no userId is set; the whole address travels as JSON in obj.
        MetaData md = new MetaData().setMetaType("m_client_address").setExtension(groupNumber)
                .setObj(JsonUtils.getGson().toJson(address));
        ArrayList<MetaData> metaDatas = new ArrayList<MetaData>(1);
        metaDatas.add(md);
        initHandler();
        showLoadingRes(R.string.submitting_data, false);
        new CRMRequestSender(getAppContext()).saveMetaData(metaDatas, groupNumber, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies with any other request id go to the base class.
        if (response.getRequestInfo().getRequestId() != 3848) {
            super.handleResponse(response);
            return;
        }
        // If the fragment is detached, the reply is dropped without touching the UI.
        if (!isAdded()) {
            return;
        }
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        // On failure the message is shown and the screen stays open.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // The result intent carries no address; the address exists only in the saved metadata.
        finishWithResult(createResultIntent());
    }
}

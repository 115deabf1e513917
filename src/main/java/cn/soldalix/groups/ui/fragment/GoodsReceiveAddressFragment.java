/*
 * Lets the user edit a single delivery address and returns the saved result to the caller. On
 * start it fills the form from a cached delivery-info response, then asks CartCountService for
 * fresh data. Replies come back through handleResponse, which either shows the first address of
 * the data or, after a save, finishes with the saved response as JSON. The area is chosen on a
 * separate select screen, whose result is kept in selectedRegion and shown in areaText. The
 * confirm button checks all four fields and calls submitAddress, which builds a new address or
 * updates the loaded savedAddress by id.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CartCountService;
import cn.soldalix.groups.logic.transport.data.ShopDataResp;
import cn.soldalix.groups.e.request.invite.RegionList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("GoodsReceiveAddressFragment")
public class GoodsReceiveAddressFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Created on first use by getCartCountService and then reused for both the query and the save.
     */
    private CartCountService transport;

    private EditText receiverNameEdit;
    private EditText mobileEdit;
    private TextView areaText;
    private EditText addressEdit;

    /**
     * First address from the last shown reply. While it is null, submitAddress creates a new
     * address instead of updating this one by id.
     */
    private ShopDataResp.DeliveryAddress savedAddress;

    /**
     * Region picked on the select screen during this visit. It stays null until a pick parses;
     * after that, its area id replaces the saved one on submit.
     */
    private RegionList.Area selectedRegion;

    private CartCountService getCartCountService() {
        if (transport == null) {
            transport = new CartCountService(getActivity().getApplicationContext());
        }
        return transport;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_receiver_address, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, and the views must not be touched
        // then, so such replies are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Address data to show. Only a code of 1 counts as success; a null reply or any other
            // code leaves the form as it is.
            case 8194: {
                ShopDataResp resp = (ShopDataResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showAddress(resp);
                }
                break;
            }
            case 8195: {
                // The loading indicator started by submitAddress is dismissed first. A null reply
                // or a code other than 1 then leaves the user on the filled form, able to try
                // again.
                dismissLoading();
                ShopDataResp resp = (ShopDataResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }

                // 重新返回保存后的地址
                Intent data = new Intent();
                // The caller receives the whole saved response, serialized as JSON, under the key
                // text.
                data.putExtra("text", resp.toJsonString());
                finishWithResult(data);
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Only the first address in the list is used. An empty list or a null first entry blanks all
     * four fields but leaves savedAddress as it was.
     */
    private void showAddress(ShopDataResp resp) {
        final List<ShopDataResp.DeliveryAddress> addresses = resp.getAddresses();
        if (addresses == null || addresses.isEmpty()) {
            clearForm();
        } else {
            ShopDataResp.DeliveryAddress deliveryAddress = addresses.get(0);
            if (deliveryAddress == null) {
                clearForm();
            } else {
                savedAddress = deliveryAddress;
                receiverNameEdit.setText(StringUtils.emptyIfNull(deliveryAddress.getReceiver()));
                mobileEdit.setText(StringUtils.emptyIfNull(deliveryAddress.getMobile()));
                areaText.setText(StringUtils.emptyIfNull(deliveryAddress.getArea()));
                addressEdit.setText(StringUtils.emptyIfNull(deliveryAddress.getAddress()));
            }
        }
    }

    private void clearForm() {
        receiverNameEdit.setText("");
        mobileEdit.setText("");
        areaText.setText("");
        addressEdit.setText("");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache is read before the network query so the form fills at once. The query reply
        // later overwrites it through handleResponse.
        String userId = getCurrentUserId();
        String key = CartCountService.buildCacheKey(userId, "delivery_info", null, null);

        ShopDataResp dataResp = Utility.getContentFromCache(getActivity(), userId, key, ShopDataResp.class);
        if (dataResp != null && dataResp.getCode() == 1) {
            showAddress(dataResp);
        }

        initHandler();
        CartCountService trans = getCartCountService();
        trans.queryData(userId, "delivery_info", true, new WeakRefResponseListener(this));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive once the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {

                    // The chosen region arrives as JSON under the key text. An empty value leaves
                    // both selectedRegion and the shown area unchanged.
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    String provinceName = data.getStringExtra("provice_name");
                    // A string that does not parse sets selectedRegion to null and blanks the
                    // area. The confirm check then asks the user to pick an area again.
                    selectedRegion = RegionList.Area.fromJson2(text);
                    if (selectedRegion == null) {
                        areaText.setText("");
                        return;
                    }
                    text = selectedRegion.areaName;
                    text = StringUtils.emptyIfNull(text);
                    // The province name is put in front unless the area name already contains it.
                    // For example, province P with area Q shows PQ, while area PQ stays PQ.
                    if (!StringUtils.isEmpty(provinceName) && !text.contains(provinceName)) {
                        text = provinceName + text;
                    }
                    areaText.setText(text);

                    break;
                }
            }
        } else {
            // Cancelled results, including those for request code 1, go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.shop_receive_address_title);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        receiverNameEdit = (EditText) view.findViewById(R.id.shop_receiver_name);
        mobileEdit = (EditText) view.findViewById(R.id.shop_order_mobile);
        areaText = (TextView) view.findViewById(R.id.shop_order_area);
        // The whole area row, not just its text, opens the select screen.
        view.findViewById(R.id.shop_order_area_item).setOnClickListener(this);
        addressEdit = (EditText) view.findViewById(R.id.shop_order_address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_order_area_item: {
                // Request code 1 links this launch to the region branch in onActivityResult.
                startActivityForResult(NormalActivity.createSelectIntent(getActivity(),
                        "1", null, getString(R.string.select_province)), 1);
                break;
            }
            case R.id.title_right_img_btn: {
                // Fields are trimmed and checked in screen order. The first blank one shows a
                // message, and nothing is submitted.
                String receiver = receiverNameEdit.getText().toString().trim();
                if (StringUtils.isEmpty(receiver)) {
                    showMessage(getFormattedString(R.string.hint_input_what, R.string.shop_order_person));
                    return;
                }
                String mobile = mobileEdit.getText().toString().trim();
                if (StringUtils.isEmpty(mobile)) {
                    showMessage(getFormattedString(R.string.hint_input_what, R.string.shop_order_mobile));
                    return;
                }
                String area = areaText.getText().toString().trim();
                if (StringUtils.isEmpty(area)) {
                    showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.shop_order_area));
                    return;
                }
                String address = addressEdit.getText().toString().trim();
                if (StringUtils.isEmpty(address)) {
                    showMessage(getFormattedString(R.string.hint_input_what, R.string.shop_order_address));
                    return;
                }
                // With no region picked, the area id passed on is 0. submitAddress uses this value
                // only when it creates a new address.
                submitAddress(receiver, mobile, area, selectedRegion == null ? 0 : selectedRegion.getAreaId(), address);
                break;
            }
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    private void submitAddress(String receiver, String mobile, String area, Long areaId, String address) {
        List<ShopDataResp.DeliveryAddress> addresses;
        // No address has been loaded, so a new one is built without an id and the save creates it.
        if (savedAddress == null) {
            ShopDataResp.DeliveryAddress deliveryAddress = new ShopDataResp.DeliveryAddress();
            deliveryAddress.setReceiver(receiver);
            deliveryAddress.setMobile(mobile);
            deliveryAddress.setAreaId(areaId);
            deliveryAddress.setArea(area);
            deliveryAddress.setAddress(address);
            deliveryAddress.setUserId(Long.valueOf(getCurrentUserId()));
            addresses = new ArrayList<ShopDataResp.DeliveryAddress>();
            addresses.add(deliveryAddress);
        } else {
            // If receiver, mobile, area and address all match the loaded address, there is nothing
            // to save. The screen closes through finishSelf and no request is sent.
            if (StringUtils.isEqual(receiver, savedAddress.getReceiver())
                    && StringUtils.isEqual(mobile, savedAddress.getMobile())
                    & StringUtils.isEqual(area, savedAddress.getArea())
                    && StringUtils.isEqual(address, savedAddress.getAddress())) {
                finishSelf();
                return;
            }

            ShopDataResp.DeliveryAddress deliveryAddress = new ShopDataResp.DeliveryAddress();
            // Keeping the saved id makes the save update that address. The area id falls back to
            // the saved one when no region was picked during this visit.
            deliveryAddress.setId(savedAddress.getId());
            deliveryAddress.setReceiver(receiver);
            deliveryAddress.setMobile(mobile);
            deliveryAddress.setAreaId(selectedRegion == null ? savedAddress.getAreaId() : selectedRegion.getAreaId());
            deliveryAddress.setArea(area);
            deliveryAddress.setAddress(address);
            deliveryAddress.setUserId(Long.valueOf(getCurrentUserId()));
            addresses = new ArrayList<ShopDataResp.DeliveryAddress>();
            addresses.add(deliveryAddress);
        }

        if (addresses.isEmpty()) {
            return;
        }

        // The address list is sent wrapped in a ShopDataResp, the same type that the query reply
        // and the cache use.
        ShopDataResp dataResp = new ShopDataResp();
        dataResp.setAddresses(addresses);
        initHandler();
        // The loading indicator stays up until the save reply reaches handleResponse, which
        // dismisses it.
        showLoadingRes(R.string.submitting_data, false);
        CartCountService trans = getCartCountService();
        trans.saveDeliveryInfo(getCurrentUserId(), dataResp, new WeakRefResponseListener(this));
    }
}

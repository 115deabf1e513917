/*
 * Prefills the exchange address form inherited from InputAddressInfoFragment with a default
 * receiving contact. When groupId is empty, onActivityCreated shows a loading dialog and asks
 * VcManager for the single setting key "m_exchange_default_receive_info" under the pId looked up
 * from groupNumber. The reply reaches handleResponse through a WeakRefResponseListener. A response
 * with request id 7433 is read as ExpressResp JSON held in the first MetaData's obj, and its
 * phone, area and address are copied into the form. Any other response goes to the parent.
 */
package cn.soldalix.architecture.crm.exchange;

import android.os.Bundle;

import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ExpressResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.InputAddressInfoFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 换货地址信息输入，加载默认的收货信息
 */
@FragmentName("InputExChangeInfoFragment")
public class InputExchangeInfoFragment extends InputAddressInfoFragment {

    @Override
    protected boolean shouldShowTitleBar() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only this request id is handled here; every other response falls through to
        // super.handleResponse.
        if (requestId == 7433) {
            CategoryResp resp = (CategoryResp) response.getData();
            List<MetaData> datas = resp.getMetaDatas();
            // An empty list, blank obj, failed parse or missing express object each leave the form
            // exactly as it was.
            if (Utility.isCollectionNotEmpty(datas)) {
                MetaData metaData = datas.get(0);
                String expressJson = metaData.getObj();
                if (StringUtils.isNotEmpty(expressJson)) {
                    ExpressResp expressResp = JsonUtils.getGson().fromJson(expressJson, ExpressResp.class);
                    if (expressResp != null) {
                        ExpressResp.ExpressAddress express = expressResp.express;
                        if (express != null) {
                            // nullToEmpty turns a missing field into "", so each present express
                            // object overwrites all three views, blanking any that are null.
                            phoneView.setText(StringUtils.nullToEmpty(express.phone));
                            areaView.setText(StringUtils.nullToEmpty(expressResp.express.area));
                            addressView.setText(StringUtils.nullToEmpty(expressResp.express.address));
                        }
                    }
                }
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults are requested only when groupId is empty; with a groupId set, no settings call
        // or loading dialog happens here.
        if (StringUtils.isEmpty(groupId)) {
            showLoadingDialog();
            new VcManager(getAppContext()).getSettings(ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), groupNumber), new String[]{"m_exchange_default_receive_info"},  new WeakRefResponseListener(this));
        }
    }
}

/*
 * Variant of the client picker with no add button and no header. It uses a plain list layout and
 * returns the chosen client's JSON together with a "type" extra of "16".
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SelectCrmClientTabFragment")
public class SelectCrmClientTabFragment extends SelectCrmClientFragment {
    @Override
    protected boolean shouldShowAddButton() {
        return false;
    }

    @Override
    protected void onClientSelected(CrmClientInfoResp.ClientInfo clientInfo) {
        Intent intent = new Intent();
        intent.putExtra("type", "16");
        intent.putExtra("text", clientInfo.toJsonString());
        finishWithResult(intent);
    }


    @Override
    protected int getHeaderLayoutId() {
        return 0;
    }

    @Override
    protected int getListLayoutRes() {
        return R.layout.list_view;
    }
}

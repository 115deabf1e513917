/*
 * Screen for creating a device style for a school: a header row for the style name sits above a
 * checked list of four fixed device kinds (light, curtain, fan and air conditioner, with category
 * types "7", "8", "6" and "2"), each starting switched off. Ticking a box writes "1" or "0" into
 * isopen on the item tagged to that box. Those items belong to viotStyle.relations, so the request
 * carries the states set in the list. The OK button copies the name into the style and calls
 * addViotStyle, and a reply with id 17675 closes the screen. onActivityCreated creates the request
 * service, header and style, so it must run before any click.
 */
package cn.soldalix.architecture.viot;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ViotRequestService;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

@FragmentName("AddVIotModelFragment")
public class AddVIotModelFragment extends SimpleAdapterFragment<VIotsResp.VIot>
        implements CompoundButton.OnCheckedChangeListener {

    private ViotRequestService viotRequest;

    private TextView styleNameView;

    /**
     * The request payload, built once in onActivityCreated; its relations list is also the
     * adapter's data.
     */
    private VIotRequestBody.VIotStyle viotStyle;

    /**
     * Parsed with Long.valueOf in onActivityCreated, so a missing or non-numeric extra throws
     * NumberFormatException there.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set in bindItem links the box to its row's item.
        VIotsResp.VIot viot = (VIotsResp.VIot) buttonView.getTag();
        viot.setIsopen(isChecked ? "1" : "0");
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_check;
    }

    @Override
    protected void onRightImageButtonClick(View view, int position) {
        super.onRightImageButtonClick(view, position);
        VIotRequestBody viotRequestBody = new VIotRequestBody();
        // The style name is sent as typed; no empty check is made here.
        viotStyle.setStyleName(styleNameView.getText().toString());
        viotRequestBody.viotStyle = viotStyle;
        showProgress(R.string.submitting_data);
        viotRequest.addViotStyle(viotRequestBody, new WeakRefResponseListener(this));
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VIotsResp.VIot item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        CheckBox checkBox = (CheckBox) holder.getView(R.id.chk_is_work_on);
        // The listener is cleared before setChecked so that a recycled box does not write its old
        // state into the newly bound item, and it is reattached afterwards.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setTag(item);
        checkBox.setChecked("1".equals(item.getIsopen()));
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResponse r = (BaseResponse) response.getData();
        switch (requestId) {
            // request id of the style add call
            case 17675:
                dismissLoading();
                Intent data = new Intent();
                // The result carries no extras; the caller only learns that the style was added.
                finishWithResult(data);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.viot_model_add);
        UIAction.setTitleRightImage(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viotRequest = new ViotRequestService(getAppContext());
        initHandler();

        View headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.viot_header_model_name, recyclerView, false);
        styleNameView = setOptionalItem(headerView, R.id.item_viot_model_name, R.string.viot_model_name, false);
        adapter.addHeaderView(headerView);

        viotStyle = new VIotRequestBody.VIotStyle();
        viotStyle.setSchoolId(Long.valueOf(mSchoolId));
        ArrayList<VIotsResp.VIot> relations = new ArrayList<>();
        // The same list instance is later handed to the adapter, so the rows and the request share
        // one set of items.
        viotStyle.relations = relations;

        VIotsResp.VIot viot = new VIotsResp.VIot();
        viot.setName(AppResources.getString(R.string.viot_model_light));
        viot.setIsopen("0");
        viot.setCategoryType("7");
        relations.add(viot);

        viot = new VIotsResp.VIot();
        viot.setName(AppResources.getString(R.string.viot_model_curtain));
        viot.setCategoryType("8");
        viot.setIsopen("0");
        relations.add(viot);

        viot = new VIotsResp.VIot();
        viot.setName(AppResources.getString(R.string.viot_model_fan));
        viot.setCategoryType("6");
        viot.setIsopen("0");
        relations.add(viot);

        viot = new VIotsResp.VIot();
        viot.setName(AppResources.getString(R.string.viot_model_air));
        viot.setCategoryType("2");
        viot.setIsopen("0");
        relations.add(viot);

        // Each of the four items starts with isopen "0", so all boxes start unchecked.
        adapter.setNewData(viotStyle.relations);
    }

    /**
     * The school id is passed as a string and parsed to Long when the screen is built.
     */
    public static void start(Fragment fragment, String schoolId, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), AddVIotModelFragment.class);
        intent.putExtra("school_id", schoolId);
        fragment.startActivityForResult(intent, requestCode);
    }
}

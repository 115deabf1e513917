/*
 * Shows one style for editing: a header with its name, a row with a checkbox for each related
 * VIot, and a footer unbind button. onActivityCreated requests the style details (id 17674), and
 * showStyle stores the returned body and fills the name and the rows. Toggling a box writes "1" or
 * "0" into the VIot tagged on that box. The right-hand button submits the body with the edited
 * name, and the unbind button submits it with status "d". The submit answer (id 17675) ends the
 * screen through finishWithResult with an empty Intent.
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
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("VIotModelDetailsFragment")
public class VIotModelDetailsFragment extends SimpleAdapterFragment<VIotsResp.VIot>  implements CompoundButton.OnCheckedChangeListener{
    /**
     * Filled from the "data" extra that start puts. Only its id is used, to fetch the full
     * details.
     */
    @SimpleAutowire(value = "data")
    private VIotsResp.VIotStyle mVIotStyle;
    /**
     * Returned by setOptionalItem for the header view. showStyle writes the name into it, and the
     * save path reads it back.
     */
    private TextView styleNameView;
    private String styleId;
    /**
     * Null until showStyle receives a style. Both submit paths return early while it is null, so
     * nothing is sent before details load.
     */
    private VIotRequestBody.VIotStyle styleBody;
    private ViotRequestService viotService;

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        VIotsResp resp = getCacheByKeys(VIotsResp.class, new String[]{Integer.toString(17674), styleId});
        if (resp != null) {
            showStyle(resp);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        Object data = response.getData();
        switch (requestId) {
            case 17674:
                dismissLoading();
                showStyle((VIotsResp) data);
                break;
            // Answer to either the save or the unbind submit; both end the screen the same way.
            case 17675:
                dismissLoading();
                finishWithResult(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getItemLayoutId() {
        // This layout carries the chk_is_work_on box that bindItem wires up.
        return R.layout.pref_item_check;
    }

    @Override
    protected void onRightImageButtonClick(View view, int index) {
        super.onRightImageButtonClick(view, index);
        if (styleBody == null) {
            return;
        }
        VIotRequestBody body = new VIotRequestBody();
        // The name is read from the header view at submit time, so edits typed there go into the
        // body.
        styleBody.setStyleName(styleNameView.getText().toString());
        body.viotStyle = styleBody;
        showProgress(R.string.submitting_data);
        viotService.submitViotStyle(body,new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viotService = new ViotRequestService(getAppContext());
        initHandler();
        showProgress(R.string.loading_data);
        // Stored so that loadCachedData can use it as the second cache key.
        styleId = String.valueOf(mVIotStyle.getId());
        viotService.getViotStyleDetails(styleId,new WeakRefResponseListener(this));

        // Inflated with recyclerView as the parent for layout params but not attached, because the
        // adapter adds it as a header.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.viot_header_model_name, recyclerView, false);
        styleNameView = setOptionalItem(headView, R.id.item_viot_model_name,  R.string.viot_model_name,false);
        adapter.addHeaderView(headView);

        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.viot_foot_model, recyclerView, false);
        // The footer button's clicks land in this fragment's onClick.
        footView.findViewById(R.id.unbind_btn).setOnClickListener(this);
        adapter.addFooterView(footView);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set in bindItem tells which VIot this switch belongs to. "1" means on and "0"
        // means off.
        VIotsResp.VIot vIot = (VIotsResp.VIot) buttonView.getTag();
        vIot.setIsopen(isChecked ? "1":"0");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.unbind_btn){
            if (styleBody == null) {
                return;
            }
            VIotRequestBody body = new VIotRequestBody();
            // Goes through the same submit call as saving, with only the status changed, so its
            // answer also ends the screen.
            styleBody.setStatus("d");
            body.viotStyle = styleBody;
            showProgress(R.string.submitting_data);
            viotService.submitViotStyle(body,new WeakRefResponseListener(this));
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.viot_model_detail);
        // The button's clicks land in onRightImageButtonClick.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

    }

    /**
     * Started for a result with the caller's request code. VIotAppSettingFragment passes 1 and
     * reloads on an OK result.
     */
    public static void start(Fragment fragment, VIotsResp.VIotStyle data, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), VIotModelDetailsFragment.class);
        intent.putExtra("data", data);
        fragment.startActivityForResult(intent, requestCode);

    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, VIotsResp.VIot item) {
        super.bindItem(helper, item);
        helper.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        CheckBox checkBox = helper.getView(R.id.chk_is_work_on);
        // The listener is detached before setChecked restores the state from data. Otherwise a
        // recycled box would call onCheckedChanged and write into the item it was tagged with. It
        // is reattached once the new tag and state are set.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setTag(item);
        checkBox.setChecked("1".equals(item.getIsopen()));
        checkBox.setOnCheckedChangeListener(this);
    }

    private void showStyle(VIotsResp resp) {
        // When the response carries no style, the views and styleBody's null state are left as
        // they were.
        styleBody = resp.getViotStyle();
        if (styleBody != null) {
            styleNameView.setText(StringUtils.emptyIfNull(styleBody.getStyleName()));
            adapter.setNewData(styleBody.relations);
        }
    }
}

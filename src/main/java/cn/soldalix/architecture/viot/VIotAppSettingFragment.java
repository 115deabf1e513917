/*
 * Shows the list of styles for one school id, with one extra row at the end that opens the add
 * screen. onActivityCreated binds a RemindSettingReceiver to the list, creates the request service
 * and calls loadStyles. A cached response stored under request id 17673 and the school id can fill
 * the list early. The network answer with that id comes through handleResponse into showStyles.
 * Both child screens are started with request code 1, and an OK result with that code reloads the
 * styles.
 */
package cn.soldalix.architecture.viot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.messageaction.RemindSettingReceiver;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ViotRequestService;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VIotAppSettingFragment")
public class VIotAppSettingFragment extends SimpleAdapterFragment<VIotsResp.VIotStyle> {

    /**
     * Filled from the "school_id" extra that newIntent puts. It keys the cache, the style request
     * and the parent-id lookup that feeds the receiver.
     */
    @SimpleAutowire(value = "school_id")
    private String mSchoolId;


    /**
     * Stays null until onActivityCreated runs, which is why onDestroyView checks it before
     * unregistering.
     */
    private RemindSettingReceiver settingController;
    /**
     * Assigned in onActivityCreated just before the first loadStyles call, and loadStyles
     * dereferences it.
     */
    private ViotRequestService viotService;

    /**
     * The progress indicator shown here is dismissed only in handleResponse, on request id 17673.
     */
    private void loadStyles() {
        showProgress(R.string.loading_data);
        viotService.getViotStyles(mSchoolId,new WeakRefResponseListener(this));
    }

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        // The key pairs the same request id that handleResponse matches with the school id. A
        // cache hit therefore runs the same showStyles path as a fresh response.
        VIotsResp resp = getCacheByKeys(VIotsResp.class, new String[]{Integer.toString(17673), mSchoolId});
        if (resp != null) {
            showStyles(resp);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment has detached are dropped, because showStyles
        // touches the adapter.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        Object data = response.getData();
        switch (requestId) {
            case 17673:
                dismissLoading();
                showStyles((VIotsResp) data);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver gets the parent id looked up by school number for the current user, the
        // fixed key "1207" and the user id. It is then bound to the same recyclerView the style
        // list uses.
        settingController = new RemindSettingReceiver(this, getActivity(),
                ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), mSchoolId), "1207", getCurrentUserId());
        settingController.bindView(recyclerView, -1);
        initHandler();
        // The service is created before loadStyles, which uses it.
        viotService = new ViotRequestService(getAppContext());
        loadStyles();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK goes to the base class untouched, whatever its request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode){
            // Code 1 is what onItemClick passes to both the add and the detail screen, so a
            // successful return from either reloads the styles from the server.
            case 1:
                loadStyles();

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (settingController != null) {
            settingController.unregister();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Reads from this fragment's adapter field rather than the adapter parameter, after the
        // base handler has run.
        VIotsResp.VIotStyle item = (VIotsResp.VIotStyle) this.adapter.getData().get(position);
        // isAddItem is set only on the extra row that showStyles appends, so that row opens the
        // add screen. Every other row opens the detail screen for its style.
        if (item.isAddItem ){
            AddVIotModelFragment.start(this,mSchoolId,1);
        }else {
            VIotModelDetailsFragment.start(this,item,1);

        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.group_switch_title);

    }

    /**
     * Only builds the intent; the caller starts it. The "school_id" key matches the autowired
     * field.
     */
    public static Intent newIntent(Context context,String schoolId) {
        Intent intent = BaseFragment.createIntent(context, VIotAppSettingFragment.class);
        intent.putExtra("school_id",schoolId);
        return intent;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, VIotsResp.VIotStyle item) {
        super.bindItem(helper, item);
        // Only the style name is shown, which for the extra row is the add label.
        helper.setText(R.id.key,item.getStyleName());

    }

    /**
     * Appends one extra row, marked isAddItem, to the list getViotStyles returns, or builds a
     * one-row list when it is null, so the adapter always gets at least that row. Example: 2
     * styles from the server give 3 rows, and the third opens the add screen.
     */
    private void showStyles(VIotsResp resp) {
       List<VIotsResp.VIotStyle> viotsResps =  resp.getViotStyles();
       // a trailing entry opens the add-model screen
       if (viotsResps !=  null){
           VIotsResp.VIotStyle addItem = new VIotsResp.VIotStyle();
           addItem.setStyleName(AppResources.getString2(R.string.viot_model_add));
           addItem.isAddItem = true;
           viotsResps.add(addItem);
       }else {
           viotsResps = new ArrayList<>();
           VIotsResp.VIotStyle addItem = new VIotsResp.VIotStyle();
           addItem.setStyleName(AppResources.getString2(R.string.viot_model_add));
           addItem.isAddItem = true;
           viotsResps.add(addItem);
       }
        adapter.setNewData(viotsResps);
    }
}

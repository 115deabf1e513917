package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleDraggableFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 应用排序
 */

@FragmentName("VScreenAppSortFragment")
public class VScreenAppSortFragment extends SimpleDraggableFragment<VScreenCategorySetsResp.SchoolScreenApp> {
    /**
     * Filled from the "data" extra written by launch. The order of this list is the display order.
     */
    @SimpleAutowire("data")
    private ArrayList<VScreenCategorySetsResp.SchoolScreenApp> mSchoolScreenApps;

    private TerminalManager requestSender;
    /**
     * Holds the original sort values in their original list order. On submit these values are
     * handed out again by position, so the same set of values is reused.
     */
    private ArrayList<Integer> sortValues;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        BaseResp2 baseData = (BaseResp2) response.getData();
        if (baseData != null && baseData.getCode() == 1) {
            switch (requestId) {
                // 修改应用设置
                case 17160:
                    dismissLoading();
                    // Success returns an empty intent, so the caller gets no updated apps and has
                    // to reload them itself.
                    finishWithResult(new Intent());
                    break;
                default:
                    super.handleResponse(response);
            }
        } else {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }


    @Override
    protected void onRightImageButtonClick(View v, int accessNum) {
        super.onRightImageButtonClick(v, accessNum);

        // A null or empty list closes the screen with an OK result and sends no request.
        if (Utility.isCollectionNotEmpty(mSchoolScreenApps)) {
            requestSender = new TerminalManager(getActivity().getApplicationContext());
            initHandler();
            showProgress(R.string.submitting_data);
            VScreenCategorySetsResp settings = new VScreenCategorySetsResp();

            // Position i gets the i-th original value. Example: apps A, B, C with sorts 3, 5, 8,
            // reordered to C, A, B, give C=3, A=5, B=8.
            for (int i = 0; i < mSchoolScreenApps.size(); i++) {
                VScreenCategorySetsResp.SchoolScreenApp schoolScreen = mSchoolScreenApps.get(i);
                schoolScreen.setSort(sortValues.get(i));
            }
            // The list is sorted with SchoolScreenApp's natural ordering before it is sent.
            Collections.sort(mSchoolScreenApps);

            settings.setSchoolScreenApps(mSchoolScreenApps);
            requestSender.modifyVScreenApp(settings, new WeakRefResponseListener(this));
        } else {
            finishWithResult(new Intent());
        }
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no list, sortValues stays null and the adapter is never filled.
        if (mSchoolScreenApps == null) {
            return;
        }

        sortValues = new ArrayList<>();
        for (int i = 0; i < mSchoolScreenApps.size(); i++) {
            VScreenCategorySetsResp.SchoolScreenApp app = mSchoolScreenApps.get(i);
            // setPos records each app's index as it was when the screen opened.
            app.setPos(i);
            sortValues.add(app.getSort());
        }

        adapter.setNewData(mSchoolScreenApps);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.smart_terminal_vscreen_category_setting_item_app_sort);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }

    public static void launch(Fragment fragment, int requestCode, ArrayList<VScreenCategorySetsResp.SchoolScreenApp> schoolScreenApps) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), VScreenAppSortFragment.class);
        intent.putExtra("data", schoolScreenApps);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VScreenCategorySetsResp.SchoolScreenApp item) {
        super.bindItem(holder, item);
        holder.setText(R.id.value, item.getAppName());
    }
}

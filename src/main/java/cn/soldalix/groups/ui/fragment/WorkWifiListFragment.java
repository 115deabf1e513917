/*
 * Lists the workbench Wi-Fi entries of one group and lets the user delete or add them. onCreate
 * reads the group number from the arguments, and onActivityCreated loads the list through
 * AttendanceService. The reply with id 8453 replaces the adapter's data. Deleting an item sends a
 * one-entry update marked "delete". The footer row opens the add screen with the current list, and
 * an OK result from it under request 200 reloads the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceService;
import cn.soldalix.groups.logic.transport.data.AttendanceInnerEntinty;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;
import java.util.List;

/**
 * Workbench WIFI list
 */
@FragmentName("WorkWifiListFragment")
public class WorkWifiListFragment extends WorkWifiBaseFragment {
    /**
     * Assigned in loadWifiList, which onActivityCreated calls, so it is in place before any item
     * can be deleted.
     */
    private AttendanceService wifiRequest;
    /**
     * Set from the "group_number" argument in onCreate and sent with every request.
     */
    public String groupNumber;

    public static Intent newIntent(Context context, String groupNumber) {
        Intent intent = BaseFragment.createIntent(context, WorkWifiListFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    private void loadWifiList() {
        showProgress(R.string.loading_data);
        // Each reload replaces the previous service object with a new one.
        wifiRequest = new AttendanceService(getAppContext());
        wifiRequest.getWorkWifiList(groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemDeleted(AttendanceInnerEntinty.WorkAttendanceWifi data) {
        super.onItemDeleted(data);
        showProgress(R.string.submitting_data);

        // The update carries only the item's id and the "delete" method, so no other fields of the
        // entry are sent.
        AttendanceInnerEntinty attendanceInnerEntinty = new AttendanceInnerEntinty();
        attendanceInnerEntinty.workAttendanceWifis = new ArrayList<>();
        AttendanceInnerEntinty.WorkAttendanceWifi entinty = new AttendanceInnerEntinty.WorkAttendanceWifi();
        entinty.id= data.id;
        entinty.method = "delete";
        attendanceInnerEntinty.workAttendanceWifis.add(entinty);

        wifiRequest.updateWorkWifiList(groupNumber, attendanceInnerEntinty, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 8453:
                dismissLoading();
                AttendanceInnerEntinty data = (AttendanceInnerEntinty) response.getData();
                List<AttendanceInnerEntinty.WorkAttendanceWifi> workAttendanceWifis = data.workAttendanceWifis;
                // The loaded list replaces the adapter's whole contents rather than being
                // appended.
                adapter.setNewData(workAttendanceWifis);
                break;
            case 8454:
                // For 8454 the loading indicator is dismissed before the parent handles the reply.
                dismissLoading();
                super.handleResponse(response);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        loadWifiList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded())
            return;

        // Non-OK results still reach the parent.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Code 200 comes from the add screen started in onClick; a successful result reloads
            // the list from the server.
            case 200:
                loadWifiList();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item) {
            // The current entries and the group number are passed to the add screen.
            startActivityForResult(WorkAddWifiFragment.newIntent(
                    getActivity(), (ArrayList) adapter.getData(), groupNumber), 200);
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here, so this fragment has to be started with arguments
        // that hold "group_number".
        groupNumber = getArguments().getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.wifi_work);
        // The footer sends clicks to this fragment; onClick opens the add screen when the clicked
        // view's id is R.id.item.
        View bottomView = addFooter(R.layout.pref_item);
        TextView textView = (TextView) bottomView.findViewById(R.id.key);
        textView.setText(R.string.add);
        bottomView.setOnClickListener(this);

    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }
}

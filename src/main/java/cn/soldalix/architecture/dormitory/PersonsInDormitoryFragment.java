/*
 * Reads the room's ids in onCreate, then loads its people (request 36867) when the view is made.
 * The title button opens the add screen with the ids of the people already shown; returning from
 * it reloads the list and, on success, passes RESULT_OK to this activity's caller. Tapping a
 * person asks for confirmation and sends a removal (request 36866), whose success reloads the
 * list. The loading indicator is shown by each load or removal and dismissed when its reply
 * arrives.
 */
package cn.soldalix.architecture.dormitory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.DormitoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 * The people living in one dormitory room. The title button adds people (AddPerToDormitoryFragment);
 * tapping a person offers to move them out.
 */
@FragmentName("PersonsInDormitoryFragment")
public class PersonsInDormitoryFragment extends WithKVRecycleViewFragment<DormitoryResp.DormitoryRelation> {

    /**
     * Reply id for the list of people in the room.
     */
    static final int REQUEST_USERS = 36867;
    /**
     * Reply id for removing a person from the room.
     */
    static final int REQUEST_DELETE = 36866;
    /**
     * Request code of the add screen's activity result, separate from the reply ids above.
     */
    static final int REQUEST_ADD = 1;

    /**
     * newIntent stores these boxed values as Serializable extras, so they are read back with
     * getSerializable and may be null.
     */
    private Long cId;
    private Long schoolId;
    private Integer placeId;

    public static Intent newIntent(Context context, Long cId, Long schoolId, Integer placeId, String floorName,
                                   String dormitoryName) {
        Intent intent = NormalActivity.createIntent(context, PersonsInDormitoryFragment.class);
        intent.putExtra("c_id", cId);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("placeId", placeId);
        intent.putExtra("floor_name", floorName);
        intent.putExtra("area_name", dormitoryName);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            cId = (Long) args.getSerializable("c_id");
            schoolId = (Long) args.getSerializable("school_id");
            placeId = (Integer) args.getSerializable("placeId");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String floor = args != null ? args.getString("floor_name") : null;
        String room = args != null ? args.getString("area_name") : null;
        // A floor "A" and room "101" make the title "A 101"; with only a room the trim gives
        // "101".
        setTitle((StringUtils.nullToEmpty(floor) + " " + StringUtils.nullToEmpty(room)).trim());
        UIAction.setRightTitleButton(view, R.string.dormitory_add_person, this);
        loadPersons();
    }

    /**
     * Shared by the first load, the return from the add screen and a successful removal.
     */
    private void loadPersons() {
        showLoadingRes(R.string.loading_data, true);
        DormitoryManager.getInstance(getAppContext()).getUsersInDormitory(String.valueOf(schoolId), placeId,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        // Ids of the people already listed, so the add screen knows who is present; rows without a
        // userId are skipped.
        ArrayList<String> present = new ArrayList<>();
        for (DormitoryResp.DormitoryRelation r : adapter.getData()) {
            if (r.userId != null) {
                present.add(r.userId);
            }
        }
        startActivityForResult(AddPerToDormitoryFragment.newIntent(getActivity(), present, cId, schoolId, placeId), REQUEST_ADD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD) {
            if (resultCode == Activity.RESULT_OK) {
                // The building's list counts its rooms' people again on this result (DormitoryDetailFragment).
                getActivity().setResult(Activity.RESULT_OK, new Intent());
            }
            // The list is reloaded whatever the result code, including a cancelled add.
            loadPersons();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == REQUEST_USERS) {
            dismissLoading();
            DormitoryResp resp = (DormitoryResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                adapter.setNewData(resp.dormitoryUserRelations);
            } else {
                showResponseError(response);
            }
        } else if (requestId == REQUEST_DELETE) {
            BaseResp2 resp = (BaseResp2) response.getData();
            if (resp != null && resp.getCode() == 1) {
                // The indicator stays up here, since loadPersons shows it again and the list reply
                // dismisses it.
                loadPersons();
            } else {
                // Dismisses the indicator shown when the removal was confirmed.
                dismissLoading();
                showResponseError(response);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, DormitoryResp.DormitoryRelation item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        // The value column shows the person's groupName.
        holder.setText(R.id.value, StringUtils.nullToEmpty(item.groupName));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        final DormitoryResp.DormitoryRelation person = (DormitoryResp.DormitoryRelation) adapter.getItem(position);
        // Removal is sent by the relation's id, so a row without one cannot be removed and the tap
        // is ignored.
        if (person == null || person.id == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.dormitory_remove_person_fmt, StringUtils.nullToEmpty(person.name)))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoadingRes(R.string.submitting_data, false);
                        DormitoryManager.getInstance(getAppContext()).delRelativePer(person.id,
                                new WeakRefResponseListener(PersonsInDormitoryFragment.this));
                    }
                })
                .show();
    }
}

/*
 * Form for returning borrowed assets. It loads the open borrow records of the return person (reply
 * 1336) and shows each as a checkable row. Toggling a row adds the record to selectedApplys or
 * removes it. Picking another return person reloads the rows for that user and clears the
 * selection. buildMessage requires a person, a date and at least one selected record. It builds a
 * type "2" message whose JSON stamps every selected record with the return time and its borrow id.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.AssetBorrowInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ContactSelectIntents;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishAssetsReturnFragment")
public class PublishAssetsReturnFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {

    /**
     * Read from the "category_type" argument and used only to format the title.
     */
    private String categoryType;
    private TextView returnPersonText;
    private TextView returnTimeText;
    private DatePicker datePicker;

    private String personId;
    private Date returnDate;
    /**
     * Holds one row per record from the latest 1336 reply.
     */
    private LinearLayout applysContainer;

    /**
     * Records whose rows are checked; handleResponse clears it each time the rows are rebuilt.
     */
    private List<AssetBorrowInfo> selectedApplys = new ArrayList<>(20);
    /**
     * Kept in a field so the person-picker callback can reload records for another user.
     */
    private CategoryRequest applyRequest;
    /**
     * The return person's user id: the signed-in user's until another return person is picked.
     */
    private String userId;

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        // A date before the current instant is refused, and the picker stays open.
        if (date.before(new Date())) {
            showToastText(R.string.time_before_now_toast);
        } else {
            returnDate = date;
            returnTimeText.setText(DateUtils.formatDisplayTime(getActivity(), returnDate));
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        personId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);

        initHandler();
        applyRequest = new CategoryRequest(getAppContext());
        // The first load uses the signed-in user, which matches the default return person set just
        // after.
        applyRequest.loadBorrowApplys(getCurrentUserId(), groupNumber, createWeakResponseListener());
        returnPersonText.setText(UserInfo.getInstance().getName());
        userId = getCurrentUserId();
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.return_person_layout == id) {
            Intent intent = ContactSelectIntents.newSelectIntent(getActivity(), groupId, personId, groupName, false, false, 22, null, null);
            startActivityWithCallback(intent, 4108, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    GroupRelationInfo p = GroupRelationInfo.parseJson(json);
                    returnPersonText.setText(p.getName());
                    userId = p.getUserId();
                    // Reloading for the picked user rebuilds the rows, and selections made for the
                    // previous person are dropped.
                    applyRequest.loadBorrowApplys(userId, groupNumber, createWeakResponseListener());
                }
            });
        } else if (R.id.return_time_layout == id) {
            if (!datePicker.isShowing()) {
                datePicker.show();
            }
        } else if (R.id.group == id) {
            CheckableLinearLayout cl = (CheckableLinearLayout) v;
            // The row flips its own check state, and the record's membership in selectedApplys
            // flips with it. The tag is the object the row was built from, so membership follows
            // that object.
            cl.setChecked(!cl.isChecked());
            AssetBorrowInfo apply = (AssetBorrowInfo) v.getTag();
            if (selectedApplys.contains(apply)) {
                selectedApplys.remove(apply);
            } else {
                selectedApplys.add(apply);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = GroupSession.getGroupId2();
        groupType = GroupSession.getGroupType();
        groupName = GroupSession.getGroupName();
        groupNumber = GroupSession.getGroupNumber();
        messageType = "130501";
        // "category_type" is the same key that createIntent puts on the intent.
        categoryType = args.getString("category_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, String.format(getString(R.string.add_option_fmt), categoryType));
        UIAction.setHeaderTitle(view, R.string.v_book_borrow);
        returnPersonText = UIAction.initItem(view, R.id.return_person_layout, R.string.return_per, this, false);
        returnTimeText = UIAction.initItem(view, R.id.return_time_layout, R.string.return_time, this, false);

        // Record rows are added to this container by handleResponse.
        applysContainer = (LinearLayout) view.findViewById(R.id.in_borrow_container);

        datePicker = (DatePicker) view.findViewById(R.id.picker);
        datePicker.setPickerEventListener(this);
        // The picker starts at the current time and stays hidden until the return-time row is
        // tapped.
        datePicker.setDate(new Date());
        datePicker.hide();
    }

    @Override
    public void showFooterPanel(int id) {
        super.showFooterPanel(id);
        // The null check covers calls made before onViewCreated has found the picker.
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Replies other than the borrow-record list go to the base class.
        if (requestId != 1336) {
            super.handleResponse(response);
            return;

        }

        dismissLoading();
        AssetBorrowInfo apply = (AssetBorrowInfo) response.getData();
        List<AssetBorrowInfo> list = apply.applys;
        // Old rows and selections are cleared together before the list is rebuilt. For example,
        // two checked records of user A are gone once user B's reply arrives.
        if (applysContainer.getChildCount() > 0) {
            applysContainer.removeAllViews();
        }
        selectedApplys.clear();
        // An empty or missing list leaves the container empty, with nothing to select.
        if (Utility.isEmpty(list)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (AssetBorrowInfo a : list) {
            // The row is inflated without being attached so it can be set up before addView. The
            // tag lets onClick get the record back from the clicked row.
            CheckableLinearLayout child = (CheckableLinearLayout) inflater.inflate(R.layout.pref_item_with_check, applysContainer, false);
            child.setCheckableChild((Checkable) child.findViewById(R.id.checkbox));
            ((TextView) child.findViewById(R.id.key)).setText(a.modelName);
            ((TextView) child.findViewById(R.id.value)).setText(a.serialNumber);
            child.setOnClickListener(this);
            child.setTag(a);
            applysContainer.addView(child);
        }
    }

    public static Intent createIntent(Context context, String category_type) {
        return NormalActivityUtil.newIntent(context, PublishAssetsReturnFragment.class).
                putExtra("category_type", category_type);
    }

    @Override
    protected Message buildMessage(boolean showWarning) {
        String returnPerson = returnPersonText.getText().toString();
        if (validateInputRes(returnPerson, 1, R.string.return_per)
                || validateInputRes(returnDate, 1, R.string.return_time)
                || validateInputRes(selectedApplys, 1, R.string.v_book_borrow)) {
            return null;
        }
        // Unlike the borrow form, this message is built from scratch, so type, group, sender and
        // ref id are all set here.
        Message msg = new Message();
        msg.setMsgType("2");
        msg.setType(messageType);
        msg.setGroupId(groupNumber);
        Utility.fillMessageSender(msg);
        msg.setRefId(MessageManager.getMessage());

        AssetBorrowInfo info = new AssetBorrowInfo();
        info.userId = userId;
        String date = DateUtils.formatServerTime(getActivity(), returnDate);
        // info.applys is the selection list itself, so the loop writes into the selected records.
        // For example, records with ids 7 and 9 get borrowId 7 and 9 and the same giveBackTime.
        info.applys = selectedApplys;
        for (AssetBorrowInfo b : info.applys) {
            b.giveBackTime = date;
            b.borrowId = b.id;
        }

        msg.setMsgJson(JsonUtils.getGson().toJson(info));
        return msg;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.assets_return_layout;
    }
}

/*
 * Shows a group's approval chain in a SelectManagerGroup and lets subclasses load and submit it.
 * onCreate reads the group id, number and name from the arguments. onViewCreated binds the list
 * and registers this fragment as its event listener. onActivityCreated runs initFragment, creates
 * approveLoader and then calls loadApproveData, so a subclass can rely on all three being ready
 * there. An add request from one approval level opens the multi-select member picker, and its JSON
 * result is stamped with that level and appended to the same view; the title-bar OK button
 * flattens the members of selectedItems into one list for onMembersCollected.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class BaseApproveListFragment extends cn.soldalix.groups.ui.base.BaseFragment
        implements SelectManagerView.SelectEventListener {
    /**
     * Bound in onViewCreated, so setApproveData must not be called before the view exists.
     */
    protected SelectManagerGroup approveList;
    protected String groupNumber;
    protected String groupId;
    protected String groupName;
    /**
     * Only collectSelectedMembers reads this list. While it is empty, the OK button still calls
     * onMembersCollected, with an empty list.
     */
    protected List<SelectManagerGroup.GroupItem> selectedItems = new ArrayList<>();
    /**
     * The level view that last asked to add members. The picker result in onActivityResult is
     * stamped with this view's level and appended to it.
     */
    protected SelectManagerView selectView;
    /**
     * Created in onActivityCreated just before loadApproveData runs.
     */
    protected TeacherManager approveLoader;
    protected abstract void loadApproveData();
    /**
     * Called after each accepted picker result, even when the returned JSON was empty or could not
     * be parsed.
     */
    protected void onSelectionChanged(SelectManagerView approvalLayout) {

    }
    /**
     * Receives every member of selectedItems in item order, after onMemberAdded has seen each one.
     */
    public void onMembersCollected(List<GroupRelationInfo> list) {

    }

    /**
     * 选择完一个成员后的回调。此时成员并没有被添加到列表中
     */
    protected void onMemberAdded(GroupRelationInfo member) {

    }

    /**
     * Hook run in onActivityCreated before the approvers are loaded.
     */
    protected void initFragment() {

    }
    @Override
    protected int getLayoutResId() {
        return R.layout.base_leave_approve_list_fragment;
    }

    /**
     * Collects the user ids already in the requesting view, as strings of getUserId2, and passes
     * them to the member picker. A null or empty member list sends an empty id list. Request code
     * 16386 is the one matched in onActivityResult.
     */
    @Override
    public void onAddRequested(SelectManagerView approvalLayout, int level) {
        selectView = approvalLayout;
        ArrayList<String> userIds = new ArrayList<>();
        List<SelectManagerView.Member> list = selectView.getDatas();
        if (Utility.isCollectionNotEmpty(list)) {
            for (SelectManagerView.Member member : list) {
                userIds.add(String.valueOf(member.getUserId2()));
            }
        }
        Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, null, userIds);
        GroupMembers.putSelectType(intent, 1);
        GroupMembers.putShowSelectAll(intent, false);
        startActivityForResult(intent, 16386);
    }

    /**
     * Tapping a member in a level view removes it from that view by its user id.
     */
    @Override
    public void onMemberSelected(SelectManagerView approvalLayout, SelectManagerView.Member member) {
        approvalLayout.removeMember(member.getUserId2());
    }

    @Override
    protected void onRightImageButtonClick(View view, int id) {
        collectSelectedMembers(view, id);
    }

    public void setApproveData(List<SelectManagerGroup.GroupItem> data) {
        approveList .setData(data);
    }

    /**
     * With no scheduler set, the chain runs on the calling thread, so onMembersCollected fires
     * before this method returns.
     */
    protected void collectSelectedMembers(final View v, final int requestCode) {
        Observable.fromIterable(selectedItems)
                .flatMap(new io.reactivex.functions.Function<SelectManagerGroup.GroupItem, ObservableSource<SelectManagerView.Member>>() {
                    @Override
                    public ObservableSource<SelectManagerView.Member> apply(SelectManagerGroup.GroupItem item) throws Exception {
                        return Observable.fromIterable(item.members);
                    }
                }).collect(new Callable<List<GroupRelationInfo>>() {
            @Override
            public List<GroupRelationInfo> call() throws Exception {
                return new ArrayList<>();
            }
        }, new io.reactivex.functions.BiConsumer<List<GroupRelationInfo>, SelectManagerView.Member>() {
            @Override
            public void accept(List<GroupRelationInfo> list, SelectManagerView.Member member)
                    throws Exception {
                // Each member must be a GroupRelationInfo; any other Member type makes this cast
                // throw.
                GroupRelationInfo relationInfo = (GroupRelationInfo) member;
                onMemberAdded(relationInfo);
                list.add(relationInfo);
            }
        }).subscribe(new io.reactivex.functions.Consumer<List<GroupRelationInfo>>() {
            @Override
            public void accept(List<GroupRelationInfo> list) throws Exception {
                onMembersCollected(list);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initFragment runs before the loader is created, so it cannot use approveLoader.
        initFragment();
        approveLoader = new TeacherManager(getAppContext());
        loadApproveData();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving while the fragment is not added are dropped.
        if(!isAdded())
            return;
        // Cancelled or failed results go to the base class untouched.
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 16386: {
                // The picker returns the chosen members as a JSON array under "text". The
                // TypeToken keeps the ArrayList<GroupRelationInfo> element type for Gson.
                String text = data.getStringExtra("text");
                Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                }.getType();
                ArrayList<GroupRelationInfo> list = null;
                // A parse failure is only logged and leaves list null, which skips the append
                // below.
                try {
                    list = (ArrayList<GroupRelationInfo>) JsonUtils.getGson().fromJson(text, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Utility.isCollectionNotEmpty(list)) {
                    for (GroupRelationInfo groupRelationInfo : list) {
                        // Each picked member takes the level of the view it was added to; for
                        // example, picks made from a level-2 view get approveOrder 2.
                        groupRelationInfo.approveOrder = selectView.getLevel();
                    }
                    selectView.appendMembers(new ArrayList<SelectManagerView.Member>(list));

                }
                onSelectionChanged(selectView);
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: a fragment created without them fails here on the null Bundle.
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        groupId = args.getString("group_id");
        groupName = args.getString("group_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        approveList = (SelectManagerGroup) view.findViewById(R.id.approve_list);
        approveList.setEventListener(this);
        // Puts the ic_ok button in the title bar, with this fragment passed as its handler.
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }
}

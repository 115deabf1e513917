/*
 * Lets the current user pick a category for one staff-archive entry and saves it. A tap in
 * onItemClick shows a loading dialog and calls submitSelectedCategory. That method builds a member
 * with the category name and id, wraps its JSON as the data of a user entry for the current user,
 * and sends it through TeacherManager. A reply to request 11012 with code 1 sends a "refresh_list"
 * local broadcast and finishes; any other code shows the server message.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StaffArchive;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("SelectTeacherBaseInfoFragment")
public class SelectTeacherBaseInfoFragment extends SelectCategoryBaseFragment {
    /**
     * Set from the "id" argument in onViewCreated; Bundle.getLong gives 0 when the key is missing.
     */
    private Long itemId;
    /**
     * Created in onViewCreated, so submissions only work after the view exists.
     */
    private TeacherManager memberService;

    /**
     * 提交所选分类
     * @param category 分类
     */
    private void submitSelectedCategory(CategoryResp.Category category) {
        StaffArchive staffArchive = new StaffArchive();
        StaffArchive.StaffMember member = new StaffArchive.StaffMember();
        // The same raw list is used twice: first it holds the member, then it is cleared and holds
        // the user entry.
        ArrayList items = new ArrayList<>(1);
        if (itemId != null) {
            member.setId(itemId);
        }
		member.setName(category.getName());
        member.setCategoryId(category.getId());
        items.add(member);
        String partId = getPartId();
        // getPartId() must not return null here; the value "135" puts the member in the extra
        // members list, and any other value puts it in the members list.
        if (partId.equals("135")) {
            staffArchive.setExtraMembers(items);
        } else {
            staffArchive.setMembers(items);
        }


        String js = staffArchive.toJson();

        // StaffMember is used as a UserDetail entry whose id is the current user and whose data is
        // the archive JSON.
        UserInfoWrapper.UserDetail performance = new StaffArchive.StaffMember();
        // The current user id must be numeric, or Long.valueOf throws.
        performance.setId(Long.valueOf(getCurrentUserId()));
        performance.setData(js);
        items.clear();
        items.add(performance);
        StaffArchive archive = new StaffArchive();
        archive.setUsers(items);
        memberService.modifyTeacher(archive, new WeakRefResponseListener(this));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category c = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (c != null) {
            initHandler();
            showLoadingRes(R.string.submitting_data, false);
            submitSelectedCategory(c);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemId = getArguments().getLong("id");

        UIAction.setSubTitleText(this, UserInfo.getInstance().getName());
        memberService = new TeacherManager(getActivity().getApplicationContext());
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 11012: {
                // The dialog is closed before checking the result, so it goes away on both success
                // and failure.
                dismissLoading();
                StaffArchive staffArchive = (StaffArchive) response.getData();
                if (staffArchive != null && staffArchive.getCode() == 1) {
                    Intent intent = new Intent();
                    intent.setAction("refresh_list");
                    LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                    finishWithResult(new Intent());
                } else {
                   UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }

            default: {
                super.handleResponse(response);
                break;
            }
        }
    }
}

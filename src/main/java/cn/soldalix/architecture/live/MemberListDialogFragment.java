package cn.soldalix.architecture.live;

import android.os.Bundle;

import cn.soldalix.architecture.cloud_classroom.dialog.UserListDialog;

/**
 * 直播成员列表
 * <p>
 * The member list of a live lesson: the same dialog as the cloud classroom's.
 */
public class MemberListDialogFragment extends UserListDialog {

    public static MemberListDialogFragment newInstance() {
        Bundle args = new Bundle();
        MemberListDialogFragment fragment = new MemberListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
}

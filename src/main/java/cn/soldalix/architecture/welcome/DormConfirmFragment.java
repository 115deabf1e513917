package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A teacher confirms, after scanning a freshman's code, that the freshman moved into the dormitory of a publication (type 1356).
 */
@FragmentName("DormConfirmFragment")
public class DormConfirmFragment extends ClothingConfirmFragment {

    public static Intent createIntent(Context context, String publishId, String studentId, String teacherId, String studentName) {
        return putArgs(NormalActivity.createIntent(context, DormConfirmFragment.class), publishId, studentId, teacherId, studentName);
    }

    @Override
    protected String getMessageType() {
        return "1356";
    }

    @Override
    protected int getTitleResId() {
        return R.string.dorm_confirm_title;
    }
}

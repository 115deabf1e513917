/*
 * Shows the floors of a dormitory building to a student, reusing the parent's list, with full
 * floors marked unavailable and not selectable. Picking an open floor opens the floor detail
 * screen with request code 1. When that screen returns OK, its result Intent is passed up
 * unchanged, so the choice travels back to whoever opened this screen.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.uc.dorm.FloorList;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 寝室情况
 */
@FragmentName("StudentDormitoryBuildIngDetailFragment")
public class StudentDormitoryBuildingDetailFragment extends TeacherDormitoryBuildingDetailFragment {

    public static Intent newIntent(Context context, String dormitoryId, String msgId) {
        Intent i = BaseFragment.createIntent(context, StudentDormitoryBuildingDetailFragment.class);
        // The extras are injected with the parent class as the target type, not this subclass.
        AutowireUtils.injectIntentExtras(i, TeacherDormitoryBuildingDetailFragment.class, dormitoryId, msgId);
        return i;
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, FloorList.Floor item) {

        // 已住满的楼层不可选
        if (item.getBedCount() <= item.getUsedCount()) {
            helper.setText(R.id.value, R.string.dormitory_un_enable);
            helper.getView(R.id.arrow).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.arrow).setVisibility(View.VISIBLE);
            super.convert(helper, item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result is dropped entirely; even the parent's handling is skipped.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                finishWithResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        FloorList.Floor item = (FloorList.Floor) adapter.getItem(position);
        if (item == null) {
            return;
        }

        // This is the same fullness rule as in convert, so rows shown as unavailable ignore taps.
        if (item.getBedCount() <= item.getUsedCount()) {
            return;
        }

        // mPublishId and mMsgId are inherited from the parent and passed along with the floor's
        // name and id.
        Intent intent = StudentDormitoryFloorDetailFragment.createIntent(
                getActivity(),
                item.getName(),
                mPublishId,
                String.valueOf(item.getId()),
                mMsgId);
        startActivityForResult(intent, 1);
    }

    @Override
    protected int getTitleResId() {
        return R.string.dormitory_select_title;
    }
}

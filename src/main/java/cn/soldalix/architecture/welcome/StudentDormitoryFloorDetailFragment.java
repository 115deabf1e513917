/*
 * Shows a floor's dormitories to a boarding student, blocks the full ones, and opens the bed
 * picker for a dorm that has room. It reuses the teacher floor screen's list and fields and
 * overrides only the title, the row binding, the click and the result handling. When the bed pick
 * started with request code 1 returns OK, its data goes straight back to this screen's caller.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.uc.dorm.DormList;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 宿舍信息(住宿生)
 */
@FragmentName("StudentDormitoryFloorDetailFragment")
public class StudentDormitoryFloorDetailFragment extends TeacherDormitoryFloorDetailFragment {

    /**
     * The intent targets this class, but the extras are injected against the parent class, whose
     * fields this screen inherits.
     */
    public static Intent createIntent(Context context, String subTitle, String title, String msgId, String placeId) {
        Intent intent = BaseFragment.createIntent(context, StudentDormitoryFloorDetailFragment.class);
        AutowireUtils.injectIntentExtras(intent, TeacherDormitoryFloorDetailFragment.class, subTitle, title, msgId, placeId);
        return intent;
    }

    @Override
    protected int getTitleResId() {
        return R.string.dormitory_select_title;
    }

    @Override
    protected void convertItem(BaseRVHolderWrapper helper, DormList.Dorm item) {
        // A dorm counts as full when used reaches total, e.g. total 4 and used 4. The arrow is
        // hidden but keeps its space in the row.
        if(item.getTotal() <= item.getUsed()){
            helper.setText(R.id.value, R.string.dormitory_un_enable);
            helper.getView(R.id.arrow).setVisibility(View.INVISIBLE);
        }else {
            super.convertItem(helper, item);
            // The arrow is set back to visible because a recycled row may last have shown a full
            // dorm.
            helper.getView(R.id.arrow).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1:
                finishWithResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DormList.Dorm item = (DormList.Dorm) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // This is the same fullness test as in convertItem, so tapping a row shown as full does
        // nothing.
        if(item.getUsed() >= item.getTotal()){
            return;
        }
        // Nulls become empty, so a subtitle "Block A-" and a dorm name "301" give "Block A-301".
        String text = StringUtils.nullToEmpty(mSubTitle) + StringUtils.nullToEmpty(item.getDormName());
        startActivityForResult(StudentSelectDormFragment.createIntent(getActivity(), text,
                String.valueOf(item.getDormId()), mPublishId, mMsgId), 1);
    }

}

package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 电子笔书写记录
 * <p>
 * Opened from the publish footer: the user writes a message with the bound pen and the pages
 * drawn here are handed back as the screen's result (the card id, the pen's address and the last
 * page).
 */
@FragmentName("VcVPenDataRecordFragment")
public class VcVPenDataRecordFragment extends DisplayVPenDataFragment {

    public static Intent newIntent(Context context, String cardId, String userId, String address, Boolean editable) {
        return fillIntent(BaseFragment.createIntent(context, VcVPenDataRecordFragment.class), cardId, userId, address,
                editable != null && editable);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.hw_pen_record);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            Intent data = new Intent();
            data.putExtra("text", mCardId);
            data.putExtra("address", mAddress);
            if (mPageId != null) {
                data.putExtra("number1", mPageId);
            }
            finishWithResult(data);
        } else {
            super.onClick(v);
        }
    }
}

/*
 * Lists a dormitory's beds for a student, marks the taken ones, and lets the student claim a free
 * bed after a confirm dialog. Confirming builds a BedInfo from the screen's publish and message
 * ids and the signed-in user, then sends it through DormitoryRequestSender. handleResponse has its
 * own branch for request id 143367 and leaves every other response to TeacherDormDetailFragment.
 * On success it may open StudentDormConfirmFragment, and it then closes this screen with a result.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries.Message2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.uc.dorm.BedInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.DormitoryRequestSender;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 宿舍信息
 */
@FragmentName("StudentSelectDormFragment")
public class StudentSelectDormFragment extends TeacherDormDetailFragment {

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 143367) {
            super.handleResponse(response);
        } else {
            // Loading is dismissed before the checks, so it also closes when the reply is an
            // error.
            dismissLoading();
            BaseResp2 br = (BaseResp2) response.getData();

            // A missing body, or any code other than 1, shows the error and leaves this screen
            // open.
            if (null == br || br.getCode() != 1) {
                showResponseError(response);
                return;
            }
            // Looks up the stored message for mMsgId in the current group's message store, for the
            // current user.
            Message2 message2 = Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(GroupSession.getGroupNumber()), mMsgId, getCurrentUserId());
            // When no stored message is found, the confirm screen is skipped, but this screen
            // still finishes.
            if (message2 != null) {
                GroupMessage message = new GroupMessage();
                message.setMsgId(message2.getMsgId());
                message.setCategoryId(message2.getCId());
                message.setMsgJson(message2.getMJson());
                message.setType(message2.getType());
                // The message is passed to the confirm screen as a single JSON string.
                Intent intent = StudentDormConfirmFragment.createIntent(getActivity(), Utility.toJsonString(message));
                startActivity(intent);
            }
            finishWithResult(new Intent());
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.dormitory_select_title;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BedInfo.Bed item = (BedInfo.Bed) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // A bed is free only when its user id is null or 0. The null check comes first so that
        // unboxing cannot fail.
        if(item.getUserId() != null && item.getUserId() != 0){
            showToastText(R.string.student_dormitory_un_enable);
            return;
        }
        showConfirmDialog(item);
    }

    /**
     * As in the floor screen, the extras are keyed by the parent class, whose fields this one
     * inherits.
     */
    public static Intent createIntent(Context context, String subTitle, String title, String msgId, String placeId) {
        Intent intent = BaseFragment.createIntent(context, StudentSelectDormFragment.class);
        AutowireUtils.injectIntentExtras(intent, TeacherDormDetailFragment.class, subTitle, title, msgId, placeId);
        return intent;
    }

    private void showConfirmDialog(final BedInfo.Bed item) {
        final AlertDialogExt dialog = UIAction.createCustomDialog(getActivity());
        dialog.setMessage(getString(R.string.dormitory_confirm_title, String.valueOf(item.getBedNo())));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showLoadingRes(R.string.submitting_data, false);
                BedInfo bedInfo = new BedInfo();
                // Long.parseLong throws NumberFormatException if mPublishId, the current user id
                // or mMsgId is null or not numeric.
                bedInfo.setPublishId(Long.parseLong(mPublishId));
                bedInfo.setBedId(item.getId());
                bedInfo.setUserId(Long.parseLong(getCurrentUserId()));
                bedInfo.setGroupId(GroupSession.getGroupNumber());
                bedInfo.setUserName(UserInfo.getInstance().getUserName());
                bedInfo.setMsgId(Long.parseLong(mMsgId));
                bedInfo.setConfirmStatus("1");
                new DormitoryRequestSender(getAppContext()).send(bedInfo, createWeakResponseListener());
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        dialog.setDialogType(-1);
        dialog.setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, BedInfo.Bed item) {
        helper.setText(R.id.key, getString(R.string.bed_no_fmt, item.getBedNo()));
        ((TextView) helper.getView(R.id.value)).setGravity(Gravity.RIGHT);
        // This is the same taken-bed test as in onItemClick, so the rows labelled as taken are the
        // ones that only show a toast.
        if(item.getUserId() != null && item.getUserId() != 0){
            helper.setText(R.id.value, R.string.student_dormitory_un_enable);
        }else {
            // A null description becomes empty, so the text then starts with "|" followed by the
            // formatted price.
            helper.setText(R.id.value, StringUtils.nullToEmpty(item.getDescription()) + "|" + getString(R.string.bed_price_fmt, String.valueOf(item.getPrice())));
        }
    }

}

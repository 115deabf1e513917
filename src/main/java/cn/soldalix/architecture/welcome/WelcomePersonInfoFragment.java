/*
 * Shows one person's admission profile as read-only rows. The person id comes from the "userId"
 * extra. onActivityCreated derives a remote id from the current user and the group number, closes
 * the screen when that id is empty, and otherwise queries the person's data. The reply reaches
 * handleResponse, which fills the rows on code 1 or shows the error. The rows are bound in
 * onViewCreated, which runs before onActivityCreated, so they exist before the query is sent.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AdmissionManager;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionUserResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

/**
 * 人员信息
 */
@FragmentName("WelcomePersonInfoFragment")
public class WelcomePersonInfoFragment extends BaseFragment {

    private ScaleFixedImageView avatarView;
    private TextView nameView;
    private TextView numberView;
    private TextView mobileView;
    private TextView idCardView;
    private TextView departmentView;
    private TextView professionalView;
    private TextView classView;
    private TextView dormitoryView;
    /**
     * Set from the "userId" extra that newIntent packs through AutowireUtils; it is sent with the
     * query to pick which person is shown.
     */
    @SimpleAutowire("userId")
    String mPersonId;


    public static Intent newIntent(Context context,String userId) {
        Intent localIntent = BaseFragment.createIntent(context, WelcomePersonInfoFragment.class);
        AutowireUtils.injectIntentExtras(localIntent,WelcomePersonInfoFragment.class,userId);
        return localIntent;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only request 139269 is handled here. Its reply counts as a success only when it is
        // non-null and has code 1; anything else takes the error path.
        if (requestId == 139269) {
            AdmissionUserResp resp = (AdmissionUserResp)response.getData();
            if (resp != null && resp.getCode()== 1) {
                showPersonInfo(resp.getObj());
                return;
            }
            showResponseError(response);
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The remote id depends on the current user and the session's group number. An empty
        // result means no query can be made, so the screen closes instead.
        String enctrypteAdmissionId = Utility.getRemoteId(getActivity(),getCurrentUserId(), GroupSession.getGroupNumber());
        if (StringUtils.isEmpty(enctrypteAdmissionId)) {
            finishSelf();
            return;
        }
        // A new manager is created for this single query, which pairs the remote id with the
        // person id.
        AdmissionManager manager = new AdmissionManager(getAppContext());
        manager.queryAdmissionUserInfo(enctrypteAdmissionId,mPersonId,createWeakResponseListener());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dormitory_person_info;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this,R.string.person_info_title);
        // The avatar row is set up by hand with its key label and image view. Its arrow is made
        // INVISIBLE, which keeps the arrow's space in the layout.
        View avatarItem = view.findViewById(R.id.avatar_item);
        ((TextView) avatarItem.findViewById(R.id.key)).setText(R.string.report_form_avatar);
        avatarView = (ScaleFixedImageView)avatarItem.findViewById(R.id.icon);
        avatarItem.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
        // Each helper call takes a row id and its label resource and returns the value TextView
        // that showPersonInfo fills later.
        nameView = UIAction.setItemValueRightAligned(view,R.id.name_item,R.string.report_form_name);
        numberView = UIAction.setItemValueRightAligned(view,R.id.number_item,R.string.report_form_number);
        mobileView = UIAction.setItemValueRightAligned(view,R.id.mobile_item,R.string.report_form_mobile);
        idCardView = UIAction.setItemValueRightAligned(view,R.id.id_card_item,R.string.report_form_id_card);
        departmentView = UIAction.setItemValueRightAligned(view,R.id.department_item,R.string.report_form_department);
        professionalView = UIAction.setItemValueRightAligned(view,R.id.professional_item,R.string.report_form_professional);
        classView = UIAction.setItemValueRightAligned(view,R.id.class_item,R.string.report_form_class);
        dormitoryView = UIAction.setItemValueRightAligned(view,R.id.dormitory_item,R.string.report_form_dormitory);
    }

    /**
     * A null user leaves all rows as they are. Otherwise every text row is overwritten, each value
     * passing through StringUtils.nullToEmpty first, and the avatar is loaded last.
     */
    private void showPersonInfo(AdmissionUserResp.AdmissionUser obj) {
        if (obj == null) {
            return;
        }
        nameView.setText(StringUtils.nullToEmpty(obj.getUserName()));
        numberView.setText(StringUtils.nullToEmpty(obj.getStudentNo()));
        mobileView.setText(StringUtils.nullToEmpty(obj.getMobile()));
        idCardView.setText(StringUtils.nullToEmpty(obj.getIdCard()));
        departmentView.setText(StringUtils.nullToEmpty(obj.getDepartment()));
        professionalView.setText(StringUtils.nullToEmpty(obj.getSpecialty()));
        classView.setText(StringUtils.nullToEmpty(obj.getClassName()));
        dormitoryView.setText(StringUtils.nullToEmpty(obj.getDorm()));
        ImageLoaderUtils.displayImage(avatarView,obj.getUserAvatar());
    }
}

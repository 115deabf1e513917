/*
 * Loads one apply by its id, shows its group's name and description with its audit state, and
 * sends the reviewer's verdict back. The id, applicant and text arrive as autowired fields.
 * onActivityCreated starts the detail request, and handleResponse binds the group it returns. The
 * agree and disagree buttons are visible only while the state is waiting, and they post that same
 * group with a new audit state. A successful verdict closes the screen with an empty result
 * intent; other request ids go to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.soldalix.SimpleAutowire;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * One apply to create a class or a group (the "approveGroup" notice): the apply's group, loaded
 * by its id (GroupManager.getApplyDetail, request 330), with agree and disagree while it waits for
 * the audit (GroupManager.approveGroupAndClass, request 331). The notice's title is the applicant
 * and its text the sub title.
 */
@FragmentName("ClassAndGroupApplyDetailFragment")
public class ClassAndGroupApplyDetailFragment extends BaseFragment {

    /** Audit states of the apply's group (GroupInfo.isAudit). */
    static final int AUDIT_WAITING = 0;
    /**
     * These are the verdicts submitAudit can send; the same values decide what bindApply shows.
     */
    static final int AUDIT_AGREED = 1;
    static final int AUDIT_DISAGREED = 2;

    /**
     * Request ids that handleResponse uses to tell the detail reply from the verdict reply.
     */
    private static final int REQUEST_DETAIL = 330;
    private static final int REQUEST_APPROVE = 331;

    /** The apply's id; the notice hands it under the group number key. */
    @SimpleAutowire(value = "group_number")
    public String mApplyId;

    /**
     * Filled from the title extra; onViewCreated puts it in the sub title bar.
     */
    @SimpleAutowire(value = "title")
    public String mTitle;

    /**
     * Filled from the sub_title extra and shown in the apply_text view.
     */
    @SimpleAutowire(value = "sub_title")
    public String mSubTitle;

    /**
     * Null until a detail reply is bound; submitAudit ignores taps before that.
     */
    private GroupInfo applyGroup;
    private TextView nameView;
    private TextView descView;
    private TextView resultView;
    private View actionsView;

    /** The values go to the keys of the autowire list in order: group_number, title, sub_title. */
    public static Intent newIntent(Context context, String applyId, String title, String subTitle) {
        Intent intent = BaseFragment.createIntent(context, ClassAndGroupApplyDetailFragment.class);
        // The three values must stay in the order of the autowired keys, or a value lands under
        // the wrong key.
        AutowireUtils.injectIntentExtras(intent, ClassAndGroupApplyDetailFragment.class, applyId, title, subTitle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.class_group_apply_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.class_group_apply_detail_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(mTitle));
        ((TextView) view.findViewById(R.id.apply_text)).setText(StringUtils.nullToEmpty(mSubTitle));
        nameView = (TextView) view.findViewById(R.id.apply_group_name);
        descView = (TextView) view.findViewById(R.id.apply_group_desc);
        resultView = (TextView) view.findViewById(R.id.audit_result);
        actionsView = view.findViewById(R.id.apply_actions);
        view.findViewById(R.id.agree).setOnClickListener(this);
        view.findViewById(R.id.disagree).setOnClickListener(this);
        // Hidden until bindApply finds the apply still waiting, so no verdict can be sent before
        // the group is known.
        actionsView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an id no request is made, and the screen only says the apply is missing.
        if (StringUtils.isEmpty(mApplyId)) {
            resultView.setText(R.string.class_group_apply_missing);
            return;
        }
        showLoadingRes(R.string.loading_data, true);
        initHandler();
        new GroupManager(getAppContext()).getApplyDetail(mApplyId, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agree) {
            submitAudit(AUDIT_AGREED);
        } else if (id == R.id.disagree) {
            submitAudit(AUDIT_DISAGREED);
        } else {
            // A click on any other view goes to the base class.
            super.onClick(v);
        }
    }

    private void submitAudit(int state) {
        GroupInfo group = applyGroup;
        if (group == null) {
            return;
        }
        // The verdict is written into the loaded group itself, which then goes out wrapped in a
        // GroupResp.
        group.setIsAudit(state);
        GroupResp resp = new GroupResp();
        resp.setGroup(group);
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        new GroupManager(getAppContext()).approveGroupAndClass(resp, new WeakRefResponseListener(this));
    }

    private void bindApply(GroupInfo group) {
        applyGroup = group;
        nameView.setText(StringUtils.nullToEmpty(group.getName()));
        descView.setText(StringUtils.nullToEmpty(group.getDescription()));
        Integer audit = group.getIsAudit();
        // A null state counts as waiting. Only waiting (0) shows the buttons. A state of 2 hides
        // them and shows the disagreed text, and an unknown value such as 5 hides them but shows
        // the waiting text.
        int state = audit == null ? AUDIT_WAITING : audit;
        actionsView.setVisibility(state == AUDIT_WAITING ? View.VISIBLE : View.GONE);
        if (state == AUDIT_AGREED) {
            resultView.setText(R.string.class_group_apply_agreed);
        } else if (state == AUDIT_DISAGREED) {
            resultView.setText(R.string.class_group_apply_disagreed);
        } else {
            resultView.setText(R.string.class_group_apply_waiting);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == REQUEST_DETAIL) {
            dismissLoading();
            GroupResp resp = (GroupResp) response.getData();
            // A failed call, a code other than 1, or a reply without a group each show the error
            // and the missing text, and the buttons stay hidden.
            if (resp == null || resp.getCode() != 1 || resp.getGroup() == null) {
                UIAction.showResponseMessage(this, getActivity(), response, R.string.class_group_apply_missing);
                resultView.setText(R.string.class_group_apply_missing);
                return;
            }
            bindApply(resp.getGroup());
        } else if (requestId == REQUEST_APPROVE) {
            dismissLoading();
            BaseResp2 resp = (BaseResp2) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            // The empty intent only tells the caller that the verdict succeeded.
            finishWithResult(new Intent());
        } else {
            super.handleResponse(response);
        }
    }
}

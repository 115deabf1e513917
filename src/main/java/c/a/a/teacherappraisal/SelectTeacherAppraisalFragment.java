/*
 * Lists the targets of a teacher appraisal and opens the answering screen for one of them.
 * onActivityCreated builds the TeacherManager and requests the appraisal (request 11011).
 * handleResponse keeps the reply, takes its title and fills the RankAdapter, while the fragment
 * itself supplies each row's title, status text and avatar URL. A row click sends the shared
 * question JSON and the current user's earlier answers to TeacherAppraisalFragment, and an OK
 * result from that screen reloads the list.
 */
package c.a.a.teacherappraisal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.AppraisalResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.PrefItemAdapter;
import cn.soldalix.groups.ui.adapter.RankAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择老师考评
 */
@FragmentName("SelectTeacherAppraisalFragment")
public class SelectTeacherAppraisalFragment extends BaseListFragment implements PrefItemAdapter.ItemTitle,
        PrefItemAdapter.ItemDescription, RankAdapter.IconProvider {

    private TeacherManager requester;

    private String msgId;

    /**
     * Set from every 11011 reply before its code is checked, so it can hold a failed reply; it
     * stays null until the first reply arrives, which onItemClick checks.
     */
    private AppraisalResp appraisalInfo;

    /**
     * Built once on the first row click and reused afterwards; a reload does not clear it.
     */
    private String selfAnswerJson = null;

    private RankAdapter adapter;

    private String title;

    private String userId;

    /**
     * Wraps only the question list of appraisalInfo in a fresh Appraisal and serialises that, so
     * the JSON carries the questions without the rest of the reply.
     */
    private String buildSelfAnswerJson() {

        if (selfAnswerJson == null) {
            List<AppraisalResp.Appraisal.AppraisalQuestion> list = appraisalInfo.getAppraisal()
                    .getQuestions();
            AppraisalResp.Appraisal appraisal = new AppraisalResp.Appraisal();
            appraisal.setQuestions(list);
            selfAnswerJson = appraisal.toJson();
        }
        return selfAnswerJson;
    }

    /**
     * 老师考评基本信息
     */
    private void requestAppraisalData() {
        // 11011,加载老师考评基本信息
        requester.loadAppraisalTeacher(msgId, userId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; they are dropped then.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 11011) {
            appraisalInfo = (AppraisalResp) response.getData();
            // Code 1 means success; a null reply or any other code shows the response message and
            // leaves the list as it was.
            if (appraisalInfo == null || appraisalInfo.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }

            AppraisalResp.Appraisal appraisal = appraisalInfo.getAppraisal();
            if (appraisal != null) {
                title = appraisal.title;
                appraisal.isSelfAppraisal();
                appraisal.isSelfVisible();
            }

            List<AppraisalResp.AppraisalTarget> list = appraisalInfo.getTargetList();
            // An empty or missing target list returns before super.handleResponse, keeping the
            // previous rows.
            if (list == null || list.isEmpty()) {
                return;
            }
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }

        super.handleResponse(response);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        msgId = data.getString("msg_id");
        userId = data.getString("userId");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new RankAdapter();
        adapter.setIconProvider(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        getListView().setAdapter(adapter);
    }

    @Override
    protected int getTitleResId() {
        return R.string.teacher_appraisal_choose_title;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Created here, before requestAppraisalData, which needs it.
        requester = new TeacherManager(getActivity().getApplicationContext());
        requestAppraisalData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (appraisalInfo == null) {
            return;
        }

        // Called for its side effect of filling selfAnswerJson, which the intent below reads.
        buildSelfAnswerJson();
        AppraisalResp.AppraisalTarget target = (AppraisalResp.AppraisalTarget) parent.getItemAtPosition(position);
        List<AppraisalResp.Appraisal.AppraisalQuestion> list = target.getAnswers();

        List<AppraisalResp.Appraisal.AppraisalQuestion> mine = new ArrayList<AppraisalResp.Appraisal.AppraisalQuestion>();

        // 只保留当前用户自己的答案
        if (Utility.isCollectionNotEmpty(list)) {
            for (AppraisalResp.Appraisal.AppraisalQuestion question : list) {
                // Keeps answers whose userId equals the current user: with answers by u1, u2, u1
                // and userId u1, the first and third are kept.
                if (question.userId.equals(userId)) {
                    mine.add(question);
                }
            }
        }

        String thisTitle = title;

        Intent intent = TeacherAppraisalFragment.createIntent(getActivity(),
                selfAnswerJson, thisTitle, target.getName(), target.getId(), userId);

        // The extra is put only when the user has earlier answers; otherwise the intent goes
        // without it.
        if (Utility.isCollectionNotEmpty(mine)) {
            intent.putExtra("self_answer_json", JsonUtils.getGson().toJson(mine));
        }

        // Request code 1 is what onActivityResult matches to reload the targets.
        startActivityForResult(intent, 1);
    }

    @Override
    public String getDescription(int position) {
        AppraisalResp.AppraisalTarget target = (AppraisalResp.AppraisalTarget) adapter.getItem(position);
        // A missing item and an empty answer list both show the waiting text; one or more answers
        // show the appraised text.
        if (target != null) {
            List<AppraisalResp.Appraisal.AppraisalQuestion> list = target.getAnswers();
            if (list == null || list.isEmpty()) {
                return getString(R.string.teacher_appraisal_wait_appraisal);
            } else {
                return getString(R.string.teacher_appraisal_appraisaled);
            }
        }
        return getString(R.string.teacher_appraisal_wait_appraisal);
    }

    @Override
    public String getTitle(int position) {
        AppraisalResp.AppraisalTarget target = (AppraisalResp.AppraisalTarget) adapter.getItem(position);
        return StringUtils.getOrEmpty(target.getName());
    }

    @Override
    public String getIconUrl(int position) {
        AppraisalResp.AppraisalTarget target = (AppraisalResp.AppraisalTarget) adapter.getItem(position);
        return StringUtils.getOrEmpty(target.getAvatar());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only an OK result with a non-null data intent for request 1 reloads; a cancel or null
        // data goes to super, even for request 1.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    requestAppraisalData();
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}

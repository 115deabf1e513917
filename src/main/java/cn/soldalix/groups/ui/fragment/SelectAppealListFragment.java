/*
 * Shows a list of appeal entries to pick from, first filled from the launch arguments and later
 * refreshed from the server. Picking an entry copies its message id, id, name and reply id onto
 * the shared reviewAppeal object and opens the approval review screen with it. After the first
 * pause, every resume re-requests the list using that same reviewAppeal object. The response
 * handler then either replaces the list or closes the screen when no entries are left.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.approval.ApprovalReviewFragment;
import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.AppealList;
import cn.soldalix.groups.logic.transport.data.ReviewAppeal;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 * 评价申诉
 */
@FragmentName("SelectAppealListFragment")
public class SelectAppealListFragment extends WithKVRecycleViewFragment<ReviewAppeal> {
    /**
     * @see #onResume()
     * @see #onPause()
     */
    private boolean paused = true;
    /**
     * Current rows; set from the arguments in onCreate and replaced by each non-empty server
     * reply.
     */
    private ArrayList<ReviewAppeal> appealStudents;
    /**
     * Template passed to the list request; after each click it is overwritten with the chosen
     * entry's fields before the review screen opens. If it is null, clicks do nothing.
     */
    private ReviewAppeal reviewAppeal;

    @Override
    protected void handleResponse(Response response) {
        // Only a reply with request id 1113 and non-null data is handled here, and its data is
        // cast to AppealList without a type check.
        if (1113 == response.getRequestInfo().getRequestId() && response.getData() != null) {
            AppealList appealList = (AppealList) response.getData();
            ArrayList<ReviewAppeal> reviewAppeals = appealList.getAppeals();
            if (reviewAppeals != null && reviewAppeals.size() > 0) {
                this.appealStudents = reviewAppeals;
                adapter.setNewData(appealStudents);
            } else {
                // A null or empty appeal list closes the hosting activity, so the picker is never
                // shown empty after a refresh.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
        // Runs for every response, including the one handled above.
        super.handleResponse(response);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitleText(this, R.string.select_evaluate_student_title);
        // Shows the list taken from the arguments before any server reply arrives.
        adapter.setNewData(appealStudents);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Both keys must match the extras written by newIntent.
        appealStudents = (ArrayList<ReviewAppeal>) bundle.getSerializable("appeal_student_list");
        reviewAppeal = (ReviewAppeal) bundle.getSerializable("review_appeal");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Reads from the fragment's own adapter field, not from the adapter parameter.
        ReviewAppeal reviewAppeal1 = (ReviewAppeal) this.adapter.getData().get(position);
        if (reviewAppeal != null) {
            reviewAppeal.setMsgId(reviewAppeal1.getMsgId());
            reviewAppeal.setId(reviewAppeal1.getId());
            reviewAppeal.setName(reviewAppeal1.getName());
            reviewAppeal.setReplyId(reviewAppeal1.getReplyId());
            // The message type comes from the clicked entry, not from the template.
            Intent intent = ApprovalReviewFragment.newIntent(getActivity(), reviewAppeal, reviewAppeal1.getMsgType());
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag starts true and is set to false here, so onResume skips the request on the
        // first resume and refreshes on every later one, for example when returning from the
        // review screen.
        paused = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!paused) {
            MessageManager.getInstance(getAppContext()).requestAppealList(reviewAppeal, new WeakRefResponseListener(this));
        }
    }

    /**
     * Starts the picker from the given fragment instead of returning the intent; onCreate reads
     * back both extras.
     */
    public static void newIntent(@NonNull Fragment fragment, ArrayList<ReviewAppeal> appealStudents, ReviewAppeal reviewAppeal) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), SelectAppealListFragment.class);
        intent.putExtra("appeal_student_list", appealStudents);
        intent.putExtra("review_appeal", reviewAppeal);
        fragment.startActivity(intent);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper itemOp, ReviewAppeal item) {
        super.bindItem(itemOp, item);
        // A null name is shown as an empty string.
        itemOp.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
    }


}

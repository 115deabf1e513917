/*
 * Shows the categories of one practice set, given by practiceId in group groupNumber, first from
 * cached push-list data and then from a network request whose reply replaces it. Replies arrive in
 * handleResponse and are dispatched by request id. Tapping a category opens its detail screen with
 * request code 1, and an OK result from that screen finishes this one with an empty result. The
 * right title button asks for confirmation, then submits the practice with subscription disabled.
 * A successful reply to that submission finishes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PracticeLogic;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PracticeData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategorySectionAdapter;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 我的练习-题集分类
 */
@FragmentName("MyExerciseCategoryFragment")
public class MyExerciseCategoryFragment extends BaseListFragment4 {

    private String messageType;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    private String practiceId;
    private String practiceName;

    private CategorySectionAdapter adapter;

    private AlertDialogExt confirmDialog;

    /**
     * Created lazily, so that onViewCreated and showCategories share one instance whichever runs
     * first. It hides counts and shows extensions and icons.
     */
    private CategorySectionAdapter getCategoryAdapter() {
        if (adapter == null) {
            adapter = new CategorySectionAdapter(getActivity());
            adapter.setShowCount(false);
            adapter.setShowExtension(true);
            adapter.setShowIcon(true);
        }
        return adapter;
    }

    private void showCancelDialog() {
        // The dialog is built once and reused, and it is not shown a second time while already on
        // screen.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            if (confirmDialog == null) {
                confirmDialog = UIAction.createCustomDialog(getActivity());
                confirmDialog.setMessageResId(R.string.practice_cancel_subscriber);
                confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        cancelSubscription();
                    }
                });
            }
            confirmDialog.show();
        }
    }

    private void cancelSubscription() {
        PracticeData data = new PracticeData();
        PracticeData.Practice practice = new PracticeData.Practice();
        // practiceId must be a numeric string, because Long.parseLong throws NumberFormatException
        // on null or non-digits.
        practice.setId(Long.parseLong(practiceId));
        practice.setGroupId(groupNumber);
        practice.setIsSubscribe(Constants.EnableState.disabled);
        data.setPractice(practice);
        initHandler();
        // This loading indicator stays up until the reply branch that calls dismissLoading runs.
        showLoadingRes(R.string.submitting_data, false);
        new PracticeLogic(getActivity().getApplicationContext()).submitSubscriber(getCurrentUserId(), data,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since getActivity and
        // the views may be gone.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            default:
                super.handleResponse(response);
                break;
            case 8706:
                PracticeData data = (PracticeData) response.getData();
                // Only code 1 counts as success. Otherwise the server message is shown and any
                // categories already listed stay.
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    showCategories(data.getPractice());
                }
                break;
            case 8711:
                // Dismisses the indicator before the result is checked, so it closes on failure
                // too. The screen finishes only on code 1.
                dismissLoading();
                BaseResponse baseResponse = (BaseResponse) response.getData();
                if (baseResponse == null || baseResponse.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    finishSelf();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // The cache name uses the same "practice_push_list" key, group number and practice id as
        // the loadPushList call below, so cached data can be shown before the network reply.
        String fileName = PracticeLogic.buildPracticeFileName(userId, "practice_push_list",
                groupNumber, practiceId, null, null, null);

        PracticeData data = Utility.getContentFromCache(getActivity(), userId, fileName, PracticeData.class);
        if (data != null && data.getCode() == 1) {
            PracticeData.Practice practice = data.getPractice();
            if (practice != null) {
                showCategories(practice);
            }
        }

        // 请求列表
        initHandler();
        new PracticeLogic(getActivity().getApplicationContext()).loadPushList(userId,
                groupNumber, practiceId, "practice_push_list", true,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Only an OK result with request code 1, the code used by onItemClick, finishes this
        // screen. Everything else goes to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                Intent i = new Intent();
                finishWithResult(i);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_right_btn) {// 退订
            showCancelDialog();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        messageType = bundle.getString("message_type");

        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");

        practiceId = bundle.getString("practice_id");
        practiceName = bundle.getString("practice_name");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The dialog is dropped with the view, so showCancelDialog builds a new one for the next
        // view.
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header rows, so a tap on a header gives p < 0 and is ignored. The
        // item is still fetched with the raw position, through the parent.
        if (parent instanceof ListView) {
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            int p = position - headerCount;
            if (p < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // A row that is not a category with an id has nothing to open.
        if (category == null || category.getId() == null) {
            return;
        }

        Intent i = NormalActivity.createCategoryIntent(getActivity(), String.valueOf(category.getId()), category.getName(),
                groupId, groupNumber, groupName, groupType, messageType, practiceId);
        // The title is passed as a string resource id, not as text.
        i.putExtra("title", R.string.detail);
        startActivityForResult(i, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, StringUtils.nullToEmpty(practiceName));
        UIAction.setRightTitleButton(view, R.string.subscriber_cancel, this);
        listView.setAdapter(getCategoryAdapter());
    }

    private void showCategories(PracticeData.Practice practice) {
        // A null practice, or one without categories, clears the list.
        List<CategoryResp.Category> categories = practice != null ? practice.getCategorys() : null;
        CategorySectionAdapter a = getCategoryAdapter();
        a.setItems(categories);
        a.notifyDataSetChanged();
    }
}

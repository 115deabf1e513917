/*
 * Lists the school column categories so that a post message can be recommended into one of them.
 * loadCategories shows any cached categories at once, then queries the server with the cache
 * timestamp. Tapping a category that has an id submits the recommendation for the message id taken
 * from the arguments. Reply 1056 closes the screen on code 1 and otherwise shows the server's
 * message.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/*
 * 发帖消息推荐到校园
 */
@FragmentName("RecommendToSchoolFragment")
public class RecommendToSchoolFragment extends SelectColumnFragment {
    /**
     * Read from "msg_id" in onCreate; it stays null when there are no arguments.
     */
    private String messageId;

    @Override
    protected void loadCategories(String groupNumber) {
        // The same cache key scheme as the request, with only the user and group filled in.
        String key = CategoryRequest.buildCacheKey(getCurrentUserId(), groupNumber, null, null, null, null, null, null);
        CategoryResp category = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, CategoryResp.class);
        long updateTime = 0;
        if (category != null) {
            // A missing timestamp becomes 0, so the server is asked from the start.
            updateTime = category.getTs() == null ? 0 : category.getTs();
            showCategories(category);
        }

        // The handler must be ready before the request so that its reply reaches handleResponse.
        initHandler();

        CategoryRequest request = new CategoryRequest(getAppContext());
        request.querySchoolColumnCategory(getCurrentUserId(), updateTime, groupNumber,
                true, new WeakRefResponseListener(this));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            messageId = arguments.getString("msg_id");
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.card_message_list_recommend_to_school;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Rows without a category or without an id are ignored.
        if (category == null || category.getId() == null) {
            return;
        }
        submitCategory(category);
    }

    /**
     * 提交分类
     * @param category 分类
     */
    private void submitCategory(CategoryResp.Category category) {
        showLoadingRes(R.string.submitting_data, false);
        initHandler();

        // Sends the message id, the fixed type "2", the chosen category id and the current user;
        // the reply comes back as request 1056.
        MessageManager.getInstance(getAppContext()).recommendMessage(null,
                messageId, "2",
                category.getId(), getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped before they can touch its
        // views.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1056) {
            // The loading dialog opened by submitCategory is closed first, whatever the outcome.
            dismissLoading();
            BaseResp2 resp2 = (BaseResp2) response.getData();
            if (resp2 != null) {
                if (resp2.getCode() == 1) {
                    showToastText(R.string.action_successful);
                    finishWithResult(null);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
            return;
        }
        super.handleResponse(response);
    }
}

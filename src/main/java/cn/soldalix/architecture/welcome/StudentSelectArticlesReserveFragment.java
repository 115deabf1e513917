/*
 * Loads the articles the current user may reserve for the message's category, marks the ones the
 * server reports as already reserved, lets taps toggle each article in or out of mPicked, and on
 * the title bar's OK button saves one order per picked id. mPicked is the state shared by the load
 * reply, bindItem, onItemClick and submit. Both replies come back through handleResponse and are
 * told apart by request id. A successful save closes the page with an empty result intent.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DailyArticleLogic;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.uc.article.ArticleList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A freshman reserves articles of a publication (type 1357, the message in "text"; its category
 * is the publication): the articles the freshman may pick (DailyArticleLogic, 147459), tapped to
 * pick or drop, and saved as the freshman's orders (147460); those the freshman reserved before
 * (status "1", "2" handed out) show picked.
 */
@FragmentName("StudentSelectArticlesReserveFragment")
public class StudentSelectArticlesReserveFragment extends SimpleAdapterFragment<ArticleList.Article> {

    /**
     * Parsed once in onCreate from the "text" argument; onActivityCreated closes the page when
     * this is null, so later methods can use it without a null check.
     */
    private GroupMessage mMessage;
    /**
     * Ids of the picked articles. A set holds each id once however often it is added, and
     * LinkedHashSet keeps first-pick order, so submit builds its orders in that order.
     */
    private final Set<Long> mPicked = new LinkedHashSet<Long>();

    public static Intent newIntent(Context context, String json) {
        return BaseFragment.createIntent(context, StudentSelectArticlesReserveFragment.class).putExtra("text", json);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessage = Utility.fromJsonString(getArguments().getString("text"), GroupMessage.class);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.articles_reserve_list_title);
        // The OK button in the title bar is the only path to submit.
        UIAction.setRightTitleButton(view, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // With no message there is no category to load or order against, so the page closes before
        // any request is sent.
        if (mMessage == null) {
            finishSelf();
            return;
        }
        // The message's category id is sent as the publication to list, with the current user; the
        // reply arrives in handleResponse as request 147459.
        new DailyArticleLogic(getAppContext()).getOptionalDailyArticleList(mMessage.getCategoryId(), getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, ArticleList.Article item) {
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        // A row shows the checked text only while its id is in mPicked. Otherwise it is set to an
        // empty string, so a recycled row loses an old mark.
        holder.setText(R.id.value, mPicked.contains(item.getId()) ? getString(R.string.checked) : "");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ArticleList.Article item = (ArticleList.Article) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Set.remove returns false when the id was absent, so this one test toggles. A first tap
        // adds the id, a second tap removes it again.
        if (!mPicked.remove(item.getId())) {
            mPicked.add(item.getId());
        }
        // Only the tapped row is rebound, which redraws its mark from mPicked.
        adapter.notifyItemChanged(position);
    }

    private void submit() {
        // An empty set sends nothing and only shows a toast.
        if (mPicked.isEmpty()) {
            showToastText(R.string.articles_reserve_list_empty);
            return;
        }
        // Every order carries the same publication, user and group; only the article id differs
        // from one order to the next.
        List<ArticleList.ArticleOrder> orders = new ArrayList<ArticleList.ArticleOrder>();
        for (Long id : mPicked) {
            ArticleList.ArticleOrder order = new ArticleList.ArticleOrder();
            order.setArticleId(id);
            order.setPublishId(Long.valueOf(mMessage.getCategoryId()));
            order.setUserId(Long.valueOf(getCurrentUserId()));
            order.setGroupId(mMessage.getGroupNumber());
            orders.add(order);
        }
        // The loading indicator stays up until the save reply arrives, where it is dismissed
        // before the result is checked.
        showLoadingRes(R.string.submitting_data, false);
        new DailyArticleLogic(getAppContext()).saveDailyArticleInfo(orders, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 147459) {
            ArticleList list = (ArticleList) response.getData();
            // A code of 1 means success; no data or any other code shows the error and leaves the
            // list unset.
            if (list == null || list.getCode() != 1) {
                showResponseError(response);
                return;
            }
            if (list.getArticles() != null) {
                for (ArticleList.Article article : list.getArticles()) {
                    // Status "1" or "2" counts as already reserved. These ids go into mPicked
                    // before setData, so the first bind already shows them checked, and a later
                    // submit includes them again unless the user taps them off.
                    if ("1".equals(article.getStatus()) || "2".equals(article.getStatus())) {
                        mPicked.add(article.getId());
                    }
                }
            }
            setData(list.getArticles());
        } else if (requestId == 147460) {
            // Dismissed before the code check so that both the error path and the success path
            // clear the indicator.
            dismissLoading();
            BaseResp2 resp = (BaseResp2) response.getData();
            if (resp == null || resp.getCode() != 1) {
                showResponseError(response);
                return;
            }
            // On success the caller gets an empty intent; only the result itself tells it the save
            // went through.
            finishWithResult(new Intent());
        } else {
            // Replies to any other request go to the base class.
            super.handleResponse(response);
        }
    }
}

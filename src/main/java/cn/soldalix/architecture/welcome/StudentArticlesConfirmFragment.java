/*
 * Shows, read only, the articles the current user reserved in one publication. onActivityCreated
 * parses the message from "text" and closes the screen when that fails. Otherwise it asks
 * DailyArticleLogic for the selected articles of the message's category and the current user.
 * handleResponse then hands the articles of a reply with request id 147458 to the list, each row
 * showing a name and a status.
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
import cn.soldalix.groups.logic.transport.data.uc.article.ArticleList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * The articles a freshman reserved in a publication (type 1357, the message in "text"), as
 * DailyArticleLogic lists them (147458); a teacher hands them out by scanning the freshman's code.
 */
@FragmentName("StudentArticlesConfirmFragment")
public class StudentArticlesConfirmFragment extends SimpleAdapterFragment<ArticleList.Article> {

    public static Intent newIntent(Context context, String json) {
        return BaseFragment.createIntent(context, StudentArticlesConfirmFragment.class).putExtra("text", json);
    }

    @Override
    protected int getItemLayoutId() {
        // Each row uses the key/value layout whose key and value views bindItem fills.
        return R.layout.pref_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.articles_reserve_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        GroupMessage message = Utility.fromJsonString(getArguments().getString("text"), GroupMessage.class);
        if (message == null) {
            // Without a message there is no category to query, so the screen closes instead of
            // staying empty.
            finishSelf();
            return;
        }
        new DailyArticleLogic(getAppContext()).getDailyArticleSelectedList(message.getCategoryId(), getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, ArticleList.Article item) {
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        // The status is shown as the server sends it, empty when missing.
        holder.setText(R.id.value, StringUtils.nullToEmpty(item.getStatus()));
    }

    @Override
    protected void handleResponse(Response response) {
        // Only replies with this request id are read as the article list; any other goes to the
        // superclass.
        if (response.getRequestInfo().getRequestId() != 147458) {
            super.handleResponse(response);
            return;
        }
        ArticleList list = (ArticleList) response.getData();
        // A missing body or any code but 1 shows the error and leaves the list unchanged.
        if (list == null || list.getCode() != 1) {
            showResponseError(response);
            return;
        }
        setData(list.getArticles());
    }
}

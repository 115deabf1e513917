/*
 * Lets the user toggle articles in the school's list and returns the settings JSON with the picked
 * ids. onCreate parses "text" into detail and seeds selectedIds from its "articleIds".
 * onViewCreated requests the list, and handleResponse loads it into the adapter only for
 * REQUEST_ARTICLES. bindItem marks rows whose id is in selectedIds, onItemClick toggles
 * membership, and onRightButtonClick writes the set back into detail. Ids from the input stay
 * picked even when the fetched list lacks them.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DailyArticleLogic;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.uc.article.ArticleList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Picks the articles that freshmen may reserve, among the school's articles. The publication's
 * settings come and go back as JSON under "text", with the picked ids in "articleIds".
 */
@FragmentName("PublishSelectArticlesReserveListFragment")
public class PublishSelectArticlesReserveListFragment extends WithKVRecycleViewFragment<ArticleList.Article> {

    /**
     * handleResponse shows the list only for a reply tagged with this id. The call in
     * onViewCreated does not pass it, so it must match the id used by the request that call makes.
     */
    static final int REQUEST_ARTICLES = 147457;

    private JsonObject detail;
    /**
     * A LinkedHashSet keeps the order of picks, which becomes the order of "articleIds", and it
     * drops repeated ids. For example, input [7,3,7] becomes {7,3}.
     */
    private final Set<Long> selectedIds = new LinkedHashSet<>();

    public static Intent newIntent(Context context, String json) {
        return NormalActivity.createIntent(context, PublishSelectArticlesReserveListFragment.class).putExtra("text", json);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments() != null ? getArguments().getString("text") : null;
        JsonElement element = StringUtils.isEmpty(json) ? null : JsonUtils.parse(json);
        detail = element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        JsonElement ids = detail.get("articleIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                // getAsLong throws on an entry that is not a number.
                selectedIds.add(id.getAsLong());
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.articles_reserve_list_title);
        UIAction.setRightTitleButton(view, R.string.ok, this);
        // The school id comes from the current user and the session's group number, and it scopes
        // the article list.
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        showLoadingRes(R.string.loading_data, true);
        new DailyArticleLogic(getAppContext()).getDailyArticleList(schoolId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_ARTICLES) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        ArticleList resp = (ArticleList) response.getData();
        if (resp != null && resp.getCode() == 1) {
            adapter.setNewData(resp.getArticles());
        } else {
            showResponseError(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, ArticleList.Article item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        // The mark depends only on selectedIds, so rows stay correct whenever the adapter redraws
        // them.
        holder.setText(R.id.value, selectedIds.contains(item.getId()) ? getString(R.string.category_selected_mark) : "");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ArticleList.Article item = (ArticleList.Article) adapter.getItem(position);
        if (item == null || item.getId() == null) {
            return;
        }
        // remove returns false when the id is absent, so one call both tests and unpicks. Tapping
        // id 5 twice adds it and then removes it.
        if (!selectedIds.remove(item.getId())) {
            selectedIds.add(item.getId());
        }
        // Redraws every row so the changed mark shows.
        adapter.notifyDataSetChanged();
    }

    /**
     * At least one article must be picked.
     */
    @Override
    protected void onRightButtonClick(View view, int id) {
        // At least one article must be picked, and detail stays unchanged until then.
        if (selectedIds.isEmpty()) {
            ToastUtil.showShort(getActivity(), R.string.articles_reserve_list_empty);
            return;
        }
        JsonArray ids = new JsonArray();
        for (Long articleId : selectedIds) {
            ids.add(articleId);
        }
        // Replaces any earlier "articleIds"; the other settings keys go back as they came.
        detail.add("articleIds", ids);
        finishWithResult(createResultIntent().putExtra("text", detail.toString()));
    }
}

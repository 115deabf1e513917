/*
 * Requests the clothing list once the activity exists and shows each item's name and price in a
 * two-column row. The request is keyed by GroupSession.getParentId() and its reply is matched by
 * request id in handleResponse. The page only displays; it handles no taps and sends nothing back.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DailyArticleLogic;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.uc.clothing.ClothingList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The school clothing that a clothing publication (type 1358, the message in "text") offers a
 * freshman: the school's clothing with its prices (DailyArticleLogic, 147461).
 */
@FragmentName("StudentSelectClothingFragment")
public class StudentSelectClothingFragment extends SimpleAdapterFragment<ClothingList.Clothing> {

    public static Intent newIntent(Context context, String json) {
        return BaseFragment.createIntent(context, StudentSelectClothingFragment.class).putExtra("text", json);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.select_clothing_list_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The list is fetched for GroupSession.getParentId(); its reply comes back to
        // handleResponse as request 147461.
        new DailyArticleLogic(getAppContext()).getClothingList(GroupSession.getParentId(), new WeakRefResponseListener(this));
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, ClothingList.Clothing item) {
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        // A missing price shows a blank cell rather than the text "null".
        holder.setText(R.id.value, item.getPrice() == null ? "" : String.valueOf(item.getPrice()));
    }

    @Override
    protected void handleResponse(Response response) {
        // Any other request id is passed to the base class untouched.
        if (response.getRequestInfo().getRequestId() != 147461) {
            super.handleResponse(response);
            return;
        }
        ClothingList list = (ClothingList) response.getData();
        // Only code 1 counts as success; otherwise the error is shown and the list stays unset.
        if (list == null || list.getCode() != 1) {
            showResponseError(response);
            return;
        }
        setData(list.getClothings());
    }
}

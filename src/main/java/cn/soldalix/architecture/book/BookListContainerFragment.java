package cn.soldalix.architecture.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.TabsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 借阅图书
 * <p>
 * The user's borrowed books (the "1150" entry of the me page): the report tabs of the books
 * (SummaryLogic.getBooksTab, reply 10514), one BookDetailFragment table a tab. Subclasses ask
 * their own tabs in requestData and build their own pages in handleResponse.
 */
@FragmentName("BookListContainerFragment")
public class BookListContainerFragment extends AbstractMutilTabVpFragment {

    @SimpleAutowire("title")
    protected String title;

    /** The date header above the tabs; hideHeader hides it. */
    protected View headerView;

    public static Intent createIntent(Context context, String title) {
        Intent intent = BaseFragment.createIntent(context, BookListContainerFragment.class);
        AutowireUtils.injectIntentExtras(intent, BookListContainerFragment.class, title);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        headerView = view.findViewById(R.id.ll);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setupViews() {
        hideHeader();
    }

    /** The book tabs have no date header: it is hidden and the title is shown instead. */
    protected void hideHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(title)) {
            UIAction.setTitleText(this, R.string.v_book_borrow);
        } else {
            UIAction.setTitleText(this, title);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        requestData();
    }

    /** Asks the tabs; the reply arrives as 10514 in handleResponse. */
    protected void requestData() {
        new SummaryLogic(getActivity().getApplicationContext()).getBooksTab(getCurrentUserId(), "1150", createWeakResponseListener());
    }

    protected void setTabs(List<TabsResp.TabInfo.TempletInfo> tabs) {
        showTabs(tabs);
    }

    protected void setFragments(List<Fragment> fragments) {
        showFragments(fragments);
    }

    /** Reply 10514: one tab and one book table a report tab, in the same order. */
    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 10514) {
            super.handleResponse(response);
            return;
        }
        ReportData data = (ReportData) response.getData();
        if (data == null || Utility.isCollectionEmpty(data.getTabs())) {
            return;
        }
        List<TabsResp.TabInfo.TempletInfo> tabs = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        for (ReportData.ReportTab tab : data.getTabs()) {
            TabsResp.TabInfo.TempletInfo info = new TabsResp.TabInfo.TempletInfo();
            info.name = tab.getName();
            info.params = tab.getParams();
            tabs.add(info);
            fragments.add(BookDetailFragment.newInstance(tab.getParams() == null ? null : JsonUtils.getGson().toJson(tab.getParams())));
        }
        setTabs(tabs);
        setFragments(fragments);
    }
}

/*
 * Lists the book types of the current group's school and returns the one the user taps.
 * onActivityCreated sends the request with a channel built from the user and group number, and
 * handleResponse fills the adapter when request 7955 answers. onItemClick turns the tapped item
 * into JSON and finishes the activity with RESULT_OK. Any other reply goes to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * <p>图书分类列表: the school's book types; a tap hands the chosen type back as JSON in "text".
 */
@FragmentName("BookCategoryFragment")
public class BookCategoryFragment extends WithKVRecycleViewFragment<BookPage.BookInfo> {

    @Override
    protected void handleResponse(Response response) {
        // Only the book type request is handled here.
        if (7955 == response.getRequestInfo().getRequestId()) {
            dismissLoading();
            BookPage data = (BookPage) response.getData();
            // On failure the adapter is left alone, so the list keeps what it showed before, which
            // is nothing on the first load.
            if (data == null || 1 != data.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            } else {
                // setNewData replaces any earlier list rather than appending to it.
                adapter.setNewData(data.getBookTypeList());
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The channel comes from Utility.getRemoteId for the current user and the group of
        // GroupSession.
        String channel = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        // The reply comes back through the base class's listener to handleResponse.
        new BookLogic(MGApp.getInstance()).requestSchoolBookType(channel, getResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        List<BookPage.BookInfo> data = adapter.getData();
        // A position past the end of the data is ignored instead of throwing.
        if (position >= data.size()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("text", Utility.toJsonString(data.get(position)));
        // The result is set on the activity, which is then finished directly, with RESULT_OK and
        // the item's JSON under "text".
        getActivity().setResult(android.app.Activity.RESULT_OK, result);
        getActivity().finish();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.v_book_type);
    }

    /**
     * Builds the Intent that opens this fragment through BaseFragment.createIntent.
     */
    public static Intent newIntent(Context context) {
        return BaseFragment.createIntent(context, BookCategoryFragment.class);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, BookPage.BookInfo item) {
        // Each row shows only the item's view name in its key field.
        helper.setText(R.id.key, item.getViewName());
    }
}

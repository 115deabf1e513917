package cn.soldalix.architecture.crm.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * A CRM form's list picker (project, agent, contract): the page sends its request once its view
 * is made; the reply of {@link #requestId()} fills the list, a row shows its name, and a tap hands
 * the row back as JSON under "text".
 */
public abstract class CrmListPickFragment<T> extends SimpleAdapterFragment<T> {

    /** The request whose reply fills the list. */
    protected abstract int requestId();

    /** The rows of a successful reply. */
    protected abstract List<T> rowsOf(BaseResponse reply);

    protected abstract String nameOf(T item);

    protected abstract String jsonOf(T item);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHandler();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.hw_simple_text_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, T item) {
        holder.setText(R.id.title, StringUtils.nullToEmpty(nameOf(item)));
    }

    @Override
    protected void onItemSelected(View view, int position) {
        finishWithResult(new Intent().putExtra("text", jsonOf(adapter.getItem(position))));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != requestId()) {
            super.handleResponse(response);
            return;
        }
        if (!isAdded()) {
            return;
        }
        BaseResponse reply = (BaseResponse) response.getData();
        if (reply == null || reply.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        setData(rowsOf(reply));
    }
}

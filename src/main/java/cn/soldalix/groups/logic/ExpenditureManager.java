/*
 * Forwards expenditure summary and approval-permission queries, each built from a caller-supplied
 * parameter map, to the server under its own request id. onResponse does nothing here, so replies
 * are handled by the listener each caller passes.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ExpenditureServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.Map;

public class ExpenditureManager extends BaseManager implements Response.ResponseListener {

    private ExpenditureServer expenditureServer;

    public ExpenditureManager(Context context) {
        super(context);
        expenditureServer = createServer(ExpenditureServer.class);
    }
    public void queryExpenditureSummary(Map<String,String> paramsMap, Response.ResponseListener responseListener){
        Request request = new Request();
        request.setRequestId(8961);
        // The map is passed through untouched; no key is added or checked in this class.
        proxy.enqueue(expenditureServer.getExpenditureSummary(paramsMap), getContext(), request, this, responseListener);
    }

    public void queryApprovalAuth(Map<String,String> params, Response.ResponseListener responseListener){
        Request request = new Request();
        request.setRequestId(8962);
        proxy.enqueue(expenditureServer.getIsApprolAuth(params), getContext(), request, this, responseListener);
    }

    @Override
    public void onResponse(Response response) {

    }
}

/*
 * Issues traffic-safety queries and a confirm call, each as a server call with a Request id queued
 * on the shared proxy. The queries cover stations, bus numbers, tools, traffic details and report
 * details. The class defines no onResponse of its own and keeps no state beyond the server
 * interface made in the constructor. Results are handled through the listener each caller passes.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.TrafficServer;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficPersonRequest;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * 交通安全的数据管理类
 */
public class TrafficManager extends BaseManager {

    private TrafficServer trafficServer;

    public TrafficManager(Context context) {
        super(context);
        trafficServer = createServer(TrafficServer.class);
    }

    public void queryStationList(String schoolId,Response.ResponseListener listener){
        Request request = new Request(159744);
        proxy.enqueue(trafficServer.getStationList(schoolId),getContext(),request,this,listener);
    }

    public void queryBusNumberList(String stationId,Response.ResponseListener listener){
        Request request = new Request(159745);
        proxy.enqueue(trafficServer.getBusNumberList(stationId),getContext(),request,this,listener);
    }

    public void queryTrafficDetail(String trafficId,Response.ResponseListener listener){
        // Shares id 159747 with queryTrafficItemDetail, which calls an overload of
        // getTrafficDetail that also takes txId, so a listener keyed on the id handles both
        // replies the same way.
        Request request = new Request(159747);
        proxy.enqueue(trafficServer.getTrafficDetail(trafficId),getContext(),request,this,listener);
    }

    public void queryTrafficToolList(Response.ResponseListener listener){
        Request request = new Request(159746);
        proxy.enqueue(trafficServer.getTrafficToolList(),getContext(),request,this,listener);
    }

    public void queryTrafficReportDetail(String trafficId,Response.ResponseListener listener){
        // The three report queries (whole report, single item and bus item) all use id 159749, so
        // the id alone does not tell them apart.
        Request request = new Request(159749);
        proxy.enqueue(trafficServer.getTrafficReportDetail(trafficId),getContext(),request,this,listener);
    }

    public void queryTrafficItemReportDetail(String trafficId, String trafficItemId,Response.ResponseListener listener){
        Request request = new Request(159749);
        proxy.enqueue(trafficServer.getTrafficItemReportDetail(trafficId, trafficItemId),getContext(),request,this,listener);
    }

    public void queryTrafficItemDetail(String trafficId, String txId,Response.ResponseListener listener){
        Request request = new Request(159747);
        proxy.enqueue(trafficServer.getTrafficDetail(trafficId, txId),getContext(),request,this,listener);
    }

    public void queryTrafficReportBusitemDetail(String trafficId, String busItemId, String subId,Response.ResponseListener listener){
        Request request = new Request(159749);
        proxy.enqueue(trafficServer.getTrafficReportBusitemDetail(trafficId, busItemId, subId), getContext(), request, this, listener);
    }

    public void trafficConfirm(TrafficPersonRequest personRequest,Response.ResponseListener listener){
        // The confirm request is sent as the TrafficPersonRequest body built by the caller;
        // nothing is checked or added here.
        Request request = new Request(159748);
        proxy.enqueue(trafficServer.trafficConfirm(personRequest),getContext(),request,this,listener);
    }
}

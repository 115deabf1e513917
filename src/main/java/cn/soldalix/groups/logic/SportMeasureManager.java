package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SportMeasureServer;
import cn.soldalix.groups.logic.transport.data.DeterminationResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Does not override onResponse, but every request passes null data, so BaseManager's CacheKey
 * caching never applies.
 */
public class SportMeasureManager extends BaseManager{

    private SportMeasureServer sportMeasureServer;

    public SportMeasureManager(Context context) {
        super(context);
        sportMeasureServer = createServer(SportMeasureServer.class);
    }

    /**
     *
     * @param id         测评编号
     * @param name       测评名称
     * @param responseListener 返回监听器
     */
    public void initSportMeasure(Long id, String name, Response.ResponseListener responseListener) {
        // Calls the server init for this id and name, with request id 20481.
        enqueueRequest(sportMeasureServer.init(id, name), 20481, null, responseListener);
    }

    /**
     *
     * @param determinationResp         数据模型
     * @param responseListener 返回监听器
     */
    public void updateSportMeasureStatus(DeterminationResp determinationResp, Response.ResponseListener responseListener) {
        // Sends the model to change the measurement status, with request id 20483.
        enqueueRequest(sportMeasureServer.modifyStatus( determinationResp), 20483, null, responseListener);
    }

    /**
     *
     * @param id         测评编号
     * @param responseListener 返回监听器
     */
    public void loadSportMeasureDetail(Long id, Response.ResponseListener responseListener) {
        // Request id 20482 loads the detail of one measurement.
        enqueueRequest(sportMeasureServer.getDetail(id), 20482, null, responseListener);
    }

    /**
     *
     * @param determinationResp         数据模型
     * @param responseListener 返回监听器
     */
    public void deleteSportMeasure(DeterminationResp determinationResp, Response.ResponseListener responseListener) {
        // Request id 20484 deletes the measurement described by the model.
        enqueueRequest(sportMeasureServer.deleteSportMeasure(determinationResp), 20484, null, responseListener);
    }

    /**
     *
     * @param uid         用户编号
     * @param responseListener 返回监听器
     */
    public void loadCardList(String uid, Response.ResponseListener responseListener) {
        // Request id 20737 loads the card list for the given user.
        enqueueRequest(sportMeasureServer.getCardList( uid), 20737, null, responseListener);
    }

    // The names the measuring page calls.

    /** The band cards of the group's people (request 20737). */
    public void queryBandCards(String groupId, Response.ResponseListener responseListener) {
        loadCardList(groupId, responseListener);
    }

    /** Starts the measurement of the box for the group (request 20481). */
    public void queryDetermination(Long boxId, String groupId, Response.ResponseListener responseListener) {
        initSportMeasure(boxId, groupId, responseListener);
    }

    public void updateStatus(DeterminationResp determinationResp, Response.ResponseListener responseListener) {
        updateSportMeasureStatus(determinationResp, responseListener);
    }

    /** Ends a measurement that was never published (request 20484). */
    public void finishDetermination(DeterminationResp determinationResp, Response.ResponseListener responseListener) {
        deleteSportMeasure(determinationResp, responseListener);
    }

    public void queryDeterminationDetail(Long id, Response.ResponseListener responseListener) {
        loadSportMeasureDetail(id, responseListener);
    }
}

/*
 * Wraps the dorm rating server calls for one Context. Each public method builds a Request tagged
 * with its own request id, gets a Call from the DormRatingServer, and hands the call, context,
 * request, this manager and the caller's listener to RequestExecutor.enqueue. The ids run from
 * 69633 to 69637, so one listener can tell the replies apart. getRatingSets and getRatingPlaces
 * only forward to the load methods, so they share those methods' ids.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DormRatingServer;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class DormRatingManager extends BaseManager {

    /**
     * Field initializers run after super(context) returns, so createServer is called only once the
     * base manager is set up.
     */
    private final DormRatingServer dormServer = createServer(DormRatingServer.class);

    public DormRatingManager(Context context) {
        super(context);
    }

    /**
     * 评分
     *
     * @param data     评分内容
     * @param listener 请求监听
     */
    public void saveRating(DormRatingData data, Response.ResponseListener listener) {
        Request request = new Request();
        // 69637 marks a save; the query methods in this class use 69633 to 69636.
        request.setRequestId(69637);
        RequestExecutor.enqueue(dormServer.saveRating(data), getContext(), request, this, listener);
    }

    /**
     * 查询某组织宿舍评分项
     *
     * @param groupNumber 组织号
     * @param listener    请求监听
     */
    public void loadRatingItems(String groupNumber, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(69633);
        RequestExecutor.enqueue(dormServer.getRatingItems(groupNumber), getContext(), request, this, listener);
    }

    /**
     * 查询某组织宿舍评分地点
     *
     * @param groupNumber 组织号
     * @param listener    请求监听
     */
    public void loadRatingPlaces(String groupNumber, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(69634);
        RequestExecutor.enqueue(dormServer.getRatingPlaces(groupNumber), getContext(), request, this, listener);
    }

    /**
     * 查询某宿舍楼的所有评分项内容
     *
     * @param buildingId  宿舍楼Id
     * @param date        日期
     * @param groupNumber 群号
     * @param listener    请求监听
     */
    public void loadPlacesFromItem(String groupNumber, Long date, String buildingId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(69635);
        RequestExecutor.enqueue(dormServer.getPlacesFromItem(groupNumber, date), getContext(), request, this, listener);
    }

    /**
     * 查询某宿舍的所有评分项
     *
     * @param placeId  宿舍id
     * @param listener 请求监听
     */
    public void loadItemsFromPlace(String placeId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(69636);
        RequestExecutor.enqueue(dormServer.getItemsFromPlace(placeId), getContext(), request, this, listener);
    }

    public void getRatingSets(String groupNumber, Response.ResponseListener listener) {
        // This sends the same request as loadRatingItems, so the listener sees id 69633.
        loadRatingItems(groupNumber, listener);
    }

    public void getRatingPlaces(String groupNumber, Response.ResponseListener listener) {
        // This sends the same request as loadRatingPlaces, so the listener sees id 69634.
        loadRatingPlaces(groupNumber, listener);
    }
}

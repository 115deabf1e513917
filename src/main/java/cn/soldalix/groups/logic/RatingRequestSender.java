/*
 * Queues RatingServer calls through enqueueRequest, each with a fixed code and a value passed
 * beside it, using a proxy made once in the constructor.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.RatingServer;
import cn.soldalix.groups.logic.transport.data.RatingData;
import cn.soldalix.groups.logic.transport.data.RatingResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Ratings: a group's rating record of a date (4871), submitting it (4872) and a class rating
 * (4873), through {@link RatingServer}.
 */
public class RatingRequestSender extends BaseManager {

    private final RatingServer server;

    public RatingRequestSender(Context context) {
        super(context);
        server = createServer(RatingServer.class);
    }

    public void requestRatingRecord(String groupNumber, String date, String userId, Response.ResponseListener listener) {
        // Only the group number and date reach the server; the date alone is passed beside 4871.
        enqueueRequest(server.getRatingRecord(groupNumber, date), 4871, date, listener);
    }

    public void submitRating(RatingData data, Response.ResponseListener listener) {
        // Passes null beside 4872, so only the code marks this request.
        enqueueRequest(server.submitRatingRecord(data), 4872, null, listener);
    }

    public void sendRating(RatingResp rating, int type, Response.ResponseListener listener) {
        // The type goes to the server with the rating; the rating object is passed beside 4873.
        enqueueRequest(server.addRating(rating, type), 4873, rating, listener);
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.HardwareService;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The hardware of a user: the users of an app type (12037), the user's cards and devices
 * (12038) and the detail of one of them (12039), through {@link HardwareService}.
 */
public class CardRequestSender extends BaseManager {

    private final HardwareService server;

    public CardRequestSender(Context context) {
        super(context);
        server = createServer(HardwareService.class);
    }

    public void requestUserSchools(String userId, String appType, Response.ResponseListener listener) {
        enqueueRequest(server.getUsersByType(appType), 12037, appType, listener);
    }

    public void requestUserCards(String userId, Response.ResponseListener listener) {
        enqueueRequest(server.getCards(), 12038, userId, listener);
    }

    public void requestUserBaseInfo(Long userId, String cardType, Response.ResponseListener listener) {
        enqueueRequest(server.getCardDetail(userId, cardType), 12039, cardType, listener);
    }
}

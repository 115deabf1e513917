package cn.soldalix.groups.logic.transport;

import java.util.List;

/**
 * A reply of the chat (IM) sync: the groups whose messages were synced, each with its sub-groups.
 */
public final class ChatResponse {

    private ChatResponse() {
    }

    /** One synced group. */
    public interface ChatCallback {
        String getGroupNumber();

        List<ChatCallback> getChildren();
    }
}

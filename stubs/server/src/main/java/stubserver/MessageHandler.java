// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Messages: publish to a group, list (by group, by the user's groups, changed after ts, by page),
 * the latest of a group, detail (which counts the readers), and the red dots of the main page's
 * group menu (the others' messages in the user's groups after ts).
 */
class MessageHandler extends Area {

    static final int PAGE_SIZE = 20;
    private final GroupHandler groups;

    MessageHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/message/add", this::publish);
        server.route("POST", "/business/message/update", this::update);
        server.route("POST", "/rest/message/query.json", this::query);
        server.route("POST", "/rest/message/query/optimize.json", this::query);
        server.route("POST", "/rest/message/query/user.json", this::query);
        server.route("GET", "/business/message/query/detail/{msgId}.json", this::detail);
        server.route("GET", "/business/message/query/detail/{msgId}", this::detail);
        server.route("GET", "/business/message/query/latest/{groupId}", this::latest);
        server.route("GET", "/business/message/query/redot", this::redot);
        server.route("GET", "/im/query/live/message.json", this::chat);
        server.route("POST", "/im/chat.json", this::chatPost);
        server.route("GET", "/business/message/query/{groupId}.json", this::query);
    }

    /** MessagePair or LeaveMessageReq {message:{...}}, or a bare Message. */
    Reply publish(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject()
                ? body.getAsJsonObject("message") : body;
        // A message names its group by id, or by number alone (a praxis message).
        JsonObject group = groups.findGroup(str(in, "groupId") != null ? str(in, "groupId") : str(in, "groupNumber"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        boolean hasMedia = in.has("medias") && in.get("medias").isJsonArray() && in.getAsJsonArray("medias").size() > 0;
        // An app's message (an approval, a storage request...) carries its data in msgJson (a
        // CRM contact in data, a check-in's punches in jsonData, an evaluation's medals in
        // extensionType, a praxis's questions in extension), a leave in its table's rows.
        boolean hasTable = in.has("tableData") && in.get("tableData").isJsonObject()
                && in.getAsJsonObject("tableData").has("data");
        // A request to answer again points at its message and names its members.
        boolean answersAgain = !isBlank(str(in, "originalId")) && in.has("toUsers");
        // A lesson carries its parts as child messages.
        boolean hasChildren = in.has("childMessages") && in.get("childMessages").isJsonArray()
                && in.getAsJsonArray("childMessages").size() > 0;
        if (isBlank(str(in, "content")) && isBlank(str(in, "title")) && !hasMedia && isBlank(str(in, "msgJson"))
                && !hasTable && !hasChildren && !answersAgain && isBlank(str(in, "data")) && isBlank(str(in, "jsonData"))
                && isBlank(str(in, "extensionType")) && isBlank(str(in, "extension"))) {
            return Reply.error(Reply.FAIL, "a message needs content, a title, media or app data");
        }
        String userId = str(user, "id");
        // A message sent again with the same refId (a retry) is answered with the one kept.
        String refId = str(in, "refId");
        if (refId != null) {
            for (JsonObject m : store.list("messages")) {
                if (refId.equals(str(m, "refId")) && userId.equals(str(m, "fromUserId"))) {
                    return Reply.json(sentReply(m, user));
                }
            }
        }
        JsonObject m = post(in, group, user);
        return Reply.json(sentReply(m, user));
    }

    /** Keeps a copy of the message as sent by the user into the group, and pushes it to its members. */
    JsonObject post(JsonObject in, JsonObject group, JsonObject user) {
        String userId = str(user, "id");
        boolean hasMedia = in.has("medias") && in.get("medias").isJsonArray() && in.getAsJsonArray("medias").size() > 0;
        boolean hasTable = in.has("tableData") && in.get("tableData").isJsonObject()
                && in.getAsJsonObject("tableData").has("data");
        JsonObject m = in.deepCopy();
        long id = store.nextId();
        m.addProperty("id", id);
        m.addProperty("groupId", str(group, "id"));
        m.addProperty("groupName", str(group, "name"));
        m.addProperty("groupNumbers", str(group, "number"));
        m.addProperty("fromUserId", Long.parseLong(userId));
        m.addProperty("fromUserName", str(user, "name"));
        m.addProperty("userId", Long.parseLong(userId));
        m.addProperty("userName", str(user, "name"));
        // Some pages send the message's type as messageType alone.
        if (str(m, "type") == null && str(m, "messageType") != null) m.addProperty("type", str(m, "messageType"));
        if (str(m, "type") == null) m.addProperty("type", "0");
        // A live lesson sends its lesson (title, start, cover, settings) as its extension; it comes
        // back as its msgJson too, which its card's video part reads.
        if ("1304".equals(str(m, "type")) && str(m, "msgJson") == null && str(m, "extension") != null) {
            m.addProperty("msgJson", str(m, "extension"));
        }
        // A leave (1330; a class's, 1235) keeps its person, kind and reason only in its table's rows; the
        // cards and the detail page read its content.
        if (("1330".equals(str(m, "type")) || "1235".equals(str(m, "type"))) && isBlank(str(m, "content")) && hasTable) {
            m.addProperty("content", leaveText(m));
        }
        // A class's attendance (123701) keeps its members' states only in its table's rows too.
        if ("123701".equals(str(m, "type")) && isBlank(str(m, "content")) && hasTable) {
            m.addProperty("content", attendanceText(m));
        }
        // A weekly review (1308) keeps its students' reviews only in its msgJson's profiles.
        if ("1308".equals(str(m, "type")) && isBlank(str(m, "content")) && str(m, "msgJson") != null) {
            m.addProperty("content", reviewText(str(m, "msgJson")));
        }
        // A practice (1047) names its questions by id in its extension; its content is the praxis its
        // members answer: those questions as the library holds them (table questions).
        if ("1047".equals(str(m, "type")) && isBlank(str(m, "content")) && str(m, "extension") != null) {
            m.addProperty("content", practiceText(m));
        }
        // An admission notice (1354) is kept as the office's notice that its card names (categoryId).
        if (AdmissionNoticeHandler.ADMISSION_NOTICE.equals(str(m, "type")) && str(m, "categoryId") == null && str(m, "msgJson") != null) {
            m.addProperty("categoryId", AdmissionNoticeHandler.keep(store, str(m, "msgJson")));
        }
        // A dormitory notice (1356) is kept as the bed choice of the rooms it names (categoryId).
        if ("1356".equals(str(m, "type")) && str(m, "categoryId") == null && str(m, "msgJson") != null) {
            m.addProperty("categoryId", WelcomeHandler.keepDormChoice(store, str(m, "msgJson")));
        }
        // An asset message (130501) names its app, the group's assets app (1305), as its business name.
        if ("130501".equals(str(m, "type"))) {
            for (JsonObject a : store.list("groupApps")) {
                if (str(group, "id").equals(str(a, "groupId")) && AppManagerHandler.ASSETS_APP.equals(str(a, "type"))) {
                    m.addProperty("businessName", str(a, "name"));
                }
            }
        }
        // A maintenance order (130201) names its app, the group's maintenance work sheet app (1302), likewise.
        if ("130201".equals(str(m, "type"))) {
            for (JsonObject a : store.list("groupApps")) {
                if (str(group, "id").equals(str(a, "groupId")) && "1302".equals(str(a, "type"))) {
                    m.addProperty("businessName", str(a, "name"));
                }
            }
        }
        // An asset borrow (130501, msgType 4) waits for the depot managers of the group's school
        // (the assets app's managers), its approvers, who hand the assets out.
        boolean borrow = "130501".equals(str(m, "type")) && "4".equals(str(m, "msgType"));
        if (borrow) {
            JsonArray approvers = new JsonArray();
            for (JsonObject d : new AppManagerHandler(server).depotManagers(group)) {
                JsonObject to = new JsonObject();
                to.addProperty("userId", str(d, "userId"));
                to.addProperty("name", str(d, "name"));
                to.addProperty("type", "to");
                to.addProperty("status", "3");
                approvers.add(to);
            }
            m.add("toUsers", approvers);
        }
        // A class's leave (1235) waits for the approvers it names (status 3) until each reviews it.
        if ("1235".equals(str(m, "type")) && m.has("toUsers") && m.get("toUsers").isJsonArray()) {
            for (JsonElement e : m.getAsJsonArray("toUsers")) {
                if (e.isJsonObject() && "to".equals(str(e.getAsJsonObject(), "type"))) e.getAsJsonObject().addProperty("status", "3");
            }
        }
        // An approval of lesson changes (1234) or a borrow waits for its approvers (status 3).
        m.addProperty("status", "1234".equals(str(m, "type")) || borrow ? "3" : "1");
        // Message times travel as epoch milliseconds: the app's message model keeps them as longs.
        long time = System.currentTimeMillis();
        m.addProperty("createTime", time);
        m.addProperty("modifyTime", time);
        m.addProperty("ts", store.nextTs());
        // Each media is kept as an attachment of the message, with its own id.
        if (hasMedia) {
            for (JsonElement e : m.getAsJsonArray("medias")) {
                if (!e.isJsonObject()) continue;
                if (str(e.getAsJsonObject(), "id") == null) e.getAsJsonObject().addProperty("id", store.nextId());
                e.getAsJsonObject().addProperty("msgId", id);
            }
        }
        store.put("messages", String.valueOf(id), m);
        push(m, group, userId);
        return m;
    }

    /** Pushes a new message (messageType "1") to each other member of its group. */
    private void push(JsonObject m, JsonObject group, String senderId) {
        for (JsonObject r : store.list("relations")) {
            String memberId = str(r, "userId");
            if (str(group, "id").equals(str(r, "groupId")) && !"d".equals(str(r, "status"))
                    && memberId != null && !memberId.equals(senderId) && seenBy(m, store.get("users", memberId))) {
                JsonObject payload = view(m, store.get("users", memberId));
                payload.addProperty("messageType", "1");
                server.pusher().push(memberId, payload);
            }
        }
    }

    /**
     * MessagePair {message:{id, content, relationId, msgJson}}: the sender edits their own message (a
     * confirmation, subType "confirm", goes on to the routes after this one).
     */
    Reply update(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : null;
        // A review of an approval goes on to ApprovalHandler.
        if (in == null || "confirm".equals(str(in, "subType")) || str(in, "approveStatus") != null) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = str(in, "id") == null ? null : store.get("messages", str(in, "id"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        if (!str(user, "id").equals(str(m, "fromUserId"))) return Reply.error(Reply.FORBIDDEN, "not the sender");
        for (String field : new String[]{"content", "relationId"}) {
            if (str(in, field) != null) m.addProperty(field, str(in, field));
        }
        if (str(in, "msgJson") != null && str(m, "msgJson") != null) {
            // The app data sent replaces the kept fields of the same names (a scheme's document).
            JsonObject kept = com.google.gson.JsonParser.parseString(str(m, "msgJson")).getAsJsonObject();
            JsonObject sent = com.google.gson.JsonParser.parseString(str(in, "msgJson")).getAsJsonObject();
            for (String k : sent.keySet()) kept.add(k, sent.get(k));
            m.addProperty("msgJson", CrmSchemeHandler.withDocument(store, kept).toString());
        }
        m.addProperty("modifyTime", System.currentTimeMillis());
        m.addProperty("ts", store.nextTs());
        store.put("messages", str(m, "id"), m);
        JsonObject reply = Reply.okObject();
        com.google.gson.JsonArray messages = new com.google.gson.JsonArray();
        messages.add(view(m, user));
        reply.add("messages", messages);
        return Reply.json(reply);
    }

    /** The kept message also as the list that screens which sent it read back (MessageListResp.messages). */
    private JsonObject sentReply(JsonObject m, JsonObject viewer) {
        JsonObject reply = messageReply(m, viewer);
        com.google.gson.JsonArray messages = new com.google.gson.JsonArray();
        messages.add(reply.get("message"));
        reply.add("messages", messages);
        return reply;
    }

    private JsonObject messageReply(JsonObject m, JsonObject viewer) {
        JsonObject reply = Reply.okObject();
        reply.add("message", view(m, viewer));
        reply.addProperty("ts", num(m, "ts", 0));
        return reply;
    }

    /** The message as the app reads it, with its readers counted for the viewer. */
    JsonObject view(JsonObject m, JsonObject viewer) {
        JsonObject v = m.deepCopy();
        JsonObject readers = store.get("readers", str(m, "id"));
        JsonArray ids = readers != null ? readers.getAsJsonArray("userIds") : new JsonArray();
        v.addProperty("readCount", ids.size());
        boolean read = false;
        for (JsonElement e : ids) {
            if (e.getAsString().equals(str(viewer, "id"))) read = true;
        }
        v.addProperty("readed", read || str(viewer, "id").equals(str(m, "fromUserId")) ? 1 : 0);
        if ("1002".equals(str(m, "type")) && !m.has("msgType") && str(m, "categoryExtension") != null) {
            // A homework of a kind with an extension (online 1002, practice 1346) has it as its msgType.
            v.addProperty("msgType", str(m, "categoryExtension"));
        }
        if ("1042".equals(str(m, "type")) && str(m, "msgJson") != null
                && store.get("questionnaireAnswers", str(m, "id") + ":" + str(viewer, "id")) != null) {
            // A questionnaire the viewer has answered says so in their copy (joinFlag), as its detail does.
            JsonObject q = com.google.gson.JsonParser.parseString(str(m, "msgJson")).getAsJsonObject();
            q.addProperty("joinFlag", true);
            v.addProperty("msgJson", q.toString());
        }
        if ("1181".equals(str(m, "type")) && !m.has("htmlContent") && str(m, "content") != null) {
            // A model essay's body as the HTML its page shows: the text written, escaped.
            v.addProperty("htmlContent", str(m, "content").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        if ("1356".equals(str(m, "type")) && WelcomeHandler.bedOf(store, str(m, "categoryId"), str(viewer, "id")) != null) {
            // A dormitory notice's card offers its choice (status 1) until the viewer holds a bed of it.
            v.addProperty("status", "2");
        }
        if ("1016".equals(str(m, "type")) && "sign_on".equals(str(m, "extensionType"))
                && !str(viewer, "id").equals(str(m, "fromUserId")) && !signed(str(m, "id"), str(viewer, "id"))) {
            // A school notice published with signing reads "unsign" to a reader who hasn't signed it:
            // their card then offers the signing page (MessageViewHolder's 1016 actions).
            v.addProperty("content", "unsign");
        }
        if ("1055".equals(str(m, "type")) && str(m, "msgJson") != null) {
            // An enrolment tells the viewer whether they manage it (enrollStatus 1, its publisher, who sees
            // its enrolments by audit state) or may enrol (0).
            JsonObject e = com.google.gson.JsonParser.parseString(str(m, "msgJson")).getAsJsonObject();
            e.addProperty("enrollStatus", str(viewer, "id").equals(str(m, "fromUserId")) ? 1 : 0);
            v.addProperty("msgJson", e.toString());
        }
        if ("1265".equals(str(m, "type")) && !m.has("msgType")) {
            // A payment's card opens its situation for its sender (msgType 1), its detail for a payer (0).
            v.addProperty("msgType", str(viewer, "id").equals(str(m, "fromUserId")) ? "1" : "0");
        }
        return v;
    }

    /** Whether the user signed the message (signs, kept by SignHandler). */
    private boolean signed(String msgId, String userId) {
        for (JsonObject s : store.list("signs")) {
            if (msgId.equals(str(s, "msgId")) && userId.equals(str(s, "userId"))) return true;
        }
        return false;
    }

    /** The groups a query names (groupId, groupIds, groupNumbers), or else all of the user's. */
    private List<String> queriedGroups(Req req, JsonObject user) {
        List<String> mine = groups.groupIdsOf(str(user, "id"));
        List<String> named = new ArrayList<String>();
        JsonElement list = req.jsonObject().get("groupIds");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) named.add(e.getAsString());
        }
        for (String key : new String[]{"groupId", "groupIds", "groupNumbers", "groupNumber"}) {
            String v = req.param(key);
            if (v != null) {
                for (String part : v.split(",")) {
                    if (!part.trim().isEmpty()) named.add(part.trim());
                }
            }
        }
        if (named.isEmpty()) return mine;
        List<String> ids = new ArrayList<String>();
        for (String n : named) {
            JsonObject g = groups.findGroup(n);
            if (g != null && mine.contains(str(g, "id")) && !ids.contains(str(g, "id"))) ids.add(str(g, "id"));
        }
        return ids;
    }

    /**
     * groupId (a group's id or number) -> MessageListResp {code, messages}: the group's chat (table
     * chats, as /im/chat.json keeps it), oldest first, each under the group key asked (the app
     * keeps a conversation by it).
     */
    Reply chat(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String asked = req.param("groupId");
        JsonObject g = groups.findGroup(asked);
        if (g == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(g, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonArray messages = new JsonArray();
        for (JsonObject m : store.list("chats")) {
            if (str(g, "id").equals(str(m, "groupId"))) messages.add(chatView(m, asked));
        }
        JsonObject reply = Reply.okObject();
        reply.add("messages", messages);
        return Reply.json(reply);
    }

    /**
     * MessagePair {message: {groupId (id or number), content, toUsers}} -> MessageListResp {code,
     * messages}: the line kept in its group's chat (table chats), apart from the group's messages.
     */
    Reply chatPost(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : body;
        JsonObject g = groups.findGroup(str(in, "groupId"));
        if (g == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(g, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        if (isBlank(str(in, "content"))) return Reply.error(Reply.FAIL, "a chat line needs content");
        JsonObject m = in.deepCopy();
        long id = store.nextId();
        m.addProperty("id", id);
        m.addProperty("groupId", str(g, "id"));
        m.addProperty("fromUserId", Long.parseLong(str(user, "id")));
        m.addProperty("fromUserName", str(user, "name"));
        m.addProperty("type", "0");
        m.addProperty("createTime", System.currentTimeMillis());
        store.put("chats", String.valueOf(id), m);
        JsonArray messages = new JsonArray();
        messages.add(chatView(m, str(in, "groupId")));
        JsonObject reply = Reply.okObject();
        reply.add("messages", messages);
        return Reply.json(reply);
    }

    private static JsonObject chatView(JsonObject m, String groupKey) {
        JsonObject v = m.deepCopy();
        v.addProperty("groupId", groupKey);
        return v;
    }

    /** MessageListResp: newest first, changed after ts, one page (pageIndex from 1). */
    Reply query(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String single = req.pathVars.get("groupId");
        if (single != null) {
            JsonObject g = groups.findGroup(single);
            if (g == null) return Reply.error(Reply.NOT_FOUND, "no such group");
            if (!groups.isMember(g, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        List<String> ids = queriedGroups(req, user);
        long since = req.longParam(0, "ts");
        String type = req.param("type");
        JsonElement tags = req.jsonObject().get("tagging");
        // A client group queried (type 16, a client info's statistics row) keeps its own messages and those naming it as clientId.
        String client = null;
        for (String id : ids) if ("16".equals(str(groups.findGroup(id), "type"))) client = id;
        // A person's list (PersonSpaceFragment.applyGroupOptions: paramKey and the person as userId) keeps what that person sent.
        String sender = req.param("paramKey") == null ? null : req.param("userId");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : store.list("messages")) {
            if (ids.contains(str(m, "groupId")) && num(m, "ts", 0) > since
                    && (type == null || type.equals(str(m, "type"))) && taggedWith(m, tags)
                    && (sender == null || sender.equals(str(m, "fromUserId")))
                    && (client == null || client.equals(str(m, "groupId")) || CrmHandler.namesClient(m, client))
                    && seenBy(m, user)) {
                found.add(m);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, "id", 0), num(a, "id", 0));
            }
        });
        int page = (int) Math.max(1, req.longParam(1, "pageIndex", "page", "currentPage"));
        int size = (int) Math.max(1, req.longParam(PAGE_SIZE, "pageSize", "size"));
        int from = Math.min(found.size(), (page - 1) * size);
        int to = Math.min(found.size(), from + size);
        JsonArray messages = new JsonArray();
        long ts = since;
        for (JsonObject m : found) ts = Math.max(ts, num(m, "ts", 0));
        for (JsonObject m : found.subList(from, to)) messages.add(view(m, user));
        JsonObject reply = Reply.okObject();
        reply.add("messages", messages);
        reply.addProperty("count", found.size());
        reply.addProperty("currentPage", page);
        reply.addProperty("pageIndex", page);
        reply.addProperty("hasNextPage", to < found.size() ? 1 : 0);
        reply.addProperty("hasMoreMsg", to < found.size() ? 1 : 0);
        reply.addProperty("moreFlag", to < found.size() ? 1 : 0);
        if (to < found.size()) reply.addProperty("nextPage", page + 1);
        reply.addProperty("ts", ts);
        if (ids.size() == 1) {
            // The one group queried, as the list's options (a course group's list reads them back).
            JsonObject g = groups.findGroup(ids.get(0));
            JsonObject options = new JsonObject();
            options.addProperty("groupId", str(g, "id"));
            options.addProperty("groupNumber", str(g, "number"));
            options.addProperty("keyName", "groupId");
            reply.add("options", options);
        }
        return Reply.json(reply);
    }

    /**
     * A message sent with the publish bar's range "Private" (isPrivate "1" with visibleRange 0, naming
     * no receivers) goes to its sender and the group's teachers and managers only.
     */
    private boolean seenBy(JsonObject m, JsonObject user) {
        if (!"1".equals(str(m, "isPrivate")) || !"0".equals(str(m, "visibleRange"))
                || str(user, "id").equals(str(m, "fromUserId"))) return true;
        JsonObject r = groups.relation(str(m, "groupId"), str(user, "id"));
        return r != null && ("1".equals(str(r, "userType")) || "2".equals(str(r, "userType")));
    }

    /** Whether the message carries each of the tags asked for (a topic search); true when none are asked. */
    private static boolean taggedWith(JsonObject m, JsonElement tags) {
        if (tags == null || !tags.isJsonArray()) return true;
        JsonElement own = m.get("tagging");
        for (JsonElement t : tags.getAsJsonArray()) {
            if (own == null || !own.isJsonArray() || !own.getAsJsonArray().contains(t)) return false;
        }
        return true;
    }

    /** MessageListResp {message}: one message; the viewer is counted as a reader. */
    Reply detail(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = store.get("messages", req.pathVars.get("msgId"));
        if (m == null || "d".equals(str(m, "status"))) return Reply.error(Reply.NOT_FOUND, "no such message");
        JsonObject group = groups.findGroup(str(m, "groupId"));
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        markRead(m, user);
        JsonObject reply = messageReply(m, user);
        // The detail shows a school notice's own text; only its card reads "unsign" (see view).
        if (m.has("content")) reply.getAsJsonObject("message").add("content", m.get("content"));
        return Reply.json(reply);
    }

    synchronized void markRead(JsonObject m, JsonObject user) {
        String id = str(m, "id");
        JsonObject readers = store.get("readers", id);
        if (readers == null) {
            readers = new JsonObject();
            readers.add("userIds", new JsonArray());
        }
        JsonArray ids = readers.getAsJsonArray("userIds");
        String userId = str(user, "id");
        for (JsonElement e : ids) {
            if (e.getAsString().equals(userId)) return;
        }
        if (userId.equals(str(m, "fromUserId"))) return;
        ids.add(userId);
        store.put("readers", id, readers);
    }

    /** MessageListResp {message}: the newest message of a group, if any; MessageResp {messages}: the newest of each type. */
    Reply latest(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.pathVars.get("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonObject newest = null;
        Map<String, JsonObject> newestOfType = new LinkedHashMap<String, JsonObject>();
        for (JsonObject m : store.list("messages")) {
            if (str(group, "id").equals(str(m, "groupId")) && !"d".equals(str(m, "status"))) {
                if (newest == null || num(m, "id", 0) > num(newest, "id", 0)) newest = m;
                JsonObject kept = newestOfType.get(str(m, "type"));
                if (kept == null || num(m, "id", 0) > num(kept, "id", 0)) newestOfType.put(str(m, "type"), m);
            }
        }
        JsonArray messages = new JsonArray();
        for (JsonObject m : newestOfType.values()) {
            JsonObject v = view(m, user);
            v.addProperty("summary", str(m, "title") != null ? str(m, "title") : str(m, "content"));
            messages.add(v);
        }
        JsonObject reply = Reply.okObject();
        if (newest != null) reply.add("message", view(newest, user));
        reply.add("messages", messages);
        return Reply.json(reply);
    }

    /** ts: MessageListResp2 {code, messages [{groupId, content, createTime}], ts}: one a message others sent to the user's groups after ts. */
    Reply redot(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        List<String> mine = groups.groupIdsOf(str(user, "id"));
        long since = req.longParam(0, "ts");
        long ts = since;
        JsonArray messages = new JsonArray();
        for (JsonObject m : store.list("messages")) {
            if (mine.contains(str(m, "groupId")) && num(m, "ts", 0) > since && !"d".equals(str(m, "status"))
                    && !str(user, "id").equals(str(m, "fromUserId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("groupId", str(m, "groupId"));
                item.addProperty("content", str(m, "content"));
                item.addProperty("createTime", str(m, "createTime"));
                messages.add(item);
                ts = Math.max(ts, num(m, "ts", 0));
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("messages", messages);
        reply.addProperty("ts", ts);
        return Reply.json(reply);
    }

    /**
     * A leave's text from its table's rows (the person's userName, categoryText and remark, a row
     * a line) and its times (start and end).
     */
    private static String leaveText(JsonObject m) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : m.getAsJsonObject("tableData").getAsJsonArray("data")) {
            JsonElement row = e.isJsonPrimitive() ? com.google.gson.JsonParser.parseString(e.getAsString()) : e;
            if (!row.isJsonObject()) continue;
            StringBuilder line = new StringBuilder();
            for (String name : new String[]{"userName", "categoryText", "remark"}) {
                String v = str(row.getAsJsonObject(), name);
                if (!isBlank(v)) line.append(line.length() > 0 ? ", " : "").append(v);
            }
            if (line.length() > 0) sb.append(sb.length() > 0 ? "\n" : "").append(line);
        }
        String start = null;
        String end = null;
        JsonElement times = m.get("times");
        if (times != null && times.isJsonArray()) {
            for (JsonElement t : times.getAsJsonArray()) {
                if (!t.isJsonObject()) continue;
                if ("start".equals(str(t.getAsJsonObject(), "type"))) start = str(t.getAsJsonObject(), "time");
                if ("end".equals(str(t.getAsJsonObject(), "type"))) end = str(t.getAsJsonObject(), "time");
            }
        }
        if (start != null || end != null) {
            sb.append(sb.length() > 0 ? "\n" : "").append(start == null ? "" : start).append(" - ").append(end == null ? "" : end);
        }
        return sb.toString();
    }

    /** An attendance's text from its table's rows: a member's name and state (statusName), its remark in brackets, a row a line. */
    private static String attendanceText(JsonObject m) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : m.getAsJsonObject("tableData").getAsJsonArray("data")) {
            JsonElement row = e.isJsonPrimitive() ? com.google.gson.JsonParser.parseString(e.getAsString()) : e;
            if (!row.isJsonObject() || isBlank(str(row.getAsJsonObject(), "name"))) continue;
            String state = str(row.getAsJsonObject(), "statusName");
            String remark = str(row.getAsJsonObject(), "remark");
            sb.append(sb.length() > 0 ? "\n" : "").append(str(row.getAsJsonObject(), "name"))
                    .append(isBlank(state) ? "" : ": " + state).append(isBlank(remark) ? "" : " (" + remark + ")");
        }
        return sb.toString();
    }

    /** A weekly review's text from its msgJson's profiles: a student's name and review, a line each. */
    private static String reviewText(String msgJson) {
        StringBuilder sb = new StringBuilder();
        JsonElement json = com.google.gson.JsonParser.parseString(msgJson);
        JsonElement profiles = json.isJsonObject() ? json.getAsJsonObject().get("profiles") : null;
        if (profiles == null || !profiles.isJsonArray()) return "";
        for (JsonElement e : profiles.getAsJsonArray()) {
            if (!e.isJsonObject() || isBlank(str(e.getAsJsonObject(), "review"))) continue;
            sb.append(sb.length() > 0 ? "\n" : "").append(str(e.getAsJsonObject(), "name")).append(": ")
                    .append(str(e.getAsJsonObject(), "review"));
        }
        return sb.toString();
    }

    /** A practice's praxis: {questions}, each question its extension names as the library keeps it. */
    private String practiceText(JsonObject m) {
        JsonElement named = com.google.gson.JsonParser.parseString(str(m, "extension")).getAsJsonObject().get("questions");
        JsonArray questions = new JsonArray();
        for (JsonElement e : named != null && named.isJsonArray() ? named.getAsJsonArray() : new JsonArray()) {
            JsonObject q = e.isJsonObject() ? store.get("questions", str(e.getAsJsonObject(), "id")) : null;
            if (q != null) questions.add(q.deepCopy());
        }
        JsonObject praxis = new JsonObject();
        praxis.add("questions", questions);
        return praxis.toString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}

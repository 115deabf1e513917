// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * CRM clients of a sales group: a client is added with its contacts, relations and meta values
 * (ContactBundle), listed under its parent group (CrmClientInfoResp) and changed later (contacts
 * added, edited or dropped with status "d").
 */
class CrmHandler extends Area {

    CrmHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/crm/add/client.json", this::addClients);
        server.route("POST", "/rest/crm/modify/client.json", this::modify);
        server.route("GET", "/rest/crm/query/client/list/{groupNumber}.json", this::clientList);
        server.route("GET", "/business/summary/getDetailTable.json", this::planRecord);
        server.route("GET", "/business/summary/getNewSummaryReport.json", this::projectRecord);
        server.route("GET", "/business/crm/list/product/manage/{groupId}.json", this::productManages);
        server.route("GET", "/business/crm/client/contact/list", this::contactList);
        server.route("POST", "/business/crm/defaultperson/add", this::addDefaultPersons);
        server.route("GET", "/business/crm/product/inBorrow.json", this::inBorrow);
        server.route("GET", "/business/crm/defaultperson/{appType}/{groupId}", this::defaultPersons);
        server.route("GET", "/business/crm/query/client/{clientId}.json", this::clientDetail);
        server.route("GET", "/business/crm/client/app/statistics", this::clientStatistics);
        server.route("GET", "/business/crm/list/contract", this::contractList);
    }

    /** A client by id or number: a kept client (crmClients) or a client group (groups, type 16). */
    private JsonObject client(String idOrNumber) {
        if (idOrNumber == null) return null;
        for (JsonObject c : store.list("crmClients")) {
            if (idOrNumber.equals(str(c, "id")) || idOrNumber.equals(str(c, "number"))) return c;
        }
        JsonObject g = parentGroup(idOrNumber);
        return g != null && "16".equals(str(g, "type")) ? g : null;
    }

    private java.util.List<JsonObject> clients() {
        java.util.List<JsonObject> all = new java.util.ArrayList<JsonObject>(store.list("crmClients"));
        for (JsonObject g : store.list("groups")) {
            if ("16".equals(str(g, "type"))) all.add(g);
        }
        return all;
    }

    private void keepClient(JsonObject c) {
        store.put(store.get("crmClients", str(c, "id")) == c ? "crmClients" : "groups", str(c, "id"), c);
    }

    private JsonObject parentGroup(String idOrNumber) {
        if (idOrNumber == null) return null;
        for (JsonObject g : store.list("groups")) {
            if (idOrNumber.equals(str(g, "id")) || idOrNumber.equals(str(g, "number"))) return g;
        }
        return null;
    }

    /** ContactBundle {clients, contacts, relations, metaDatas}: a client with a known id is edited. */
    Reply addClients(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonArray clients = in.has("clients") && in.get("clients").isJsonArray()
                ? in.getAsJsonArray("clients") : new JsonArray();
        if (clients.size() == 0) return Reply.error(Reply.FAIL, "no client given");
        JsonArray out = new JsonArray();
        for (JsonElement e : clients) {
            JsonObject c = e.getAsJsonObject();
            JsonObject kept = str(c, "id") != null ? store.get("crmClients", str(c, "id")) : null;
            if (kept == null) {
                String name = str(c, "name");
                if (name == null || name.trim().isEmpty()) return Reply.error(Reply.FAIL, "a client needs a name");
                if (parentGroup(str(c, "parentId")) == null) return Reply.error(Reply.NOT_FOUND, "no such group");
                kept = c.deepCopy();
                long id = store.nextId();
                kept.addProperty("id", id);
                kept.addProperty("number", String.valueOf(id));
                kept.addProperty("status", "1");
                kept.addProperty("creator", str(user, "id"));
                kept.addProperty("createTime", now());
            } else {
                for (String k : c.keySet()) {
                    if (!c.get(k).isJsonNull()) kept.add(k, c.get(k));
                }
            }
            for (String list : new String[]{"relations", "metaDatas"}) {
                if (in.has(list) && in.get(list).isJsonArray()) kept.add(list, in.get(list).deepCopy());
            }
            kept.addProperty("modifyTime", now());
            store.put("crmClients", str(kept, "id"), kept);
            saveContacts(in, str(kept, "id"), str(kept, "name"));
            out.add(kept);
        }
        JsonObject reply = Reply.okObject();
        reply.add("clients", out);
        reply.add("contacts", contactsOf(str(out.get(0).getAsJsonObject(), "id")));
        return Reply.json(reply);
    }

    /** ContactBundle or MetaRelationData: contacts added, edited or dropped ("d"); clients dropped. */
    Reply modify(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        String clientId = null;
        if (in.has("clients") && in.get("clients").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("clients")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject kept = store.get("crmClients", str(c, "id"));
                if (kept == null) return Reply.error(Reply.NOT_FOUND, "no such client");
                if (str(c, "status") != null) kept.addProperty("status", str(c, "status"));
                store.put("crmClients", str(kept, "id"), kept);
                clientId = str(kept, "id");
            }
        }
        if (in.has("metaDatas") && in.get("metaDatas").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("metaDatas")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "id") == null && str(m, "extension") != null) {
                    // A new meta value (a client's activity, "m_custom") is kept on the client of that number.
                    JsonObject c = client(str(m, "extension"));
                    if (c != null) {
                        JsonObject added = m.deepCopy();
                        added.addProperty("id", store.nextId());
                        if (!c.has("metaDatas") || !c.get("metaDatas").isJsonArray()) c.add("metaDatas", new JsonArray());
                        c.getAsJsonArray("metaDatas").add(added);
                        keepClient(c);
                        clientId = str(c, "id");
                    }
                }
                for (JsonObject c : clients()) {
                    if (!c.has("metaDatas") || !c.get("metaDatas").isJsonArray()) continue;
                    for (JsonElement k : c.getAsJsonArray("metaDatas")) {
                        if (str(m, "id") != null && str(m, "id").equals(str(k.getAsJsonObject(), "id"))) {
                            k.getAsJsonObject().addProperty("obj", str(m, "obj"));
                            keepClient(c);
                            clientId = str(c, "id");
                        }
                    }
                }
            }
        }
        JsonArray contacts = saveContacts(in, null, null);
        if (clientId == null && contacts.size() > 0) {
            clientId = str(contacts.get(0).getAsJsonObject(), "clientId");
        }
        JsonObject reply = Reply.okObject();
        reply.add("contacts", clientId != null ? contactsOf(clientId) : contacts);
        return Reply.json(reply);
    }

    /** Keeps the bundle's contacts under the client (or each contact's own clientId). */
    private JsonArray saveContacts(JsonObject in, String clientId, String clientName) {
        JsonArray saved = new JsonArray();
        if (!in.has("contacts") || !in.get("contacts").isJsonArray()) return saved;
        for (JsonElement e : in.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonObject kept = str(c, "id") != null ? store.get("crmContacts", str(c, "id")) : null;
            if (kept == null) {
                c.addProperty("id", store.nextId());
                kept = c;
            } else {
                for (String k : c.keySet()) {
                    if (!c.get(k).isJsonNull()) kept.add(k, c.get(k));
                }
            }
            if (clientId != null) {
                kept.addProperty("clientId", Long.parseLong(clientId));
                kept.addProperty("clientName", clientName);
            }
            store.put("crmContacts", str(kept, "id"), kept);
            saved.add(kept);
        }
        return saved;
    }

    private JsonArray contactsOf(String clientId) {
        JsonArray a = new JsonArray();
        for (JsonObject c : store.list("crmContacts")) {
            if (clientId.equals(str(c, "clientId")) && !"d".equals(str(c, "status"))) a.add(c);
        }
        return a;
    }

    /** CrmClientInfoResp {clients}: the live clients (client groups too) under the group, each with its contacts. */
    Reply clientList(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject parent = parentGroup(req.param("groupNumber"));
        if (parent == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonArray clients = new JsonArray();
        for (JsonObject c : clients()) {
            if (str(parent, "id").equals(str(c, "parentId")) && !"d".equals(str(c, "status"))) {
                JsonObject v = c.deepCopy();
                v.add("contacts", contactsOf(str(c, "id")));
                clients.add(v);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("clients", clients);
        return Reply.json(reply);
    }

    /**
     * ReportData {table}: the plan record (reportTab planRecord) of a group: each member with the
     * number of plans (messages of type 1093) they sent to it. Other tables pass on.
     */
    Reply planRecord(Req req) {
        if (!"planRecord".equals(req.param("reportTab"))) return null;
        return memberCounts(req, "1093", "Plans");
    }

    /**
     * ReportTemplate {table}: the project record (reportType projectRecord) of a group: each member
     * with the number of projects (messages of type 108501) they sent to it. Other reports pass on.
     */
    Reply projectRecord(Req req) {
        if (!"projectRecord".equals(req.param("reportType"))) return null;
        return memberCounts(req, "108501", "Projects");
    }

    /** A table [Member, column]: each member of the group with the number of messages of the type they sent to it. */
    private Reply memberCounts(Req req, String type, String column) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groups.findGroup(req.param("groupNumber"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonArray columns = new JsonArray();
        columns.add("Member");
        columns.add(column);
        JsonArray rows = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            if (!str(group, "id").equals(str(r, "groupId"))) continue;
            int plans = 0;
            for (JsonObject m : store.list("messages")) {
                if (type.equals(str(m, "type")) && str(group, "id").equals(str(m, "groupId"))
                        && str(r, "userId").equals(str(m, "fromUserId"))) plans++;
            }
            JsonObject person = store.get("users", str(r, "userId"));
            JsonArray cells = new JsonArray();
            cells.add(person != null && str(person, "name") != null ? str(person, "name") : str(r, "userId"));
            cells.add(String.valueOf(plans));
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            rows.add(row);
        }
        JsonObject table = new JsonObject();
        table.add("columns", columns);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    /**
     * Contract {productManages}: the products a group's sales may hand out, the live scheme
     * products (CrmSchemeHandler) of its school (the group's parent, else the group itself), each
     * with its unit (ContractProduct.unit).
     */
    Reply productManages(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = parentGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        String school = str(group, "parentId") != null ? str(group, "parentId") : str(group, "id");
        JsonArray products = new JsonArray();
        for (JsonObject p : store.list("crmPrototypes")) {
            if (!school.equals(str(p, "schoolId")) || "d".equals(str(p, "status"))) continue;
            JsonObject v = new JsonObject();
            v.addProperty("id", num(p, "id", 0));
            v.addProperty("name", str(p, "title"));
            v.addProperty("type", "");
            v.addProperty("unit", str(p, "unit"));
            v.addProperty("groupId", str(group, "number"));
            products.add(v);
        }
        JsonObject reply = Reply.okObject();
        reply.add("productManages", products);
        return Reply.json(reply);
    }

    /** Whether a record (or a JSON text in one of its fields, such as msgJson) names the client as clientId. */
    static boolean namesClient(JsonElement e, String clientId) {
        if (e == null || e.isJsonNull()) return false;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (namesClient(x, clientId)) return true;
            }
            return false;
        }
        if (e.isJsonPrimitive()) {
            String t = e.getAsString().trim();
            if (!t.startsWith("{") && !t.startsWith("[")) return false;
            try {
                return namesClient(com.google.gson.JsonParser.parseString(t), clientId);
            } catch (RuntimeException notJson) {
                return false;
            }
        }
        JsonObject o = e.getAsJsonObject();
        if (clientId.equals(str(o, "clientId"))) return true;
        for (String k : o.keySet()) {
            if (namesClient(o.get(k), clientId)) return true;
        }
        return false;
    }

    /** The live messages of a type (null: any) that name the client. */
    private java.util.List<JsonObject> clientMessages(String clientId, String type) {
        java.util.List<JsonObject> found = new java.util.ArrayList<JsonObject>();
        for (JsonObject m : store.list("messages")) {
            if ("d".equals(str(m, "status")) || type != null && !type.equals(str(m, "type"))) continue;
            if (namesClient(m, clientId)) found.add(m);
        }
        return found;
    }

    /**
     * GroupDetailResp {groups [the client with contractNum and projectNum: its contracts (106501)
     * and projects (108501)], contacts, metaDatas (its kept values: address, categories, counts...),
     * relations (a client group's members; type "1" a manager)}.
     */
    Reply clientDetail(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject c = client(req.pathVars.get("clientId"));
        if (c == null) return Reply.error(Reply.NOT_FOUND, "no such client");
        String id = str(c, "id");
        JsonObject v = c.deepCopy();
        v.remove("metaDatas");
        v.remove("relations");
        v.addProperty("contractNum", clientMessages(id, "106501").size());
        v.addProperty("projectNum", clientMessages(id, "108501").size());
        JsonArray groups = new JsonArray();
        groups.add(v);
        JsonArray relations = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            if (id.equals(str(r, "groupId")) && !"d".equals(str(r, "status"))) relations.add(r);
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", groups);
        reply.add("contacts", contactsOf(id));
        reply.add("metaDatas", c.has("metaDatas") && c.get("metaDatas").isJsonArray()
                ? c.get("metaDatas").deepCopy() : new JsonArray());
        reply.add("relations", relations);
        return Reply.json(reply);
    }

    /**
     * ContractResp {contracts [{id (the message's), name, amount (totalAmount), clientName,
     * products}]}: the client's contracts, the live contract messages (106501) whose msgJson names it.
     */
    Reply contractList(Req req) {
        if (user(req) == null) return notSignedIn();
        String clientId = req.param("clientId");
        if (client(clientId) == null) return Reply.error(Reply.NOT_FOUND, "no such client");
        JsonArray contracts = new JsonArray();
        for (JsonObject m : clientMessages(clientId, "106501")) {
            if (str(m, "msgJson") == null) continue;
            JsonObject c = com.google.gson.JsonParser.parseString(str(m, "msgJson")).getAsJsonObject();
            JsonObject v = new JsonObject();
            v.addProperty("id", num(m, "id", 0));
            v.addProperty("name", str(c, "name"));
            if (c.has("totalAmount")) v.add("amount", c.get("totalAmount"));
            v.addProperty("clientName", str(c, "clientName"));
            v.add("products", c.has("products") ? c.get("products").deepCopy() : new JsonArray());
            contracts.add(v);
        }
        JsonObject reply = Reply.okObject();
        reply.add("contracts", contracts);
        return Reply.json(reply);
    }

    /**
     * AppSummaryResp2 {summarys [{type, name, count}]}: each app of the client's sales group
     * (groupApps of its parent) with the number of its messages that name the client; apps with
     * none are left out.
     */
    Reply clientStatistics(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject c = client(req.param("clientId"));
        if (c == null) return Reply.error(Reply.NOT_FOUND, "no such client");
        java.util.List<JsonObject> apps = new java.util.ArrayList<JsonObject>();
        for (JsonObject a : store.list("groupApps")) {
            if (str(c, "parentId") != null && str(c, "parentId").equals(str(a, "groupId"))
                    && !"d".equals(str(a, "status")) && str(a, "type") != null) apps.add(a);
        }
        java.util.Collections.sort(apps, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(a, "sort", 0), num(b, "sort", 0));
            }
        });
        JsonArray items = new JsonArray();
        for (JsonObject a : apps) {
            int count = clientMessages(str(c, "id"), str(a, "type")).size();
            if (count == 0) continue;
            JsonObject item = new JsonObject();
            item.addProperty("type", str(a, "type"));
            item.addProperty("name", str(a, "name"));
            item.addProperty("count", count);
            items.add(item);
        }
        JsonObject reply = Reply.okObject();
        reply.add("summarys", items);
        return Reply.json(reply);
    }

    /** ContactResp {contacts}: the live contacts of a client (clientId). */
    Reply contactList(Req req) {
        if (user(req) == null) return notSignedIn();
        String clientId = req.param("clientId");
        if (client(clientId) == null) return Reply.error(Reply.NOT_FOUND, "no such client");
        JsonObject reply = Reply.okObject();
        reply.add("contacts", contactsOf(clientId));
        return Reply.json(reply);
    }

    /**
     * GroupDetailResp {persons:[{userId, groupId (number), appType, level}]}: the people an app's
     * forms of a group start with (level 1 approves, level 2 carries out); status "d" drops one.
     */
    Reply addDefaultPersons(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        if (!in.has("persons") || !in.get("persons").isJsonArray()) return Reply.error(Reply.FAIL, "no person given");
        for (JsonElement e : in.getAsJsonArray("persons")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject person = store.get("users", str(p, "userId"));
            JsonObject group = parentGroup(str(p, "groupId"));
            if (person == null || group == null || str(p, "appType") == null) {
                return Reply.error(Reply.NOT_FOUND, "no such user, group or app");
            }
            String key = str(group, "number") + "/" + str(p, "appType") + "/" + str(p, "userId") + "/" + str(p, "level");
            if ("d".equals(str(p, "status"))) {
                store.remove("crmDefaultPersons", key);
                continue;
            }
            JsonObject kept = p.deepCopy();
            kept.addProperty("groupId", str(group, "number"));
            kept.addProperty("name", str(person, "name"));
            store.put("crmDefaultPersons", key, kept);
        }
        return defaultPersonsOf(null, null);
    }

    /** GroupDetailResp {persons}: the default people of an app (appType) in a group (its number). */
    Reply defaultPersons(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = parentGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        return defaultPersonsOf(req.param("appType"), str(group, "number"));
    }

    private Reply defaultPersonsOf(String appType, String groupNumber) {
        JsonArray persons = new JsonArray();
        for (JsonObject p : store.list("crmDefaultPersons")) {
            if (appType == null || appType.equals(str(p, "appType")) && groupNumber.equals(str(p, "groupId"))) persons.add(p);
        }
        JsonObject reply = Reply.okObject();
        reply.add("persons", persons);
        return Reply.json(reply);
    }

    /**
     * Contract {records, inBorrow}: what a user (userId) still holds of a group's goods (groupId, its
     * number): the goods lent to them (type 1105, msgJson borrow) less those given back (msgType
     * 1211, msgJson restitution), by product; inBorrow counts the pieces held.
     */
    Reply inBorrow(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = parentGroup(req.param("groupId"));
        String userId = req.param("userId");
        if (group == null || userId == null) return Reply.error(Reply.NOT_FOUND, "no such group or user");
        java.util.Map<String, JsonObject> held = new java.util.LinkedHashMap<String, JsonObject>();
        for (JsonObject m : store.list("messages")) {
            if (!str(group, "id").equals(str(m, "groupId")) || str(m, "msgJson") == null) continue;
            JsonObject flow = com.google.gson.JsonParser.parseString(str(m, "msgJson")).getAsJsonObject();
            boolean lent = "1105".equals(str(m, "type"));
            JsonObject detail = lent ? flow.getAsJsonObject("borrow")
                    : "1211".equals(str(m, "msgType")) ? flow.getAsJsonObject("restitution") : null;
            if (detail == null || !userId.equals(str(detail, "userId")) || !detail.has("products")) continue;
            for (JsonElement e : detail.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                String key = str(p, "productId") != null ? str(p, "productId") : str(p, "id");
                JsonObject h = held.get(key);
                if (h == null) {
                    h = new JsonObject();
                    h.addProperty("productId", key);
                    h.addProperty("productName", str(p, "productName") != null ? str(p, "productName") : str(p, "name"));
                    h.addProperty("unit", str(p, "unit"));
                    h.addProperty("num", 0);
                    held.put(key, h);
                }
                h.addProperty("num", num(h, "num", 0) + (lent ? 1 : -1) * num(p, "useNum", 0));
            }
        }
        JsonArray records = new JsonArray();
        long pieces = 0;
        for (JsonObject h : held.values()) {
            if (num(h, "num", 0) <= 0) continue;
            records.add(h);
            pieces += num(h, "num", 0);
        }
        JsonObject reply = Reply.okObject();
        reply.add("records", records);
        reply.addProperty("inBorrow", String.valueOf(pieces));
        return Reply.json(reply);
    }
}

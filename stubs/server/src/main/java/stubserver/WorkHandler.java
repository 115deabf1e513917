// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A company group's work records: its customers (the schools kept with its groupId, added through
 * /business/group/addSchool.json) searched by name, and its work types (categories of type
 * "work_type" of the group, a parent with its children, added through editCategory).
 */
class WorkHandler extends Area {

    WorkHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/queryCustomersByGroupId.json", this::customers);
        server.route("GET", "/business/category/getWorkType.json", this::workTypes);
    }

    /** groupId (id or number), name, page (10 a page) -> GroupResp {schools, currentPage, hasNextPage}. */
    Reply customers(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = new GroupHandler(server).findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        String key = req.param("name") == null ? "" : req.param("name");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : store.list("schools")) {
            JsonObject owner = new GroupHandler(server).findGroup(str(s, "groupId"));
            if (owner != null && str(owner, "id").equals(str(group, "id")) && str(s, "name").contains(key)) found.add(s);
        }
        int page = (int) Math.max(1, req.longParam(1, "page"));
        int from = Math.min(found.size(), (page - 1) * 10);
        int to = Math.min(found.size(), from + 10);
        JsonObject reply = Reply.okObject();
        reply.add("schools", array(found.subList(from, to)));
        reply.addProperty("currentPage", page);
        reply.addProperty("hasNextPage", to < found.size() ? 1 : 0);
        return Reply.json(reply);
    }

    /** type (the group's id or number) -> CategoryListResp3 {categoryList: the parents, each with its childs}. */
    Reply workTypes(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = new GroupHandler(server).findGroup(req.param("type"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : store.list("categories")) {
            JsonObject owner = new GroupHandler(server).findGroup(str(c, "groupId"));
            if ("work_type".equals(str(c, "type")) && !"d".equals(str(c, "status"))
                    && owner != null && str(owner, "id").equals(str(group, "id"))) {
                mine.add(c);
            }
        }
        JsonArray parents = new JsonArray();
        for (JsonObject c : mine) {
            if (num(c, "parentId", 0) != 0) continue;
            JsonObject node = c.deepCopy();
            JsonArray childs = new JsonArray();
            for (JsonObject child : mine) {
                if (str(c, "id").equals(str(child, "parentId"))) childs.add(child);
            }
            node.add("childs", childs);
            parents.add(node);
        }
        JsonObject reply = Reply.okObject();
        reply.add("categoryList", parents);
        return Reply.json(reply);
    }
}

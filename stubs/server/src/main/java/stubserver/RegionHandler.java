// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Regions ("regions": id, name, type "1" a province or "2" a city, parentId a city's province), as
 * the platform keeps them: the region pickers list a level, or a province's cities.
 */
class RegionHandler extends Area {

    RegionHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/region/getRegionList.json", this::list);
    }

    /**
     * RegionList {code, provinces [{province, provinceId}] (type 1) or citys [{city, cityId}]
     * (type 2, of the province areaId), ts}: the regions of the asked level.
     */
    Reply list(Req req) {
        if (user(req) == null) return notSignedIn();
        String type = req.param("type");
        String parentId = req.param("areaId");
        boolean city = "2".equals(type);
        JsonArray items = new JsonArray();
        for (JsonObject r : store.list("regions")) {
            if (type == null || !type.equals(str(r, "type"))) continue;
            if (parentId != null && !parentId.isEmpty() && !parentId.equals(str(r, "parentId"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty(city ? "city" : "province", str(r, "name"));
            item.addProperty(city ? "cityId" : "provinceId", num(r, "id", 0));
            items.add(item);
        }
        JsonObject reply = Reply.okObject();
        reply.add(city ? "citys" : "provinces", items);
        reply.addProperty("ts", System.currentTimeMillis());
        return Reply.json(reply);
    }
}

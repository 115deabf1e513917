// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Screen terminals of a school. Tables: "vscreenCategories" (id, name, schoolId: the screen
 * groups), "vscreens" (id, serialNumber, categoryId, placeId, placeName, schoolId: the screens),
 * "vscreenSets" (by category id: the group's VscreenSets, as the app sends them) and
 * "vscreenApps" (categoryId, appType, appName, status "1" shown / "d" hidden, sort, frame).
 */
class HardwareVScreenHandler extends Area {

    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    HardwareVScreenHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/terminal/getVScreenSpaces.json", this::spaces);
        server.route("GET", "/business/terminal/getVScreenCategories.json", this::categories);
        server.route("GET", "/business/terminal/getVScreenCategorySets.json", this::sets);
        server.route("POST", "/business/terminal/modifyVScreenCategorySets.json", this::modifySets);
        server.route("POST", "/business/terminal/modifyVScreenApp.json", this::modifyApps);
        server.route("POST", "/business/terminal/editVScreen.json", this::editScreens);
    }

    private List<JsonObject> categoriesOf(String schoolId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : store.list("vscreenCategories")) {
            if (String.valueOf(schoolId).equals(str(c, "schoolId"))) list.add(c);
        }
        return list;
    }

    /** VScreenSpacesResp {categoryScreens:[{category, screens:[screen]}]}: the school's groups with their screens. */
    Reply spaces(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonArray groups = new JsonArray();
        for (JsonObject c : categoriesOf(req.param("schoolId"))) {
            JsonArray screens = new JsonArray();
            for (JsonObject s : store.list("vscreens")) {
                if (str(c, "id").equals(str(s, "categoryId"))) {
                    JsonObject screen = s.deepCopy();
                    screen.addProperty("categoryName", str(c, "name"));
                    screens.add(screen);
                }
            }
            JsonObject g = new JsonObject();
            g.add("category", c);
            g.add("screens", screens);
            groups.add(g);
        }
        JsonObject reply = Reply.okObject();
        reply.add("categoryScreens", groups);
        return Reply.json(reply);
    }

    /** CategoryListReq {categories:[category]}: the school's screen groups. */
    Reply categories(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject reply = Reply.okObject();
        reply.add("categories", array(categoriesOf(req.param("schoolId"))));
        return Reply.json(reply);
    }

    private List<JsonObject> appsOf(String categoryId) {
        List<JsonObject> apps = new ArrayList<JsonObject>();
        for (JsonObject a : store.list("vscreenApps")) {
            if (String.valueOf(categoryId).equals(str(a, "categoryId"))) apps.add(a);
        }
        Collections.sort(apps, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(a, "sort", 0), num(b, "sort", 0));
            }
        });
        return apps;
    }

    /**
     * VScreenCategorySetsResp {vscreenSets, apps, screenInfo:[{dayIndex, dayName}]}: a group's
     * settings (the app sends the school as typeId and the group as screenId).
     */
    Reply sets(Req req) {
        if (user(req) == null) return notSignedIn();
        String categoryId = req.param("screenId");
        JsonObject reply = Reply.okObject();
        JsonObject sets = store.get("vscreenSets", String.valueOf(categoryId));
        if (sets != null) reply.add("vscreenSets", sets);
        reply.add("apps", array(appsOf(categoryId)));
        JsonArray days = new JsonArray();
        for (int i = 0; i < DAYS.length; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("dayIndex", i + 1);
            d.addProperty("dayName", DAYS[i]);
            days.add(d);
        }
        reply.add("screenInfo", days);
        return Reply.json(reply);
    }

    /** VScreenCategorySetsResp {vscreenSets:{categoryId, ...}}: the fields sent replace the group's kept ones. */
    Reply modifySets(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("vscreenSets");
        String categoryId = str(in, "categoryId");
        if (categoryId == null || store.get("vscreenCategories", categoryId) == null) {
            return Reply.error(Reply.NOT_FOUND, "no such screen group");
        }
        JsonObject sets = store.get("vscreenSets", categoryId);
        if (sets == null) sets = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : in.entrySet()) {
            sets.add(e.getKey(), e.getValue());
        }
        sets.addProperty("modifyTime", now());
        store.put("vscreenSets", categoryId, sets);
        return Reply.ok();
    }

    /**
     * VScreenCategorySetsResp {apps:[app]}: each kept app of the same appType takes the status,
     * frame, sort and times sent; the reply lists the apps as kept.
     */
    Reply modifyApps(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonArray kept = new JsonArray();
        for (JsonElement e : req.jsonObject().getAsJsonArray("apps")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject app = null;
            String id = null;
            for (java.util.Map.Entry<String, JsonObject> a : store.table("vscreenApps").entrySet()) {
                if (a.getValue().has("appType") && str(a.getValue(), "appType").equals(str(in, "appType"))) {
                    app = a.getValue();
                    id = a.getKey();
                }
            }
            if (app == null) return Reply.error(Reply.NOT_FOUND, "no such app");
            for (String field : new String[]{"status", "frame", "sort", "timeset", "timesets", "nickname"}) {
                if (in.has(field)) app.add(field, in.get(field));
            }
            store.put("vscreenApps", id, app);
            kept.add(app);
        }
        JsonObject reply = Reply.okObject();
        reply.add("apps", kept);
        return Reply.json(reply);
    }

    /** TerminalResp {screens:[{serialNumber, categoryId, placeId, schoolId}]}: the screens are added or moved. */
    Reply editScreens(Req req) {
        if (user(req) == null) return notSignedIn();
        for (JsonElement e : req.jsonObject().getAsJsonArray("screens")) {
            JsonObject in = e.getAsJsonObject();
            if (str(in, "serialNumber") == null || str(in, "serialNumber").isEmpty()) {
                return Reply.error(Reply.FAIL, "a serial number is needed");
            }
            JsonObject screen = null;
            for (JsonObject s : store.list("vscreens")) {
                if (str(in, "serialNumber").equals(str(s, "serialNumber"))) screen = s;
            }
            if (screen == null) {
                screen = new JsonObject();
                screen.addProperty("id", store.nextId());
            }
            for (java.util.Map.Entry<String, JsonElement> f : in.entrySet()) {
                screen.add(f.getKey(), f.getValue());
            }
            JsonObject place = str(in, "placeId") != null ? store.get("places", str(in, "placeId")) : null;
            if (place != null) screen.addProperty("placeName", str(place, "name"));
            store.put("vscreens", str(screen, "id"), screen);
        }
        return Reply.ok();
    }
}

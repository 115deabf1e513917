// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Accompaniment music (SearchResultResp {medias}): the audio files kept by the file host, a page
 * of twenty at a time; currentPage in the reply is the page to ask for next (the first reply says 2).
 */
class AccompanimentHandler extends Area {

    private static final int PAGE = 20;

    AccompanimentHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/queryAccompanimentMusic.json", this::music);
    }

    private static boolean isAudio(String name) {
        String n = name == null ? "" : name.toLowerCase();
        return n.endsWith(".mp3") || n.endsWith(".m4a") || n.endsWith(".aac") || n.endsWith(".wav") || n.endsWith(".amr");
    }

    /** currentPage: the page asked for (none: the first). */
    Reply music(Req req) {
        if (user(req) == null) return notSignedIn();
        List<JsonObject> audio = new ArrayList<JsonObject>();
        for (JsonObject f : store.list("files")) {
            if (isAudio(str(f, "name"))) audio.add(f);
        }
        int page = Math.max(1, (int) req.longParam(1, "currentPage"));
        int from = Math.min(audio.size(), (page - 1) * PAGE);
        int to = Math.min(audio.size(), from + PAGE);
        JsonArray medias = new JsonArray();
        for (JsonObject f : audio.subList(from, to)) {
            JsonObject m = new JsonObject();
            m.addProperty("id", Long.parseLong(str(f, "id")));
            m.addProperty("fileId", str(f, "id"));
            m.addProperty("fileName", str(f, "name"));
            m.addProperty("size", str(f, "size"));
            medias.add(m);
        }
        JsonObject reply = Reply.okObject();
        reply.add("medias", medias);
        reply.addProperty("currentPage", page + 1);
        reply.addProperty("hasNextPage", to < audio.size() ? 1 : 0);
        return Reply.json(reply);
    }
}

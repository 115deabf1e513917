package stubserver;

import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App versions: the operators publish a release (POST /stub/versions, a VersionInfo as JSON:
 * currentVersion, buildCount, downLoadUrl, fileSize, versionDesc, status), and the app's update
 * check gets the newest release whose buildCount is above the build in its User-Agent
 * ("version=[X(1.0_BUILD)/Android(..)]"), or none.
 */
class VersionHandler extends Area {

    private static final Pattern BUILD = Pattern.compile("_(\\d+)\\)/Android");

    VersionHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/common/checkVersionUpdate.json", this::check);
        server.route("POST", "/stub/versions", this::publish);
    }

    Reply publish(Req req) {
        JsonObject v = req.jsonObject().deepCopy();
        if (str(v, "currentVersion") == null || num(v, "buildCount", -1) < 0) {
            return Reply.error(Reply.FAIL, "currentVersion and buildCount are needed");
        }
        store.put("versions", String.valueOf(store.nextId()), v);
        return Reply.ok();
    }

    Reply check(Req req) {
        String agent = req.header("User-Agent");
        Matcher m = agent == null ? null : BUILD.matcher(agent);
        long build = m != null && m.find() ? Long.parseLong(m.group(1)) : 0;
        JsonObject newest = null;
        for (JsonObject v : store.list("versions")) {
            if (num(v, "buildCount", 0) > build
                    && (newest == null || num(v, "buildCount", 0) > num(newest, "buildCount", 0))) {
                newest = v;
            }
        }
        JsonObject reply = Reply.okObject();
        if (newest != null) {
            reply.add("version", newest);
        }
        return Reply.json(reply);
    }
}

// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App versions: the server's operators publish a version (POST /stub/versions, a VersionInfo as
 * JSON: currentVersion, buildCount, downLoadUrl, fileSize, versionDesc, status); the app's update
 * check gets the newest one whose build is above the build in its User-Agent
 * ("version=[X(NAME_BUILD)/Android(..)]"), or none.
 */
class VersionHandler extends Area {
    private static final Pattern BUILD = Pattern.compile("version=\\[[^(]*\\([^_)]*_(\\d+)\\)");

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
            return Reply.error(Reply.FAIL, "a version needs currentVersion and buildCount");
        }
        v.addProperty("id", store.nextId());
        store.put("versions", str(v, "id"), v);
        return Reply.json(Reply.okObject());
    }

    /** CheckVersionUpdateResp: "version" is the newest build above the caller's, if any. */
    Reply check(Req req) {
        String agent = req.header("User-Agent");
        Matcher m = BUILD.matcher(agent == null ? "" : agent);
        long build = m.find() ? Long.parseLong(m.group(1)) : 0;
        JsonObject newest = null;
        for (JsonObject v : store.list("versions")) {
            if (!"d".equals(str(v, "status")) && num(v, "buildCount", 0) > build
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

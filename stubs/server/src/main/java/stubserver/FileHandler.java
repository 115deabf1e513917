// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Files: multipart upload (the part named "file", as FileManager sends it) and download by id,
 * with byte ranges (206) as OkHttpDownloadCallback resumes them. The login reply names
 * BASE as the file server, so uploads go to BASE/upload.json and files are read at BASE/ID.
 */
class FileHandler extends Area {

    static final String BASE = "/commons/file";

    FileHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", BASE + "/upload.json", this::upload);
        server.route("POST", "/upload.json", this::upload);
        server.route("GET", BASE + "/{fileId}", this::download);
        // Without a file server the app joins file ids straight to the server URL.
        server.route("GET", "/{fileId}", req -> store.get("files", req.pathVars.get("fileId")) != null ? download(req) : null);
    }

    Reply upload(Req req) throws Exception {
        String type = req.header("Content-Type");
        Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (bm == null || !bm.find()) {
            return Reply.error(Reply.FAIL, "multipart/form-data expected");
        }
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find() && "file".equals(name.group(1))) {
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                String fileName = fn.find() ? URLDecoder.decode(fn.group(1).replace("+", "%2B"), "UTF-8") : "file";
                // The part's data ends before the CRLF that precedes the next delimiter.
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                return Reply.json(save(req, fileName, data));
            }
            pos = next;
        }
        return Reply.error(Reply.FAIL, "no part named file");
    }

    private JsonObject save(Req req, String fileName, byte[] data) throws Exception {
        String id = String.valueOf(store.nextId());
        store.putBlob(id, data);
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("name", fileName);
        f.addProperty("size", data.length);
        f.addProperty("viewpath", BASE + "/" + id);
        f.addProperty("createTime", now());
        JsonObject user = user(req);
        if (user != null) f.addProperty("userId", str(user, "id"));
        store.put("files", id, f);
        JsonObject reply = Reply.okObject();
        reply.add("file", f);
        return reply;
    }

    Reply download(Req req) throws Exception {
        String id = req.pathVars.get("fileId");
        JsonObject f = store.get("files", id);
        byte[] data = f != null ? store.getBlob(id) : null;
        if (data == null) {
            return Reply.status(404, "no such file");
        }
        String disposition = "attachment; filename*=UTF-8''" + java.net.URLEncoder.encode(str(f, "name"), "UTF-8").replace("+", "%20");
        String range = req.header("Range");
        Matcher rm = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (rm != null && rm.matches()) {
            int from = Integer.parseInt(rm.group(1));
            int to = rm.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(rm.group(2)));
            if (from >= data.length || from > to) {
                return Reply.status(416, "range not satisfiable").header("Content-Range", "bytes */" + data.length);
            }
            return Reply.bytes(206, Arrays.copyOfRange(data, from, to + 1), "application/octet-stream")
                    .header("Content-Range", "bytes " + from + "-" + to + "/" + data.length)
                    .header("Content-Disposition", disposition);
        }
        return Reply.bytes(200, data, "application/octet-stream")
                .header("Accept-Ranges", "bytes")
                .header("Content-Disposition", disposition);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ScanServer;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

/**
 * What a scanned code asks for: a file's surface (10753), a screen to log in (10755), a screen
 * device (10758) and the door of a payment terminal (10763, 10764), through {@link ScanServer}.
 */
public class CategoryRequestSender extends BaseManager {

    private final ScanServer server;

    public CategoryRequestSender(Context context) {
        super(context);
        server = createServer(ScanServer.class);
    }

    /** "scan_file_" then user and file behind their tags. */
    public static String buildCacheKey(String userId, String fileId) {
        StringBuilder builder = new StringBuilder("scan_file_");
        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(fileId)) {
            builder.append("f_").append(fileId);
        }
        return builder.toString();
    }

    /** A file's surface; the request carries a {@link FileRequest}, cached when {@code isValid}. */
    public void requestFileSurface(String fileId, String userId, boolean isValid, Response.ResponseListener listener) {
        FileRequest data = new FileRequest(fileId);
        if (isValid) {
            data.ownerId = userId;
            data.key = buildCacheKey(userId, fileId);
        }
        enqueueRequest(server.getFileSurface(fileId), 10753, data, listener);
    }

    public void requestSurface(String fileId, String userId, boolean isValid, Response.ResponseListener listener) {
        requestFileSurface(fileId, userId, isValid, listener);
    }

    /** A file's surface for the add-group page; the request carries a {@link CategoryRequestData}. */
    public void queryFile(String fileId, String userId, boolean isValid, Response.ResponseListener listener) {
        CategoryRequestData data = new CategoryRequestData(fileId);
        if (isValid) {
            data.ownerId = userId;
            data.key = buildCacheKey(userId, fileId);
        }
        enqueueRequest(server.getFileSurface(fileId), 10753, data, listener);
    }

    /** Confirms the user's sign on a scanned file's surface (request 10754). */
    public void confirmSurface(String fileId, Response.ResponseListener listener) {
        enqueueRequest(server.confirmFileSurface(fileId), 10754, fileId, listener);
    }

    public void requestScreen(String url, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.scanScreen(url), 10755, url, listener);
    }

    public void requestScreenDevice(String clientId, Response.ResponseListener listener) {
        enqueueRequest(server.getScreenDevice(clientId), 10758, clientId, listener);
    }

    public void queryOpenDoorStatus(String groupId, String terminalType, String userId, String clientId, String signTime,
                                    boolean v3, Response.ResponseListener listener) {
        enqueueRequest(server.getOpenDoorStatus(terminalType, clientId, signTime, v3), 10763, clientId, listener);
    }

    public void submitOpenDoor(String groupId, String terminalType, String clientId, String signTime,
                               Response.ResponseListener listener) {
        enqueueRequest(server.openDoor(terminalType, clientId, signTime), 10764, clientId, listener);
    }

    public static class FileRequest extends CacheKey {
        private final String fileId;

        public FileRequest(String fileId) {
            this.fileId = fileId;
        }

        public String getFileId() {
            return fileId;
        }
    }

    public static class CategoryRequestData extends CacheKey {
        private final String path;

        public CategoryRequestData(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /** Logs in a screen whose code was scanned (request 10757). */
    public void requestScanLogin(String code, boolean confirm, Response.ResponseListener listener) {
        enqueueRequest(server.screenLogin(code, confirm), 10757, code, listener);
    }

    /** The first password of a terminal (request 10762); {@code args} are its type and client id. */
    public void requestInitPassword(Object[] args, String clientId, String random, Response.ResponseListener listener) {
        String type = args != null && args.length > 0 && args[0] != null ? String.valueOf(args[0]) : null;
        enqueueRequest(server.initPassword(type, clientId, random), 10762, args, listener);
    }

    /** The screen categories of schools (request 10759). */
    public void requestScreenCategories(String schoolIds, Response.ResponseListener listener) {
        enqueueRequest(server.getScreenCategories(schoolIds), 10759, schoolIds, listener);
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.MGOkHttpUtil;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The core service's queue of outgoing work: messages saved on this device and sent later,
 * notices, and file downloads. Each task runs on one background thread in turn; its state can be
 * asked by id.
 */
public class MessageSender {

    public static final long STATE_UNKNOWN = -1L;
    public static final long STATE_WAITING = 0L;
    public static final long STATE_RUNNING = 1L;
    public static final long STATE_DONE = 2L;
    public static final long STATE_FAILED = 3L;

    private static MessageSender instance;

    private final Context context;
    private final ConcurrentHashMap<Long, Long> states = new ConcurrentHashMap<>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private MqttManager mqttManager;
    private CoreService.ServiceCallbackInvoker callbackInvoker;

    private MessageSender(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageSender getInstance(Context context) {
        if (instance == null) {
            instance = new MessageSender(context);
        }
        return instance;
    }

    public void setMqttManager(MqttManager manager) {
        this.mqttManager = manager;
    }

    public void setCallbackInvoker(CoreService.ServiceCallbackInvoker invoker) {
        this.callbackInvoker = invoker;
    }

    /**
     * Sends a message that was saved in its group's table (its JSON is kept in the row).
     */
    public synchronized void sendMessage(final String msgId, final String groupNumber, final String userId) {
        executor.execute(() -> {
            String json = ContentQueries.Message2.queryMJson(context, MessageManager.buildGroupUri(groupNumber), msgId, userId);
            if (StringUtils.isEmpty(json)) {
                return;
            }
            Message message = JsonUtils.getGson().fromJson(json, Message.class);
            if (!uploadLocalMedias(message)) {
                return;
            }
            MessageManager.getInstance(context).sendMessage(message, userId, null);
        });
    }

    /**
     * Uploads each of the message's media that is still a file on this device (local flag "1")
     * to the file host, and points it at the uploaded file; false when an upload failed.
     */
    private boolean uploadLocalMedias(Message message) {
        if (message.getMedias() == null) {
            return true;
        }
        for (final Media media : message.getMedias()) {
            if (media == null || !"1".equals(media.getLocalFlag())) {
                continue;
            }
            final FileResp.FileInfo[] uploaded = new FileResp.FileInfo[1];
            // Not asynchronous: the upload and its listener run on this sender thread.
            FileManager.getInstance(context).uploadFile(media.getFileId(), media.getFileName(), null, 768, null,
                    response -> {
                        if (response.getData() instanceof FileResp && ((FileResp) response.getData()).getCode() == 1) {
                            uploaded[0] = ((FileResp) response.getData()).getFile();
                        }
                    }, false, false, null);
            if (uploaded[0] == null || StringUtils.isEmpty(uploaded[0].getId())) {
                return false;
            }
            media.setFileId(uploaded[0].getId());
            media.setLocalFlag(null);
        }
        return true;
    }

    /**
     * Sends the message (JSON) of task {@code id}; {@code silent} tasks report no result.
     */
    public synchronized void enqueueTask(final long id, final String message, String thumbUri, String filePaths,
                            String messageId, String description, final boolean silent) {
        states.put(id, STATE_WAITING);
        executor.execute(() -> {
            states.put(id, STATE_RUNNING);
            long state = STATE_FAILED;
            try {
                Message m = JsonUtils.getGson().fromJson(message, Message.class);
                MessageManager.getInstance(context).sendMessage(m, UserInfo.getInstance().getUserId(), null);
                states.put(id, STATE_DONE);
                state = STATE_DONE;
            } catch (RuntimeException e) {
                FileLogger.errorWithThrowable("MessageSender", "task " + id, e);
                states.put(id, STATE_FAILED);
            }
            if (!silent && callbackInvoker != null) {
                callbackInvoker.notifyResult(String.valueOf(id), (int) state, null, true);
            }
        });
    }

    /** Sends a notice (a message in JSON) at once. */
    public synchronized void enqueueNotice(final String message, String messageId, String description) {
        executor.execute(() -> {
            Message m = JsonUtils.getGson().fromJson(message, Message.class);
            if (m != null) {
                MessageManager.getInstance(context).sendMessage(m, UserInfo.getInstance().getUserId(), null);
            }
        });
    }

    /**
     * Downloads a file of the file server into the app's cache folder under its id; the result
     * goes to the callback under {@code ref}.
     */
    public synchronized void enqueueDownload(final String ref, final String fileId, String thumbFileId, String tag) {
        executor.execute(() -> {
            int result = 0;
            try (okhttp3.Response response = MGOkHttpUtil.execute(ApiUrls.resolveFileUrl(fileId), "GET", null, true, null)) {
                if (response.isSuccessful() && response.body() != null) {
                    File out = AppDirFiles.getCacheFile(fileId);
                    try (InputStream in = response.body().byteStream(); FileOutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                    result = 1;
                }
            } catch (Exception e) {
                FileLogger.errorWithThrowable("MessageSender", "download " + fileId, e);
            }
            if (callbackInvoker != null) {
                callbackInvoker.notifyResult(ref, result, null, true);
            }
        });
    }

    public void sendKickOut(String message) {
        if (callbackInvoker != null) {
            callbackInvoker.sendKickOut(message);
        }
    }

    public long getTaskState(long id) {
        Long state = states.get(id);
        return state != null ? state : STATE_UNKNOWN;
    }

    /**
     * Bytes of task {@code id} that this queue has sent to the server. Its tasks go out as whole
     * messages through MessageManager, with no byte count along the way, so none is known: 0, and
     * the progress views keep to the progress that the service reports to MGApp.
     */
    public long getRemoteProgress(long id) {
        return 0L;
    }

    /** Drops the waiting tasks; a new queue takes later ones. */
    public synchronized void stopAll() {
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
        states.clear();
    }
}

package cn.soldalix.groups.logic.transport.http;

import java.io.IOException;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a JSON reply into the given type. The exec code is 1 when the body was read, 0 when the
 * server answered with an error status or a body that is no JSON of that type, and -5 when the
 * request failed.
 */
public class OkHttpJsonCallback implements Callback {

    private final Class<?> type;
    private Object data;
    private int execCode;

    public OkHttpJsonCallback(Class<?> type) {
        this.type = type;
    }

    public int getExecCode() {
        return execCode;
    }

    public Object getData() {
        return data;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        execCode = -5;
        FileLogger.errorWithThrowable("OkHttpJsonCallback", "request failed", e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            logErrorStatusCode("OkHttpJsonCallback", response);
            execCode = 0;
            if (response.body() != null) {
                response.body().close();
            }
            return;
        }
        ResponseBody body = response.body();
        try {
            String text = body != null ? body.string() : null;
            data = text == null ? null : JsonUtils.getGson().fromJson(text, type);
            execCode = data != null ? 1 : 0;
        } catch (RuntimeException e) {
            logError("OkHttpJsonCallback", e, response);
            execCode = 0;
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    public static void logErrorStatusCode(String tag, Response response) {
        FileLogger.error(tag, String.format("statusCode: %d, uri: %s", response.code(),
                response.request().url().toString()));
    }

    public static void logError(String tag, Exception e, Response response) {
        FileLogger.errorWithThrowable(tag, String.format("uri: %s",
                response != null ? response.request().url().toString() : ""), e);
    }
}

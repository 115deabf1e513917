package cn.soldalix.groups.logic.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands a task result to the app by broadcast when the core service's callback is gone.
 */
public final class GetDataReceiver {

    public static final String ACTION_RESULT = "cn.soldalix.school.action.TASK_RESULT";

    private GetDataReceiver() {
    }

    public static void deliverResult(Context context, String ref, int result, Bundle data) {
        Intent intent = new Intent(ACTION_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("ref", ref);
        intent.putExtra("result", result);
        if (data != null) {
            intent.putExtras(data);
        }
        context.sendBroadcast(intent);
    }
}

/*
 * Adds or removes an overlay view in the eye-care mask colour on an activity's content root. It
 * keeps at most one overlay by looking it up by id first. Only an Activity context has any effect.
 * The single instance is created lazily with double-checked locking on the volatile field.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;

public class EyeCareMaskManager {

    private EyeCareMaskManager() {
    }

    private static volatile EyeCareMaskManager instance;

    public static EyeCareMaskManager getInstance() {
        if (instance == null) {
            synchronized (EyeCareMaskManager.class) {
                if (instance == null) {
                    instance = new EyeCareMaskManager();
                }
            }
        }
        return instance;
    }

    public void toggleEyeCareMask(Context context, String msgId, boolean show) {
        if (context instanceof Activity) {
            ViewGroup group = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            if (ViewUtil.isNull(group)) {
                return;
            }
            View mask = group.findViewById(R.id.id_mask);
            // Adding only when no mask exists and removing only when one does means repeated calls
            // with the same flag change nothing.
            if (ViewUtil.isNull(mask) && show) {
                LinearLayout maskBg = new LinearLayout(context);
                maskBg.setId(R.id.id_mask);
                maskBg.setBackgroundColor(context.getResources().getColor(R.color.eye_care_mode_mask));
                group.addView(maskBg);
            } else if (ViewUtil.isNotNull(mask) && !show) {
                group.removeView(mask);
            }
        }
    }

    /**
     * Reads this user's eye-care preference and shows or hides the mask to match.
     */
    public void updateEyeCareMask(Context context, String userId) {
        toggleEyeCareMask(context, userId, UserPreferences.isEyeCareOn(context, userId));
    }

}

package cn.soldalix.groups.logic;

import android.content.Context;

/**
 * Submits the example courses a school picked; the course requests are those of
 * {@link CourseManager}.
 */
public class CourseSubmitRequest extends CourseManager {

    public CourseSubmitRequest(Context context) {
        super(context);
    }
}

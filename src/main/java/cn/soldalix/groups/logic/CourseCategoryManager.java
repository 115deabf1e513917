package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The course categories (catalogue) of a group's column list, request 2828 of {@link CourseManager},
 * which keeps a good reply in the cache under {@link #buildUrl}.
 */
public class CourseCategoryManager extends CourseManager {

    public CourseCategoryManager(Context context) {
        super(context);
    }

    /** The cache key of the catalogue of courseId for the user under schoolId (and classId). */
    public static String buildUrl(String userId, String schoolId, String courseId, String classId) {
        return buildCourseFileName(userId, schoolId, courseId, classId);
    }

    public void requestCategories(String isSerial, String userId, String courseId, String schoolId, boolean cache,
                                  boolean isGlobal, boolean isCount, Response.ResponseListener listener) {
        requestCourseGroupCatalog(isSerial, userId, courseId, schoolId, cache, isGlobal, isCount, listener);
    }
}

/*
 * Activity for the resource tab that hosts a ResourceMainTabFragment2 built from the launch
 * intent. Callers start from createIntent (group form) or createCourseIntent (course form) and
 * then layer on extras with the put helpers. Since putExtra replaces per key, a helper that writes
 * a key already set overwrites it. On back, the activity reports RESULT_OK to its caller before
 * closing.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ResourceMainTabFragment2;

import java.util.ArrayList;

/**
 * 资源Tab
 */
public class ResourceMainTab extends MGBaseFragmentActivity {
    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        // The result intent carries no extras. The caller's onActivityResult sees RESULT_OK and
        // empty data.
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        finish();
        super.onBackPressed();
    }

    public static ResourceMainTabFragment2 createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(ResourceMainTabFragment2.class, intent);
    }

    /**
     * Writes resource_model, message_type and group_type only. The fragment reads any further
     * inputs from extras added later with the put helpers.
     */
    public static Intent createIntent(Context context, String resourceModel, String messageType,String groupType) {
        Intent intent = new Intent(context, ResourceMainTab.class);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /**
     * Course form: the same three base extras plus course_type, course_number and course_name, all
     * strings stored as passed.
     */
    public static Intent createCourseIntent(Context context, String resourceModel, String messageType,
                                                     String groupType,String courseType,String courseNumber,String courseName) {
        Intent intent = new Intent(context, ResourceMainTab.class);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_type", groupType);
        intent.putExtra("course_type", courseType);
        intent.putExtra("course_number", courseNumber);
        intent.putExtra("course_name", courseName);
        return intent;
    }

    public static void putIsSelected(Intent intent, boolean isSelected) {
        intent.putExtra("is_selected", isSelected);
    }

    public static void putGroupNumber(Intent intent, String groupNumber) {
        intent.putExtra("group_number", groupNumber);
    }

    /**
     * Adds nothing for a null or empty list, so the key stays absent rather than holding an empty
     * list. For example, calling it with an empty list after an earlier non-empty call leaves the
     * earlier selected_ids_in in place.
     */
    public static void putSelectedIds(Intent intent, ArrayList< String > selectedIds) {
        if (selectedIds != null && !selectedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
    }


    /**
     * Also writes group_number, group_type and message_type. It overwrites any values that
     * createIntent or putGroupNumber set for those keys; the last call wins.
     */
    public static void putGroupInfo(Intent intent, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
    }

    public static void putVersionInfo(Intent intent, String versionId, String subjectId, String subTitle) {
        intent.putExtra("version_id", versionId);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("sub_title", subTitle);
    }

    /**
     * Replaces the resource_model that either builder wrote.
     */
    public static void putResourceModel(Intent intent, String resourceModel) {
        intent.putExtra("resource_model", resourceModel);
    }

    public static void putMediaType(Intent intent, String mediaType) {
        intent.putExtra("media_type", mediaType);
    }

    public static void putIsSelectPpt(Intent intent, boolean isSelect) {
        intent.putExtra("is_selcet_ppt", isSelect);
    }

    public static void putVcType(Intent intent, String vcType) {
        intent.putExtra("vc_type", vcType);
    }

    // The name the callers use.
    public static Intent createIntent(Context context, String resourceModel, String messageType,
                                      String groupType, String courseType, String courseNumber, String courseName) {
        // Seven-argument overload that only forwards to createCourseIntent, so both produce
        // identical intents. The four-argument createIntent remains the form without course
        // extras.
        return createCourseIntent(context, resourceModel, messageType, groupType, courseType, courseNumber, courseName);
    }
}

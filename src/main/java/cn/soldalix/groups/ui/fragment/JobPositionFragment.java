/*
 * Picks several position categories for a student and stores them locally. createIntent packs the
 * selection, group and student for SelectCourseFragment, which shows the choices and tracks them
 * in selectedCategories. A tap on the right title button first rewrites the student's
 * "m_user_duty" rows from that selection, then lets the parent handle the same tap.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.Utility;

/**
 * 职位选择: the position categories (type 92 or 106) of a group, picked several at a time. The
 * picked ones are kept as the person's local "m_user_duty" rows (key the category id, obj its
 * name, cId the student, ex the school's group), which the person card reads again on return.
 */
@FragmentName("JobPositionFragment")
public class JobPositionFragment extends SelectCourseFragment {

    private String studentId;

    public static Intent createIntent(Context context, ArrayList<String> selectedIds, String groupId, String title,
                                      String recordId, String studentId, String identityType, String groupType, String model) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, JobPositionFragment.class);
        // groupId is stored as "group_number" and model as "category_type"; select_mode goes to
        // the parent as 2.
        intent.putStringArrayListExtra("selected_ids_in", selectedIds);
        intent.putExtra("group_number", groupId);
        intent.putExtra("title", title);
        intent.putExtra("select_mode", 2);
        intent.putExtra("category_type", model);
        intent.putExtra("record_id", recordId);
        intent.putExtra("student_id", studentId);
        intent.putExtra("identity_type", identityType);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            studentId = getArguments().getString("student_id");
        }
    }

    @Override
    public void onClick(View v) {
        // saveDuties runs before super.onClick, so the rows are written before the parent acts on
        // the tap.
        if (v.getId() == R.id.title_right_img_btn) {
            saveDuties();
        }
        super.onClick(v);
    }

    /** Replaces the person's local duty rows of this group with the picked positions. */
    private void saveDuties() {
        Context context = getActivity();
        String userId = getCurrentUserId();
        // The ex value ties each row to the school's group, resolved from the user and the group
        // number; the delete and the inserts use the same value.
        String ex = Utility.resolveLocalPath(context, userId, groupNumber);
        // Every earlier row of this student, group and user goes first, so saving the same picks
        // twice leaves one row each. With no selection the student ends up with none.
        ContentQueries.deleteContent(context, ContentUris2.Meta.CONTENT_URI,
                "cId=? AND mT=? AND ex=? AND userId=?", new String[]{studentId, "m_user_duty", ex, userId});
        if (selectedCategories == null) {
            return;
        }
        for (CategoryResp.Category category : selectedCategories) {
            ContentQueries.MessageRecord2 record = new ContentQueries.MessageRecord2();
            // key and mId both hold the category id; for example, category id 15 gives key "15"
            // and mId "15".
            record.setKey(String.valueOf(category.getId()));
            record.setMId(record.getKey());
            record.setObj(category.getName());
            record.setMT("m_user_duty");
            record.setCId(studentId);
            record.setEx(ex);
            record.setStatus("1");
            record.setUserId(userId);
            ContentValues values = new ContentValues();
            record.putValues(values);
            ContentQueries.insertContent(context, ContentUris2.Meta.CONTENT_URI, values);
        }
    }
}

/*
 * onActivityCreated loads the stored cells, or makes a blank grid of ROWS times the weekday count
 * when none are stored, and hands them to the TimeTableViewInfo one row at a time. The fragment
 * listens for edits on the table. onEdit asks for the new text in a dialog, writes it into the
 * cell and calls save, which deletes the stored row and inserts one holding the whole list.
 * groupId and studentId, read from the arguments in onCreate, key both the read and the write.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CourseTableResp;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.table.TimeTableViewInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 编辑时间表: a person's week table in a group, one column a weekday. No server path keeps it, so
 * the cells are kept on the device as one local "m_user_time_table" row (cId the student, ex the
 * group, obj the cells as JSON), read on open and written again after each edit.
 */
@FragmentName("TimeTableEditFragment")
public class TimeTableEditFragment extends BaseFragment2 implements TimeTableViewInfo.EditListener {

    private static final String TYPE = "m_user_time_table";
    /**
     * Rows of the grid; with a week_array of seven names, a blank table has 8 × 7 = 56 cells.
     */
    private static final int ROWS = 8;

    private String groupId;
    private String studentId;
    /**
     * Row-major: cell i sits in row i / days and column i % days, which is how the slicing below
     * reads it.
     */
    private ArrayList<CourseTableResp.CourseTableItem> cells;

    public static Intent createIntent(Context context, String groupId, String recordId, String studentId, String phoneNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, TimeTableEditFragment.class);
        intent.putExtra("group_number", groupId);
        intent.putExtra("record_id", recordId);
        intent.putExtra("student_id", studentId);
        intent.putExtra("mobile", phoneNumber);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getArguments().getString("group_number");
        studentId = getArguments().getString("student_id");
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_table_edit_frag, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitleText(this, R.string.group_time_table_edit);
        // Takes the current user, TYPE, the student and the group, the same values save writes, so
        // a saved table is found again on the next open.
        String json = ContentQueries.MessageRecord2.queryObjByCidMtEx(getActivity(), getCurrentUserId(), TYPE, studentId, groupId);
        if (!StringUtils.isEmpty(json)) {
            cells = JsonUtils.getGson().fromJson(json, new TypeToken<ArrayList<CourseTableResp.CourseTableItem>>() {}.getType());
        }
        String[] days = getResources().getStringArray(R.array.week_array);
        // Reached when nothing is stored, the stored text is empty, or Gson gives null. The blank
        // grid is kept only in memory until the first edit saves it.
        if (cells == null) {
            cells = new ArrayList<>();
            for (int i = 0; i < ROWS * days.length; i++) {
                cells.add(new CourseTableResp.CourseTableItem());
            }
        }
        TimeTableViewInfo table = (TimeTableViewInfo) getView().findViewById(R.id.time_table);
        int[] widths = new int[days.length];
        for (int i = 0; i < widths.length; i++) {
            // Each column gets an equal integer share of time_table_width: 700 px over seven days
            // gives 100 px each, and any remainder is dropped.
            widths[i] = getResources().getDimensionPixelOffset(R.dimen.time_table_width) / days.length;
        }
        table.setHeaders(days, widths);
        table.setOnEditListener(this);
        // Passes one row per call. Math.min cuts the last slice short when a stored list is not a
        // whole number of rows; 10 cells over seven days give rows of 7 and 3. Each slice is a new
        // list but holds the same item objects as cells, so a change to an item also shows in
        // cells.
        for (int i = 0; i < cells.size(); i += days.length) {
            table.setData(new ArrayList<>(cells.subList(i, Math.min(i + days.length, cells.size()))));
        }
    }

    @Override
    public void onEdit(final CourseTableResp.CourseTableItem item, final TextView textView) {
        final EditText input = new EditText(getActivity());
        input.setText(item.getCourse());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.group_time_table_edit)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only on OK are the trimmed text stored, the cell view updated and the
                        // table saved; cancel leaves both unchanged.
                        item.setCourse(input.getText().toString().trim());
                        textView.setText(item.getCourse());
                        save();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Replaces this person's local table row with the cells as they stand. */
    private void save() {
        Context context = getActivity();
        String userId = getCurrentUserId();
        // Deleting first stops repeated saves from adding more rows for the same student, type,
        // group and user.
        ContentQueries.deleteContent(context, ContentUris2.Meta.CONTENT_URI,
                "cId=? AND mT=? AND ex=? AND userId=?", new String[]{studentId, TYPE, groupId, userId});
        ContentQueries.MessageRecord2 record = new ContentQueries.MessageRecord2();
        // The whole list is written each time, not just the edited cell.
        record.setObj(JsonUtils.getGson().toJson(cells));
        record.setMId(TYPE);
        record.setMT(TYPE);
        record.setCId(studentId);
        record.setEx(groupId);
        record.setStatus("1");
        record.setLTime(String.valueOf(System.currentTimeMillis()));
        record.setUserId(userId);
        ContentValues values = new ContentValues();
        record.putValues(values);
        ContentQueries.insertContent(context, ContentUris2.Meta.CONTENT_URI, values);
    }
}

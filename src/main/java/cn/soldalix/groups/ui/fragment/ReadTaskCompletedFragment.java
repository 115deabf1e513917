/*
 * Shows the reading-task-completed screen with a back button and a button that starts practice for
 * the same task. The book id, book name, group number and task id come from the arguments in
 * onCreate and are used only to build the practice intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 任务完成框架
 */
@FragmentName("ReadTaskCompletedFragment")
public class ReadTaskCompletedFragment extends BaseFragment2 implements View.OnClickListener {

    private String bookId;
    private String bookName;
    private String groupNumber;
    private String taskId;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_task_completed, parent, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.read_start_praxis) {
            // Finishes this screen first, then opens the practice screen; the task id fills two
            // argument positions next to the fixed value 1089.
            finishSelf();
            startActivity(NormalActivity.newReadPraxisIntent(getActivity(), groupNumber, taskId, "1089",
                    taskId, bookId, bookName));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present, because they are read without a null check.
        Bundle args = getArguments();
        bookId = args.getString("book_id");
        bookName = args.getString("book_name");
        groupNumber = args.getString("group_number");
        taskId = args.getString("task_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.read_completed);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        view.findViewById(R.id.read_start_praxis).setOnClickListener(this);
    }
}

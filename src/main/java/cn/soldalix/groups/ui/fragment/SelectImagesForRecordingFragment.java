/*
 * Caps image selection at 20 and passes the chosen paths to a recording screen. submitSelected
 * starts that screen with request code 2. When it returns OK, this fragment finishes and starts
 * the returned intent. An OK result for request 1 gets completed=false added before the superclass
 * handles it, and all other results go straight to the superclass.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 选择用于录制的图片
 */
@FragmentName("SelectImagesForRecordingFragment")
public class SelectImagesForRecordingFragment extends SelectImagesFragment {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if(Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // The completed=false extra is added before delegation so super.onActivityResult
                // sees it on this result's intent.
                case 1:
                    data.putExtra("completed", false);
                    break;
                case 2: // submitSelected 的返回
                    // Returning here skips the superclass, so an OK result of request 2 is handled
                    // only by this fragment.
                    finishAndStart(data);
                    return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void submitSelected(ArrayList<String> list) {
        // The fragment's own arguments are forwarded with the paths, so the recording screen gets
        // the same context this one was opened with.
        Intent intent = NormalActivity.getRecordingIntent(getActivity(), getArguments(), list);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This 20 and the 20 shown in updateOkButton must stay equal.
        setMaxCount(20);
    }

    @Override
    protected void updateOkButton() {
        ArrayList<String> list = getSelectedPaths();
        // With no selection the button shows the plain next_step text. With 3 selected it shows
        // next_step_with_limited_count filled with 3 and 20.
        okButton.setText((list == null || list.isEmpty()) ? getString(R.string.next_step) :
                getString(R.string.next_step_with_limited_count, list.size(), 20));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.select_images_for_recording_title);
        UIAction.setTitleRightTextButton(view, R.string.next_step, this);
    }
}

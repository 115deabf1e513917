/*
 * Extends EditSingleTextFragment with an optional extra button. When the boolean argument set by
 * putShowPushSet is true, del_container is shown, and its add_option button, labelled with the
 * delete string, routes clicks to onAddOptionClicked.
 */
package cn.soldalix.architecture.comm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("EditSingleTextWithDelFragment")
public class EditSingleTextWithDelFragment extends EditSingleTextFragment {

    private boolean showPushSet;
    /**
     * 设置是否显示删除按钮
     * @param show    是否显示删除按钮
     */
    public static void putShowPushSet(Intent intent, boolean show) {
        // The key must match the one onCreate reads, spelling included.
        intent.putExtra("summmary_show_push_set", show);
    }

    @Override
    public void onClick(View v) {
        // Only add_option is handled here; every other click goes to the parent.
        if (v.getId() == R.id.add_option) {
            onAddOptionClicked(v);
        }else {
            super.onClick(v);
        }
    }

    /**
     * Does nothing here; subclasses override it to act on the button.
     */
    protected void onAddOptionClicked(View v) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument reads as false, so the container keeps its layout visibility.
        showPushSet = getArguments().getBoolean("summmary_show_push_set");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showPushSet) {
            View pushSetContainer = view.findViewById(R.id.del_container);
            pushSetContainer.setVisibility(View.VISIBLE);
            Button btnAddOption = (Button) view.findViewById(R.id.add_option);
            btnAddOption.setOnClickListener(this);
            btnAddOption.setText(R.string.delete);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_single_text_with_del_btn;
    }

}

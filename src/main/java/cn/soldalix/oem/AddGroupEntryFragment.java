/*
 * Customizes the add-class screen inherited from AddGroupEntryNewFragment. The scan row is left
 * out of the list and a scan image button goes in the title bar instead. The search entry becomes
 * a non-focusable bar that opens a separate group-search screen. Clicks from both reach onClick,
 * which handles its own ids and passes the rest to the parent.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.AddGroupEntryNewFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.UIAction;

import com.huawei.hms.R;

/**
 * 添加班级页面
 */
@FragmentName("YDAddGroupEntryNewFragment")
public class AddGroupEntryFragment extends AddGroupEntryNewFragment {

    /**
     * Builds an Intent that hosts this fragment through NormalActivityUtil, with no extras.
     */
    public static Intent createIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, AddGroupEntryFragment.class);
    }

    /**
     * Same as createIntent, but also stores the school id under the "school_id" extra.
     */
    public static Intent createIntentWithSchool(Context context, String schoolId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, AddGroupEntryFragment.class);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment as the listener, so a tap on the title image button reaches
        // onClick.
        UIAction.setRightTitleImageButton(view, cn.soldalix.groups.R.drawable.ic_scan, this);
    }

    /**
     * Left empty so no scan row is added to the list; scanning starts from the title image button
     * instead.
     */
    @Override
    protected void addScanEntry(LayoutInflater inflater) {
    }

    @Override
    protected void addSearchEntry(boolean showCreate, LayoutInflater inflater) {
        View v = inflater.inflate(cn.soldalix.groups.R.layout.search_bar, listView, false);
        View searchEntryText = v.findViewById(R.id.text);
        // Not focusable, so a tap fires the click listener instead of starting text entry; the bar
        // only acts as a button to the search screen.
        searchEntryText.setFocusable(false);
        searchEntryText.setOnClickListener(this);
        // Inflated with listView as parent but not attached, so it gets list layout params before
        // being added as a header.
        listView.addHeaderView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text:
                Intent searchIntent = NormalActivity.createGroupSearchIntent(getActivity());
                // The search screen is started for a result under request code 3.
                startActivityForResult(searchIntent, 3);
                break;
            case cn.soldalix.groups.R.id.title_right_btn:
                // Clicks on the title right text button stop here and never reach the parent's
                // handler.
                return;
            case cn.soldalix.groups.R.id.title_right_img_btn:
                PermissionManager requestPermissions = PermissionManager.getInstance();
                requestPermissions.setFinishOnCancel(false);
                requestPermissions.requestPermissionsFromFragment(this, "android.permission.CAMERA");
                return;
        }

        // Any id not matched above falls through to the parent's click handling.
        super.onClick(v);
    }

}

/*
 * Hosts the example page. createIntent stores the message id, category id and title.
 * putCommonExample sets "common_example" to 1, which makes createFragment build
 * ExampleMessageFragment instead of ExampleFragment. A back press is passed to the default
 * handling only when UIAction reports that the activity's fragment is not dirty.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ExampleFragment;
import cn.soldalix.groups.ui.fragment.ExampleMessageFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 范例主页面
 */
public class Example extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String msgId, String categoryId, String title) {
        Intent intent = new Intent(context, Example.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * A missing "common_example" reads as 0 and gives ExampleFragment; any other value gives
     * ExampleMessageFragment. Only putCommonExample writes it here, and it always writes 1.
     */
    public static ExampleFragment createFragment(Intent intent) {
        int commonExample  = intent.getIntExtra("common_example", 0);
        if(commonExample == 0){
            return MGBaseFragmentActivity.createFragment(ExampleFragment.class, intent);
        }else {
            return MGBaseFragmentActivity.createFragment(ExampleMessageFragment.class, intent);
        }
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        // When isActivityFragmentDirty returns true, the press is consumed here and the activity's
        // default back handling does not run.
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    public static void putCommonExample(Intent i) {
        i.putExtra("common_example", 1);
    }

    /**
     * Writes "group_type" in place and returns nothing, so it can't be chained like the intent
     * factories.
     */
    public static void putGroupType(Intent i, String type) {
        i.putExtra("group_type", type);
    }
    // The names below are the ones the callers use; each writes the extras of the helper it calls.

    public static Intent newIntent(Context context, String msgId, String categoryId, String title) {
        return createIntent(context, msgId, categoryId, title);
    }

    /**
     * setDetailMode and setHideMenu both write the same "common_example" flag through
     * putCommonExample, so either one leads createFragment to ExampleMessageFragment.
     */
    public static void setDetailMode(Intent i) {
        putCommonExample(i);
    }

    public static void setHideMenu(Intent i) {
        putCommonExample(i);
    }

    public static void setGroupType(Intent i, String type) {
        putGroupType(i, type);
    }
}

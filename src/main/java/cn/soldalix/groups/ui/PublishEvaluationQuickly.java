/*
 * Hosts PublishEvaluationQuicklyFragment and passes it the launching intent. createIntent carries
 * the group name and number, the message type, and the group relations and categories serialized
 * to JSON with the shared Gson instance. Back is ignored while the fragment has unsaved changes.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PublishEvaluationQuicklyFragment;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

public class PublishEvaluationQuickly extends MGBaseFragmentActivity {

    public static PublishEvaluationQuicklyFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(PublishEvaluationQuicklyFragment.class, intent);
    }

    public static Intent createIntent(Context context, String groupName, String groupNumber, String type, ArrayList<GroupRelationInfo> groupRelationInfos, List<CategoryResp.Category> categories) {
        Intent i = new Intent(context, PublishEvaluationQuickly.class);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name", groupName);
        i.putExtra("message_type", type);
        // Relations are always serialized; Gson writes a null list as the string "null".
        // Categories are added only when they are non-null, so a missing "categories" extra means
        // none were given.
        i.putExtra("json_string", JsonUtils.getGson().toJson(groupRelationInfos));
        if (categories != null) {
            i.putExtra("categories", JsonUtils.getGson().toJson(categories));
        }
        return i;
    }

    @Override
    public void onBackPressed() {
        // While the fragment is dirty, the back press is swallowed.
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The fragment is created directly from this activity's intent on first creation.
        if (savedInstanceState == null) {
            // This runs only on first creation; after recreation the fragment manager restores the
            // existing fragment instead.
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_frame, createFragment(getIntent())).commit();
        }
    }
}

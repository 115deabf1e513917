package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of an entry form: each row opens the field in PublishEnterMessageSettingFragment,
 * the title button adds one. A field that comes back with status "d" is removed. On OK the
 * fields go back as JSON under "bunkey_meta_datas", the form's questions unchanged under
 * "bunkey_questions". With "read_only" the fields are only listed.
 */
@FragmentName("PublishEntryFieldsFragment")
public class PublishAssetsDepotFragment extends WithKVRecycleViewFragment<MetaData> {

    /**
     * The two request codes tell onActivityResult whether the result is a new field or replaces
     * the row at editedPosition.
     */
    static final int REQUEST_ADD = 1;
    static final int REQUEST_EDIT = 2;

    /**
     * Starts empty, so a form without fields is still listed and goes back as an empty JSON array.
     */
    private List<MetaData> fields = new ArrayList<>();
    /**
     * Kept as the raw JSON string, never decoded, so the questions are passed back exactly as they
     * were given.
     */
    private String questionsJson;
    private boolean readOnly;
    /**
     * Stays -1 until a row is tapped. It is checked against the list size before use.
     */
    private int editedPosition = -1;

    /**
     * Null lists put null extras, and onCreate then keeps the empty field list.
     */
    public static Intent createIntent(Context context, String groupNumber, boolean readOnly, List<MetaData> fields,
                                      List<?> questions) {
        return NormalActivity.createIntent(context, PublishAssetsDepotFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("read_only", readOnly)
                .putExtra("bunkey_meta_datas", fields != null ? JsonUtils.getGson().toJson(fields) : null)
                .putExtra("bunkey_questions", questions != null ? JsonUtils.getGson().toJson(questions) : null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        readOnly = args.getBoolean("read_only");
        questionsJson = args.getString("bunkey_questions");
        // The parsed fields are copied into an ArrayList, so later add, set and remove work on a
        // list this fragment owns.
        List<MetaData> given = Utility.fromJsonList(args.getString("bunkey_meta_datas"), MetaData.class);
        if (given != null) {
            fields = new ArrayList<>(given);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.entry_fields_title);
        // Read-only mode adds neither the OK button nor the add footer, and onItemClick ignores
        // taps, so the list cannot change.
        if (!readOnly) {
            UIAction.setRightTitleButton(view, R.string.ok, this);
            View add = addFooter(R.layout.pref_item_a);
            UIAction.setItemTitle(add, R.string.entry_fields_add);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null field opens the editor for a new field.
                    startActivityForResult(PublishEnterMessageSettingFragment.createIntent(getActivity(), (MetaData) null), REQUEST_ADD);
                }
            });
        }
        adapter.setNewData(fields);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, MetaData item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getKey()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (readOnly) {
            return;
        }
        MetaData field = (MetaData) adapter.getItem(position);
        if (field == null) {
            return;
        }
        // Remembers which row the REQUEST_EDIT result replaces or removes.
        editedPosition = position;
        startActivityForResult(PublishEnterMessageSettingFragment.createIntent(getActivity(), field), REQUEST_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result without data, go to the base class and change nothing
        // here.
        if ((requestCode != REQUEST_ADD && requestCode != REQUEST_EDIT) || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String json = data.getStringExtra("extension_json");
        // An empty or unparsable "extension_json" gives null, and the result is ignored.
        MetaData field = StringUtils.isEmpty(json) ? null : Utility.fromJsonString(json, MetaData.class);
        if (field == null) {
            return;
        }
        boolean deleted = "d".equals(field.getStatus());
        if (requestCode == REQUEST_ADD) {
            // A new field that comes back already deleted is simply dropped.
            if (!deleted) {
                // The enrol page tells a field by its id (-1 marks its questionnaire): a new field takes the next one.
                long id = 0;
                // Example: ids 1, 3, -1 and null give max(0,1,3,-1,0) = 3, so the new field gets
                // 4. Starting at 0 means an empty list gives 1, and the -1 id never wins.
                for (MetaData f : fields) {
                    id = Math.max(id, f.getId() != null ? f.getId() : 0);
                }
                field.setId(id + 1);
                fields.add(field);
            }
        } else if (editedPosition >= 0 && editedPosition < fields.size()) {
            // This branch is reached only when editedPosition still lies inside the list.
            if (deleted) {
                fields.remove(editedPosition);
            } else {
                fields.set(editedPosition, field);
            }
        }
        // Reloads the rows so that additions, replacements and removals show.
        adapter.setNewData(fields);
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        // The fields are serialized in their current order, with new ones at the end.
        finishWithResult(createResultIntent()
                .putExtra("bunkey_meta_datas", JsonUtils.getGson().toJson(fields))
                .putExtra("bunkey_questions", questionsJson));
    }
}

/*
 * Edits the options of one choice field and returns them in their current order. onCreate copies
 * the given options into options, and the adapter shows that list. Adding and editing go through
 * OptionEditDetailFragment: editPosition carries the tapped row to onActivityResult.
 * onActivityResult changes options and redraws the list.
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * Edits the option list of a choice field ("select" or "multi_select"). A tap on an option opens
 * OptionEditDetailFragment to rename or delete it, the footer adds one, and confirm returns the
 * list as the string list "datas".
 */
@FragmentName("PublishAssetsTransferFragment")
public class PublishAssetsTransferFragment extends SimpleAdapterFragment<String> {

    /**
     * The request codes tell onActivityResult whether to append an option or change the row at
     * editPosition.
     */
    private static final int REQUEST_ADD = 1;
    private static final int REQUEST_EDIT = 2;

    public ArrayList<String> options;
    public String title;
    /** The row that REQUEST_EDIT changes. */
    private int editPosition = -1;

    public static Intent updateLinkChatButton(Context context, ArrayList<String> options, String title) {
        Intent intent = BaseFragment.createIntent(context, PublishAssetsTransferFragment.class);
        intent.putStringArrayListExtra("options", options);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        ArrayList<String> given = arguments.getStringArrayList("options");
        // The options are copied so that edits do not touch the caller's list. No options gives an
        // empty list.
        options = given != null ? new ArrayList<>(given) : new ArrayList<String>();
        title = arguments.getString("title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null title shows as empty text.
        setTitleText(StringUtils.emptyIfNull(title));
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        View footer = addFooter(R.layout.enter_option_add_footer);
        footer.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null option opens the editor empty, for a new option. The field's title is
                // passed along.
                startActivityForResult(OptionEditDetailFragment.createIntent(getActivity(), title, null), REQUEST_ADD);
            }
        });
        adapter.setNewData(options);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, String item) {
        super.bindItem(holder, item);
        holder.setText(R.id.text, item);
    }

    @Override
    protected void onItemSelected(View view, int position) {
        // Saved so that the REQUEST_EDIT result changes the row that was tapped.
        editPosition = position;
        startActivityForResult(OptionEditDetailFragment.createIntent(getActivity(), title, options.get(position)), REQUEST_EDIT);
    }

    @Override
    protected void onRightImageButtonClick(View view, int id) {
        Intent data = new Intent();
        // Returns the list with the edits made here. New options are at the end.
        data.putStringArrayListExtra("datas", options);
        finishWithResult(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor, or one returning no data, leaves the options unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String text = data.getStringExtra("text");
        // An empty text from the add editor adds nothing.
        if (requestCode == REQUEST_ADD && StringUtils.isNotEmpty(text)) {
            options.add(text);
        } else if (requestCode == REQUEST_EDIT && editPosition >= 0 && editPosition < options.size()) {
            // Deletion takes priority over any text. Example: options [A, B, C] with editPosition
            // 1 and IS_DELETED gives [A, C]. An empty text without deletion keeps the old option.
            if (data.getBooleanExtra("IS_DELETED", false)) {
                options.remove(editPosition);
            } else if (StringUtils.isNotEmpty(text)) {
                options.set(editPosition, text);
            }
        }
        // Redraws the list after the options change.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_enter_option;
    }
}

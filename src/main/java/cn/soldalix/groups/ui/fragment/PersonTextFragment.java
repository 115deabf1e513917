package cn.soldalix.groups.ui.fragment;

import android.content.Intent;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The single-text editor for a person (EditSingleText.createPersonIntent, "type" 1): the text
 * returns under "text" together with the "person_id" it was opened for.
 */
@FragmentName("PersonTextFragment")
public class PersonTextFragment extends EditSingleTextFragment {

    @Override
    protected void returnText(String text) {
        Intent intent = new Intent();
        intent.putExtra("text", text);
        intent.putExtra("person_id", getArguments() != null ? getArguments().getString("person_id") : null);
        finishWithResult(intent);
    }
}

/*
 * Shows one description text read-only on its own page: newIntent puts the text into the intent,
 * onViewCreated reads it back from the arguments into the single text view, and the back button in
 * the title bar closes the page.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * A group's or a school's description in full (the description row of the group and school
 * info), read-only; the text comes as "text".
 */
@FragmentName("GroupDescFragment")
public class GroupDescFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * The text travels under the key "text", the same key onViewCreated reads from the arguments;
     * a null desc shows as an empty page.
     */
    public static Intent newIntent(Context context, String desc) {
        return NormalActivityUtil.createFragmentIntent(context, GroupDescFragment.class).putExtra("text", desc);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_desc, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.group_desc_title);
        // Without arguments or without text the view gets an empty string rather than null.
        String text = getArguments() != null ? getArguments().getString("text") : null;
        ((TextView) view.findViewById(R.id.text)).setText(StringUtils.nullToEmpty(text));
    }

    @Override
    public void onClick(View v) {
        // Only the title's back button is wired to this listener, so other ids are ignored.
        if (v.getId() == R.id.title_left_img_btn) {
            finishSelf();
        }
    }
}

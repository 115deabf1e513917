/*
 * Lists schools found by area search and adds a header that offers to create a school when the
 * wanted one is missing. onViewCreated inflates that header, makes part of its hint text a link
 * and hides it, and dismissProgress shows it again once the base fragment stops its progress
 * display. Both the header section and the link open the school creation screen; the section
 * passes the current search text and the link passes an empty string. Picking a school opens the
 * tree group school selection screen instead of the base fragment's default.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.oem.SearchSchoolByAreaFragment;
import cn.soldalix.oem.SelectTreeGroupSchoolIdFragment;

@FragmentName("ClassTreeSelectSchoolFragment")
public class ClassTreeSelectSchoolFragment extends SearchSchoolByAreaFragment {

    /**
     * Null until onViewCreated stores the header, so dismissProgress does nothing before then.
     */
    private View schoolHintView;

    public static Intent createIntent(Context context) {
        return BaseFragment.createIntent(context, ClassTreeSelectSchoolFragment.class);
    }

    @Override
    protected void dismissProgress() {
        super.dismissProgress();
        if (schoolHintView != null)
            schoolHintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Handled here and returned early so the base click handling never sees the section tap.
        if (view.getId() == R.id.section) {//创建学校
            startActivity(ClassTreeCreateSchoolFragment.createIntent(getActivity(), searchEdit.getText().toString()));
            return;
        }
        super.onClick(view);
    }

    @Override
    protected Intent buildSchoolIntent(GroupResp.PesSchool school) {
        // The numeric id is passed as a String, and the last flag is always false from this
        // screen.
        return SelectTreeGroupSchoolIdFragment.createIntent(getActivity(), String.valueOf(school.id), school.name, school.openType, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.class_tree_select_school_title);
        View schoolHint = addHeader(R.layout.section_item);
        schoolHint.findViewById(R.id.section).setOnClickListener(this);
        TextView sectionTitle = (TextView) schoolHint.findViewById(R.id.section_title);

        String hintText = getString(R.string.class_school_not_exist);
        SpannableString ss = new SpannableString(hintText);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(ClassTreeCreateSchoolFragment.createIntent(getActivity(), ""));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the link colour without the default underline.
                ds.setColor(getResources().getColor(R.color.link_text));
                ds.setUnderlineText(false);
            }
        };
        // Only characters 6 to 12 of the hint are clickable (end index 13 is exclusive), so the
        // hint string must be at least 13 characters long or setSpan throws
        // IndexOutOfBoundsException.
        ss.setSpan(span, 6, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sectionTitle.setText(ss);
        schoolHintView = schoolHint;
        // Starts hidden; dismissProgress makes it visible after loading.
        schoolHintView.setVisibility(View.GONE);
    }
}

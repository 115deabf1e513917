/*
 * Displays a static notice screen that loads no data. onCreate keeps the "title" argument and
 * onViewCreated puts it in the title bar. onViewCreated also shows the layout's empty view and
 * fills it with the please_login_pc_web_user text. onClick reacts only to the back button.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/***
 * 一键通
 */
@FragmentName("SchoolSmsUnableFragment")
public class SchoolSmsUnableFragment extends BaseFragment implements View.OnClickListener {

    private String title;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Bundle bundle = getArguments();
        // The arguments Bundle must be present; a missing title is passed to setTitleText as null.
        title = bundle.getString("title");

    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle saveInstanceState) {
        return inflater.inflate(R.layout.sms_unable, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, title);
        View emptyView = view.findViewById(R.id.empty_view);
        // The empty view is made visible here because the notice is the only content on this
        // screen.
        emptyView.setVisibility(View.VISIBLE);
        TextView emptyText = view.findViewById(R.id.empty_text);
        emptyText.setText(getString(R.string.please_login_pc_web_user));
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}

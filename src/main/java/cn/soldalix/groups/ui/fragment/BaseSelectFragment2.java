/*
 * Arguments are read once in onCreate, the views are wired in onViewCreated, and a tap on the
 * search button sends a school search for the trimmed input. handleResponse takes only the reply
 * to request 266 and passes its school to the subclass, while any other reply goes to the base
 * class. groupNumber and groupName are set only from the arguments; groupNumber is passed on to
 * submitSchool as it is, and groupName is used only as the subtitle.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Finds a school by the code typed in the search box (request 266, as SearchGroupAuthFragment
 * does) and hands the school found to {@link #submitSchool} with the group number of the
 * arguments ("group_number", "group_name" as subtitle). Subclasses give the title and what is
 * done with the school.
 */
public abstract class BaseSelectFragment2 extends BaseFragment2 implements View.OnClickListener {

    /**
     * Bound in onViewCreated, so it is null until the view exists; onClick reads it only for the
     * search button, which lives in that view.
     */
    protected EditText searchInput;
    /**
     * Null when there are no arguments or no "group_number", and then passed to submitSchool as
     * null.
     */
    protected String groupNumber;
    protected String groupName;

    /**
     * Read once in onViewCreated to set the title text.
     */
    protected abstract String getTitle();

    /**
     * Called only for a reply with code 1 that carries a school.
     */
    protected abstract void submitSchool(SchoolResp.SchoolInfo schoolInfo, String groupNumber);

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_group_auth, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null; groupName then shows as an empty subtitle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout's text field serves as the search box, with the school hint set in code.
        searchInput = (EditText) view.findViewById(R.id.text);
        searchInput.setHint(R.string.search_school_hint);
        UIAction.setTitleText(this, getTitle());
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        // The same image button gets this page as its listener and the search icon in place of its
        // layout image.
        ImageButton searchButton = (ImageButton) view.findViewById(R.id.img_btn);
        searchButton.setOnClickListener(this);
        searchButton.setImageResource(R.drawable.ic_search_now);
    }

    @Override
    public void onClick(View v) {
        // The back button hands off to the activity's back handling, and the search button starts
        // a search.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.img_btn) {
            // Blank input shows the tip and sends no request.
            String key = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(key)) {
                showMessage(getString(R.string.search_school_tip));
                return;
            }
            showLoadingRes(R.string.add_group_entry_searching, true);
            initHandler();
            // The manager is built on the application context; the reply comes back to
            // handleResponse as request 266.
            new GroupManager(getActivity().getApplicationContext())
                    .searchGroup(key, getCurrentUserId(), 0L, "school_info", false, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply that arrives after the fragment is detached is dropped, since the code below
        // needs the activity and the fragment's resources.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 266) {
            super.handleResponse(response);
            return;
        }
        // Loading is dismissed before the outcome is known, so it closes on failure as well as on
        // success.
        dismissLoading();
        SchoolResp resp = (SchoolResp) response.getData();
        // A null body or any code other than 1 shows the response's message; a code 1 reply
        // without a school does nothing more, and the page stays as it was.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        } else if (resp.getSchool() != null) {
            submitSchool(resp.getSchool(), groupNumber);
        }
    }
}

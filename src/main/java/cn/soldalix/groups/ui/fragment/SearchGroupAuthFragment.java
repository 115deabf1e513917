/*
 * Lets the user search by typed text for a school or company and, when one is found, opens the
 * group authentication screen with it. selectType from the arguments (0 for school, anything else
 * for company) picks the title, hint and empty-input tip. The search button sends a searchGroup
 * request whose reply comes back through handleResponse, which handles only request id 266. A
 * successful reply with school info opens the auth screen with request code 1. When that screen
 * returns OK with data, this fragment finishes with an empty result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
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
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 搜索
 */
@FragmentName("SearchGroupAuthFragment")
public class SearchGroupAuthFragment extends BaseFragment2 implements View.OnClickListener {

    private EditText searchInput;
    private ImageButton searchButton;

    private String groupId;
    private String groupNumber;
    private String groupName;

    private int selectType;

    private String getSearchTitle() {
        if (selectType == 0) {
            return getString(R.string.search_school_title);
        } else {
            return getString(R.string.search_company_title);
        }
    }

    private String getSearchHint() {
        if (selectType == 0) {
            return getString(R.string.search_school_hint);
        } else {
            return getString(R.string.search_company_hint);
        }
    }

    private String getEmptySearchTip() {
        if (selectType == 0) {
            return getString(R.string.search_school_tip);
        } else {
            return getString(R.string.search_company_tip);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_group_auth, container, false);
    }

    @SuppressWarnings({"UnnecessaryFinalOnLocalVariableOrParameter", "ConstantConditions"})
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        // Other request ids go to the base class; the loading indicator is dismissed here only for
        // this fragment's own request.
        if (response.getRequestInfo().getRequestId() != 266) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();

        SchoolResp resp = (SchoolResp) response.getData();
        // A null reply or a code other than 1 shows the server's message; a success without school
        // info does nothing more, the loading indicator being already gone.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);

        } else {
            final SchoolResp.SchoolInfo info = resp.getSchool();
            if (info == null) {
                return;
            }

            Intent it = NormalActivity.groupAuthIntent(getActivity(), groupId, groupNumber, groupName,
                    selectType, info);
            startActivityForResult(it, 1);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or data-less results go to the base class, so the fragment stays open for
        // another search.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                // The empty intent only signals success to the caller; no search data is passed
                // back.
                finishWithResult(new Intent());
                break;
            }
            default:{
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.img_btn) {
            // The query is trimmed, so input of only spaces counts as empty and shows the tip
            // without sending a request.
            String userId = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(userId)) {
                showMessage(getEmptySearchTip());
                return;
            }

            showLoadingRes(R.string.add_group_entry_searching, true);
            // The handler is set up before the request is sent.
            initHandler();
            new GroupManager(getActivity().getApplicationContext())
                    .searchGroup(userId, getCurrentUserId(), 0L, "school_info", false, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are expected to be set here; a missing select_type falls back to 0, the school
        // variant.
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        selectType = bundle.getInt("select_type", 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchInput = (EditText) view.findViewById(R.id.text);

        UIAction.setTitleText(this, getSearchTitle());
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        searchInput.setHint(getSearchHint());

        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        searchButton = (ImageButton) view.findViewById(R.id.img_btn);
        searchButton.setOnClickListener(this);
        searchButton.setImageResource(R.drawable.ic_search_now);

        UIAction.setBackgroundResourceKeepPadding(view.findViewById(R.id.search),
                R.drawable.bg_pref_item_divider_none);
    }
}

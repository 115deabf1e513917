/*
 * Shows a group's application categories as a list under a centered tips header and lets the user
 * assign an executor to each one. loadCategories sends one query when the activity is created.
 * handleResponse hides the progress bar and, for request 1314, fills the adapter or shows the
 * empty view. Tapping a category opens the select-executor screen with request code 16386.
 * onActivityResult writes the returned user name and id back into the matching category object
 * held by the adapter.
 */
package cn.soldalix.groups.ui.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.publish.adapter.ExecuterAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置执行人
 */
@FragmentName("SettingExecuterFragment")
public class SettingExecuterFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created on first use by getLogic, from the application context.
     */
    private CategoryRequest settingLogic;
    //列表.
    private ListView listView;
    //适配器.
    private ExecuterAdapter adapter;
    //年级名称.
    private String gradeName;
    //群id
    private String groupNumber;
    //组id
    private String groupId;
    //已选择的人.
    private String withUser;

    protected LinearLayout emptyView;
    // Loading指示
    protected ProgressBar progressBar;

    //添加顶部提示的View.
    private void addTipsHeader() {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, listView, false);
        // Added with null data and marked not selectable, so getItemAtPosition returns null for it
        // and onItemClick ignores it.
        listView.addHeaderView(view, null, false);
        TextView section_title = (TextView) view.findViewById(R.id.section_title);
        section_title.setGravity(Gravity.CENTER);
        section_title.setText(R.string.work_excuter_tips);
    }

    private CategoryRequest getLogic() {
        if (settingLogic == null) {
            settingLogic = new CategoryRequest(getActivity().getApplicationContext());

        }
        return settingLogic;
    }

    protected int getLayoutId() {
        return R.layout.setting_excuter_fragment;
    }

    private int getTitleResId() {
        return R.string.group_switch_title;
    }

    private void loadCategories() {
        initHandler();
        // The reply arrives in handleResponse, and the progress bar stays visible until then.
        getLogic().queryAppCategoryList(getCurrentUserId(), groupNumber, withUser, null, false, new WeakRefResponseListener(this));
    }

    private void initViews(View view) {
        final Context context = getActivity();
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, getString(getTitleResId()));
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.listViewId);
        listView.setOnItemClickListener(this);
        adapter = new ExecuterAdapter(context);
        listView.setAdapter(adapter);
        addTipsHeader();
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), parent, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // The progress bar is hidden for any response, before the request id is checked.
        ViewUtil.setGone(progressBar);
        int requestId = response.getRequestInfo().getRequestId();

        if (requestId != 1314) { //获得应用分类
            super.handleResponse(response);
            return;
        }

        CategoryResp resp = (CategoryResp) response.getData();
        // A missing or failed response leaves the list and the empty view as they were.
        if (resp == null || resp.getCode() != 1) {
            return;
        }

        ArrayList<CategoryResp.Category> categories = resp.getCategorys();
        // After a successful reply exactly one of the list and the empty view is visible.
        if (categories != null && (!categories.isEmpty())) {
            ViewUtil.showIfHidden(listView);
            ViewUtil.setGone(emptyView);
            adapter.setData(categories);
            adapter.notifyDataSetChanged();
        } else {
            ViewUtil.showIfHidden(emptyView);
            ViewUtil.setGone(listView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Results other than RESULT_OK go to the base class unchanged.
        if (resultCode != getActivity().RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data == null) {
            return;
        }

        switch (requestCode) {
            // Matches the request code that onItemClick uses to open the select-executor screen.
            case 16386:
                String sub_category = data.getStringExtra("appCategoryId");
                String select_user_name = data.getStringExtra("userName");
                String select_user_id = data.getStringExtra("userId");

                if (!StringUtils.isEmpty(sub_category)) {
                    // The returned category id must be a numeric string. It is compared with each
                    // category id, and only the first match is updated.
                    long categoryId = Long.valueOf(sub_category);
                    List<CategoryResp.Category> categoryList = adapter.getData();
                    for (CategoryResp.Category category : categoryList) {
                        if (categoryId == category.getId()) {
                            // The user name replaces the extension only when it is non-empty,
                            // while the user id is always copied, even when null. Example: a
                            // result with userId "7" and an empty userName keeps the old name
                            // shown but stores the new id.
                            if (!StringUtils.isEmpty(select_user_name)) {
                                category.setExtension(select_user_name);
                            }
                            category.setUserId(select_user_id);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check, so the fragment must be created with an
        // arguments Bundle.
        Bundle args = getArguments();
        gradeName = args.getString("grade_name");
        args.getString("message_type");
        groupNumber = args.getString("group_number");
        groupId = args.getString("group_id");
        withUser = args.getString("withUser");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // The header row yields null here and is skipped.
        if (category == null) {
            return;
        }
        // A category whose extension already holds a chosen user name opens the picker with type
        // 2; otherwise it opens with type 1.
        int type = 1;
        String extension = category.getExtension();
        if (!StringUtils.isEmpty(extension)) {
            type = 2;
        }
        Intent intent = NormalActivity.getSelectExecuterIntent(getActivity(), type, String.valueOf(category.getId()),
                groupId, groupNumber, gradeName);
        startActivityForResult(intent, 16386);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}

/*
 * Shows the user's current state in a list header above a list of type 96 state categories to
 * choose from. Tapping a state opens a time picker. Confirming submits the state with a duration,
 * or for value 7 opens a custom leave screen. A successful submit either refreshes the header from
 * the user's own info or, when a group number was passed, finishes with a result. Without a group
 * number, a footer lets the user add states, and a long press on a user-defined state offers edit
 * or delete. Both add and edit return with request code 1, which reloads the categories, while the
 * picker, the chosen state text and the chosen category are kept in fields shared by these
 * callbacks.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CustomLeaveTimeFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.data.UserState;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.ui.view.picker.TimeSelectionPicker;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设置用户状态
 */
@FragmentName("SetUserStateFragment")
public class SetUserStateFragment extends SelectCourseFragment implements PickerBase.PickerEventListener,
        AbsListView.OnScrollListener {

    /**
     * Initial state parsed from the json_string argument; when it is missing the screen closes in
     * onActivityCreated.
     */
    private UserBaseInfoResp.StateInterval userInfo;
    private String userId;
    /**
     * Empty or absent means the user's own state. When set, it hides the add footer, turns off
     * long-press editing and makes a successful submit close the screen.
     */
    private String groupNumber;

    private TextView currentStateText;
    private TextView currentStateTimeText;

    private TimeSelectionPicker picker;
    private ListView categoryListView;
    private KeyValueAdapter<CategoryResp.Category> categoryAdapter;

    /**
     * Text of the tapped row; it becomes the picker title, the submitted state and the argument of
     * the custom leave screen.
     */
    private String selectedState;

    private OptionsDialog actionMenu;
    /**
     * Category last long-pressed; the options menu's edit and delete act on it.
     */
    private CategoryResp.Category selectedCategory;
    private UserManager userManager;

    /**
     * Created lazily and built on the application context rather than the activity.
     */
    private UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(getActivity().getApplicationContext());
        }
        return userManager;
    }

    private class CategoryTitleProvider implements KeyValueAdapter.TitleProvider<CategoryResp.Category> {

        /**
         * A null name shows as an empty row title.
         */
        @Override
        public CharSequence getTitle(CategoryResp.Category item) {
            return StringUtils.nullToEmpty(item.getName());
        }
    }

    @Override
    protected void onCategoriesLoaded(List<CategoryResp.Category> categories) {
        // The adapter is built on the first load because setupAdapter is left empty. Later loads
        // only swap the items.
        if (categoryAdapter == null) {
            categoryAdapter = new KeyValueAdapter<CategoryResp.Category>(getActivity(),
                    R.layout.pref_item);
            categoryAdapter.setTitleProvider(new CategoryTitleProvider());
            categoryAdapter.setItems(categories);
            categoryListView.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.setItems(categories);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10:
                BaseResponse baseResponse = (BaseResponse) response.getData();
                if (baseResponse == null || baseResponse.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    // On success the loading indicator opened in submitState is closed. For the
                    // user's own state, the user info is read again so the header shows what the
                    // server stored; with a group number the screen closes with an empty result
                    // intent.
                    dismissLoading();
                    initHandler();
                    if (StringUtils.isEmpty(groupNumber)) {
                        getUserManager().requestMyselfInfo(userId, createWeakResponseListener());
                    } else {
                        finishWithResult(new Intent());
                    }
                }
                break;

            case 11:
                UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                } else {
                    UserBaseInfoResp.UserBaseData user = resp.getUser();
                    if (user == null) {
                        return;
                    }
                    bindUserState(user.getUserState());
                }
                super.handleResponse(response);
                break;

            case 1280: {
                CategoryResp taResp = (CategoryResp) response.getData();
                if (taResp == null || taResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                // A missing or empty list leaves the rows already shown.
                ArrayList<CategoryResp.Category> categories = taResp.getCategorys();
                if (categories == null || categories.isEmpty()) {
                    return;
                }
                onCategoriesLoaded(categories);
            }
            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onConfirm() {
        // The picker is hidden before its value is read; any value other than 7 is submitted as a
        // duration.
        picker.hide();
        double v = picker.getValue();
        // value 7 opens the custom leave time screen
        if (v == 7) {
            startActivityWithCallback(
                    CustomLeaveTimeFragment.createIntent(getActivity(), selectedState),
                    111, new ResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            // The result code is not checked, so the user's own info is reloaded
                            // however the custom leave screen ends.
                            getUserManager().requestMyselfInfo(getCurrentUserId(), createWeakResponseListener());
                        }
                    });
            return;
        }

        submitState(v, false);
    }

    @Override
    public void onCancel() {
        if (picker != null) {
            picker.hide();
        }
    }

    @Override
    protected boolean isSyncEnabled() {
        // True only for the user's own state, that is when no group number was given.
        return StringUtils.isEmpty(groupNumber);
    }

    @Override
    protected int getTitleRes() {
        return R.string.user_state;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindUserState writes into the header views found in onViewCreated, which has already run
        // at this point.
        if (userInfo == null) {
            finishSelf();
        } else {
            bindUserState(userInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request code 1 comes from both the add and the edit screens; their result code
                // is not checked and the list is reloaded either way.
                requestCategories(userId, 0, userId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are optional here; missing ones leave userInfo null, which closes the screen
        // in onActivityCreated.
        if (bundle != null) {
            String json = bundle.getString("json_string");
            if (!StringUtils.isEmpty(json)) {
                userInfo = UserBaseInfoResp.StateInterval.fromJson(json);
            }
            userId = bundle.getString("userId");
            if (bundle.containsKey("group_number")) {
                groupNumber = bundle.getString("group_number");
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dropped along with the view so that showOptionsMenu builds a new one the
        // next time it is needed.
        if (actionMenu != null) {
            if (actionMenu.isShowing()) {
                actionMenu.dismissDialog();
            }
            actionMenu = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            if ((position - ((ListView) parent).getHeaderViewsCount()) < 0) {
                return;
            }
        }
        TextView title = (TextView) view.findViewById(R.id.key);
        selectedState = title.getText().toString();
        picker.setData(0.5D);
        picker.setTitleText(selectedState);
        picker.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            if ((position - ((ListView) parent).getHeaderViewsCount()) < 0) {
                return true;
            }
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            return true;
        }
        selectedCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (selectedCategory == null) {
            return true;
        }
        String groupId = selectedCategory.getGroupId();
        if (!StringUtils.isEmpty(groupId) && !"0".equals(groupId)) {
            showOptionsMenu();
        } else {
            showToast(R.string.user_state_system_cant_edit);
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any non-idle scroll state (0 is SCROLL_STATE_IDLE) hides the picker while rows move.
        if (scrollState != 0) {
            if (picker != null && picker.isShowing()) {
                picker.hide();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.user_state_custom:
                picker.hide();
                // The editor opens with a null category id, unlike the edit path, which passes the
                // selected category's id; its result comes back to onActivityResult under code 1.
                Intent intent = NormalActivity.createEditCategoryIntent(getActivity(),
                        getCurrentUserId(), null, getCategoryType());
                EditSingleText.putTextExtras(intent, getString(getAddTitleRes()),
                        null, getString(R.string.user_state_custom_state),
                        getEmptyToastRes(), getEmptyToast(), 1, true, EditSingleTextFragment.DEFAULT_INPUT_TYPE);
                startActivityForResult(intent, 1);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        initHandler();

        categoryListView = (ListView) view.findViewById(R.id.list);
        categoryListView.setOnItemLongClickListener(this);
        categoryListView.setOnScrollListener(this);
        // The header is moved out of the layout into the list as a non-selectable header so it
        // scrolls with the rows. Inside the list it needs AbsListView layout params. Because it
        // shifts positions, the click handlers subtract the header count.
        View header = view.findViewById(R.id.list_header);
        ((ViewGroup) header.getParent()).removeView(header);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        categoryListView.addHeaderView(header, null, false);

        ((TextView) header.findViewById(R.id.section_title)).setText(R.string.user_state_current);
        currentStateText = (TextView) header.findViewById(R.id.current_state);
        currentStateTimeText = (TextView) header.findViewById(R.id.current_state_time_slice);

        // The add-state footer is moved into the list in the same way, but only for the user's own
        // state; otherwise it stays in the layout, hidden.
        View footer = view.findViewById(R.id.user_state_custom);
        if (StringUtils.isEmpty(groupNumber)) {
            ((ViewGroup) footer.getParent()).removeView(footer);
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            categoryListView.addFooterView(footer, null, false);
            footer.setOnClickListener(this);
        } else {
            footer.setVisibility(View.GONE);
        }
        UIAction.addFooterSpacer(categoryListView);

        picker = (TimeSelectionPicker) view.findViewById(R.id.picker);
        picker.setPickerEventListener(this);
        // Initial picker value; onItemClick sets the same 0.5 again before each use.
        picker.setData(0.5D);
    }

    @Override
    public void showOptionsMenu() {
        // Built once and reused; a call while it is already showing does nothing.
        if (actionMenu == null || !actionMenu.isShowing()) {
            if (actionMenu == null) {
                actionMenu = new OptionsDialog(getActivity());
                actionMenu.setOnItemSelectedListener(this);
                actionMenu.addItem(0, R.string.user_state_edit);
                actionMenu.addItem(1, R.string.user_state_delete);
            }
            actionMenu.show();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.set_user_state, container, false);
    }

    /**
     * The time range is shown only when both dates are present and both parse. If either string is
     * present but does not parse, the previous time text stays. If either is missing, the text is
     * cleared.
     */
    private void bindUserState(UserBaseInfoResp.StateInterval info) {
        currentStateText.setText(StringUtils.nullToEmpty(info.getState()));
        String date1 = info.getBeginTime();
        String date2 = info.getEndTime();
        if (!StringUtils.isEmpty(date1) && !StringUtils.isEmpty(date2)) {
            Date d1 = DateUtils.parseDate(getActivity(), date1);
            Date d2 = DateUtils.parseDate(getActivity(), date2);
            if (d1 != null && d2 != null) {
                currentStateTimeText.setText(getString(R.string.user_state_time_fmt,
                        DateUtils.formatDate(getActivity(), d1),
                        DateUtils.formatDate(getActivity(), d2)));
            }
        } else {
            currentStateTimeText.setText("");
        }
    }

    /**
     * The duration is the picker value times 60, truncated: 0.5 gives 30 and 1.25 gives 75.
     * shortForm would skip the duration, but onConfirm always passes false. userId must parse as a
     * long, or parseLong throws NumberFormatException.
     */
    private void submitState(double val, boolean shortForm) {
        UserState userState = new UserState();
        userState.setState(selectedState);
        if (!shortForm) {
            userState.setDuration((int) (val * 60));
        }
        UserInfoWrapper.UserDetail userDetail = new UserInfoWrapper.UserDetail();
        userDetail.setUserState(userState);
        userDetail.setId(Long.parseLong(userId));
        UserInfoWrapper infoWrapper = new UserInfoWrapper();
        infoWrapper.setUser(userDetail);
        showLoadingRes(R.string.submitting_data, true);
        getUserManager().requestRegisterWithString(infoWrapper, userId, new WeakRefResponseListener(this));
    }

    @Override
    protected int getAddTitleRes() {
        return R.string.add_category_course_title;
    }

    @Override
    protected void requestCategories(String groupId, long idx, String courseId) {
        super.requestCategories(groupId, 0, userId);
    }

    @Override
    protected String getCategoryType() {
        return "96";
    }

    @Override
    protected void setupAdapter() {

    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only the menu created in showOptionsMenu is handled. Edit opens the editor with the
        // chosen category's id and current name. Delete sends a new category carrying only that id
        // and status "d", with the group number attached.
        if (dialog == actionMenu) {
            switch (item.getId()) {
                case 0:
                    if (selectedCategory == null) {
                        return;
                    }
                    Intent intent = NormalActivity.createEditCategoryIntent(getActivity(),
                            getCurrentUserId(), String.valueOf(selectedCategory.getId()), getCategoryType());
                    EditSingleText.putTextExtras(intent, getSelectTitle(), selectedCategory.getName(), getHint(),
                            getEmptyToastRes(), getEmptyToast(), 1, true, EditSingleTextFragment.DEFAULT_INPUT_TYPE);
                    startActivityForResult(intent, 1);
                    break;

                case 1:
                    initHandler();
                    CategoryResp.Category category = new CategoryResp.Category();
                    category.setId(selectedCategory.getId());
                    category.setStatus("d");
                    getCategoryRequest().editCategory(getCurrentUserId(), getCategoryType(),
                            groupNumber, category, new WeakRefResponseListener(this));
                    break;
            }
        }
    }
}

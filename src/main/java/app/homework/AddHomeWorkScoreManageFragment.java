/*
 * Lets the user create, edit or delete a five-level score scale for homework, stored as one parent
 * category holding child categories. In add mode it builds five fixed input rows; in edit mode it
 * first shows cached children, then requests fresh ones, and each reply passes through
 * handleResponse into showCategories, which rebuilds the rows. The confirm button, or a confirmed
 * delete, runs submitCategories, which turns the row text into child categories; addCategory or
 * updateCategory wraps them in one parent, and sendRequest submits it through HomeworkApi. A
 * successful submit reply ends the screen with a result Intent holding an operate type and the
 * category JSON.
 */
package app.homework;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.HomeworkApi;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

@FragmentName("AddHomeWorkScoreManageFragment")
public class AddHomeWorkScoreManageFragment extends BaseFragment2 implements View.OnClickListener{
    protected LinearLayout rootLayout;
    /**
     * Read from the arguments in onCreate; chooses between default rows and loaded rows, and
     * between addCategory and updateCategory.
     */
    protected boolean isAddMode;
    protected String groupId;
    /**
     * Parent category parsed from the "json" argument; updateCategory changes this object in place
     * and submits it.
     */
    private CategoryResp.Category category;
    /**
     * Holds the delete confirmation dialog, which is built once and reused until onDestroyView
     * clears it.
     */
    protected AlertDialogExt progressDialog;
    protected View tipView;
    protected View deleteView;
    /**
     * Created on the first submit and reused for later ones.
     */
    private HomeworkApi dataSubmitter;

    protected View emptyView;

    /**
     * Child categories from the cache or the server; submitCategories copies this list, and in
     * edit mode row edits reach these same objects through the EditText tags.
     */
    protected ArrayList<CategoryResp.Category> categories;
    /**
     * String form of the parent id; used for the cache key, as parentId for the child request, and
     * as the id of the delete marker.
     */
    protected String categoryId;

    /**
     * Row i gets key 5 - i, so keys run 5, 4, 3, 2, 1 from top to bottom; submitCategories reads
     * the key back from the TextView tag.
     */
    protected void addDefaultScoreRows() {
        final int size = 5;
        for(int i = 0 ;i<size;i++){
            int key = size -i;
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.input_value_item, rootLayout, false);
            TextView keyTV =(TextView)view.findViewById(R.id.key);
            keyTV.setText(String.valueOf(key));
            keyTV.setTag(key);
            final EditText valueEt = (EditText)view.findViewById(R.id.input_score);
            // Caps each entry at 20 width units, where a non-ASCII character counts as 2, so at
            // most ten such characters.
            valueEt.setFilters(new InputFilter[] { new LengthLimitFilter(20)});
            // The last row (key 1) has no divider, is disabled and is prefilled with fixed text,
            // so it is never empty when submitted.
            if(i == size -1){
                UIAction.setItemBackground(view,R.drawable.bg_pref_item_divider_none);
                valueEt.setEnabled(false);
                valueEt.setText(R.string.record_not_hand);
            }
            rootLayout.addView(view);
        }
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_new_home_work_manage, container, false);
    }

    /**
     * Returns without touching any view when the list is null, so the delete button stays hidden
     * in that case.
     */
    protected void showCategories(CategoryResp response){
        if(response.getCategorys()==null)
            return;
        categories = response.getCategorys();
        if(categories==null||categories.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            // Clears the old rows first, so showing cached data and then fresh data does not stack
            // two sets of rows.
            rootLayout.removeAllViews();
            int i = 0;
            for(CategoryResp.Category category:categories){
                if(category==null)
                    continue;
                // The key comes from i, which only grows for rows actually added; null entries and
                // entries with value "-1" are skipped, so the first shown child is keyed 5, the
                // next 4, and so on.
                int key = 5 - i;
                if(StringUtils.isEquals(category.getValue(),"-1"))
                    continue;
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.input_value_item, rootLayout, false);
                TextView keyTV =(TextView)view.findViewById(R.id.key);
                keyTV.setText(String.valueOf(key));
                keyTV.setTag(key);
                final EditText valueEt = (EditText)view.findViewById(R.id.input_score);
                valueEt.setFilters(new InputFilter[] { new LengthLimitFilter(20)});
                valueEt.setText(StringUtils.nullToEmpty(category.getName()));
                // The tag ties the row to its category object, so submitCategories can write the
                // edited name straight back into it.
                valueEt.setTag(category);
                if(i == categories.size()-1||categories.size()==1){
                    UIAction.setItemBackground(view,R.drawable.bg_pref_item_divider_none);
                }
                rootLayout.addView(view);
                i++;
            }
            tipView.setVisibility(View.VISIBLE);
        }
        // Delete is offered whenever a list was returned, even an empty one.
        deleteView.setVisibility(View.VISIBLE);
        deleteView.setOnClickListener(this);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since the views and the
        // activity may be gone.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            // category list responses
            case 1280:
            case 1299:
                CategoryResp categoryResp =(CategoryResp)response.getData();
                // A code of 1 means success; any other code, or no data, shows the server message
                // and leaves the rows as they are.
                if (categoryResp == null || categoryResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                showCategories(categoryResp);
                break;
            // category submit responses; 6660 carries the submitted category in its request
            case 1284:
            case 6660:{
                CategoryResp json = (CategoryResp) response.getData();
                // Closes the loading indicator that submitCategories opened, before the result is
                // checked.
                dismissLoading();
                if (json != null && json.getCode() == 1) {
                    CategoryResp.Category category;
                    // For 6660 the category comes from the request that was sent, and only the id
                    // is taken from the reply.
                    if (6660 == requestId) {
                        CategoryResp data = (CategoryResp) r.getData();
                        category = data.getCategory();
                        category.setId(json.category.getId());
                    } else {
                        category = json.category;
                    }

                    Intent data = new Intent();
                    if (category != null) {
                        // 3 when the category was marked deleted, 2 for an edit, 1 for an add; for
                        // example, deleting in edit mode sets status "d", so the result is 3.
                        int operateType = 1;
                        if ("d".equals(category.getStatus())) {
                            operateType = 3;
                        } else if (!isAddMode){
                            operateType = 2;
                        }
                        data.putExtra("result_operate_type", operateType);
                        data.putExtra("json", category.toJson());
                    }

                    finishWithResult(data);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
        }
    }


    /**
     * Shows cached children at once if any exist; with no cache nothing is drawn until
     * requestSubCategories replies.
     */
    protected void fetchCategories(String userId){
        String mCacheKey = CategoryRequest.buildCacheKey(userId, groupId, categoryId, "", "", "", "", "");
        CategoryResp oldData = (CategoryResp) Utility.getContentFromCache(getActivity(),getCurrentUserId(), mCacheKey, CategoryResp.class);
        if (oldData != null) {
            showCategories(oldData);
        }
    }

    /**
     * Asks for children of type "34" under categoryId; the reply reaches handleResponse and then
     * showCategories.
     */
    protected void requestSubCategories(String userId){
        HashMap<String, String> requestInfo = new HashMap<String, String>();
        requestInfo.put("type", "34");
        requestInfo.put("parentId", categoryId);
        requestInfo.put("isDefault", "0");
        CategoryRequest categoryRequest = new CategoryRequest(getActivity().getApplicationContext());
        categoryRequest.loadCategories(requestInfo, getCurrentUserId(), 0L,
                "34", true, new WeakRefResponseListener(this));
    }

    protected void updateTitle(boolean mode) {
        UIAction.setTitleText(this, mode ? R.string.add_new_home_work_manage : R.string.update_home_work_manage);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before any rows are built or requests sent.
        initHandler();
        if(isAddMode)
            addDefaultScoreRows();
        else{
            String userId = getCurrentUserId();
            fetchCategories(userId);
            requestSubCategories(userId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitCategories(false);
        } else if(id == R.id.delete){
            // A second tap while the confirmation is open is ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = UIAction.createCustomDialog(getActivity());
                progressDialog.setMessageResId(R.string.view_group_image_avatar_delete_confirm_msg);
                progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Confirming resubmits the rows with the delete flag set.
                                submitCategories(true);
                            }
                        });
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            }
            progressDialog.show();
        }
    }

    /**
     * Builds the list to submit; in edit mode it copies the loaded children, whose names the loop
     * below updates through the row tags, and in add mode it starts empty and gets one new child
     * per row.
     */
    protected void submitCategories(boolean isDelete){
        CategoryResp categoryResp = new CategoryResp();
        ArrayList<CategoryResp.Category> list = categories == null
                ? new ArrayList<CategoryResp.Category>() : new ArrayList<CategoryResp.Category>(categories);
        // Deletion adds a marker category with status "d" and type "33" to the list.
        if(isDelete){
            CategoryResp.Category category = new CategoryResp.Category();
            category.setGroupId(groupId);
            if(!StringUtils.isEmpty(categoryId))
                category.setId(Long.valueOf(categoryId));
            category.setType("33");
            category.setStatus("d");
            list.add(category);
        }
        int childCount = rootLayout.getChildCount();
        for(int i= 0;i<childCount;i++){
            // Assumes every child of rootLayout is a row from input_value_item, as both row
            // builders make.
            final EditText valueEt = (EditText)rootLayout.getChildAt(i).findViewById(R.id.input_score);
            int index = (Integer) ((TextView)rootLayout.getChildAt(i).findViewById(R.id.key)).getTag();
            String text = valueEt.getText().toString();
            // Any empty row stops the whole submit with a message before anything is sent.
            if(StringUtils.isEmpty(text)){
                showMessage(getString(R.string.leave_reason_hint));
                return;
            }
            if(categories==null){
                categories = new ArrayList<CategoryResp.Category>();
            }
            if(isAddMode){
                CategoryResp.Category category = new CategoryResp.Category();
                category.setGroupId(groupId);
                category.setName(text);
                category.setStatus("1");
                category.setType("34");
                category.setUserId(getCurrentUserId());
                String value;
                // Score values: row 4 (key 1) gets "0", the others (key - 1) * 25, so keys 5, 4,
                // 3, 2 give 100, 75, 50, 25.
                if(i==4){
                    value = "0";
                }else{
                    value = String.valueOf((index-1)*25);
                }
                category.setValue(value);
                list.add(category);
            }else{
                ((CategoryResp.Category) valueEt.getTag()).setName(text);
            }

        }
        categoryResp.setCategorys(list);
        initHandler();
        // Loading stays shown until handleResponse dismisses it on a submit reply.
        showLoadingRes(R.string.submitting_data, true);
        if (isAddMode) {
            addCategory(categoryResp);
        } else {
            updateCategory(categoryResp,isDelete);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle(isAddMode);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        // These views are found here, before onActivityCreated uses them to build rows.
        rootLayout = (LinearLayout)view.findViewById(R.id.root_view);
        tipView = view.findViewById(R.id.tip_view);
        deleteView = view.findViewById(R.id.delete);
        emptyView = view.findViewById(R.id.empty_view);
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity()
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments give the group, the mode and, for an edit, the parent category as JSON.
            groupId = bundle.getString("group_number");
            isAddMode = bundle.getBoolean("is_add_new_home_work_score", false);
            String json = bundle.getString("json");
            if (StringUtils.isNotEmpty(json)) {
                category = CategoryResp.Category.fromJson(json);
                if(category!=null){
                    categoryId = category.getId().toString();
                }

            }
        }


    }

    /**
     * The local list shadows the field; it becomes the parent's children, and the parent name is
     * all child names joined with no separator, e.g. "A", "B", "C" gives "ABC".
     */
    protected void updateCategory(CategoryResp categoryResp, boolean isDelete){

        ArrayList<CategoryResp.Category> categories= categoryResp.getCategorys();
        category.setChilds(categories);
        if(isDelete){
            category.setStatus("d");
        }
        StringBuilder sb = new StringBuilder();
        for(CategoryResp.Category category1:categories){
            sb.append(category1.getName());
        }
        category.setName(sb.toString());
        categoryResp.setCategory(category);
        // The top-level list is cleared, so the children travel only nested inside the single
        // parent.
        categoryResp.setCategorys((ArrayList<CategoryResp.Category>) null);
        sendRequest(categoryResp);
    }


    /**
     * Builds a fresh parent around the new children, with type from getCategoryType and value "1";
     * its name is the child names joined as in updateCategory.
     */
    protected void addCategory(CategoryResp categoryResp){
        ArrayList<CategoryResp.Category> categories = categoryResp.getCategorys();
        CategoryResp.Category category = new CategoryResp.Category();
        category.setChilds(categories);
        StringBuilder sb = new StringBuilder();
        for(CategoryResp.Category category1:categories){
            sb.append(category1.getName());
        }
        category.setName(sb.toString());
        category.setGroupId(groupId);
        category.setStatus("1");
        category.setType(getCategoryType());
        category.setValue("1");
        categoryResp.setCategory(category);
        categoryResp.setCategorys((ArrayList<CategoryResp.Category>)null);
        sendRequest(categoryResp);
    }

    private void sendRequest(CategoryResp resp){
        if (dataSubmitter == null) {
            dataSubmitter = new HomeworkApi(getActivity());
        }
        // The reply is handled by handleResponse.
        dataSubmitter.submitCategory(resp, new WeakRefResponseListener(this));
    }

    /**
     * Type of the parent category created by this screen.
     */
    public String getCategoryType(){
        // Subclasses may override this; the delete marker in submitCategories still uses "33"
        // directly.
        return "33";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses and drops the dialog so none stays open once the view is gone; a new one is
        // built on the next delete tap.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Limits input length, counting non-ASCII characters twice.
     */
    protected class LengthLimitFilter implements InputFilter {
        private int maxLength;


        public LengthLimitFilter(int length) {
            maxLength = length;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Width counters: destType and sourceType sum 1 per character below asciiLimit and 2
            // per other character.
            int destType = 0;
            int destChar = 0;
            int sourceType = 0;
            int sourceChar = 0;

            // Weighs the existing text outside the replaced range dstart..dend, stopping as soon
            // as the total passes maxLength.
            while (destType <= maxLength && destChar < dest.length()) {
                if (destChar >= dstart && destChar < dend) {
                    destChar++;
                } else if (dest.charAt(destChar++) < asciiLimit) {
                    destType += 1;
                } else {
                    destType += 2;
                }
            }

            if (destType > maxLength) {
                return dest.subSequence(0, destChar - 1);
            }

            // the source is counted on top of the existing text
            sourceType = destType;
            // Adds the new characters one by one and stops at the first one that pushes the total
            // past maxLength.
            while (sourceType <= maxLength && sourceChar < source.length()) {
                if (source.charAt(sourceChar++) < asciiLimit) {
                    sourceType += 1;
                } else {
                    sourceType += 2;
                }
            }

            // Drops the character that crossed the limit; e.g. with 18 ASCII characters present
            // and "ab" plus one non-ASCII character typed, the totals are 19, 20, 22, so "ab" is
            // kept and the tip shows 20 / 2 = 10.
            if (sourceType > maxLength) {
                showMessage(getString(R.string.input_limit_tip, maxLength / 2));
                return source.subSequence(0, sourceChar - 1);
            } else {
                return source.subSequence(0, sourceChar);
            }

        }

        /**
         * 128 is the first value past 7-bit ASCII.
         */
        private int asciiLimit = 128;
    }
}

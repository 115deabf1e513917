/*
 * Shows a chapter's questions as a paged, multi-select list and hands the chosen question ids back
 * to the caller when the user confirms. Two category filters and a resource scope narrow the list;
 * both are restored from user preferences in onActivityCreated and written back whenever the user
 * changes them. Every filter change ends in loadFirstPage, which asks PraxisManager for a page,
 * and handleResponse merges that page into praxisList and rebuilds the adapter. The selectedIds
 * list is the shared selection state: list taps and detail-screen results toggle ids in it, the
 * title button shows its size, and confirming returns it. A search bar above the list fades in and
 * out as the scroll direction changes.
 */
package cn.soldalix.groups.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.PraxisLoader;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.InfoListResp;
import cn.soldalix.groups.logic.transport.data.PraxisListResp;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.PraxisListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ListScrollTracker;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.AnimationEndListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for clicks, pull-to-load, the option dialogs, list items, question rows,
 * scroll direction and the loader, so nearly every user action is routed back into the private
 * helpers below.
 */
@FragmentName("SelectPraxisListFragment")
public class SelectPraxisListFragment extends BaseFragment2 implements View.OnClickListener,
        MGSwipeRefreshListView.OnRefreshListener, PraxisView.PraxisViewListener,
        LoaderManager.LoaderCallbacks<ArrayList<Question>>,
        AdapterView.OnItemClickListener, PraxisView.PraxisItemListener, OptionsDialog.OnItemSelectedListener, ListScrollTracker.OnScrollDirectionListener, View.OnTouchListener {

    private PraxisManager praxisApi;
    private String resourceType; //资源范围 1共享资源 2学校资源 3我的资源
    private String typeValue;//题型分类
    private String easyValue;//难易度分类
    private View resourceLibView;
    private TextView resourceLibValue;
    private View resourceLibArrowView;
    private TextView typeText;
    private TextView typeValueView;
    private TextView easyValueView;
    /**
     * Filter that is currently applied, holding one InfoItem per category type; it is saved to
     * preferences on each change and restored in onActivityCreated.
     */
    private InfoListResp filter;
    /**
     * Category type ("41" or "43") whose popup was opened last; applyCategory uses it to decide
     * which filter value a selected category updates.
     */
    private String categoryType;
    private OptionsDialog categoryPopup;
    private OptionsDialog resourcePopup;
    private PraxisLoader loader;
    /**
     * Questions loaded so far, in display order; onLoadMore reads its last element to get the
     * lastId for the next page.
     */
    private ArrayList<Question> praxisList;
    private PraxisListAdapter adapter;
    /**
     * Ids of the selected questions as strings, shared by reference with the adapter; onCreate
     * guarantees it is non-null, though setSelectedIds can replace it.
     */
    private ArrayList<String> selectedIds;
    private String chapterId;
    private String chapterName;
    private Button countButton;
    private ImageButton addButton;
    private View searchView;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private ArrayList<CategoryResp.Category> typeCategories;
    private ArrayList<CategoryResp.Category> easyCategories;
    private boolean fromVc;
    /**
     * Current page number from the last successful list response, or 0 when the response has none;
     * it is sent again with the next-page request.
     */
    private Integer nextPageIndex;
    private Integer hasMoreFlag;
    private boolean praxisFold;
    private String groupNumber;
    private MGSwipeRefreshListView listView;
    private boolean isMySelf = false;
    /**
     * When true, the next list response clears praxisList before appending, so a reload replaces
     * the rows; handleResponse resets it to false after the first clear.
     */
    private boolean resetOnLoad = true;

    /**
     * Builds the adapter lazily and only once, so every caller shares the same instance and its
     * selection.
     */
    private PraxisListAdapter getPraxisAdapter() {
        if (adapter == null) {
            adapter = new PraxisListAdapter(getActivity(), true, true, false, this, this);
            adapter.setSelectedIds(selectedIds);

            // The teacher flag is set only when the fragment knows its group: it is true when the
            // stored member type for the current user in that group equals "2".
            if (!StringUtils.isEmpty(groupNumber)){
                String type = ContentQueries.Member.queryUserType(getActivity(), groupNumber,
                        getCurrentUserId(), getCurrentUserId());
                boolean isTeacher = "2".equals(type);
                adapter.setTeacher(isTeacher);
            }
        }
        return adapter;
    }

    private PraxisManager getPraxisApi() {
        if (praxisApi == null) {
            praxisApi = new PraxisManager(getActivity().getApplicationContext());
        }
        return praxisApi;
    }

    /**
     * Needs countButton and addButton, which onViewCreated assigns. With nothing selected and
     * resource type "3", the add button replaces the count button; otherwise the count button
     * shows, with the selection size once anything is selected, e.g. three ids give the formatted
     * title with 3.
     */
    private void updateSelectionView() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            if ("3".equals(resourceType)) {
                addButton.setVisibility(View.VISIBLE);
                countButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.GONE);
                countButton.setVisibility(View.VISIBLE);
                countButton.setText(getString(R.string.select_count_title));
            }
        } else {
            addButton.setVisibility(View.GONE);
            countButton.setVisibility(View.VISIBLE);
            countButton.setText(getString(R.string.select_count_title_fmt, selectedIds.size()));
        }
    }

    /**
     * Applies a single category chosen from the popup: updates the matching value and label, swaps
     * it into the stored filter, saves the filter, then reloads from the first page.
     */
    private void applyCategory(CategoryResp.Category category) {
        if (StringUtils.isEmpty(categoryType)) {
            return;
        }

        // Only types "41" and "43" change typeValue or easyValue; any other type still goes into
        // the filter below but changes no request parameter.
        if ("41".equals(categoryType)) {
            typeValue = category.getValue();
            typeValueView.setText(StringUtils.safeString(category.getName()));
        } else if ("43".equals(categoryType)) {
            easyValue = category.getValue();
            easyValueView.setText(StringUtils.safeString(category.getName()));
        }

        if (filter == null) {
            filter = new InfoListResp();
        }

        List<InfoListResp.InfoItem> items = filter.getInfos();
        InfoListResp.InfoItem targetItem = null;
        if (items == null || items.isEmpty()) {
            items = new ArrayList<InfoListResp.InfoItem>();
        } else {
            // When several items share the type, the last match wins, since the loop does not stop
            // at the first.
            for (InfoListResp.InfoItem it : items) {
                if (StringUtils.isEqual(it.getType(), categoryType)) {
                    targetItem = it;
                }
            }
        }

        // With no item for this type yet, a new one is added, and the list is set back on the
        // filter because it may be a freshly made list.
        if (targetItem == null) {
            targetItem = new InfoListResp.InfoItem();
            targetItem.setType(categoryType);
            items.add(targetItem);
            filter.setInfos(items);
        }

        // The selected category replaces the item's whole category list, so any multi-value choice
        // restored earlier is reduced to one value.
        List<CategoryResp.Category> categories = new ArrayList<CategoryResp.Category>();
        categories.add(category);
        targetItem.setCategories(categories);

        // The preference key adds "1073" to the group number when the fragment was opened with
        // from_vc, and is scoped to the current user only when isMySelf; onActivityCreated reads
        // the filter back with the same arguments.
        UserPreferences.setPraxisCategory(getActivity(), getCurrentUserId(),
                fromVc ? (groupNumber + "1073") : groupNumber,
                isMySelf ? getCurrentUserId() : "", filter);

        resetOnLoad = true;
        loadFirstPage();
    }

    /**
     * Shows the title for resource types "8", "1", "2" and "3" and leaves it as it is for any
     * other value, but always saves the current type to preferences, even when it is null.
     */
    private void updateResourceTitle() {
        if ("8".equals(resourceType)) {
            //所有资源
            resourceLibValue.setText(R.string.all_praxis_resource_title);
        } else if ("1".equals(resourceType)) {
            resourceLibValue.setText(R.string.common_praxis_resource_title);
        } else if ("2".equals(resourceType)) {
            resourceLibValue.setText(R.string.school_praxis_resource_title);
        } else if ("3".equals(resourceType)) {
            resourceLibValue.setText(R.string.my_praxis_resource_title);
        }

        UserPreferences.setResourceLibValue(getActivity(), getCurrentUserId(), groupNumber, "1047", resourceType);
    }

    /**
     * The dialog is built once and reused; a second tap while it is open does nothing. Item ids 0
     * to 3 are the ones onItemSelected turns into resource types, and id 5 (cancel) matches no
     * case there, so it only closes the dialog.
     */
    private void showResourcePopup() {
        if (resourcePopup != null && resourcePopup.isShowing()) {
            return;
        }
        if (resourcePopup == null) {
            resourcePopup = new OptionsDialog(getActivity());
            resourcePopup.setOnItemSelectedListener(this);
            resourcePopup.addItem(0, getString(R.string.all_praxis_resource_title), "8");
            resourcePopup.addItem(1, getString(R.string.common_praxis_resource_title), "1");
            resourcePopup.addItem(2, getString(R.string.school_praxis_resource_title), "2");
            resourcePopup.addItem(3, getString(R.string.my_praxis_resource_title), "3");
            resourcePopup.addItem(5, getString(R.string.cancel));
        }
        resourcePopup.show();
    }

    /**
     * Rebuilds the items on every call because the same dialog serves both category types. If the
     * requested list is empty, it returns before showing, but categoryType has already been
     * changed.
     */
    private void showCategoryPopup(String type) {
        this.categoryType = type;
        if (categoryPopup == null) {
            categoryPopup = new OptionsDialog(getActivity());
            categoryPopup.setOnItemSelectedListener(this);
        } else {
            categoryPopup.recycleItems();
        }

        // Item ids are positions in the category list, e.g. the third category gets id 2; the
        // category itself is stored as the tag that onItemSelected reads back.
        int i = 0;
        if ("41".equals(categoryType)) {
            if (typeCategories == null || typeCategories.isEmpty()) {
                return;
            }

            for (CategoryResp.Category c : typeCategories) {
                categoryPopup.addItem(i, c.getName(), c);
                i++;
            }
        }

        if ("43".equals(categoryType)) {
            if (easyCategories == null || easyCategories.isEmpty()) {
                return;
            }

            for (CategoryResp.Category c : easyCategories) {
                categoryPopup.addItem(i, c.getName(), c);
                i++;
            }
        }

        // Cancel uses id -1 so it cannot collide with the 0-based indices of the categories;
        // onItemSelected ignores it.
        categoryPopup.addItem(-1, R.string.cancel);

        if (!categoryPopup.isShowing()) {
            categoryPopup.show();
        }
    }

    /**
     * Dispatches on the view id. The right title button and the select button share one path;
     * search and detail results come back through onActivityResult under request codes 40963 and
     * 40962.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            Activity a = getActivity();
            a.onBackPressed();
        } else if (id == R.id.select_praxis || id == R.id.title_right_btn) {
            // Confirming with an empty selection is ignored, so the caller never receives an empty
            // list under selected_ids_out.
            if (selectedIds == null || selectedIds.isEmpty()) {
                return;
            }

            Intent data = new Intent();
            data.putExtra("selected_ids_out", selectedIds);
            finishWithResult(data);
        } else if (id == R.id.search_item) {
            startActivityForResult(NormalActivity.getPraxisSearchIntent(getActivity(), groupNumber,isMySelf), 40963);
        }else if (id == R.id.title_right_img_btn) {
            Intent intent = NormalActivity.getCreatePraxisIntent(getActivity(), chapterId, chapterName);
            startActivity(intent);
        } else if (id == R.id.praxis_type_view || id == R.id.praxis_type_value || id == R.id.praxis_type_arrow) {
            showCategoryPopup("41");
        } else if (id == R.id.praxis_easy_value || id == R.id.praxis_easy_view || id == R.id.praxis_easy_arrow) {
            showCategoryPopup("43");
        } else if (id == R.id.resource_lib_view || id == R.id.resource_lib_value || id == R.id.resource_lib_arrow) {
            showResourcePopup();
        }
    }

    /**
     * Returns false so touches are never consumed and the views keep their normal touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        loadFirstPage();
    }

    /**
     * Paging is keyed on the last loaded question: its id becomes lastId for loadNextPage. With an
     * empty list, or a null last entry, nothing is requested.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        if (praxisList != null && !praxisList.isEmpty()) {
            Question question = praxisList.get(praxisList.size() - 1);
            if (question == null) {
                return;
            }

            loadNextPage(String.valueOf(question.getId()));
        }
    }

    /**
     * Shows the search bar unless the scroll reached the last item, where it fades out.
     */
    @Override
    public void onScrollDirectionChanged(AbsListView view, int direction, int state, int first, boolean scrollToLast) {
        animateSearchView(!scrollToLast);
    }

    /**
     * Category picks go to applyCategory, which reloads. Resource picks map item ids 0, 1, 2 and 3
     * to types "8", "1", "2" and "3", save the title and reload from the first page.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == categoryPopup) {
            if (item.getId() == -1) {
                return;
            }

            Object tag = item.getTag();
            // The tag check also rejects the cancel row, whose tag is not a Category.
            if (!(tag instanceof CategoryResp.Category)) {
                return;
            }

            CategoryResp.Category category = (CategoryResp.Category) tag;
            if (category == null) {
                return;
            }

            applyCategory(category);
        } else if (resourcePopup == dialog) {
            switch (item.getId()) {
                case 0:
                    resourceType = "8";
                    updateResourceTitle();
                    loadFirstPage();
                    break;
                case 1:
                    resourceType = "1";
                    updateResourceTitle();
                    loadFirstPage();
                    break;
                case 2:
                    resourceType = "2";
                    updateResourceTitle();
                    loadFirstPage();
                    break;
                case 3:
                    resourceType = "3";
                    updateResourceTitle();
                    loadFirstPage();
                    break;
            }
        }
    }

    /**
     * Only loader id 1 is served. An existing loader is reused and told its content changed so it
     * reloads; any other id returns null.
     */
    @Override
    public Loader<ArrayList<Question>> onCreateLoader(int id, Bundle args) {
        if (id == 1) {
            Loader<?> l = loader;
            if (l == null) {
                loader = new PraxisLoader(getActivity(), getCurrentUserId(), chapterId);
            } else {
                l.onContentChanged();
            }
            return loader;
        }
        return null;
    }

    /**
     * Besides destroying loader 1, it dismisses both dialogs and drops them, so the next time one
     * is opened it is built again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLoaderManager().destroyLoader(1);
        if (resourcePopup != null) {
            if (resourcePopup.isShowing()) {
                resourcePopup.dismiss();
            }
            resourcePopup = null;
        }
        if (categoryPopup != null) {
            if (categoryPopup.isShowing()) {
                categoryPopup.dismiss();
            }
            categoryPopup = null;
        }
    }

    /**
     * Tapping a row toggles its question id in selectedIds, e.g. tapping the same row twice leaves
     * the selection as it was.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ignore clicks on list header views
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        Question question = (Question) parent.getItemAtPosition(position);
        if (question == null) {
            return;
        }

        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }

        String questionId = String.valueOf(question.getId());
        if (selectedIds.contains(questionId)) {
            selectedIds.remove(questionId);
        } else {
            selectedIds.add(questionId);
        }
        getPraxisAdapter().setSelectedIds(selectedIds);

        updateSelectionView();
    }

    /**
     * Loader results replace the adapter items and praxisList outright, without the merge that
     * handleResponse performs.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<Question>> loader, ArrayList<Question> questions) {
        if (loader.getId() == 1) {
            PraxisListAdapter adapter = getPraxisAdapter();
            adapter.setItems(QuestionInfo2.fromQuestions(questions));
            adapter.notifyDataSetChanged();
            praxisList = questions;
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Question>> loader) {

    }

    /**
     * Ignores responses that arrive after the fragment is detached. Request id 4352 carries a page
     * of questions and 1280 carries the category lists.
     */
    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        if (!isAdded()) {
            return;
        }
        int requestCode = response.getRequestInfo().getRequestId();
        switch (requestCode) {
            case 4352: {
                PraxisListResp resp = (PraxisListResp) response.getData();
                listView.completeRefresh();
                // On a failed page the message is shown and paging stops, but praxisList and
                // resetOnLoad stay as they were.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    listView.setCanLoadMore(false);
                    return;
                }

                List<Question> list = resp.getQuestions() == null ? null : new ArrayList<Question>(resp.getQuestions());

                if (praxisList == null) {
                    praxisList = new ArrayList<Question>();
                }

                if (resetOnLoad) {
                    praxisList.clear();
                    resetOnLoad = false;
                }
                // A page of fewer than 20 questions is treated as the last one, e.g. 12 results
                // stop further loading.
                if (list == null || list.isEmpty() || list.size() < 20) {
                    listView.setCanLoadMore(false);
                    listView.setNoMore(null);
                } else {
                    listView.setCanLoadMore(true);
                }

                if (list != null && !list.isEmpty()) {
                    praxisList.addAll(list);
                }
                nextPageIndex = (resp.getCurrentPage() == null ? 0 : resp.getCurrentPage());
                hasMoreFlag = resp.getHasNextPage();
                // This check runs last, so the hasNextPage flag overrides the size test above: a
                // missing or disabled flag stops paging even after a full page of 20, and any
                // other value turns it back on.
                if ((hasMoreFlag != null && hasMoreFlag.equals(Constants.EnableState.disabled)) || hasMoreFlag == null) {
                    listView.setCanLoadMore(false);
                    listView.setNoMore(null);
                } else {
                    listView.setCanLoadMore(true);
                }

                // The adapter gets the whole accumulated list again, along with the current
                // selection, so rows that were already selected stay checked after paging.
                PraxisListAdapter adapter = getPraxisAdapter();
                adapter.setItems(QuestionInfo2.fromQuestions(praxisList));
                adapter.setSelectedIds(selectedIds);
                adapter.notifyDataSetChanged();

                updateSelectionView();
                break;
            }

            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                splitCategories(resp.getCategorys());
                break;
            }
        }
    }

    /**
     * Asks for the page after lastId with direction "up", reusing nextPageIndex and the current
     * filters; the owner id is sent only for resource type "3".
     */
    protected void loadNextPage(String lastId) {
        initHandler();

        getPraxisApi().loadPraxisList(fromVc, praxisFold, nextPageIndex, getCurrentUserId(), chapterId,chapterName, lastId, "up", "3".equals(resourceType) ? getCurrentUserId() : "", typeValue, easyValue, resourceType, resetOnLoad, new WeakRefResponseListener(this));
    }

    protected void hideSearchView() {
        if (searchView != null) {
            searchView.clearAnimation();
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets alpha to 1 because a finished hide animation leaves the view at alpha 0.
     */
    protected void showSearchView() {
        if (searchView != null) {
            searchView.setAlpha(1.0f);
            searchView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPraxisUpdated(Question q) {

    }

    /**
     * Starts a fresh load with no page index, no lastId and direction "down", and sets resetOnLoad
     * first so the response replaces the rows rather than appending.
     */
    protected void loadFirstPage() {
        resetOnLoad = true;
        initHandler();

        getPraxisApi().loadPraxisList(fromVc, praxisFold, null, getCurrentUserId(), chapterId,chapterName, null, "down", "3".equals(resourceType) ? getCurrentUserId() : "",typeValue, easyValue, resourceType, resetOnLoad, new WeakRefResponseListener(this));
    }

    /**
     * A non-OK result is passed to the superclass; an OK result is handled only for the detail
     * screen (40962) and the search screen (40963).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 40962: {
                if (data == null) {
                    return;
                }
                String qId = data.getStringExtra("question_id");

                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }

                // The detail screen returns one question id, which is toggled just like a list
                // tap; a missing extra toggles null in the list.
                if (selectedIds.contains(qId)) {
                    selectedIds.remove(qId);
                } else {
                    selectedIds.add(qId);
                }
                PraxisListAdapter adapter = getPraxisAdapter();
                adapter.setSelectedIds(selectedIds);
                adapter.notifyDataSetChanged();

                updateSelectionView();
                break;
            }
            case 40963:
                if (data == null) {
                    return;
                }
                // The search screen returns a filter as JSON under "text"; applyFilter applies it
                // and reloads, but does not save it to preferences.
                String   searchKey  =data.getStringExtra("text");
                if (StringUtils.isEmpty(searchKey)){
                    return;
                }
                applyFilter(InfoListResp.fromJson(searchKey));
                break;
        }
    }

    /**
     * Opens the question detail with its current selection state and list position; its result
     * comes back as request 40962 in onActivityResult.
     */
    @Override
    public void onPraxisDetailClick(Question q, int position) {
        if (q == null) {
            return;
        }

        if (q.getId() == null) {
            return;
        }

        String id = String.valueOf(q.getId());

        if (StringUtils.isEmpty(id)) {
            return;
        }

        boolean selected = selectedIds != null && selectedIds.contains(id);

        Intent intent = NormalActivity.getPraxisDetailIntent(getActivity(), id, selected, position);

        intent.putExtra("text", q.toJson());
        startActivityForResult(intent, 40962);
    }

    /**
     * Fades the search bar over 300 ms. Each animator is built once and reused; showing cancels a
     * pending hide first, and hiding is skipped while a hide is already running or the bar is
     * already gone.
     */
    private void animateSearchView(boolean show) {
        if (show) {
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            if (searchView.getVisibility() == View.VISIBLE) {
                return;
            }

            showSearchView();
            if (showAnimator == null) {
                showAnimator = ObjectAnimator.ofFloat(searchView, "alpha", 0, 1).setDuration(300);
            }
            showAnimator.start();
        } else {
            if (searchView.getVisibility() == View.GONE) {
                return;
            }

            if (hideAnimator != null && hideAnimator.isRunning()) {
                return;
            }
            if (hideAnimator == null) {
                // The end listener sets the bar to GONE once the fade-out finishes, so the hidden
                // bar no longer takes up layout space.
                hideAnimator = ObjectAnimator.ofFloat(searchView, "alpha", 1, 0).setDuration(300);
                hideAnimator.addListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideSearchView();
                    }
                });
            }
            hideAnimator.start();
        }
    }

    /**
     * Reads the launch arguments, which must be present. selectedIds becomes an empty list when
     * none were passed; resourceType read here is replaced later from preferences.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        chapterId = bundle.getString("chapter_id");
        chapterName = bundle.getString("chapter_name");
        if (bundle.containsKey("selected_ids_in")) {
            selectedIds = bundle.getStringArrayList("selected_ids_in");
        }
        if (bundle.containsKey("from_vc")) {
            fromVc = bundle.getBoolean("from_vc", false);
        }
        isMySelf = bundle.getBoolean("IS_MY_SELF");

        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }

        resourceType = bundle.getString("type");
        groupNumber = bundle.getString("group_number");

        if(bundle.containsKey("praxis_fold")){
            praxisFold= bundle.getBoolean("praxis_fold",false);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_praxis_list, container, false);
    }

    /**
     * Load-more stays off until the first response enables it, and pull-to-refresh stays off
     * entirely. The resource selector row is hidden.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        // The resource type is read from preferences here, and again in onActivityCreated.
        resourceType = UserPreferences.getVisualRangeDefault(getActivity(), getCurrentUserId(), groupNumber, "1047");
        UIAction.setTitleText(this, R.string.praxis_tab_title);
        UIAction.setSubTitleText(this, StringUtils.safeString(chapterName));
        countButton = UIAction.setRightTitleButton(view, R.string.select_count_title, this);
        addButton = UIAction.setRightTitleImageButton(view, R.drawable.ic_add, this);
        addButton.setVisibility(View.GONE);

        searchView = view.findViewById(R.id.search_view);
        typeText = (TextView) searchView.findViewById(R.id.praxis_type);
        TextView easy = (TextView) searchView.findViewById(R.id.praxis_easy);
        typeText.setText(getString(R.string.praxis_un_limit));
        searchView.findViewById(R.id.search_item).setOnClickListener(this);

        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setOnRefreshListener(this);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setEmptyHeaderLayout(true);

        UIAction.setListEmptyView(listView.getRefreshableView(), getActivity(), null);

        listView.setAdapter(getPraxisAdapter());
        listView.getRefreshableView().setOnItemClickListener(this);

        view.findViewById(R.id.praxis_type_view).setOnClickListener(this);
        view.findViewById(R.id.praxis_easy_view).setOnClickListener(this);
        view.findViewById(R.id.praxis_type_arrow).setOnClickListener(this);
        typeValueView = (TextView) view.findViewById(R.id.praxis_type_value);
        typeValueView.setOnClickListener(this);
        easyValueView = (TextView) view.findViewById(R.id.praxis_easy_value);
        easyValueView.setOnClickListener(this);
        view.findViewById(R.id.praxis_easy_arrow).setOnClickListener(this);

        updateSelectionView();

        resourceLibView = view.findViewById(R.id.resource_lib_view);
        resourceLibView.setOnClickListener(this);
        resourceLibValue = (TextView) view.findViewById(R.id.resource_lib_value);
        resourceLibValue.setOnClickListener(this);
        resourceLibArrowView = view.findViewById(R.id.resource_lib_arrow);
        resourceLibArrowView.setOnClickListener(this);
        resourceLibView.setVisibility(View.GONE);
    }

    /**
     * Replaces the shared selection list, hands it to the adapter and refreshes the title button;
     * this must happen after the view is created, since updateSelectionView uses the title
     * buttons.
     */
    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
        getPraxisAdapter().setSelectedIds(selectedIds);

        updateSelectionView();
    }

    /**
     * Order matters: the stored resource type and filter are restored first, and applyFilter
     * starts the first page load. Categories are then taken from the cache so the popups work at
     * once, and a category request follows to refresh them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        resourceType = UserPreferences.getVisualRangeDefault(getActivity(), getCurrentUserId(), groupNumber, "1047");
        updateResourceTitle();
        applyFilter(UserPreferences.getPraxisCategory(getActivity(), getCurrentUserId(),
                fromVc ?
                        (groupNumber + "1073")
                        :
                        groupNumber,
                isMySelf ? getCurrentUserId() : ""));
        CategoryRequest request;

        long ts = 0L;
        StringBuilder builder = new StringBuilder();
        // The cache key and the request both use the "42_44" type string, with "_1073" appended
        // when from_vc is set, so the cached entry matches what this request returns.
        builder.append("42_44");

        if(fromVc){
            builder.append("_").append("1073");
        }
        String cacheKey = CategoryRequest.buildCacheKey(getCurrentUserId(), null, null,  builder.toString(), null, null, null, null);
        CategoryResp resp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), cacheKey, CategoryResp.class);
        if (resp != null && resp.getCode() == 1) {
            Long v = resp.getTs();
            if (v != null) {
                ts = v;
            }
            splitCategories(resp.getCategorys());
        }

        // If either category list is still empty after reading the cache, ts is sent as 0 instead
        // of the cached timestamp.
        if (typeCategories == null || typeCategories.isEmpty() || easyCategories == null || easyCategories.isEmpty()) {
            ts = 0L;
        }

        initHandler();
        request = new CategoryRequest(getActivity().getApplicationContext());
        request.queryPraxisCategoryLists(fromVc, getCurrentUserId(), ts, builder.toString(), new WeakRefResponseListener(this));
    }

    /**
     * Splits the response into the two popup lists: type "42" feeds the first, "44" the second,
     * and other types are dropped. Empty input keeps the previous lists; otherwise both are
     * replaced.
     */
    private void splitCategories(List<CategoryResp.Category> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }

        typeCategories = new ArrayList<CategoryResp.Category>();
        easyCategories = new ArrayList<CategoryResp.Category>();

        for (CategoryResp.Category c : categories) {
            String type = c.getType();
            if ("42".equals(type)) {
                typeCategories.add(c);
            } else if ("44".equals(type)) {
                easyCategories.add(c);
            }
        }
    }

    /**
     * Turns a stored or searched filter into request values and labels, then reloads from the
     * first page. A null filter or one with no items clears both values.
     */
    protected void applyFilter(InfoListResp response) {
        filter = response;

        if (response == null) {
             typeValue = null;
             easyValue = null;
        } else {
            List<InfoListResp.InfoItem> items = response.getInfos();
            String type;
            List<CategoryResp.Category> categories;
            if (items == null || items.isEmpty()) {
                typeValue = null;
                easyValue = null;
            } else {
                for (InfoListResp.InfoItem it : items) {
                    type = it.getType();
                    categories = it.getCategories();
                    // Items with no categories are skipped, so the value for that type keeps
                    // whatever it held before.
                    if (categories == null || categories.isEmpty()) {
                        continue;
                    }
                    StringBuilder ids = new StringBuilder();
                    StringBuilder categoryNames = new StringBuilder();
                    // Values are joined with commas and names with "、"; a category with an empty
                    // value adds only its name. For example, values "a" and "b" named X and Y give
                    // "a,b" and "X、Y", and the trailing separators are removed below.
                    for (CategoryResp.Category category : categories) {
                        if (!StringUtils.isEmpty(category.getValue())) {
                            ids.append(category.getValue()).append(",");
                            categoryNames.append(category.getName());
                        }else{
                            categoryNames.append(category.getName());
                        }
                        categoryNames.append("、");
                    }
                    if (ids.length() > 0) {
                        ids.deleteCharAt(ids.length() - 1);
                    }

                    if (categoryNames.length() > 0) {
                        categoryNames.deleteCharAt(categoryNames.length() - 1);
                    }

                    if ("41".equals(type)) {
                        typeValue = ids.toString();
                        typeValueView.setText(categoryNames.toString());
                    } else if ("43".equals(type)) {
                        easyValue = ids.toString();
                        easyValueView.setText(categoryNames.toString());
                    }
                }
            }
        }

        resetOnLoad = true;
        loadFirstPage();
    }
}

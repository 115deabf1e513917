/*
 * Keyword search screen built on the inherited course list. The search bar's search action and the
 * right title button both call reloadData, which shows a progress indicator, goes back to page 1
 * with an empty adapter and requests that page. loadPage sends the search-bar text with the page
 * number, using the media search when gridMode is set and the album search otherwise. The search
 * bar is found in onViewCreated, and 100 ms after onActivityCreated its edit text is stored,
 * focused and given the soft keyboard.
 */
package cn.soldalix.oem.ly_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

@FragmentName(value = "SearchDisCourseFragment")
public class SearchDisCourseFragment extends CourseListFragment implements SearchBar.OnSearchListener{

    private SearchBar mSearchBar;
    private EditText mKeywordInput;

    @Override
    protected void applyTitle() {

    }
    @Override
    protected int getRootLayoutId() {
        return R.layout.with_search_title_bar_frag;
    }

    @Override
    public void onSearch(SearchBar bar) {
        reloadData();
    }

    @Override
    public void onSearchTextChanged(SearchBar bar, String text) {

    }

    /**
     * Clears earlier results so the next response starts a fresh list instead of adding to old
     * matches.
     */
    private void resetData() {
        pageIndex = 1;
        adapter.setNewData(null);
    }

    @Override
    protected void loadPage(int page) {
        // mKeywordInput is assigned only inside the delayed task posted from onActivityCreated.
        String keyword = mKeywordInput.getText().toString();
        Map<String, String> param = new HashMap<>();
        param.put("currentPage", String.valueOf(page));
        param.put("keyword", keyword);
        if (gridMode) {
            dataLoader.searchMoreMedia(param, createWeakResponseListener());
        } else {
            dataLoader.searchAlbumMore(param, createWeakResponseListener());
        }
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        reloadData();
    }

    /**
     * Left empty, so the inherited first-page reload does nothing here and results come only from
     * reloadData.
     */
    @Override
    protected void reloadFirstPage() {

    }

    /**
     * Order matters: resetData sets pageIndex to 1 before loadPage reads it, so every new search
     * asks for page 1.
     */
    protected void reloadData() {
        showProgress(R.string.please_wait);
        resetData();
        loadPage(pageIndex);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSearchBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeywordInput = mSearchBar.getEditText();
                mKeywordInput.requestFocus();
                UiUtils.showSoftInput(mKeywordInput.getContext(), mKeywordInput);
            }
        },100L);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightTitleButton(view, R.string.search, this);
        mSearchBar = (SearchBar) view.findViewById(R.id.search_bar);
        mSearchBar.setOnSearchListener(this);
    }

    /**
     * The boolean goes under the key "from_view_id".
     */
    public static Intent newIntent(Context context, boolean showDisCover) {
        return NormalActivityUtil.createFragmentIntent(context, SearchDisCourseFragment.class)
                .putExtra("from_view_id", showDisCover);
    }
}

/*
 * List fragment with a SearchBar above its RecyclerView, built from the pref_rv_with_search root
 * layout. That layout must contain the search_bar and text views. onViewCreated first runs
 * SimpleAdapterFragment's list setup, then registers this fragment as the bar's listener and fills
 * in the hint. The click and text-change callbacks do nothing here, so subclasses override them to
 * react to searches.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("WithSearchBarFragment")
public abstract class WithSearchBarFragment<T> extends SimpleAdapterFragment<T> implements SearchBar.OnSearchListener {
    protected SearchBar searchBar;
    private EditText searchEdit;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isSearchEnabled returns false by default, so the right title search button appears only
        // when a subclass returns true.
        if (isSearchEnabled()) {
            UIAction.setRightTitleButton(view, R.string.search, this);
        }
        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setBackgroundResource(R.color.white);
        searchBar.setOnSearchListener(this);
        searchEdit = (EditText) view.findViewById(R.id.text);
        int id = getSearchHintId();
        // A hint id of 0 keeps the layout's own hint. Any other id is formatted into the
        // search_message_hint string.
        if (id != 0) {
            searchEdit.setHint(getFormattedString(R.string.search_message_hint, id));
        }
    }

    @Override
    public void onSearchBarClick(SearchBar searchBar) {
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String keyword) {
    }

    protected abstract int getSearchHintId();

    public boolean isSearchEnabled() {
        return false; // false : not need to search
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.pref_rv_with_search;
    }
}

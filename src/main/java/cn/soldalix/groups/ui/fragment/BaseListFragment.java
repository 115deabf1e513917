package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * Base of the screens that show one ListView (id android:id/list) under a title bar. The layout
 * comes from getLayoutResId and the title from getTitleResId; row taps reach onItemClick.
 * The left menu of the main page is one of these too, so the menu calls have empty defaults here.
 *
 * Subclasses name the layout and title hooks in several ways (getLayoutId, getLayoutRes,
 * getTitleRes, ...): each name falls back to the next one, so whichever a subclass overrides
 * is used.
 */
public abstract class BaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /** The list itself (the subclasses add headers and adapters to it). */
    protected ListView rootView;

    protected ListView listView;

    protected @Nullable TextView emptyView;

    // ---- layout ----

    protected int getLayoutResId() {
        return getLayoutId();
    }

    /** A getLayoutRes of 0 or less (SchoolAppCenterFragment's -1) leaves the list layout. */
    protected int getLayoutId() {
        int res = getLayoutRes();
        return res > 0 ? res : getListLayoutRes();
    }

    protected int getLayoutRes() {
        return getListLayoutRes();
    }

    protected int getListLayoutRes() {
        return getListLayout();
    }

    protected int getListLayout() {
        return R.layout.pref_list_view;
    }

    @Override
    protected int getRootLayoutId() {
        return getLayoutResId();
    }

    /**
     * A subclass may build its whole content view here; null keeps the layout of getLayoutResId.
     */
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateContentView(inflater, container, savedInstanceState);
        return view != null ? view : super.createContentView(inflater, container, savedInstanceState);
    }

    // ---- title ----

    /** 0 leaves the title as it is. */
    protected int getTitleResId() {
        return getTitleRes();
    }

    protected int getTitleRes() {
        return getTitleTextId();
    }

    protected int getTitleTextId() {
        return getTitleStringId();
    }

    protected int getTitleStringId() {
        return 0;
    }

    // ---- list decoration ----

    /** A layout added above the rows; 0 or less adds none. */
    protected int getHeaderLayoutId() {
        return 0;
    }

    /** Text shown in place of an empty list; 0 shows nothing. */
    protected int getEmptyTipRes() {
        return 0;
    }

    /** Whether a divider is drawn above the list's footer views. */
    protected boolean isFooterEnabled() {
        return false;
    }

    public ListView getListView() {
        return listView;
    }

    /** The kind of list a subclass shows, named by a key; null when it names none. */
    public String getListType() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        if (listView == null) {
            listView = (ListView) view.findViewById(R.id.list);
        }
        rootView = listView;
        int titleId = getTitleResId();
        if (titleId != 0) {
            UIAction.setTitleText(this, titleId);
        }
        if (listView == null) {
            return;
        }
        listView.setOnItemClickListener(this);
        listView.setFooterDividersEnabled(isFooterEnabled());
        int headerId = getHeaderLayoutId();
        if (headerId > 0) {
            listView.addHeaderView(LayoutInflater.from(getActivity()).inflate(headerId, listView, false));
        }
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        int tipId = getEmptyTipRes();
        if (emptyView != null && tipId != 0) {
            emptyView.setText(tipId);
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    // ---- left menu of the main page ----

    /** Selects the group with this number once the menu has its groups. */
    public void selectGroupByNumber(String groupNumber) {
    }

    public void onMenuOpened() {
    }

    public void onMenuSliding() {
    }
}

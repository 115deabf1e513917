/*
 * Hosts up to three user-picking pages (by name, by number and by seat table) in a tabbed
 * ViewPager, and keeps one set of selected GroupRelationInfo entries that all of them share.
 * onCreate reads the option, and onViewCreated builds only the pages that the option allows.
 * loadUserList runs only after every page has reported ready: it applies the cached list and then
 * requests a fresh one. Each accepted list goes through applyData, which merges the permitted
 * groups, pre-selects entries that match the filter list and passes the data to the pages through
 * refreshPages. Pages report taps and batch changes back through SelectListener and BatchSelector,
 * and this fragment passes the resulting refreshes on to the other pages.
 */
package cn.soldalix.groups.ui.userselect.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationList;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.userselect.listener.BatchSelector;
import cn.soldalix.groups.ui.userselect.listener.SelectListener;
import cn.soldalix.groups.ui.userselect.pages.NameSelectPage;
import cn.soldalix.groups.ui.userselect.pages.NumberSelectPage;
import cn.soldalix.groups.ui.userselect.pages.SeatTableSelectPage;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.ui.userselect.util.UserSelectUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class UserSelectFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener, SelectListener, BatchSelector {

    /**
     * Read from the "option" argument in onCreate; its flags decide which pages are built and its
     * select types decide which user groups are merged.
     */
    protected UserSelectOption option;
    /**
     * Pages in the fixed order name, number, seat, with absent pages left out rather than left as
     * gaps; the pager adapter is given this same list, so an index here is a pager position.
     */
    public ArrayList<BaseUserSelectFragment> pages;
    protected List<GroupRelationInfo> allUsers;
    /**
     * Shared by every page; because it is a HashSet, adding the same entry twice keeps one copy
     * (by GroupRelationInfo equality).
     */
    protected Set<GroupRelationInfo> selectedSet = new HashSet<>();
    /**
     * Rebuilt by each applyData call and used only to match entries against the option's filter
     * list.
     */
    private List<GroupRelationInfo> mergedList;
    private boolean voiceInputEnabled;

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private NameSelectPage namePage;
    private NumberSelectPage numberPage;
    private SeatTableSelectPage seatPage;
    private SelectPagerAdapter pagerAdapter;
    /**
     * Gains one element per onReady callback; loading starts once its size equals the number of
     * pages.
     */
    public ArrayList<Boolean> readyFlags;
    private List<GroupRelationInfo> teachers;
    private List<GroupRelationInfo> students;
    private List<GroupRelationInfo> parents;
    /**
     * Grid size from the last applied list, handed to the seat page in refreshPages.
     */
    private int maxRow;
    private int maxColumn;

    public ArrayList<String> getSelectTypes() {
        return option.typeFilters;
    }

    /**
     * Calls onItemUpdated on every page, including the page where the change started.
     */
    public void notifyPagesAdded(GroupRelationInfo entry) {
        for (BaseUserSelectFragment page : pages) {
            page.onItemUpdated(entry);
        }
    }

    public Set<GroupRelationInfo> getSelectedSet() {
        return selectedSet;
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment has been detached; touching pages or resources
        // at that point would fail, so the response is dropped.
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        switch (requestInfo.getRequestId()) {
            // Responses with id 333 carry a GroupRelationList. A null body or any code other than
            // 1 only hides the loading indicator, so cached data that was applied earlier stays on
            // screen.
            case 333: {
                GroupRelationList resp = (GroupRelationList) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    applyData(resp);
                    dismissLoading();
                } else {
                    dismissLoading();
                }
                break;
            }
        }
    }

    /**
     * Each call replaces all four lists, so the network result simply overwrites the cached list
     * that loadUserList applied first.
     */
    private void applyData(GroupRelationList resp) {
        mergedList = new ArrayList<>();
        allUsers = resp.getStudents();
        teachers = resp.getGroups();
        students = resp.getRelations();
        parents = resp.getParents();
        // 添加用户列表
        {
            // A group is merged only when the select types lack the marker that the matching
            // UserSelectUtil check looks for and the group is not empty;
            // NameSelectPage.populateLists repeats the same four checks in the same order.
            if (!UserSelectUtil.containsEmptyEntry(getSelectTypes())
                    && Utility.isCollectionNotEmpty(teachers)) {
                mergedList.addAll(teachers);
            }
            if (!UserSelectUtil.containsDefaultEntry(getSelectTypes())
                    && Utility.isCollectionNotEmpty(students)) {
                mergedList.addAll(students);
            }
            if (!UserSelectUtil.containsBlankEntry(getSelectTypes())
                    && Utility.isCollectionNotEmpty(parents)) {
                mergedList.addAll(parents);
            }

            if (!UserSelectUtil.containsNullEntry(getSelectTypes())
                    && Utility.isCollectionNotEmpty(allUsers)) {
                mergedList.addAll(allUsers);
            }
        }
        // 处理过滤列表
        {
            // For each merged entry, the first filter entry with an equal getUserId2 or an equal
            // getId is put in the selected set and removed from the filter list, and the merged
            // entry is flagged selected. The removal means one filter entry pre-selects at most
            // one merged entry. The set receives the filter entry object, while the flag is set on
            // the merged entry.
            List<GroupRelationInfo> filterList = getOption().getFilterList();
            if (Utility.isCollectionNotEmpty(filterList)) {
                for (GroupRelationInfo entry : mergedList) {
                    for (Iterator<GroupRelationInfo> iterator = filterList.iterator(); iterator.hasNext(); ) {
                        GroupRelationInfo child = iterator.next();
                        if (entry.getUserId2().equals(child.getUserId2())
                                || entry.getId().equals(child.getId())) {
                            addSelected(child);
                            entry.setIsSelect(true);
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        // These must be stored before refreshPages, which passes them to the seat page.
        maxRow = resp.maxRow;
        maxColumn = resp.maxColumn;
        refreshPages();
    }

    public boolean isNameModeEnabled() {
        return namePage.isSelectAllChecked();
    }

    public void removeSelected(GroupRelationInfo entry) {
        selectedSet.remove(entry);
    }

    public UserSelectOption getOption() {
        return option;
    }

    /**
     * The cache key combines the current user id, the fixed name "get_user_list" and the option's
     * targetId. Applying a cached copy first fills the pages at once; the network reply then
     * replaces it through handleResponse.
     */
    protected synchronized void loadUserList() {
        String cacheKey = GroupManager.buildGroupFileKey(getCurrentUserId(), "get_user_list",
                getOption().targetId, null);
        GroupRelationList cachedList = Utility.getContentFromCache(getActivity(), getCurrentUserId(), cacheKey,
                GroupRelationList.class);
        if (cachedList != null && cachedList.getCode() == 1) {
            applyData(cachedList);
        }
        initHandler();
        new GroupManager(getActivity()).getUserList(getOption().targetId, new WeakRefResponseListener(this));
    }

    protected void initNamePage() {
        namePage.setValueVisible(false);
    }

    protected void initNumberPage() {
        numberPage.setValueVisible(true);
    }

    /**
     * The same check also gates the number page in onViewCreated and the seat and number refresh
     * in refreshPages.
     */
    public boolean isSeatTableAvailable() {
        return !UserSelectUtil.containsNullEntry(getSelectTypes());
    }

    /**
     * Empty hook that refreshPages calls before any page is filled; a subclass can override it to
     * react to each new list.
     */
    protected synchronized void onUserListUpdated(List<GroupRelationInfo> allList) {

    }

    public void addAllSelected(List<GroupRelationInfo> allList) {
        selectedSet.addAll(allList);
    }

    public void addSelected(GroupRelationInfo entry) {
        selectedSet.add(entry);
    }

    public void removeAllSelected(List<GroupRelationInfo> allList) {
        selectedSet.removeAll(allList);
    }

    /**
     * Does nothing until a list has been applied. The seat page is filled only when showHeader is
     * set and the null marker is absent, which matches the condition under which onViewCreated
     * created it. The number page gets the same marker check plus a null guard. The name page
     * receives all four lists so that it can apply the select types itself.
     */
    public synchronized void refreshPages() {
        if (allUsers == null) {
            return;
        }
        onUserListUpdated(allUsers);

        if (!UserSelectUtil.containsNullEntry(getSelectTypes())
                && Utility.isCollectionNotEmpty(allUsers)) {
            if (getOption().showHeader) {
                // The position has to come first, because setSeatList passes rowIndex and
                // columnIndex to the seat view immediately.
                seatPage.setSeatPosition(maxRow, maxColumn);
                seatPage.setSeatList(allUsers);
            }
            if (numberPage != null) {
                numberPage.loadMembers(allUsers);
            }
        }
        if (namePage != null) {
            namePage.populateLists(getSelectTypes(), teachers, students, parents, allUsers);
        }
    }

    /**
     * With a null source every page refreshes; otherwise the source page is skipped, because it
     * already shows the change.
     */
    public void refreshOtherPages(BaseUserSelectFragment source) {
        for (BaseUserSelectFragment selectFragment : pages) {
            if (source == null || selectFragment != source) {
                selectFragment.refreshSelection();
            }
        }
    }

    /**
     * Every page gets onItemAdded, the source included.
     */
    public void broadcastItem(BaseUserSelectFragment source, GroupRelationInfo entry) {
        for (BaseUserSelectFragment selectFragment : pages) {
            selectFragment.onItemAdded(entry);
        }
    }

    /**
     * Flags each item as selected, adds them to the shared set and calls onSelectionUpdated on
     * pages other than the source. Passing null to refreshOtherPages then refreshes the selection
     * of all pages, the source included.
     */
    @Override
    public void onBatchSelected(List<GroupRelationInfo> batchList, BaseUserSelectFragment sourcePage) {
        UserSelectUtil.setAllSelected(batchList, true);
        addAllSelected(batchList);
        for (BaseUserSelectFragment selectFragment : pages) {
            if (selectFragment != sourcePage) {
                selectFragment.onSelectionUpdated();
            }
        }
        refreshOtherPages(null);
    }

    @Override
    public void onBatchRemoved(List<GroupRelationInfo> batchList, boolean select, BaseUserSelectFragment page) {
        // When select is false nothing happens; otherwise this mirrors onBatchSelected, with flags
        // cleared and the items removed from the set.
        if (select) {
            UserSelectUtil.setAllSelected(batchList, false);
            removeAllSelected(batchList);
            for (BaseUserSelectFragment selectFragment : pages) {
                if (selectFragment != page) {
                    selectFragment.onSelectionUpdated();
                }
            }
            refreshOtherPages(null);
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.student_select_root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title comes from option.userType and the subtitle from option.userId, each set only
        // when the value is non-empty.
        String tt = getOption().userType;
        if (StringUtils.isNotEmpty(tt)) {
            UIAction.setTitleText(this, tt);
        }
        String tt1 = getOption().userId;
        if (StringUtils.isNotEmpty(tt1)) {
            UIAction.setSubTitleText(this, tt1);
        }
        // The keyboard starts hidden and the window resizes around it; the loading indicator shown
        // here is dismissed in handleResponse.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showLoadingRes(R.string.loading_data, true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab ids map to the position of their page in the list, because absent pages are
        // skipped in the list rather than left as gaps.
        int idx = pages.indexOf(checkedId == R.id.rb_name ? namePage : checkedId == R.id.rb_number ?
                numberPage : seatPage);
        // Skipping when the pager already shows the page breaks the loop with onPageSelected,
        // which checks the tab back; idx is -1 when the tab's page was never created.
        if (idx >= 0 && viewPager.getCurrentItem() != idx) {
            viewPager.setCurrentItem(idx);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            // A missing option ends the fragment; if there are no arguments at all, option stays
            // null and nothing here reacts to it.
            option = args.getParcelable("option");
            voiceInputEnabled = args.getBoolean("user_voice_input", false);
            if(option == null) {
                finishSelf();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        // The tab is checked by identity of the page at this position, and the position is saved
        // per current user so that onViewCreated can restore it.
        BaseUserSelectFragment page = pages.get(position);
        tabGroup.check(page == namePage ? R.id.rb_name : page == numberPage ? R.id.rb_number : R.id.rb_seat);
        UserPreferences.saveUserSelectTab(getActivity(), getCurrentUserId(), position);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) findViewByIdSafe(R.id.vp);
        tabGroup = (RadioGroup) findViewByIdSafe(R.id.rg);
        tabGroup.setOnCheckedChangeListener(this);
        pages = new ArrayList<>(3);
        readyFlags = new ArrayList<>(3);

        // The name page depends only on showFooter; the number and seat pages additionally need
        // isSeatTableAvailable. They are added in this order, which fixes their pager positions.
        if (getOption().showFooter) {
            namePage = new NameSelectPage();
            Bundle child = new Bundle();
            child.putBoolean("user_voice_input", voiceInputEnabled);
            namePage.setArguments(child);
            initNamePage();
            pages.add(namePage);
            tabGroup.findViewById(R.id.rb_name).setVisibility(View.VISIBLE);
        }

        if (getOption().enableSelect && isSeatTableAvailable()) {
            numberPage = new NumberSelectPage();
            initNumberPage();
            tabGroup.findViewById(R.id.rb_number).setVisibility(View.VISIBLE);
            pages.add(numberPage);
        }
        if (getOption().showHeader && isSeatTableAvailable()) {
            seatPage = new SeatTableSelectPage();
            tabGroup.findViewById(R.id.rb_seat).setVisibility(View.VISIBLE);
            pages.add(seatPage);
        }
        // With one page or none, the tab row is hidden.
        tabGroup.setVisibility(pages.size() <= 1 ? View.GONE : View.VISIBLE);

        for (BaseUserSelectFragment page : pages) {

            page.setSelectListener(this);
            page.setOption(getOption());
            page.setBatchSelector(this);
            // Each page adds one flag when it is ready; loading waits until the count matches the
            // page count, so the data arrives only when every page can receive it.
            page.setReadyCallback(new BaseUserSelectFragment.ReadyCallback() {
                @Override
                public void onReady() {
                    readyFlags.add(true);
                    if (readyFlags.size() == pages.size()) {
                        loadUserList();
                    }

                }
            });
        }
        pagerAdapter = new SelectPagerAdapter(getChildFragmentManager(), pages);
        viewPager.addOnPageChangeListener(this);
        // With at most three pages, a limit of two keeps every page alive from any position, so
        // all pages get created, report ready and can be refreshed while off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        int index = UserPreferences.getUserSelectTab(getActivity(), getCurrentUserId());
        // Restores the tab that onPageSelected saved last for this user.
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onItemClick(GroupRelationInfo entry, BaseUserSelectFragment fragment, int position) {
        // Taps from any page are routed to onBindItem for the subclass.
        onBindItem(entry, fragment, position);
    }

    /**
     * A person was tapped on one of the pages; a subclass selects or opens them.
     */
    public void onBindItem(GroupRelationInfo entry, BaseUserSelectFragment fragment, int position) {
    }

    /**
     * The confirm button of the title bar; a subclass hands the selection back.
     */
    protected void onConfirm(View v, int position) {
    }

    @Override
    protected void onRightImageButtonClick(View view, int id) {
        // The clicked view's id is passed as onConfirm's position argument.
        onConfirm(view, id);
    }

    public void onVoiceKeyword(String content) {
    }

    /**
     * Serves the host's pages list by reference, so its count and items follow that list.
     */
    public class SelectPagerAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<BaseUserSelectFragment> fragments;


        public SelectPagerAdapter(FragmentManager fm, ArrayList<BaseUserSelectFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments != null ? fragments.get(position) : null;
        }
    }
}

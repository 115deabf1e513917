/*
 * Lists the selectable people for the name tab in alphabetical order under section headers.
 * populateLists rebuilds allList and sortedList from the host's groups, using the same select-type
 * checks as the host's applyData, and hands sortedList to loadMembers. bindMembers sorts by keys
 * from SortKeyProvider, whose prefixes give two special kinds of user their own sections ahead of
 * the A–Z letters, and then builds the section indexer. A voice result clicks every listed person
 * whose name overlaps the spoken text, then passes the text on to the host.
 */
package cn.soldalix.groups.ui.userselect.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.base.UserSelectFragment;
import cn.soldalix.groups.ui.userselect.base.UserSelectListFragment;
import cn.soldalix.groups.ui.userselect.listener.SelectListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ListSectionIndexer;
import cn.soldalix.groups.utils.SectionHelper;
import cn.soldalix.groups.utils.Utility;

import com.iflytek.cloud.RecognizerResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.soldalix.groups.ui.userselect.util.UserSelectUtil;

@FragmentName("UserListSelectChildFragment")
public class NameSelectPage extends UserSelectListFragment {

    /**
     * Holds the same entries as sortedList, in merge order; it is what getMembers returns.
     */
    List<GroupRelationInfo> allList;

    List<GroupRelationInfo> sortedList;

    public void populateLists(ArrayList<String> selectTypes, List<GroupRelationInfo> teachers, List<GroupRelationInfo> students,
                              List<GroupRelationInfo> parents, List<GroupRelationInfo> allUsers) {

        // Both lists are recreated on each call, so entries from the previous data never linger.
        allList = new ArrayList<>();
        sortedList = new ArrayList<>();
        // 添加用户列表
        {
            if (!UserSelectUtil.containsEmptyEntry(selectTypes)
                    && Utility.isCollectionNotEmpty(teachers)) {
                allList.addAll(teachers);
                sortedList.addAll(teachers);
            }
            if (!UserSelectUtil.containsDefaultEntry(selectTypes)
                    && Utility.isCollectionNotEmpty(students)) {
                allList.addAll(students);
                sortedList.addAll(students);
            }
            if (!UserSelectUtil.containsBlankEntry(selectTypes)
                    && Utility.isCollectionNotEmpty(parents)) {
                allList.addAll(parents);
                sortedList.addAll(parents);
            }

            if (!UserSelectUtil.containsNullEntry(selectTypes)
                    && Utility.isCollectionNotEmpty(allUsers)) {
                allList.addAll(allUsers);
                sortedList.addAll(allUsers);
            }
        }
        loadMembers(sortedList);
    }

    @Override
    public void bindMembers(List<GroupRelationInfo> list) {
        // Sorts the given list by sort key, then builds sections from sortedList with a new key
        // provider; SortKeyProvider has no state, so the second instance gives the same keys as
        // the first.
        SortKeyProvider keyProvider = new SortKeyProvider();
        Collections.sort(list, new UserSortComparator(keyProvider));

        keyProvider = new SortKeyProvider();
        ListSectionIndexer sectionIndexer = new ListSectionIndexer(false);
        SectionHelper.populateSections(sectionIndexer, sortedList, keyProvider, new SectionKeyResolver(), new SectionTitleResolver());
        initIndexer(sectionIndexer);
    }

    @Override
    public List<GroupRelationInfo> getMembers() {
        return allList;
    }

    @Override
    protected void onVoiceResult(RecognizerResult results, String text) {
        super.onVoiceResult(results, text);
        // Every data item whose name contains the text, or is contained in it, is clicked through
        // the listener with position 0. For example, the text "Wang" matches both "Wang Fang" and
        // "Wang Lei", so both are clicked.
        boolean found = false;
        SelectListener listener = getSelectListener();
        List<GroupRelationInfo> data = listAdapter.getData();
        if (Utility.isCollectionNotEmpty(data)) {
            for (GroupRelationInfo info : data) {
                if (text.contains(info.getName()) || info.getName().contains(text)) {
                    if (listener != null) {
                        found = true;
                        listener.onItemClick(info, this, 0);
                    }
                }
            }
        }
        // The host gets the keyword 500 ms later. The activity may be gone by then, so a null
        // activity ends the call, and the host is found as the fragment in content_frame, but only
        // if it is a UserSelectFragment.
        if (found) {
            View view = getView();
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    Fragment fragmentById = fragmentManager.findFragmentById(R.id.content_frame);
                    if (fragmentById instanceof UserSelectFragment) {
                        ((UserSelectFragment) fragmentById).onVoiceKeyword(text);
                    }
                }
            }, 500L);
        }
    }

    class UserSortComparator implements Comparator<GroupRelationInfo> {
        private SortKeyProvider keyProvider;
        private boolean selectAtTile;


        public UserSortComparator(SortKeyProvider keyProvider) {
            this.keyProvider = keyProvider;
        }

        @Override
        public int compare(GroupRelationInfo lhs, GroupRelationInfo rhs) {
            // Null entries sort after all non-null entries.
            if (lhs == null) {
                return 1;
            }
            if (rhs == null) {
                return -1;
            }
            // When selectAtTile is set, entries with userType "2" come before all others whatever
            // their keys.
            if (selectAtTile) {
                // 放在顶部
                String lhsType = lhs.getUserType();
                String rhsType = rhs.getUserType();
                if ("2".equals(lhsType) && !"2".equals(rhsType)) {
                    return -1;
                }
                if (!"2".equals(lhsType) && "2".equals(rhsType)) {
                    return 1;
                }
            }

            String sk1 = keyProvider.getSortKey(lhs);
            String sk2 = keyProvider.getSortKey(rhs);
            // Plain string order of the keys: "00" < "01" < "10LI" < "10ZHANG" < "303D".
            return sk1.compareTo(sk2);
        }
    }


    public class SortKeyProvider implements SectionHelper.SectionSortKeyProvider<GroupRelationInfo> {

        @Override
        public String getSortKey(GroupRelationInfo info) {
            // Key rules in order: a null entry gives "30"; userType "2" gives "01" whatever the
            // pinyin, checked before type2 "18", which gives "00"; a null or empty pinyin gives
            // "30"; an upper-cased pinyin starting A–Z gives "10" plus the pinyin ("li" → "10LI");
            // anything else gives "30" plus the pinyin ("3d" → "303D").
            if (info == null) {
                return "30";
            }
            String upperCasePinyin = info.getPinyin();
            if (upperCasePinyin != null) {
                upperCasePinyin = upperCasePinyin.toUpperCase();
            }

            if ("2".equals(info.getUserType())) {
                return "01";
            }
            if ("18".equals(info.getType2())) {
                return "00";
            }
            if (upperCasePinyin == null) {
                return "30";
            }
            if (upperCasePinyin.length() < 1) {
                return "30" + upperCasePinyin;
            }

            char thisChar = upperCasePinyin.charAt(0);
            if (thisChar >= 'A' && thisChar <= 'Z') {
                return "10" + upperCasePinyin;
            }
            return "30" + upperCasePinyin;
        }
    }

    public class SectionKeyResolver implements SectionHelper.SectionKeyProvider<GroupRelationInfo> {

        @Override
        public String getSectionKey(GroupRelationInfo entry, String sortKey) {

                // Maps the key prefix: "01" to "*", "00" to "@", "10" to the pinyin's first letter
                // at index 2 ("10LI" → "L") and everything else to "#". A "10" key always has a
                // third character, because that prefix is only produced for a non-empty pinyin.
                if (sortKey != null && sortKey.startsWith("01")) {
                    return "*";
                }

                if (sortKey != null && sortKey.startsWith("00")) {
                    return "@";
                }

                if (sortKey != null && sortKey.startsWith("10")) {
                    return String.valueOf(sortKey.charAt(2));
                }

                return "#";
        }
    }

    public class SectionTitleResolver implements SectionHelper.SectionTitleProvider<GroupRelationInfo> {
        @Override
        public String getSectionTitle(GroupRelationInfo entry, String sortKey, String sectionKey) {
            // "*" and "@" show string resources as titles; letters and "#" show themselves.
            if ("*".equals(sectionKey)) {
                return getString(R.string.list_section_teacher);
            }
            if("@".equals(sectionKey)) {
                return getString(R.string.group_heaher_view);
            }
            return sectionKey;
        }
    }
}

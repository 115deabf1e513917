/*
 * Shows a fixed list of three language choices, marks the saved one, and saves a new choice when
 * the check button in the title bar is tapped. onActivityCreated builds the items and records
 * selectedPosition, which onClick later compares with the list's checked position. The check mark
 * comes from the ListView's single-choice mode, which is set up in onViewCreated, not from the
 * adapter.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.ui.adapter.CheckableListAdapter;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择语言的fragment
 */
@FragmentName("SelectLanguageFragment")
public class SelectLanguageFragment extends BaseSelectListFragment<SelectLanguageFragment.LanguageItem> {

    /**
     * Index of the language that was saved when the screen opened; it stays 0, the automatic
     * option, when the saved value matches none of the items.
     */
    private int selectedPosition;

    @Override
    protected CharSequence getListTitle() {
        return getString(R.string.settings_language);
    }

    @Override
    protected CheckableListAdapter createAdapter() {
        CheckableListAdapter<LanguageItem> adapter = super.createAdapter();
        // The adapter draws no check state of its own, so the list view's single-choice checking
        // alone marks the row.
        adapter.setCheckable(false);
        adapter.setDividerRes(R.drawable.bg_check_list_item_divider);
        return adapter;
    }

    @Override
    protected CheckableListAdapter.ItemCallback createItemConverter() {
        return new LanguageTextHelper();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<LanguageItem> items = new ArrayList<LanguageItem>();
        items.add(new LanguageItem(getString(R.string.select_language_auto), "auto"));
        items.add(new LanguageItem(getString(R.string.language_zh), "zh"));
        items.add(new LanguageItem(getString(R.string.language_en), "en"));
        setItems(items, false);

        String language = AppPreferences.getLanguage(getActivity());

        int index = 0;
        for (LanguageItem item : items) {
            // The first item whose value equals the saved language wins; no match leaves
            // selectedPosition unchanged.
            if (StringUtils.isEqual(language,item.getValue())) {
                selectedPosition = index;
                break;
            }
            index++;
        }
        getListView().setItemChecked(selectedPosition, true);
    }

    private class LanguageTextHelper implements CheckableListAdapter.ItemCallback<LanguageItem> {
        @Override
        public CharSequence getText(LanguageItem item) {
            return item.getName();
        }

        @Override
        public boolean isChecked(LanguageItem item) {
            return false;
        }
    }

    public class LanguageItem {

        private String name;
        private String value;

        public LanguageItem(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            int position = getListView().getCheckedItemPosition();
            // Nothing is saved when the checked row is the one that was already selected.
            if (position != selectedPosition) {
                LanguageItem item = (LanguageItem) getListView().getItemAtPosition(position);
                AppPreferences.saveLanguage(getActivity(), item.getValue());
                // 重启app
                if (MGApp.getInstance().isLoggedIn()) {
                    // When logged in, Honeycomb and later outside dual-panel mode only close this
                    // screen; other cases close all activities and start the main activity again.
                    // When logged out, the screen just closes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isInDualPanel()) {
                        finishSelf();
                    } else {
                        MGBaseActivity.finishActivities(getActivity());
                        startActivity(MGApp.getInstance().getMainActivityIntent(getActivity(), true));
                    }
                    return;
                }
            }
            finishSelf();

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        // Single-choice mode supplies the checked position that onClick reads.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemsCanFocus(true);
    }
}

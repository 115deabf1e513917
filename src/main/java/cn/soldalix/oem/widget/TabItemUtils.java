/*
 * Builds TabLayout tabs from the tab_item custom view. Each tab gets an icon background, a title
 * sized in pixels from the ts_22 dimension, a tag string under R.id.tab_layout, and its
 * notify-count view cached as a tag and set to 0. addTabItem adds the tab to the layout unselected
 * and takes the title as text; createTabItem takes a string resource and returns the tab without
 * adding it.
 */
package cn.soldalix.oem.widget;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.NotifyNumberView;

public class TabItemUtils {

    public static void addTabItem(TabLayout tabLayout, @DrawableRes int icon, String titleRes, String tab) {
        TabLayout.Tab t = tabLayout.newTab().setCustomView(R.layout.tab_item);

        View customView = t.getCustomView();

        customView.findViewById(com.huawei.hms.R.id.icon).setBackgroundResource(icon);

        TextView title = customView.findViewById(R.id.name);
        title.setText(titleRes);
        // getDimension already returns pixels, so the PX unit keeps the size from being scaled a
        // second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabLayout.getContext().getResources().getDimension(R.dimen.ts_22));

        // Passing false adds the tab without selecting it.
        tabLayout.addTab(t, false);
        customView.setTag(R.id.tab_layout, tab);

        NotifyNumberView notifyNumberView = (NotifyNumberView) customView.findViewById(R.id.notify_num);
        // Caching the count view as a tag lets callers update it later without searching the tab
        // view again.
        customView.setTag(R.id.notify_num, notifyNumberView);
        notifyNumberView.setNumber(0);
    }

    public static TabLayout.Tab createTabItem(TabLayout tabLayout, @DrawableRes int icon, @StringRes int titleRes, String tag) {
        TabLayout.Tab t = tabLayout.newTab().setCustomView(R.layout.tab_item);

        View customView = t.getCustomView();

        customView.findViewById(com.huawei.hms.R.id.icon).setBackgroundResource(icon);

        TextView title = customView.findViewById(R.id.name);
        title.setText(titleRes);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabLayout.getContext().getResources().getDimension(R.dimen.ts_22));

        customView.setTag(R.id.tab_layout, tag);

        NotifyNumberView notifyNumberView = (NotifyNumberView) customView.findViewById(R.id.notify_num);
        customView.setTag(R.id.notify_num, notifyNumberView);
        notifyNumberView.setNumber(0);

        return t;
    }

}

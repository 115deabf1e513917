/*
 * Extends the settings screen with an identity row and two page layouts. onViewCreated sets up the
 * rows and, from mIsShowFooter, chooses the footer layout with a back button or the header layout
 * with a background image. onActivityCreated then runs refreshIdentityView, which reads the stored
 * user-type list and the current type from UserPreferences to decide the row's visibility, label,
 * arrow and whether it can be clicked. When the row is clickable, a click opens a dialog offering
 * the other identity; choosing it swaps the stored type between "2" and "3" and broadcasts
 * "switch_identity".
 */
package cn.soldalix.oem.ly_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.ui.fragment.SettingsFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("LYAboutMeFragmentV2")
public class LYAboutMeFragmentV2 extends SettingsFragment {

    /**
     * Injected from the "display_back" argument; in header mode it decides whether the back button
     * stays visible.
     */
    @SimpleAutowire("display_back")
    boolean mIsShowBack;

    /**
     * Injected from the "display_type" argument; true selects the footer layout.
     */
    @SimpleAutowire("display_type")
    boolean mIsShowFooter;

    private TextView identityText;
    private View identityItem;

    private OptionsDialog identityDialog;

    /**
     * Relies on identityText and identityItem, which onViewCreated sets before onActivityCreated
     * calls this method.
     */
    private void refreshIdentityView() {
        String userTypes = UserPreferences.getPrefString("user_types");
        // With no stored types, the identity row is hidden.
        if (StringUtils.isEmpty(userTypes)) {
            identityItem.setVisibility(View.GONE);
            return;
        }

        List<String> types = Utility.fromJsonList(userTypes, String.class);
        // If the JSON parses to an empty list, the row is left as the layout had it.
        if (Utility.isCollectionEmpty(types)) {
            return;
        }

        boolean hasStudent = false, hasTeacherAuth = false, hasParentsAuth = false;

        if (Utility.isCollectionNotEmpty(types)) {
            for (String type : types) {
                if (CommUtils.isSubTypeTwo(type)) {
                    hasTeacherAuth = true;
                }

                if (CommUtils.isTypeFour(type)) {
                    hasParentsAuth = true;
                }

                if (CommUtils.isTypeThree(type)) {
                    hasStudent = true;
                }
            }
        }

        String usingUserType = UserPreferences.getPrefString("using_user_type");
        // Without a current identity the method returns before the row is made visible.
        if (!StringUtils.isNotEmpty(usingUserType)) {
            return;
        }

        View item = (View) identityText.getTag(R.id.item);
        ViewUtil.setVisibleOrGone(item, true);

        // The row reads "student" only when the user is a student with neither of the other two
        // identities; otherwise the label follows the current type.
        identityText.setText(hasStudent && !hasTeacherAuth && !hasParentsAuth ? R.string.student : CommUtils.isSubTypeTwo(usingUserType) ? R.string.group_members_teacher : R.string.group_members_parent);

        // switching is only possible with both a teacher and a parent identity
        View arrow = (View) identityText.getTag(R.id.arrow);
        arrow.setVisibility(hasTeacherAuth && hasParentsAuth ? View.VISIBLE : View.GONE);

        // With a null listener the row does nothing when tapped unless both identities exist.
        identityItem.setOnClickListener((hasTeacherAuth && hasParentsAuth) ? this : null);
    }

    public static LYAboutMeFragmentV2 newInstance() {
        Bundle args = new Bundle();
        LYAboutMeFragmentV2 fragment = new LYAboutMeFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.class_tree_settings;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshIdentityView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_item) {
            // The settings item opens another instance of this fragment, with both flags true.
            startActivity(createIntent(getActivity(), true, true));
        } else if (id == R.id.switch_identity) {
            String usingUserType = UserPreferences.getPrefString("using_user_type");

            // The dialog and its listener are created once and reused for later clicks.
            if (identityDialog == null) {
                identityDialog = OptionsDialog.create(getActivity());
                identityDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        identityText.setText(item.getText());

                        // The type is read again at selection time, so the swap starts from
                        // whatever value is stored then.
                        String curUsingUserType = UserPreferences.getPrefString("using_user_type");

                        // A current type that passes isSubTypeTwo becomes "3"; any other becomes
                        // "2".
                        UserPreferences.setStringPref("using_user_type", CommUtils.isSubTypeTwo(curUsingUserType) ? "3" : "2");

                        MGReceiver.sendIntBroadcast("switch_identity", 0);
                    }
                });
            }

            // Old options are cleared so the dialog holds one entry: the identity not currently in
            // use.
            identityDialog.recycleItems();
            identityDialog.addItem(0, CommUtils.isSubTypeTwo(usingUserType) ? R.string.group_members_parent : R.string.group_members_teacher);
            identityDialog.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.group_manger_layout).setVisibility(View.GONE);
        UIAction.setItemBackground(view.findViewById(R.id.time_locker_item), R.drawable.bg_pref_item_none_divider);
        UIAction.setItemBackground(view.findViewById(R.id.qq_account_layout), R.drawable.bg_pref_item_none_divider);

        UIAction.setupPrefItem(view, R.id.about_class_tree, getString(R.string.about_class_tree, getString(R.string.app_name)), this);
        UIAction.setupPrefItem(view, R.id.review_class_tree, getString(R.string.review_class_tree, getString(R.string.app_name)), this);

        // The returned value view carries the row and its arrow as tags under R.id.item and
        // R.id.arrow, and refreshIdentityView reads them back.
        identityText = UIAction.setupPrefValueItem(view, R.id.switch_identity, R.string.switch_identity, this, false);
        identityItem = (View) identityText.getTag(R.id.item);

        View header = view.findViewById(R.id.header);
        View footer = view.findViewById(R.id.footer);
        View settings = view.findViewById(R.id.setting_item);
        settings.setOnClickListener(this);

        // Footer mode shows the settings title, the footer and a back button with the back icon.
        // Header mode shows the "my" title, the background image and the header, and hides the
        // title bar.
        if (mIsShowFooter) {
            setTitle(getString(R.string.setting));
            footer.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);

            ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_left_img_btn);
            ViewUtil.setVisible(backBtn);
            backBtn.setImageResource(R.drawable.ic_back);

        } else {
            setTitle(getString(R.string.main_right_menu_filter_my));
            if (!mIsShowBack) {
                view.findViewById(R.id.title_left_img_btn).setVisibility(View.GONE);
            }

            view.findViewById(R.id.img_bg).setVisibility(View.VISIBLE);
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);

            header.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);
        }
    }

    public static Intent createIntent(Context context, boolean isShowBack, boolean isShowSetting) {
        // The two flags are passed in order to NormalActivityUtil, which builds the arguments this
        // fragment is autowired from.
        return NormalActivityUtil.createFragmentIntentWithArgs(context, LYAboutMeFragmentV2.class, isShowBack, isShowSetting);
    }
}

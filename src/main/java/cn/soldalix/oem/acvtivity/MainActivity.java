package cn.soldalix.oem.acvtivity;

import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.fragment.MainLeftExpandMenuFragment;

import java.util.List;

/**
 * The tabbed home screen: Main, whose pages (sessions, workspace) share the groups that its left
 * menu has loaded.
 */
public class MainActivity extends Main {

    private MainLeftExpandMenuFragment groupMenu;

    @Override
    protected BaseListFragment createLeftMenuFragment() {
        groupMenu = MainLeftExpandMenuFragment.newInstance();
        return groupMenu;
    }

    /** The user's groups as the left menu last loaded them; null before the menu exists. */
    public List<AbstractItemLoader.ChatCallback> getGroups() {
        return groupMenu != null ? groupMenu.getGroups() : null;
    }
}

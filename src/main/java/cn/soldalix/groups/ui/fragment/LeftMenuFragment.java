/*
 * Replaces the main left menu with a reduced one. The parent's header, menu, listener, counter and
 * reload hooks are no-ops here, and auto selection is off with no selected id. After the parent's
 * view setup it hides the settings item and shows a default avatar with the ov_start_please_login
 * text. Tapping the user info area opens the login screen and closes the menu. Loaders 3 and 5 are
 * not created; any other id goes to the parent.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.OVStart;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;

@FragmentName("OVMainLeftMenuFragment")
public class LeftMenuFragment extends MainLeftMenuFragment {

    public static LeftMenuFragment newInstance() {
        return new LeftMenuFragment();
    }

    @Override
    protected void setupHeaderView(LayoutInflater inflater) {
    }

    @Override
    protected void setupMenuView(LayoutInflater inflater) {
    }

    @Override
    protected boolean isAutoSelectEnabled() {
        return false;
    }

    @Override
    protected String getSelectedId() {
        return null;
    }

    @Override
    protected AbstractItemLoader.ChatCallback findDefaultItem(ArrayList<AbstractItemLoader.ChatCallback> list) {
        // Takes the first entry, so an empty list throws IndexOutOfBoundsException.
        return list.get(0);
    }

    @Override
    protected void reloadMenu() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void setupCounters() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_layout:
                startActivity(Login.createNewTaskIntent(getActivity()));
                ((OVStart)getActivity()).closeLeftMenu(false);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.setting_item).setVisibility(View.GONE);
        getLogoView().setImageResource(R.drawable.ic_avatar_def_2);
        getUserNameView().setText(R.string.ov_start_please_login);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            // Returning null creates no loader for ids 3 and 5; other ids fall through to the
            // parent.
            case 5:
            case 3:
                return null;
        }

        return super.onCreateLoader(id, args);
    }
}

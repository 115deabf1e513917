package cn.soldalix.groups.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows a fragment in a container, in place of what it held, on the back stack.
 */
public class FragmentUtils {

    public static void showFragment(FragmentManager fm, int containerId, Fragment fragment) {
        fm.beginTransaction().replace(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
}

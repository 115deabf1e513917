package cn.soldalix.groups.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Makes a fragment of a class with its arguments.
 */
public class FragmentFactory {

    /** A new instance of the class with args as its arguments; the class needs a no-arg constructor. */
    public static <T extends Fragment> T create(Class<T> clazz, Bundle args) {
        try {
            T fragment = clazz.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    public static <T extends Fragment> T newInstance(Class<T> clazz, Bundle args) {
        return create(clazz, args);
    }

    public static <T extends Fragment> T newFragment(Class<T> clazz, Bundle args) {
        return create(clazz, args);
    }

    public static <T extends Fragment> T createFragment(Class<T> clazz, Bundle args) {
        return create(clazz, args);
    }
}

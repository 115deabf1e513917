/*
 * Callback interface with one method per fragment lifecycle step. Each method takes the fragment
 * as its first argument, so one listener can follow several fragments and tell them apart. The
 * extra arguments are those of the fragment's own callbacks.
 */
package cn.soldalix.groups.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hears the lifecycle events of a fragment after the fragment has handled them.
 */
public interface FragmentListener {

    void onAttach(Fragment fragment, Activity activity);

    void onActivityCreated(Fragment fragment, Bundle savedInstanceState);

    /**
     * Receives the request and result codes and the returned intent, which may be null, for the
     * given fragment.
     */
    void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data);

    void onStart(Fragment fragment);

    void onResume(Fragment fragment);

    void onPause(Fragment fragment);

    void onStop(Fragment fragment);

    void onSaveInstanceState(Fragment fragment, Bundle outState);

    void onViewStateRestored(Fragment fragment, Bundle savedInstanceState);

    void onDestroyView(Fragment fragment);

    void onDestroy(Fragment fragment);

    void onDetach(Fragment fragment);
}

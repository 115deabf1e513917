package cn.soldalix.groups.ui.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * Hears the lifecycle events of a screen after the screen has handled them.
 */
public interface ActivityCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}

/*
 * Hosts the video chat screen. onCreate adds a VideoChatFragment tagged saved_state, with the
 * intent's extras as its arguments, unless the fragment manager already holds one, as it does
 * after recreation. Intents delivered to the running activity are passed to that fragment's
 * handleCallIntent. The back press goes through only while UIAction reports the fragment not
 * dirty.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.VideoChatFragment;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class VideoChat extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // Restored fragments come back on recreation, so adding another here would stack two video
        // chat fragments.
        if (Utility.isCollectionNotEmpty(fragments) && fragments.get(0) instanceof VideoChatFragment) {
            return;
        }

        Fragment savedFragment = getSupportFragmentManager().findFragmentByTag("saved_state");
        if (savedFragment == null) {
            savedFragment = new VideoChatFragment();
            Intent intent = getIntent();
            savedFragment.setArguments(intent.getExtras());
            fm.beginTransaction().add(R.id.content_frame, savedFragment, "saved_state").commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is found by its container id; when it is absent or not yet added, the new
        // intent is dropped.
        VideoChatFragment videoChatFragment = (VideoChatFragment) fragmentManager.findFragmentById(R.id.content_frame);
        if (videoChatFragment != null && videoChatFragment.isAdded()) {
            videoChatFragment.handleCallIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    /**
     * The message travels as its JSON string under json_string, which becomes a fragment argument
     * in onCreate.
     */
    public static Intent createIntent(Context context, Message message) {
        Intent intent = new Intent(context, VideoChat.class);
        intent.putExtra("json_string", message.toJsonString());
        return intent;
    }
}

/*
 * Shows a full-screen channel view that keeps the screen on, made of two fragments built from the
 * same intent. A LiveFragment goes in the left container and a ChannelRightFragment in the right.
 * The live fragment is handed the right container as its controls view, and the right fragment is
 * handed the live fragment, so each side can reach the other.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChannelRightFragment;
import cn.soldalix.groups.ui.fragment.LiveFragment;

public class ChannelMain extends MGBaseFragmentActivity {
	public static Intent newIntent(Context context, String msgId, String groupId, String groupNumber) {
        Intent intent = new Intent(context, ChannelMain.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }
    @Override
	protected void onPreCreate() {
		// requestWindowFeature has to come before setContentView, which onCreate calls only after
		// super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_main);
		
		Intent intent = getIntent();
		
		LiveFragment left = createFragment(LiveFragment.class, intent);
		// The right container is looked up and given to the live fragment before
		// ChannelRightFragment is added into that same container.
		left.setControlsView((FrameLayout)findViewById(R.id.channel_right));
		getSupportFragmentManager().beginTransaction().add(R.id.channel_left, left).commit();
		
		ChannelRightFragment right = createFragment(ChannelRightFragment.class, intent);
		right.setLiveFragment(left);
		getSupportFragmentManager().beginTransaction().add(R.id.channel_right, right).commit();
	}

    // The name the callers use.
    public static Intent createIntent(Context context, String msgId, String groupId, String groupNumber) {
        // Delegates to newIntent, so both names produce the same three extras.
        return newIntent(context, msgId, groupId, groupNumber);
    }
}

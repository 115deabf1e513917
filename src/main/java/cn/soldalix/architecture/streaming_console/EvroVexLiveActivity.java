package cn.soldalix.architecture.streaming_console;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.VideoPlayerFragment;

/**
 * 直播观看
 * <p>
 * Watches the live stream of a recording device's card: the app's video player plays the card's
 * watch URL. The source, cover and message are kept with the intent for the player's screen.
 */
public class EvroVexLiveActivity extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String watchUrl, String sourceId, String coverUrl, String messageId) {
        Intent intent = new Intent(context, EvroVexLiveActivity.class);
        // The card view may start it from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("path", watchUrl);
        intent.putExtra("source_id", sourceId);
        intent.putExtra("cover_url", coverUrl);
        intent.putExtra("msg_id", messageId);
        return intent;
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(VideoPlayerFragment.class, getIntent());
    }
}

/*
 * Shows the title and text of one message read from the group's local message table, and handles
 * the exit button. The message id and group number come from the fragment arguments in onCreate,
 * and onViewCreated queries the message with them. onClick hands the exit to the live pane set
 * through setLiveFragment, or closes this screen when that pane is absent.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The right pane of a live channel (ChannelMain): the live message's title and text from the
 * group's messages, and the button that leaves the channel through the live pane beside it.
 */
@FragmentName("ChannelRightFragment")
public class ChannelRightFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Stays null when setLiveFragment was never called; onClick then falls back to finishSelf.
     */
    private LiveFragment liveFragment;
    private String msgId;
    private String groupNumber;

    /** The live pane that this pane drives; ChannelMain sets it before adding this pane. */
    public void setLiveFragment(LiveFragment liveFragment) {
        this.liveFragment = liveFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both ids stay null, and onViewCreated shows no message.
        if (args != null) {
            msgId = args.getString("msg_id");
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_right, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The exit listener is set before the early return below, so the button works even when no
        // message can be shown.
        view.findViewById(R.id.exit_live).setOnClickListener(this);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView contentView = (TextView) view.findViewById(R.id.content);
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(groupNumber)) {
            return;
        }
        // Looks the message up by id in the group's message URI for the signed-in user; null means
        // no such row, and the text views keep their layout contents.
        ContentQueries.Message2 message = ContentQueries.Message2.queryMessage(getActivity(),
                MessageManager.buildGroupUri(groupNumber), msgId, getCurrentUserId());
        if (message != null) {
            titleView.setText(StringUtils.nullToEmpty(message.getTitle()));
            contentView.setText(StringUtils.nullToEmpty(message.getContent()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_live) {
            LiveFragment live = liveFragment;
            if (live != null && live.isAdded()) {
                live.exitLive();
            } else {
                finishSelf();
            }
        }
    }
}

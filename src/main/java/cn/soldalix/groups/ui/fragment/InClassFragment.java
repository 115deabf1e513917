/*
 * Runs one live class session for the user on a classroom screen. joinClass resets the online list
 * to the user alone and submits a connect to PainterManager's worker. Each join has its own
 * AtomicInteger, which leaveClass and that join's worker share, so a leave that comes while the
 * connect is still running is finished by the worker once the connect returns. OnlineReceiver
 * replaces the online list from VC_ONLINE_PERSON broadcasts for the current msgId. handleNewIntent
 * switches to another class by leaving, rereading the arguments and joining again, and onDestroy
 * unregisters the receiver and then leaves.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ClassroomMessage;
import cn.soldalix.groups.ui.InClassOnlineUsers;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A class held live on the classroom screen: the user joins it through the painter server
 * (PainterManager, MQTT), sees how many are online and opens the list of online users. Leaving
 * the page leaves the class.
 */
@FragmentName("InClassFragment")
public class InClassFragment extends BaseFragment2 implements View.OnClickListener {

    private static final String TAG = "InClassFragment";

    /**
     * The arguments of the class, read by readArguments; handleNewIntent overwrites them when
     * another class is opened.
     */
    private String groupNumber;
    private String msgId;
    private String messageType;
    private String role;
    private boolean challengerMode;

    private PainterManager controller;
    private OnlineReceiver onlineReceiver;
    /** Who is online, as the classroom screen last told; the user alone until then. */
    private ArrayList<String> onlineUserIds = new ArrayList<String>();
    private boolean joined;
    /** State of the latest join: 0 joining, 1 joined, 2 failed, 3 left. */
    private AtomicInteger joinState;

    private TextView statusView;
    private TextView countView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    private void readArguments(Bundle args) {
        if (args == null) {
            return;
        }
        groupNumber = args.getString("group_number");
        msgId = args.getString("msg_id");
        messageType = args.getString("message_type");
        role = args.getString("user_type");
        challengerMode = args.getBoolean("isChallengerMode", false);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.in_class, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.in_class_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        statusView = (TextView) view.findViewById(R.id.in_class_status);
        countView = (TextView) view.findViewById(R.id.in_class_online_count);
        view.findViewById(R.id.in_class_members).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller must exist and the receiver must be registered before joinClass, because
        // the worker uses the controller and the online reply to sendOnlineStatus can arrive as
        // soon as the join succeeds.
        controller = PainterManager.getInstance(getAppContext());
        onlineReceiver = new OnlineReceiver();
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(onlineReceiver,
                new IntentFilter("cn.soldalix.school.action.VC_ONLINE_PERSON"));
        joinClass();
    }

    /** Joins the class of msgId on a worker thread; the page shows whether it worked. */
    private void joinClass() {
        joined = false;
        // A new list holding only the user, so the count reads 1 until the classroom screen
        // answers.
        onlineUserIds = new ArrayList<String>();
        onlineUserIds.add(getCurrentUserId());
        showOnline();
        statusView.setText(R.string.in_class_joining);
        final String serverUri = UserInfo.getInstance().getPainterServerUri();
        // Taken now, so the worker's leave and its report belong to the class it joined even if
        // handleNewIntent has changed msgId meanwhile.
        final String classMsgId = msgId;
        final String joinRole = role;
        final AtomicInteger state = new AtomicInteger(0);
        joinState = state;
        final String name = UserInfo.getInstance().getName();
        controller.submitTask(new Runnable() {
            @Override
            public void run() {
                final boolean ok = controller.connectServer(serverUri, groupNumber, classMsgId, role,
                        challengerMode ? 1 : 0, messageType, name);
                // 0 becomes 1 or 2 only if no leave came first. If leaveClass already set 3, a
                // successful connect is undone here, because leaveClass itself sends a leave only
                // from state 1.
                if (!state.compareAndSet(0, ok ? 1 : 2)) {
                    // The class was left while joining.
                    if (ok) {
                        controller.sendLeave(classMsgId, joinRole);
                        controller.disconnect();
                    }
                    return;
                }
                if (ok) {
                    // Asks the classroom screen who is online; the reply comes as VC_ONLINE_PERSON.
                    controller.sendOnlineStatus(classMsgId, role);
                } else {
                    FileLogger.warn(TAG, "joining class " + classMsgId + " failed");
                }
                // getView is null once the view is gone, and then nothing is shown.
                View view = getView();
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result of an earlier join once the page has moved to
                            // another msgId, or when the fragment was detached before the post
                            // ran.
                            if (isAdded() && StringUtils.isEqual(classMsgId, msgId)) {
                                joined = ok;
                                statusView.setText(ok ? R.string.in_class_joined : R.string.in_class_join_failed);
                            }
                        }
                    });
                }
            }
        });
    }

    private void leaveClass() {
        AtomicInteger state = joinState;
        // getAndSet(3) marks the join as left in every case, but only from 1 does this method send
        // the leave. From 0 the worker sees 3 and leaves after connecting; from 2 there is nothing
        // to leave; a second call finds 3 and does nothing.
        if (state == null || state.getAndSet(3) != 1) {
            return;
        }
        joined = false;
        // Copied before submitting, so the leave names the class being left and not one joined
        // afterwards.
        final String classMsgId = msgId;
        final String classRole = role;
        controller.submitTask(new Runnable() {
            @Override
            public void run() {
                controller.sendLeave(classMsgId, classRole);
                controller.disconnect();
            }
        });
    }

    private void showOnline() {
        // The format argument is the list size, for example 1 right after joining.
        countView.setText(getString(R.string.in_class_online_fmt, onlineUserIds.size()));
    }

    /**
     * The activity was started again (it is brought to the top): another class leaves this one
     * and joins that one.
     */
    public void handleNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // No extras, or the same msgId, keeps the current session as it is.
        if (extras == null || StringUtils.isEqual(msgId, extras.getString("msg_id"))) {
            return;
        }
        // Leaving comes first, while msgId and role still name the old class.
        leaveClass();
        getArguments().putAll(extras);
        readArguments(extras);
        joinClass();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.in_class_members) {
            // Passes the list as the classroom screen last reported it, or the user alone.
            Intent intent = InClassOnlineUsers.createIntent(getActivity(), groupNumber, onlineUserIds, messageType);
            intent.putExtra("msg_id", msgId);
            intent.putExtra("role", role);
            startActivity(intent);
        } else if (id == R.id.title_left_img_btn || id == R.id.title_left_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before leaving, so no broadcast reaches a fragment on its way out.
        if (onlineReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(onlineReceiver);
            onlineReceiver = null;
        }
        leaveClass();
        super.onDestroy();
    }

    /** The online users of this class, as the classroom screen sends them. */
    private class OnlineReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A message that parses to null, or whose canvas is not the current msgId, belongs to
            // no class shown here and is dropped.
            ClassroomMessage msg = ClassroomMessage.parseClassroomMessage(intent.getStringExtra("text"));
            if (msg == null || !isAdded() || !StringUtils.isEqual(msgId, msg.getCanvas())) {
                return;
            }
            ArrayList<String> userIds = msg.getUserIds();
            // An empty or missing list keeps the previous list and count.
            if (userIds != null && !userIds.isEmpty()) {
                onlineUserIds = userIds;
                showOnline();
            }
        }
    }
}

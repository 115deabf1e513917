/*
 * Shows up to three group manager avatars in a row, first from the cached manager list and then
 * from a network refresh that starts from the cached timestamp. Replies reach the views through a
 * Handler created on the thread that first calls refreshManagers, and only the newest request's
 * reply is applied. A local broadcast naming the same group reloads the row from cache; release
 * unregisters it and makes later replies and broadcasts do nothing. Removed avatar views are kept
 * and reused on the next redraw.
 */
package cn.soldalix.groups.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员头像
 *
 */
public class ManagerAvatarsBar extends LinearLayout implements Response.ResponseListener {

    /**
     * Created lazily in refreshManagers and bound to the calling thread's Looper, so that first
     * call must come from a thread with a Looper.
     */
    private Handler handler;
    private String groupNumber;
    /**
     * Set by release and checked before any reply or broadcast touches the views.
     */
    private boolean destroyed;
    private BroadcastReceiver managerReceiver;
    private LayoutInflater inflater;
    private ArrayList<View> recycledAvatars;
    /**
     * Marks the newest request and, as a field, keeps its listener reachable while it is the
     * newest.
     */
    private Response.ResponseListener pendingListener;

    public ManagerAvatarsBar(Context context) {
        super(context);
    }

    @Override
    public void onResponse(Response response) {
        // Replies arriving before refreshManagers has created the handler are dropped.
        Handler handler = this.handler;
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    public ManagerAvatarsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadFromCache(String groupNumber, String userId) {
        this.groupNumber = groupNumber;
        String fileName = GroupManager.buildGroupFileKey(userId, "managers", groupNumber, null);
        GroupResp resp = Utility.getContentFromCache(getContext(), userId, fileName, GroupResp.class);
        if (resp == null) {
            return;
        }
        showManagers(resp, userId);
    }

    public void refreshManagers(String groupNumber, String userId) {
        this.groupNumber = groupNumber;

        // Stays 0 when there is no cache entry or it carries no timestamp.
        long ts = 0L;
        String fileName = GroupManager.buildGroupFileKey(userId, "managers", groupNumber, null);
        GroupResp resp = Utility.getContentFromCache(getContext(), userId, fileName, GroupResp.class);
        if (resp != null) {
            showManagers(resp, userId);
            if (resp.getTs() != null) {
                ts = resp.getTs();
            }
        }

        if (handler == null) {
            handler = new Handler(new ResponseHandlerCallback());
        }

        // Registered once per instance until release.
        if (managerReceiver == null) {
            managerReceiver = new GroupManagerReceiver();
            GroupManager.registerLocalReceiver(getContext(), managerReceiver,
                    new IntentFilter("cn.soldalix.school.action.GET_MANAGERS"));
        }

        // Only the reply to the latest request is shown; earlier replies are dropped on the UI
        // thread.
        final Handler requestHandler = handler;
        pendingListener = new Response.ResponseListener() {
            @Override
            public void onResponse(final Response response) {
                final Response.ResponseListener self = this;
                requestHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingListener == self) {
                            handleResponse(response);
                        }
                    }
                });
            }
        };
        new GroupManager(getContext().getApplicationContext())
                .getManagers(userId, groupNumber, "managers", true, ts, new WeakRefResponseListener(pendingListener));
    }

    public ManagerAvatarsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ManagerAvatarsBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private synchronized void showManagers(GroupResp resp, String userId) {
        // All current avatars move into the recycle list first, so an empty or missing manager
        // list leaves the bar empty.
        while (getChildCount() > 0) {
            if (recycledAvatars == null) {
                recycledAvatars = new ArrayList<>();
            }
            View av = getChildAt(0);
            recycledAvatars.add(av);
            removeView(av);
        }

        List<GroupRelationInfo> managers = resp.getRelations();
        if (managers == null || managers.isEmpty()) {
            return;
        }

        for (GroupRelationInfo manager : managers) {
            addAvatar(manager.getAvatar());
            // Example: five managers add three avatars; two add two, and any extra recycled view
            // stays unused in the list.
            if (getChildCount() >= 3) {
                break;
            }
        }
    }

    private void addAvatar(String avatar) {
        final ImageView iv;
        if (recycledAvatars != null && !recycledAvatars.isEmpty()) {
            // Reuses the oldest recycled view, else inflates a new one without attaching it, since
            // addView attaches it below.
            iv = (ImageView) recycledAvatars.remove(0);
        } else {
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            iv = (ImageView) inflater.inflate(R.layout.manage_avatars_bar_item, this, false);
        }
        ImageLoaderUtils.displayAvatar(iv, avatar);
        addView(iv);
    }

    protected void handleResponse(Response response) {
        if (destroyed) {
            return;
        }

        GroupResp request = (GroupResp) response.getData();
        // Only code 1 replies are shown; any other reply leaves the current avatars in place.
        if (request != null && request.getCode() == 1) {
            GroupManager.RequestData requestData = (GroupManager.RequestData) response.getRequestInfo().getData();
            showManagers(request, requestData.getUserId());
        }
    }

    public void release() {
        // After this call replies and broadcasts do nothing; the handler and pending listener stay
        // set.
        destroyed = true;
        if (managerReceiver != null) {
            GroupManager.unregisterLocalReceiver(getContext(), managerReceiver);
            managerReceiver = null;
        }
        if (recycledAvatars != null) {
            recycledAvatars.clear();
        }
    }

    private class ResponseHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            handleResponse(response);
            // Returning true marks the message as handled.
            return true;
        }
    }
    private class GroupManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (destroyed) {
                return;
            }

            final String groupNumber = intent.getStringExtra("group_number");
            // The group number is compared again inside the posted task because loadFromCache,
            // refreshManagers or release may run before it does; it then reloads from cache for
            // the current user.
            if (StringUtils.isSameString(groupNumber, ManagerAvatarsBar.this.groupNumber)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        if (StringUtils.isSameString(groupNumber, ManagerAvatarsBar.this.groupNumber)) {
                            loadFromCache(groupNumber, UserInfo.getInstance().getUserId());
                        }
                    }
                });
            }
        }
    }
}

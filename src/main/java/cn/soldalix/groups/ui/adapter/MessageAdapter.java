package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The messages of a group's message list, one card each. It also keeps what the cards show
 * beside a message: the group's apps, the unread counts per app, and the member type and manager
 * flag of the user, which decide the actions a card offers.
 */
public class MessageAdapter extends BaseAdapter {

    private final Context context;
    private List<?> messages = new ArrayList<>();
    private HashMap<String, ?> appMap;
    private HashMap<String, Integer> unreadMap;
    private String memberType;
    private boolean manager;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Puts a view in a list row with a gap under it.
     */
    public static View wrapWithSpacing(Context context, View view, boolean duplicateState, int spacing) {
        View wrapper = MessageListAdapter2.wrapWithPadding(context, view, duplicateState, spacing);
        wrapper.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return wrapper;
    }

    public void setMessages(List<?> messages) {
        this.messages = messages == null ? new ArrayList<>() : messages;
    }

    public void setAppMap(HashMap<String, ?> appMap) {
        this.appMap = appMap;
    }

    public void setUnreadMap(HashMap<String, Integer> unreadMap) {
        this.unreadMap = unreadMap;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public boolean isManager() {
        return manager;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = android.view.LayoutInflater.from(context).inflate(R.layout.message_adapter_item, parent, false);
        }
        Object message = getItem(position);
        ((TextView) convertView.findViewById(R.id.content)).setText(String.valueOf(message));
        convertView.setTag(message);
        return convertView;
    }
}

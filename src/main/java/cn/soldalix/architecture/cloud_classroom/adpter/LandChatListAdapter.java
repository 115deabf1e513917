package cn.soldalix.architecture.cloud_classroom.adpter;

import android.content.Context;
import android.graphics.Color;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;

/**
 * 课堂聊天列表 (横屏侧栏)
 * <p>
 * The same chat in the landscape sidebar, over a dark background: light text.
 */
public class LandChatListAdapter extends ChatListAdapter {

    public LandChatListAdapter(Context context) {
        super(context, R.layout.ccr_chat_item);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, Reply item) {
        super.convert(helper, item);
        helper.setTextColor(R.id.reply_content, Color.WHITE);
        helper.setTextColor(R.id.name, Color.rgb(0xFF, 0xD5, 0x4F));
    }
}

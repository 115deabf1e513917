package cn.soldalix.architecture.cloud_classroom.adpter;

import android.content.Context;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 * 课堂聊天列表 (竖屏)
 * <p>
 * The classroom's chat under the video: the newest message first (the list is laid out
 * reversed, so it shows at the bottom). A question to the anchor carries a mark.
 */
public class ChatListAdapter extends BaseQuickAdapter<Reply, BaseRVHolderWrapper> {

    protected final Context context;

    public ChatListAdapter(Context context) {
        this(context, R.layout.ccr_chat_item);
    }

    protected ChatListAdapter(Context context, int layoutId) {
        super(layoutId, new ArrayList<Reply>());
        this.context = context;
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, Reply item) {
        ImageView avatar = helper.getView(R.id.avatar);
        ImageLoader.loadAvatar(context, item.getFromUserAvatar(), avatar);
        helper.setText(R.id.name, StringUtils.nullToEmpty(item.getFromUserName()));
        helper.setText(R.id.reply_content, StringUtils.nullToEmpty(item.getContent()));
        ViewUtil.setVisible(helper.getView(R.id.ask_tag), Utility.getBooleanOrDefault(item.isQuery, false));
    }
}

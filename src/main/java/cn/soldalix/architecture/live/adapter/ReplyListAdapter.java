package cn.soldalix.architecture.live.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 直播评论列表
 * <p>
 * The chat of a live lesson: each line is the sender's name, coloured, then the text. The light
 * style (white text) is for the chat over the video; the dark style for a white list. Portrait
 * mode uses the list under the video, landscape the one over it.
 */
public class ReplyListAdapter extends BaseQuickAdapter<Reply, BaseRVHolderWrapper> {

    private boolean lightStyle = true;
    private boolean portraitMode;

    public ReplyListAdapter() {
        super(R.layout.live_reply_item);
    }

    public void setLightStyle(boolean lightStyle) {
        this.lightStyle = lightStyle;
    }

    public void setPortraitMode(boolean portraitMode) {
        this.portraitMode = portraitMode;
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, Reply item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(StringUtils.nullToEmpty(item.getUserName())).append("：");
        int nameColor = lightStyle && !portraitMode ? Color.rgb(0xFF, 0xD5, 0x4F) : Color.rgb(0x19, 0x76, 0xD2);
        builder.setSpan(new ForegroundColorSpan(nameColor), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(StringUtils.nullToEmpty(item.getContent()));
        helper.setText(R.id.reply_content, builder);
        helper.setTextColor(R.id.reply_content, lightStyle && !portraitMode ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
    }
}

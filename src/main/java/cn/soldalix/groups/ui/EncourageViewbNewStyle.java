package cn.soldalix.groups.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The evaluation of a message card: the category's name, the message's text with its mentioned
 * members (tapping one calls the card's mention listener) and the category tiles.
 */
public class EncourageViewbNewStyle extends LinearLayout {

    private TextView titleView;
    private TextView contentView;
    private MultipleEncourageView categoriesView;

    public EncourageViewbNewStyle(Context context) {
        super(context);
    }

    public EncourageViewbNewStyle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.encourage_title);
        contentView = (TextView) findViewById(R.id.encourage_content);
        categoriesView = (MultipleEncourageView) findViewById(R.id.encourage_categories);
    }

    public void bindData(GroupMessage message, CategoryResp.Category category,
                         MentionUtil.MentionSpan.OnMentionClickListener listener) {
        titleView.setText(StringUtils.nullToEmpty(category.getName()));
        String content = message.getContent();
        if (StringUtils.isEmpty(content)) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            contentView.setTag(R.id.tag_on_at_click_listener, listener);
            contentView.setText(MentionUtil.addMentionSpans(getContext(), content));
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        categoriesView.setData(category);
    }
}

/*
 * Builds a one-person row entirely in code, with no layout resource. It holds an avatar, a
 * name-and-group pair that takes the spare width, a state text and an arrow. setData fills every
 * part from a Checkable2, and setKeyText can replace the state text afterwards. Disabling the row
 * dims it as a whole.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Checkable2;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * A row of one person: avatar, name with the group below it, a state text on the right and an
 * arrow. The data is read as a Checkable2 gives it: getId the avatar, getGroupId the name,
 * getType the group and getName the state.
 */
public class UserItemView extends LinearLayout {

    private ImageView avatarView;
    private TextView nameView;
    private TextView groupView;
    private TextView keyView;
    private ImageView arrowView;

    public UserItemView(Context context) {
        this(context, null);
    }

    public UserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        setPadding(padding, dp(8), padding, dp(8));

        avatarView = new ImageView(context);
        addView(avatarView, new LayoutParams(dp(40), dp(40)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Zero width with weight 1 gives the text pair all the width left after the avatar, state
        // text and arrow, which keeps those last two at the right edge.
        LayoutParams textsParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        textsParams.leftMargin = padding;
        addView(texts, textsParams);
        nameView = new TextView(context);
        nameView.setTextColor(Color.parseColor("#FF333333"));
        texts.addView(nameView);
        groupView = new TextView(context);
        groupView.setTextColor(Color.parseColor("#FF999999"));
        texts.addView(groupView);

        keyView = new TextView(context);
        keyView.setTextColor(Color.parseColor("#FF666666"));
        addView(keyView);

        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.ic_right_arrow);
        addView(arrowView, new LayoutParams(dp(16), dp(16)));
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.625, dp(12) is 31.5 + 0.5 = 32, and dp(8) is
        // 21 + 0.5, truncated to 21.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setData(Checkable2 item) {
        ImageLoaderUtils.displayUserAvatar(avatarView, item.getId());
        nameView.setText(StringUtils.nullToEmpty(item.getGroupId()));
        groupView.setText(StringUtils.nullToEmpty(item.getType()));
        // setData always writes the state text, so a setKeyText call must come after it to stay
        // shown.
        keyView.setText(StringUtils.nullToEmpty(item.getName()));
    }

    public void showArrow(boolean show) {
        arrowView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setKeyText(@StringRes int resId) {
        keyView.setText(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Half opacity marks a disabled row. Only this view's enabled flag changes, not its
        // children's.
        setAlpha(enabled ? 1f : 0.5f);
    }
}

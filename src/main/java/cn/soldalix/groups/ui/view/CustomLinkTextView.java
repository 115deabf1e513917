/*
 * Text view styled as a link. Every constructor calls applyLinkStyle, which widens the line
 * spacing slightly, drops font padding and picks the text colour. The colour comes from
 * resolveColor when a UserInfo instance exists with a non-empty getColor2 value, and from the
 * link_text resource otherwise; setCustomeTextColor overrides it afterwards.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

@SuppressLint("AppCompatCustomView")
public class CustomLinkTextView extends TextView {
    public CustomLinkTextView(Context context) {
        super(context);
        applyLinkStyle();
    }

    public void applyLinkStyle() {
        // A multiplier of 1.1 adds ten percent to the line height with no extra fixed spacing.
        setLineSpacing(0, 1.1f);
        setIncludeFontPadding(false);
        int defaultColor = getContext().getResources().getColor(R.color.link_text);
        UserInfo userInfo = UserInfo.getInstance();
        setTextColor(userInfo == null || StringUtils.isEmpty(userInfo.getColor2()) ? defaultColor : userInfo.resolveColor(getContext()));
    }

    public void setCustomeTextColor(int colorInt) {
        setTextColor(colorInt);
    }

    public CustomLinkTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyLinkStyle();
    }

    public CustomLinkTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLinkStyle();
    }

    public CustomLinkTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyLinkStyle();
    }
}

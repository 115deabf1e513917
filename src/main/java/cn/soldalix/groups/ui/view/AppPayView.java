package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;

/**
 * The pay prompt of a paid app message: which app it is from.
 */
public class AppPayView extends TextView {

    public AppPayView(Context context) {
        super(context);
    }

    public AppPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(String msgSource, String msgType) {
        setText(getContext().getString(R.string.app_pay_tip_fmt, msgSource == null ? "" : msgSource));
    }
}

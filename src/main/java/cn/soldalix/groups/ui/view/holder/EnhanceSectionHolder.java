package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * The views of a section row with a title and a subtitle.
 */
public class EnhanceSectionHolder {
    public TextView title;
    public TextView subtitle;

    public void bind(View view) {
        title = (TextView) view.findViewById(R.id.title);
        subtitle = (TextView) view.findViewById(R.id.subtitle);
    }
}

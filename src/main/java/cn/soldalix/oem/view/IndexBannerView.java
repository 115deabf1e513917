package cn.soldalix.oem.view;

import android.content.Context;
import android.util.AttributeSet;

/** The carousel at the top of the course index page. */
public class IndexBannerView<T> extends BannerView<T> {

    public IndexBannerView(Context context) {
        super(context);
    }

    public IndexBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

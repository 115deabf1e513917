package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The single picture of a question.
 */
public class PraxisSingleImageView extends ImageView {

    public PraxisSingleImageView(Context context) {
        super(context);
    }

    public PraxisSingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told when the picture is tapped.
     */
    public interface SingleImageListener {
    }
}

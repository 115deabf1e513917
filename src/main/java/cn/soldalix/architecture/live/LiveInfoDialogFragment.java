package cn.soldalix.architecture.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 直播简介
 * <p>
 * The live lesson's description, shown over the video to a watcher; a tap outside closes it.
 */
public class LiveInfoDialogFragment extends DialogFragment {

    private String description;

    public static LiveInfoDialogFragment newInstance() {
        Bundle args = new Bundle();
        LiveInfoDialogFragment fragment = new LiveInfoDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept until the view exists, so it may be set before show.
     */
    public void setDescription(String description) {
        this.description = description;
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.live_desc_tv)).setText(StringUtils.nullToEmpty(description));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_info_dialog, container, false);
        ((TextView) view.findViewById(R.id.live_desc_tv)).setText(StringUtils.nullToEmpty(description));
        return view;
    }
}

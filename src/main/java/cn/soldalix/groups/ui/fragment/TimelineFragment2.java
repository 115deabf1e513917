package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The photo wall tab of the gallery (GalleryFragment): the group's media timeline for the group
 * given here. The host's root view is not kept.
 */
@FragmentName("TimelineFragment2")
public class TimelineFragment2 extends TimelineFragment {

    public static TimelineFragment2 newInstance(View hostView, String groupNumber, String groupId,
                                                String groupNumber2, boolean editable) {
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("group_number", groupNumber != null ? groupNumber : groupNumber2);
        args.putBoolean("editable", editable);
        TimelineFragment2 fragment = new TimelineFragment2();
        fragment.setArguments(args);
        return fragment;
    }
}

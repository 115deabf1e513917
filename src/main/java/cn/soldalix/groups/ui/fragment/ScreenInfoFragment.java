package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Screen information: the publish screen of message types 1051 and 1292, opened by
 * PublishMessage.newFragment. The title is the "title" argument when the caller set one.
 */
@FragmentName("ScreenInfoFragment")
public class ScreenInfoFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.screen_information_title;
    }

    @Override
    protected String getTitle() {
        Bundle args = getArguments();
        String title = args != null ? args.getString("title") : null;
        return title != null ? title : super.getTitle();
    }
}

package cn.soldalix.groups.ui.publish.common;

import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The publish page of message types that need no page of their own: the plain message page.
 */
@FragmentName("PublishDefaultFragment")
public class PublishDefaultFragment extends PublishMessageFragment {
}

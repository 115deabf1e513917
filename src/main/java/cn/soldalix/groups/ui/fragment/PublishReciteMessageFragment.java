/*
 * Configures PublishMessageBaseFragment for recite messages by supplying its layout, title, input
 * hint and empty-content error string. It adds no submit logic of its own, because submitMessage
 * has an empty body.
 */
package cn.soldalix.groups.ui.fragment;

import android.support.annotation.NonNull;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.PublishMessageBaseFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("PublishReciteMessageFragment")
public class PublishReciteMessageFragment extends PublishMessageBaseFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_recite_message;
    }

    @Override
    protected int getTitleResId() {
        return R.string.new_recite_title;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.new_recite_content_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.new_recite_content;
    }

    @Override
    protected void submitMessage(@NonNull Message m) {
    }
}

package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * A page that publishes a text message to a group: its layout (with a title bar and an EditText
 * {@code content}), title, hint and empty-text error come from the subclass. "Send" checks that
 * the text is not empty, builds the message for the group of the arguments and hands it to
 * {@link #submitMessage(Message)}.
 */
public abstract class PublishMessageBaseFragment extends BaseFragment2 implements View.OnClickListener {

    protected EditText contentView;

    protected abstract int getLayoutResId();

    protected abstract int getTitleResId();

    protected abstract int getInputHintResId();

    protected abstract int getEmptyContentError();

    protected abstract void submitMessage(@NonNull Message m);

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, getTitleResId());
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleButton(view, R.string.send, this);
        contentView = (EditText) view.findViewById(R.id.content);
        if (contentView != null) {
            contentView.setHint(getInputHintResId());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            String text = contentView == null ? null : contentView.getText().toString().trim();
            if (StringUtils.isEmpty(text)) {
                UIAction.makeToast(getActivity(), getEmptyContentError(), android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle args = getArguments();
            Message m = new Message();
            m.setContent(text);
            if (args != null) {
                m.setGroupId(args.getString("group_id"));
                m.setGroupNumbers(args.getString("group_number"));
                m.setMsgType(args.getString("message_type"));
            }
            submitMessage(m);
        }
    }
}

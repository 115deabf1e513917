/*
 * A screen for editing the text of one option. It reads a title and an optional starting text from
 * its arguments, shows them, and returns a result to the screen that opened it. Confirming sends
 * back the edited text under "text", and deleting sends back "IS_DELETED" set to true. The delete
 * control appears only when the screen was opened with non-empty text.
 */
package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("OptionEditDetailFragment")
public class OptionEditDetailFragment extends BaseFragment {

    private EditText editText;

    public String title;
    public String text;

    /**
     * The extras are written under the same "title" and "text" keys that onCreate reads back. Text
     * may be null: the editor then starts empty and the delete control stays hidden.
     */
    public static Intent createIntent(Context context, String title, @Nullable String text) {
        Intent intent = BaseFragment.createIntent(context, OptionEditDetailFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        return intent;
    }

    @Override
    protected void onRightImageButtonClick(View view, int titleResId) {
        String text = editText.getText().toString();
        // An empty entry shows a toast and leaves the screen open, with no result set. A non-empty
        // entry is returned untrimmed.
        if (StringUtils.isEmpty(text)) {
            showToastText(R.string.please_input_option_name);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", text);
        finishWithResult(intent);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The delete result carries only the IS_DELETED flag and no text. Any other click falls
        // through to the base class.
        if (R.id.del == id) {
            Intent intent = new Intent();
            intent.putExtra("IS_DELETED", true);
            finishWithResult(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.enter_option_edit_detail_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // The arguments are kept in fields because the views do not exist until onViewCreated,
        // which reads these fields.
        title = arguments.getString("title");
        text = arguments.getString("text");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleText(title);


        editText = (EditText) view.findViewById(R.id.edit);
        // emptyIfNull lets a null starting text show as an empty field.
        editText.setText(StringUtils.emptyIfNull(text));

        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);

        View delView = findViewByIdSafe(R.id.del);
        delView.setVisibility(StringUtils.isNotEmpty(text) ? View.VISIBLE : View.GONE);
        delView.setOnClickListener(this);
    }
}

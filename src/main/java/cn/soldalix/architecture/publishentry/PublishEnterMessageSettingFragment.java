/*
 * Creates or edits one entry field (its title, whether it is required, and its input format) and
 * returns it as MetaData JSON under "extension_json". When that extra holds JSON, the screen is in
 * edit mode: onCreate parses the MetaData and its extension into an EnterOptionData, and
 * onActivityCreated fills in the title and shows the delete button. The format row opens
 * EditSelectTypeFragment with request code 200, and the option it returns replaces the current one
 * through setOption. Saving stores the title as the key and the option JSON as the extension;
 * deleting sets the status to "d", and both return in the same way.
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.EnterOptionData;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

@FragmentName("PublishEnterMessageSettingFragment")
public class PublishEnterMessageSettingFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener {
    @SimpleAutowire("extension_json")
    String mMessageJson;

    private EnterOptionData option;
    private MetaData metaData;
    /**
     * True only when MetaData was passed in; it decides the title, the delete button and the
     * required default.
     */
    private boolean isEditing = false;

    private EditText titleEdit;
    private Button deleteButton;
    private TextView typeView;
    private CheckBox requiredCheck;

    public static Intent createIntent(Context context, MetaData messageData) {
        Intent intent = BaseFragment.createIntent(context, PublishEnterMessageSettingFragment.class);
        if (messageData != null) {
            intent.putExtra("extension_json", messageData.toJsonString());
        }
        return intent;
    }

    private void deleteMessage() {
        // A delete is reported through the same "extension_json" result as a save, with the status
        // set to "d".
        metaData.setStatus("d");
        returnResult();
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("extension_json", metaData.toJsonString());
        finishWithResult(data);
    }

    private void saveMessage() {
        // In create mode there is no MetaData yet, so one is made on the first save.
        if (metaData == null) {
            metaData = new MetaData();
        }

        String title = titleEdit.getText().toString().trim();
        // An empty or whitespace-only title shows a toast and returns no result.
        if (StringUtils.isEmpty(title)) {
            int resId = R.string.principal_mail_box_content_empty;
            showToastText(resId);
            return;
        }

        // Required is stored in the option's JSON as "1" or "0".
        String required = requiredCheck.isChecked() ? "1" : "0";

        metaData.setKey(title);
        option.required = required;
        metaData.setExtension(option.toJsonString());
        returnResult();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so the views exist; the title and delete button are
        // filled in only in edit mode.
        if (isEditing) {
            titleEdit.setText(metaData.getKey());
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 200: {//返回消息提示类型
                // The returned option replaces the local one, including its required flag, which
                // setOption pushes back into the checkbox.
                EnterOptionData option = data.getParcelableExtra("data");
                setOption(option);
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag holds the row's view id, set in onViewCreated, and that is how the switch
        // recognises the required checkbox.
        int id = (Integer) buttonView.getTag();
        switch (id) {
            case R.id.message_hint_should:
                option.required = isChecked ? "1" : "0";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_btn:
                deleteMessage();
                break;
            case R.id.title_right_img_btn: {
                saveMessage();
            }
            break;
            case R.id.message_select_type: {
                // The current option is passed so that the format screen starts from its type and
                // options.
                startActivityForResult(EditSelectTypeFragment.createIntent(getActivity(), option), 200);
            }
            break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StringUtils.isNotEmpty(mMessageJson)) {
            isEditing = true;
            metaData = MetaData.fromJson(mMessageJson);
            String ext = metaData.getExtension();
            if (StringUtils.isNotEmpty(ext)) {
                // If there is no extension, or parsing gives null, option stays null and the check
                // below creates an empty one, so option is not null after onCreate.
                option = EnterOptionData.parseJson(ext);
            }
        }
        if (option == null) {
            option = new EnterOptionData();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, isEditing ? metaData.getKey() : getString(R.string.add_message_title));
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        titleEdit = (EditText) findViewByIdSafe(com.huawei.hms.R.id.title);
        titleEdit.setMaxLines(10);
        titleEdit.setHint(R.string.hint_should);

        View shouldView = findViewByIdSafe(R.id.message_hint_should);
        TextView shouldKeyView = (TextView) shouldView.findViewById(R.id.key);
        shouldKeyView.setText(R.string.hint_should);
        requiredCheck = (CheckBox) shouldView.findViewById(R.id.chk_is_work_on);
        requiredCheck.setTag(R.id.message_hint_should);
        requiredCheck.setOnCheckedChangeListener(this);
        // Checking the box fires the listener registered above, which sets option.required to "1",
        // so setOption below keeps the box checked for a new field.
        if (!isEditing) {
            requiredCheck.setChecked(true);
        }

        typeView = UIAction.setOptionalItem(view, R.id.message_select_type, R.string.input_format, this, false);

        deleteButton = (Button) findViewByIdSafe(R.id.del_btn);

        setOption(option);
    }

    public void setOption(EnterOptionData option) {
        this.option = option;
        if (StringUtils.isNotEmpty(option.type)) {
            typeView.setText(EnterOptionData.getTypeName(getActivity(), option.type));
        }
        // The checkbox follows the option; this also fires onCheckedChanged, which writes the same
        // value back.
        requiredCheck.setChecked("1".equals(option.required));
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.publish_enter_message_setting;
    }
}

/*
 * Adds a competition form to the publish screen: name, city and policy fields whose values are
 * packed as ActivityInfo JSON into the message that PublishMessageFragment builds. Tapping the
 * city row starts an area selector with request code 306, and its result sets the city label text,
 * which buildMessage later reads back.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.e.request.invite.RegionList.Area;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 发布活动(大赛)
 */
@FragmentName("PublishCompetitionFragment")
public class PublishCompetitionFragment extends PublishMessageFragment {

    private TextView nameView;

    private TextView cityView;

    private TextView policyView;

    /**
     * Holds the last parsed area; buildMessage uses the label text, not this field.
     */
    private Area selectedCity;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameView = (TextView) view.findViewById(R.id.competition_name);
        view.findViewById(R.id.competition_city_view).setOnClickListener(this);
        cityView = (TextView) view.findViewById(R.id.competition_city_value);
        policyView = (TextView) view.findViewById(R.id.competition_policy);
    }

    @Override
    protected boolean hasContent() {
        // Any non-blank field here, or the parent's own check, counts as content.
        return !StringUtils.isEmpty(nameView.getText().toString().trim()) ||
                !StringUtils.isEmpty(cityView.getText().toString().trim()) ||
                !StringUtils.isEmpty(policyView.getText().toString().trim()) ||
                super.hasContent();
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_competition_empty_toast;
    }

    @Override
    protected Message buildMessage(boolean validate) {
        String actName = nameView.getText().toString().trim();
        String city = cityView.getText().toString().trim();
        String policy = policyView.getText().toString().trim();
        // With validation, the name and then the city are required, and the first one missing
        // shows a hint and returns null before the parent builds anything; the policy is always
        // optional.
        if (validate) {
            if (StringUtils.isEmpty(actName)) {
                showMessage(getFormattedString(R.string.hint_input_what, R.string.competition_name));
                return null;
            }
            if (StringUtils.isEmpty(city)) {
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.competition_city));
                return null;
            }
        }

        Message msg = super.buildMessage(validate);
        if (msg == null) {
            return null;
        }
        ActivityInfo activityInfo = new ActivityInfo();
        // Each field is set only when non-blank, so without validation blank fields are left
        // unset.
        if (!StringUtils.isEmpty(actName)) {
            activityInfo.setName(actName);
        }
        if (!StringUtils.isEmpty(city)) {
            activityInfo.setCity(city);
        }
        if (!StringUtils.isEmpty(policy)) {
            activityInfo.setPolicy(policy);
        }
        msg.setMsgJson(activityInfo.toJson());
        return msg;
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

        // Results for other request codes go to the superclass; a null intent or an empty text
        // extra leaves the label unchanged.
        switch (requestCode) {
            case 306:
                if (data == null) {
                    return;
                }
                String value = data.getStringExtra("text");
                if (StringUtils.isEmpty(value)) {
                    return;
                }
                String proviceName = data.getStringExtra("provice_name");
                this.selectedCity = Area.fromJson2(value);
                Area setArea = this.selectedCity;
                // An area JSON that does not parse clears the city label.
                if (setArea == null) {
                    cityView.setText("");
                    break;
                }
                String selectedProvice = StringUtils.emptyIfNull(setArea.getArea());
                if (selectedCity != null) {
                    // The label shows the area alone when no province is given or the area already
                    // contains it; otherwise the province comes first, so province P and area C
                    // give PC.
                    if (StringUtils.isEmpty(proviceName) || selectedProvice.contains(proviceName)) {
                        cityView.setText(selectedProvice);
                    } else {
                        cityView.setText(proviceName + selectedProvice);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.competition_city_view) {
            String content = getString(R.string.select_province);
            int type = 1;
            // Type 1 is passed to the area selector as a string, with the select_province prompt.
            startActivityForResult(NormalActivity.createAreaSelectIntent(getActivity(), String.valueOf(type), null, content), 306);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_competition_hint;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_competition;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_competition_title;
    }
}

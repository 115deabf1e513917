/*
 * Publishes a remark for a group evaluation through the hooks of PublishMessageFragment. The
 * arguments pick the mode. A ratingType of "point" shows a score picker and sends the score as
 * JSON. Any other value makes the select row open a class chooser when ratingBy is 2, or a
 * category chooser otherwise, and onActivityResult brings the choice back. buildMessage adds the
 * score or checks the selection and sets the category id. onMessageResponse then either broadcasts
 * and defers to the base class, or finishes and opens a rating list.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.ClassRatingPointPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

/**
 * 添加备注
 */
@FragmentName("PublishGroupEvaluateRemarkFragment")
public class PublishGroupEvaluateRemarkFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {

    /**
     * "point" switches the screen to score mode, which changes the title, the resize behaviour,
     * whether an empty send is allowed, and how the message is built.
     */
    private String ratingType;
    /**
     * 2 selects a class, 3 opens the category chooser with an extra select type, and any other
     * value selects a category; defaults to 1.
     */
    private int ratingBy = 1;
    private String categoryId;
    private String parentGroupNumber;
    /**
     * Upper and lower picker bounds, 10 and 0 unless the arguments say otherwise.
     */
    private int maxValue = 10;
    private int minValue;
    private TextView keyView;
    private TextView valueView;
    private ClassRatingPointPicker ratingPicker;
    /**
     * Last value confirmed in the picker; stays 0 until onConfirm runs.
     */
    private float score;
    private String categoryName;
    private String time;
    private List<GroupRelationInfo> relationInfos;

    @Override
    public boolean onBackPressed() {
        // Back first closes an open picker, and returning true consumes the press so the screen
        // stays.
        if (ratingPicker != null && ratingPicker.isShowing()) {
            ratingPicker.hide();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected boolean allowEmptySend() {
        // In point mode the score carries the content, so text may be empty.
        return "point".equals(ratingType);
    }

    @Override
    protected void onMessageResponse(Message next) {
        if ("point".equals(ratingType)) {
            // Point mode broadcasts the SAVE_GROUP_EVALUATES action locally before the default
            // handling.
            LocalBroadcastManager.getInstance(getAppContext())
                    .sendBroadcast(new Intent("cn.soldalix.school.action.SAVE_GROUP_EVALUATES"));
            super.onMessageResponse(next);
        } else {
            Intent intent;
            // ratingBy 2 opens the parent group's rating list for the chosen category, and 3 keeps
            // the base handling. Any other value opens the current group's list with no category.
            // The opened intent is marked with from_where "1".
            if (ratingBy == 2) {
                intent = NormalActivity.createRatingListIntent(getActivity(), parentGroupNumber, groupName,
                        String.valueOf(categoryId), categoryName, parentGroupNumber, 2);
            } else if (3 == ratingBy) {
                super.onMessageResponse(next);
                return;
            } else {
                intent = NormalActivity.createRatingListIntent(getActivity(), groupNumber, groupName,
                        null, null, groupNumber, 1);
            }
            intent.putExtra("from_where", "1");
            finishAndStart(intent);
        }
    }

    @Override
    public void showFooterPanel(int position) {
        super.showFooterPanel(position);
        // The picker is dismissed whenever a footer panel opens.
        ratingPicker.dismiss();
    }

    @Override
    protected Message buildMessage(boolean isReSend) {
        Message message = super.buildMessage(isReSend);
        // The extra fields are added only when isReSend is true and the base class built a
        // message.
        if (isReSend && message != null) {
            if ("point".equals(ratingType)) {
                JsonObject json = new JsonObject();
                // Formatting under Locale.US keeps a dot separator and one decimal: 2.5 becomes
                // "2.5" and 3 becomes "3.0".
                json.addProperty("score", (String.format(Locale.US, "%.1f", score)));
                json.addProperty("type", categoryName);
                message.setMsgJson(json.toString());
                if (!StringUtils.isEmpty(time)) {
                    // A non-empty time from the arguments is sent as the message extension.
                    message.setExtension(time);
                }
                if (Utility.isNotEmpty(relationInfos)) {
                    Utility.setRelationInfos(message, relationInfos);
                }
            } else if (ratingBy != 2) {
                // Outside point mode a category is required unless ratingBy is 2. A missing choice
                // shows a toast and returns null, so no message is built.
                if (StringUtils.isEmpty(categoryId)) {
                    showToastRes(R.string.publish_group_evaluate_remark_err_empty_category);
                    return null;
                }
            } else {
                // ratingBy 2 instead requires a chosen class, held in the inherited groupNumber.
                if (StringUtils.isEmpty(groupNumber)) {
                    showToastRes(R.string.publish_group_evaluate_remark_err_empty_class);
                    return null;
                }
            }
            // Every branch that reaches this line parses categoryId as a long, so it must hold
            // digits. From the category chooser it is String.valueOf of a long, for example "0"
            // when the extra is missing.
            message.setCategoryId(Long.valueOf(categoryId));
        }
        return message;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_group_evaluate_remark;
    }

    @Override
    protected int getTitleResId() {
        return "point".equals(ratingType) ? R.string.publish_group_evaluate_remark_point_title : R.string.publish_group_evaluate_remark_title;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_group_evaluate_remark_hint;
    }

    @Override
    protected boolean shouldAdjustResize() {
        return !"point".equals(ratingType);
    }

    @Override
    protected boolean shouldNotifyGroup() {
        return false;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Point mode sets the label, shows a score of "0", sets the range with the maximum first,
        // and opens the picker at once.
        if ("point".equals(ratingType)) {
            keyView.setText(R.string.publish_group_evaluate_remark_point);
            valueView.setText(getString(R.string.publish_group_evaluate_remark_score_fmt, "0"));
            ratingPicker.setRange(maxValue, minValue);
            ratingPicker.show();
        } else if (ratingBy == 2) {
            keyView.setText(R.string.publish_group_evaluate_remark_class);
        } else {
            keyView.setText(R.string.publish_group_evaluate_remark_category);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Only successful results with data are handled here. Request 1 returns a class and
        // request 2 returns a category. Both are consumed without calling super; any other result
        // goes to the base class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    groupNumber = data.getStringExtra("group_number");
                    valueView.setText(StringUtils.nullToEmpty(data.getStringExtra("group_name")));
                    return;
                case 2:
                    // A missing category id defaults to 0.
                    long value = data.getLongExtra("category_id_long", 0);
                    categoryId = String.valueOf(value);
                    String category = data.getStringExtra("category_name");
                    valueView.setText(StringUtils.nullToEmpty(category));
                    return;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        ratingPicker.hide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.select: {
                // In point mode the picker reopens at the last confirmed score and is left alone
                // if it is already showing.
                if ("point".equals(ratingType)) {
                    if (!ratingPicker.isShowing()) {
                        ratingPicker.setValue(score);
                        ratingPicker.show();
                    }
                } else if (ratingBy == 2) {
                    Intent intent = NormalActivity.createSelectClassIntent(getActivity(), parentGroupNumber, getGroupName());
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = NormalActivity.createSelectCategoryIntent(getActivity(), parentGroupNumber, getGroupName());
                    if (ratingBy == 3) {
                        // ratingBy 3 asks the category chooser for the evaluation category select
                        // type.
                        intent.putExtra("select_type", SelectTypes.EVALUATE_CATEGORY);
                    }
                    startActivityForResult(intent, 2);
                }
            }
            return;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle b = getArguments();
        // Without arguments the defaults hold: a null ratingType means non-point mode, ratingBy is
        // 1, and the range is 10 to 0.
        if (b != null) {
            ratingType = b.getString("ratingType");
            ratingBy = b.getInt("rating_by", 1);
            categoryId = b.getString("category_id");
            parentGroupNumber = b.getString("parent_group_number");
            maxValue = b.getInt("max", 10);
            minValue = b.getInt("min", 0);
            categoryName = b.getString("category_name");
            time = b.getString("time");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These composer extras are hidden for remarks.
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        View select = view.findViewById(R.id.select);
        select.setOnClickListener(this);
        keyView = (TextView) select.findViewById(R.id.key);
        valueView = (TextView) select.findViewById(R.id.value);
        ratingPicker = (ClassRatingPointPicker) view.findViewById(R.id.point_picker);
        // Picker confirm and cancel come back through onConfirm and onCancel.
        ratingPicker.setPickerEventListener(this);
    }

    @Override
    public void onConfirm() {
        // Formats the confirmed score: 0 gives "0", 3.0 gives "+3", -2.0 gives "-2", 2.5 gives
        // "+2.5", and -1.5 gives "-1.5". Whole values drop the decimal, and positives get a plus
        // sign.
        score = ratingPicker.getValue();
        String value;
        if (score == 0) {
            value = "0";
        } else if (score % 1 == 0) {
            if (score > 0) {
                value = "+" + (int) score;
            } else {
                value = String.valueOf((int) score);
            }
        } else {
            if (score > 0) {
                value = String.format("+%.1f", score);
            } else {
                value = String.format("%.1f", score);
            }
        }
        valueView.setText(getString(R.string.publish_group_evaluate_remark_score_fmt, value));
        ratingPicker.hide();
    }
}

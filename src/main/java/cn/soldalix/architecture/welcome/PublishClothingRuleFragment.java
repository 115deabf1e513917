/*
 * Edits a rule held in one JsonObject, which onCreate parses from the "text" argument, or starts
 * empty. onViewCreated copies the flags and the end time into the widgets. The handler picker and
 * the date picker write straight into rule, while the checkboxes reach rule only when the right
 * button is pressed. onRightButtonClick checks the handlers, stores the flags as "1"/"0" strings
 * and finishMethod as "2"/"1", and returns result(rule) under "text". Subclasses change the title
 * or, through result, the shape of that JSON.
 */
package cn.soldalix.architecture.welcome;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Locale;

/**
 * The rules of a welcome publication (here the clothing handout): whether freshmen may change
 * their answer ("updatable"), whether it must be finished ("finishable"), who finishes it
 * ("finishMethod": "1" the freshman, "2" the handlers picked, kept in "relationInfos") and by when
 * ("endTime"). The publication's settings come and go back as JSON under "text"; fields this page
 * does not set are kept.
 */
@FragmentName("PublishClothingRuleFragment")
public class PublishClothingRuleFragment extends BaseFragment {

    /**
     * Lets onActivityResult recognise the reply from the member picker.
     */
    static final int REQUEST_HANDLERS = 1;

    /**
     * The same object is edited and returned, so keys this page never touches survive the round
     * trip.
     */
    protected JsonObject rule;
    private CheckBox updatableCheck;
    private CheckBox finishableCheck;
    private CheckBox byHandlersCheck;
    private TextView handlersText;
    private TextView endTimeText;

    public static Intent newIntent(Context context, String json) {
        return putJson(NormalActivity.createIntent(context, PublishClothingRuleFragment.class), json);
    }

    protected static Intent putJson(Intent intent, String json) {
        return intent.putExtra("text", json);
    }

    protected int getTitleResId() {
        return R.string.welcome_rule_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments() != null ? getArguments().getString("text") : null;
        JsonElement element = StringUtils.isEmpty(json) ? null : JsonUtils.parse(json);
        // A missing, empty or non-object value, such as a JSON array, gives an empty rule, and
        // every checkbox then starts unchecked.
        rule = element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.welcome_rule;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(getTitleResId());
        UIAction.setRightTitleButton(view, R.string.ok, this);
        updatableCheck = view.findViewById(R.id.updatable_check);
        finishableCheck = view.findViewById(R.id.finishable_check);
        byHandlersCheck = view.findViewById(R.id.by_handlers_check);
        handlersText = view.findViewById(R.id.handlers);
        endTimeText = view.findViewById(R.id.end_time);
        // getString turns a JSON number into its text, so both "1" and 1 check the box; anything
        // else leaves it unchecked.
        updatableCheck.setChecked("1".equals(getString(rule, "updatable")));
        finishableCheck.setChecked("1".equals(getString(rule, "finishable")));
        // Any finishMethod other than "2", including a missing one, shows as finished by the
        // freshman.
        byHandlersCheck.setChecked("2".equals(getString(rule, "finishMethod")));
        endTimeText.setText(StringUtils.nullToEmpty(getString(rule, "endTime")));
        showHandlers();
        handlersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member picker for the current group session with REQUEST_HANDLERS, so
                // its result comes back through onActivityResult.
                startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), GroupSession.getGroupId2(),
                        GroupSession.getGroupNumber(), GroupSession.getGroupName(), true, null, null), REQUEST_HANDLERS);
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickEndDay();
            }
        });
    }

    private void showHandlers() {
        JsonElement handlers = rule.get("relationInfos");
        // A missing or non-array value counts as zero handlers.
        int count = handlers != null && handlers.isJsonArray() ? handlers.getAsJsonArray().size() : 0;
        handlersText.setText(getString(R.string.welcome_rule_handlers_fmt, count));
    }

    private void pickEndDay() {
        Calendar c = Calendar.getInstance();
        // The picker always opens on today's date, not on the saved endTime.
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months start at 0, hence month + 1. For example, month 0 and day 5
                // give "-01-05", stored as the last second of that day. Locale.US keeps the digits
                // ASCII.
                String date = String.format(Locale.US, "%04d-%02d-%02d 23:59:59", year, month + 1, day);
                rule.addProperty("endTime", date);
                endTimeText.setText(date);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: any returned data with an array under "text" replaces the
        // handlers. Data without an array changes nothing, and null data goes to the base class.
        if (requestCode == REQUEST_HANDLERS && data != null) {
            String json = data.getStringExtra("text");
            JsonElement picked = StringUtils.isEmpty(json) ? null : JsonUtils.parse(json);
            if (picked != null && picked.isJsonArray()) {
                // Replaces the whole list rather than merging it with the earlier picks.
                rule.add("relationInfos", picked);
                showHandlers();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handlers must be picked when they finish it.
     */
    @Override
    protected void onRightButtonClick(View view, int id) {
        JsonElement handlers = rule.get("relationInfos");
        boolean hasHandlers = handlers != null && handlers.isJsonArray() && handlers.getAsJsonArray().size() > 0;
        // When handlers finish the rule, at least one handler must be picked; nothing is written
        // to rule before this check passes.
        if (byHandlersCheck.isChecked() && !hasHandlers) {
            ToastUtil.showShort(getActivity(), R.string.welcome_rule_handlers_empty);
            return;
        }
        rule.addProperty("updatable", updatableCheck.isChecked() ? "1" : "0");
        rule.addProperty("finishable", finishableCheck.isChecked() ? "1" : "0");
        rule.addProperty("finishMethod", byHandlersCheck.isChecked() ? "2" : "1");
        // When the freshman finishes, the handlers are cleared to an empty array so that earlier
        // picks are not sent.
        if (!byHandlersCheck.isChecked()) {
            rule.add("relationInfos", new JsonArray());
        }
        finishWithResult(createResultIntent().putExtra("text", result(rule)));
    }

    /** The rule as its publishing page reads it. */
    protected String result(JsonObject rule) {
        return rule.toString();
    }

    /**
     * Returns the text of a primitive value and null for a missing key, a JSON null, an object or
     * an array. It is shared with subclasses in this package.
     */
    static String getString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}

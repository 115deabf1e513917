/*
 * Edits the sign-in settings of a meeting and returns them to the caller as activity-result
 * extras. onCreate reads the starting values from the arguments, and onViewCreated finds every row
 * view and then calls refreshViews to copy those values onto the screen. The address row and the
 * outside-person row open sub-screens with request codes 100 and 101, and onActivityResult folds
 * their results back into the fields; the time row opens an options dialog instead. The sign
 * switch shows or hides all dependent rows together, and the confirm button packs the current
 * state into a result intent.
 */
package app.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@FragmentName("MeetingSettingFragment")
public class MeetingSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private boolean scanSign;
    private View addressItemView;
    private View timeItem;
    private View otherSignItem;
    private View qrCodeItem;
    private CheckBox signSwitch;
    private CheckBox qrCodeBox;
    private TextView timeText;
    private TextView addressText;
    private TextView otherSignText;
    private EditText rangeEdit;
    private View effectiveRangeView;
    private Location location;

    /**
     * Outside-person sign data as JSON. It comes from the arguments and is replaced by the 101
     * result when that screen turns outside signing on; it is passed back both to that screen and
     * to the caller.
     */
    private String meetingJson;

    /**
     * Minutes of early check-in; the default of 15 equals the first picker option.
     */
    private Integer earlyMinutes = 15;
    private String effectiveRange;
    private String outsideSign;
    private String qrCodeFlag;

    private OptionsDialog timePicker;

    /**
     * Builds the picker choices 15, 30, ... 180: twelve steps that start at 15 and add 15 each
     * time, so i = 0 gives 15 and i = 11 gives 180.
     */
    private List<Integer> buildTimeOptions() {
        List<Integer> data = new ArrayList<>();
        Integer start = 15;
        Integer max = 12;
        for (int i = 0; i < max; i++) {
            data.add(start);
            start += 15;
        }
        return data;
    }

    /**
     * Must run after onViewCreated has found every view it writes to.
     */
    private void refreshViews() {
        setSignEnabled(scanSign);
        signSwitch.setChecked(scanSign);
        showLocation();
        timeText.setText(String.format(Locale.CHINA, "%d分钟", earlyMinutes));
        // An empty range leaves the field blank with a hint; a stored value such as 500 is placed
        // as text and later read back unchanged on confirm.
        if (StringUtils.isEmpty(effectiveRange)) {
            rangeEdit.setHint(R.string.infinite);
        } else {
            rangeEdit.setText(effectiveRange);
        }
        // Only the on state is written here; otherwise the row keeps the hint set in
        // onViewCreated.
        if ("1".equals(outsideSign)) {
            otherSignText.setText(R.string.on);
        }
        qrCodeBox.setChecked("1".equals(qrCodeFlag));
    }

    private void showLocation() {
        if (location != null) {
            addressText.setText(String.format("%s%s", location.getName(), StringUtils.nullToEmpty(location.getAddress())));
        }
    }

    private void showTimePicker() {
        // The dialog and its items are built once and reused on later taps; onDestroy clears its
        // items.
        if (timePicker == null) {
            List<Integer> minutes = buildTimeOptions();
            timePicker = OptionsDialog.create(getActivity());

            for (Integer i : minutes) {
                timePicker.addItem(0, String.valueOf(i), i);
            }

            timePicker.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    // The item's tag is the Integer minute value added above, so selecting the
                    // item labelled 45 sets earlyMinutes to 45.
                    earlyMinutes = (Integer) item.getTag();
                    timeText.setText(String.format(getString(R.string.variable_minute), item.getText()));
                }
            });
        }
        timePicker.show();
    }

    @Override
    protected void onRightImageButtonClick(View view, int position) {
        super.onRightImageButtonClick(view, position);

        // Confirming is blocked only when signing is on and no address has been picked; with
        // signing off, a missing location is allowed and null is sent.
        if (location == null) {
            if (signSwitch.isChecked()) {
                showToastText(R.string.please_choose_sign_address);
                return;
            }
        }

        Intent intent = new Intent();
        String range = rangeEdit.getText().toString();
        // An empty range is left out of the result rather than sent as an empty string.
        if (StringUtils.isNotEmpty(range)) {
            intent.putExtra("DATA_EFFECTIVE_RANGE", range);
        }

        intent.putExtra("json", meetingJson);
        intent.putExtra("DATA_SCAN_SIGN", signSwitch.isChecked());
        intent.putExtra("CHECK_IN_EARLY", earlyMinutes);
        // The cast picks the Parcelable overload of putExtra.
        intent.putExtra("DATA_MEETING_LOCATION", (Parcelable) location);
        // The QR choice goes back as the string 1 or 0, the same form that refreshViews reads from
        // qrCodeFlag.
        intent.putExtra("DATA_QR_CODE", qrCodeBox.isChecked() ? "1" : "0");
        intent.putExtra("DATA_SUPPORT_OUTSIDE_PERSON_SIGN", outsideSign);
        finishWithResult(intent);
    }

    /**
     * The address, range, time, outside-person and QR rows share one visibility, so turning
     * signing off hides every dependent setting at once.
     */
    public void setSignEnabled(boolean isEnabled) {
        int i;
        if (isEnabled) {
            i = View.VISIBLE;
        } else {
            i = View.GONE;
        }
        addressItemView.setVisibility(i);
        effectiveRangeView.setVisibility(i);
        timeItem.setVisibility(i);
        otherSignItem.setVisibility(i);
        qrCodeItem.setVisibility(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results are passed to the base class, and the current settings stay
        // as they were.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 100: {
                if (data != null) {
                    String name = data.getStringExtra("address");
                    // Latitude and longitude default to 0 when the result lacks them; the new
                    // location is shown straight away.
                    double lat = data.getDoubleExtra("latitude", 0);
                    double lon = data.getDoubleExtra("longitude", 0);
                    String address = data.getStringExtra("name");

                    location = new Location();
                    location.setLatitude(lat);
                    location.setLongitude(lon);
                    location.setAddress(address);
                    location.setName(name);
                    showLocation();
                }
            }
            break;
            case 101: {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // A missing flag counts as 0, which means off.
                        outsideSign = bundle.getString("can_other_person_sign", "0");
                        if ("1".equals(outsideSign)) {
                            // Outside-person signing forces the QR box on, and its click listener
                            // re-checks the box and shows a hint, so the user cannot untick it
                            // while this mode is on.
                            meetingJson = bundle.getString("json");
                            otherSignText.setText(getString(R.string.on));
                            qrCodeBox.setChecked(true);
                            qrCodeBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showToastText(R.string.meeting_qr_code_hint);
                                    qrCodeBox.setChecked(true);
                                }
                            });
                        } else {
                            // Turning outside signing off removes that listener, so the QR box can
                            // be toggled again; meetingJson keeps its earlier value.
                            otherSignText.setText(getString(R.string.off));
                            qrCodeBox.setOnClickListener(null);
                        }
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The QR box is also registered with this listener, but only the sign switch changes any
        // state here.
        if (buttonView == signSwitch) {
            scanSign = isChecked;
            setSignEnabled(scanSign);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sign_address) {
            Intent intent = BaseSearchLocation.newIntent(this.getActivity());
            intent.putExtra("extra_support_search", true);
            startActivityForResult(intent, 100);
        } else if (id == R.id.sign_time) {
            showTimePicker();
        } else if (id == R.id.other_sign) {
            // The current JSON and flag are sent so the sub-screen opens with the values already
            // chosen.
            startActivityForResult(OtherPersonSignFragment.createIntent(getActivity(), meetingJson, outsideSign), 101);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            meetingJson = bundle.getString("json");
            scanSign = bundle.getBoolean("DATA_SCAN_SIGN", false);
            location = bundle.getParcelable("DATA_MEETING_LOCATION");
            // Read as an int with the same default of 15, matching how the result intent stores
            // it.
            earlyMinutes = bundle.getInt("CHECK_IN_EARLY", 15);
            outsideSign = bundle.getString("DATA_SUPPORT_OUTSIDE_PERSON_SIGN");
            effectiveRange = bundle.getString("DATA_EFFECTIVE_RANGE");
            qrCodeFlag = bundle.getString("DATA_QR_CODE");
        }
    }

    @Override
    public void onDestroy() {
        if (timePicker != null) {
            timePicker.clearItems();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.select_meeting_message_title);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        signSwitch = UIAction.setCheckBoxItem(view, R.id.meeting_switch, R.string.meeting_sign, scanSign,
                (CompoundButton.OnCheckedChangeListener) this);
        addressText = UIAction.setItemWithHint(view, R.id.sign_address, R.string.meeting_location, this, R.string.hint_should);
        addressItemView = UIAction.getItemTag(addressText, R.id.item);
        timeText = UIAction.setItemWithHint(view, R.id.sign_time, R.string.check_in_early_hint, this, R.string.hint_should);
        timeItem = UIAction.getItemTag(timeText, R.id.item);
        effectiveRangeView = findViewByIdSafe(R.id.rl_effect_range);
        rangeEdit = (EditText) findViewByIdSafe(R.id.sign_range);
        otherSignText = UIAction.setItemWithHint(view, R.id.other_sign, R.string.support_outside_person_sign, this, R.string.hint_optional);
        otherSignItem = UIAction.getItemTag(otherSignText, R.id.item);
        qrCodeBox = UIAction.setCheckBoxItem(view, R.id.meeting_qr_code, R.string.meeting_qr_code, false,
                (CompoundButton.OnCheckedChangeListener) this);
        qrCodeItem = UIAction.getItemTag(qrCodeBox, R.id.item);

        // Runs last, after every row view has been found.
        refreshViews();
    }

    public static Intent createIntent(Context context) {
        return BaseFragment.createIntent(context, MeetingSettingFragment.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meeting_setting;
    }
}

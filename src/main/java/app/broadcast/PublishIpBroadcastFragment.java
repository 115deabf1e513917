/*
 * Composes and checks an IP broadcast message of type 1228 that carries a set of places, a start
 * time and a play count alongside recorded audio. Once the activity exists it queries the
 * available places, and the response with request id 10760 fills rangeList and a default
 * selection. The range row then round-trips that list as JSON through
 * SelectBroadcastRangeFragment. The time and count rows feed playDate and playCount through a
 * DateMinutePicker and an OptionsDialog. buildMessage reads all of this shared state, so the
 * selection, time and count must be settled before the message is built.
 */
package app.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PlaceReserveManager;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.PlaceResp;
import cn.soldalix.groups.logic.transport.data.RangeRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DateMinutePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * IP广播发送界面
 */
@FragmentName("PublishIpBroadcastFragment")
public class PublishIpBroadcastFragment extends PublishMessageFragment implements PickerBase.PickerEventListener, OptionsDialog.OnItemSelectedListener {

    /**
     * Request code for SelectBroadcastRangeFragment; its result is read in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_RANGE = 1;

    private TextView rangeText;
    private TextView playTimeText;
    private TextView playCountText;

    /**
     * Read from the group_number argument; used to query places and, when groupType is 2, to pick
     * out the group's own place.
     */
    private String groupNumber4;
    private String parentGroupNumber;

    /**
     * Places as last loaded or as returned by the range picker. The list may start with an id-0
     * select-all header, which is why selection counts are compared against its size minus one.
     */
    private List<PlaceResp.PlaceItem> rangeList;
    /**
     * Places that go into the message's RangeRequest; the id-0 header item is never added here.
     */
    private List<PlaceResp.PlaceItem> selectedRanges;
    /**
     * Confirmed picker time, possibly in the past; buildMessage replaces null with the current
     * time.
     */
    private Date playDate;
    private Context context;
    private DateMinutePicker datePicker;
    /**
     * Non-null from the moment the time picker opens until onConfirm accepts a future time, which
     * marks the play-now choice.
     */
    private Date scheduledTime;
    private View rangeItemView;
    private String[] playCountOptions = AppResources.getStringArray(R.array.select_play_times);
    /**
     * Matches the 1-based ids given to the play count dialog items, so the default of 2 shows
     * playCountOptions[1].
     */
    private int playCount = 2;
    private OptionsDialog playCountPicker;

    /**
     * The dialog is built once and reused. Item i of the string array gets id i + 1, which
     * onItemSelected copies into playCount, so picking the third option yields 3. A second call
     * while the dialog is showing does nothing.
     */
    private void showPlayCountPicker() {
        if (playCountPicker == null) {
            playCountPicker = new OptionsDialog(getActivity());
            for (int i = 0; i < playCountOptions.length; i++) {
                playCountPicker.addItem(i + 1, playCountOptions[i]);
            }
            playCountPicker.setOnItemSelectedListener(this);
        }
        if (playCountPicker.isShowing()) {
            return;
        }
        playCountPicker.show();
    }

    @Override
    public void showFooterPanel(int position) {
        super.showFooterPanel(position);
        // datePicker is assigned in onViewCreated, so this relies on the view already existing.
        datePicker.hide();
    }

    /**
     * 创建跳转到当前界面的Intent
     */
    public static Intent createPublishIntent(Context context, String groupId, String type, String groupNumber, String parentGroupNumber) {
        // onCreate reads group_number and parent_group_number back from the arguments.
        return NormalActivity.newIntent(context, PublishIpBroadcastFragment.class).putExtra("group_id", groupId).
                putExtra("group_type", type).putExtra("group_number", groupNumber).putExtra("parent_group_number", parentGroupNumber);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }
        // Only request id 10760, whose data is cast to the place list, is handled here; any other
        // id goes to the base class.
        if (response.getRequestInfo().getRequestId() == 10760) {
            PlaceResp allData = (PlaceResp) response.getData();
            if (allData != null && allData.getCode() == 1) {
                rangeList = allData.getPlaces();
                if (Utility.isNotEmpty(rangeList)) {
                    // For group type 2 the group's own place is looked up by number. If it is
                    // found, it becomes the only selection, the range row is disabled, and
                    // rangeList gets no header. If it is not found, an unchecked select-all header
                    // is prepended and selectedRanges is left unchanged.
                    if (StringUtils.isNotEmpty(groupType) && "2".equals(groupType)) {
                        boolean hasThisPlace = false;
                        for (PlaceResp.PlaceItem item : rangeList) {
                            if (groupNumber4 != null && (groupNumber4.equals(item.getNumber()))) {
                                hasThisPlace = true;
                                selectedRanges = new ArrayList<>();
                                selectedRanges.add(item);
                                rangeItemView.setEnabled(false);
                                rangeText.setText(StringUtils.nullToEmpty(item.getName()));
                                break;
                            }
                        }
                        if (!hasThisPlace) {
                            rangeList.add(0, new PlaceResp.PlaceItem(0, getString(R.string.select_all)));
                        }
                        return;
                    }
                    // Any other group type starts with every place checked. The copy is taken
                    // before the header is inserted, so selectedRanges holds places only, and the
                    // header is then added checked, with the un-select-all label to match.
                    selectedRanges = new ArrayList<>(rangeList);
                    for (PlaceResp.PlaceItem temp : selectedRanges) {
                        temp.isChecked = true;
                    }
                    rangeText.setText(getString(R.string.select_whole_school));
                    rangeList.add(0, new PlaceResp.PlaceItem(0, getString(R.string.un_select_all), true));
                } else {
                    rangeText.setText(getString(R.string.select_place_count_is_empty_hint));
                }
                return;
            } else {
                // A null response or a code other than 1 is reported through the shared failure
                // handler.
                UIAction.handleFailure(this, getActivity(), response, 0);
            }
            return;
        }
        super.handleResponse(response);
    }

    @Override
    protected Message buildMessage(boolean fromAudio) {
        // Checks run in order: range, play count, then audio. The first failure shows its hint and
        // returns null, so nothing is sent.
        if (Utility.isEmpty(selectedRanges)) {
            showMessage(getString(R.string.select_range_hint));
            return null;
        }
        if (playDate == null) {// 未播放时间
            playDate = new Date();
        }
        if (playCount < 1) {// 播放次数
            showMessage(getString(R.string.select_count_hint));
            return null;
        }
        // The base message is always built with true, whatever fromAudio says, and it must then
        // contain at least one audio media item.
        Message msg = super.buildMessage(true);
        if (msg == null) {
            return null;
        }
        if (Utility.isEmpty(msg.getMedias())) {
            showMessage(getString(R.string.input_audio_hint));
            return null;
        }
        boolean find = false;
        for (Media media : msg.getMedias()) {
            if ("audio".equals(media.getType())) {
                find = true;
                break;
            }
        }
        if (!find) {
            showMessage(getString(R.string.input_audio_hint));
            return null;
        }
        // While scheduledTime is non-null and playDate is not in the future, no future time has
        // been accepted, so the start is now. Otherwise playDate is used.
        String startTime = DateUtils.formatDateTime(getActivity(), (scheduledTime != null && !playDate.after(new Date())) ? new Date() : playDate);
        msg.setType("1228");
        msg.setGroupId(groupId);
        // The start time goes both into a single start entry in the message times and into the
        // RangeRequest, which Gson serializes into the message extension.
        List<MsgTime> times = new ArrayList<>();
        MsgTime time = new MsgTime();
        time.setType("start");
        time.setTime(startTime);
        times.add(time);
        msg.setTimes(times);
        RangeRequest range = new RangeRequest(startTime, playCount, selectedRanges);
        // When rangeList starts with the id-0 header, its count includes it. For example, 5 entries
        // with 4 selected marks the message for all places.
        if (selectedRanges != null && rangeList != null && selectedRanges.size() == rangeList.size() - 1 && rangeList.get(0).getId() == 0) {//全部区域
            msg.setToAll("1");
        }
        msg.setStatus("1");
        msg.setFlag(Integer.valueOf(0));
        msg.setExtension(JsonUtils.getGson().toJson(range));
        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        context = getAppContext();
        initHandler();
        PlaceReserveManager source = new PlaceReserveManager(context);
        source.queryVBoxPlaces(groupNumber4, new WeakRefResponseListener(this));
        if (StringUtils.isNotEmpty(parentGroupNumber)) {
            PlaceReserveManager manager = new PlaceReserveManager(context);
            manager.queryRanges(parentGroupNumber, new WeakRefResponseListener(this));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only OK results that carry data are handled here; anything else goes straight to the
        // base class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_CODE_SELECT_RANGE:
                    // The picker returns the whole list, header included, as JSON. An empty json
                    // extra returns before anything changes, while an empty parsed list replaces
                    // rangeList but keeps selectedRanges.
                    String json = data.getStringExtra("json");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    rangeList = Utility.parseJsonList(json, PlaceResp.PlaceItem.class);
                    if (Utility.isEmpty(rangeList)) {
                        return;
                    }
                    // The selection is rebuilt from the checked items other than the id-0 header.
                    // For a 5-entry list holding the header and 3 checked places, the label shows
                    // the count hint for 3; with all 4 places checked it shows the whole-school
                    // text.
                    selectedRanges = new ArrayList<>();
                    for (PlaceResp.PlaceItem item : rangeList) {
                        if (item.getId() != 0 && item.isChecked) {
                            selectedRanges.add(item);
                        }
                    }
                    if (selectedRanges.size() == rangeList.size() - 1) {
                        rangeText.setText(getString(R.string.select_whole_school));
                    } else {
                        rangeText.setText(getString(R.string.select_place_count_hint, selectedRanges.size()));
                    }
                    return;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    @Override
    public void onCancel() {
        if (datePicker != null)
            datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        // Any click first closes an open date picker.
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.hide();
        }
        int id = v.getId();
        if (id == R.id.item_play_range) {
            // The range picker opens only when a parent group number exists. The current rangeList
            // goes along as JSON so earlier checks reappear, or null is sent when the list is
            // empty.
            if (StringUtils.isNotEmpty(parentGroupNumber)) {
                String lastInfo = null;
                if (Utility.isNotEmpty(rangeList)) {
                    lastInfo = JsonUtils.getGson().toJson(rangeList);
                }
                Intent i = SelectBroadcastRangeFragment.createIntent(getActivity(), parentGroupNumber, lastInfo);
                startActivityForResult(i, REQUEST_CODE_SELECT_RANGE);
            }

        } else if (id == R.id.item_play_time) {
            isPanelShowing();
            // The picker opens at the current time, and scheduledTime records that start;
            // onConfirm compares against it to tell an untouched picker from a changed one.
            scheduledTime = new Date();
            datePicker.setDate(scheduledTime);
            datePicker.show();
            scheduledTime = datePicker.getDate();
        } else if (id == R.id.item_play_count) {
            showPlayCountPicker();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber4 = args.getString("group_number");
            parentGroupNumber = args.getString("parent_group_number");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, getString(R.string.new_ip_broadcast_title));
        messageBar.hide();
        rangeItemView = view.findViewById(R.id.item_play_range);
        rangeText = UIAction.initItem(view, R.id.item_play_range, R.string.select_broadcast_range, this, false);
        playTimeText = UIAction.initItem(view, R.id.item_play_time, R.string.select_play_time, this, false);
        playTimeText.setText(R.string.play_broadcast_right_now);
        playCountText = UIAction.initItem(view, R.id.item_play_count, R.string.select_play_count, this, false);
        datePicker = (DateMinutePicker) view.findViewById(R.id.picker);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);
        datePicker.setTitleText(getString(R.string.select_play_time));
        // Shows the option whose 1-based id equals playCount.
        playCountText.setText(playCountOptions[playCount - 1]);
    }

    @Override
    protected boolean hasContent() {
        return super.hasContent() || StringUtils.isNotEmpty(rangeText.getText().toString()) || StringUtils.isNotEmpty(playTimeText.getText().toString()) || StringUtils.isNotEmpty(playCountText.getText().toString());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_ip_broadcast_frag;
    }

    @Override
    public void onItemSelected(OptionsDialog o, OptionsDialog.OptionItem item) {
        // The item id is the 1-based option number set in showPlayCountPicker.
        playCount = item.getId();
        playCountText.setText(item.getText());
    }

    @Override
    public void onConfirm() {
        datePicker.hide();
        // playDate is stored before any check, so it keeps even a rejected past time.
        playDate = datePicker.getDate();
        if (playDate != null) {
            // Confirming the start time unchanged keeps play now. A past time shows an error and
            // leaves scheduledTime set, so buildMessage still starts at the current time. A future
            // time clears scheduledTime and shows a time for today or a date otherwise; for
            // example, opened at 10:00 and confirmed at 15:00 the same day, the label shows 15:00
            // and the message starts then.
            if (scheduledTime != null) {
                if (playDate.equals(scheduledTime)) {
                    playTimeText.setText(R.string.play_broadcast_right_now);
                    return;
                }
                Date currentTime = new Date();
                if (playDate.before(currentTime)) {
                    showToastText(R.string.select_time_error_hint);
                    return;
                }
                scheduledTime = null;
                if (DateUtils.isToday(playDate)) {
                    playTimeText.setText(DateUtils.formatTime(getActivity(), playDate.getTime()));
                } else {
                    playTimeText.setText(DateUtils.formatDate(getActivity(), playDate));
                }
            }
        }
    }

    @Override
    protected int getInputHintResId() {
        return R.string.reply_footer_panel_hint_text;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.reply_footer_panel_hint_text;
    }

    /**
     * Empty text is allowed; buildMessage enforces the audio requirement instead.
     */
    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected void loadRecommendation(View root) {

    }
}

/*
 * Runs a form screen that binds a place to a list of cameras, a video quality, a streaming server,
 * a recording server and a big-screen address, then submits it through EvroVexManager. onCreate
 * reads the group number, record id and place filter from the arguments. onViewCreated builds the
 * header and footer rows, each tagged with a type that onClick reads back. onActivityCreated
 * starts a category query and then either loads the existing record or seeds two blank camera
 * rows. Pickers return through onActivityResult, menus return through onItemSelected, and server
 * replies arrive in handleResponse, all writing the same fields that the title-bar button
 * validates before it submits.
 */
package app.evrovex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.EvroVexManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.EvroVexResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.fragment.CategoryPickerFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.terminal.SelectBindPlaceFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The list adapter holds one device row per camera; every other form row is a header or footer
 * view added around that list.
 */
@FragmentName("EvroVexBindPlaceFragment")
public class EvroVexBindPlaceFragment extends SimpleAdapterFragment<EvroVexResp.Device>
        implements OptionsDialog.OnItemSelectedListener, BaseQuickAdapter.OnItemLongClickListener {

    /**
     * These are the option ids for the quality menu. Each code equals its position, so the chosen
     * id is stored directly as qualityIndex and also indexes QUALITY_LABELS.
     */
    public static final int[] QUALITY_CODES = {
            0,
            1,
            2,
            3 };

    /**
     * Indexed by qualityIndex. There are five labels but only four codes, so the menu never offers
     * the last label, though a loaded quality of 4 passes the bounds check and shows it.
     */
    public static final int[] QUALITY_LABELS = {
            R.string.video_quality_self_adaption,
            R.string.video_quality_480p,
            R.string.video_quality_720p,
            R.string.video_quality_1080p,
            R.string.video_quality_4k
    };

    /**
     * Looked up from the group number in onCreate, and sent with every submit and unbind.
     */
    public String schoolId;
    public String groupNumber;
    /**
     * A non-empty value switches the screen to edit mode (see isEditing).
     */
    public String recordId;
    /**
     * The id of the loaded place record, copied into submit and unbind requests so they target
     * that record. It stays null when creating.
     */
    private Long placeRecordId;
    /**
     * The chosen place, set from the place picker (code 300) or rebuilt from the loaded record;
     * submit refuses to run while it is null.
     */
    private PlacesResp.Place place;
    /**
     * 质量
     */
    private Integer qualityIndex;
    /**
     * 视频流推送服务地址
     */
    private CategoryResp.Category streamingServer;
    /**
     * 录播服务地址
     */
    private CategoryResp.Category recordingServer;
    /**
     * 画质选择
     */
    private OptionsDialog qualityMenu;
    /**
     * 删除菜单
     */
    private OptionsDialog deleteMenu;

    private EditText screenAddressView;
    private TextView streamingServerView;
    private TextView recordingServerView;
    private TextView qualityView;
    private TextView placeView;

    /**
     * The row index from the last item click or long click, read later when the device editor
     * returns (code 301) or when the delete option is chosen.
     */
    private int selectedPosition;

    /**
     * Saved rows the user removed, each marked with status "d", and appended to the next submit so
     * the server receives the deletions.
     */
    public List<EvroVexResp.Device> deletedDevices;

    /**
     * Passed unchanged to the place picker.
     */
    private ArrayList<String> filterIds;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    protected void handleResponse(Response response) {
        // Dispatches on the request id the transport attached to the reply.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1280:
                ((CategoryResp) response.getData()).getCategorys();
                break;
            // Reply to queryPlaceByRecordId. Only the first place in the list fills the form, and
            // an empty list leaves the form blank.
            case 65539: {
                dismissLoading();
                List<EvroVexResp.Place> places = ((EvroVexResp) response.getData()).visionPlaces;
                if (Utility.isCollectionNotEmpty(places)) {
                    EvroVexResp.Place place = places.get(0);
                    placeRecordId = place.id;

                    // Rebuilt in the same shape the place picker returns. Its id is the place's
                    // placeId, not the record id kept in placeRecordId.
                    this.place = new PlacesResp.Place();
                    this.place.id = place.placeId;
                    this.place.name = place.name;

                    screenAddressView.setText(StringUtils.nullToEmpty(place.screenAddress));
                    streamingServerView.setText(StringUtils.nullToEmpty(place.streamingServerAddress));
                    // Wrapped in Category objects so the submit null checks pass and getValue
                    // returns the loaded address even if the user never opens the picker.
                    streamingServer = new CategoryResp.Category();
                    streamingServer.setValue(place.streamingServerAddress);

                    recordingServerView.setText(StringUtils.nullToEmpty(place.recordingServerAddress));
                    recordingServer = new CategoryResp.Category();
                    recordingServer.setValue(place.recordingServerAddress);

                    placeView.setText(StringUtils.nullToEmpty(place.name));
                    adapter.setNewData(place.devices);
                    String quality = place.quality;
                    if (StringUtils.isNotEmpty(quality)) {
                        // The stored string is parsed back into an index, so "2" gives index 2 and
                        // the 720p label. A non-numeric value throws NumberFormatException here.
                        qualityIndex = Integer.valueOf(quality);
                        if (qualityIndex < QUALITY_LABELS.length) {
                            qualityView.setText(QUALITY_LABELS[qualityIndex]);
                        }
                    }
                }
            }
            break;
            // Reply to a submit: the screen closes and hands back an empty result intent.
            case 65537: {
                dismissLoading();
                finishWithResult(new Intent());
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onRightImageButtonClick(View v, int requestId) {
        // Checks run in a fixed order, and the first missing value shows its toast and stops the
        // submit.
        if (place == null) {
            showToastText(R.string.please_select_place);
            return;
        }
        if (qualityIndex == null) {
            showToastText(R.string.please_select_video_quality);
            return;
        }
        if (streamingServer == null) {
            showToastText(R.string.please_select_push_video_stream);
            return;
        }
        if (recordingServer == null) {
            showToastText(R.string.please_select_live_address_ip);
            return;
        }
        String screenAddress = screenAddressView.getText().toString();
        if (StringUtils.isEmpty(screenAddress)) {
            showToastText(R.string.please_input_push_big_screen_url);
            return;
        }
        List<EvroVexResp.Device> data = adapter.getData();
        // 只保留填写了地址的设备
        List<EvroVexResp.Device> devices = new ArrayList<>();

        // Rows without a local address are dropped. For example, rows [A, blank, B] give devices
        // [A, B] with sort 1 and 2; the sort is written onto the adapter's own Device objects.
        int sort = 1;
        for (EvroVexResp.Device device : data) {
            if (StringUtils.isNotEmpty(device.localAddress)) {
                devices.add(device);
                device.sort = sort++;
            }
        }

        // This check runs before deleted devices are added, so removing every camera blocks the
        // submit.
        if (devices.size() == 0) {
            showToastText(R.string.please_select_camera);
            return;
        }

        showProgress(R.string.submitting_data);
        initHandler();
        EvroVexManager manager = new EvroVexManager(getAppContext());
        EvroVexResp response = new EvroVexResp();
        response.visionPlaces = new ArrayList<>();
        EvroVexResp.Place place = new EvroVexResp.Place();
        response.visionPlaces.add(place);
        place.devices = devices;

        // Deleted devices are appended after the kept ones and the whole list is renumbered, so
        // two kept rows and one deleted row get sort 1, 2 and 3.
        if (Utility.isCollectionNotEmpty(deletedDevices)) {
            place.devices.addAll(deletedDevices);
        }

        if (Utility.isCollectionNotEmpty(place.devices)) {
            for (int i = 0; i < place.devices.size(); i++) {
                place.devices.get(i).sort = i + 1;
            }
        }

        if (placeRecordId != null) {
            place.id = placeRecordId;
        }
        place.screenAddress = screenAddress;
        place.streamingServerAddress = streamingServer.getValue();
        place.recordingServerAddress = recordingServer.getValue();
        place.schoolId = schoolId;
        place.quality = String.valueOf(qualityIndex);
        // placeId carries the chosen place, while place.id (set above) carries the record id when
        // editing.
        place.placeId = this.place.id;// 地点
        manager.submitPlace(response, new WeakRefResponseListener<>(this));
    }

    public boolean isEditing() {
        return StringUtils.isNotEmpty(recordId);
    }

    public void showQualityMenu() {
        // The menu is built once and reused. Its item ids are the quality codes, and selections
        // come back to onItemSelected.
        if (qualityMenu == null) {
            qualityMenu = OptionsDialog.create(getActivity());
            for (int i = 0; i < QUALITY_CODES.length; i++) {
                qualityMenu.addItem(QUALITY_CODES[i], QUALITY_LABELS[i]);
            }
            qualityMenu.setOnItemSelectedListener(this);
        }
        qualityMenu.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The category query of type "207" runs in both modes; its reply goes through
        // handleResponse like the others.
        new CategoryRequest(getAppContext()).queryCategoryNewListByType(getCurrentUserId(), 0L, "207", true, new WeakRefResponseListener<>(this));
        // In edit mode the reply to queryPlaceByRecordId fills the form; a new binding starts with
        // two blank camera rows instead.
        if (isEditing()) {
            showProgress(R.string.loading_data);
            EvroVexManager manager = new EvroVexManager(getAppContext());
            manager.queryPlaceByRecordId(recordId, new WeakRefResponseListener<>(this));
        } else {
            // 新建的时候, 地点默认加两条记录
            List<EvroVexResp.Device> devices = new ArrayList<>();
            devices.add(new EvroVexResp.Device());
            devices.add(new EvroVexResp.Device());
            adapter.setNewData(devices);
        }
        adapter.setOnItemLongClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored, because the views below
        // may no longer exist.
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go to the base class without touching the form.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {

            // These request codes match the ones started in onClick and onItemClick: 300 is the
            // place picker, 302 and 303 the server pickers, and 301 the device editor.
            case 300: {

                if (data != null) {
                    PlacesResp.Place hardwarePlace = (PlacesResp.Place) data.getSerializableExtra("place_name");
                    this.place = hardwarePlace;
                    placeView.setText(hardwarePlace.name);
                }
            }
            break;

            case 303: {
                // The picker returns a JSON list of categories, and only the first entry is kept
                // as the recording server.
                String json = data.getStringExtra("json_string");
                if (StringUtils.isNotEmpty(json)) {
                    List<CategoryResp.Category> list = Utility.fromJsonList(json, CategoryResp.Category.class);
                    if (Utility.isCollectionNotEmpty(list)) {
                        recordingServer = list.get(0);
                        recordingServerView.setText(StringUtils.nullToEmpty(recordingServer.getName()));
                    }
                }
            }
            break;

            case 302: {
                String json = data.getStringExtra("json_string");
                if (StringUtils.isNotEmpty(json)) {
                    List<CategoryResp.Category> list = Utility.fromJsonList(json, CategoryResp.Category.class);
                    if (Utility.isCollectionNotEmpty(list)) {
                        this.streamingServer = list.get(0);
                        streamingServerView.setText(StringUtils.nullToEmpty(this.streamingServer.getName()));
                    }
                }
            }
            break;

            case 301: {
                // 选择摄像头样本返回
                if (data != null) {
                    // The edited device replaces the row at selectedPosition, the row that was
                    // clicked to open the editor.
                    EvroVexResp.Device device = data.getParcelableExtra("data");
                    adapter.setData(selectedPosition, device);
                }
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The tag is the type set by bindPrefItem: 0 opens the place picker, 1 adds a blank
            // camera row, 2 opens the quality menu, 5 picks the recording server (303) and 3 picks
            // the streaming server (302). Type 4, the screen address, is edited in place and has
            // no action here.
            case R.id.item: {
                int t = (int) v.getTag();
                if (t == 0) {
                    SelectBindPlaceFragment.startWithFilter(this, AppResources.getString(R.string.smart_terminal_info_bind_place)
                            , schoolId, filterIds, 300);
                } else if (t == 1) {
                    adapter.addData(new EvroVexResp.Device());
                } else if (t == 2) {
                    showQualityMenu();
                } else if (t == 5) {
                    Intent intent = CategoryPickerFragment.newIntent(getActivity(), "227",
                            groupNumber, 0, getString(R.string.evrovex_server_ip), null);
                    startActivityForResult(intent, 303);
                }else if (t == 3) {
                    Intent intent = CategoryPickerFragment.newIntent(getActivity(), "228",
                            groupNumber, 0, getString(R.string.evrovex_local_server_ip), null);
                    startActivityForResult(intent, 302);
                }
            }
            break;

            // Unbind sends a one-place request with status "d" and the loaded record id. If
            // placeRecordId is null, the request carries only schoolId.
            case R.id.unbind_btn: {
                EvroVexManager manager = new EvroVexManager(getAppContext());
                EvroVexResp response = new EvroVexResp();
                response.visionPlaces = new ArrayList<>();
                EvroVexResp.Place place = new EvroVexResp.Place();
                response.visionPlaces.add(place);
                if (placeRecordId != null) {
                    place.id = placeRecordId;
                    place.status = "d";
                }
                place.schoolId = schoolId;
                manager.submitPlace(response, new WeakRefResponseListener<>(this));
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
        Bundle bundle = getArguments();
        // The keys match those written by newIntentWithId, and schoolId is resolved from the group
        // number through the content queries.
        groupNumber = bundle.getString("group_number");
        schoolId = ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), groupNumber);
        recordId = bundle.getString("id");
        filterIds = bundle.getStringArrayList("filter_ids");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The position is stored so the 301 result can replace the right row; the editor receives
        // the full device list and the clicked item.
        selectedPosition = position;
        startActivityForResult(VisionDeviceFragment.newIntent(getActivity(),(ArrayList)this.adapter.getData(),schoolId,this.adapter.getItem(position),
                groupNumber
                ),301);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Long press opens a menu with the single option id 4, which onItemSelected treats as
        // delete.
        selectedPosition = position;
        if (deleteMenu == null) {
            OptionsDialog dialog = OptionsDialog.create(getActivity());
            dialog.addItem(4, R.string.delete);
            deleteMenu = dialog;
            deleteMenu.setOnItemSelectedListener(this);
        }
        deleteMenu.show();
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows are added in display order: the place header, then the add-camera row, a section
        // divider, quality, streaming server, recording server and screen address, plus the unbind
        // button in edit mode.
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        showTitle(isEditing() ? R.string.edit_v_vision : R.string.add_v_vision);
        View placeView = addHeader(R.layout.pref_item_a);
        View addCameraView = addFooter(R.layout.pref_item);
        addFooter(R.layout.list_section_item);
        View qualityView = addFooter(R.layout.pref_item_a);
        View streamingServerView = addFooter(R.layout.pref_item_a);
        View recordingServerView = addFooter(R.layout.pref_item_a);
        View screenAddressView = addFooter(R.layout.pref_item_edit_text);
        // A hint of -1 tells bindPrefItem to leave the hint unset.
        bindPrefItem(addCameraView, R.string.add_camera, -1, 1);

        this.placeView = bindPrefItem(placeView, R.string.reservation_place, R.string.hint_should, 0);
        this.recordingServerView = bindPrefItem(recordingServerView, R.string.evrovex_server_ip, R.string.select_address, 5);
        this.screenAddressView = (EditText) bindPrefItem(screenAddressView, R.string.bind_big_screen, R.string.hint_should, 4);
        this.qualityView = bindPrefItem(qualityView, R.string.select_video_quality, R.string.hint_should, 2);
        this.streamingServerView = bindPrefItem(streamingServerView, R.string.evrovex_local_server_ip, R.string.select_address, 3);

        // In edit mode the place row is disabled, so the bound place cannot be changed.
        if (isEditing()) {
            placeView.setEnabled(false);
        }
        getAdapter().setOnItemLongClickListener(this);
        if (isEditing()) {
            // 解绑按钮
            View footer = addFooter(R.layout.footer_delete_btn);
            View unbindBtn = footer.findViewById(R.id.unbind_btn);
            unbindBtn.setOnClickListener(this);
        }
    }

    public static Intent newIntent(Context context, String groupNumber, ArrayList<String> filterIds) {
        // A null id opens the screen in create mode.
        return newIntentWithId(context, groupNumber, null, filterIds);
    }

    public static Intent newIntentWithId(Context context, String groupNumber
            , String id, ArrayList<String> filterIds) {
        Intent i = BaseFragment.createIntent(context, EvroVexBindPlaceFragment.class);
        i.putExtra("group_number", groupNumber);
        i.putExtra("id", id);
        i.putExtra("filter_ids", filterIds);
        return i;
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, EvroVexResp.Device item) {
        super.bindItem(helper, item);
        // The camera label is numbered from the holder's adapter position.
        helper.setText(R.id.key, getString(R.string.v_vision_camera_count_fmt, helper.getAdapterPosition()));
        TextView tv = helper.getView(R.id.value);
        tv.setHint(R.string.hint_optional);
        tv.setText(StringUtils.nullToEmpty(item.localAddress));
    }

    public TextView bindPrefItem(View item, @StringRes int label, @StringRes int hint, int type) {
        // The type is stored as the view tag so onClick can tell the rows apart, because they all
        // share the R.id.item id.
        item.setTag(type);
        TextView key = (TextView) item.findViewById(R.id.key);
        key.setText(label);
        TextView textView = (TextView) item.findViewById(R.id.value);
        if (hint != -1) {
            textView.setHint(hint);
        }
        item.setOnClickListener(this);
        return textView;
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        int t = item.getId();
        // Id 4 comes only from the delete menu; any other id is a quality code. A row with no
        // server id was never saved and is simply removed, while a saved row is also marked "d"
        // and kept in deletedDevices for the next submit.
        if (t == 4) {
            EvroVexResp.Device device = this.adapter.getItem(selectedPosition);
            if (device.id != null) {
                device.status = "d";
                if (this.deletedDevices == null) {
                    this.deletedDevices = new ArrayList<>(1);
                }
                this.deletedDevices.add(device);
            }
            this.adapter.remove(selectedPosition);
        } else {
            // The code is used directly as the index because each code equals its position in
            // QUALITY_LABELS.
            this.qualityIndex = t;
            this.qualityView.setText(item.getText());
        }
    }
}

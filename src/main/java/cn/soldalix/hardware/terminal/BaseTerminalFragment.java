/*
 * Backs the add and details screens for a school's smart terminals: callers set schoolId, groupId,
 * terminalType and optionally terminalInfo before the views appear, and the is...Terminal checks
 * on terminalType decide which rows are shown and which lists are fetched. onViewCreated looks up
 * the views, then onActivityCreated creates the TerminalManager and starts category, place or
 * screen-space requests whose replies, sorted by request id in handleResponse, fill option dialogs
 * and preselect first entries in add mode. User picks come back through onItemSelected and
 * onActivityResult into fields such as placeType, mode, volume, place and vscreenSpace, which the
 * submit methods check before sending. A Bluetooth client and the last network configuration sit
 * in static fields shared by every instance and cleared in onDestroyView, and the client's
 * callbacks fill version and ipConfig.
 */
package cn.soldalix.hardware.terminal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryListReq;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.IpConfigurationInfo;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.pen.device.PenConnector;
import cn.soldalix.hardware.terminal.vlocker.VLockerDetailsFragment;
import cn.soldalix.hardware.terminal.vscreen.VSreenTypeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTerminalFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        OptionsDialog.OnItemSelectedListener,
        BleClient.BleListener {

    /**
     * Sent as the "groupId" parameter of every type-filtered category query and passed to the
     * open-door permission picker, so it must be set before onActivityCreated runs.
     */
    private String groupId;
    /**
     * Compared against fixed strings by the is...Terminal methods; when it matches none of them,
     * none of the type-specific rows are shown.
     */
    private String terminalType;
    /**
     * Must hold a decimal number before any submit, because every submit method converts it with
     * Long.valueOf, which throws NumberFormatException for null or non-numeric text.
     */
    private String schoolId;
    /**
     * Null in add mode unless a caller sets it; when present, category, mode, permission and
     * version choices are copied into it as they change.
     */
    private TerminalResp.TerminalInfo terminalInfo;
    // 版本信息
    private String version = "";
    /**
     * 连接的蓝牙版本服务
     */
    @SuppressLint("StaticFieldLeak")
    public static BleClient bleConnector;
    /**
     * 最近一次查询的WiFi配置
     */
    public static IpConfigurationInfo ipConfig;

    /**
     * Created in onActivityCreated, so no request method may run before that callback.
     */
    protected TerminalManager terminalService;
    // 识别码和出厂序列号
    protected EditText deviceNameEdit, serialNumEdit, macEdit;
    // 设备名称
    protected View deviceNameItem;
    // 重新启动
    protected View rebootButton;
    // 版本
    protected View versionItem;
    protected TextView versionText;
    // 解绑
    protected Button unbindButton;
    // mac地址
    protected View macAddressItem;
    // 蓝牙
    protected View bluetoothItem;
    protected TextView bluetoothText;
    // 网络配置
    protected View netCfgItem;
    protected TextView netCfgText;
    // 使用场所
    protected View placeTypeItem;
    /**
     * Holds the chosen category from the place-type picker; the submit methods refuse to send
     * while it is null.
     */
    protected CategoryResp.Category placeType;
    protected OptionsDialog placeTypePicker;
    // 选择屏幕显示内容模式
    protected View vscreenDisplayItem;
    // VPOS模式
    protected CategoryResp.Category mode;
    protected OptionsDialog modePicker;
    protected TextView modeText;
    // VPOS开门权限
    protected CategoryResp.Category vposPermission;
    protected TextView vposPermissionText;
    // 盒子容量
    protected OptionsDialog volumePicker;
    protected CategoryResp.Category volume;
    protected View volumeItem;
    protected TextView volumeText;
    // 选择屏幕显示内容模式
    protected VScreenSpacesResp.Category vscreenSpace;
    // 绑定地点
    protected View bindPlaceItem;
    protected TextView bindPlaceText;
    /**
     * The bound place, set either from the first entry of a fetched place list or from the place
     * selection screen (request 833); the submit methods refuse to send while it is null.
     */
    protected PlacesResp.Place place;
    // 学校门
    protected View schoolDoorNameItem;
    protected TextView schoolDoorNameText;
    protected View schoolDoorDirectionItem;

    /**
     * These two boxes act as a pair: onCheckedChanged unchecks the other when one is checked, and
     * submitTerminal sends orientation "1" only when checkbox1 is checked.
     */
    protected CheckBox checkbox1, checkbox2;

    protected View attendanceView, faceDetectView, takeMealView, attendanceTakePhotoView;
    protected CheckBox attendanceCheckBox, faceDetectCheckBox, takeMealCheckBox, attendanceTakePhotoCheckBox;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_terminal_details;
    }

    /**
     * Both views named through macAddressItem and the checkboxes must already be looked up, which
     * is why onViewCreated calls this only after all its findViewByIdSafe calls.
     */
    protected void bindClickListeners() {
        findViewByIdSafe(R.id.item_serial_num).setOnClickListener(this);
        macAddressItem.setOnClickListener(this);
        versionItem.setOnClickListener(this);
        bluetoothItem.setOnClickListener(this);
        netCfgItem.setOnClickListener(this);
        placeTypeItem.setOnClickListener(this);
        vscreenDisplayItem.setOnClickListener(this);
        findViewByIdSafe(R.id.item_bind_place).setOnClickListener(this);
        findViewByIdSafe(R.id.item_school_door_name).setOnClickListener(this);

        checkbox1.setOnCheckedChangeListener(this);
        checkbox2.setOnCheckedChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All lookups happen here, before onActivityCreated, so the views exist when the
        // type-specific rows are shown or hidden and when request replies fill them.
        deviceNameEdit = (EditText) findViewByIdSafe(R.id.device_name_edit_text);
        serialNumEdit = (EditText) findViewByIdSafe(R.id.serial_num_edit_text);
        macEdit = (EditText) findViewByIdSafe(R.id.mac_edit_text);
        deviceNameItem = findViewByIdSafe(R.id.item_device_name);
        versionItem = findViewByIdSafe(R.id.item_version);
        versionText = (TextView) versionItem.findViewById(R.id.value);
        rebootButton = findViewByIdSafe(R.id.reboot_btn);
        bluetoothItem = findViewByIdSafe(R.id.item_bluetooth);
        bluetoothText = (TextView) bluetoothItem.findViewById(R.id.value);
        netCfgItem = findViewByIdSafe(R.id.item_net_cfg);
        netCfgText = (TextView) netCfgItem.findViewById(R.id.value);
        placeTypeItem = findViewByIdSafe(R.id.item_place_type);
        volumeItem = findViewByIdSafe(R.id.item_volume);
        volumeItem.setOnClickListener(this);
        TextView volumeKey = (TextView) volumeItem.findViewById(R.id.key);
        volumeText = (TextView) volumeItem.findViewById(R.id.value);
        vscreenDisplayItem = findViewByIdSafe(R.id.item_vscreen_display);
        placeTypeText = (TextView) placeTypeItem.findViewById(R.id.value);
        bindPlaceItem = findViewByIdSafe(R.id.item_bind_place);
        bindPlaceText = (TextView) bindPlaceItem.findViewById(R.id.value);
        schoolDoorNameItem = findViewByIdSafe(R.id.item_school_door_name);
        schoolDoorNameText = (TextView) schoolDoorNameItem.findViewById(R.id.value);
        schoolDoorDirectionItem = findViewByIdSafe(R.id.item_school_door_direction);
        checkbox1 = (CheckBox) findViewByIdSafe(R.id.checkbox_1);
        checkbox2 = (CheckBox) findViewByIdSafe(R.id.checkbox_2);
        attendanceView = findViewByIdSafe(R.id.is_attendance_view);
        faceDetectView = findViewByIdSafe(R.id.is_face_detect_view);
        takeMealView = findViewByIdSafe(R.id.is_take_meal_view);
        attendanceTakePhotoView = findViewByIdSafe(R.id.is_attendance_take_photo_view);

        attendanceCheckBox = (CheckBox) findViewByIdSafe(R.id.is_attendance_check_box);
        faceDetectCheckBox = (CheckBox) findViewByIdSafe(R.id.is_face_detect_check_box);
        takeMealCheckBox = (CheckBox) findViewByIdSafe(R.id.is_take_meal_check_box);
        attendanceTakePhotoCheckBox = (CheckBox) findViewByIdSafe(R.id.is_attendance_take_photo_check_box);

        unbindButton = (Button) findViewByIdSafe(R.id.unbind_btn);
        // This lookup must stay above bindClickListeners, which registers a listener on
        // macAddressItem and would otherwise fail on a null view.
        macAddressItem = findViewByIdSafe(R.id.item_mac_address);

        // 模式
        modeText = setOptionalItem(R.id.item_mode, R.string.viot_model, false);

        vposPermissionText = setOptionalItem(R.id.vpos_open_permission, R.string.vpos_open_perssion, false);

        // Subclasses may override this to register their own listeners, and the views it uses are
        // all assigned above.
        bindClickListeners();
    }

    // 子类可根据扫码结果做额外处理
    protected void onScanInfo(ScanInfoData data) {
    }

    /**
     * The version row is shown for attendance, VLocker and VPos terminals, the Bluetooth row only
     * for attendance terminals, and the reboot button for every type.
     */
    protected void setupOptionalItems() {
        if (isAttendanceTerminal() || isVLockerTerminal() || isVPosTerminal()) {
            if (isAttendanceTerminal()) {
                bluetoothItem.setVisibility(View.VISIBLE);
            }
            versionItem.setVisibility(View.VISIBLE);
            versionItem.setOnClickListener(this);
        }
        rebootButton.setVisibility(View.VISIBLE);
        rebootButton.setOnClickListener(this);
    }

    protected void setupUnbindButton() {
        unbindButton.setVisibility(View.VISIBLE);
        unbindButton.setOnClickListener(this);
    }

    /**
     * Assigned in onViewCreated from the place-type row; in VScreen mode it shows the chosen
     * screen space instead of a category.
     */
    protected TextView placeTypeText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the application context so the manager does not hold this fragment's activity.
        terminalService = new TerminalManager(getActivity().getApplicationContext());
        // Only one branch applies, since terminalType matches at most one of the compared strings;
        // an unmatched type leaves the layout's defaults untouched.
        if (isVScreenTerminal()) {
            ViewUtil.hideView(netCfgItem);
            ViewUtil.showView(bindPlaceItem);
        } else if (isAttendanceTerminal()) {
            ViewUtil.setVisible(attendanceView, true);
        } else if (isVPosTerminal()) {
            ViewUtil.setInvisible(netCfgItem);
            ViewUtil.setVisible(faceDetectView, true);
            ViewUtil.setVisible(attendanceTakePhotoView, true);
            ViewUtil.setVisible(findViewByIdSafe(R.id.item_mode), true);
            // VPos also needs the mode list, which is fetched here in addition to the category
            // load below.
            loadModeCategories();
        } else if (isVLockerTerminal()) {
            ViewUtil.showView(deviceNameItem);
            ViewUtil.showView(volumeItem);
            ViewUtil.showView(bindPlaceItem);
            ViewUtil.hideView(netCfgItem);
            requestTerminalInfo();
        }

        // VScreen terminals load screen spaces (reply id 17157) and the school place list; every
        // other type loads its categories, whose reply type decides which picker is built.
        if (isVScreenTerminal()) {
            loadTerminalDetail();
            requestTerminalInfo();
        } else {
            loadCategories();
        }
    }

    /**
     * Passing a null key asks for the list without filtering; onCategoryChanged repeats this call
     * with a key taken from the chosen category.
     */
    private void requestTerminalInfo() {
        // 拉去学校门列表
        terminalService.searchSchoolCardListByKey(schoolId, (String) null, new WeakRefResponseListener(this));
    }

    /**
     * Each terminal type maps to one category type string, and VLocker requests two lists: "219"
     * for the place-type picker and "197" for the volume picker. With a terminalType that matches
     * no branch, the query is still sent with a null type.
     */
    private void loadCategories() {
        String categoryType = null;
        if (isAttendanceTerminal()) {
            categoryType = "187";
        } else if (isVPosTerminal()) {
            categoryType = "153";
        } else if (isVLockerTerminal()) {
            loadCategoriesByType("219");
            categoryType = "197";
        }
        loadCategoriesByType(categoryType);
    }

    /**
     * The loading dialog opened here is closed when the 17157 reply arrives in handleResponse.
     */
    private void loadTerminalDetail() {
        // 显示loading加载
        showLoadingRes(R.string.loading_data, true);
        initHandler();
        terminalService.getVScreenCategories(schoolId, new WeakRefResponseListener(this));
    }

    /**
     * Unlike loadCategoriesByType, this query omits groupId, passes a null terminal type and shows
     * no loading dialog; its reply, typed "208", builds modePicker.
     */
    private void loadModeCategories() {

        Map<String, String> params = new HashMap<>();
        params.put("type", "208");
        initHandler();

        CategoryRequest request = new CategoryRequest(getActivity().getApplicationContext());
        request.queryCategoryWithParams(params, getCurrentUserId(), 0L, "208", null, true,
                new WeakRefResponseListener(this));
    }

    /**
     * The same type string goes both into the parameter map and as a separate argument, and
     * handleResponse reads it back from the request's CategoryParams to tell the replies apart.
     */
    private void loadCategoriesByType(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("type", type);
        showLoadingRes(R.string.loading_data, true);
        initHandler();
        CategoryRequest request = new CategoryRequest(getActivity().getApplicationContext());
        request.queryCategoryWithParams(params, getCurrentUserId(), 0L, type, terminalType, true, new WeakRefResponseListener(this));
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * The argument is stored as groupId whatever its parameter name, and used only as a group id
     * by the queries below.
     */
    public void setGroupId(String categoryType) {
        this.groupId = categoryType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * The two modes are decided by the runtime subclass, so a subclass other than these two is in
     * neither mode and gets no first-entry preselection.
     */
    public boolean isAddMode() {
        return this instanceof AddTerminalFragment;
    }

    public boolean isDetailsMode() {
        return this instanceof TerminalDetailsFragment;
    }

    protected boolean isAttendanceTerminal() {
        return "1227".equals(terminalType);
    }

    protected boolean isVLockerTerminal() {
        return "1221".equals(terminalType);
    }

    protected boolean isVPosTerminal() {
        return "1226".equals(terminalType);
    }

    protected boolean isVScreenTerminal() {
        return "1246".equals(terminalType);
    }

    /**
     * 禁用序列号和MAC地址的编辑
     */
    protected void disableEditing() {
        serialNumEdit.setEnabled(false);
        macEdit.setEnabled(false);
    }

    /**
     * Keeps the chosen category and the shown label together so the value sent by submitVolumeBox
     * matches what the user sees.
     */
    protected void setVolume(CategoryResp.Category category, String value) {
        volume = category;
        volumeText.setText(value);
    }

    /**
     * Checks run in a fixed order (device name, serial number, place type, volume, bound place)
     * and only the first missing one is reported. The volume category's value is parsed with
     * Long.valueOf as the box's total count, so it must be numeric; for example a value of "24" is
     * sent as 24.
     */
    protected void submitVolumeBox() {
        if (ViewUtil.isEmpty(deviceNameEdit)) {
            ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_device_name_empty);
            return;
        }

        if (ViewUtil.isEmpty(serialNumEdit)) {
            ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_serial_number_empty);
            return;
        }

        if (placeType == null) {
            ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_place_type_empty);
            return;
        }

        if (volume == null) {
            ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_place_volume_empty);
            return;
        }

        if (place == null) {
            ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_bind_place_empty);
            return;
        }
        showLoadingRes(R.string.submitting_data, true);
        initHandler();

        VLockerBoxsResp.Box box = new VLockerBoxsResp.Box();
        box.setName(deviceNameEdit.getText().toString().trim());
        box.setBoxcode(serialNumEdit.getText().toString().trim());
        box.setSchoolId(Long.valueOf(schoolId));
        box.setPlaceId(place.id);
        box.boxType = placeType.getValue();
        box.version = version;
        box.setTotalCount(Long.valueOf(volume.getValue()));
        terminalService.addVLocker(box, new WeakRefResponseListener(this));
    }

    /**
     * Replies for views already detached are dropped, so no field or view is touched after the
     * fragment leaves its activity.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        BaseResp2 resp = (BaseResp2) response.getData();
        // Any failed reply, or one whose code is not 1, closes the loading dialog and shows the
        // server's message, so each case below handles only successful replies.
        if (resp == null || resp.getCode() != 1) {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        switch (request.getRequestId()) {
            // The category type is taken from the request parameters rather than the reply,
            // because the same request id serves several category lists.
            case 1280:
                dismissLoading();
                final CategoryResp categoryResp = (CategoryResp) response.getData();
                final CategoryRequest.CategoryParams params = (CategoryRequest.CategoryParams) request.getData();
                final String categoryType = params.getType();
                ArrayList<CategoryResp.Category> categoryList = categoryResp.getCategorys();
                if (Utility.isCollectionNotEmpty(categoryList)) {
                    // Add mode preselects the first entry; for example a list [A, B, C] sets
                    // volume to A, shows "A", and fills the picker with items 0, 1 and 2. Details
                    // mode only fills the picker.
                    if ("197".equals(categoryType)) {
                        volumePicker = new OptionsDialog(getActivity());
                        volumePicker.setOnItemSelectedListener(this);
                        for (int i = 0; i < categoryList.size(); i++) {
                            CategoryResp.Category category = categoryList.get(i);
                            String value = category.getName();
                            if (i == 0 && isAddMode()) {
                                setVolume(category, value);
                            }
                            volumePicker.addItem(i, value, category);
                        }
                    } else if ("219".equals(categoryType)) {
                        placeTypePicker = new OptionsDialog(getActivity());
                        placeTypePicker.setOnItemSelectedListener(this);
                        for (int i = 0; i < categoryList.size(); i++) {
                            CategoryResp.Category category = categoryList.get(i);
                            String value = category.getName();
                            if (i == 0 && isAddMode()) {
                                placeType = category;
                                placeTypeText.setText(value);
                            }
                            placeTypePicker.addItem(i, value, category);
                        }
                    } else if ("187".equals(categoryType) || "153".equals(categoryType)) {
                        placeTypePicker = new OptionsDialog(getActivity());
                        placeTypePicker.setOnItemSelectedListener(this);
                        for (int i = 0; i < categoryList.size(); i++) {
                            CategoryResp.Category category = categoryList.get(i);
                            String value = category.getName();
                            if (i == 0 && isAddMode()) {
                                placeType = category;
                                placeTypeText.setText(value);
                                onCategoryChanged(category);
                            }
                            if (terminalInfo != null) {
                                if (terminalInfo.type.equals(category.getValue())) {
                                    onCategoryChanged(category);
                                }
                            }
                            placeTypePicker.addItem(i, value, category);
                        }
                    } else if ("208".equals(categoryType)) {
                        modePicker = new OptionsDialog(getActivity());
                        modePicker.setOnItemSelectedListener(this);
                        for (int i = 0; i < categoryList.size(); i++) {
                            CategoryResp.Category category = categoryList.get(i);
                            String value = category.getName();
                            modePicker.addItem(i, value, category);
                        }
                    }
                }
                break;
            // These ids all mean a submission finished, so the screen closes with an empty result
            // intent.
            case 17411:
            case 16385:
            case 16386:
            case 16389:
            case 16390:
            case 17156:
                dismissLoading();
                finishWithResult(new Intent());
                break;
            // Replies with this id carry a place list, read as PlacesResp by handleErrorResponse.
            case 16393:
                handleErrorResponse(response);
                break;
            case 17157:
                dismissLoading();
                CategoryListReq categoryListReq = (CategoryListReq) response.getData();
                List<VScreenSpacesResp.Category> spaces = categoryListReq.getCategories();
                if (Utility.isCollectionNotEmpty(spaces)) {
                    if (isAddMode()) {
                        vscreenSpace = spaces.get(0);
                        placeTypeText.setText(vscreenSpace.getName());
                    }
                }
                // The list is stored on the row even when empty or null, and onClick later hands
                // it to the screen-space selection screen.
                placeTypeItem.setTag(spaces);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * The first place is taken only when the list is non-empty and the fragment is in add or
     * details mode, and only add mode writes its name into both labels. Otherwise a
     * VLockerDetailsFragment just clears place, and any other fragment without terminalInfo clears
     * place and both labels. The list, even if null, is tagged on both rows for the selection
     * screens opened from onClick.
     */
    protected void handleErrorResponse(Response response) {
        PlacesResp placesResp = (PlacesResp) response.getData();
        if (Utility.isCollectionNotEmpty(placesResp.places) && (isAddMode() || isDetailsMode())) {
            place = placesResp.places.get(0);
            if (isAddMode()) {
                bindPlaceText.setText(place.name);
                schoolDoorNameText.setText(place.name);
            }
        } else if (this instanceof VLockerDetailsFragment) {
            place = null;
        } else if (terminalInfo == null) {
            place = null;
            bindPlaceText.setText("");
            schoolDoorNameText.setText("");
            terminalInfo = null;
        }
        bindPlaceItem.setTag(placesResp.places);
        schoolDoorNameItem.setTag(placesResp.places);
    }

    /**
     * For attendance terminals the category value "1" shows the bound-place row and fetches the
     * unfiltered list, and "2" shows the school door rows and fetches the list keyed by the
     * category's flag. VPos terminals always show the bound-place row and key the search by the
     * category's value. Other types change nothing.
     */
    protected void onCategoryChanged(CategoryResp.Category category) {
        if (isAttendanceTerminal()) {
            if ("1".equals(category.getValue())) {
                // 绑定设备
                ViewUtil.hideView(schoolDoorNameItem);
                ViewUtil.hideView(schoolDoorDirectionItem);
                ViewUtil.showView(bindPlaceItem);
                initHandler();
                terminalService.searchSchoolCardListByKey(schoolId, (String) null, new WeakRefResponseListener(this));
            } else if ("2".equals(category.getValue())) {
                // 选择校门
                ViewUtil.hideView(bindPlaceItem);
                ViewUtil.showView(schoolDoorNameItem);
                ViewUtil.showView(schoolDoorDirectionItem);
                initHandler();
                terminalService.searchSchoolCardListByKey(schoolId, category.getFlag(), new WeakRefResponseListener(this));
            }
        } else if (isVPosTerminal()) {
            ViewUtil.showView(bindPlaceItem);
            initHandler();
            terminalService.searchSchoolCardListByKey(schoolId, category.getValue(), new WeakRefResponseListener(this));
        }
    }

    /**
     * The request carries a list holding exactly one screen, whose categoryId is the chosen screen
     * space's id turned into a string.
     */
    protected void submitScreen() {
        if (ViewUtil.isEmpty(serialNumEdit)) {
            ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_serial_number_empty);
            return;
        }

        if (vscreenSpace == null) {
            ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_place_type_empty);
            return;
        }
        if (place == null) {
            ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_bind_place_empty);
            return;
        }
        showLoadingRes(R.string.submitting_data, true);
        initHandler();

        TerminalResp req = new TerminalResp();
        ArrayList<TerminalResp.TerminalInfo> vscreens = new ArrayList<>();
        TerminalResp.TerminalInfo screen = new TerminalResp.TerminalInfo();
        screen.serialNumber = serialNumEdit.getText().toString().trim();
        screen.categoryId = String.valueOf(vscreenSpace.getId());
        screen.placeId = place.id;
        screen.schoolId = Long.valueOf(schoolId);
        vscreens.add(screen);
        req.screens = vscreens;
        terminalService.editVScreen(req, new WeakRefResponseListener(this));
    }

    /**
     * The -1 sentinel means no check failed; the chain stops at the first missing value. For
     * example, with a serial number and place type set but no place, the bound-place message is
     * shown. The mode "2" check can call mode.getValue() because the branch before it already
     * rejected a null mode for VPos terminals.
     */
    protected void submitTerminal() {
        int emptyMsg = -1;
        if (ViewUtil.isEmpty(serialNumEdit)) {
            emptyMsg = R.string.smart_terminal_info_serial_number_empty;
        } else if (placeType == null) {
            emptyMsg = R.string.smart_terminal_info_place_type_empty;
        } else if (place == null) {
            emptyMsg = R.string.smart_terminal_info_bind_place_empty;
        } else if (isVPosTerminal() && mode == null) {
            // 检测VPOS 模式
            emptyMsg = R.string.smart_terminal_info_vpos_mode_empty;
        } else if (isVPosTerminal() && "2".equals(mode.getValue()) && vposPermission == null) {
            emptyMsg = R.string.smart_terminal_info_vpos_perssion_empty;
        }

        if (emptyMsg != -1) {
            ToastUtil.showShort(getActivity(), emptyMsg);
            return;
        }
        TerminalResp.TerminalInfo terminal = new TerminalResp.TerminalInfo();
        terminal.schoolId = Long.valueOf(schoolId);
        terminal.placeId = place.id;
        // Upper-cased so that, for example, "aa:bb:cc:dd:ee:ff" is sent as "AA:BB:CC:DD:EE:FF".
        terminal.macAddress = macEdit.getText().toString().trim().toUpperCase();
        // A network configuration read over Bluetooth sets bluetooth to "1" and copies its
        // addressing fields; without one, bluetooth is "2" and those fields stay unset.
        if (ipConfig != null) {
            terminal.bluetooth = "1";
            terminal.isAutoIp = String.valueOf(ipConfig.ipAssignment);
            terminal.ipAddress = ipConfig.ip;
            terminal.netmask = ipConfig.networkPrefix;
            terminal.gateway = ipConfig.gateway;
            terminal.dns1 = ipConfig.dns1;
            terminal.dns2 = ipConfig.dns2;
        } else {
            terminal.bluetooth = "2";
        }

        terminal.version = version;
        terminal.orientation = checkbox1.isChecked() ? "1" : "2";

        showLoadingRes(R.string.submitting_data, true);
        initHandler();
        // Attendance terminals send the serial number as serialNumber and the category value as
        // type, while VPos terminals send it as code and the category id as categoryId.
        if (isAttendanceTerminal()) {
            terminal.isAttendance = UIAction.getCheckedString(attendanceCheckBox);
            terminal.serialNumber = serialNumEdit.getText().toString().trim();
            terminal.type = placeType.getValue();
            terminalService.addBox(terminal, new WeakRefResponseListener(this));
        } else if (isVPosTerminal()) {
            terminal.isFaceDetect = UIAction.getCheckedString(faceDetectCheckBox);
            terminal.modelType = mode.getValue();
            terminal.modelName = mode.getName();
            // Mode "1" sends the take-meal flag, mode "2" sends the chosen open-door permission,
            // and mode "3" sends neither.
            if ("1".equals(mode.getValue())) {
                // 取餐模式
                terminal.isTakeMealModel = UIAction.getCheckedString(takeMealCheckBox);
            } else if ("2".equals(mode.getValue())) {
                //开门模式
                terminal.openDoorUser = vposPermission.getValue();
                terminal.openDoorUserName = vposPermission.getName();
            } else if ("3".equals(mode.getValue())) {
            }
            terminal.attendanceTakePhoto = UIAction.getCheckedString(attendanceTakePhotoCheckBox);
            terminal.code = serialNumEdit.getText().toString().trim();
            terminal.categoryId = String.valueOf(placeType.getId());
            terminalService.addPos(terminal, new WeakRefResponseListener(this));
        }
    }

    /**
     * An empty MAC returns before the loading dialog appears, while a malformed one shows an error
     * toast. The shared client is created once with this fragment as its listener, or disconnected
     * first when it already exists, and onIpConfigReceived later closes the loading dialog.
     */
    protected void connectTerminal() {
        String mac;
        // Any connected pen is disconnected before the terminal connection is opened.
        if (PenConnector.getInstance().getPenSdk().isConnected()) {
            PenConnector.getInstance().getPenSdk().disconnect();
        }
        mac = macEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mac)) {
            return;
        }

        if (!StringUtils.isValidMac(mac)) {
            ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_mac_error);
            return;
        }
        showLoadingRes(R.string.ble_conn, true);
        if (bleConnector == null) {
            bleConnector = new BleClient();
            bleConnector.addListener(this);
        } else {
            bleConnector.disconnect();
        }
        bleConnector.connect(mac);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check clears the other box; unchecking one does not check the other, so both can
        // end up unchecked, which submitTerminal sends as orientation "2".
        if (isChecked) {
            int id = buttonView.getId();
            if (id == R.id.checkbox_1) {
                checkbox2.setChecked(false);

            } else if (id == R.id.checkbox_2) {
                checkbox1.setChecked(false);
            }
        }
    }

    /**
     * The client and ipConfig are static, so clearing them here keeps a later instance from
     * reusing another screen's connection or configuration; a new client is then created, with the
     * new fragment as its listener, on the next connect.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewUtil.closeWidget(placeTypePicker);
        ViewUtil.closeWidget(modePicker);
        ViewUtil.closeWidget(volumePicker);
        if (bleConnector != null) {
            bleConnector.disconnect();
            bleConnector = null;
        }
        ipConfig = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The scan screen itself is opened from onPermissionsGranted with request 844.
        if (id == R.id.title_right_btn) {
            PermissionManager permissionManager = PermissionManager.getInstance();
            permissionManager.setFinishOnCancel(false);
            permissionManager.requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
        } else if (id == R.id.item_net_cfg) {
            // A configuration whose assignment is UNASSIGNED is reported as an error instead of
            // opening the editor.
            if (ipConfig != null) {
                if (ipConfig.ipAssignment == IpConfigurationInfo.IpAssignment.UNASSIGNED.ordinal()) {
                    ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_network_config_error);
                } else {
                    NetworkConfigFragment.start(this, 855);
                }
            } else {
                // Without a configuration, a tag on the network text triggers the timeout toast; a
                // new connection is then started and the network configuration screen opened at
                // once, its result handled as request 855.
                if (netCfgText.getTag() != null) {
                    ToastUtil.showShort(getActivity(), R.string.smart_terminal_connect_ble_timeout);
                }
                connectTerminal();
                NetworkConfigFragment.start(this, 855);
            }
        } else if (id == R.id.item_place_type) {
            if (isVScreenTerminal()) {
                VSreenTypeFragment.startForResult(BaseTerminalFragment.this, 866, (ArrayList<VScreenSpacesResp.Category>) placeTypeItem.getTag());
            } else {
                if (placeTypePicker != null && !placeTypePicker.isShowing()) {
                    placeTypePicker.show();
                }
            }
        } else if (id == R.id.item_volume) {
            if (volumePicker != null && !volumePicker.isShowing()) {
                volumePicker.show();
            }
        } else if (id == R.id.item_bind_place) {
            ArrayList<PlacesResp.Place> bindPlaces = (ArrayList<PlacesResp.Place>) bindPlaceItem.getTag();
            SelectBindPlaceFragment.startWithPlaces(this,
                    AppResources.getString2(R.string.smart_terminal_info_bind_place), bindPlaces, "1", schoolId, 833);
        } else if (id == R.id.item_school_door_name) {
            // Reads the list from bindPlaceItem; handleErrorResponse tags both rows with the same
            // list, and the "2" argument, against "1" for the bound place, tells the selection
            // screen which kind of pick this is.
            ArrayList<PlacesResp.Place> schoolDoorPlaces = (ArrayList<PlacesResp.Place>) bindPlaceItem.getTag();
            SelectBindPlaceFragment.startWithPlaces(this,
                    AppResources.getString2(R.string.smart_terminal_info_school_door_name), schoolDoorPlaces, "2", schoolId, 833);
        } else if (id == R.id.item_mode) {
            if (modePicker != null && !modePicker.isShowing()) {
                modePicker.show();
            }
        } else if (id == R.id.vpos_open_permission) {
            // The permission list is picked on its own screen with category type "209", and the
            // choice comes back as request 102.
            SelectCategoryListFragment.startSelect(this,
                    AppResources.getString2(R.string.vpos_open_perssion), schoolId, groupId, "209", 102);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem selectedItem) {
        // The source dialog tells the three pickers apart; a place-type pick also refetches the
        // matching place list through onCategoryChanged.
        if (optionsDialog.equals(placeTypePicker)) {
            placeType = (CategoryResp.Category) selectedItem.getTag();
            String placeTypeName = placeType.getName();
            placeTypeText.setText(placeTypeName);
            onCategoryChanged(placeType);
        } else if (optionsDialog.equals(modePicker)) {
            mode = (CategoryResp.Category) selectedItem.getTag();
            String name = mode.getName();
            modeText.setText(name);
            // 是否开启取餐模式
            if ("1".equals(mode.getValue())) {
                ViewUtil.setVisible(takeMealView, true);
                ViewUtil.setVisible(findViewByIdSafe(R.id.vpos_open_permission), false);
            } else if ("2".equals(mode.getValue())) {
                ViewUtil.setVisible(takeMealView, false);
                ViewUtil.setVisible(findViewByIdSafe(R.id.vpos_open_permission), true);
            } else if ("3".equals(mode.getValue())) {
                ViewUtil.hideView(takeMealView);
                ViewUtil.hideView(findViewByIdSafe(R.id.vpos_open_permission));
            }
            // In details mode the choice is mirrored into terminalInfo so it stays in step with
            // what is shown.
            if (terminalInfo != null) {
                terminalInfo.modelType = mode.getValue();
                terminalInfo.modelName = mode.getName();
            }
        } else if (optionsDialog.equals(volumePicker)) {
            volume = (CategoryResp.Category) selectedItem.getTag();
            String volumeName = volume.getName();
            volumeText.setText(volumeName);
            onCategoryChanged(volume);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here; cancelled ones and unknown request codes go to
        // the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 844:
                    if (data != null) {
                        ScanInfoData scanInfo = (ScanInfoData) data.getSerializableExtra("data");
                        if (scanInfo != null) {
                            serialNumEdit.setText(scanInfo.getClientId());
                            // VScreen terminals take only the client id from a scan; other types
                            // also take the MAC address.
                            if (!isVScreenTerminal()) {
                                String mac = scanInfo.getMac();
                                macEdit.setText(mac);
                            }
                            onScanInfo(scanInfo);
                        }
                    }
                    break;
                case 855:
                    // The network screen's result is read from the shared static ipConfig rather
                    // than from the returned intent.
                    if (ipConfig != null) {
                        netCfgText.setText(ipConfig.ip);
                    }
                    break;
                case 833:
                    if (data != null) {
                        // The same place fills both the bound-place and the school-door labels,
                        // since either row can open the selection screen.
                        place = (PlacesResp.Place) data.getSerializableExtra("place_name");
                        bindPlaceText.setText(place.name);
                        schoolDoorNameText.setText(place.name);
                    }
                    break;
                case 866:
                    if (data != null) {
                        vscreenSpace = (VScreenSpacesResp.Category) data.getSerializableExtra("data");
                        placeTypeText.setText(vscreenSpace.getName());
                    }
                    break;
                case 102:
                    if (data != null) {
                        vposPermission = (CategoryResp.Category) data.getSerializableExtra("category_name");
                        vposPermissionText.setText(vposPermission.getName());

                        if (terminalInfo != null) {
                            terminalInfo.openDoorUser = vposPermission.getValue();
                            terminalInfo.openDoorUserName = vposPermission.getName();
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reaching this through a camera grant opens the scanner with both extras set, and its result
     * is handled as request 844 in onActivityResult.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
        super.onPermissionsGranted(requestCode, grantedPermissions);
        // Only the first granted permission is checked, so the list must not be empty.
        String permission = grantedPermissions.get(0);
        if (Manifest.permission.CAMERA.equals(permission)) {
            Intent intent = NormalActivity.createScanIntent(getActivity());
            intent.putExtra("scan_result", true);
            intent.putExtra("get_terminal_info", true);
            startActivityForResult(intent, 844);
        }
    }

    public void setTerminalInfo(TerminalResp.TerminalInfo terminalInfo) {
        this.terminalInfo = terminalInfo;
    }

    @Override
    public void onRebooted() {
        ToastUtil.showShort(getActivity(), R.string.smart_terminal_is_reboot);
    }

    /**
     * Replies for a detached fragment are ignored. Only the text before the first comma is kept:
     * "1.0.3,abc" gives "1.0.3", stored both in terminalInfo when present and in the field sent on
     * submit.
     */
    @Override
    public void onVersionError(String versionResult) {
        if (!isAdded()) {
            return;
        }
        String version = versionResult.split(",")[0];
        if (terminalInfo != null) {
            terminalInfo.version = version;
        }
        this.version = version;
    }

    /**
     * Closes the loading dialog opened by connectTerminal and stores the configuration in the
     * shared static field read by onClick and submitTerminal. An UNASSIGNED configuration is still
     * stored but shows the error text instead of an address.
     */
    @Override
    public void onIpConfigReceived(IpConfigurationInfo ipConfigurationInfo) {
        dismissLoading();
        ipConfig = ipConfigurationInfo;
        if (ipConfig != null) {
            if (ipConfig.ipAssignment == IpConfigurationInfo.IpAssignment.UNASSIGNED.ordinal()) {
                netCfgText.setText(R.string.smart_terminal_info_network_config_error);
            } else {
                netCfgText.setText(ipConfig.ip);
            }
        }
    }

    @Override
    public void onIpSetResult(int resultCode) {

    }

    @Override
    public void onVersionReceived(int versionCode) {

    }
}

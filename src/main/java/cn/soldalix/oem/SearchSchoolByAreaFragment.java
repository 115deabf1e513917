/*
 * Lets the user fix a city, either by picking an area on a separate screen or from the device
 * location, and then search schools in that city by name. Location permissions are requested in
 * onActivityCreated. Once they are granted, startLocation begins a DeviceScanner whose
 * onDeviceResult fills the area label and sends a region lookup, and handleResponse turns that
 * reply into city. Typing in the search field or tapping the arrow runs searchSchool, which sends
 * city's id with the keyword, and the school list from the reply replaces the adapter data.
 * Tapping a school opens the screen from buildSchoolIntent, and when that returns, this fragment
 * finishes with createResultIntent.
 */
package cn.soldalix.oem;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.location.DeviceInfo;
import cn.soldalix.groups.logic.location.DeviceListener;
import cn.soldalix.groups.logic.location.DeviceScanner;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.classmanage.request.RegionApi;
import cn.soldalix.groups.e.request.invite.RegionList;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SearchSchoolByAreaFragment")
public class SearchSchoolByAreaFragment extends WithKVRecycleViewFragment<GroupResp.PesSchool> implements DeviceListener {

    /**
     * School-name field taken from the header's search item; both the arrow click and the text
     * watcher search with its text.
     */
    protected EditText searchEdit;
    /**
     * Created only when permissions are granted, so it is null until then, which the check in
     * onDestroyView allows for.
     */
    private DeviceScanner locator;
    private GroupManager sender;
    private TextView areaText;
    /**
     * Area whose cityId is sent as areaId in every search. It stays null until the area screen
     * returns a parseable value or a region lookup gives a non-zero areaId.
     */
    private RegionList.Area city;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.area_item) {
            // Opens the area picker with "1" and the province title; the "message_type" extra 1109
            // travels with the intent, and the reply arrives under request code 0x1001.
            Intent intent = NormalActivity.createAreaSelectIntent(getActivity(), "1",null,getString(R.string.select_province) );
            intent.putExtra("message_type", "1109");
            startActivityWithCallback(intent, 0x1001, new ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // The picker returns the area as a JSON string under "text"; an empty value
                    // leaves the previous city and label as they were.
                    String name = data.getStringExtra("text");
                    if (StringUtils.isEmpty(name)) {
                        return;
                    }
                    // If parsing yields null, the label is cleared and city becomes null, so the
                    // city check before each search sees no city.
                    city = RegionList.Area.fromJson2(name);
                    if (city == null) {
                        areaText.setText("");
                    } else {
                        areaText.setText(StringUtils.nullToEmpty(city.getArea()));
                    }
                }
            });
            return;
        } else if (R.id.arrow == id) {
            // The city is checked before the keyword; a true result from validateInputRes ends the
            // click.
            if (validateInputRes(city, 1, R.string.publish_expenditure_city)) {
                return;
            }
            String key = searchEdit.getText().toString();
            // An empty keyword is handed to validateInputRes only to report it, and the click ends
            // whatever it returns.
            if (StringUtils.isEmpty(key)) {
                validateInputRes(key, 0, R.string.publish_model_essay_key_word);
                return;
            }
            searchSchool(key);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Callers check city first, because cityId is read without a null check. The request goes out
     * only for a non-empty name, so clearing the field sends nothing and the last results stay on
     * screen.
     */
    private void searchSchool(String key) {
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("areaId", String.valueOf(city.cityId));
        if (StringUtils.isNotEmpty(key)) {
            params.put("name", key);
            getSender().searchSchools(params,createWeakResponseListener());
        }
    }

    /**
     * Fetched once from the application context and cached, so later searches reuse the same
     * GroupManager.
     */
    private GroupManager getSender() {
        if (sender == null) {
            sender = GroupManager.getInstance(getActivity().getApplicationContext());
        }
        return sender;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != locator) {
            locator.stopLocation();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // 1795 answers the region lookup from onDeviceResult. 366 answers searchSchool.
        switch (response.getRequestInfo().getRequestId()) {
            // 定位城市对应的地区
            case 1795:
            RegionList regionList = (RegionList) response.getData();
            if (null == regionList || regionList.getCode() != 1) {
                return;
            }
            // A null or zero areaId leaves city unchanged, so a city picked earlier survives a
            // lookup that finds nothing. Only cityId is filled in; the label already shows the
            // located names.
            if (regionList.getAreaId()!=null&&regionList.getAreaId()!=0) {
                city=new RegionList.Area();
                city.setCityId(regionList.getAreaId());
            }

            break;

            // 学校搜索结果
            case 366:
                GroupResp resp = (GroupResp) response.getData();
                // Progress is dismissed before the code check, so it also closes when the reply is
                // an error.
                dismissProgress();
                if (null == resp || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                List<GroupResp.PesSchool> bannerList = resp.schools;
                // setNewData replaces the whole list with this reply's schools rather than
                // appending to it.
                adapter.setNewData(bannerList);
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * The fragment itself is passed as the listener, so located results arrive in onDeviceResult.
     */
    protected void startLocation() {
        locator = new DeviceScanner(getActivity(), false, this);
        locator.enableListening();
        locator.startLocation();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.school_name_hint);

        View header = addHeader(R.layout.search_school_by_area_header);
        // The area row's click comes back to this fragment's onClick, and the returned TextView is
        // the label that the picker and the location result update.
        areaText = UIAction.initClickItem(header, R.id.area_item, R.string.publish_expenditure_city, this, false);

        View item = header.findViewById(R.id.search_school_item);
        // The key label is hidden so the row shows only the editable field.
        item.findViewById(R.id.key).setVisibility(View.GONE);

        searchEdit = (EditText) item.findViewById(R.id.value);
        searchEdit.setGravity(Gravity.LEFT);
        searchEdit.setHint(R.string.school_name_hint);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                if (validateInputRes(city, 1, R.string.publish_expenditure_city)) {
                    return;
                }
                searchSchool(key);
            }
        });
        ImageView arrow = (ImageView) item.findViewById(R.id.arrow);
        arrow.setImageResource(R.drawable.ic_search_bar_search);
        // Arrow taps go to the R.id.arrow branch of onClick.
        arrow.setOnClickListener(this);

    }

    protected Intent buildSchoolIntent(GroupResp.PesSchool item) {
        throw null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // searchEdit is already set here, because onViewCreated runs before onActivityCreated.
        focusAndShowKeyboard(searchEdit);
        PermissionManager permissionManager =PermissionManager.getInstance();
        permissionManager.setFinishOnCancel(true);
        // Asks for fine and coarse location; a grant reaches onPermissionsGranted, which starts
        // location.
        permissionManager.requestPermissionsFromFragment(this, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        startLocation();
    }

    protected void dismissProgress() {
    }


    @Override
    public void bindItem(BaseRVHolderWrapper holderWrapper, GroupResp.PesSchool item) {
        super.bindItem(holderWrapper, item);
        holderWrapper.setText(R.id.key, item.name);
        holderWrapper.setText(R.id.value, item.getAreaName());

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupResp.PesSchool item = (GroupResp.PesSchool) adapter.getItem(position);
        // The reply uses request code 0xC000. Its result code and data are not looked at: any
        // return from the opened screen finishes this fragment with createResultIntent.
        startActivityWithCallback(buildSchoolIntent(item), 0xC000, new ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                SearchSchoolByAreaFragment.this.finishWithResult(createResultIntent());
            }
        });

    }

    @Override
    public void onDeviceResult(int tag, DeviceInfo deviceInfo) {
        // A null result only shows an error toast, and no region lookup is sent.
        if (null != deviceInfo) {

            String province = deviceInfo.getProvince();

            String cityName = deviceInfo.getCity();

            // Province and city are joined with no separator and nulls become empty: province "A"
            // with a null city shows "A".
            areaText.setText(StringUtils.nullToEmpty(province) + StringUtils.nullToEmpty(cityName));

            // The reply comes back as request 1795 in handleResponse, which sets city from its
            // areaId.
            new RegionApi(getActivity().getApplicationContext()).searchRegion("city", cityName, "VXiao", createWeakResponseListener());
        } else {
            showToastText(R.string.get_local_error);
        }
    }
}

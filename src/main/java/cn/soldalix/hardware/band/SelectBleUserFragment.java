/*
 * Lists the current user and related users as entries for binding a band, each built as a
 * BindResult keyed by user id. Entries come first from a cached user-info response and then from a
 * network request, which is repeated whenever either of two broadcasts arrives. Every response
 * rebuilds the map and refreshes the adapter. Clicking an entry that has a MAC address points the
 * shared BLE service at that band and opens a web page of sport data. Clicking an entry without
 * one opens the base info input screen instead.
 */
package cn.soldalix.hardware.band;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("SelectBLEUserFragment")
public class SelectBleUserFragment extends BaseListFragment {
    private MGReceiver receiver;
    /**
     * Rebuilt from scratch in applyUserData. Keys are user id strings, and the first entry stored
     * for an id wins.
     */
    private HashMap<String, BandRequest.BindResult> bindResults;
    /**
     * Read from the arguments with a default of true. When true, the web page gets a
     * diagnosisCauseText extra, and the input screen always receives the value itself.
     */
    private boolean cancelBleConnect;
    private boolean extraFromEverySport;
    private BindResultAdapter adapter;

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 11 is handled here: a code of 1 is processed, and anything else shows
        // the response message.
        if (requestId != 11) {
            super.handleResponse(response);
        } else {
            UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                handleUserInfo(resp);
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitleText(this,R.string.ble_title);
        // The adapter must exist before fetchUserBaseInfo, because cached data goes straight
        // through to refreshAdapterItems, which sets the adapter's items.
        adapter = new BindResultAdapter(getActivity());
        rootView.setAdapter(adapter);
        fetchUserBaseInfo();
        initHandler();
        final UserManager userManager = new UserManager(getActivity().getApplicationContext());
        // Either action triggers a fresh user-info request, which is skipped while the fragment is
        // not attached; the receiver is unregistered in onDestroyView.
        receiver = new MGReceiver(this, new MGReceiver.IndexedIntentListener() {
            @Override
            public void onIntentResult(Intent intent, int sendIndex) {
                if (!isAdded()) {
                    return;
                }
                requestUserInfo(userManager);
            }
        }, "base_info_chang", "action_conn_succ");
        requestUserInfo(userManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Request 100 is the web page launched from onItemClick, and result code 8 from it closes
        // this screen.
        if (requestCode == 100
                && resultCode == 8) {
            finishSelf();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires an arguments bundle; missing keys fall back to the defaults given.
        cancelBleConnect = bundle.getBoolean("cancle_ble_connect", true);
        extraFromEverySport = bundle.getBoolean("extra_from_every_sport", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            receiver.unregister();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Null items are ignored; any other item is a BindResult held by the adapter.
        Object object = parent.getItemAtPosition(position);
        if (object == null) {
            return;
        }
        BandRequest.BindResult item = (BandRequest.BindResult) object;
        BandRequest.BandUserInfo info = item.info;
        isInfoComplete(info);
        String macAddress = item.macAddress;
        Intent mIntent = new Intent();
        mIntent.putExtra("userId", String.valueOf(item.userId));
        // The user id result is set before branching, so the caller receives it whichever screen
        // opens next.
        getActivity().setResult(Activity.RESULT_OK, mIntent);
        // An entry has a MAC address only when a card was copied into it, either from the user's
        // own cards or from a relation's cards.
        if (!StringUtils.isEmpty(macAddress)) {
            BLEServices bleService = MGApp.getInstance().bleService;
            // If there is no service, the band is not contacted, but the web page still opens.
            if (bleService != null) {
                BleDevice device = new BleDevice();
                device.userId = String.valueOf(item.userId);
                device.mac = macAddress;
                // getDeviceType in the scanning base maps the "VBand" prefix to 2, the same pair
                // used here.
                device.type = 2;
                device.deviceName = "VBand";
                device.studenNumber = item.studentNumber;
                device.info = info;
                bleService.setTargetDevice(device);
                Intent serviceIntent = new Intent(getActivity(), BLEServices.class);
                getActivity().startService(serviceIntent);
            }
            // The four placeholders take the user id, school id, isUpdate and a constant 1, in
            // that order.
            String url = ApiUrls.formatApiUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s", item.userId, item.schoolId, item.isUpdate, 1);
            Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.sport_data), url);
            if (cancelBleConnect) {
                intent.putExtra("diagnosisCauseText", "flag");
            }
            intent.putExtra("extra_from_every_sport", extraFromEverySport);
            intent.putExtra("from_vbracelet", true);
            // Started with request 100 so that onActivityResult can close this screen when the
            // page returns result 8.
            startActivityForResult(intent, 100);
        } else {
            // Without a MAC address the entry must have a school; otherwise a toast asks for one
            // and nothing opens.
            if (item.schoolId == null) {
                showToastText(R.string.please_bind_school);
                return;
            }
            // The band user info is passed as Gson JSON, with null as the final argument.
            Intent intent = InputBaseInfoFragment.newIntent(
                    getActivity(), JsonUtils.getGson().toJson(info), String.valueOf(item.userId), String.valueOf(item.schoolId), null);
            intent.putExtra("cancle_ble_connect", cancelBleConnect);
            intent.putExtra("extra_from_every_sport", extraFromEverySport);
            startActivity(intent);
        }
    }

    public static Intent newIntent(Context context) {
        return NormalActivity.newIntent(context, SelectBleUserFragment.class);
    }

    private void requestUserInfo(UserManager userManager) {
        userManager.requestMyselfInfo(getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Returns false as soon as birthDay, height, weight or sex is null, and true only when all
     * four are set.
     */
    private Boolean isInfoComplete(BandRequest.BandUserInfo info) {
        if (info.birthDay == null) {
            return Boolean.valueOf(false);
        }
        if (info.height == null) {
            return Boolean.valueOf(false);
        }
        if (info.weight == null) {
            return Boolean.valueOf(false);
        }
        if (info.sex == null) {
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    /**
     * 获取用户信息
     */
    private void fetchUserBaseInfo() {
        // The cache is looked up with the user id and the key "16"; a hit fills the list before
        // the network answer arrives.
        final String userId = getCurrentUserId();
        UserBaseInfoResp resp = Utility.getCacheByKeys(getActivity(), userId, UserBaseInfoResp.class, userId, String.valueOf(16));
        if (resp != null) {
            handleUserInfo(resp);
        }
    }

    /**
     * Relations only fill ids not yet in the map, so entries already added for the user or
     * students keep priority. The adapter is updated only here, and only when the map is
     * non-empty.
     */
    private void refreshAdapterItems(UserBaseInfoResp.UserBaseData data) {
        List<GroupRelationInfo> relations = data.getRelations();
        // Null or empty relations become an empty list, so the loop is skipped and only the
        // adapter update runs.
        if (Utility.isCollectionEmpty(relations)) {
            relations = new ArrayList<>();
        }

        for (GroupRelationInfo relation : relations) {
            String userId = relation.getUserId();
            BandRequest.BindResult find = bindResults.get(userId);
            if (find != null) {
                continue;
            }
            BandRequest.BindResult result = buildBindResult(data, relation);
            bindResults.put(userId, result);
        }

        if (Utility.isMapNotEmpty(bindResults)) {
            // The values come from a HashMap, so the list order follows map iteration, not the
            // order in which entries were added.
            adapter.setItems(new ArrayList<>(bindResults.values()));
        }
    }

    /**
     * Starts from the relation's id with card type "9". If several cards have type "9", the last
     * one's ids and MAC address win, because the loop does not stop early.
     */
    @NonNull
    private BandRequest.BindResult buildBindResult(UserBaseInfoResp.UserBaseData data, GroupRelationInfo relation) {
        String userId = relation.getUserId();
        BandRequest.BindResult result = new BandRequest.BindResult();
        List<BandRequest.BindResult> cards = relation.cards;
        // Long.parseLong throws NumberFormatException for an id that is not numeric.
        result.userId = Long.parseLong(userId);
        result.cardType = "9";
        if (Utility.isCollectionNotEmpty(cards)) {

            for (BandRequest.BindResult card : cards) {
                if ("9".equals(card.cardType)) {
                    result.userId = card.userId;
                    result.macAddress = card.macAddress;
                    result.id = card.id;
                    result.cardId = card.cardId;
                    result.cardType = card.cardType;
                }
            }
        }

        // The relation's own first school is preferred. Failing that, the user's first school is
        // used and the user's school list is copied onto the relation, so that fillBindInfo below
        // attaches it.
        List<GroupRelationInfo.School> schoolList = relation.schools;
        if (Utility.isCollectionNotEmpty(schoolList)) {
            GroupRelationInfo.School school = schoolList.get(0);
            result.schoolId = school.id;
            result.schoolName = school.name;
            result.studentNumber = school.extension;
        } else if (Utility.isCollectionNotEmpty(data.schools)) {
            GroupRelationInfo.School school = data.schools.get(0);
            result.schoolId = school.id;
            result.schoolName = school.name;
            result.studentNumber = school.extension;
            relation.schools = data.schools;
        }

        result.name = relation.getName();
        result.avatar = relation.getAvatar();

        // Must run after the school fallback above, since it reads relation.schools.
        fillBindInfo(result, relation);

        return result;
    }

    private void fillBindInfo(BandRequest.BindResult result, GroupRelationInfo relation) {
        BandRequest.BandUserInfo bindInfo = new BandRequest.BandUserInfo();
        String date = relation.getBirthDay();
        // A birthday is kept only from strings longer than 12 characters, cut to their first 11: a
        // 19-character value gives characters 0 to 10, while a 10-character value leaves birthDay
        // null.
        if (!StringUtils.isEmpty(date) && date.length() > 12) {
            bindInfo.birthDay = date.substring(0, 11);
        }
        bindInfo.height = relation.getHeight();
        bindInfo.weight = relation.getWeight();
        bindInfo.sex = relation.getSex();
        bindInfo.name = relation.getName();
        bindInfo.id = relation.getUserId();
        bindInfo.schools = relation.schools;
        result.info = bindInfo;
    }

    /**
     * Adds students after the user's own entries and before relations. Ids already present are
     * skipped, so a student who is also a relation is built only once.
     */
    private void addGroupBindings(UserBaseInfoResp.UserBaseData data) {
        List<GroupRelationInfo> students = data.getStudents();
        if (Utility.isCollectionEmpty(students)) {
            return;
        }

        for (GroupRelationInfo relation : students) {
            String userId = relation.getUserId();
            BandRequest.BindResult find = bindResults.get(userId);
            if (find != null) {
                continue;
            }
            BandRequest.BindResult result = buildBindResult(data, relation);
            bindResults.put(userId, result);
        }
    }

    private void handleUserInfo(UserBaseInfoResp resp) {
        UserBaseInfoResp.UserBaseData data = resp.getUser();
        // Null user data leaves the map and the adapter as they were.
        if (data == null) {
            return;
        }

        applyUserData(data);
    }

    private void applyUserData(UserBaseInfoResp.UserBaseData data) {
        if (data == null) {
            return;
        }
        // A new map for each response drops the previous entries. The call order below sets
        // priority: own cards and self first, then students, then relations.
        bindResults = new HashMap<>();
        String userType = data.getUserType();
        data.getRelations();
        fillBindResults(data, userType);
        addGroupBindings(data);
        refreshAdapterItems(data);
    }

    private void fillBindResults(UserBaseInfoResp.UserBaseData data, String userType) {
        // Only user types "2" and "4" get entries for their cards and for themselves; for any
        // other type the map starts empty.
        if ("2".equals(userType) || "4".equals(userType)) {
            List<BandRequest.BindResult> childrenCards = data.cards;
            if (Utility.isCollectionNotEmpty(childrenCards)) {
                for (BandRequest.BindResult card : childrenCards) {
                    // Cards are keyed by their user id. A card carrying the current user's id
                    // becomes the self entry below and keeps its MAC address and card id.
                    if ("9".equals(card.cardType)) {
                        bindResults.put(String.valueOf(card.userId), card);
                    }
                }
            }

            String userId = getCurrentUserId();
            BandRequest.BindResult result = bindResults.get(userId);
            if (result == null) {
                result = new BandRequest.BindResult();
                bindResults.put(userId, result);
            }

            // Name, avatar and info are overwritten even on an entry taken from a card.
            result.userId = Long.parseLong(getCurrentUserId());
            result.name = UserInfo.getInstance().getName();
            result.avatar = UserInfo.getInstance().getAvatar();

            BandRequest.BandUserInfo info = new BandRequest.BandUserInfo();

            info.sex = data.sex;
            String birthDay = data.birthDay;
            if (!StringUtils.isEmpty(birthDay) && birthDay.length() > 12) {
                info.birthDay = birthDay.substring(0, 11);
            }

            // intValue drops any fractional part of weight and height, and null stays null.
            info.weight = data.weight == null ? null : data.weight.intValue();
            info.height = data.height == null ? null : data.height.intValue();
            info.sex = data.sex;
            info.name = UserInfo.getInstance().getName();
            info.id = getCurrentUserId();

            result.info = info;

            List<GroupRelationInfo.School> schools = data.schools;
            if (Utility.isCollectionNotEmpty(schools)) {
                // If the entry already has a school id, the matching school supplies the student
                // number. Otherwise the first school is used and the whole list is attached to the
                // info.
                if (result.schoolId != null) {
                    for (GroupRelationInfo.School school : schools) {
                        if (result.schoolId.equals(school.id)) {
                            result.schoolId = school.id;
                            result.studentNumber = school.extension;
                            break;
                        }
                    }
                } else {
                    GroupRelationInfo.School school = schools.get(0);
                    result.schoolId = school.id;
                    result.info.schools = schools;
                    result.studentNumber = school.extension;
                }
            }
        }
    }

    /**
     * Reuses the convertView and its tag holder when one is passed back, and inflates a new row
     * only when it is null.
     */
    private class BindResultAdapter extends ContextListAdapter<BandRequest.BindResult> {

        public BindResultAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.select_ble_user, parent, false);
                convertView.setTag(new BaseRVHolderWrapper(convertView));
            }

            BandRequest.BindResult item = (BandRequest.BindResult) getItem(position);
            BaseViewHolder holder = (BaseRVHolderWrapper) convertView.getTag();

            ImageView avatar = holder.getView(R.id.icon);
            ImageLoaderUtils.displayAvatar(avatar, item.avatar);
            holder.setText(R.id.title, item.name);
            holder.setText(R.id.content, item.schoolName);

            String cardId = item.cardId;
            // Shows the card id when the entry has one, and otherwise the band_touch_to_bind
            // string.
            if (cardId != null) {
                holder.setText(R.id.mac, cardId);
            } else {
                holder.setText(R.id.mac, getAdapterContext().getString(R.string.band_touch_to_bind));
            }
            return convertView;
        }
    }
}

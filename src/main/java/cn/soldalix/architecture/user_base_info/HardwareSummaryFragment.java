/*
 * Lists the cards and devices of the current user's related users, with a section header row
 * before each user's cards. onActivityCreated fetches the list and registers a receiver that
 * fetches it again on "base_info_chang" or "action_conn_succ". The response with request id 12038
 * flattens users into header rows and card rows, and copies MAC address, id and school id from a
 * matching device onto each band-type card. Tapping a row with type 11, 9, 14 or 13 stores it in
 * selectedCard and requests that user's base info. The response with request id 12039 then either
 * registers a BLE device and opens a device screen, or falls back to openCardDetail for setup.
 */
package cn.soldalix.architecture.user_base_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardRequestSender;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDeviceInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.architecture.comm.BaseRecyclerFragment;
import cn.soldalix.groups.ui.fragment.OtherHareFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.band.AboutBandFragment;
import cn.soldalix.hardware.band.InputBaseInfoFragment;
import cn.soldalix.hardware.pen.ConnectVPENFragment;
import cn.soldalix.hardware.pen.DisplayVPenDataFragment;
import cn.soldalix.hardware.pen.data.PenDataManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

import vcard.ui.fragment.card.VCardDetailFragment;
import vcard.ui.fragment.card.VCardListFragment;

@FragmentName("HardwareSummaryFragment")
public class HardwareSummaryFragment extends BaseRecyclerFragment<BandRequest.BindResult> {

    /**
     * Filled from the "school_id" intent extra set up by newIntent. resolveId uses it when a card
     * has no id.
     */
    @SimpleAutowire("school_id")
    Long mSchoolId;

    /**
     * Created in onActivityCreated before the first request, and shared by requestCardList and
     * onItemClick.
     */
    private CardRequestSender requester;

    private MGReceiver receiver;

    /**
     * The row most recently tapped with a device card type. The 12039 handler and openCardDetail
     * read its type, ids and MAC address.
     */
    private BandRequest.BindResult selectedCard;

    /**
     * Schools from the latest 12039 response. openCardDetail passes them on as JSON.
     */
    private List<GroupRelationInfo.School> schools;

    @Override
    protected int getItemLayoutId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.add_product_hardware);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        final Context context = getActivity().getApplicationContext();
        requester = new CardRequestSender(context);
        requestCardList();

        // Both broadcast actions trigger a fresh list request. The isAdded check skips the request
        // once the fragment is no longer attached to its activity.
        receiver = new MGReceiver(this, new MGReceiver.IndexedIntentListener() {
            @Override
            public void onIntentResult(Intent intent, int code) {
                if (!isAdded()) {
                    return;
                }
                requestCardList();
            }
        }, "base_info_chang",
        "action_conn_succ");
    }

    private Long resolveId(BandRequest.BindResult result) {
        // Prefers the card's own id. For example, an id of null with mSchoolId 5 yields 5.
        return result.id == null ? mSchoolId : result.id;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is created only in onActivityCreated, so it may still be null when the view
        // is destroyed.
        if (receiver != null) {
            receiver.unregister();
        }
    }

    private void requestCardList() {
        requester.requestUserCards(getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        BandRequest.BindResult item = (BandRequest.BindResult) adapter.getItem(position);
        // Section header rows built in handleResponse only set a name and itemType, so taps on
        // them return here.
        if (item == null || StringUtils.isEmpty(item.cardType)) {
            return;
        }

        String cardType = item.cardType;
        switch (cardType) {
            case "11":// VPEN
            case "9":// V腕带
            case "14":// VBand
            case "13":// VBadge
                // The loading indicator is closed by dismissLoading in the 12039 branch.
                showLoadingRes(R.string.please_wait, false);
                requester.requestUserBaseInfo(item.userId, cardType, new WeakRefResponseListener(this));
                selectedCard = item;
                break;
            case "2":
                startActivity(OtherHareFragment.createIntent(getActivity()));
                break;
            // V卡
            case "3":
                // A null count is treated as 0.
                Integer count = NumberUtils.integerOrZero(item.count);
                if (count == 0) {
                    showToastText(R.string.v_card_empty_tip);
                    return;
                }
                Intent intent = null;
                // A count of 2 or more opens the card list for the item's school. A count of
                // exactly 1 opens that single card's detail.
                if (count >= 2) {
                    intent = VCardListFragment.newIntent(getActivity(), String.valueOf(item.schoolId));
                } else {
                    intent = VCardDetailFragment.newIntent(getActivity(), item.cardId, item.name, getCurrentUserId());
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, BandRequest.BindResult item) {
        super.onItemChanged(holder, item);
        // Header rows carry the related user's name, and this writes it into the section title
        // view.
        holder.setText(R.id.section_title, item.name);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, BandRequest.BindResult item) {
        super.bindItem(holder, item);
        String cardType = item.cardType;
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.descrition));
        // 判断项目中是否绑定V卡
        if (("3".equals(cardType) && (NumberUtils.integerOrZero(item.count) == 0))
                || "2".equals(cardType)) {
            // Type "2" rows and type "3" rows with a zero count show no value text.
            holder.setText(R.id.value, "");
        } else if ("13".equals(cardType) || "9".equals(cardType) || "14".equals(cardType)) {
            // A band-type card counts as bound when its id, merged from the user's devices, is
            // non-zero. For example, a null id reads as 0 and shows the bind-now label.
            holder.setText(R.id.value, NumberUtils.longOrZero(item.id) != 0 ? getString(R.string.ble_binded) : getString(R.string.bind_imm));
        } else {
            // Other types show their card id, or the bind-now label when there is none.
            holder.setText(R.id.value, StringUtils.isEmpty(item.cardId) ? getString(R.string.bind_imm) : item.cardId);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 12038:
                dismissLoading();
                UserBaseInfoResp r = (UserBaseInfoResp) response.getData();
                List<GroupRelationInfo> infoList = r.users;
                if (Utility.isEmpty(infoList)) {
                    return;
                }
                List<BandRequest.BindResult> items = new ArrayList<>();
                // Users whose card list is empty add neither a header nor any rows.
                for (GroupRelationInfo info : infoList) {
                    List<BandRequest.BindResult> cards = info.cards;
                    if (Utility.isEmpty(cards)) {
                        continue;
                    }
                    BandRequest.BindResult section = new BandRequest.BindResult();
                    section.name = info.name;

                    // itemType 1 marks the row as a section header.
                    section.itemType = 1;
                    items.add(section);

                    for (BandRequest.BindResult card : cards) {
                        // The owning user's id and student number are stored on each card so a
                        // later tap can request that user's data and pass the student number
                        // along.
                        card.userId = info.id;
                        card.studentNumber = info.studentNo;
                        if (Utility.isNotEmpty(info.devices)) {
                            // Device merging applies only to types 14, 9 and 13, and only when the
                            // user has devices.
                            if ("14".equals(card.cardType) || "9".equals(card.cardType) || "13".equals(card.cardType)) {
                                List<BandRequest.BindResult> devices = info.devices;
                                for (BandRequest.BindResult d : devices) {
                                    // The first device whose type equals the card type wins. Its
                                    // MAC address, id and school id feed the bound label in
                                    // bindItem and the branches of the 12039 handler.
                                    if (card.cardType.equals(d.type)) {
                                        card.macAddress = d.macAddress;
                                        card.id = d.id;
                                        card.userId = info.id;
                                        card.schoolId = d.schoolId;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    items.addAll(cards);
                    // Adds a synthetic row with cardType "2" after the user's cards; tapping it
                    // opens OtherHareFragment.
                    if (CommUtils.isSubTypeTwo(info.type)) {
                        BandRequest.BindResult item = new BandRequest.BindResult();
                        item.descrition = getString(R.string.other_hare);
                        item.cardType = "2";
                        items.add(item);
                    }
                }
                // The whole adapter list is replaced, so a refresh from the receiver drops the
                // previous rows.
                adapter.setNewData(items);
                break;
            case 12039:
                dismissLoading();
                UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
                UserBaseInfoResp.UserBaseData u = resp.getUser();
                // With no user data, the setup flow in openCardDetail is opened instead.
                if (u == null) {
                    openCardDetail();
                    return;
                }
                // Stored before branching so that openCardDetail can pass these schools to the
                // input screen.
                schools = u.schools;
                switch (selectedCard.cardType) {
                    case "11": {
                        List<BandRequest.BindResult> cards = u.cards;
                        if (Utility.isEmpty(cards)) {
                            openCardDetail();
                            return;
                        }
                        // Only the first card is used. Without a MAC address, the pen connection
                        // flow opens instead.
                        BandRequest.BindResult result = cards.get(0);
                        String mac = result.macAddress;
                        if (!StringUtils.isEmpty(mac)) {
                            // The pen data screen is started only when the app's BLE service
                            // exists.
                            if (MGApp.getInstance().bleService != null) {
                                BleDeviceInfo data = new BleDeviceInfo();
                                data.userId = String.valueOf(result.userId);
                                data.mac = mac;
                                data.type = Integer.valueOf("11");
                                data.deviceName = "SP_";
                                // 清空数据
                                if (PenDataManager.getInstance().hasData(mac)) {
                                    PenDataManager.getInstance().clearData(mac);
                                }

                                startActivity(DisplayVPenDataFragment.newIntent(getActivity(), String.valueOf(result.id), data.userId, data.mac, false));
                            }
                            return;
                        }
                        openCardDetail();
                        break;
                    }
                    case "13": {
                        // 该卡有Mac地址信息，需要去运动数据
                        if (!StringUtils.isEmpty(selectedCard.macAddress)) {
                            BLEServices service = MGApp.getInstance().bleService;
                            // Inside this case the type is always "13", so isVBadge is true and
                            // the device name becomes "VBadge".
                            boolean isVBadge = selectedCard.cardType.equals("13");
                            if (service != null) {
                                BleDeviceInfo data = new BleDeviceInfo();
                                data.userId = String.valueOf(u.getId());
                                data.mac = selectedCard.macAddress;
                                data.type = 2;
                                data.deviceName = isVBadge ? "VBadge" : "VBand";
                                data.studenNumber = selectedCard.studentNumber;
                                data.info = buildBandUserInfo(u);
                                // The device is handed to the BLE service before the service is
                                // started.
                                service.addDevice(data);
                                Intent intent = new Intent(getActivity(), BLEServices.class);
                                getActivity().startService(intent);
                            }

                            // The format fills %1 to %4 in order with userId, schoolId, isUpdate
                            // and 1.
                            startActivity(ViewWebPage.createIntent(getActivity(),
                                    getString(R.string.sport_data),
                                    ApiUrls.formatApiUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s",
                                            new Object[]{selectedCard.userId, selectedCard.schoolId,
                                                    selectedCard.isUpdate, 1})).putExtra("from_vbracelet", true)
                                    .putExtra("from_vbadge", isVBadge)
                                    .putExtra("id", selectedCard.id)
                                    .putExtra("card_id", selectedCard.cardId)
                                    .putExtra("school_id", selectedCard.schoolId));
                        } else {
                            openCardDetail();
                        }
                        break;
                    }
                    case "9": {
                        BLEServices service = MGApp.getInstance().bleService;
                        // Inside this case the type is "9", so isVBadge is false and the device
                        // name becomes "VBand".
                        boolean isVBadge = selectedCard.cardType.equals("13");
                        if (!StringUtils.isEmpty(selectedCard.macAddress)) {
                            if (service != null) {
                                BleDeviceInfo data = new BleDeviceInfo();
                                data.userId = String.valueOf(u.getId());
                                data.mac = selectedCard.macAddress;
                                data.type = 2;
                                data.deviceName = isVBadge ? "VBadge" : "VBand";
                                data.studenNumber = selectedCard.studentNumber;
                                // Only the "9" branch asks the service to write to the band.
                                data.isNeedWriteVBand = true;
                                data.info = buildBandUserInfo(u);
                                service.addDevice(data);
                                Intent intent = new Intent(getActivity(), BLEServices.class);
                                getActivity().startService(intent);
                                // Like the "14" branch, the about screen opens only when the BLE
                                // service exists.
                                startActivityForResult(AboutBandFragment.newIntent(getActivity(), String.valueOf(selectedCard.userId), false,
                                        selectedCard.id, selectedCard.cardId, selectedCard.schoolId,
                                        selectedCard.macAddress), 0);
                            }
                        } else {
                            openCardDetail();
                        }
                        break;
                    }
                    case "14": {
                        BLEServices service = MGApp.getInstance().bleService;
                        if (!StringUtils.isEmpty(selectedCard.macAddress)) {
                            if (service != null) {
                                BleDeviceInfo data = new BleDeviceInfo();
                                data.userId = String.valueOf(u.getId());
                                data.mac = selectedCard.macAddress;
                                data.type = 3;
                                data.deviceName = "wozuil";
                                data.studenNumber = selectedCard.studentNumber;
                                data.info = buildBandUserInfo(u);
                                service.addDevice(data);
                                Intent intent = new Intent(getActivity(), BLEServices.class);
                                getActivity().startService(intent);
                                startActivityForResult(AboutBandFragment.newIntent(getActivity(), String.valueOf(selectedCard.userId), false,
                                        selectedCard.id, selectedCard.cardId, selectedCard.schoolId,
                                        selectedCard.macAddress), 0);
                            }
                        } else {
                            openCardDetail();
                        }
                        break;
                    }
                }
                // After any of the type branches, the 12039 response is also passed to the base
                // class.
                super.handleResponse(response);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @NonNull
    private BandRequest.BandUserInfo buildBandUserInfo(UserBaseInfoResp.UserBaseData u) {
        BandRequest.BandUserInfo info = new BandRequest.BandUserInfo();
        info.sex = u.sex;
        info.birthDay = u.birthDay;
        info.weight = NumberUtils.integerOrZero(u.weight);
        info.height = NumberUtils.integerOrZero(u.height);
        return info;
    }

    private void openCardDetail() {
        // Band types (9, 14 and 13) open InputBaseInfoFragment, and type 11 opens the pen
        // connection screen. Any other type does nothing.
        String cardType = selectedCard.cardType;
        switch (cardType) {
            case "9":
            case "14":
            case "13":
                Intent intent = InputBaseInfoFragment.newIntent(getActivity(), null, String.valueOf(selectedCard.userId), null, null);
                intent.putExtra("cancle_ble_connect", true);
                // The schools are sent as a JSON string, or as null when there are none.
                intent.putExtra("json_string", Utility.isNotEmpty(schools) ? JsonUtils.getGson().toJson(schools) : null);
                // The flag is true only for type "13".
                intent.putExtra("from_vbadge", cardType.equals("13"));
                intent.putExtra("is_student_push_screen", selectedCard.studentNumber);
                intent.putExtra("action_type", cardType);
                startActivity(intent);
                break;
            case "11":
                // resolveId supplies the id, falling back to mSchoolId when the card has none.
                startActivity(ConnectVPENFragment.newIntent(getActivity(), resolveId(selectedCard), String.valueOf(selectedCard.userId), true));
                break;
        }
    }

    /**
     * action and schoolId are handed to AutowireUtils in this order. The field filled here is
     * mSchoolId via its "school_id" key.
     */
    public static Intent newIntent(Context context, String action, Long schoolId) {
        Intent intent = BaseFragment.createIntent(context, HardwareSummaryFragment.class);
        AutowireUtils.injectIntentExtras(intent, HardwareSummaryFragment.class, action, schoolId);

        return intent;
    }
}

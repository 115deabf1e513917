/*
 * Lets the user attach an RFID card number to a band or badge holder, either by scanning it or by
 * typing it, and then opens the sport data web page. The launching intent supplies the user,
 * school, device address and flags, which fill the annotated fields. The scan button and the
 * manual-input text each start an activity whose result goes to bindCard, which sends a bind
 * request through CardService. When the bind response arrives, the returned card id is stored and
 * forwarded with the injected values to the web page, and this fragment finishes. The skip button
 * takes the same exit without a card id.
 */
package cn.soldalix.hardware.band;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardService;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.CardResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("BindRFIDFragment")
public class BindRFIDFragment extends BaseFragment {
    @SimpleAutowire("userId")
    String mUserId;
    @SimpleAutowire("userName")
    String mUserName;
    @SimpleAutowire("address")
    String mMacAddress;
    @SimpleAutowire("card_id")
    Long mBandDeviceId;
    @SimpleAutowire("school_id")
    String mSchoolId;
    @SimpleAutowire("extra_from_every_sport")
    boolean fromEverySport;
    @SimpleAutowire("cancle_ble_connect")
    boolean cancleBleConnect;
    @SimpleAutowire("from_vbadge")
    boolean fromVBadge;
    /**
     * Set only from the bind response, so it stays null when the user skips and the web page then
     * receives a null card id.
     */
    private String cardId;

    public static Intent newIntent(Context context, String userId, String userName, String schoolId, String address,
			   boolean cancle_ble_connect, boolean extra_from_every_sport, boolean from_vbadge, Long band_id) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context,BindRFIDFragment.class);
		// Values are handed over positionally in this order, which is not the field declaration
		// order (schoolId comes before address), so callers and this list must stay in step.
		AutowireUtils.injectIntentExtras(intent, BindRFIDFragment.class, userId, userName, schoolId, address, cancle_ble_connect,
				extra_from_every_sport,
				from_vbadge, band_id);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Badge flows get the badge title; every other flow gets the band title.
        showTitle(fromVBadge?R.string.ble_badge_title:R.string.ble_title);
        UIAction.setRightTextButton(view, R.string.skip, this);
        View scanBtn = view.findViewById(R.id.scan_btn);
        scanBtn.setOnClickListener(this);
        View inputTv = view.findViewById(R.id.input_manual_tv);
        inputTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scan_btn) {
            Intent intent = NormalActivity.createScanIntent(getActivity());
            intent.putExtra("scan_result", true);
            intent.putExtra("get_terminal_info", false);
            // Both callbacks pass the returned Intent to bindCard, which reads its "text" extra as
            // the card number.
            startActivityWithCallback(intent, 4108, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    bindCard(data);
                }
            });
        } else if (id == R.id.input_manual_tv) {
            Intent intent = EditSingleText.createIntent(getActivity());
            // The editor's result comes back under the same "text" extra the scanner uses, so one
            // bindCard serves both input paths.
            EditSingleText.putTextExtras(intent, getString(R.string.input_manual), null, null,
                    0, getFormattedString(R.string.hint_input_what, R.string.rfid), 1, true, 30);
            startActivityWithCallback(intent, 24576, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    bindCard(data);
                }
            });
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.bind_rfid_layout;
    }

    /**
     * Wraps the card number in a CardResp holding a single CardInfo and sends it. The user and
     * school ids are parsed from the injected strings, so they must be numeric or Long.parseLong
     * throws before any request goes out. initHandler runs before createWeakResponseListener,
     * matching the order used in ConnectVBandFragment.
     */
    private void bindCard(Intent data) {
        initHandler();
        showProgress(R.string.please_wait);
        CardService cardService = new CardService(getAppContext());
        CardResp cardResp = new CardResp();
        CardResp.CardInfo cardInfo = new CardResp.CardInfo();
        cardResp.vcard = cardInfo;
        cardInfo.cardId = data.getStringExtra("text");
        cardInfo.userId = Long.parseLong(mUserId);
        cardInfo.userName = mUserName;
        cardInfo.schoolId = Long.parseLong(mSchoolId);
        cardInfo.macAddress = mMacAddress;
        // The card type follows fromVBadge: "13" for badge flows, "9" otherwise.
        cardInfo.cardType = fromVBadge ? "13" : "9";
        cardService.bindCard(cardResp, createWeakResponseListener());
    }

    @Override
    protected void handleResponse(final Response response) {
        final int requestId = response.getRequestInfo().getRequestId();
        // card bind request
        if (requestId == 9480) {
            dismissLoading();
            CardResp resp = (CardResp) response.getData();
            cardId = resp.cards.get(0).cardId;
            launchSportPage();
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void onRightButtonClick(View view, int position) {
        super.onRightButtonClick(view, position);
        // Skipping opens the same page as a successful bind, but without a card id.
        launchSportPage();
    }

    private void launchSportPage() {
        // The URL template is filled with user id, school id, point 0 and isArrow 1. The extras
        // below repeat the injected values for the web page, and the MAC address is sent under the
        // "category_name" key.
        Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.sport_data),
                ApiUrls.formatApiUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s", mUserId,
                        mSchoolId, 0, 1));
        intent.putExtra("from_vbracelet", true);
        // The "flag" text is attached only when the caller asked for the BLE connection to be
        // cancelled.
        if (cancleBleConnect) {
            intent.putExtra("diagnosisCauseText", "flag");
        }
        intent.putExtra("extra_from_every_sport", fromEverySport);
        intent.putExtra("from_vbadge", fromVBadge);
        intent.putExtra("id", mBandDeviceId);
        intent.putExtra("card_id", cardId);
        intent.putExtra("category_name", mMacAddress);
        intent.putExtra("school_id", mSchoolId);
        startActivity(intent);
        // The fragment finishes right after starting the page, so Back does not return here.
        finishSelf();
    }
}

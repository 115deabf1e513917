/*
 * Shows consumption records as one tab per school of each user related to the current user.
 * onActivityCreated requests the user's schools, and the response with request id 12037 turns
 * every school into a tab item plus a matching ConsumptionRecordFragment. onTabSelected remembers
 * the tab the user is on, and the title's right button uses that tab's user and group ids to
 * request cards. The response with request id 9474 then opens CardPayFragment for the first card
 * returned.
 */
package cn.soldalix.architecture.user_base_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import app.card.CardPayFragment;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardRequestSender;
import cn.soldalix.groups.logic.CardService;
import cn.soldalix.groups.logic.transport.data.CardResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.TabsResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;


/**
 * 消费记录
 * */
@FragmentName("ConsumptionTableFragment")
public class ConsumptionTableFragment extends AbstractMutilTabVpFragment {

    /**
     * Set only by onTabSelected. It stays null until a tab is chosen, and while it is null the
     * right title button does nothing.
     */
    private TabsResp.TabInfo.TempletInfo selectedItem;

    public static Intent newIntent(Context context) {
        return BaseFragment.createIntent(context, ConsumptionTableFragment.class);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses are routed by request id, and any id not handled here goes to the base class.
        switch (response.getRequestInfo().getRequestId()) {
            case 12037:
                UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
                List<GroupRelationInfo> relationInfoList = resp.users;
                // When no related users come back, no tabs or fragments are shown.
                if (Utility.isEmpty(relationInfoList)) {
                    return;
                }
                List<GroupRelationInfo.School> schools = new ArrayList<>();
                for (GroupRelationInfo r : relationInfoList) {
                    List<GroupRelationInfo.School> s = r.schools;
                    if (Utility.isEmpty(s)) {
                        continue;
                    }
                    for (GroupRelationInfo.School school : s) {
                        // Copies the owning user's name, avatar and id into each school, so the
                        // flattened list still knows which user every school belongs to.
                        school.extension = r.name;
                        school.avatar = r.getAvatar();
                        school.userId = r.id;
                    }
                    schools.addAll(s);
                }
                List<TabsResp.TabInfo.TempletInfo> list = new ArrayList<>();
                for (GroupRelationInfo.School s : schools) {
                    TabsResp.TabInfo.TempletInfo item = new TabsResp.TabInfo.TempletInfo();
                    // The user name is used as a prefix with no separator. For example, extension
                    // "X" and school name "Y" give the tab label "XY".
                    item.name = s.extension + s.name;
                    item.groupId = String.valueOf(s.id);
                    // Ids are kept as strings on the tab item and parsed back to long when the
                    // record fragment is built.
                    item.id = String.valueOf(s.userId);
                    list.add(item);
                }
                // Tabs and fragments are built from the same list in the same order, so tab i
                // matches fragment i.
                showTabs(list);
                List<Fragment> fragments = CollectionUtils.newList(list.size());
                for (TabsResp.TabInfo.TempletInfo t : list) {
                    ConsumptionRecordFragment f = ConsumptionRecordFragment.newInstance(t.name, Long.parseLong(t.id), t.groupId);
                    fragments.add(f);
                }
                showFragments(fragments);
                break;
            case 9474:
                // Dismissed before any check, so the progress started in onClick closes on every
                // exit path of this case.
                dismissLoading();
                CardResp cardRsp = (CardResp) response.getData();
                // A null body or any code other than 1 is reported as a response error.
                if (cardRsp == null || cardRsp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                List<CardResp.CardInfo> cardList = cardRsp.getCards();
                if (cardList == null || cardList.isEmpty()) {
                    showToast(R.string.v_card_empty_tip);
                    return;
                }
                // Only the first card is used. A status of "2" stops with the locked toast instead
                // of opening payment.
                CardResp.CardInfo card = cardList.get(0);
                if ("2".equals(card.status)) {
                    showToast(R.string.smart_terminal_vcard_locked);
                    return;
                }

                Intent i = CardPayFragment.createIntent(getActivity(), card.getCardId());
                startActivity(i);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void setupViews() {
        UIAction.setTitleText(this, R.string.consume);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        new CardRequestSender(getActivity().getApplicationContext())
                .requestUserSchools(getCurrentUserId(), "1240", (Response.ResponseListener) new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                // Guards against a click before any tab has been selected.
                if (selectedItem == null) {
                    return;
                }
                String groupId = selectedItem.groupId;
                String userId = selectedItem.id;
                // Both ids are required for the card request, and an empty one aborts silently.
                if (StringUtils.isEmpty(groupId) || StringUtils.isEmpty(userId)) {
                    return;
                }
                // This progress is closed by dismissLoading in the 9474 branch of handleResponse.
                showProgress(R.string.loading_data);
                new CardService(getActivity().getApplicationContext()).requestCards(userId, groupId, "card_list", false, createWeakResponseListener());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ll).setVisibility(View.GONE);
        // The right title button is added only when VCard is enabled, so the onClick path that
        // requests cards is reachable only then.
        if (AppConfig.VCard.isEnabled(getActivity(), this)) {
            UIAction.setRightTitleButton(view, R.string.v_card_money, this);
        }
    }

    @Override
    protected void onTabSelected(TabsResp.TabInfo.TempletInfo item) {
        this.selectedItem = item;
    }
}

/*
 * Wraps the TerminalServer endpoints for boxes, POS units, cards, screens, pads, lockers and road
 * gates, each method turning its arguments into one service call. Most methods create a Request
 * carrying a fixed request id and pass it through the private enqueueRequest to RequestExecutor,
 * together with this manager and the caller's listener. The rest use the inherited enqueueRequest
 * with an int id and a cache key. That key is null for writes and is built from the user id and
 * arguments for a few reads. The class holds no state of its own besides the service proxy made in
 * the constructor.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.TerminalServer;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CardBinding;
import cn.soldalix.groups.logic.transport.data.CardWrapper;
import cn.soldalix.groups.logic.transport.data.CategoryListReq;
import cn.soldalix.groups.logic.transport.data.ConsumeSetsResp;
import cn.soldalix.groups.logic.transport.data.ModeListResp;
import cn.soldalix.groups.logic.transport.data.RoadGateResp;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.data.VPadSpaceResp;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.data.VisualResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class TerminalManager extends BaseManager {

    /**
     * Created once per manager by createServer and used by every request method.
     */
    private TerminalServer terminalApi;

    public TerminalManager(Context context) {
        super(context);
        terminalApi = createServer(TerminalServer.class);
    }

    /**
     * Sends Request-based calls to RequestExecutor with this manager as the second listener. The
     * bounded wildcard accepts any Call whose body type extends BaseResp2, and this route carries
     * no cache key.
     */
    private void enqueueRequest(Call<? extends BaseResp2> call, Request request, Response.ResponseListener listener) {
        Context context = getContext();
        RequestExecutor.enqueue(call, context, request, this,listener);
    }

    /**
     * The terminal goes into the vPos slot of a fresh TerminalResp wrapper, leaving vBox unset;
     * modifyPos does the same, while the box methods fill vBox instead.
     */
    public void addPos(TerminalResp.TerminalInfo terminal, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16389);
        TerminalResp reqInfo = new TerminalResp();
        reqInfo.vPos=terminal;
        enqueueRequest(terminalApi.addPos(reqInfo),r,listener);

    }

    public void modifyBox(TerminalResp.TerminalInfo terminal, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16386);
        TerminalResp reqInfo = new TerminalResp();
        reqInfo.vBox=terminal;
        enqueueRequest(terminalApi.modifyBox(reqInfo),r,listener);
    }

    public void modifyPos(TerminalResp.TerminalInfo terminal, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16390);
        TerminalResp reqInfo = new TerminalResp();
        reqInfo.vPos=terminal;
        enqueueRequest(terminalApi.modifyPos(reqInfo),r,listener);
    }

    /**
     * Plain reads like this one only tag the request id and forward the school id; no cache key is
     * involved.
     */
    public void getVBoxList(String schoolId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16388);
        enqueueRequest(terminalApi.getVBoxList(schoolId),r,listener);
    }

    /**
     * getVCards and getVCardsDetail call separate endpoints with ids 16640 and 16641 for the same
     * school id.
     */
    public void getVCards(String schoolId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16640);
        enqueueRequest(terminalApi.getVCards(schoolId),r,listener);
    }

    public void getVCardsDetail(String schoolId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16641);
        enqueueRequest(terminalApi.getVCardsDetail(schoolId),r,listener);
    }

    public void getVPosList(String schoolId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16392);
        enqueueRequest(terminalApi.getVPosList(schoolId),r,listener);
    }

    /**
     * Needs a logged-in user: with an empty user id the method returns before any request and the
     * listener is never called. The cache key is userId, "18177", oId, so the user id is part of
     * the key even though only oId is sent.
     */
    public void getVRoadGateList(String oId, Response.ResponseListener listener) {
        String userId = UserInfo.getInstance().getUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        enqueueRequest(terminalApi.getVRoadGateList(oId),18177,buildCacheKey(userId, Integer.toString(18177),oId),listener);
    }

    public void getVScreenCategories(String schoolId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17157);
        enqueueRequest(terminalApi.getVScreenCategories(schoolId),r,listener);
    }

    public void getVScreenSpaces(String schoolId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17152);
        enqueueRequest(terminalApi.getVScreenSpaces(schoolId),r,listener);
    }

    public void getVisualize(String classId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17164);
        enqueueRequest(terminalApi.getVisualize(classId),r,listener);
    }

    /**
     * The second service argument is the constant "2" in all three publish methods; only the class
     * id varies.
     */
    public void publishCmdToVBox(String classId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16397);
        enqueueRequest(terminalApi.publishCmdToVBox(classId,"2"),r,listener);
    }

    public void publishCmdToVPos(String classId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16395);
        enqueueRequest(terminalApi.publishCmdToVPos(classId,"2"),r,listener);
    }

    public void publishCmdToVScreen(String classId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16396);
        enqueueRequest(terminalApi.publishCmdToVScreen(classId,"2"),r,listener);
    }

    /**
     * Uses the inherited overload with a null cache key. Several later calls, such as the locker,
     * unbind, hardware and road-gate ones, follow the same pattern.
     */
    public void queryNoGroupCards(String schoolId, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.queryNoGroupCards(schoolId),16650,null,listener);
    }

    public void queryVLocker(String schoolId, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.queryVLocker(schoolId),17415,null,listener);
    }

    public void unbindBySerNum(String sn, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.unbindBySerNum(sn),17170,null,listener);
    }

    public void addBox(TerminalResp.TerminalInfo terminal, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16385);
        TerminalResp reqInfo = new TerminalResp();
        reqInfo.vBox=terminal;
        enqueueRequest(terminalApi.addBox(reqInfo),r,listener);
    }

    /**
     * Card transfers, recharges, locks and adds all send a CardWrapper and differ only by endpoint
     * and request id.
     */
    public void transferVCard(CardWrapper container, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16647);
        enqueueRequest(terminalApi.transferVCard(container),r,listener);
    }

    /**
     * Only the id is known here, so it is wrapped in a TerminalInfo built from it and placed in
     * vPos; deleteBox does the same with vBox.
     */
    public void deletePos(Long id, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16391);
        TerminalResp reqInfo = new TerminalResp();
        reqInfo.vPos=new TerminalResp.TerminalInfo(id);
        enqueueRequest(terminalApi.deletePos(reqInfo),r,listener);
    }

    public void hardwareCommQuerySchoolDetails(String type, String schoolId, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.hardwareCommQuerySchoolDetails(type,schoolId),17171,null,listener);
    }

    public void rechargeVCard(CardWrapper recharge, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16645);
        enqueueRequest(terminalApi.rechargeVCard(recharge),r,listener);
    }

    /**
     * Template sets, category sets and app changes all send a VScreenCategorySetsResp body but use
     * different endpoints and ids: 17163, 17159 and 17160.
     */
    public void modifyVScreenTempleSets(VScreenCategorySetsResp info, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17163);
        enqueueRequest(terminalApi.modifyVScreenTempleSets(info),r,listener);
    }

    public void deleteBox(Long id, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16387);
        TerminalResp reqInfo = new TerminalResp();
        reqInfo.vBox=new TerminalResp.TerminalInfo(id);
        enqueueRequest(terminalApi.deleteBox(reqInfo),r,listener);
    }

    public void getScreenInfoFormClientId(String schoolId, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.getScreenInfoFormClientId(schoolId),17168,null,listener);
    }

    /**
     * Reads by group id rather than school id; modifyConsumeSettings below writes the settings
     * back as a ConsumeSetsResp.
     */
    public void getConsumeSettings(String groupId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16643);
        enqueueRequest(terminalApi.getConsumeSettings(groupId),r,listener);
    }

    public void modifyVScreenCategorySets(VScreenCategorySetsResp info, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17159);
        enqueueRequest(terminalApi.modifyVScreenCategorySets(info),r,listener);
    }

    public void getPlaceList(String schoolId, String parentId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16393);
        enqueueRequest(terminalApi.getPlaceList(schoolId,parentId),r,listener);
    }

    public void lockVCard(CardWrapper lock, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16646);
        enqueueRequest(terminalApi.lockVCard(lock),r,listener);
    }

    /**
     * The argument order flips between this signature and the service call, where type comes first
     * and then the info.
     */
    public void hardwareCommUnbindDevices(TerminalResp info, String type, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.hardwareCommUnbindDevices(type,info),17173,null,listener);
    }

    public void getAnswerCardList(String groupId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16897);
        enqueueRequest(terminalApi.getAnswerCardList(groupId),r,listener);
    }

    public void addCard(CardWrapper add, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16642);
        enqueueRequest(terminalApi.addCard(add),r,listener);
    }

    /**
     * The locker id is a boxed Long and is forwarded to the service as given, null included.
     */
    public void getVLockerBoxAllot(Long id, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17412);
        enqueueRequest(terminalApi.getVLockerBoxAllot(id),r,listener);
    }

    /**
     * Overloaded with the CardWrapper version below. Java picks the overload from the argument's
     * static type at compile time, so a CardBinding goes to this endpoint and request id, and a
     * CardWrapper goes to the other.
     */
    public void delCard(CardBinding binding, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16643);
        enqueueRequest(terminalApi.delCard(binding),r,listener);
    }

    /**
     * isHiding is not sent to the server. It rides on the Request as data, where a response
     * handler can read it back through the response's request info.
     */
    public void addRatingCard(boolean isHiding, CardWrapper card, Response.ResponseListener listener) {
        Request r = new Request();
        r.setData(isHiding);
        r.setRequestId(16649);
        enqueueRequest(terminalApi.addRatingCard(card),r,listener);
    }

    /**
     * Pad methods accept only WeakRefResponseListener, which must be a Response.ResponseListener
     * subtype since it is passed on as one.
     */
    public void getVPadList(String schoolId, WeakRefResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16398);
        enqueueRequest(terminalApi.getVPadList(schoolId),r,listener);
    }

    public void delCard(CardWrapper card, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16648);
        enqueueRequest(terminalApi.delCard(card),r,listener);
    }

    public void saveDesktopConfig(VPadSpaceResp space, WeakRefResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16402);
        enqueueRequest(terminalApi.saveDesktopConfig(space),r,listener);
    }

    /**
     * Both ids are boxed Longs passed in the order type, screen; getVScreenTempleSets takes
     * category, screen and a type string.
     */
    public void getVScreenCategorySets(Long typeId, Long screenId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17155);
        enqueueRequest(terminalApi.getVScreenCategorySets(typeId,screenId),r,listener);
    }

    /**
     * Same empty-user guard as getVRoadGateList; here the cache key adds schoolId and oId after
     * the user id and "17166".
     */
    public void getVSModeList(String schoolId, String oId, Response.ResponseListener listener) {
        String userId = UserInfo.getInstance().getUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        enqueueRequest(terminalApi.getVSModeList(schoolId,oId),17166,buildCacheKey(userId, Integer.toString(17166),schoolId,oId),listener);
    }

    public void unBindVRoadGate(RoadGateResp roadGate, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.unBindVRoadGate(roadGate),18180,null,listener);
    }

    public void setVLockerEmpty(VLockerBoxAllotsResp info, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.setVLockerEmpty(info),17417,null,listener);
    }

    public void modifyVScreenApp(VScreenCategorySetsResp info, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17160);
        enqueueRequest(terminalApi.modifyVScreenApp(info),r,listener);
    }

    /**
     * The literal "1" is sent alongside the school id on every call.
     */
    public void getVPadInternetWhiteList(String schoolId, WeakRefResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16400);
        enqueueRequest(terminalApi.getVPadInternetWhiteList(schoolId,"1"),r,listener);
    }

    /**
     * Takes a whole TerminalResp instead of a TerminalInfo, so the caller decides which slot to
     * fill.
     */
    public void editVScreen(TerminalResp terminal, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17156);
        enqueueRequest(terminalApi.editVScreen(terminal),r,listener);
    }

    /**
     * Edits, binds and desktop-config saves for pads all take a VPadSpaceResp built by the caller.
     */
    public void editVpadInternetWhiteUrl(VPadSpaceResp vPadList, WeakRefResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16401);
        enqueueRequest(terminalApi.editVpadInternetWhiteUrl(vPadList),r,listener);
    }

    public void hardwareCommBindDevices(TerminalResp bindVScreenResp, String type, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.hardwareCommBindDevices(type,bindVScreenResp),17172,null,listener);
    }

    public void bindAnswerCard(CardBinding bindStu, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16898);
        enqueueRequest(terminalApi.bindAnswerCard(bindStu),r,listener);
    }

    public void modifyBindVRoadGate(RoadGateResp roadGate, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.modifyBindVRoadGate(roadGate),18179,null,listener);
    }

    public void setEquipmentType(VLockerBoxAllotsResp info, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.setEquipmentType(info),17418,null,listener);
    }

    /**
     * object travels only as Request data for the response side; the server receives just the
     * category request.
     */
    public void modifyVScreenType(Object object, CategoryListReq category, Response.ResponseListener listener) {
        Request r = new Request();
        r.setData(object);
        r.setRequestId(17158);
        enqueueRequest(terminalApi.modifyVScreenType(category),r,listener);
    }

    public void getVScreenTempleSets(Long categoryId, Long screenId, String type, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17162);
        enqueueRequest(terminalApi.getVScreenTempleSets(categoryId,screenId,type),r,listener);
    }

    public void saveVisualize(VisualResp visual, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17165);
        enqueueRequest(terminalApi.saveVisualize(visual),r,listener);
    }

    public void modifyConsumeSettings(ConsumeSetsResp info, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16644);
        enqueueRequest(terminalApi.modifyConsumeSettings(info),r,listener);
    }

    /**
     * A single box is wrapped in a one-element list inside a new VLockerBoxsResp, because the
     * service takes that wrapper; modifyVLocker instead takes a caller-built VLockerBoxsResp.
     */
    public void addVLocker(VLockerBoxsResp.Box box, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17411);
        VLockerBoxsResp info = new VLockerBoxsResp();
        List<VLockerBoxsResp.Box> list = new ArrayList<VLockerBoxsResp.Box>();
        list.add(box);
        info.setBoxes(list);
        enqueueRequest(terminalApi.addVLocker(info),r,listener);
    }

    /**
     * Allotting, emptying and equipment-type changes all send a VLockerBoxAllotsResp; only
     * allotting builds a Request object.
     */
    public void allotVLockerToUser(VLockerBoxAllotsResp info, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(17413);
        enqueueRequest(terminalApi.allotVLockerToUser(info),r,listener);
    }

    /**
     * Checks for a user id like the cached reads do, but the request is sent with a null cache key
     * and the user id is not used further.
     */
    public void saveVSMode(ModeListResp modeList, Response.ResponseListener listener) {
        String userId = UserInfo.getInstance().getUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        enqueueRequest(terminalApi.saveVSMode(modeList),17167,null,listener);
    }

    public void bindVpad(VPadSpaceResp vPadList, WeakRefResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16399);
        enqueueRequest(terminalApi.bindVpad(vPadList),r,listener);
    }

    /**
     * The desktop config is fetched per terminal id rather than per school.
     */
    public void getDesktopConfig(String terminalId, WeakRefResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16403);
        enqueueRequest(terminalApi.getDesktopConfig(terminalId),r,listener);
    }

    /**
     * Road-gate bind, modify, unbind and delete use ids 18178 to 18181 with null cache keys; only
     * getVRoadGateList, 18177, carries a cache key.
     */
    public void bindVRoadGate(RoadGateResp roadGate, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.bindVRoadGate(roadGate),18178,null,listener);
    }

    public void delVRoadGate(String roadGateId, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.delVRoadGate(roadGateId),18181,null,listener);
    }

    public void modifyVLocker(VLockerBoxsResp info, Response.ResponseListener listener) {
        enqueueRequest(terminalApi.modifyVLocker(info),17419,null,listener);
    }

    public void searchSchoolCardListByKey(String sn, String key, WeakRefResponseListener listener) {
        // Sends the serial number and key to the search endpoint with a null cache key.
        enqueueRequest(terminalApi.searchSchoolCardListByKey(sn,key),17169,null,listener);
    }

    /** Saves the brightness or period sets of a screen category. */
    public void updateVScreenSets(VScreenCategorySetsResp info, Response.ResponseListener listener) {
        // Delegates entirely, so it sends the same request id 17159 and listeners cannot tell it
        // apart from modifyVScreenCategorySets.
        modifyVScreenCategorySets(info, listener);
    }

    /** Unbinds a card from its user. */
    public void unbindVCard(CardWrapper card, Response.ResponseListener listener) {
        // Resolves to the CardWrapper overload of delCard, request id 16648, not the CardBinding
        // one.
        delCard(card, listener);
    }

    public void unbindDevice(String serialNumber, Response.ResponseListener listener) {
        // Alias for unbindBySerNum: request id 17170 with a null cache key.
        unbindBySerNum(serialNumber, listener);
    }
}

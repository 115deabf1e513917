/*
 * Declares the terminal endpoints as a Retrofit interface, covering the box, pos, card, locker,
 * road gate, pad, place and screen requests. Each method returns a Call that does nothing until it
 * is executed or enqueued. Writes mostly go out as POST with one body object serialized by the
 * converter, and reads as GET with query parameters. Some GETs, such as delVRoadGate and the
 * publishCmd calls, carry their whole request in the query, and the two hardwareComm POSTs also
 * carry one. Most calls read a BaseResponse; the rest read the typed reply named in their
 * signature.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CardBinding;
import cn.soldalix.groups.logic.transport.data.CardWrapper;
import cn.soldalix.groups.logic.transport.data.CategoryListReq;
import cn.soldalix.groups.logic.transport.data.ConsumeCategoriesResp;
import cn.soldalix.groups.logic.transport.data.ConsumeSetsResp;
import cn.soldalix.groups.logic.transport.data.ModeListResp;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.PosCategoryList;
import cn.soldalix.groups.logic.transport.data.RoadGateResp;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.data.VPadSpaceResp;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.data.VisualResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The terminal requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface TerminalServer {

    /**
     * addBox, deleteBox and modifyBox, like addPos and deletePos, post the same TerminalResp type.
     * Only the path selects the record kind and the operation.
     */
    @POST("/business/terminal/addBox.json")
    Call<BaseResponse> addBox(@Body TerminalResp reqInfo);

    /**
     * CardWrapper is the body for addCard, addRatingCard, lockVCard, rechargeVCard, transferVCard
     * and one delCard overload. Which card operation runs depends only on the path.
     */
    @POST("/business/terminal/addCard.json")
    Call<BaseResponse> addCard(@Body CardWrapper add);

    @POST("/business/terminal/addPos.json")
    Call<BaseResponse> addPos(@Body TerminalResp reqInfo);

    @POST("/business/terminal/addRatingCard.json")
    Call<BaseResponse> addRatingCard(@Body CardWrapper card);

    @POST("/business/terminal/addVLocker.json")
    Call<BaseResponse> addVLocker(@Body VLockerBoxsResp info);

    @POST("/business/terminal/allotVLockerToUser.json")
    Call<BaseResponse> allotVLockerToUser(@Body VLockerBoxAllotsResp info);

    /**
     * Posts a CardBinding, the same body type the first delCard overload sends.
     */
    @POST("/business/terminal/bindAnswerCard.json")
    Call<BaseResponse> bindAnswerCard(@Body CardBinding bindStu);

    @POST("/business/terminal/bindVRoadGate.json")
    Call<BaseResponse> bindVRoadGate(@Body RoadGateResp roadGate);

    @POST("/business/terminal/bindVpad.json")
    Call<BaseResponse> bindVpad(@Body VPadSpaceResp vPadList);

    /**
     * Both delCard overloads hit the same path. Java picks the overload by the argument's static
     * type, so a CardBinding sends that object's fields as the body and a CardWrapper sends the
     * other's.
     */
    @POST("/business/terminal/delCard.json")
    Call<BaseResponse> delCard(@Body CardBinding binding);

    @POST("/business/terminal/delCard.json")
    Call<BaseResponse> delCard(@Body CardWrapper card);

    /**
     * The only road gate call that does not post a RoadGateResp: its id travels as a GET query,
     * and a null id sends no roadGateId at all.
     */
    @GET("/business/terminal/delVRoadGate.json")
    Call<BaseResponse> delVRoadGate(@Query("roadGateId") String roadGateId);

    @POST("/business/terminal/deleteBox.json")
    Call<BaseResponse> deleteBox(@Body TerminalResp reqInfo);

    @POST("/business/terminal/deletePos.json")
    Call<BaseResponse> deletePos(@Body TerminalResp reqInfo);

    /**
     * The reply is read as CategoryListReq, the same type that modifyVScreenType sends and
     * getVScreenCategories reads.
     */
    @POST("/business/terminal/editVScreen.json")
    Call<CategoryListReq> editVScreen(@Body TerminalResp terminal);

    @POST("/business/terminal/editVpadInternetWhiteUrl.json")
    Call<BaseResponse> editVpadInternetWhiteUrl(@Body VPadSpaceResp vPadList);

    @GET("/business/terminal/getAnswerCardList.json")
    Call<BaseResponse> getAnswerCardList(@Query("groupId") String groupId);

    @GET("/business/terminal/getConsumeSettings.json")
    Call<ConsumeCategoriesResp> getConsumeSettings(@Query("groupId") String groupId);

    @GET("/business/terminal/getDesktopConfig.json")
    Call<BaseResponse> getDesktopConfig(@Query("terminalId") String terminalId);

    /**
     * A null parentId is omitted by Retrofit, so the request then carries only schoolId.
     */
    @GET("/business/terminal/getPlaceList.json")
    Call<PlacesResp> getPlaceList(@Query("schoolId") String schoolId, @Query("parentId") String parentId);

    @GET("/business/terminal/getScreenInfoFormClientId.json")
    Call<BaseResponse> getScreenInfoFormClientId(@Query("schoolId") String schoolId);

    @GET("/business/terminal/getVBoxList.json")
    Call<PosCategoryList> getVBoxList(@Query("schoolId") String schoolId);

    @GET("/business/terminal/getVCards.json")
    Call<BaseResponse> getVCards(@Query("schoolId") String schoolId);

    @GET("/business/terminal/getVCardsDetail.json")
    Call<VCardsResp> getVCardsDetail(@Query("schoolId") String schoolId);

    /**
     * id is a boxed Long, so null drops the parameter and any other value is sent in decimal.
     */
    @GET("/business/terminal/getVLockerBoxAllot.json")
    Call<BaseResponse> getVLockerBoxAllot(@Query("id") Long id);

    /**
     * arg1 is passed through unchanged as a query value; the three publishCmd calls send an arg1
     * in the same way.
     */
    @GET("/business/terminal/getVPadInternetWhiteList.json")
    Call<BaseResponse> getVPadInternetWhiteList(@Query("schoolId") String schoolId, @Query("arg1") String arg1);

    @GET("/business/terminal/getVPadList.json")
    Call<BaseResponse> getVPadList(@Query("schoolId") String schoolId);

    @GET("/business/terminal/getVPosList.json")
    Call<BaseResponse> getVPosList(@Query("schoolId") String schoolId);

    /**
     * Keyed by oId rather than schoolId, the same parameter that getVSModeList sends second.
     */
    @GET("/business/terminal/getVRoadGateList.json")
    Call<BaseResponse> getVRoadGateList(@Query("oId") String oId);

    @GET("/business/terminal/getVSModeList.json")
    Call<BaseResponse> getVSModeList(@Query("schoolId") String schoolId, @Query("oId") String oId);

    @GET("/business/terminal/getVScreenCategories.json")
    Call<CategoryListReq> getVScreenCategories(@Query("schoolId") String schoolId);

    /**
     * Both ids are boxed Longs; a null one is left out of the query instead of being sent as zero.
     */
    @GET("/business/terminal/getVScreenCategorySets.json")
    Call<VScreenCategorySetsResp> getVScreenCategorySets(@Query("typeId") Long typeId, @Query("screenId") Long screenId);

    @GET("/business/terminal/getVScreenSpaces.json")
    Call<VScreenSpacesResp> getVScreenSpaces(@Query("schoolId") String schoolId);

    /**
     * categoryId and screenId are boxed and type is a String; any null among them is dropped from
     * the query.
     */
    @GET("/business/terminal/getVScreenTempleSets.json")
    Call<BaseResponse> getVScreenTempleSets(@Query("categoryId") Long categoryId, @Query("screenId") Long screenId, @Query("type") String type);

    @GET("/business/terminal/getVisualize.json")
    Call<BaseResponse> getVisualize(@Query("classId") String classId);

    /**
     * type goes into the URL query while the TerminalResp goes into the body, both in one request.
     * hardwareCommUnbindDevices uses the same split, and hardwareCommQuerySchoolDetails sends type
     * in its query too.
     */
    @POST("/business/terminal/hardwareCommBindDevices.json")
    Call<BaseResponse> hardwareCommBindDevices(@Query("type") String type, @Body TerminalResp bindVScreenResp);

    @GET("/business/terminal/hardwareCommQuerySchoolDetails.json")
    Call<BaseResponse> hardwareCommQuerySchoolDetails(@Query("type") String type, @Query("schoolId") String schoolId);

    @POST("/business/terminal/hardwareCommUnbindDevices.json")
    Call<BaseResponse> hardwareCommUnbindDevices(@Query("type") String type, @Body TerminalResp info);

    @POST("/business/terminal/lockVCard.json")
    Call<BaseResponse> lockVCard(@Body CardWrapper lock);

    @POST("/business/terminal/modifyBindVRoadGate.json")
    Call<BaseResponse> modifyBindVRoadGate(@Body RoadGateResp roadGate);

    @POST("/business/terminal/modifyBox.json")
    Call<BaseResponse> modifyBox(@Body TerminalResp reqInfo);

    @POST("/business/terminal/modifyConsumeSettings.json")
    Call<BaseResponse> modifyConsumeSettings(@Body ConsumeSetsResp info);

    /**
     * Unlike modifyBox, which reads a BaseResponse, this reply is read as CategoryListReq.
     */
    @POST("/business/terminal/modifyPos.json")
    Call<CategoryListReq> modifyPos(@Body TerminalResp reqInfo);

    @POST("/business/terminal/modifyVLocker.json")
    Call<BaseResponse> modifyVLocker(@Body VLockerBoxsResp info);

    /**
     * Sends and reads back a VScreenCategorySetsResp. modifyVScreenCategorySets and
     * modifyVScreenTempleSets post the same body type to other paths and read only a BaseResponse.
     */
    @POST("/business/terminal/modifyVScreenApp.json")
    Call<VScreenCategorySetsResp> modifyVScreenApp(@Body VScreenCategorySetsResp info);

    @POST("/business/terminal/modifyVScreenCategorySets.json")
    Call<BaseResponse> modifyVScreenCategorySets(@Body VScreenCategorySetsResp info);

    @POST("/business/terminal/modifyVScreenTempleSets.json")
    Call<BaseResponse> modifyVScreenTempleSets(@Body VScreenCategorySetsResp info);

    @POST("/business/terminal/modifyVScreenType.json")
    Call<BaseResponse> modifyVScreenType(@Body CategoryListReq category);

    /**
     * publishCmdToVBox, publishCmdToVPos and publishCmdToVScreen take the same classId and arg1
     * pair; only the path picks the target.
     */
    @GET("/business/terminal/publishCmdToVBox.json")
    Call<BaseResponse> publishCmdToVBox(@Query("classId") String classId, @Query("arg1") String arg1);

    @GET("/business/terminal/publishCmdToVPos.json")
    Call<BaseResponse> publishCmdToVPos(@Query("classId") String classId, @Query("arg1") String arg1);

    @GET("/business/terminal/publishCmdToVScreen.json")
    Call<BaseResponse> publishCmdToVScreen(@Query("classId") String classId, @Query("arg1") String arg1);

    @GET("/business/terminal/queryNoGroupCards.json")
    Call<BaseResponse> queryNoGroupCards(@Query("schoolId") String schoolId);

    @GET("/business/terminal/queryVLocker.json")
    Call<BaseResponse> queryVLocker(@Query("schoolId") String schoolId);

    @POST("/business/terminal/rechargeVCard.json")
    Call<BaseResponse> rechargeVCard(@Body CardWrapper recharge);

    /**
     * Posts a VPadSpaceResp, the body type also used by bindVpad and editVpadInternetWhiteUrl. The
     * saved config is read back with getDesktopConfig by terminalId.
     */
    @POST("/business/terminal/saveDesktopConfig.json")
    Call<BaseResponse> saveDesktopConfig(@Body VPadSpaceResp space);

    @POST("/business/terminal/saveVSMode.json")
    Call<BaseResponse> saveVSMode(@Body ModeListResp modeList);

    @POST("/business/terminal/saveVisualize.json")
    Call<BaseResponse> saveVisualize(@Body VisualResp visual);

    /**
     * Retrofit percent-encodes query values, so a key such as a&b is sent as key=a%26b and stays
     * one parameter.
     */
    @GET("/business/terminal/searchSchoolCardListByKey.json")
    Call<BaseResponse> searchSchoolCardListByKey(@Query("sn") String sn, @Query("key") String key);

    /**
     * setEquipmentType, setVLockerEmpty and allotVLockerToUser all post a VLockerBoxAllotsResp;
     * the path decides which change it carries.
     */
    @POST("/business/terminal/setEquipmentType.json")
    Call<BaseResponse> setEquipmentType(@Body VLockerBoxAllotsResp info);

    @POST("/business/terminal/setVLockerEmpty.json")
    Call<BaseResponse> setVLockerEmpty(@Body VLockerBoxAllotsResp info);

    @POST("/business/terminal/transferVCard.json")
    Call<BaseResponse> transferVCard(@Body CardWrapper container);

    @POST("/business/terminal/unBindVRoadGate.json")
    Call<BaseResponse> unBindVRoadGate(@Body RoadGateResp roadGate);

    /**
     * Keyed by sn, the same serial parameter that searchSchoolCardListByKey sends.
     */
    @GET("/business/terminal/unbindBySerNum.json")
    Call<BaseResponse> unbindBySerNum(@Query("sn") String sn);
}

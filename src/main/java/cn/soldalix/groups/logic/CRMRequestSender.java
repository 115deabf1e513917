package cn.soldalix.groups.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.soldalix.groups.logic.api.CRMServer;
import cn.soldalix.groups.logic.transport.data.ContactBundle;
import cn.soldalix.groups.logic.transport.data.ContactInfo;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaRelationData;
import cn.soldalix.groups.logic.transport.data.PrototypeRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import retrofit2.Call;

/**
 * The CRM requests: clients, contacts, products, projects and the CRM groups, through
 * {@link CRMServer}. The request ids are the ones the CRM screens switch on. A request made with
 * {@code isValid} carries a {@link BaseManager.CacheKey} built like {@link #buildCacheKey}, so a
 * successful reply is kept in the user's cache under the key the screens read.
 */
public class CRMRequestSender extends BaseManager {

    private final CRMServer server;

    public CRMRequestSender(Context context) {
        super(context);
        server = createServer(CRMServer.class);
    }

    // ---- cache keys --------------------------------------------------------------------------

    /**
     * The key of a cached CRM reply: "crm_file_" then each non-empty part behind its tag (user,
     * group, type, parent, extra, name, ids), with no separator.
     */
    public static String buildCacheKey(String userId, String groupId, String type, String parentId, String extra,
                                       String name, String ids) {
        StringBuilder builder = new StringBuilder("crm_file_");
        append(builder, "u_", userId);
        append(builder, "g_", groupId);
        append(builder, "t_", type);
        append(builder, "p_", parentId);
        append(builder, "e_", extra);
        append(builder, "n_", name);
        append(builder, "i_", ids);
        return builder.toString();
    }

    private static void append(StringBuilder builder, String tag, String value) {
        if (!StringUtils.isEmpty(value)) {
            builder.append(tag).append(value);
        }
    }

    public static String buildCacheFileName(String userId, String groupId, String type, String parentId, String extra,
                                            String name, String ids) {
        return buildCacheKey(userId, groupId, type, parentId, extra, name, ids);
    }

    public static String buildClientSummaryKey(String userId, String groupId, String type, String parentId,
                                               String extra, String name, String ids) {
        return buildCacheKey(userId, groupId, type, parentId, extra, name, ids);
    }

    public static String buildListUrl(String userId, String groupId, String type, String parentId, String extra,
                                      String name, String ids) {
        return buildCacheKey(userId, groupId, type, parentId, extra, name, ids);
    }

    public static String getBorrowedGoodsCacheKey(String userId, String groupId, String type, String parentId,
                                                  String extra, String name, String ids) {
        return buildCacheKey(userId, groupId, type, parentId, extra, name, ids);
    }

    public static String getCacheFileName(String userId, String groupId, String type, String parentId, String extra,
                                          String name, String ids) {
        return buildCacheKey(userId, groupId, type, parentId, extra, name, ids);
    }

    private static CacheKey cacheKey(boolean isValid, String userId, String key) {
        if (!isValid) {
            return null;
        }
        CacheKey cacheKey = new CacheKey();
        cacheKey.ownerId = userId;
        cacheKey.key = key;
        return cacheKey;
    }

    // ---- clients -----------------------------------------------------------------------------

    /** Adds a client (request 3841). */
    public void addClient(ContactBundle client, String userId, String msgId, Response.ResponseListener listener) {
        enqueueRequest(server.editClient(client, msgId), 3841, null, listener);
    }

    /** Deletes a client: it goes out with status "d" (request 3845). */
    public void deleteClient(String clientId, String userId, Response.ResponseListener listener) {
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(clientId));
        info.setStatus("d");
        ContactBundle bundle = new ContactBundle();
        List<GroupInfo> clients = new ArrayList<>();
        clients.add(info);
        bundle.setClients(clients);
        enqueueRequest(server.deleteClient(bundle), 3845, null, listener);
    }

    /** Saves a client's group info (request 3848). */
    public void saveClientGroupInfo(GroupInfo info, String userId, Response.ResponseListener listener) {
        ContactBundle bundle = new ContactBundle();
        List<GroupInfo> clients = new ArrayList<>();
        clients.add(info);
        bundle.setClients(clients);
        enqueueRequest(server.updateClientContacts(bundle), 3848, null, listener);
    }

    /** Saves a client's meta values (request 3848). */
    public void saveMetaData(ArrayList<MetaData> metaDatas, String groupNumber, String userId,
                             Response.ResponseListener listener) {
        MetaRelationData data = new MetaRelationData();
        data.setMetaDatas(metaDatas);
        enqueueRequest(server.updateMetaDatas(data), 3848, null, listener);
    }

    /** Saves a client's contacts (request 3841). */
    public void submitContacts(ArrayList<ContactInfo> contacts, String groupNumber, String userId,
                               Response.ResponseListener listener) {
        ContactBundle bundle = new ContactBundle();
        bundle.setContacts(contacts);
        enqueueRequest(server.updateClientContacts(bundle), 3841, null, listener);
    }

    /** A client's detail since {@code ts} (request 3847). */
    public Call<GroupDetailResp> getClientInfo(String clientId, String userId, long ts, Response.ResponseListener listener) {
        Call<GroupDetailResp> call = server.getClientInfo(clientId, ts);
        enqueueRequest(call, 3847, null, listener);
        return call;
    }

    public Call<GroupDetailResp> sendRequest(String clientId, String userId, long ts, Response.ResponseListener listener) {
        return getClientInfo(clientId, userId, ts, listener);
    }

    /** A client's detail within its parent group (request 3847). */
    public void requestClientInfo(String parentGroupNumber, String clientId, String userId,
                                  Response.ResponseListener listener) {
        enqueueRequest(server.getClientInfo(clientId, parentGroupNumber), 3847, null, listener);
    }

    /** A client's app statistics (request 3858). */
    public void requestClientSummary(String userId, String clientId, String type, boolean isValid,
                                     Response.ResponseListener listener) {
        enqueueRequest(server.getCrmClientSummary(clientId), 3858,
                cacheKey(isValid, userId, buildClientSummaryKey(userId, clientId, type, null, null, null, null)), listener);
    }

    /** A client's contacts (request 3854). */
    public void queryListByType(String userId, String clientId, String type, boolean isValid,
                                Response.ResponseListener listener) {
        enqueueRequest(server.getCrmContactByClientId(clientId), 3854,
                cacheKey(isValid, userId, buildCacheKey(userId, null, type, clientId, null, null, null)), listener);
    }

    /** Clients searched by name, a page at a time (request 3852). */
    public Call<GroupDetailResp> queryCrmUsers(String userId, String cacheKey, String name, String groupNumber,
                                               String messageType, Integer page, Response.ResponseListener listener) {
        Call<GroupDetailResp> call = server.queryWorksheetListByKeyword(groupNumber, name, page);
        enqueueRequest(call, 3852, null, listener);
        return call;
    }

    public void getPesSchools(Map<String, String> params, Response.ResponseListener listener) {
        enqueueRequest(server.getPesSchools(params), 3874, null, listener);
    }

    // ---- products ----------------------------------------------------------------------------

    /** The products a user has borrowed in a group (request 3864). */
    public void getLendProducts(String userId, String groupNumber, String messageType, Response.ResponseListener listener) {
        enqueueRequest(server.getInborrow(groupNumber, userId), 3864, null, listener);
    }

    /** The products a user holds of a group's lent goods, as the lending form shows them (request 3864). */
    public void queryBorrowedGoods(String userId, String groupNumber, String messageType,
                                   Response.ResponseListener listener) {
        enqueueRequest(server.getInborrow(groupNumber, userId), 3864,
                cacheKey(true, userId, getBorrowedGoodsCacheKey(userId, groupNumber, messageType, null, null, null, null)),
                listener);
    }

    public void queryProducts(String groupNumber, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.getCRMProducts(groupNumber), 3866, null, listener);
    }

    /** A CRM client's contracts (request 3882). */
    public void requestContractList(String clientId, Response.ResponseListener listener) {
        enqueueRequest(server.getContractList(clientId), 3882, null, listener);
    }

    /** The scheme products of a school (productId) for some periods (selectedIds; request 3877). */
    public void requestProducts(String userId, String groupNumber, String type, String productId, String selectedIds,
                                boolean isValid, Response.ResponseListener listener) {
        enqueueRequest(server.getCrmSchemeProductes(productId, selectedIds), 3877,
                cacheKey(isValid, userId, buildCacheKey(userId, groupNumber, type, productId, null, null, null)), listener);
    }

    public void submitPrototype(PrototypeRequest request, Response.ResponseListener listener) {
        enqueueRequest(server.addOrUpdatePrototype(request), 3879, null, listener);
    }

    // ---- projects and groups -----------------------------------------------------------------

    /** A project's detail by its id (request 3857). */
    public void requestProjectDetail(String userId, String projectId, String type, boolean isValid,
                                     Response.ResponseListener listener) {
        enqueueRequest(server.getCrmProjectDetailById(projectId), 3857,
                cacheKey(isValid, userId, buildCacheKey(userId, null, type, null, null, projectId, null)), listener);
    }

    /** A project's detail by its message (request 3857). */
    public void requestProjectDetailByMsgId(String userId, String msgId, String type, boolean isValid,
                                            Response.ResponseListener listener) {
        enqueueRequest(server.getCrmProjectDetailByMsgId(msgId), 3857,
                cacheKey(isValid, userId, buildCacheKey(userId, null, type, null, null, msgId, null)), listener);
    }

    /** The projects of a group, filtered by params (groupId, clientId; request 3880). */
    public void requestProjectList(Map<String, String> params, Response.ResponseListener listener) {
        enqueueRequest(server.getCrmProjectList(params), 3880, null, listener);
    }

    /** The schools (agents) of a group (request 3881). */
    public void requestSchoolList(String groupId, Response.ResponseListener listener) {
        enqueueRequest(server.getSearchSchoolList(groupId, 0L), 3881, null, listener);
    }

    /** The CRM groups of a school for an app (request 3870). */
    public void requestGroupList(String schoolId, String appType, Response.ResponseListener listener) {
        enqueueRequest(server.getCRMGroupList(schoolId, appType), 3870, null, listener);
    }

    public void requestAppGroups(String schoolId, String appType, Response.ResponseListener listener) {
        requestGroupList(schoolId, appType, listener);
    }

    public Call<GroupDetailResp> queryGroupInfo(String clientId, String userId, long ts, Response.ResponseListener listener) {
        return getClientInfo(clientId, userId, ts, listener);
    }

    public Call<GroupDetailResp> queryCrm(String clientId, String userId, long ts, Response.ResponseListener listener) {
        return getClientInfo(clientId, userId, ts, listener);
    }

    /** The default persons of an app in a group (request 3872). */
    public void requestGroupInfo(String appType, String groupId, Response.ResponseListener listener) {
        enqueueRequest(server.getDefaultPersonList(appType, groupId), 3872, null, listener);
    }

    /** The clients of a group (request 3851). */
    public void queryList(String userId, String groupNumber, String type, boolean isValid,
                          Response.ResponseListener listener) {
        enqueueRequest(server.getClientListByGroupNumber(groupNumber, 0L), 3851,
                cacheKey(isValid, userId, buildListUrl(userId, groupNumber, type, null, null, null, null)), listener);
    }

    /** Saves meta values of a client's activity (request 3843). */
    public void sendMetaData(ArrayList<MetaData> metaDatas, String groupNumber, String userId,
                             Response.ResponseListener listener) {
        MetaRelationData data = new MetaRelationData();
        data.setMetaDatas(metaDatas);
        enqueueRequest(server.updateMetaDatas(data), 3843, null, listener);
    }

    public void postCustomMetaData(ArrayList<MetaData> metaDatas, String groupNumber, String userId,
                                   Response.ResponseListener listener) {
        sendMetaData(metaDatas, groupNumber, userId, listener);
    }

    public void requestDetail(String userId, String msgId, String type, boolean isValid,
                              Response.ResponseListener listener) {
        requestProjectDetailByMsgId(userId, msgId, type, isValid, listener);
    }

    /** Who carries out an app's category of work in a group (request 3876). */
    public void queryAppPersons(String groupId, String appCategoryId, Response.ResponseListener listener) {
        enqueueRequest(server.getAppExecutePersonV2(groupId, appCategoryId), 3876, null, listener);
    }
}

/*
 * Fetches a position list for a user and school and, when the reply succeeds, saves it to a file.
 * queryPositionList stores its arguments in a PositionParams attached to the Request. onResponse,
 * reached because the manager is handed to the proxy as a listener, reads them back under id
 * 10240, builds the file name and saves the reply.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PositionServer;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.ExtensionListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

public class PositionManager extends BaseManager implements Response.ResponseListener {

    private PositionServer positionServer;

    public PositionManager(Context context) {
        super(context);
        positionServer = createServer(PositionServer.class);
    }

    public static String buildFileName(String userId,String type,String schoolId,String groupId){
        // String.format prints a null argument as "null", so every slot is always present. For
        // example, user "7", no type, school "3" and group "a" give "position_file_7_null_3_a".
        return String.format("position_file_%s_%s_%s_%s",userId,type,schoolId,groupId);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()){
            case 10240:{
                BaseResp2 resp2 = (ExtensionListResp) response.getData();
                // The params are read only after the code check, so a failed or null reply never
                // touches them.
                if (resp2!=null && resp2.getCode() == 1){
                    PositionParams data = (PositionParams) request.getData();
                    String userId = data.getUserId();
                    String schoolId = data.getSchoolId();
                    String type = data.getType();
                    // The stored type fills the name's last slot while the second slot gets null.
                    // The type is also passed to saveToFile as its second argument.
                    String filename = buildFileName(userId, null, schoolId, type);
                    Utility.saveToFile(getContext(),type,filename,resp2);
                }
            }
        }
    }

    public void queryPositionList(String userId,String schoolId,String type,Response.ResponseListener responseListener){
        Request request = new Request();
        request.setRequestId(10240);
        PositionParams params = new PositionParams();
        params.setUserId(userId);
        params.setSchoolId(schoolId);
        params.setType(type);
        request.setData(params);
        // Only userId and schoolId are sent to the server; type serves only for the cache file.
        proxy.enqueue(positionServer.getPositionList(userId,schoolId),getContext(),request,this,responseListener);
    }

    public class PositionParams{
        private String userId;
        private String schoolId;
        private String type;

        public String getSchoolId() {
            return schoolId;
        }

        public String getUserId() {
            return userId;
        }

        public String getType() {
            return type;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}

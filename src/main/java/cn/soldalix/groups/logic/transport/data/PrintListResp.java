/*
 * Reply listing print devices. A single PrintDevice can be written to a JSON string and rebuilt
 * from one through JsonUtils. Both conversions print a stack trace and return null on failure.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class PrintListResp extends BaseResponse {
    private List<PrintDevice> prints;

    public List<PrintDevice> getPrints() {
        return prints;
    }

    public static class PrintDevice {
        private Long id;
        private String name;
        private String code;
        private String status;
        private String bindType;
        private Long bindId;
        private Long placeId;
        private Long schoolId;
        private String createTime;
        private String modifyTime;
        /**
         * isOnline is a string, like status and bindType, and has no getter here.
         */
        private String isOnline;

        public String getCode() {
            return code;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String toJson(){
            try {
                return JsonUtils.getGson().toJson(this);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }


        /**
         * Returns null when the text cannot be parsed, so a caller rebuilding a device must check
         * for null before calling getId or getName.
         */
        public static PrintDevice fromJson(String json){
            try {
                return JsonUtils.getGson().fromJson(json, PrintDevice.class);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
    }
}

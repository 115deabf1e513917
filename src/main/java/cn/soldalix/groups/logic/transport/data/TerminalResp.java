/*
 * Response that lists terminal devices: one vPos entry, one vBox entry, and lists of screens and
 * terminals, all of the nested TerminalInfo type. TerminalInfo is a public-field record of a
 * device's identity, category, place and school, network settings, model, and feature flags.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TerminalResp extends BaseResponse {
    public TerminalInfo vPos;
    public TerminalInfo vBox;
    public List<TerminalInfo> screens;
    public List<TerminalInfo> terminals;

    public static class TerminalInfo {
        public Long id;
        public String serialNumber;
        public String categoryId;
        public String categoryName;
        public String name;
        public Long placeId;
        public Long schoolId;
        public String type;
        public String macAddress;
        public String bluetooth;
        /**
         * This flag and the others like it are Strings rather than booleans, so the JSON text is
         * kept exactly as given and must be compared as text.
         */
        public String isAutoIp;
        public String ipAddress;
        public String netmask;
        public String gateway;
        public String dns1;
        public String dns2;
        public String version;
        public String orientation;
        public String isAttendance;
        public String isFaceDetect;
        public String modelType;
        public String modelName;
        public String isTakeMealModel;
        public String openDoorUser;
        public String openDoorUserName;
        public String attendanceTakePhoto;
        public String code;
        public String extension;
        public String residentPlaceName;
        public String isOnline;

        public TerminalInfo() {
        }

        /**
         * Builds an entry that holds only its id, with every other field null; the empty
         * constructor beside it keeps both ways of building an entry available.
         */
        public TerminalInfo(Long id) {
            this.id = id;
        }
    }
}

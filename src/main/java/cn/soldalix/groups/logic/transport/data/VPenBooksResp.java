package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VPenBooksResp extends BaseResponse {
    public String vPenBooks;

    public static class VPenBook {
        public String macAddress;
        public String vpenBookId;
        public String pages;
    }

    public static class VPenPage {
        public String fileId;
        public String vpenPageId;
    }
}

/*
 * Response that lists pen books, each keyed by a MAC address string and an integer id and holding
 * its pages, and each page names a file id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VPenBooksResp extends BaseResponse {
    public List<VPenBook> vPenBooks;

    public static class VPenBook {
        public String macAddress;
        public Integer vpenBookId;
        public List<VPenPage> pages;
    }

    public static class VPenPage {
        public String fileId;
        public Integer vpenPageId;
    }
}

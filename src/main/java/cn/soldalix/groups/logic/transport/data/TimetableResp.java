/*
 * Response made of timetable days, each holding its cells along with a time type, a date and a
 * week name.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TimetableResp extends BaseResponse {
    public List<TimetableResp.TimetableDay> days;

    public static class TimetableCell implements com.chad.library.adapter.base.entity.MultiItemEntity {
        public Integer mode;
        public Integer itemType;
        public TimetableResp.TimetableDay target;
        public String userId;
        public String status;
        public String modifyTime;
        public String avatar;
        public String userName;
        public String createTime;

        @Override
        public int getItemType() {
            // A null itemType becomes 0, because unboxing a null Integer would throw; the
            // multi-item adapter then treats such a cell as view type 0.
            return itemType == null ? 0 : itemType;
        }
    }

    public static class TimetableDay {
        public List<TimetableResp.TimetableCell> cells;
        public String timeType;
        public String date;
        public String weekName;
    }
}

/*
 * Holds a list of named periods, each with a start time, end time and count kept as text in public
 * fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseTablePeriodResp extends BaseResponse {

    public final class Data implements Serializable{
        public String name;
        public String startTime;
        public String endTime;
        public String count;
    }

    public ArrayList<Data> datas;
}

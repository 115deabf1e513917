/*
 * Holds an attendance response: a list of Wi-Fi entries and one attendance record.
 * WorkAttendanceWifi travels in an Android Parcel, and its Parcel constructor and writeToParcel
 * must handle the same seven fields in the same order, id first, then the six strings from
 * schoolId to method. WorkAttendance is a plain holder and is not parcelable.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttendanceInnerEntinty extends BaseResp2 {

    public List<WorkAttendanceWifi> workAttendanceWifis;
    public WorkAttendance workAttendance;

    public static class WorkAttendanceWifi implements Parcelable {

        public Long id;
        public String schoolId;
        public String groupId;
        public String wifiName;
        public String wifiAddr;
        public String createTime;
        public String method;

        public WorkAttendanceWifi() {
        }

        protected WorkAttendanceWifi(Parcel in) {
            // readValue pairs with writeValue below, which lets a null id come back as null.
            id = (Long) in.readValue(Long.class.getClassLoader());
            schoolId = in.readString();
            groupId = in.readString();
            wifiName = in.readString();
            wifiAddr = in.readString();
            createTime = in.readString();
            method = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must mirror the Parcel constructor; a new field goes at the same position
            // in both.
            dest.writeValue(id);
            dest.writeString(schoolId);
            dest.writeString(groupId);
            dest.writeString(wifiName);
            dest.writeString(wifiAddr);
            dest.writeString(createTime);
            dest.writeString(method);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static CREATOR to rebuild single instances and arrays from a
         * Parcel.
         */
        public static final Creator<WorkAttendanceWifi> CREATOR = new Creator<WorkAttendanceWifi>() {
            @Override
            public WorkAttendanceWifi createFromParcel(Parcel in) {
                return new WorkAttendanceWifi(in);
            }

            @Override
            public WorkAttendanceWifi[] newArray(int size) {
                return new WorkAttendanceWifi[size];
            }
        };
    }

    public static class WorkAttendance {

        public String id;
        public String remark;

    }


}

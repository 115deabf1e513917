/*
 * A reply with three lists: places, recordings and meta data. Each Place lists its Device entries,
 * which can travel between screens as Parcelables; DeviceItem pairs a stream address with a name,
 * and Recording holds one recording's place, length, start time, cover and push address.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EvroVexResp extends BaseResponse {
    public List<Place> visionPlaces;
    public List<Recording> recordings;
    public List<MetaData> metaDatas;

    /** A camera of a place; its edit screen gets and returns it in an intent. */
    public static class Device implements Parcelable {
        public String localAddress;
        public Integer sort;
        public String id;
        public String status;
        public String name;

        public Device() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other shifts every later field.
         */
        protected Device(Parcel in) {
            localAddress = in.readString();
            // sort is written with writeValue, which also records null, so a missing sort comes
            // back as null rather than 0.
            sort = (Integer) in.readValue(Integer.class.getClassLoader());
            id = in.readString();
            status = in.readString();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(localAddress);
            dest.writeValue(sort);
            dest.writeString(id);
            dest.writeString(status);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Android looks up this CREATOR field by name to rebuild a Device from a parcel.
         */
        public static final Creator<Device> CREATOR = new Creator<Device>() {
            @Override
            public Device createFromParcel(Parcel in) {
                return new Device(in);
            }

            @Override
            public Device[] newArray(int size) {
                return new Device[size];
            }
        };
    }

    /** A stream the console can show: its address and its name. */
    public static class DeviceItem {
        public String name;
        public String address;

        /**
         * Takes the address first and the name second, the reverse of the field order.
         */
        public DeviceItem(String address, String name) {
            this.address = address;
            this.name = name;
        }
    }

    public static class Place {
        public Long id;
        public Long placeId;
        public String name;
        public String screenAddress;
        public String streamingServerAddress;
        public String recordingServerAddress;
        public List<Device> devices;
        public String quality;
        public String schoolId;
        public String status;
        public String centralControlAddress;
    }

    public static class Recording {
        public String schoolId;
        public String groupId;
        public Long placeId;
        public Long duration;
        public String startTime;
        public String cover;
        public String pushUrl;
    }
}

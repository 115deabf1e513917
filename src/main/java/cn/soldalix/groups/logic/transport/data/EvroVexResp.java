package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class EvroVexResp extends BaseResponse {
    public List<Place> visionPlaces;
    public List<Recording> recordings;
    public List<MetaData> metaDatas;

    public static class Device {
        public String localAddress;
        public String sort;
        public String id;
        public String status;
        public String name;
    }

    public static class DeviceItem {
        public String name;
        public String address;
    }

    public static class Place {
        public String id;
        public String placeId;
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
        public String placeId;
        public String duration;
        public String startTime;
        public String cover;
        public String pushUrl;
    }
}

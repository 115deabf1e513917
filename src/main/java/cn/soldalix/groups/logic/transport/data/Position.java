/*
 * Location record with address, coordinates, name, range, type, accuracy and source. Every field
 * except the Long id is kept as a string.
 */
package cn.soldalix.groups.logic.transport.data;

public class Position extends BaseData {
    private static final String TAG = "Position";

    private Long id;

    private String address;

    /**
     * Longitude and latitude are stored as text, so callers must parse them before doing any
     * arithmetic.
     */
    private String longitude;

    private String latitude;

    private String createTime;

    private String msgId;

    private String name;

    private String range;

    private String type;

    /** The radius of the location fix in metres. */
    private String accuracy;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAddress() {
        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getRange() {
        return range;
    }

    public String getType() {
        return type;
    }

    public void setLatitude(String str) {
        this.latitude = str;
    }

    public void setLongitude(String str) {
        this.longitude = str;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setRange(String str) {
        this.range = str;
    }

    /**
     * Converts the float with String.valueOf, so 12.5f is stored as "12.5". The class has no
     * getter for this field.
     */
    public void setAccuracy(float accuracy) {
        this.accuracy = String.valueOf(accuracy);
    }

    public void setType(String str) {
        this.type = str;
    }
    private String source;

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}

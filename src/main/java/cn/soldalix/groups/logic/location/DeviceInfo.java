/*
 * Holds one location fix as DeviceScanner fills it: coordinates, accuracy radius, province, city,
 * district and an address string. DeviceScanner reuses a single instance across fixes, so a
 * listener that keeps the reference sees later fixes overwrite earlier values.
 */
package cn.soldalix.groups.logic.location;

public class DeviceInfo {
    private String city;

    /**
     * Either the client's full address string or the joined city, district, street and number
     * parts, chosen by DeviceScanner's full-address flag.
     */
    private String address;

    /**
     * Longitude and latitude come from a location client configured for bd09ll coordinates.
     */
    private double longitude;

    private double latitude;

    /** The radius of the fix in metres. */
    private float accuracy;


    private String district;

    private String province;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStreetNumber(String streetNumber) {
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        // Prints only the coordinates, longitude first, e.g. longitude 116.4 and latitude 39.9
        // give {116.4,39.9}.
        return "{" + longitude + "," + latitude + "}";
    }

    public void setCityCode(String cityCode) {
    }

    public void setStreet(String street) {
    }

    public void setLocationType(int type) {
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

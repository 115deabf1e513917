/*
 * Writes a place into a Parcel and reads it back. writeToParcel writes longitude, latitude,
 * address and name, then one flag byte, and then the LatLng's latitude and longitude only when a
 * LatLng is set. The Parcel constructor, reached through CREATOR, reads the same values in the
 * same order.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * A place on the map: its coordinates, name and address. The screens hand it on in a Bundle.
 */
public class Location implements Parcelable {
    private double longitude;
    private double latitude;
    private String address;
    private String name;
    /**
     * Kept apart from the two doubles above. setLatLng and the coordinate setters each leave the
     * other untouched, so the two can hold different places.
     */
    private LatLng latLng;

    public Location() {
    }

    /**
     * The reads must mirror writeToParcel step for step; a field added on one side only would
     * shift every later read.
     */
    protected Location(Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
        address = in.readString();
        name = in.readString();
        // The flag byte says whether a LatLng follows: 0 leaves latLng null, so a null LatLng
        // comes back as null after the round trip.
        if (in.readByte() != 0) {
            double lat = in.readDouble();
            double lng = in.readDouble();
            latLng = new LatLng(lat, lng);
        }
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeByte((byte) (latLng != null ? 1 : 0));
        if (latLng != null) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}

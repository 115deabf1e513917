// Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves.
package com.baidu.mapapi.search.geocode;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    LatLng location;
    String address;
    private final AddressComponent addressDetail = new AddressComponent();
    private final List<PoiInfo> poiList = new ArrayList<>();

    public static class AddressComponent implements Parcelable {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
        public String countryName;
        public int adcode;

        public AddressComponent() {
        }

        protected AddressComponent(Parcel in) {
            province = in.readString();
            city = in.readString();
            district = in.readString();
            street = in.readString();
            streetNumber = in.readString();
            countryName = in.readString();
            adcode = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(province);
            dest.writeString(city);
            dest.writeString(district);
            dest.writeString(street);
            dest.writeString(streetNumber);
            dest.writeString(countryName);
            dest.writeInt(adcode);
        }

        public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
            @Override
            public AddressComponent createFromParcel(Parcel in) {
                return new AddressComponent(in);
            }

            @Override
            public AddressComponent[] newArray(int size) {
                return new AddressComponent[size];
            }
        };
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    /**
     * Gives the full address in this stub, while the SDK gives a description of the spot relative
     * to nearby places.
     */
    public String getSematicDescription() {
        return address;
    }
}

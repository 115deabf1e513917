// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
package com.baidu.location;

/** The parts of an address; all null when the location has none. */
public final class Address {
    public final String address;
    public final String country;
    public final String province;
    public final String city;
    public final String cityCode;
    public final String district;
    public final String street;
    public final String streetNumber;

    Address(String address, String country, String province, String city, String cityCode, String district,
            String street, String streetNumber) {
        this.address = address;
        this.country = country;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
    }
}

/*
 * Stand-in for the Baidu location SDK, which no registry serves: one fix and its address. A new BDLocation has no
 * data yet (0 / 0, no address); LocationClient fills it from Android's Location and Geocoder Address.
 */
package com.baidu.location;

public class BDLocation {
    double longitude, latitude;
    String country, province, city, district, town, street;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTown() {
        return town;
    }

    public String getStreet() {
        return street;
    }
}

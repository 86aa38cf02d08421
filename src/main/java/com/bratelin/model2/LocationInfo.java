/*
 * Holds one place in a location list: a name, a fuller address and latitude and longitude as
 * doubles, or else a bare entry that marks the device's own position. The two constructors fill
 * separate fields. current has no getter or setter here, so it is fixed when the object is made.
 */
package com.bratelin.model2;

import java.io.Serializable;

/**
 * A place picked on the map: its name (address), full address and coordinates. "current" marks
 * the entry for where the device is.
 */
public class LocationInfo implements Serializable {
    private boolean current;
    private String address;
    private String addressDetail;
    private double latitude;
    private double longitude;

    /**
     * Address fields stay null and the coordinates stay 0.0 until the setters run.
     */
    public LocationInfo(boolean current) {
        this.current = current;
    }

    /**
     * current stays false for any place built from an address and coordinates.
     */
    public LocationInfo(String address, String addressDetail, double latitude, double longitude) {
        this.address = address;
        this.addressDetail = addressDetail;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}

/*
 * Wraps a picked location for the page callback; the fields are package-private, set only by
 * constructors and read here only by toString.
 */
package com.bratelin.jsbridge.model;

import java.io.Serializable;

public class MapCallbackResult implements ICallBackResult {
    Location location;

    @Override
    public String toString() {
        return "MapCallbackResult{" +
                "location=" + location +
                '}';
    }

    public MapCallbackResult(Location location) {
        this.location = location;
    }

    public static class Location implements Serializable {
        String name;
        String address;
        double distance;
        double lat;
        double lng;

        /**
         * No distance is passed in, so distance stays 0.0 and toString prints it as 0.0.
         */
        public Location(String name, String address, double lat, double lng) {
            this.lng = lng;
            this.name = name;
            this.address = address;
            this.lat = lat;
        }

        @Override
        public String toString() {
            return "Location{" +
                    "name='" + name + '\'' +
                    ", address='" + address + '\'' +
                    ", distance=" + distance +
                    ", lat=" + lat +
                    ", lng=" + lng +
                    '}';
        }
    }
}

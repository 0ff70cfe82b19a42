/*
 * Plain string holder for one location report, which Gson turns into the cached and posted JSON.
 */
package com.lannovel.tms.location.model;

public class LocationRequestModel {
    public String userId;
    public Location location;
    public String timestamp;

    public static class Location {
        public String lat;
        public String lon;
    }
}

/*
 * Plain holder for one place-search hit: a title, its country and its coordinates. Latitude and
 * longitude stay strings exactly as set, and nothing here parses them or checks their range, so
 * callers must convert them.
 */
package com.yb.loc.model;

public class SearchResult {

    private String title;
    private String country;
    private String latitude;
    private String longitude;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}

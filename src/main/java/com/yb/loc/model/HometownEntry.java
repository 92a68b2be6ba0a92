/*
 * Mutable holder for one user's hometown post: who posted it, the place name and address, a
 * street-view link and any number of poster image links. Fields start null until their setters
 * run, while posterUrls starts as an empty list and grows only through addPosterUrl.
 */
package com.yb.loc.model;

import java.util.ArrayList;
import java.util.List;

public class HometownEntry {

    private int id;
    private String userName;
    private String avatarUrl;
    private String placeName;
    private String address;
    private String streetViewUrl;
    /**
     * getPosterUrls returns this same list, not a copy, so changes a caller makes to it show up in
     * the entry.
     */
    private List<String> posterUrls = new ArrayList<String>();

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStreetViewUrl() {
        return streetViewUrl;
    }

    public void setStreetViewUrl(String streetViewUrl) {
        this.streetViewUrl = streetViewUrl;
    }

    public List<String> getPosterUrls() {
        return posterUrls;
    }

    public void addPosterUrl(String posterUrl) {
        posterUrls.add(posterUrl);
    }
}

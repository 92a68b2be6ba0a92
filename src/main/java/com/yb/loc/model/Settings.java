/*
 * Mutable bag of request settings: an on/off switch, a paging position and size, and connection
 * and locale strings. Nothing checks the values, so the page numbers start at 0 and the strings at
 * null until they are set.
 */
package com.yb.loc.model;

public class Settings {

    private boolean enabled;
    /**
     * No bound is enforced, so a page size of 0 or a negative index is stored as given.
     */
    private int pageSize;
    private int pageIndex;
    private String baseUrl;
    private String token;
    private String userAgent;
    private String language;
    private String region;
    private String timezone;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Always the opposite of isEnabled, so a freshly built object reads as disabled.
     */
    public boolean isDisabled() {
        return !enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}

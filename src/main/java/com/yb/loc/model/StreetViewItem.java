/*
 * One street-view entry: a title, a poster image link and the view's own link, plus an id that can
 * only be set here; all start null or 0.
 */
package com.yb.loc.model;

public class StreetViewItem {

    private int id;
    private String title;
    private String posterUrl;
    private String url;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Holds one titled collection with a description and its image links, numbered by id. imageUrls
 * starts empty and grows through addImageUrl, and getImageUrls hands out that same list, so a
 * caller's edits change the collection.
 */
package com.yb.loc.model;

import java.util.ArrayList;
import java.util.List;

public class StateCollection {

    private int id;
    private String title;
    private String description;
    private List<String> imageUrls = new ArrayList<String>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void addImageUrl(String imageUrl) {
        imageUrls.add(imageUrl);
    }
}

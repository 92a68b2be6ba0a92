package com.yb.loc.model;

import java.util.ArrayList;
import java.util.List;

public class Feedback {

    private int rating;
    private String comment;
    private String contact;
    private List<String> attachments = new ArrayList<String>();

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public void addAttachment(String attachment) {
        attachments.add(attachment);
    }
}

/*
 * Plain serializable holder for an image's host, file id and three link strings, with one getter
 * and setter per field and no other logic. No serialVersionUID is declared, so Java derives one
 * from the class shape.
 */
package com.bratelin.model;

import java.io.Serializable;

public class UserImage implements Serializable {

    private String hostedBy;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int fileId;
    private String permaLink;
    private String thumbnailLink;
    private String link;

    public String getHostedBy() {
        return hostedBy;
    }

    public void setHostedBy(String hostedBy) {
        this.hostedBy = hostedBy;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getPermaLink() {
        return permaLink;
    }

    public void setPermaLink(String permaLink) {
        this.permaLink = permaLink;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

}

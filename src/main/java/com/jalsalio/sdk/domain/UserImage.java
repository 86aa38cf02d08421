package com.jalsalio.sdk.domain;

import java.io.Serializable;

/**
 * Domain class for containing data about a user's images
 */
public class UserImage implements Serializable {

    /** Who hosts the <code>UserImage</code> {@link String} */
    private String hostedBy;

    /** The file id */
    private int fileId;

    /** The permalink {@link String} */
    private String permaLink;

    /** The thumbnail link {@link String} */
    private String thumbnailLink;

    /** The link of the image {@link String} */
    private String link;

    /**
     * Gets the {@link String} value for who is hosting this {@link UserImage}.
     * 
     * @return A {@link String} value for who is hosting this {@link UserImage}.
     */
    public String getHostedBy() {
        // The String getters return whatever was last stored, and the setters accept null. Any of
        // these links may therefore be null.
        return hostedBy;
    }

    /**
     * Sets the {@link String} value for who is hosting this {@link UserImage}.
     * 
     * @param hostedBy A {@link String} value for who is hosting this
     *            {@link UserImage}
     */
    public void setHostedBy(String hostedBy) {
        this.hostedBy = hostedBy;
    }

    /**
     * Gets the file id for the {@link UserImage}.
     * 
     * @return The file id as an int value.
     */
    public int getFileId() {
        // fileId is a primitive int, so an image with no file id reads 0, never null.
        return fileId;
    }

    /**
     * Sets the file id for the {@link UserImage}.
     * 
     * @param fileId The int value of the {@link UserImage} file id.
     */
    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    /**
     * Gets the permanent {@link String} link for the {@link UserImage}.
     * 
     * @return The permanent {@link String} link for the {@link UserImage}.
     */
    public String getPermaLink() {
        return permaLink;
    }

    /**
     * Sets the permanent {@link String} link for the {@link UserImage}.
     * 
     * @param permaLink The {@link String} link for the {@link UserImage}.
     */
    public void setPermaLink(String permaLink) {
        this.permaLink = permaLink;
    }

    /**
     * Gets the {@link String} link for the image thumbnail.
     * 
     * @return The {@link String} link to the image thumbnail.
     */
    public String getThumbnailLink() {
        return thumbnailLink;
    }

    /**
     * Sets the {@link String} link for the image thumbnail.
     * 
     * @param thumbnailLink The {@link String} link to the image thumbnail.
     */
    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
    }

    /**
     * Gets the link to the {@link UserImage}.
     * 
     * @return The {@link String} link to the {@link UserImage}.
     */
    public String getLink() {
        return link;
    }

    /**
     * Sets the link to the {@link UserImage}.
     * 
     * @param link The {@link String} link to the {@link UserImage}.
     */
    public void setLink(String link) {
        this.link = link;
    }

}

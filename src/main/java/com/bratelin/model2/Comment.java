/*
 * Holds one comment's id, content, author, files and creation time. Only the three string-form
 * fields have setters; the rest have getters alone.
 */
package com.bratelin.model2;

import java.util.List;

public class Comment {

    private int commentId;

    private String content;

    private User createdBy;

    /**
     * Each attachment uses the nested File type of ItemStream.
     */
    private List<ItemStream.File> files;

    private String createdOn;

    /**
     * fileString, createdByString and createdOnLong are kept apart from files, createdBy and
     * createdOn. Setting one never updates its counterpart.
     */
    private String fileString;

    private String createdByString;

    private String createdOnLong;

    public int getCommentId() {
        return commentId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getContent() {
        return content;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public List<ItemStream.File> getFiles() {
        return files;
    }

    public String getFileString() {
        return fileString;
    }

    public String getCreatedByString() {
        return createdByString;
    }

    public String getCreatedOnLong() {
        return createdOnLong;
    }

    public void setFileString(String fileString) {
        this.fileString = fileString;
    }

    public void setCreatedByString(String createdByString) {
        this.createdByString = createdByString;
    }

    public void setCreatedOnLong(String createdOnLong) {
        this.createdOnLong = createdOnLong;
    }

    /**
     * Static, so it can be created without a Comment instance; it carries only the content text.
     */
    public static class Pushable {
        private String content;


        public String getContent() {
            return content;
        }

        public void setContent(String value) {
            this.content = value;
        }
    }
}

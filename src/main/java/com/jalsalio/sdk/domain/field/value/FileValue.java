package com.jalsalio.sdk.domain.field.value;

import com.bratelin.model2.ChatAttachment;
import com.bratelin.model2.User;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.domain.File;

import bratelin.api.file.FileResult;

import java.util.HashMap;

public final class FileValue extends AbstractValue {
    /**
     * Upload states: failed -1, normal 0, succeeded 1, prepared 2, in progress 3. A new value
     * starts as normal.
     */
    public final static int STATUS_UPLOAD_FAILED = -1;
    public final static int STATUS_NORMAL = 0;
    public final static int STATUS_UPLOAD_SUCCEED = 1;
    public final static int STATUS_UPLOAD_PREPARED = 2;
    public final static int STATUS_UPLOAD_PROGRESSING = 3;
    private String localLink = null;
    private int status = STATUS_NORMAL;
    /**
     * The file value is an instance of file domain object.
     */
    private final File value;
    /**
     * This field is kept apart from value's id. equals and getPushData read the id from value, not
     * from here.
     */
    private Long fileId;

    public String getLocalLink() {
        return localLink;
    }

    public void setLocalLink(String localLink) {
        this.localLink = localLink;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FileResult.LinkBean getLink() {
        return link;
    }

    public void setLink(FileResult.LinkBean link) {
        this.link = link;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    private String name = null;
    private FileResult.LinkBean link;
    private Integer size = null;
    private String createdOn;
    private User createdBy;

    /**
     * Both this field and the file object get the id here.
     */
    public FileValue(long fileId) {
        this.fileId = fileId;
        this.value = new com.jalsalio.sdk.domain.File(fileId);
    }

    /**
     * Only the file object receives the attachment's id. The fileId field stays null until
     * setFileId is called.
     */
    public FileValue(ChatAttachment chatAttachment) {
        this.value = new com.jalsalio.sdk.domain.File(Long.valueOf(chatAttachment.getFileId()), chatAttachment.getSize(), null, null, null, chatAttachment.getLocalLink(), null,
                null, chatAttachment.getName(), chatAttachment.getPermalink(), chatAttachment
                .getSourceLink(), chatAttachment.getThumbnailLink(), HBUtils.convertTimeStampToDate(chatAttachment
                .getCreatedOn()), chatAttachment.getToken());
    }

    /**
     * Instantiate the object with a file domain object to store.
     *
     * @param value A valid file domain object.
     */
    public FileValue(File value) {
        super();

        this.value = value;
    }

    /**
     * Determine if the argument object equals this one.
     *
     * @param object The object to match.
     * @return True if both hold files with the same file id, false otherwise.
     */
    @Override
    public boolean equals(Object object) {
        boolean equal = false;

        if (object instanceof FileValue) {
            FileValue other = (FileValue) object;
            // If either side holds no file, the result is false. This holds even when both sides
            // hold none.
            equal = (other.value != null && value != null && other.value.getFileId().equals(value.getFileId()));
        }

        return equal;
    }

    /**
     * Convert this instance to a Map holding the id of the
     * internal file.
     *
     * @return The Map representing this domain object, or null if there is no valid file id.
     */
    @Override
    public HashMap<String, Object> getPushData() {
        HashMap<String, Object> data = null;

        if (value != null) {
            long id = value.getFileId();

            // An id of zero or below counts as no file, so the method returns null instead of an
            // empty map.
            if (id > 0) {
                data = new HashMap<>();
                data.put("value", id);
            }
        }

        return data;
    }

    /**
     * Return the hash value matching the internal file domain value
     * or zero, if no file is linked.
     *
     * @return The hash value of the file domain value.
     */
    @Override
    public int hashCode() {
        // The hash comes from the file object itself, not from its id.
        return (value != null) ? value.hashCode() : 0;
    }

    /**
     * An accessor method for the file instance.
     *
     * @return The file instance, if any.
     */
    public File getValue() {
        return value;
    }
}

/*
 * Holds one chat attachment's links, file details, media size and owning ids, plus an upload
 * state. The fifteen-argument constructor sets every field except the session, the DAO and
 * attachStatus, so attachStatus is null until setAttachStatus runs. setDaoSession must run before
 * update, because update writes through the DAO that setDaoSession takes from the session and
 * throws DaoException while that DAO is null. The session and DAO are transient, so a copy rebuilt
 * by Java deserialization has no DAO and must be given a session again before update.
 */
package com.bratelin.model2;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.ChatAttachmentDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * A file attached in a chat, stored by ChatAttachmentDao; attachStatus tracks its upload and is
 * not stored.
 */
public class ChatAttachment implements Serializable {

    /**
     * The progress of an upload, kept only in memory: none of the constructors sets it.
     */
    public enum AttachStatus {
        LOADING, FINISH, FAILED
    }

    /**
     * Transient, like myDao, so Java serialization drops both; after deserialization myDao is null
     * and update throws until setDaoSession is called again.
     */
    private transient DaoSession daoSession;
    private transient ChatAttachmentDao myDao;
    /**
     * Boxed, so it can be null, unlike width, height and size.
     */
    private Long id;
    private String fileId;
    private String permalink;
    private String thumbnailLink;
    private String localLink;
    private String sourceLink;
    private String token;
    private String name;
    /**
     * Primitive ints, so width, height and size read 0 when the constructor or a setter never gave
     * them a value.
     */
    private int width;
    private int height;
    private int size;
    /**
     * Boxed, so a missing duration stays null rather than 0.
     */
    private Long duration;
    private Long createdOn;
    private String sId;
    private String mId;
    private AttachStatus attachStatus;

    public ChatAttachment() {
    }

    /**
     * Takes every field in declaration order from id to mId; attachStatus is not among them.
     */
    public ChatAttachment(Long id, String fileId, String permalink, String thumbnailLink, String localLink,
                          String sourceLink, String token, String name, int width, int height, int size,
                          Long duration, Long createdOn, String sId, String mId) {
        this.id = id;
        this.fileId = fileId;
        this.permalink = permalink;
        this.thumbnailLink = thumbnailLink;
        this.localLink = localLink;
        this.sourceLink = sourceLink;
        this.token = token;
        this.name = name;
        this.width = width;
        this.height = height;
        this.size = size;
        this.duration = duration;
        this.createdOn = createdOn;
        this.sId = sId;
        this.mId = mId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
    }

    public String getLocalLink() {
        return localLink;
    }

    public void setLocalLink(String localLink) {
        this.localLink = localLink;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Long createdOn) {
        this.createdOn = createdOn;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public AttachStatus getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(AttachStatus attachStatus) {
        this.attachStatus = attachStatus;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which leaves the entity detached, so a later update
        // throws.
        myDao = daoSession != null ? daoSession.getChatAttachmentDao() : null;
    }

    public void update() {
        // Fails with a clear DaoException instead of a NullPointerException when no session was
        // attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current values of this object through the attached DAO.
        myDao.update(this);
    }
}

/*
 * Holds one space's data for storage through a greenDAO SpaceDao and for Java serialization.
 * Several structured values are kept in two forms: a string (rightsString, coverImageString,
 * coverCropString, appIdStrings) and a parsed object. The getters for the object forms parse the
 * string through JsonParser on first use and cache the result, while getCoverImageString and
 * getCoverCropString go the other way and serialize the object when only it is set. Setting one
 * form never updates the other, so a cached value on either side keeps being returned until it is
 * replaced directly. Equality is decided by spaceId alone, and delete, update and refresh work
 * only after setDaoSession has attached a DAO.
 */
package com.bratelin.model2;

import android.text.TextUtils;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.SpaceDao;
import com.jalsalio.sdk.JsonParser;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Space implements Serializable {
    private Long id;//自增长键值

    private int spaceId;//空间id

    private String type;//空间类型

    private String name;//空间名字

    @Deprecated
    private boolean allowInvite;//是否允许邀请

    private int memberNumber;//成员数量

    /**
     * Filled lazily from rightsString by getRights; stays null while that string is null or empty,
     * or when it parses to nothing or to an empty array.
     */
    private List<String> rights;//空间身份的权限

    /**
     * No getter here parses createdByString, so this is set only through setCreatedBy.
     */
    private User createdBy;//创建人

    private String createdOn;//创建时间,字符串

    /**
     * Kept separately from the createdOn string; nothing in this class converts one into the
     * other, and the full constructor takes only this long form.
     */
    private long createdOnLong;

    private String rightsString;//空间身份的权限
    private String createdByString;

    private String inviteCode;//邀请码
    private boolean allowInviteCode;//是否开启邀请码
    private String vipExpired;
    private int companyId;//企业id
    private String companyName;//企业名称

    private int recordMemberNumber;//数据成员数量
    private String coverBackgroundColor;//背景颜色
    private String coverNameColor;//空间名字颜色
    private String coverCropString;
    /**
     * Parsed from coverCropString by getCoverCrop; getCoverCropString serializes it back when the
     * string is null.
     */
    private CoverCrop coverCrop;

    private boolean hiddenSpaceMember;
    private int createdById;


    private String coverImageString;
    /**
     * Parsed from coverImageString by getCoverImage; getCoverImageString serializes it back when
     * the string is null.
     */
    private SpaceCoverImage coverImage;

    private int storageSize;

    private int storageSizeLimit;
    private int memberNumberLimit;

    private int sordId;

    private String appIdStrings;
    /**
     * Built from appIdStrings by getApp_ids with Arrays.asList, so it is fixed-size and add or
     * remove on it throws UnsupportedOperationException.
     */
    private List<Long> app_ids;

    /** Used for active entity operations. */
    private transient SpaceDao myDao;
    /**
     * Both DAO fields are transient, so Java serialization drops them and a deserialized Space is
     * detached. This session is stored, but only myDao is used by the methods here.
     */
    private transient DaoSession daoSession;

    /**
     * Takes only the column-style values; rights, createdBy, createdOn, coverImage, coverCrop and
     * app_ids stay null and are rebuilt on demand by their getters where one parses. The parameter
     * order does not follow the field order (createdById comes before createdOnLong, type after
     * allowInviteCode), so positional calls must follow this signature exactly.
     */
    public Space(Long id, int spaceId, String name, boolean allowInvite, int memberNumber,
            int createdById, long createdOnLong, String rightsString,
            String createdByString, String inviteCode, boolean allowInviteCode,
            String type, String vipExpired, String coverImageString,
            int storageSize, int storageSizeLimit, int memberNumberLimit,
            String coverBackgroundColor, String coverNameColor,
            String coverCropString, String appIdStrings, int sordId,
            int companyId, String companyName, int recordMemberNumber,
            boolean hiddenSpaceMember) {
        this.id = id;
        this.spaceId = spaceId;
        this.name = name;
        this.allowInvite = allowInvite;
        this.memberNumber = memberNumber;
        this.createdById = createdById;
        this.createdOnLong = createdOnLong;
        this.rightsString = rightsString;
        this.createdByString = createdByString;
        this.inviteCode = inviteCode;
        this.allowInviteCode = allowInviteCode;
        this.vipExpired = vipExpired;
        this.type = type;
        this.coverImageString = coverImageString;
        this.storageSize = storageSize;
        this.storageSizeLimit = storageSizeLimit;
        this.memberNumberLimit = memberNumberLimit;
        this.coverBackgroundColor = coverBackgroundColor;
        this.coverNameColor = coverNameColor;
        this.coverCropString = coverCropString;
        this.appIdStrings = appIdStrings;
        this.sordId = sordId;
        this.companyId = companyId;
        this.companyName = companyName;
        this.recordMemberNumber = recordMemberNumber;
        this.hiddenSpaceMember = hiddenSpaceMember;
    }

    /**
     * Every field keeps its default, so spaceId is 0 and any two instances left this way compare
     * equal.
     */
    public Space() {
    }


    public Space(int spaceId) {
        this.spaceId = spaceId;
    }

    public Space(int spaceId, String spaceName) {
        this.spaceId = spaceId;
        this.name = spaceName;
    }

    /**
     * Only spaceId is compared, so Space(5) built from an id alone equals a fully loaded space
     * whose spaceId is 5. The exact class check means a subclass instance never equals a plain
     * Space.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Space space = (Space) o;
        return spaceId == space.spaceId;
    }

    /**
     * Returning spaceId keeps the hash consistent with equals, which compares nothing else.
     */
    @Override
    public int hashCode() {
        return spaceId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(int spaceId) {
        this.spaceId = spaceId;
    }


    public int getSordId() {
        return sordId;
    }

    public void setSordId(int weight) {
        this.sordId = weight;
    }

    public String getAppIdStrings() {
        return appIdStrings;
    }

    public void setAppIdStrings(String app_idStrings) {
        this.appIdStrings = app_idStrings;
    }

    public String getName() {
        return name;
    }

    /**
     * Parses appIdStrings once and caches the list. A null or empty string, or a null parse
     * result, returns null and leaves the cache empty, so the parse is tried again on the next
     * call. A parsed empty array is cached as an empty list. For the JSON array "[3,7]" the result
     * is the list 3, 7, and a later setAppIdStrings does not replace an already cached list.
     */
    public List<Long> getApp_ids() {
        if (app_ids == null) {
            if (!TextUtils.isEmpty(appIdStrings)) {
                Long[] array = JsonParser.fromJson(appIdStrings, Long[].class);
                if (array != null) {
                    app_ids = Arrays.asList(array);
                }
            }
        }
        return app_ids;
    }

    /**
     * Replaces only the cached list; appIdStrings keeps its previous text.
     */
    public void setApp_ids(List<Long> app_ids) {
        this.app_ids = app_ids;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Deprecated
    public boolean isAllowInvite() {
        return allowInvite;
    }

    public void setAllowInvite(boolean allowInvite) {
        this.allowInvite = allowInvite;
    }

    /**
     * The null check and the isEmpty check both end by returning the still-null cache. Unlike
     * getApp_ids, an array with no entries is not cached, so "[]" yields null and is parsed again
     * on every call.
     */
    public List<String> getRights() {
        if (rights == null) {
            if (rightsString == null) {
                return rights;
            }
            if (!TextUtils.isEmpty(rightsString)) {
                String[] array = JsonParser.fromJson(rightsString, String[].class);
                if (array != null && array.length > 0) {
                    rights = Arrays.asList(array);
                }
            }
        }
        return rights;
    }

    /**
     * Replaces only the list; rightsString is left as it was.
     */
    public void setRights(List<String> rights) {
        this.rights = rights;
    }

    public int getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(int memberNumber) {
        this.memberNumber = memberNumber;
    }

    public int getRecordMemberNumber() {
        return recordMemberNumber;
    }

    public void setRecordMemberNumber(int recordMemberNumber) {
        this.recordMemberNumber = recordMemberNumber;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }


    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public int getCreatedById() {
        return createdById;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public long getCreatedOnLong() {
        return createdOnLong;
    }

    public void setCreatedOnLong(long createdOnLong) {
        this.createdOnLong = createdOnLong;
    }

    public String getRightsString() {
        return rightsString;
    }

    public void setRightsString(String rightsString) {
        this.rightsString = rightsString;
    }

    public String getCreatedByString() {
        return createdByString;
    }

    public void setCreatedByString(String createdByString) {
        this.createdByString = createdByString;
    }




    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public boolean isAllowInviteCode() {
        return allowInviteCode;
    }

    public void setAllowInviteCode(boolean allowInviteCode) {
        this.allowInviteCode = allowInviteCode;
    }

    public String getVipExpired() {
        return vipExpired;
    }

    public void setVipExpired(String vipExpired) {
        this.vipExpired = vipExpired;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Any non-null string, even an empty one, is passed to JsonParser. A null parse result is not
     * cached, so the parse repeats on later calls.
     */
    public SpaceCoverImage getCoverImage() {
        if (coverImage == null) {
            if (coverImageString == null) {
                return coverImage;
            }
            coverImage = JsonParser.fromJson(coverImageString, SpaceCoverImage.class);
        }
        return coverImage;
    }

    /**
     * 设置空间头像
     *
     * @param coverSourceImage
     */
    public void setCoverImage(SpaceCoverImage coverSourceImage) {
        // Replaces only the object. coverImageString keeps its previous value, and
        // getCoverImageString serializes this object only while that string is still null.
        coverImage = coverSourceImage;
    }

    /**
     * Reverse of getCoverImage: when the string is null and an object is set, it serializes the
     * object with JsonParser.toJson and caches the text. Once the string is non-null it is
     * returned as is, even if setCoverImage has since replaced the object.
     */
    public String getCoverImageString() {
        if (coverImageString == null) {
            if (coverImage == null) {
                return coverImageString;
            }
            if (coverImage != null) {
                coverImageString = JsonParser.toJson(coverImage);
            }
        }
        return coverImageString;
    }

    /**
     * 设置空间头像
     *
     * @param coverSourceImage
     */
    public void setCoverImageString(String coverSourceImage) {
        // Replaces only the string; an already cached coverImage object keeps being returned by
        // getCoverImage.
        coverImageString = coverSourceImage;
    }

    /**
     * Same pattern as getCoverImage: parse on first use, cache a non-null result, and retry when
     * the parse gives null.
     */
    public CoverCrop getCoverCrop() {
         if (coverCrop == null) {
             if (coverCropString == null) {
                 return coverCrop;
             }
             coverCrop = JsonParser.fromJson(coverCropString, CoverCrop.class);
         }
         return coverCrop;
    }

    /**
     * Replaces only the object; coverCropString keeps its previous value.
     */
    public void setCoverCrop(CoverCrop coverCrop) {
        this.coverCrop = coverCrop;
    }

    /**
     * Serializes coverCrop only while the string is null; after that the cached text is returned
     * unchanged.
     */
    public String getCoverCropString() {
        if (coverCropString == null) {
            if (coverCrop == null) {
                return coverCropString;
            }
            if (coverCrop != null) {
                coverCropString = JsonParser.toJson(coverCrop);
            }
        }
        return coverCropString;
    }

    /**
     * Replaces only the string; a cached coverCrop object is still returned by getCoverCrop.
     */
    public void setCoverCropString(String coverCropString) {
        this.coverCropString = coverCropString;
    }

    public int getStorageSize() {
        return storageSize;
    }

    public void setStorageSize(int storageSize) {
        this.storageSize = storageSize;
    }

    public int getStorageSizeLimit() {
        return storageSizeLimit;
    }

    public void setStorageSizeLimit(int storageSizeLimit) {
        this.storageSizeLimit = storageSizeLimit;
    }

    public int getMemberNumberLimit() {
        return memberNumberLimit;
    }

    public void setMemberNumberLimit(int memberNumberLimit) {
        this.memberNumberLimit = memberNumberLimit;
    }

    public String getCoverNameColor() {
        return coverNameColor;
    }

    public void setCoverNameColor(String coverNameColor) {
        this.coverNameColor = coverNameColor;
    }

    public String getCoverBackgroundColor() {
        return coverBackgroundColor;
    }

    public void setCoverBackgroundColor(String coverBackgroundColor) {
        this.coverBackgroundColor = coverBackgroundColor;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }


    public boolean isHiddenSpaceMember() {
        return hiddenSpaceMember;
    }

    public void setHiddenSpaceMember(boolean hiddenSpaceMember) {
        this.hiddenSpaceMember = hiddenSpaceMember;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and delete, update and refresh then
        // throw.
        myDao = daoSession != null ? daoSession.getSpaceDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // A detached entity raises DaoException here rather than a NullPointerException from the
        // call below.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Same detached check as delete; the row is matched by this entity's key.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites this object's persisted fields with the values in its stored row.
        myDao.refresh(this);
    }

}

/*
 * Contact record stored through a ContactDao, with an invitation state. The numeric state is kept
 * twice: as statusStr and as the Status enum. The full constructor and setStatusStr derive status
 * from the string through Status.search, and setStatus writes the enum's id back into the string.
 * Equality and hashing depend only on phone. delete, update and refresh work only after
 * setDaoSession has attached a DAO.
 */
package com.bratelin.model2;

import android.text.TextUtils;

import com.bratelin.R;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.ContactDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class ContactsModel implements Serializable,Cloneable{

    private Long id;
    private String name;
    private String phone;
    private String avatar;
    private String pinyin;
    private String firstLetter;
    private String statusStr;//对应Status的id
    private int inviteTime;
    /**
     * Kept in step with statusStr only by the full constructor, setStatusStr and setStatus. The
     * other constructors leave both null.
     */
    private  Status status;
    public ContactsModel(long id, String name, String phone, String avatar, String pinyin,
            String firstLetter, String statusStr, int inviteTime) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.avatar = avatar;
        this.pinyin = pinyin;
        this.firstLetter = firstLetter;
        this.statusStr = statusStr;
        // A non-numeric statusStr makes Integer.parseInt inside search throw NumberFormatException
        // here. An unknown number, for example "9", leaves status null.
        status = Status.search(statusStr);
        this.inviteTime = inviteTime;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
        status = Status.search(statusStr);
    }

    /**
     * Null for instances built by constructors that leave id null.
     */
    public Long getId() {
        return id;
    }

    /**
     * The long argument is autoboxed into the Long field, so after this call getId never returns
     * null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public ContactsModel() {
    }

    /**
     * Leaves id, statusStr and status null and inviteTime at 0.
     */
    public ContactsModel( String name, String phone, String firstLetter, String pinyin) {
        this.name = name;
        this.phone = phone;
        this.firstLetter = firstLetter;
        this.pinyin = pinyin;
    }

    public ContactsModel(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public ContactsModel(String phone, long id) {
        this.phone = phone;
        this.id = id;
    }

    public Status getStatus() {
        return status;
    }

    public int getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(int inviteTime) {
        this.inviteTime = inviteTime;
    }

    /**
     * Passing null clears status but keeps the old statusStr. For example, with statusStr "2",
     * setStatus(null) leaves getStatusStr returning "2" while getStatus returns null.
     */
    public void setStatus(Status status) {
        this.status = status;
        if (status!=null)
            statusStr = String.valueOf(status.id);
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean equals(Object o) {
        // The match depends only on the argument's phone. A null or empty phone on the argument
        // gives false, and a non-empty phone must equal this contact's phone exactly.
        if (o==null) return false;
        if(TextUtils.isEmpty(((ContactsModel)o).phone)) return false;
        return ((ContactsModel)o).phone.equals(phone);

    }

    @Override
    public int hashCode() {
        // A null phone hashes to 0, and otherwise the String hash is used, which stays consistent
        // with the phone-based equals.
        return phone == null ? 0 : phone.hashCode();
    }

    @Override
    public String toString() {
        return "ContactsModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", avatar='" + avatar + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", firstLetter='" + firstLetter + '\'' +
                ", statusStr='" + statusStr + '\'' +
                ", inviteTime=" + inviteTime +
                ", status=" + status +
                '}';
    }

    /**
     * Transient, so Java serialization skips it. A deserialized contact must be passed to
     * setDaoSession again before delete, update or refresh will work.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContactDao myDao;

    /**
     * Each constant carries a text color resource, a background drawable resource, a label and the
     * numeric id stored in statusStr. Declaration order differs from id order: WAIT_FOR_VERIFYING
     * has id 4 but comes before JOINED with id 3. Lookups must therefore go by id and never by
     * ordinal.
     */
    public enum Status {
        ADD(R.color.white, R.drawable.bg_rectangle_blue_invite_button, "添加", 0),
        UNINVITED(R.color.green_2DAF5A,R.drawable.bg_rectangle_blue_stoke_invite_button,"邀请",1),
        INVITING(R.color.green_2DAF5A,R.drawable.bg_rectangle_blue_stoke_invite_button,"再次邀请",2),
        /**
         * 0 is never a valid Android resource id, so these two states have no background drawable.
         */
        WAIT_FOR_VERIFYING(R.color.gray_E0E0E0,0,"等待验证",4),
        JOINED(R.color.gray_E0E0E0,0,"已添加",3);


        public int textColor;
        public int background;
        public String text;
        public int id;
        Status(int textColor, int background, String text, int id) {
            this.textColor = textColor;
            this.background = background;
            this.text = text;
            this.id = id;
        }

        /**
         * Null or empty input returns null. Otherwise the text is parsed and each constant is
         * scanned for a matching id. For example, "4" gives WAIT_FOR_VERIFYING and "7" gives null.
         * Non-numeric text throws NumberFormatException.
         */
        public static Status search(String id){
            if (!TextUtils.isEmpty(id)){
                int idInt = Integer.parseInt(id);
                for(Status status:Status.values()){
                    if (status.id==idInt)
                        return status;
                }
            }else return null;
            return null;
        }
    }

    /**
     * Passing null detaches the entity, and afterwards delete, update and refresh throw
     * DaoException.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getContactDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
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
        myDao.refresh(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}

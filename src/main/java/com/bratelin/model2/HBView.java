/*
 * Holds a saved table view whose filter comes either as a parsed JsonElement or as stored text.
 * getFilter uses the element's text when it exists and is not JSON null, and otherwise the stored
 * string. The view travels between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order. Only getFilter's text is written, and the
 * receiving copy holds it as filterString with filter null. Creation time exists both as createdOn
 * text and as the createdOnLong number, and the constructors set them separately.
 */
package com.bratelin.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratelin.greendao.DaoSession;
import com.google.gson.JsonElement;

/**
 * A saved view (named filter) of a table, from the server and stored by HBViewDao. The server
 * sends the filter as an object; getFilter gives its JSON text, which is also what is stored.
 */
public class HBView implements Parcelable {

    /**
     * Transient, so neither serializers that honour the modifier nor the parcel carry the session.
     */
    private transient DaoSession daoSession;

    private Long id;
    /**
     * Primitive, so a missing view id becomes 0.
     */
    private int viewId;
    private Integer appId;
    private String name;
    private String permission;
    private Integer order;
    /**
     * Never parcelled itself; it reaches a parcelled copy only as filterString text, by way of
     * getFilter.
     */
    private JsonElement filter;
    private String filterString;
    private String createdOn;
    private long createdOnLong;

    public HBView() {
    }

    /** A menu entry of the code's own (header -1, custom filter -10, 全部 0): the id, not the view id. */
    public HBView(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public HBView(Long id, Integer viewId, Integer appId, String name, String permission, Integer order,
                  String filterString, long createdOn) {
        this.id = id;
        // A null viewId becomes 0. Only createdOnLong is set here, so getCreatedOn returns null
        // for views built this way.
        this.viewId = viewId == null ? 0 : viewId;
        this.appId = appId;
        this.name = name;
        this.permission = permission;
        this.order = order;
        this.filterString = filterString;
        this.createdOnLong = createdOn;
    }

    /**
     * Reads in exactly the order writeToParcel writes. readValue is used for the boxed fields so
     * that nulls survive; a change of order in either method shifts every later field.
     */
    protected HBView(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        viewId = in.readInt();
        appId = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        permission = in.readString();
        order = (Integer) in.readValue(Integer.class.getClassLoader());
        filterString = in.readString();
        createdOn = in.readString();
        createdOnLong = in.readLong();
    }

    /**
     * The static CREATOR field that Parcelable requires in order to rebuild views and arrays of
     * views.
     */
    public static final Creator<HBView> CREATOR = new Creator<HBView>() {
        @Override
        public HBView createFromParcel(Parcel in) {
            return new HBView(in);
        }

        @Override
        public HBView[] newArray(int size) {
            return new HBView[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used instead of writeLong for the boxed fields, so a null id, appId or
        // order comes back as null.
        dest.writeValue(id);
        dest.writeInt(viewId);
        dest.writeValue(appId);
        dest.writeString(name);
        dest.writeString(permission);
        dest.writeValue(order);
        // Writes the resolved filter text, so a filter sent by the server survives as filterString
        // on the receiving side.
        dest.writeString(getFilter());
        dest.writeString(createdOn);
        dest.writeLong(createdOnLong);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * The filter as JSON text ({"and": [...]}): the server's object if there is one, else the
     * stored string.
     */
    public String getFilter() {
        // For example, a filter element {"and":[]} gives that text, while a JSON-null or absent
        // element falls back to filterString, which may itself be null.
        return filter != null && !filter.isJsonNull() ? filter.toString() : filterString;
    }

    public String getFilterString() {
        return filterString;
    }

    public void setFilterString(String filterString) {
        this.filterString = filterString;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public long getCreatedOnLong() {
        return createdOnLong;
    }

    public void setCreatedOnLong(long createdOnLong) {
        this.createdOnLong = createdOnLong;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}

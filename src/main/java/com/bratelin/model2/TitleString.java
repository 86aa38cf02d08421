/*
 * Holds a name, a tag flag and an id in long or string form, with equality and hashing based on
 * the name alone.
 */
package com.bratelin.model2;

import android.text.TextUtils;

public class TitleString {
    public String name;
    public boolean isTag;
    public long id;
    public String idString;



    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }


    public TitleString() {
    }


    public TitleString(String name, boolean isTag) {
        this.name = name;
        this.isTag = isTag;
    }
    /**
     * Leaves name null, so an instance built this way is never equal to any TitleString under
     * equals.
     */
    public TitleString( long id, boolean isTag) {
        this.id = id;
        this.isTag = isTag;
    }

    /**
     * Equal only when both names are non-empty and identical; isTag, id and idString are ignored.
     * For example "A" as a tag equals "A" as a non-tag, but two instances with empty names are not
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj!=null) {
            TitleString titleString = (TitleString) obj;
            if(!TextUtils.isEmpty(titleString.name)&&!TextUtils.isEmpty(name)) {
                return (titleString.name.equals(name));
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, in line with equals; a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "TitleString{" +
                "name='" + name + '\'' +
                ", isTag=" + isTag +
                ", id=" + id +
                ", idString='" + idString + '\'' +
                '}';
    }
}

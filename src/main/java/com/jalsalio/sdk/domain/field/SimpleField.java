/*
 * Serializable holder of a field's numeric id, name, string id and attach flag, filled through its
 * constructors or setters.
 */
package com.jalsalio.sdk.domain.field;

import java.io.Serializable;

public class SimpleField implements Serializable {

    private long id;
    private String name;
    private String idString;


    private boolean isAttachField;

    public boolean isAttachField() {
        return isAttachField;
    }

    public void setAttachField(boolean attachField) {
        isAttachField = attachField;
    }

    public SimpleField() {
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    @Override
    public String toString() {
        // The attach flag is left out of this text.
        return "SimpleField{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", idString='" + idString + '\'' +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SimpleField(final String name) {
        this.name = name;
    }
    public SimpleField(long id,String name,boolean isAttachField) {
        this.id = id;
        this.name = name;
        this.isAttachField = isAttachField;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleField that = (SimpleField) o;

        // Equality and the hash use only name, so two instances with different ids but the same
        // name are equal and share a hash bucket. Both methods dereference name, so it must be
        // non-null before either is called.
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}

// Stand-in for the unserved BRVAH 2.x library (com.chad.library): a list entry that is either a section header or an item.
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;
    public String headerName;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(boolean isHeader, String header, String headerName) {
        this(isHeader, header);
        this.headerName = headerName;
    }

    public SectionEntity(T t) {
        this.t = t;
    }
}

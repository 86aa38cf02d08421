/*
 * Row model for a sectioned list of companies. Header rows come from the boolean constructors,
 * optionally marked as the first header. Item rows wrap a Company together with a TYPE_* constant
 * and a column. Create-entry rows are flagged with isCreateSection and carry a CREATE_TYPE_*
 * value. Which fields mean something depends on the constructor used.
 */
package com.bratelin.model2;

import com.chad.library.adapter.base.entity.SectionEntity;

public class CompanySection extends SectionEntity<Company> {
    public static final int TYPE_COMPANY = 0;
    public static final int TYPE_COMPANY_SPACE = 1;
    public static final int TYPE_SPACE = 2;
    public static final int TYPE_EMPTY = 3;

    public static final int CREATE_TYPE_COMPANY = 0;
    public static final int CREATE_TYPE_SPACE = 1;
    private boolean isCreateSection;
    /**
     * Stays 0 unless one of the constructors that take a column, or setColumn, sets it.
     */
    private int column = 0;
    /**
     * Left at -1 by every constructor except the two that take a type. -1 matches none of the
     * TYPE_* constants, so readers can tell that no type was given.
     */
    private int type = -1;
    /**
     * Defaults to 0, which equals CREATE_TYPE_COMPANY, so a row built without a createType reads
     * as a company creation entry.
     */
    private int createType;
    private boolean isFirstHeader;

    public CompanySection(boolean isHeader, String header, String headerName) {
        super(isHeader, header, headerName);
    }

    public CompanySection(boolean isHeader, boolean isFirstHeader, String header, String headerName) {
        super(isHeader, header, headerName);

        this.isFirstHeader = isFirstHeader;
    }

    public CompanySection(boolean isHeader, String header, boolean isCreateSection) {
        super(isHeader, header);
        this.isCreateSection = isCreateSection;
    }

    public CompanySection(Company company) {
        super(company);
    }

    public CompanySection(Company company, int type, int column) {
        super(company);
        this.type = type;
        this.column = column;
    }


    public CompanySection(Company company, int type) {
        super(company);
        this.type = type;
    }

    /**
     * Leaves type at -1. A create-entry row is marked by isCreateSection and createType instead.
     */
    public CompanySection(Company company, int createType, boolean isCreateSection, int column) {
        super(company);
        this.createType = createType;
        this.isCreateSection = isCreateSection;
        this.column = column;
    }


    public int getCreateType() {
        return createType;
    }

    public void setCreateType(int createType) {
        this.createType = createType;
    }

    public int getType() {
        return type;
    }

    public boolean isCreateSection() {
        return isCreateSection;
    }

    public boolean isFirstHeader() {
        return isFirstHeader;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setCreateSection(boolean createSection) {
        isCreateSection = createSection;
    }
}

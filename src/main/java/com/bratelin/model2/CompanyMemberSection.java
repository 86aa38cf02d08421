package com.bratelin.model2;

/**
 * Sectioned list entry: either a header row with a title or an item row holding one CompanyMember.
 */
public class CompanyMemberSection extends BaseSection<CompanyMember> {
    /**
     * Header entry with the given title.
     *
     * @param isHeader
     * @param header
     */
    public CompanyMemberSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * Item entry holding the given member.
     *
     * @param data data of the section
     */
    public CompanyMemberSection(CompanyMember data) {
        super(data);
    }

    /**
     * Item row that also carries a header. Note that BaseSection receives the header first.
     */
    public CompanyMemberSection(CompanyMember item, String header) {
        super(header, item);
    }
}

/*
 * Wraps either a header string or one SpaceMember as a section entity, so one list can mix group
 * headers and member rows.
 */
package com.bratelin.model2;

import com.chad.library.adapter.base.entity.SectionEntity;

public class SpaceMemberSection extends SectionEntity<SpaceMember> {

    public SpaceMemberSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SpaceMemberSection(SpaceMember spaceMember) {
        super(spaceMember);
    }
}

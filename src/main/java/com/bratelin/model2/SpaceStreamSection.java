/*
 * Wraps either a header title or a SpaceStream item so that a sectioned adapter can mix header
 * rows and stream rows in one list.
 */
package com.bratelin.model2;

import com.chad.library.adapter.base.entity.SectionEntity;

public class SpaceStreamSection extends SectionEntity<SpaceStream> {

    public SpaceStreamSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SpaceStreamSection(SpaceStream spaceStream) {
        super(spaceStream);
    }

}

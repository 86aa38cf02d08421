package com.bratelin.model2;

import java.io.Serializable;

/**
 * A space's cover image: its links.
 */
public class SpaceCoverImage implements Serializable {
    private CoverImageLink link;

    public CoverImageLink getLink() {
        return link;
    }
}

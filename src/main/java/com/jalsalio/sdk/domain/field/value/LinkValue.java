/*
 * Link field value wrapping an Embed, built either from an existing Embed or from a URL string.
 * When pushed, it sends the embed's original URL.
 */
package com.jalsalio.sdk.domain.field.value;

import com.jalsalio.sdk.domain.Embed;

import java.util.HashMap;
import java.util.Objects;

public final class LinkValue extends AbstractValue {
    private Embed embed;

    public LinkValue(Embed embed) {
        super();
        this.embed = embed;
    }

    public LinkValue(String url) {
        super();
        this.embed = new Embed(url);
    }

    public Embed getEmbed() {
        return embed;
    }

    public void setEmbed(Embed embed) {
        this.embed = embed;
    }

    /**
     * Equal when the other object is a LinkValue with an equal embed.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The exact class is compared, so only another LinkValue can be equal.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        return Objects.equals(embed, ((LinkValue) object).embed);
    }

    @Override
    public HashMap<String, Object> getPushData() {
        HashMap<String, Object> data = new HashMap<>();
        // Without an embed or an original URL the map is returned empty rather than null.
        if (embed != null && embed.getOriginalUrl() != null) {
            data.put("embed", embed.getOriginalUrl());
        }

        return data;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equal values with equal hashes, whatever the embed's own hashCode
        // does.
        return 0;
    }
}

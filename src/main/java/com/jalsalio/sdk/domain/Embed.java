package com.jalsalio.sdk.domain;

import java.io.Serializable;

public class Embed implements Serializable {

    private String originalUrl = null;

    /**
     * Gets the original Url: the Url as it was before being embedded.
     *
     */
    public String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * Sets the Original Url to the specified value.
     *
     * @param originalUrl The value to set
     */
    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    /**
     * This is the only constructor. The url is stored exactly as passed, including null.
     */
    public Embed(String url) {
        this.originalUrl = url;
    }

}

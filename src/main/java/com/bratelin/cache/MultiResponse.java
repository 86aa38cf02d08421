/*
 * Models the result of a batch call as a list of per-request responses, each with a status code, a
 * header, a body and a URL. Header uses Gson's SerializedName to map HTTP header names such as
 * Etag and Content-Type onto Java fields.
 */
package com.bratelin.cache;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 批处理响应类
 */
public class MultiResponse {

    private List<SingleResponse> responses;

    /**
     * The class has no setter for this list, so it stays null unless deserialization fills it.
     */
    public List<SingleResponse> getResponses() {
        return responses;
    }

    public static class SingleResponse {

        private int code;
        private Header header;
        private Body body;
        private String url;

        public int getCode() {
            return code;
        }

        public Header getHeader() {
            return header;
        }

        public Body getBody() {
            return body;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class Body {

        /**
         * Holds the body text as a string, which is set through setJsonString.
         */
        private String jsonString;

        public String getJsonString() {
            return jsonString;
        }

        public void setJsonString(String jsonString) {
            this.jsonString = jsonString;
        }
    }

    public static class Header {

        @SerializedName("Etag")
        private String etag;

        @SerializedName("X-Bratelin-Status")
        private String xBratelinStatus;

        @SerializedName("Content-Type")
        private String contentType;

        public String getEtag() {
            return etag;
        }

        public String getxBratelinStatus() {
            return xBratelinStatus;
        }

        public String getContentType() {
            return contentType;
        }
    }

}

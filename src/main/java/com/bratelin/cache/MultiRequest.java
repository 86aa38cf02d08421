/*
 * Collects the requests for one batch call. Each entry records an HTTP method from the SDK's
 * Request.Method, a URI and a header map, and the subclasses add a body.
 */
package com.bratelin.cache;

import com.jalsalio.sdk.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 批处理请求
 */
public class MultiRequest {

    /**
     * Entries are kept in the order addRequest is called, and neither duplicates nor null entries
     * are rejected.
     */
    private List<SingleRequest> requests = new ArrayList<>();

    public void addRequest(SingleRequest request) {
        requests.add(request);
    }

    public static class SingleRequest {
        private Request.Method method;
        private String uri;
        private HashMap header;

        public void setMethod(Request.Method method) {
            this.method = method;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public void setHeader(HashMap header) {
            this.header = header;
        }

    }

    /**
     * Carries its body as a ready-made string, whereas ObjectRequest can hold any object as its
     * body.
     */
    public static class StringRequest extends SingleRequest {
        private String body;

        public void setBody(String body) {
            this.body = body;
        }
    }

    public static class ObjectRequest extends SingleRequest {
        private Object body;

        public Object getBody() {
            return body;
        }

        public void setBody(Object body) {
            this.body = body;
        }
    }
}

/*
 * Plain holder that pairs an API identifier with the error message reported for it. It is a data
 * object, not a Throwable.
 */
package com.bratelin.model2;

public class MonitorException {
    private String api;
    private String error_message;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getErrorMessage() {
        return error_message;
    }

    public void setErrorMessage(String errorMessage) {
        this.error_message = errorMessage;
    }
}

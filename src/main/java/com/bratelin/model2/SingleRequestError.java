/*
 * Holds the code and message of one failed request, readable only.
 */
package com.bratelin.model2;

public class SingleRequestError {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

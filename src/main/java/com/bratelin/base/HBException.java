/*
 * Checked error type, extending Throwable directly, that carries an error code, a message, a
 * failing URL and a list of field errors, matching the JSON shape shown on the code field.
 */
package com.bratelin.base;

import java.util.List;

public class HBException extends Throwable {
    /**
     * Leaves code at 0 and message null.
     */
    public HBException() {
    }


    public HBException(int code) {
        this.code = code;
    }

    public HBException(String message) {
        // Only the two-argument constructor also passes the message to super. getMessage is
        // overridden to return the field, so callers see the message either way.
        this.message = message;
    }

    public HBException(String message, int code) {
        super(message);
        this.message = message;
        this.code = code;
    }

    /**
     * <pre>
     *     {"error_type": "WEB_API", "message": "参数有误", "code": 503,
     *     "errors": [{"field": "data", "message": "长度不能少于 1"}]}
     * </pre>
     */
    private int code;
    private String message;
    private String errorUrl;
    private List<HBError> errors;


    /**
     * No constructor or setter in this class assigns errors, so this stays null unless it is
     * filled from outside these methods.
     */
    public List<HBError> getErrors() {
        return errors;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return code;
    }

    public void setErrorCode(final int code) {
        this.code = code;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public void setErrorUrl(String url) {
        this.errorUrl = url;
    }


    /**
     * <pre>
     *     {"field": "data", "message": "长度不能少于 1"}
     * </pre>
     */
    public class HBError {
        private String field;

        public String getField() {
            return field;
        }
    }

    private static final long serialVersionUID = -7698011170356501442L;

    @Override
    public String toString() {
        return "HBException{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", errorUrl='" + errorUrl + '\'' +
                ", errors=" + errors +
                '}';
    }
}

/*
 * Carries one bridge reply: the callback id it answers, an error message and a result payload. The
 * nested Builder collects these three values, and build copies them into a new instance. Both
 * types are Serializable, so serializing a reply succeeds only if its payload object can be
 * serialized too.
 */
package com.bratelin.jsbridge.core;

import com.bratelin.jsbridge.model.ICallBackResult;

import java.io.Serializable;

/**
 * js bridge 回调数据model
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class CallbackResult<T extends ICallBackResult> implements Serializable {
    public String callback;
    public String error;
    // Typed as ICallBackResult rather than the type parameter T, so T places no constraint on what
    // is stored here.
    public ICallBackResult result;

    public CallbackResult() {
    }

    public CallbackResult(Builder builder) {
        this.callback = builder.callback;
        this.error = builder.error;
        this.result = builder.result;
    }

    @Override
    public String toString() {
        return "CallbackResult{" +
                "callback='" + callback + '\'' +
                ", error='" + error + '\'' +
                ", result=" + result +
                '}';
    }

    public static class Builder implements Serializable {
        public String callback;
        public String error;
        public ICallBackResult result;

        public Builder callback(String callback) {
            this.callback = callback;
            return this;
        }

        public Builder result(ICallBackResult result) {
            this.result = result;
            return this;
        }

        public Builder error(String error) {
            this.error = error;
            return this;
        }

        public CallbackResult build() {
            return new CallbackResult(this);
        }

    }

}

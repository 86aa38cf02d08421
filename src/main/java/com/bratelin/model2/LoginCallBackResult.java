package com.bratelin.model2;

/**
 * The answer to a sign-in: the session's tokens, or, when a second check is needed
 * (secondary_valid), a witness and a captcha image (data, base64). Its JSON is handed to the SDK
 * Session as it is, so the token fields keep the server's names.
 */
public class LoginCallBackResult {
    private String accessToken;
    private String refreshToken;
    private String tokenType;
    private long expiresIn;
    private long userId;
    private boolean secondary_valid;
    private String witness;
    private String data;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isSecondary_valid() {
        return secondary_valid;
    }

    public String getWitness() {
        return witness;
    }

    public String getData() {
        return data;
    }
}

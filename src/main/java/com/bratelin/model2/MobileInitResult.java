package com.bratelin.model2;

/**
 * The answer to a device (trial) sign-in: the session's tokens and the user made for it.
 */
public class MobileInitResult extends LoginCallBackResult {
    private User user;

    public User getUser() {
        return user;
    }
}

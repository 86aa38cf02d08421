package com.bratelin.jsbridge.model;

import com.jalsalio.sdk.domain.field.value.UserValue;

import java.util.List;

/**
 * Returns a list of users to the page callback; the constructor stores the given list itself, not
 * a copy, under users.
 */
public class UsersCallback implements ICallBackResult {
        List<UserValue> users;

        public UsersCallback(List<UserValue> members) {
            this.users = members;
        }
    }

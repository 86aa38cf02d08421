package com.jalsalio.sdk.domain;

/**
 * A contact of the active user.
 */
public class User extends com.bratelin.model2.User {
}

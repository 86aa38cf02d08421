/*
 * Immutable pair of account and role strings fixed at construction, with no accessors.
 */
package com.bratelin.model2.post;

public class Account {
  public Account(String account, String role) {
    this.account = account;
    this.role = role;
  }

  final private String account;
  final private String role;
}

/*
 * Public string fields token, openid, state and code, with no behavior.
 */
package com.bratelin.model2.post;

public class WxAuth {
  public String token;
  public String openid;
  public String state;
  public String code;
}

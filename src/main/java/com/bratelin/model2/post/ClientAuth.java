/*
 * Public-field holder for client authorization data, including nested WeChat auth and user info
 * objects.
 */
package com.bratelin.model2.post;

public class ClientAuth {

  public String grant_type;
  public String type;
  public String client_id;
  public String client_secret;
  public String register_source;
  public WxAuth wechat_auth;
  public WxUserInfo wechat_user_info;

}

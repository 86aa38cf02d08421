/*
 * Public nickname and avatar strings, with no behavior.
 */
package com.bratelin.model2.post;

public class WxUserInfo {
  public String nickname;
  public String avatar;
}

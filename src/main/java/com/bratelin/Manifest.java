/*
 * Holds the app's custom receive-permission name as a string constant.
 */
package com.bratelin;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.bratelin.permission.MIPUSH_RECEIVE";
  }
}

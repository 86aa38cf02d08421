/*
 * Serializable publish request for a view: a filter, a name and a permission. The permission is
 * stored as the lowercase string of a Permission constant. It can only be written here, since no
 * getter reads it back.
 */
package com.bratelin.model2.post;

import java.io.Serializable;

public class ViewPublish implements Serializable {

  private Filter.And filter;
  private String name;
  private String permission;


  public Filter.And getFilter() {
    return filter;
  }

  public void setFilter(Filter.And filter) {
    this.filter = filter;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  // Anything other than PRIVATE (including null) is stored as public
  public void setPermission(Permission permission) {
    this.permission = permission==Permission.PRIVATE ? Permission.PRIVATE.toString() : Permission.PUBLIC.toString();
  }

  /**
   * toString returns the lowercase name, so PRIVATE is stored as "private" and every other input
   * is stored as "public".
   */
  public enum Permission implements Serializable {
    PUBLIC("public"), PRIVATE("private");
    private String name;

    Permission(String per) {
      this.name = per;
    }

    @Override
    public String toString() {
      return name;
    }
  }


}

/*
 * Holds an array of package ids; the accessors pass the array reference through without copying
 * it.
 */
package com.bratelin.model2.post;

public class Packages {
  public int[] getPackageIds() {
    return packageIds;
  }

  public void setPackageIds(int[] packageIds) {
    this.packageIds = packageIds;
  }

  private int[] packageIds;

}

/*
 * Serializable install request that names a space, table, application or package by long id, plus
 * optional application info of type Entity. Each constructor fills a different subset of ids and
 * leaves the rest at 0. The space, table and application setters return this, so calls can be
 * chained. The INSTALL_TYPE constants are declared as integer codes 0 to 5.
 */
package com.bratelin.model3;

import java.io.Serializable;

public class MarketInstallObject implements Serializable {
  public static final int INSTALL_TYPE_APP = 0;
  public static final int INSTALL_TYPE_TABLE = 1;
  public static final int INSTALL_TYPE_JOIN_SPACE = 2;
  public static final int INSTALL_TYPE_OPEN_SPACE = 3;
  public static final int INSTALL_TYPE_OPEN_COMPANY = 4;
  public static final int INSTALL_TYPE_OPEN_BI_TABLE_LIST = 5;
  private long spaceId;
  private long tableId;
  private long applicationId;
  private Entity applicationInfo;
  private long packageId;


  public Entity getApplicationInfo() {
    return applicationInfo;
  }

  public void setApplicationInfo(Entity applicationInfo) {
    this.applicationInfo = applicationInfo;
  }

  public MarketInstallObject(long applicationId, Entity applicationInfo) {
    this.applicationId = applicationId;
    this.applicationInfo = applicationInfo;
  }

  public MarketInstallObject(String packageId) {
    // Parses through Integer.parseInt, so "42" gives 42. A non-numeric string, or one outside int
    // range such as "3000000000", throws NumberFormatException.
    this.packageId = Integer.parseInt(packageId);
  }

  public MarketInstallObject() {
  }

  public long getPackageId() {
    return packageId;
  }

  public void setPackageId(long packageId) {
    this.packageId = packageId;
  }


  /**
   * Takes an int rather than a long, so a one-argument call with an int picks this constructor and
   * sets only spaceId.
   */
  public MarketInstallObject(int spaceId) {
    this.spaceId = spaceId;
  }

  public long getSpaceId() {
    return spaceId;
  }

  public MarketInstallObject(long space_id, long table_id, long applicationId) {
    this.spaceId = space_id;
    this.tableId = table_id;
    this.applicationId = applicationId;
  }

  public MarketInstallObject(long space_id, long table_id) {
    this.spaceId = space_id;
    this.tableId = table_id;
  }

  /**
   * Returns this for chaining, for example new MarketInstallObject().setSpaceId(1).setTableId(2).
   */
  public MarketInstallObject setSpaceId(long spaceId) {
    this.spaceId = spaceId;
    return this;
  }

  public long getTableId() {
    return tableId;
  }

  public MarketInstallObject setTableId(long tableId) {
    this.tableId = tableId;
    return this;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public MarketInstallObject setApplicationId(long applicationId) {
    this.applicationId = applicationId;
    return this;
  }

  @Override
  public String toString() {
    return "MarketInstallObject{" +
        "spaceId=" + spaceId +
        ", tableId=" + tableId +
        ", applicationId=" + applicationId +
        ", applicationInfo=" + applicationInfo +
        ", packageId=" + packageId +
        '}';
  }
}

package com.bratelin.model3;

import java.io.Serializable;

/**
 * A market application as the store describes it: its id and how it installs.
 */
public class Entity implements Serializable {
  private long applicationId;
  private String installType;

  public long getApplicationId() {
    return applicationId;
  }

  public String getInstallType() {
    return installType;
  }
}

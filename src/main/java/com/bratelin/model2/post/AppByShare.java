/*
 * Wraps a single ShareInApp, stored in the field share and exposed through shareInApp accessors.
 */
package com.bratelin.model2.post;

import com.bratelin.model2.ShareInApp;

public class AppByShare {
  public ShareInApp getShareInApp() {
    return share;
  }

  public void setShareInApp(ShareInApp shareInApp) {
    this.share = shareInApp;
  }

  private ShareInApp share;


}

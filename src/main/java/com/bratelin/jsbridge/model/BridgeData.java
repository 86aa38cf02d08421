/*
 * Carries the ids a bridge session needs: space and app, plus the user and init result when the
 * second constructor is used.
 */
package com.bratelin.jsbridge.model;

import com.bratelin.model2.IBridgeData;

public class BridgeData implements IBridgeData {
    /**
     * Leaves initCallBack null and userId at zero.
     */
    public BridgeData(int appId, int spaceId) {
        this.appId = appId;
        this.spaceId = spaceId;
    }

    public BridgeData(InitCallBack initCallBack, int spaceId, int appId, int userId) {
        this.initCallBack = initCallBack;
        this.spaceId = spaceId;
        this.appId = appId;
        this.userId = userId;
    }

    public InitCallBack initCallBack;
    public int spaceId;
    public int appId;
    public int userId;
}

/*
 * Lists the native actions a web page can request over the JS bridge, each paired with the method
 * name string the page sends, and turns an incoming name back into its constant.
 */
package com.bratelin.jsbridge;

import android.support.annotation.Nullable;

public enum BridgeAction {
    INIT("init"),
    BROADCAST("broadcast"),
    OpenAttachment("OpenAttachment"),
    OpenItemDiff("OpenItemDiff"),
    OpenDatePicker("openDatePicker"),
    OpenUserPicker("openUserPicker"),
    GetSpaceMembers("getSpaceMembers"),
    OPEN_SHARE("openShare"),
    GET_LOCATION("getLocation"),
    SCAN_QR_CODE("scanQRCode"),
    OpenRichEditor("OpenRichEditor"),
    OpenItemList("OpenItemList"),
    OpenItemDetail("OpenItemDetail"),
    INSTALL_APPLICATION("installApplication"),
    INSTALL_PACKAGE("installPackage"),
    DRAG_START("dragStart"),
    DRAG_END("dragEnd"),
    SET_TITLE("setTitle"),
    CLOSE_WEB_PAGE("closeWebPage"),
    OPEN_WEB_PAGE("openWebPage"),
    SET_BOTTOM_TOOLBAR_VISIBILITY("setBottomToolBarVisibility"),
    SET_NAVIGATION_BAR_VISIBILITY("setNavigationBarVisibility"),
    SET_PAGE_CONFIG("setPageConfig"),
    OPEN_FILTER("openFilter"),
    OPEN_USER_PROFILE("openUserProfile"),
    GET_TABLE_DATA("getTableData"),
    OPEN_CREATE_TABLE_PAGE("openCreateTablePage"),
    INSTALL_APP_SELECT_SPACE("installAppSelectSpace"),
    INSTALL_APP_SELECT_APP("installAppSelectApp"),
    INSTALL_APP_TO_SPACE("installAppToSpace");

    /**
     * Holds the wire name, which can differ from the constant's own name(): OPEN_SHARE.name is
     * "openShare", while name() and toString(), which the logs print, give "OPEN_SHARE".
     */
    public final String name;
    BridgeAction(String methodName) {
        this.name = methodName;
    }

    @Nullable
    public static BridgeAction nameOf(String name) {
        // Scans every constant and compares ignoring case, so "openshare" resolves to OPEN_SHARE;
        // a null or unknown name matches nothing, because equalsIgnoreCase(null) is false, and
        // null is returned.
        for (BridgeAction actionMode : BridgeAction.values()) {
            if (actionMode.name.equalsIgnoreCase(name)) {
                return actionMode;
            }
        }
        return null;
    }
}

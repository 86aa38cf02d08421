/*
 * Maps each BridgeAction to the handler group that runs it. Frame-level actions, window and page
 * actions, and native component actions each get a new handler bound to the action, and every
 * other action gets an empty handler. One lazily created instance is shared through getInstance.
 */
package com.bratelin.jsbridge.factory;

import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.strategy.AbsJSBAHandler;
import com.bratelin.jsbridge.strategy.JSBAComponentHandler;
import com.bratelin.jsbridge.strategy.JSBAEmptyHandler;
import com.bratelin.jsbridge.strategy.JSBAFrameHandler;
import com.bratelin.jsbridge.strategy.JSBAWindowHandler;
import com.bratelin.tools.LogUtil;

public class JSBAHandlerFactory {
    private static final String TAG = "JSBAHandlerFactory";
    private static JSBAHandlerFactory instance = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static JSBAHandlerFactory getInstance() {
        if (instance == null) {
            instance = new JSBAHandlerFactory();
        }
        return instance;
    }

    private JSBAHandlerFactory() {
    }

    /**
     * Builds a fresh handler on each call, so two calls never share handler state; the action goes
     * to the constructor so one handler class serves every case in its group.
     */
    public AbsJSBAHandler createActionHandler(BridgeAction action) {
        AbsJSBAHandler impl;
        // Switching on a null action throws NullPointerException before any case is chosen.
        switch (action) {
            case INIT:
            case BROADCAST:
                LogUtil.d(TAG, "createActionHandler: JSBAFrameHandler ");
                impl = new JSBAFrameHandler(action);
                break;
            case OPEN_WEB_PAGE:
            case CLOSE_WEB_PAGE:
            case SET_TITLE:
            case SET_BOTTOM_TOOLBAR_VISIBILITY:
            case SET_NAVIGATION_BAR_VISIBILITY:
            case SET_PAGE_CONFIG:
            case DRAG_START:
                LogUtil.d(TAG, "createActionHandler: JSBAWindowHandler");
                impl = new JSBAWindowHandler(action);
                break;
            case GetSpaceMembers:
            case OpenDatePicker:
            case OpenUserPicker:
            case OpenRichEditor:
            case OpenItemList:
            case OpenItemDetail:
            case OpenAttachment:
            case OpenItemDiff:
            case OPEN_SHARE:
            case OPEN_USER_PROFILE:
            case SCAN_QR_CODE:
            case GET_LOCATION:
            case OPEN_FILTER:
            case INSTALL_PACKAGE:
            case INSTALL_APPLICATION:
                LogUtil.d(TAG, "createActionHandler: JSBAComponentHandler");
                impl = new JSBAComponentHandler(action);
                break;
            // Any enum constant not named above lands here instead of failing.
            default:
                impl = new JSBAEmptyHandler(action);
        }
        return impl;
    }
}

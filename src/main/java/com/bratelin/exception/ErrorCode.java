/*
 * Defines numeric codes for network state and server message errors. FULLSCREEN_SHOW collects the
 * subset of those codes that gets full-screen display, and membership can be checked with
 * contains. The list is filled once by a static initializer with seven codes. Three of them have
 * named constants here, and the other four appear only as literals.
 */
package com.bratelin.exception;

import java.util.LinkedList;

public class ErrorCode
{
    public static final int NETWORK_LINK = 0;
    public static final int NETWORK_UNLINK = 50001;
    public static final int MESSAGE_ERROR_CODE_NO_DATA = 3500002;                 //当前视图无数据
    public static final int MESSAGE_ERROR_CODE_NO_VIEW = 3500018;                 //当前表没有对应视图
    public static final int MESSAGE_ERROR_CODE_NO_ACCESS = 3500004;                 //无查看权限
    public static final LinkedList<Integer> FULLSCREEN_SHOW = new LinkedList<>();
    /**
     * Runs once when the class loads, so the list is already full on first access.
     */
    static
    {
        FULLSCREEN_SHOW.add(MESSAGE_ERROR_CODE_NO_DATA);
        FULLSCREEN_SHOW.add(3500003);
        FULLSCREEN_SHOW.add(MESSAGE_ERROR_CODE_NO_ACCESS);
        FULLSCREEN_SHOW.add(3500008);
        FULLSCREEN_SHOW.add(3500009);
        FULLSCREEN_SHOW.add(3500010);
        FULLSCREEN_SHOW.add(3500017);

    }
}

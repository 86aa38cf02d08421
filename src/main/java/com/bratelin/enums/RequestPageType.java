/*
 * Three-constant enum with no fields, used to tag each paged data request.
 */
package com.bratelin.enums;

public enum RequestPageType {
    //首次请求，刷新请求，还是加载更多请求
    FIRST_LOAD,
    REFRESH,
    LOAD_MORE
}

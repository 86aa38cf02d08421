/*
 * Three request view kinds, filter, view and default view, with no state.
 */
package com.bratelin.enums;

public enum RequestViewType
{
    FILTER,
    VIEW,
    DEFAULT_VIEW
}

/*
 * Three install states, from not installed through installing to installed.
 */
package com.bratelin.enums;

public enum InstallState
{
    NOT_INSTALL,
    INSTALLING,
    INSTALLED;
}

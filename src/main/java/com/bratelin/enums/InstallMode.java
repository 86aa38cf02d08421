/*
 * Two install modes, table and app, with no extra state.
 */
package com.bratelin.enums;

public enum InstallMode {
	TABLE,
	APP
}

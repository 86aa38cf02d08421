package com.bratelin.base;

/**
 * Body of the server's force-update error, parsed by Gson; message is the text shown to the user.
 */
public class HBForceUpdateException {

	private String message;

	public String getMessage() {
		return message;
	}
}

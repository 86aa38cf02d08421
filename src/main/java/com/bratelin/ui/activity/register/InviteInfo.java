/*
 * Serializable bundle of space id, type and invite code strings.
 */
package com.bratelin.ui.activity.register;

import java.io.Serializable;

public class InviteInfo implements Serializable {
	String spaceId;

	String type;

	String inviteCode;
}

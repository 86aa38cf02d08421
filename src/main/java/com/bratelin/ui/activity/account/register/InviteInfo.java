/*
 * Holds the invite space id, code and type read from the launching intent.
 */
package com.bratelin.ui.activity.account.register;

import java.io.Serializable;

public class InviteInfo implements Serializable {

	String spaceId;
	String inviteCode;
	String type;

}

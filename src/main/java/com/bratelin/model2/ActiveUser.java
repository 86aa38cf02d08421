/*
 * Pairs a user with a space id in one serializable object.
 */
package com.bratelin.model2;

import java.io.Serializable;

public class ActiveUser implements Serializable{

	private User user;
	private String spaceId;
}

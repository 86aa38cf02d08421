package com.bratelin.model;

import java.io.Serializable;

/**
 * A page of notifications as the server returns it; nothing reads it yet.
 */
public class Notifications implements Serializable {

	/**
	 * The object a notification refers to (its "ref").
	 */
	public static class Ref implements Serializable {
	}
}

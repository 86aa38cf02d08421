/*
 * Creates an empty ArrayList whose element type is inferred from the caller's context.
 */
package com.bratelin.tools;

import java.util.ArrayList;

public class Lists {

	public static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}
}

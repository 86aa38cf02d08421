/*
 * Logging filtered by developer: a message is written only while DEBUG is true and its name has
 * been registered with addDeveloper. An empty name is replaced by a default tag for that level,
 * and that tag must also be registered to print. The o and w variants also forward the message to
 * DeBugEye as a broadcast.
 */
package com.bratelin.tools;

import android.util.Log;

import java.util.ArrayList;

public class HBDebug {
	public static Boolean DEBUG = true;
	/**
	 * A shared static list kept free of duplicates by addDeveloper; contains is a linear scan.
	 */
	public static ArrayList<String> developers = new ArrayList<String>();

	public static void addDeveloper(String name) {
		if (!developers.contains(name)) {
			developers.add(name);
		}
	}

	public static void d(String name, String msg) {
		if (DEBUG) {
			// A null name throws here, because equals is called on it.
			if (name.equals("")) {
				name = "BrateLin DEBUG(D)";
			}
			if (developers.contains(name)) {
				Log.d(name, msg);
			}
		}
	}

	public static void e(String name, String msg) {
		if (DEBUG) {
			if (name.equals("")) {
				name = "BrateLin DEBUG(E)";
			}
			if (developers.contains(name)) {
				Log.e(name, msg);
			}

		}
	}

	public static void i(String name, String msg) {
		if (DEBUG) {
			if (name.equals("")) {
				name = "BrateLin DEBUG(I)";
			}
			if (developers.contains(name)) {
				Log.i(name, msg);
			}
		}
	}

	public static void o(String name, String msg) {
		if (DEBUG) {
			if (name.equals("")) {
				name = "BrateLin DEBUG(O)";
			}
			if (developers.contains(name)) {
				// Writes at info level and broadcasts with the O type code.
				Log.i(name, msg);
				DeBugEye.getInstance().broadcast(msg, DeBugEye.MSG_TYPE_O);
			}
		}
	}

	public static void v(String name, String msg) {
		if (DEBUG) {
			if (name.equals("")) {
				name = "BrateLin DEBUG(V)";
			}
			if (developers.contains(name)) {
				Log.v(name, msg);
			}
		}
	}

	public static void w(String name, String msg) {
		if (DEBUG) {
			if (name.equals("")) {
				// w uses the same default tag as v, so registering that tag enables both for empty
				// names; w broadcasts with the E type code.
				name = "BrateLin DEBUG(V)";
			}
			if (developers.contains(name)) {
				Log.w(name, msg);
				DeBugEye.getInstance().broadcast(msg, DeBugEye.MSG_TYPE_E);
			}
		}
	}
}

/*
 * Single shared holder for the current space id and that space's storage use and limit, created on
 * the first getInstance call.
 */
package com.bratelin.ui.activity.helper;

public class SpaceBusinessHelper {

	private static SpaceBusinessHelper instance;

	private int mSpaceId;

	// *** Storage
	private int mStorage;

	private int mStorageLimited;

	/**
	 * The instance is created on the first call and returned unchanged afterwards.
	 */
	public static SpaceBusinessHelper getInstance() {
		if (instance == null) {
			instance = new SpaceBusinessHelper();
		}
		return instance;
	}

	private SpaceBusinessHelper() {

	}

	public int getmSpaceId() {
		return mSpaceId;
	}

	public void setSpaceId(int spaceId) {
		this.mSpaceId = spaceId;
	}

	public int getStorage() {
		return mStorage;
	}

	public void setStorage(int storage) {
		this.mStorage = storage;
	}

	public int getStorageLimited() {
		return mStorageLimited;
	}

	public void setStorageLimited(int limited) {
		this.mStorageLimited = limited;
	}

}

package com.jalsalio.sdk.provider;

/**
 * One entry of the "accounts" list of a bulk invite: a department (type "department") by id.
 */
public class DepartmentData {
	private String type;
	private String id;

	public DepartmentData(String type, String id) {
		this.type = type;
		this.id = id;
	}
}

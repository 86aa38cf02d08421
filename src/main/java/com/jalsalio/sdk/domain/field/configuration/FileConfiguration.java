/*
 * Holds a file field's default value, a final field set to null and read through getDefaultValue.
 */
package com.jalsalio.sdk.domain.field.configuration;

import com.jalsalio.sdk.domain.field.value.FileValue;

@SuppressWarnings("serial")
public final class FileConfiguration extends AbstractConfiguration {

	private final FileValue defaultValue = null;

	public FileValue getDefaultValue() {
		return defaultValue;
	}
}

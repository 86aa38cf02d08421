/*
 * Configuration for a link field whose own setting is a default string, read through
 * getDefaultValue.
 */
package com.jalsalio.sdk.domain.field.configuration;

@SuppressWarnings("serial")
public final class LinkConfiguration extends AbstractConfiguration {

	private String defaultValue = null;
	
	public String getDefaultValue() {
		
		return defaultValue;
	}
	
	public void setDefaultValue() {
		
	}
}

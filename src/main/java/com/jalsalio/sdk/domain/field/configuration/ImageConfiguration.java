/*
 * Configuration for an image field, exposing a default ImageValue and ImageSettings with the
 * allowed MIME types.
 */
package com.jalsalio.sdk.domain.field.configuration;

import com.jalsalio.sdk.domain.field.value.ImageValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public final class ImageConfiguration extends AbstractConfiguration {

	private final ImageValue defaultValue = null;
	
	private final ImageSettings settings = null;
	
	public ImageValue getDefaultValue() {
		
		return defaultValue;
	}
	
	public ImageSettings getSettings() {
		
		return settings;
	}
	
	/**
	 * ImageSettings is a non-static inner class tied to its enclosing ImageConfiguration.
	 */
	public final class ImageSettings implements Serializable {
	
		private final List<String> allowedMimetypes = null;
	
		/**
		 * Returns a copy; a null list throws NullPointerException.
		 */
		public List<String> getAllowedMimeTypes() {
			
			return new ArrayList<String>(allowedMimetypes);
		}
	}
}

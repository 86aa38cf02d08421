/*
 * Configuration for an app field, holding one AppSetting with referenceable type ids and a related
 * field id.
 */
package com.jalsalio.sdk.domain.field.configuration;

import java.io.Serializable;

@SuppressWarnings("serial")
public class AppConfiguration extends AbstractConfiguration {

	private AppSetting appSetting;

	public AppSetting getAppSetting() {
		return appSetting;
	}

	public void setAppSetting(AppSetting appSetting) {
		this.appSetting = appSetting;
	}

	/**
	 * AppSetting is a non-static inner class, so each instance belongs to an enclosing
	 * AppConfiguration; getReferenceableTypes returns the stored array, not a copy.
	 */
	@SuppressWarnings("serial")
	public class AppSetting implements Serializable {
		private int[] referenceable_types;
		private int relatedFieldId;

		public int[] getReferenceableTypes() {
			return referenceable_types;
		}

		public void setReferenceableTypes(int[] referenceable_types) {
			this.referenceable_types = referenceable_types;
		}

		public int getRelatedFieldId() {
			return relatedFieldId;
		}

		public void setRelatedFieldId(int relatedFieldId) {
			this.relatedFieldId = relatedFieldId;
		}
	}
}

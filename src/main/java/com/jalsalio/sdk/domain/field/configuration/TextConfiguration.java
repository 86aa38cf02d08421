package com.jalsalio.sdk.domain.field.configuration;

import com.bratelin.model2.RichListItemViewHolder;
import com.jalsalio.sdk.domain.field.value.AbstractValue;
import com.jalsalio.sdk.domain.field.value.TextValue;
import java.util.List;

/**
 * Text field settings: type "input" or "rich"; sub_type "barcode" for a scanned code, which may
 * only be scanned when sweep_only is set.
 */
@SuppressWarnings("serial")
public class TextConfiguration extends AbstractConfiguration {

	public enum Type {
		INPUT("input");

		public final String name;

		Type(String name) {
			this.name = name;
		}
	}

	public enum SubType {
		SCAN("条码");

		/** The label shown for the sub-type */
		public final String name;

		SubType(String name) {
			this.name = name;
		}
	}

	private String type;
	private String sub_type;
	private boolean sweep_only;

	public TextConfiguration(String type) {
		this.type = type;
	}

	public static TextConfiguration getBarcodeConfiguration() {
		TextConfiguration configuration = new TextConfiguration(Type.INPUT.name);
		configuration.sub_type = "barcode";
		return configuration;
	}

	public String getType() {
		return type;
	}

	public String getSub_type() {
		return sub_type;
	}

	public boolean isSweepOnly() {
		return sweep_only;
	}

	public void setSweep_only(boolean sweep_only) {
		this.sweep_only = sweep_only;
	}

	/** Shows the first value, as NumberConfiguration does; a null or empty list leaves the view as it was. */
	@Override
	public void setView(AbstractConfiguration configuration, List<AbstractValue> valueList, RichListItemViewHolder itemViewHolder) {
		if (valueList != null && !valueList.isEmpty()) {
			itemViewHolder.mTvContent.setText(((TextValue) valueList.get(0)).getValue());
		}
	}
}

package com.jalsalio.sdk.domain.field.value;

import com.jalsalio.sdk.domain.field.Pushable;

import java.io.Serializable;

/**
 * Base of the field values. A value may come from a relation: its content is then taken from the
 * source field of the item picked in the related-by field.
 */
public abstract class AbstractValue implements Pushable, Serializable {

	public static class Relation implements Serializable {
		private long source_field_id;
		private long related_by_field_id;

		public long getSourceFieldId() {
			return source_field_id;
		}

		public long getRelatedByFieldId() {
			return related_by_field_id;
		}
	}

	private Relation relation;
	private String label;

	public Relation getRelation() {
		return relation;
	}

	public void setRelation(Relation relation) {
		this.relation = relation;
	}

	/**
	 * The text a filter shows for this value (a preset's title).
	 */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}

/*
 * Abstract base for the app-value filter fields. The Type enum maps each field kind to the
 * subclass that models it, the Set enum tracks a three-state completion filter, and common state
 * covers id, label, type, isSet and an error flag. Value accessors throw
 * FieldTypeMismatchException unless a subclass overrides them, so calling one on an unsupporting
 * kind fails fast. Subclasses must implement clearValues plus the AppValuePushable and
 * FieldItemCount contracts.
 */
package com.bratelin.model.appvalue.field;

import com.google.gson.annotations.SerializedName;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.io.Serializable;

/**
 * 
 * @Description:APP默认值实体类
 * @ClassName: AppValueField
 */
public abstract class AppValueField implements Serializable,
		AppValuePushable, FieldItemCount {
	private static final long serialVersionUID = -577195477281041168L;
	/**
	 * Public static and not final, so any code can reassign these ids at run time.
	 */
	public static long CTEATED_BY_ID = -1;
	public static long CTEATED_ON_ID = -2;
	public static long LAST_EDIT_ON_ID = -3;

	private boolean isAttachField;

	public boolean isAttachField() {
		return isAttachField;
	}

	public void setAttachField(boolean isAttachField) {
		this.isAttachField = isAttachField;
	}

	/**
	 * Writes the same flag as setAttachField; the two setters are interchangeable.
	 */
	public void setIsAttachField(boolean isExtraField) {
		this.isAttachField = isExtraField;
	}

	/**
	 * Each constant carries the class that models that kind. Several share one: createdBy and
	 * updatedBy use the created-by class; createdOn, updatedOn and lastActivityOn use
	 * AppValueCreatedOnField; text and location share the text class; undefined maps to the empty
	 * field.
	 */
	public static enum Type {
		createdBy(AppValueCreatedByField.class), createdOn(
				AppValueCreatedOnField.class), updatedBy(
				AppValueCreatedByField.class), updatedOn(
				AppValueCreatedOnField.class), lastActivityOn(
				AppValueCreatedOnField.class), lastEditOn(
				AppValueLastEditOnField.class), text(AppValueTextField.class), location(
				AppValueTextField.class), number(AppValueNumberField.class), embed(
				AppValueLinkField.class), user(AppValueContactField.class), category(
				AppValueCategoryField.class), image(AppValueImageField.class), file(
				AppValueFileField.class), date(AppValueDateField.class), calculation(
				AppValueCalculationField.class), undefined(
				AppValueEmptyField.class), relation(AppValueRelationshipField.class);

		private final Class<? extends AppValueField> fieldClass;

		private Type(Class<? extends AppValueField> fieldClass) {
			this.fieldClass = fieldClass;
		}

		public Class<? extends AppValueField> getFieldClass() {
			return fieldClass;
		}
	}

	/**
	 * Three-state completion filter whose numeric codes are 0, 1 and 2 in declaration order; NULL
	 * means no filter applied.
	 */
	public static enum Set {
		NULL(0), COMPLETE(1), UNCOMPLETE(2);

		private int value;

		private Set(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	protected String fieldId = null;
	/**
	 * Serialized by Gson under the JSON key "name" instead of "label".
	 */
	@SerializedName("name")
	private String label = null;
	private Type type = null;
	/**
	 * Defaults to NULL, so a new field reports no completion filter.
	 */
	protected Set isSet = Set.NULL;
	private boolean mHasError = false;

	public AppValueField() {
		super();
	}

	public void setFieldId(String id) {
		this.fieldId = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getFieldId() {
		return fieldId;
	}

	public String getLabel() {
		return label;
	}

	public Type getType() {
		// A field whose type was never set reads as undefined instead of null.
		return type != null ? type : Type.undefined;
	}

	public Set getIsSet() {
		return isSet;
	}

	public void setIsSet(Set isSet) {
		this.isSet = isSet;
	}

	public Object getValue(int index) {
		// Thrown without a throws clause, which the compiler accepts only for an unchecked
		// exception type.
		throw new FieldTypeMismatchException();
	}

	public Object getSelectedValues() {
		throw new FieldTypeMismatchException();
	}

	public Object getValue() {
		throw new FieldTypeMismatchException();
	}

	public boolean isChange() {
		throw new FieldTypeMismatchException();
	}

	public boolean isShowConfig() {
		throw new FieldTypeMismatchException();
	}

	/**
	 * Returns null rather than throwing, unlike the other accessors.
	 */
	public Object getDateDefaultValues() {
		return null;
	}

	@Override
	public Filter.FilterItem getSelectedPushData() {
		return null;
	}

	public void addValue(Object value) throws FieldTypeMismatchException {
		throw new FieldTypeMismatchException();
	}

	public void removeValue(Object value) throws FieldTypeMismatchException {
		throw new FieldTypeMismatchException();
	}

	public abstract void clearValues();

	public boolean isHasError() {
		return mHasError;
	}

	public void setHasError(boolean hasError) {
		mHasError = hasError;
	}

}

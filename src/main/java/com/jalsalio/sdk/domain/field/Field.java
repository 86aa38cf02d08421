/*
 * Abstract base for a table's form field. It holds the field's id, name, type, permission flags,
 * lock and relation metadata, and declares the value operations that subclasses fill in. The Type
 * enum maps each field kind to an implementing class, a description, phone create/display flags
 * and an icon string resource. In this base, addValue, getValue, valuesCount and removeValue throw
 * FieldTypeMismatchException, and getConfiguration throws FieldConfigMisException, so callers may
 * use them only on subclasses that override them. Two fields are equal when they share a concrete
 * class and a fieldId.
 */
package com.jalsalio.sdk.domain.field;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.bratelin.R;
import com.bratelin.model2.RichListItemViewHolder;
import com.bratelin.model2.Table;
import com.jalsalio.sdk.domain.field.configuration.AbstractConfiguration;
import com.jalsalio.sdk.internal.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Field implements Pushable, ItemPushable, Serializable {

	public void setLock(Lock lock) {
		this.lock = lock;
	}

	/**
	 * LayoutField overrides this setter to keep its string id in step, so ids should be set here
	 * rather than by writing the public fieldId directly.
	 */
	public void setFieldId(Long fieldId) {
		this.fieldId = fieldId;
	}

	/**
	 * The key becomes externalId. All other properties keep their defaults until their setters
	 * run.
	 */
	public Field(String key) {
		this.externalId = key;
	}

	public enum Status {
		active, inactive, deleted, undefined
	}

	/**
	 * Each constant passes, in order: implementing class, description, phone-create flag,
	 * phone-display flag, icon resource. Several kinds share a class (text and barcode share
	 * TextField; separator, separator2, sub_table_area and sub_table share LayoutField). contact
	 * has no class, and an icon of 0 means the kind has no icon.
	 */
	public enum Type {

		text(TextField.class, "文本", true, true, R.string.icon_field_text), //
		barcode(TextField.class, "条码", true, true, R.string.icon_field_barcode), //
		number(NumberField.class, "数值", true, true, R.string.icon_field_number), //
		category(CategoryField.class, "选项和分类", true, true, R.string.icon_field_category), //
		user(UserField.class, "工作区成员", true, true, R.string.icon_field_member), //
		date(DateField.class, "日期和时间", true, true, R.string.icon_field_date), //
		image(ImageField.class, "图片", true, true, R.string.icon_field_image), //
		file(FileField.class, "附件", true, true, R.string.icon_field_file), //
		location(LocationField.class, "位置", true, true, R.string.icon_field_location), //
		separator(LayoutField.class, "表单说明", true, true, R.string.icon_field_separator), //
		separator2(LayoutField.class, "分割符", true, true, R.string.icon_field_separator2), //
		calculation(CalculationField.class, "计算公式", false, true, R.string.icon_field_calculation), //
		relation(RelationshipField.class, "关联其他表格", false, true, R.string.icon_field_relation), //
		contact(null, "联系人", false, false, 0), //
		sub_app(SubAppField.class, "", false, false, 0), //
		embed(LinkField.class, "", false, false, 0), //
		sub_table_area(LayoutField.class, "子表", true, false, 0), //
		sub_table(LayoutField.class, "子表", false, false, 0), //
		undefined(EmptyField.class, "文本", false, false, 0);

		/**
		 * Keeps declaration order and returns a new list on each call. With the current table, the
		 * display flag is set for 13 constants, text through relation. sub_table_area is excluded
		 * because only its create flag is true.
		 */
		public static List<Type> getAppSupportedFields() {

			List<Type> supportedTypeList = new ArrayList<Type>();
			for (Type type : Type.values()) {
				if (type.isDisplayOnPhoneSupported()) {
					supportedTypeList.add(type);
				}
			}
			return supportedTypeList;
		}

		private final Class<? extends Field> fieldClass;
		private final String description;
		/**
		 * getTypeViewHolder resolves this with context.getString, so that method should only be
		 * given types whose icon is non-zero.
		 */
		public final int icon;
		private final boolean isCreateByPhoneSupported;
		private final boolean isDisplayOnPhoneSupported;

		public String getDescription() {
			return description;
		}

		public boolean isCreateByPhoneSupported() {
			return isCreateByPhoneSupported;
		}

		public boolean isDisplayOnPhoneSupported() {
			return isDisplayOnPhoneSupported;
		}

		Type(Class<? extends Field> fieldClass, String description, boolean isCreateByPhoneSupported, boolean isDisplayOnPhoneSupported, int icon) {

			this.fieldClass = fieldClass;
			this.description = description;
			this.isCreateByPhoneSupported = isCreateByPhoneSupported;
			this.isDisplayOnPhoneSupported = isDisplayOnPhoneSupported;
			this.icon = icon;
		}

		public Class<? extends Field> getFieldClass() {
			return fieldClass;
		}

	}

	public enum FromType {
		self, attach_related
	}

	/**
	 * Three int values with no further logic. A new Lock starts with all three at 0, which is what
	 * LayoutField returns for every call.
	 */
	public static class Lock implements Serializable {
		private int item_update;
		private int update;
		private int delete;

		public Lock() {

		}

		public int getUpdate() {
			return update;
		}

		public void setUpdate(int update) {
			this.update = update;
		}

		public int getDelete() {
			return delete;
		}

		public void setDelete(int delete) {
			this.delete = delete;
		}

		public int getItem_update() {
			return item_update;
		}

		public void setItem_update(int item_update) {
			this.item_update = item_update;
		}
	}

	/**
	 * Can point to another AttachRelationField, so relation metadata may form a chain. Each link
	 * carries its own field_id, name and target app.
	 */
	public static class AttachRelationField implements Serializable {
		public AttachRelationField getAttach_relation_field() {
			return attach_relation_field;
		}

		public void setAttach_relation_field(AttachRelationField attach_relation_field) {
			this.attach_relation_field = attach_relation_field;
		}

		public int getField_id() {
			return field_id;
		}

		public void setField_id(int field_id) {
			this.field_id = field_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public RelationApp getRelation_app() {
			return relation_app;
		}

		public void setRelation_app(RelationApp relation_app) {
			this.relation_app = relation_app;
		}

		private AttachRelationField attach_relation_field;
		private int field_id;
		private String name;
		private RelationApp relation_app;

		public static class RelationApp implements Serializable {
			public RelationApp() {

			}

			public Table.Icon getIcon() {
				return icon;
			}

			public void setIcon(Table.Icon icon) {
				this.icon = icon;
			}

			public int getApp_id() {
				return app_id;
			}

			public void setApp_id(int app_id) {
				this.app_id = app_id;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			private int app_id;
			private Table.Icon icon;
			private String name;
		}
	}

	/**
	 * Must stay unchanged, or Java serialization will reject previously serialized Field
	 * instances.
	 */
	private static final long serialVersionUID = -8216599125643875609L;

	/**
	 * Starts as null. hashCode maps null to 0, but equals reads this value directly, so it must be
	 * set before fields are compared.
	 */
	public Long fieldId = null;
	/**
	 * getType reports Type.undefined while this is null.
	 */
	private Type type = null;
	public String name = null;

	/**
	 * getStatus maps null here to Status.undefined.
	 */
	private final Status status = null;

	private boolean isAllowModify = true;
	private boolean allow_update = false;
	private String application_alias;
	private boolean unique;
	private String description;
	private boolean is_attach_field;
	private Long app_id;
	private Long table_id;
	private List<Long> include_attach_field_ids;

	public String getApplication_alias() {
		return application_alias;
	}

	public void setApplication_alias(String application_alias) {
		this.application_alias = application_alias;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean is_attach_field() {
		return is_attach_field;
	}

	public void setIs_attach_field(boolean is_attach_field) {
		this.is_attach_field = is_attach_field;
	}

	public boolean isAllow_update() {
		return allow_update;
	}

	public Lock getLock() {
		return lock;
	}

	private Lock lock;

	public void setAllow_update(boolean allow_update) {
		this.allow_update = allow_update;
	}

	public AttachRelationField getAttach_relation_field() {
		return attach_relation_field;
	}

	public void setAttach_relation_field(AttachRelationField attach_relation_field) {
		this.attach_relation_field = attach_relation_field;
	}

	private AttachRelationField attach_relation_field;
	private boolean required;
	private boolean allowCreate;
	private boolean allowLock;
	private boolean lockValue;

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isAllowCreate() {
		return allowCreate;
	}

	public void setAllowCreate(boolean allowCreate) {
		this.allowCreate = allowCreate;
	}

	public boolean isAllowLock() {
		return allowLock;
	}

	public void setAllowLock(boolean allowLock) {
		this.allowLock = allowLock;
	}

	public boolean isLockValue() {
		return lockValue;
	}

	public void setLockValue(boolean lockValue) {
		this.lockValue = lockValue;
	}

	public boolean isAllowView() {
		return allowView;
	}

	public void setAllowView(boolean allowView) {
		this.allowView = allowView;
	}

	private boolean allowView;

	/**
	 * FieldTypeMismatchException must be unchecked, because getValue and valuesCount throw it
	 * without declaring it.
	 */
	public void addValue(Object value) throws FieldTypeMismatchException {
		throw new FieldTypeMismatchException();
	}

	public abstract void addValues(Object values);

	public abstract void clearValues();

	/**
	 * The constructor body replaces this initial value with the key passed in.
	 */
	private String externalId = "";

	public String getExternalId() {
		return externalId;
	}

	/**
	 * Returns a primitive long, so a missing id comes back as the -1L fallback handed to
	 * Utils.getNative. LayoutField overrides this to prefer its string id.
	 */
	public long getFieldId() {
		return Utils.getNative(fieldId, -1L);
	}

	public String getName() {
		return name;
	}

	public Status getStatus() {
		return status != null ? status : Status.undefined;
	}

	public Type getType() {
		return type != null ? type : Type.undefined;
	}

	@Override
	public abstract List<? extends Pushable> getPushables();

	public void setName(String name) {
		this.name = name;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Default for fields without indexed values. FileField and LocationField override it.
	 */
	public Object getValue(int index) {
		throw new FieldTypeMismatchException();
	}

	// **********************************************************************************************
	//
	// Relation properties
	//
	// **********************************************************************************************

	private final FromType fromType = null;
	private final Long fromFieldId = 0L;
	private final Long relationFieldId = null;

	public FromType getFromType() {
		return fromType;
	}

	public Long getFromFieldId() {
		return fromFieldId;
	}

	public boolean isAllowModify() {
		return isAllowModify;
	}

	/**
	 * FileField and LocationField override this, so only other classes reach the throw.
	 */
	public AbstractConfiguration getConfiguration() {
		throw new FieldConfigMisException();
	}

	public int valuesCount() {
		throw new FieldTypeMismatchException();
	}

	public void removeValue(Object value) throws FieldTypeMismatchException {
		throw new FieldTypeMismatchException();
	}

	/**
	 * The default row wraps a view set to GONE, so fields without their own row type take no space
	 * in the list.
	 */
	public RichListItemViewHolder getFieldViewHolder(Context context) {

		View view = new View(context);
		view.setVisibility(View.GONE);
		return new RichListItemViewHolder(context, view);
	}

	/** A row of the list card marked with the icon of the type, for fields shown there in no style of their own. */
	protected RichListItemViewHolder getTypeViewHolder(Context context, Type type) {
		RichListItemViewHolder holder = new RichListItemViewHolder(context, R.layout.field_vertical_layout);
		// Prefixes the resource text with "&#x" to form an HTML hex character reference, which
		// Html.fromHtml turns into the icon glyph.
		holder.mTvIcon.setText(Html.fromHtml("&#x" + context.getString(type.icon)));
		holder.mTvTitle.setText(getName());
		return holder;
	}

	/**
	 * Does nothing here; any title handling comes from overrides.
	 */
	public void initTitle(Context context, RichListItemViewHolder viewHolder) {
	}

	public void setTitle(Context context, RichListItemViewHolder viewHolder, boolean isActive) {
	}

	/**
	 * Two fields must have the same concrete class and equal ids. For example, a TextField and a
	 * NumberField that both have id 5 are not equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Field field = (Field) o;

		return fieldId.equals(field.fieldId);

	}

	@Override
	public int hashCode() {
		return fieldId != null ? fieldId.hashCode() : 0;
	}

}

/*
 * Builds placeholder field lists for a new table and turns field lists into id lists. Each
 * generator returns a one-element list holding an editable TextField with input configuration, an
 * empty default value and an id from the current time in milliseconds. The sample has an empty
 * name and a fresh Lock, while the empty field is named "标题" and gets no Lock. The id helpers only
 * read their input list.
 */
package com.bratelin.creater.table;

import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;
import com.jalsalio.sdk.domain.field.value.TextValue;

import java.util.ArrayList;
import java.util.List;

public class TableFieldFactory {

	/**
	 * 生成一个编辑框Field
	 * @return List中只有单个TextField
	 */
	public static List<Field> generateTextFieldSample() {
		TextField textField = new TextField("");
		textField.setType(Field.Type.text);
		// Two fields made within the same millisecond get the same id.
		textField.setFieldId(System.currentTimeMillis());
		textField.setAllow_update(true);
		textField.setName("");
		TextValue defaultValue = new TextValue("");
		textField.setLock(new Field.Lock());
		textField.setDefaultSetting(defaultValue);
		TextConfiguration textConfiguration = new TextConfiguration(TextConfiguration.Type.INPUT.name);
		textField.setConfig(textConfiguration);
		List<Field> fields = new ArrayList<Field>(1);
		fields.add(textField);
		return fields;
	}

	/**
	 * 生成一个空Field，只有一个默认的字段，表示还未添加字段
	 * @return One Field With Not Text Data
	 */
	public static List<Field> generateEmptyField() {
		TextField textField = new TextField("");
		textField.setType(Field.Type.text);
		textField.setFieldId(System.currentTimeMillis());
		textField.setAllow_update(true);
		textField.setName("标题");
		TextValue defaultValue = new TextValue("");
		textField.setDefaultSetting(defaultValue);
		TextConfiguration textConfiguration = new TextConfiguration(TextConfiguration.Type.INPUT.name);
		textField.setConfig(textConfiguration);
		List<Field> fields = new ArrayList<Field>(1);
		fields.add(textField);
		return fields;
	}

	/**
	 * 生成字段Object的fieldId列表
	 * @param fields Fields
	 * @return The List Of FieldIds In Object Type.
	 */
	public static List<Object> generateFieldObjectIds(List<Field> fields) {
		// Defaults to skipping LayoutField entries.
		return generateFieldObjectIds(fields, true);
	}

	/**
	 * 生成字段Object的fieldId列表
	 * @param fields       Fields
	 * @param excludeTool Should Exclude Layout Fields
	 * @return The List Of FieldIds In Object Type.
	 */
	public static List<Object> generateFieldObjectIds(List<Field> fields, boolean excludeTool) {
		// The returned list is never null; an input that HBUtils.isEmpty reports as empty yields
		// an empty list.
		List<Object> objectList = new ArrayList<>();
		if (!HBUtils.isEmpty(fields)) {
			for (Field field : fields) {
				if (excludeTool && field instanceof LayoutField) {
					// 跳过布局字段
					continue;
				}
				// Ids are stored as Strings even though the list type is Object; fieldId 42
				// becomes "42".
				String fieldId = String.valueOf(field.getFieldId());
				objectList.add(fieldId);
			}
		}
		return objectList;
	}
}

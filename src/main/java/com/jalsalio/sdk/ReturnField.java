package com.jalsalio.sdk;

import java.util.ArrayList;

/**
 * 定义返回数据中每个字段和详细数据信息<br>
 *
 * Class for providing an application way to specifies what fields to return
 */
public class ReturnField {
	/**
	 * 定义字段 fields 是字段名成或者子字段的数组 返回数据是否为list default set false
	 */
	private boolean isList = false;
	/**
	 * Holds only Strings and SubFields, because only addField and addSubField write to it.
	 * getJsonStr relies on this when it casts every non-String element to SubField.
	 */
	private final ArrayList<Object> fields = new ArrayList<Object>();

	/**
	 * set the result list
	 * 
	 * @param isList
	 */
	public void setResultIsList(boolean isList) {
		// Wraps the whole output in double brackets: with true, fields "a" and "b" give
		// [["a","b"]] instead of ["a","b"].
		this.isList = isList;
	}

	/**
	 * add a single field to e.g. member fields, phone fields, etc.
	 * 
	 * @param field
	 */
	public void addField(String field) {
		fields.add(field);
	}

	/**
	 * add sup field e.g. user fields which have children names, avatar ...
	 * 
	 * @param subField
	 */
	public void addSubField(SubField subField) {
		fields.add(subField);
	}

	/**
	 * Creates a JSON string holding the data of this Domain class.
	 * 
	 * @return A JSON string holding the data of this Domain class
	 */
	public String getJsonStr() {
		// Fields are written in insertion order. For example, field "name" followed by SubField
		// "user" holding "avatar" gives ["name",{"user":["avatar"]}]. With no fields the result is
		// [] or [[]].
		StringBuffer stringBuffer = new StringBuffer();
		if (isList) {
			stringBuffer.append("[[");
		} else {
			stringBuffer.append("[");
		}
		for (int i = 0; i < fields.size(); ++i) {
			if (fields.get(i) instanceof String) {
				stringBuffer.append("\"").append(fields.get(i).toString()).append("\"").append(",");
			} else {
				// This cast cannot fail, since this list only ever receives Strings and SubFields.
				SubField subField = (SubField) fields.get(i);
				stringBuffer.append(subField.getJsonStr()).append(",");
			}
		}
		// The isEmpty guard keeps the opening bracket from being deleted when nothing was
		// appended.
		if (!fields.isEmpty()) {
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);// 删除最后一个逗号
		}

		if (isList) {
			stringBuffer.append("]]");
		} else {
			stringBuffer.append("]");
		}
		return stringBuffer.toString();
	}

	/** 子字段 */
	public static class SubField {
		private boolean isList = false;
		/**
		 * getFields hands out this live list, so callers can add elements that skip addField and
		 * addSubField.
		 */
		private final ArrayList<Object> fields = new ArrayList<Object>();
		private String name;

		public SubField(String name) {
			this.name = name;
		}

		public void addField(String field) {
			fields.add(field);
		}

		public void addSubField(SubField subField) {
			fields.add(subField);
		}

		public String getName() {
			return name;
		}

		public ArrayList<Object> getFields() {
			return fields;
		}

		public void setIsList(boolean isList) {
			this.isList = isList;
		}

		/**
		 * Writes a one-key object, name mapped to the field array, e.g. {"user":["avatar"]}. It
		 * recurses into nested SubFields.
		 */
		public String getJsonStr() {

			StringBuffer stringBuffer = new StringBuffer("{\"");
			stringBuffer.append(name);
			stringBuffer.append("\":");
			if (isList) {
				stringBuffer.append("[[");
			} else {
				stringBuffer.append("[");
			}
			for (int i = 0; i < fields.size(); ++i) {
				if (fields.get(i) instanceof String) {
					stringBuffer.append("\"").append(fields.get(i).toString()).append("\"").append(",");
				} else {
					// This cast fails for any non-String element added through getFields other
					// than a SubField.
					SubField subField = (SubField) fields.get(i);
					stringBuffer.append(subField.getJsonStr()).append(",");
				}
			}
			if (!fields.isEmpty()) {
				stringBuffer.deleteCharAt(stringBuffer.length() - 1);// 删除最后一个逗号
			}

			if (isList) {
				stringBuffer.append("]]");
			} else {
				stringBuffer.append("]");
			}

			stringBuffer.append("}");

			return stringBuffer.toString();
		}
	}
}

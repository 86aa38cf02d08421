/*
 * Models a drill-down link between dashboard widgets together with the config that says how it
 * drills. A Drill holds widget ids, an ExtFormat and an IDrillConfig, which is either a
 * FreeConfigList of FreeConfig entries or a PathConfig with a name and a list of Fields.
 * ExtFormatFactory builds Drills and FreeConfigs from ExtFormat values. Each class narrows equals
 * to an id or key, so collection lookups match on that alone.
 */
package com.bratelin.model2.dashboard.widget.drill;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Drill implements Serializable {
	private int drill_id;    // drill的id
	/**
	 * None of the three widget ids takes part in equals or hashCode; no constructor sets them, so
	 * each stays 0 until its setter runs.
	 */
	private int root_widget_id;
	private int source_widget_id;
	private int target_widget_id;
	private String type;  // drill的type, 如:free,path

	/**
	 * Set only by the ExtFormat constructor or setExtFormat; the other constructors leave it null.
	 */
	private ExtFormat extFormat;

	public ExtFormat getExtFormat() {
		return extFormat;
	}

	public void setExtFormat(ExtFormat extFormat) {
		this.extFormat = extFormat;
	}

	/**
	 * Holds a FreeConfigList or a PathConfig; readers cast to the concrete class, guided by type,
	 * to reach its data.
	 */
	private IDrillConfig config;

	public Drill(int drill_id, IDrillConfig config) {
		this.drill_id = drill_id;
		this.config = config;
	}

	public Drill() {
	}

	/**
	 * ExtFormatFactory calls this with a PathConfig named by the format label; drill_id stays 0,
	 * so all such drills are equal under equals.
	 */
	public Drill(IDrillConfig config, ExtFormat extFormat) {
		this.config = config;
		this.extFormat = extFormat;
	}

	public IDrillConfig getConfig() {
		return config;
	}

	public void setConfig(IDrillConfig config) {
		this.config = config;
	}

	public int getDrill_id() {
		return drill_id;
	}

	public void setDrill_id(int drill_id) {
		this.drill_id = drill_id;
	}

	public int getRoot_widget_id() {
		return root_widget_id;
	}

	public void setRoot_widget_id(int root_widget_id) {
		this.root_widget_id = root_widget_id;
	}

	public int getSource_widget_id() {
		return source_widget_id;
	}

	public void setSource_widget_id(int source_widget_id) {
		this.source_widget_id = source_widget_id;
	}

	public int getTarget_widget_id() {
		return target_widget_id;
	}

	public void setTarget_widget_id(int target_widget_id) {
		this.target_widget_id = target_widget_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


	public static class FreeConfig implements Serializable {
		private int field_id;
		private String field_name;
		private String ext_format;
		private String field_type;

		/**
		 * Leaves field_id at 0. ExtFormatFactory passes the label as field_name, the key as
		 * ext_format and the group as field_type, e.g. MONTH gives ext_format "month" and
		 * field_type "date".
		 */
		public FreeConfig(String field_name, String ext_format, String field_type) {
			this.field_name = field_name;
			this.ext_format = ext_format;
			this.field_type = field_type;
		}

		public FreeConfig(int field_id, String field_name, String ext_format, String field_type) {
			this.field_id = field_id;
			this.field_name = field_name;
			this.ext_format = ext_format;
			this.field_type = field_type;
		}

		public String getExt_format() {
			return ext_format;
		}

		public void setExt_format(String ext_format) {
			this.ext_format = ext_format;
		}

		public int getField_id() {
			return field_id;
		}

		public void setField_id(int field_id) {
			this.field_id = field_id;
		}

		public String getField_name() {
			return field_name;
		}

		public void setField_name(String field_name) {
			this.field_name = field_name;
		}

		public String getField_type() {
			return field_type;
		}

		public void setField_type(String field_type) {
			this.field_type = field_type;
		}

		@Override
		public String toString() {
			return "FreeConfig{" +
					"field_id=" + field_id +
					", field_name='" + field_name + '\'' +
					", ext_format='" + ext_format + '\'' +
					", field_type='" + field_type + '\'' +
					'}';
		}

		/**
		 * Requires equal field_id, and equal ext_format only when this object's ext_format is
		 * non-empty. Example with (field_id, ext_format): (162, "year") equals (162, "year") but
		 * not (162, "month"), while (162, null) equals both.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			FreeConfig that = (FreeConfig) o;

			boolean isFieldIdEquals = field_id == that.field_id;
			boolean isExtFormatEquals = true;
			if (!TextUtils.isEmpty(ext_format)) {
				isExtFormatEquals = !TextUtils.isEmpty(ext_format) && ext_format.equals(that.ext_format);
			}

			return isFieldIdEquals && isExtFormatEquals;
		}

		/**
		 * Uses field_id alone, which equals always requires to match.
		 */
		@Override
		public int hashCode() {
			return field_id;
		}
	}

	/**
	 * A FreeConfig list that is itself an IDrillConfig, so a free drill's whole config array fits
	 * in Drill.config.
	 */
	public static class FreeConfigList extends ArrayList<FreeConfig> implements Serializable, IDrillConfig {

	}

	/**
	 * The one-argument constructor leaves fields null, so callers of getFields() must null-check.
	 */
	public static class PathConfig implements Serializable, IDrillConfig {
		private String name;
		private List<Fields> fields;

		public PathConfig(String name, List<Fields> fields) {
			this.name = name;
			this.fields = fields;
		}

		public PathConfig(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<Fields> getFields() {
			return fields;
		}

		public void setFields(List<Fields> fields) {
			this.fields = fields;
		}

		@Override
		public String toString() {
			return "Config{" +
					"name='" + name + '\'' +
					", fields=" + fields +
					'}';
		}

		public static class Fields implements Serializable {

			
			/*
			{
		   "type":"path",
		   "config":{
		      "name":"year",
		      "fields":[
		         {
		            "from":"widgets",
		            "source_field":"_created_at",
		            "target_field_id":161
		         }
		      ]
		   }
		}
			 */
			private String from;
			private String source_field;
			// 析出的目标id
			private int target_field_id;

			/**
			 * Key-only instance for equals and hashCode lookups such as contains; from stays null
			 * and target_field_id stays 0.
			 */
			public Fields(String source_field) {
				this.source_field = source_field;
			}

			/**
			 * Equal when source_field matches, whatever from and target_field_id hold;
			 * source_field must be non-null here and in hashCode.
			 */
			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;

				Fields fields = (Fields) o;

				return source_field.equals(fields.source_field);
			}

			@Override
			public int hashCode() {
				return source_field.hashCode();
			}

			public Fields(String from, String source_field, int target_field_id) {
				this.from = from;
				this.source_field = source_field;
				this.target_field_id = target_field_id;
			}

			public String getFrom() {
				return from;
			}

			public void setFrom(String from) {
				this.from = from;
			}

			public String getSource_field() {
				return source_field;
			}

			public void setSource_field(String source_field) {
				this.source_field = source_field;
			}

			public int getTarget_field_id() {
				return target_field_id;
			}

			public void setTarget_field_id(int target_field_id) {
				this.target_field_id = target_field_id;
			}

			@Override
			public String toString() {
				return "Fields{" +
						"from='" + from + '\'' +
						", source_field='" + source_field + '\'' +
						", target_field_id=" + target_field_id +
						'}';
			}
		}
	}

	@Override
	public String toString() {
		return "Drill{" +
				"drill_id=" + drill_id +
				", root_widget_id=" + root_widget_id +
				", source_widget_id=" + source_widget_id +
				", target_widget_id=" + target_widget_id +
				", type='" + type + '\'' +
				", extFormat=" + extFormat +
				", config=" + config +
				'}';
	}

	/**
	 * Identity is drill_id alone, matching hashCode; type, config, extFormat and widget ids are
	 * ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Drill drill = (Drill) o;

		return drill_id == drill.drill_id;
	}

	@Override
	public int hashCode() {
		return drill_id;
	}
}

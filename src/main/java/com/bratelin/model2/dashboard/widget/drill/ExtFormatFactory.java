/*
 * Builds the finer drill options below a given ExtFormat, once as Drill objects and once as
 * FreeConfig objects. Both methods collect each ExtFormat of the same group type in enum
 * declaration order. They then drop the leading entries up to and including the given format.
 */
package com.bratelin.model2.dashboard.widget.drill;

import java.util.ArrayList;
import java.util.List;

public class ExtFormatFactory {

	private ExtFormatFactory() {
	}

	/**
	 * extFormat must not be null, since its type is read first. Example: YEAR collects YEAR..DAY
	 * (size 5) and subList(1, 5) keeps QUARTER, MONTH, WEEK and DAY; PROVINCE keeps CITY; DAY,
	 * CITY, SINGLE and MULTI hit default and return empty.
	 */
	public static List<Drill> getFormatDrillList(ExtFormat extFormat) {
		List<Drill> defaultDrillList = new ArrayList<>();
		List<Drill> formatDrillList = new ArrayList<>();

		// 同类型的全部格式
		for (ExtFormat extF : ExtFormat.values()) {
			if (extF.type.equals(extFormat.type)) {
				defaultDrillList.add(new Drill(new Drill.PathConfig(extF.value), extF));
			}
		}

		int size = defaultDrillList.size();

		// Each offset is the format's position within its group plus one, so reordering or
		// inserting ExtFormat constants changes what is kept.
		switch (extFormat) {
			case YEAR:
				formatDrillList.addAll(defaultDrillList.subList(1, size));
				break;
			case QUARTER:
				formatDrillList.addAll(defaultDrillList.subList(2, size));
				break;
			case MONTH:
				formatDrillList.addAll(defaultDrillList.subList(3, size));
				break;
			case WEEK:
				formatDrillList.addAll(defaultDrillList.subList(4, size));
				break;
			case PROVINCE:
				formatDrillList.addAll(defaultDrillList.subList(1, size));
				break;
			default:
				break;
		}
		return formatDrillList;
	}

	public static List<Drill.FreeConfig> getFormatFreeConfigList(ExtFormat extFormat) {
		List<Drill.FreeConfig> formatDrillList = new ArrayList<>();
		// A null format returns an empty list instead of failing.
		if (extFormat != null) {
			List<Drill.FreeConfig> defaultDrillList = new ArrayList<>();

			// 同类型的全部格式
			for (ExtFormat extF : ExtFormat.values()) {
				if (extF.type.equals(extFormat.type)) {
					defaultDrillList.add(new Drill.FreeConfig(extF.value, extF.name, extF.type));
				}
			}

			int size = defaultDrillList.size();

			switch (extFormat) {
				case YEAR:
					formatDrillList.addAll(defaultDrillList.subList(1, size));
					break;
				case QUARTER:
					formatDrillList.addAll(defaultDrillList.subList(2, size));
					break;
				case MONTH:
					formatDrillList.addAll(defaultDrillList.subList(3, size));
					break;
				case WEEK:
					formatDrillList.addAll(defaultDrillList.subList(4, size));
					break;
				case PROVINCE:
					formatDrillList.addAll(defaultDrillList.subList(1, size));
					break;
				default:
					break;
			}
		}
		return formatDrillList;
	}
}

/*
 * Location field settings, built as plain beans: a mode string, a show-map flag and a
 * LocationRange. The range names its kind by type and carries a radius plus either a place (a
 * Location with coordinates) or the id of another field.
 */
package com.jalsalio.sdk.domain.field.configuration;

import com.jalsalio.sdk.domain.field.value.LocationValue;

import java.io.Serializable;

/**
 * Location field settings: input mode, whether a map is shown, and the range a value must lie in
 * (type "none", "spec": around a given place, "field": around another field's value).
 */
@SuppressWarnings("serial")
public class LocationConfiguration extends AbstractConfiguration {

	/**
	 * Adds no members of its own; a range's place is read with the same getters as a
	 * LocationValue's location.
	 */
	public static class Location extends LocationValue.Location {
		public static class CoordinateBean extends LocationValue.Coordinate {
			/**
			 * Coordinate's fields are private, so the values go in through its inherited setters.
			 */
			public CoordinateBean(double lat, double lon) {
				setLat(lat);
				setLon(lon);
			}
		}
	}

	/**
	 * Which members matter depends on type: location is read for a place-based range, field_id for
	 * a field-based one.
	 */
	public static class LocationRange implements Serializable {
		private String type;
		private double radius;
		private Location location;
		/**
		 * A primitive long, so an unset field id reads as 0, not null.
		 */
		private long field_id;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public double getRadius() {
			return radius;
		}

		public void setRadius(double radius) {
			this.radius = radius;
		}

		public Location getLocation() {
			return location;
		}

		public void setLocation(Location location) {
			this.location = location;
		}

		public long getField_id() {
			return field_id;
		}

		public void setField_id(long field_id) {
			this.field_id = field_id;
		}
	}

	private String mode;
	private boolean show_map;
	private LocationRange range;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public boolean isShow_map() {
		return show_map;
	}

	public void setShow_map(boolean show_map) {
		this.show_map = show_map;
	}

	public LocationRange getRange() {
		return range;
	}

	public void setRange(LocationRange range) {
		this.range = range;
	}
}

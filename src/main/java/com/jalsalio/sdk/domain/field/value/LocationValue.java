/*
 * A location field value: a Location with name, address, poi, city name and a Coordinate of lat
 * and lon. Name and city name have no setters, so they are set only through deserialization or not
 * at all. getPushData sends the Location object itself rather than its separate parts.
 */
package com.jalsalio.sdk.domain.field.value;

import java.io.Serializable;
import java.util.HashMap;

public class LocationValue extends AbstractValue {

	/**
	 * Plain lat and lon doubles; an unset coordinate reads as 0.0, 0.0.
	 */
	public static class Coordinate implements Serializable {
		private double lat;
		private double lon;

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLon() {
			return lon;
		}

		public void setLon(double lon) {
			this.lon = lon;
		}
	}

	public static class Location implements Serializable {
		private String name;
		private String address;
		private String poi;
		private String cityname;
		private Coordinate coordinate;

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPoi() {
			return poi;
		}

		public void setPoi(String poi) {
			this.poi = poi;
		}

		public String getCityname() {
			return cityname;
		}

		public Coordinate getCoordinate() {
			return coordinate;
		}

		public void setCoordinate(Coordinate coordinate) {
			this.coordinate = coordinate;
		}
	}

	/**
	 * Null until setValue runs; getPushData then puts null under "value".
	 */
	private Location value;

	public Location getValue() {
		return value;
	}

	public void setValue(Location value) {
		this.value = value;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> data = new HashMap<>();
		// The whole Location, nested Coordinate included, goes under "value", so the map's
		// serializer decides the pushed shape.
		data.put("value", value);
		return data;
	}
}

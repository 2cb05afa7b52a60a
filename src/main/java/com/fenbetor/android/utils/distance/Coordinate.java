/*
 * Holds a longitude and latitude as boxed Doubles, normalizing both through AngleNormalizer when
 * built from numbers or parseable strings; equals and hashCode compare both fields, either of
 * which may be null.
 */
package com.fenbetor.android.utils.distance;

import java.io.Serializable;

/**
 * 坐标
 * 
 */
public class Coordinate implements Serializable {

	private static final long serialVersionUID = 7738386444317024215L;
	private Double latitude;
	private Double longitude;

	/**
	 * Leaves both fields null, which toString prints as {null,null}.
	 */
	Coordinate() {
	}

	/**
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 */
	public Coordinate(double longitude, double latitude) {
		initCoordinate(longitude, latitude);
	}

	/**
	 * Both strings are parsed before anything is stored, so if either throws NumberFormatException
	 * both fields stay null; a null string raises NullPointerException, which is not caught.
	 */
	public Coordinate(String longitude, String latitude) {
		try {
			initCoordinate(Double.parseDouble(longitude), Double.parseDouble(latitude));
		} catch (NumberFormatException e) {

		}
	}

	/**
	 * @return 纬度
	 */
	public Double getLatitude() {
		return latitude;
	}

	/**
	 * @return 经度
	 */
	public Double getLongitude() {
		return longitude;
	}

	/**
	 * Longitude is set first and each private setter stores the normalized value, so new
	 * Coordinate(370, 100) holds longitude 10.0 and latitude -80.0.
	 */
	private void initCoordinate(double longitude, double latitude) {
		setLongitude(longitude);
		setLatitude(latitude);
		System.out.println("+++++++++++++++++++++++++++"+longitude+"++++++++++++++"+latitude);
	}

	private void setLatitude(double latitude) {
		this.latitude = AngleNormalizer.normalizeLatitude(latitude);
	}

	public void setLatitude(Double latitude) {
	}

	private void setLongitude(double longitude) {
		this.longitude = AngleNormalizer.normalizeLongitude(longitude);
	}

	public void setLongitude(Double longitude) {

	}

	/**
	 * 转成string类型如{60，10}
	 */
	@Override
	public String toString() {
		// Longitude comes first: new Coordinate(60, 10) prints {60.0,10.0}.
		return "{" + getLongitude() + "," + getLatitude() + "}";
	}

	/**
	 * Uses Double.equals, so NaN equals NaN and 0.0 differs from -0.0; hashCode reads the same two
	 * fields and stays consistent with it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Coordinate other = (Coordinate) obj;
		if (latitude == null) {
			if (other.latitude != null)
				return false;
		} else if (!latitude.equals(other.latitude))
			return false;
		if (longitude == null) {
			if (other.longitude != null)
				return false;
		} else if (!longitude.equals(other.longitude))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
		return result;
	}

}

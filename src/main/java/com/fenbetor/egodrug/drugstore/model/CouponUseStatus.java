/*
 * Pairs a device's numeric id with its display name; deviceInfoId is a primitive long, so an unset
 * id reads as 0 rather than null.
 */
package com.fenbetor.egodrug.drugstore.model;

public class CouponUseStatus {
	private long deviceInfoId;
	private String deviceName;

	public long getDeviceInfoId() {
		return deviceInfoId;
	}

	public void setDeviceInfoId(long deviceInfoId) {
		this.deviceInfoId = deviceInfoId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}

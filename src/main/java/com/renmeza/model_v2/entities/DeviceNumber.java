package com.renmeza.model_v2.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for the tDeviceNumber table: the number that identifies this device to the tracker.
 */
@DatabaseTable(tableName = "tDeviceNumber")
public class DeviceNumber {

	@DatabaseField(columnName = "Id", generatedId = true)
	private Integer id;

	@DatabaseField(columnName = "DeviceNo", dataType = DataType.STRING)
	private String deviceNo;

	public DeviceNumber(){

	}

	public String getDeviceNo() {
		return this.deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}
}

package com.renmeza.model_v2.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * ORMLite entity for the tUserSession table: the Guid that identifies this install's session.
 */
@DatabaseTable(tableName = "tUserSession")
public class UserSession {

	@DatabaseField(columnName = "Id", generatedId = true)
	private Integer id;

	@DatabaseField(columnName = "Guid", dataType = DataType.UUID)
	private UUID guid;

	public UserSession(){

	}

	public UUID getGuid() {
		return this.guid;
	}

	public void setGuid(UUID guid) {
		this.guid = guid;
	}
}

/*
 * Maps a numeric tag value to a unit-of-measure id and a description. The same tag serves as the
 * ORMLite primary key and as the JSON key TAG_VALUE, so records from JSON can be stored directly
 * with the tag as key.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "UomMapping")
public class UomMapping implements DbModel {
	public static final String TAG_VALUE = "TAG_VALUE";
	public static final String UOM_ID = "UOM_ID";
	public static final String DESCRIPTION = "DESCRIPTION";

	/**
	 * An Integer rather than an int, so it stays null until set or read. The one column is both
	 * the JSON name and the primary key.
	 */
	@SerializedName(TAG_VALUE)
	@DatabaseField(id = true, columnName = TAG_VALUE)
	private Integer tagValue;

	@DatabaseField(columnName = UOM_ID)
	private String uomId;

	@DatabaseField(columnName = DESCRIPTION)
	private String description;

	@NotNull
	@Override
	public String getIdFieldName() {
		return TAG_VALUE;
	}

	public Integer getTagValue() {
		return tagValue;
	}

	public void setTagValue(Integer tagValue) {
		this.tagValue = tagValue;
	}

	public String getUomId() {
		return uomId;
	}

	public void setUomId(String uomId) {
		this.uomId = uomId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

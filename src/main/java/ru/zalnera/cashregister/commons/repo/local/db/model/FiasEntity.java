/*
 * Stores one record of the Fias table as a chain of identifier strings, one per level from region
 * through area, city, settlement and street, plus the record's own identifier. Each level is a
 * separate nullable text column, so a record may fill only the levels it has. The column-name
 * constants are public so that queries elsewhere can filter on these columns by name. The integer
 * key is generated by the database on insert.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "Fias")
public class FiasEntity implements DbModel {

    public static final String ID = "ID";

    public static final String REGION_FIAS_ID = "REGION_FIAS_ID";
    public static final String AREA_FIAS_ID = "AREA_FIAS_ID";
    public static final String CITY_FIAS_ID = "CITY_FIAS_ID";
    public static final String SETTLEMENT_FIAS_ID = "SETTLEMENT_FIAS_ID";
    public static final String STREET_FIAS_ID = "STREET_FIAS_ID";
    public static final String FIAS_ID = "FIAS_ID";

    /**
     * Assigned by the database on insert; getIdFieldName reports this same ID column.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    private int id;

    @DatabaseField(columnName = REGION_FIAS_ID)
    private String regionFiasId;

    @DatabaseField(columnName = AREA_FIAS_ID)
    private String areaFiasId;

    @DatabaseField(columnName = CITY_FIAS_ID)
    private String cityFiasId;

    /**
     * The field and its accessors spell settlment while the column constant spells SETTLEMENT, so
     * queries must use the constant's column name.
     */
    @DatabaseField(columnName = SETTLEMENT_FIAS_ID)
    private String settlmentFiasId;

    @DatabaseField(columnName = STREET_FIAS_ID)
    private String streetFiasId;

    @DatabaseField(columnName = FIAS_ID)
    private String fiasId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRegionFiasId() {
        return regionFiasId;
    }

    public void setRegionFiasId(String regionFiasId) {
        this.regionFiasId = regionFiasId;
    }

    public String getAreaFiasId() {
        return areaFiasId;
    }

    public void setAreaFiasId(String areaFiasId) {
        this.areaFiasId = areaFiasId;
    }

    public String getCityFiasId() {
        return cityFiasId;
    }

    public void setCityFiasId(String cityFiasId) {
        this.cityFiasId = cityFiasId;
    }

    public String getSettlmentFiasId() {
        return settlmentFiasId;
    }

    public void setSettlmentFiasId(String settlmentFiasId) {
        this.settlmentFiasId = settlmentFiasId;
    }

    public String getStreetFiasId() {
        return streetFiasId;
    }

    public void setStreetFiasId(String streetFiasId) {
        this.streetFiasId = streetFiasId;
    }

    public String getFiasId() {
        return fiasId;
    }

    public void setFiasId(String fiasId) {
        this.fiasId = fiasId;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ID;
    }

}

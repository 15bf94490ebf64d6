/*
 * Maps one row of the POS table through ORMLite, keyed by a caller-supplied string id, with text
 * columns for the POS type, shop, shop address and two serial numbers. The column names are
 * private constants used only by the annotations here. ORMLite fills the users and shifts
 * collections from rows that point back at this POS, and this class gives them no accessors.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "POS")
public class Pos implements DbModel {
    private final static String POS_ID = "POS_ID";
    private final static String POS_TYPE_ID = "POS_TYPE_ID";
    private final static String SHOP_ID = "SHOP_ID";
    private final static String SHOP_ADDRESS = "SHOP_ADDRESS";
    private final static String PROD_SER_NUM = "PROD_SER_NUM";
    private final static String FISCAL_STORE_NUM = "FISCAL_STORE_NUM";

    @DatabaseField(id = true, columnName = POS_ID)
    private String id;
    @DatabaseField(columnName = POS_TYPE_ID)
    private String posTypeId;
    @DatabaseField(columnName = SHOP_ID)
    private String shopId;
    @DatabaseField(columnName = SHOP_ADDRESS)
    private String shopAddress;
    @DatabaseField(columnName = PROD_SER_NUM)
    private String prodSerNum;
    @DatabaseField(columnName = FISCAL_STORE_NUM)
    private String fiscalStoreNum;

    /**
     * ORMLite fills this from User rows whose foreign field refers to this POS.
     */
    @ForeignCollectionField
    private ForeignCollection<User> users;
    /**
     * Filled from Shift rows whose POS_ID column holds this POS's id.
     */
    @ForeignCollectionField
    private ForeignCollection<Shift> shifts;

    /**
     * ORMLite needs a no-argument constructor to create objects for the rows it reads.
     */
    public Pos() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPosTypeId() {
        return posTypeId;
    }

    public void setPosTypeId(String posTypeId) {
        this.posTypeId = posTypeId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getProdSerNum() {
        return prodSerNum;
    }

    public void setProdSerNum(String prodSerNum) {
        this.prodSerNum = prodSerNum;
    }

    public String getFiscalStoreNum() {
        return fiscalStoreNum;
    }

    public void setFiscalStoreNum(String fiscalStoreNum) {
        this.fiscalStoreNum = fiscalStoreNum;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return POS_ID;
    }
}

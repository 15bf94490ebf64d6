/*
 * ORMLite maps one discount region row, tying an address and three integer qc values to a discount
 * through the DISCOUNT_ID foreign column. Instances are built from a remote DTO together with the
 * owning DiscountEntity, or by ORMLite through the empty constructor when rows are read. The key
 * is taken from the DTO, not generated, so the same DTO id always refers to the same row.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountRegionDto;

/**
 * A local database model for rows from <tt>DiscountRegions</tt> table.
 */
@DatabaseTable(tableName = "DiscountRegions")
public class DiscountRegionEntity implements DbModel {
    public static final String DISCOUNT_REGION_ID = "DISCOUNT_REGION_ID";
    public static final String DISCOUNT_ADDRESS = "DISCOUNT_ADDRESS";
    public static final String QC = "QC";
    public static final String QC_HOUSE = "QC_HOUSE";
    public static final String QC_COMPLETE = "QC_COMPLETE";
    public static final String IS_ACCEPTED_BY_USER = "IS_ACCEPTED_BY_USER";
    public static final String DISCOUNT_ID = "DISCOUNT_ID";

    @DatabaseField(id = true, columnName = DISCOUNT_REGION_ID)
    private String id;

    @DatabaseField(columnName = DISCOUNT_ADDRESS)
    private String address;

    /**
     * The three qc ints are copied from the DTO as they are. As primitives they are stored as 0
     * when unset.
     */
    @DatabaseField(columnName = QC)
    private int qc;

    @DatabaseField(columnName = QC_HOUSE)
    private int qcHouse;

    @DatabaseField(columnName = QC_COMPLETE)
    private int qcComplete;

    /**
     * The field has an "is" prefix, while its accessors are isAcceptedByUser and
     * setAcceptedByUser.
     */
    @DatabaseField(columnName = IS_ACCEPTED_BY_USER)
    private boolean isAcceptedByUser;

    /**
     * Only the discount's id is stored. A row read back carries a DiscountEntity with just that id
     * unless it is refreshed.
     */
    @DatabaseField(columnName = DISCOUNT_ID, foreign = true)
    private DiscountEntity discount;

    /**
     * ORMLite calls this no-argument constructor when it builds instances from rows.
     */
    public DiscountRegionEntity() {
    }

    /**
     * A null dto throws NullPointerException. A null discount leaves DISCOUNT_ID empty, so the
     * region is not tied to any discount.
     */
    public DiscountRegionEntity(DiscountRegionDto dto, DiscountEntity discount) {
        this.id = dto.getId();
        this.address = dto.getAddress();
        this.qc = dto.getQc();
        this.qcHouse = dto.getQcHouse();
        this.qcComplete = dto.getQcComplete();
        this.isAcceptedByUser = dto.isAcceptedByUser();
        this.discount = discount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getQc() {
        return qc;
    }

    public void setQc(int qc) {
        this.qc = qc;
    }

    public int getQcHouse() {
        return qcHouse;
    }

    public void setQcHouse(int qcHouse) {
        this.qcHouse = qcHouse;
    }

    public int getQcComplete() {
        return qcComplete;
    }

    public void setQcComplete(int qcComplete) {
        this.qcComplete = qcComplete;
    }

    public boolean isAcceptedByUser() {
        return isAcceptedByUser;
    }

    public void setAcceptedByUser(boolean acceptedByUser) {
        isAcceptedByUser = acceptedByUser;
    }

    public DiscountEntity getDiscount() {
        return discount;
    }

    public void setDiscount(DiscountEntity discount) {
        this.discount = discount;
    }

    /**
     * Returns the caller-supplied key column used in the id annotation above.
     */
    @Override
    @NotNull
    public String getIdFieldName() {
        return DISCOUNT_REGION_ID;
    }
}

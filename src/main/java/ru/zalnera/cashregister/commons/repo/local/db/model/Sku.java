/*
 * Stores one stock keeping unit as a row of the SKU table through ORMLite, linked to its Item and
 * carrying its attribute values as a child collection. Rows are built from the server's SkuRemote
 * model or copied from another Sku, and ORMLite uses the empty constructor when reading. The two
 * description methods turn the item name, SKU name, attributes and comitent flag into display
 * text. Identity rests only on the id.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.SkuRemote;

/**
 * Factual SKU (stock keeping unit)
 */
@DatabaseTable(tableName = "SKU")
public class Sku implements DbModel {

    /**
     * Column names used by the annotations below. The public ones can also name columns in queries
     * elsewhere, while the other five stay private to this class.
     */
    public static final String SKU_ID = "SKU_ID";
    private static final String NAME = "SKU_NAME";
    public static final String ITEM = "ITEM_ID";
    public static final String CODE = "CODE";
    private static final String COMITENT = "COMITENT";
    public static final String VENDOR_CODE = "VENDOR_CODE";
    private static final String PACKAGED = "PACKAGED";
    private static final String UOM_ID = "UOM_ID";
    private static final String UOM_SYMBOL = "UOM_SYMBOL";


    /**
     * Primary key supplied by the caller, not generated. It is the only field equals and hashCode
     * read, so set it before putting the object in a hash-based collection.
     */
    @DatabaseField(id = true, columnName = SKU_ID)
    private String id;

    /**
     * The column holds the Item's id. foreignAutoRefresh makes ORMLite load the full Item whenever
     * a Sku is read, and foreignAutoCreate inserts the Item when the Sku is created if the Item
     * has no id yet. The index speeds up finding SKUs by item.
     */
    @DatabaseField(foreign = true, index = true, columnName = ITEM, foreignAutoRefresh = true,
                   foreignAutoCreate = true)
    private Item item;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = CODE)
    private String code;

    @DatabaseField(columnName = COMITENT)
    private boolean comitent;

    @DatabaseField(columnName = VENDOR_CODE)
    private String vendorCode;

    @DatabaseField(columnName = PACKAGED)
    private boolean packaged;

    @DatabaseField(columnName = UOM_ID)
    private String uomId;

    @DatabaseField(columnName = UOM_SYMBOL)
    private String uomSymbol;

    /**
     * Eager, so ORMLite reads the matching SkuAttributeValue rows together with the Sku. On a Sku
     * built from SkuRemote it stays null, and getHumanDescription allows for that.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<SkuAttributeValue> skuAttributeValues;

    public Sku() {
    }

    /**
     * Maps a server SKU to a row under the given Item. When the remote unit of measure is null,
     * both uomId and uomSymbol stay null.
     */
    public Sku(SkuRemote remoteSku, Item item) {
        this.id = remoteSku.id;
        this.name = remoteSku.name;
        this.item = item;
        this.code = remoteSku.code;
        this.comitent = remoteSku.committent;
        this.packaged = remoteSku.packaged;
        this.vendorCode = remoteSku.vendorCode;
        if (remoteSku.uom != null) {
            this.uomId = remoteSku.uom.getId();
            this.uomSymbol = remoteSku.uom.getSymbol();
        }
    }

    /**
     * Shallow copy: the Item and the attribute collection are the same objects as in the source,
     * so a change made through either copy shows in both.
     */
    public Sku(Sku sku) {
        this.id = sku.id;
        this.item = sku.item;
        this.name = sku.name;
        this.code = sku.code;
        this.comitent = sku.comitent;
        this.vendorCode = sku.vendorCode;
        this.packaged = sku.packaged;
        this.uomId = sku.uomId;
        this.uomSymbol = sku.uomSymbol;
        this.skuAttributeValues = sku.skuAttributeValues;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isComitent() {
        return comitent;
    }

    public void setComitent(boolean comitent) {
        this.comitent = comitent;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public boolean isPackaged() {
        return packaged;
    }

    public void setPackaged(boolean packaged) {
        this.packaged = packaged;
    }

    public String getUomId() {
        return uomId;
    }

    public void setUomId(String uomId) {
        this.uomId = uomId;
    }

    public String getUomSymbol() {
        return uomSymbol;
    }

    public void setUomSymbol(String uomSymbol) {
        this.uomSymbol = uomSymbol;
    }

    /**
     * Returns the item name, then a space and the SKU name if the SKU has one. For example, item
     * "Shirt" with name "XL" gives "Shirt XL", and a null name gives just "Shirt". The item must
     * be set.
     */
    public String getDescription() {
        String description = getItem().getName();

        if (name != null) {
            description += " " + name;
        }

        return description;
    }

    @Override
    public boolean equals(Object o) {
        // Two Sku objects for the same row are equal even if their other fields differ.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sku sku = (Sku) o;

        return id.equals(sku.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return SKU_ID;
    }

    @Override
    public String toString() {
        return "Sku{" +
                "id='" + id + '\'' +
                ", item=" + item +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", comitent=" + comitent +
                ", vendorCode='" + vendorCode + '\'' +
                ", packaged=" + packaged +
                ", uomId='" + uomId + '\'' +
                ", uomSymbol='" + uomSymbol + '\'' +
                ", skuAttributeValues=" + skuAttributeValues +
                '}';
    }

    /**
     * Текстовое описание СКЮ. Формат:
     * Наименование Товара, Имя Свойства Значение Свойства, ..., Имя Свойства Значение Свойства
     */
    public String getHumanDescription() {
        // Builds the item name, then one ", name value" part per attribute value, then the
        // comitent suffix. For example, item "Shirt" with Size=XL and Color=Red gives "Shirt, Size
        // XL, Color Red".
        StringBuilder sb = new StringBuilder();

        sb.append(item.getName());

        if (skuAttributeValues != null) {
            Iterator<SkuAttributeValue> iterator = skuAttributeValues.iterator();
            while (iterator.hasNext()) {
                sb.append(", ");

                SkuAttributeValue skuAttributeValue = iterator.next();
                sb.append(skuAttributeValue.getAttribute().getName());
                sb.append(" ");

                // A value chosen from the attribute's predefined list takes precedence over the
                // free-form stored value.
                if (skuAttributeValue.getAttributePossibleValue() != null) {
                    sb.append(skuAttributeValue.getAttributePossibleValue().getValue());
                } else {
                    sb.append(skuAttributeValue.getAttributeValue());
                }
            }
        }

        if (this.comitent) {
            sb.append(", товар комитента");
        }

        return sb.toString();
    }
}

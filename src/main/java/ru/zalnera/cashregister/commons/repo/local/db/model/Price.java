/*
 * Maps one row of the Price table: the price of an Item per unit of measure, with a minimum price,
 * two flags and the instant from which the price applies. A Price is built either empty for
 * ORMLite or from a PriceRemote. isValidOnDate turns the stored instant into a local date to
 * decide whether the price applies on a given day.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.repo.remote.response.model.PriceRemote;

@DatabaseTable(tableName = "Price")
public class Price implements DbModel {
    private final static String PRICE_ID = "PRICE_ID";
    /**
     * These three column names are public for queries by item, price and start date; the rest are
     * private.
     */
    public final static String ITEM_ID = "ITEM_ID";
    public final static String PRICE_FOR_ONE_UOM = "PRICE_FOR_ONE_UOM";
    private final static String MIN_PRICE = "MIN_PRICE";
    private final static String UOM = "UOM";
    public final static String VALID_FROM = "VALID_FROM";
    private final static String FREE_OF_CONTROL_PRICE = "FREE_OF_CONTROL_PRICE";
    private final static String TAX_INCLUDES_PRICE = "TAX_INCLUDES_PRICE";


    @DatabaseField(columnName = PRICE_ID, generatedId = true)
    private long id;

    /**
     * Foreign without auto-refresh, so a Price read from the database holds an Item with only its
     * id set until that Item is refreshed.
     */
    @DatabaseField(columnName = ITEM_ID, foreign = true, index = true)
    private Item item;

    @DatabaseField(columnName = PRICE_FOR_ONE_UOM)
    private long priceForOneUom;

    @DatabaseField(columnName = FREE_OF_CONTROL_PRICE, defaultValue = "false")
    private boolean freeOfControlPrice;

    //Флаг, означающий, что цена включает налог
    @DatabaseField(columnName = TAX_INCLUDES_PRICE)
    private boolean priceIncludesTax;

    @DatabaseField(columnName = MIN_PRICE)
    private long minPrice;

    @DatabaseField(columnName = UOM)
    private String uom;

    /**
     * Milliseconds since the epoch, as isValidOnDate reads it.
     */
    @DatabaseField(columnName = VALID_FROM)
    private long validFrom;

    public Price() {
    }

    /**
     * minPrice is not copied and stays 0, uom stays null when the remote price has no unit, and id
     * stays 0 until the row is inserted.
     */
    public Price(PriceRemote priceRemote, Item item) {
        this.item = item;
        this.priceForOneUom = priceRemote.pricePerUom;
        this.freeOfControlPrice = priceRemote.freeOfControl;
        this.validFrom = priceRemote.effectiveDate;
        this.priceIncludesTax = priceRemote.taxesIncluded;
        if (priceRemote.uom != null) {
            this.uom = priceRemote.uom.name;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public long getPriceForOneUom() {
        return priceForOneUom;
    }

    public void setPriceForOneUom(long priceForOneUom) {
        this.priceForOneUom = priceForOneUom;
    }

    public long getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(long minPrice) {
        this.minPrice = minPrice;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public long getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(long validFrom) {
        this.validFrom = validFrom;
    }

    public boolean isFreeOfControlPrice() {
        return freeOfControlPrice;
    }



    public void setFreeOfControlPrice(boolean freeOfControlPrice) {
        this.freeOfControlPrice = freeOfControlPrice;
    }

    public boolean isPriceIncludesTax() {
        return priceIncludesTax;
    }

    public void setPriceIncludesTax(boolean priceIncludesTax) {
        this.priceIncludesTax = priceIncludesTax;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return PRICE_ID;
    }

    public boolean isValidOnDate(LocalDate now) {
        // Converts the instant to a date in the default time zone, dropping the time of day.
        LocalDate validDate = new LocalDate(validFrom);
        // Inclusive: the price applies from its own start day on, so if validFrom falls at 15:00
        // on some day, a check for that day returns true and a check for the day before returns
        // false.
        return now.equals(validDate) || now.isAfter(validDate);
    }

    @Override
    public String toString() {
        return "Price{" +
                "id=" + id +
                ", item=" + item +
                ", priceForOneUom=" + priceForOneUom +
                ", freeOfControlPrice=" + freeOfControlPrice +
                ", priceIncludesTax=" + priceIncludesTax +
                ", minPrice=" + minPrice +
                ", uom='" + uom + '\'' +
                ", validFrom=" + validFrom +
                '}';
    }
}

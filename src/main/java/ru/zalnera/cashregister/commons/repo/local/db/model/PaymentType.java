/*
 * Maps one row of the PaymentType table through ORMLite annotations, with the column names kept as
 * constants that the field annotations reuse. PriorityComparator looks up the stored value string
 * in the nested Value enum and orders payment types by each constant's priority. The displayed,
 * used-on-register and active flags are stored as Integer columns. Each flag also has a pair of
 * boolean accessors that read any positive number as true and write 1 or 0. Identity for equals
 * and hashCode is the string id alone.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "PaymentType")
public class PaymentType implements DbModel {
    public final static String PAYMENT_TYPE_ID = "PAYMENT_TYPE_ID";
    public final static String PAYMENT_TYPE_NAME = "PAYMENT_TYPE_NAME";
    public final static String PAYMENT_TYPE_VAL = "PAYMENT_TYPE_VAL";
    public final static String CURRENCY_ISO_CODE = "CURRENCY_ISO_CODE";
    public final static String IS_DISPLAYED = "IS_DISPLAYED";
    public final static String USED_ON_CASH_REGISTER = "USED_ON_CASH_REGISTER";
    public final static String ACTIVE = "ACTIVE";



    /**
     * Each priority equals the constant's position in the list, from CASH at 0 to OTHER at 7, and
     * only PriorityComparator reads it.
     */
    public enum Value {
        CASH(0),
        BANK_CARD(1),
        BANK_TRANSFER(2),
        PREPAY(3),
        POSTPAY(4),
        CONSIDERATION(5),
        QR_YANDEX(6),
        OTHER(7);

        private final int priority;

        Value(int priority) {
            this.priority = priority;
        }
    }

    public static class PriorityComparator implements Comparator<PaymentType> {
        @Override
        public int compare(PaymentType left, PaymentType right) {
            // Enum.valueOf matches names exactly and case-sensitively, so a stored value of
            // "cash", or a null value, throws instead of comparing.
            Value leftValue = Value.valueOf(left.value);
            Value rightValue = Value.valueOf(right.value);
            // Lower priority sorts first: comparing CASH (0) with PREPAY (3) returns a negative
            // number, so cash comes before prepayment in a sorted list.
            return Integer.compare(leftValue.priority, rightValue.priority);
        }
    }


    /**
     * Primary key supplied by the caller rather than generated; equals and hashCode depend on it
     * alone.
     */
    @DatabaseField(id = true, columnName = PAYMENT_TYPE_ID)
    private String id;
    @DatabaseField(columnName = PAYMENT_TYPE_NAME)
    private String name;
    @DatabaseField(columnName = PAYMENT_TYPE_VAL)
    private String value;
    @DatabaseField(columnName = CURRENCY_ISO_CODE)
    private Integer currencyIsoCode;
    /**
     * Starts at 0, so isDisplayed() can be called on a new object; usedOnCashRegister and active
     * have no starting value and must be set before their boolean getters unbox them.
     */
    @DatabaseField(columnName = IS_DISPLAYED)
    private Integer isDisplayed = 0;

    @DatabaseField(columnName = USED_ON_CASH_REGISTER)
    private Integer usedOnCashRegister;
    @DatabaseField(columnName = ACTIVE)
    private Integer active;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getCurrencyIsoCode() {
        return currencyIsoCode;
    }

    public void setCurrencyIsoCode(Integer currencyIsoCode) {
        this.currencyIsoCode = currencyIsoCode;
    }

    public Integer getIsDisplayed() {
        return isDisplayed;
    }

    public void setIsDisplayed(Integer isDisplayed) {
        this.isDisplayed = isDisplayed;
    }

    public boolean isDisplayed() {
        return isDisplayed > 0;
    }

    public void setDisplayed(boolean isDisplayed) {
        this.isDisplayed = isDisplayed ? 1 : 0;
    }

    public Integer getUsedOnCashRegister() {
        return usedOnCashRegister;
    }

    public void setUsedOnCashRegister(Integer usedOnCashRegister) {
        this.usedOnCashRegister = usedOnCashRegister;
    }

    public boolean isUsedOnCashRegister() {
        return usedOnCashRegister > 0;
    }

    public void setUsedOnCashRegister(boolean isUsedOnCashRegister) {
        this.usedOnCashRegister = isUsedOnCashRegister ? 1 : 0;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public boolean isActive() {
        return active > 0;
    }

    public void setActive(boolean isActive) {
        this.active = isActive ? 1 : 0;
    }

    @Override
    @NotNull
    public String getIdFieldName() {
        return PAYMENT_TYPE_ID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaymentType that = (PaymentType) o;
        // Two rows with the same id are equal even if their names or flags differ; this object's
        // id must not be null here.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "PaymentType{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", currencyIsoCode=" + currencyIsoCode +
                ", isDisplayed=" + isDisplayed +
                ", usedOnCashRegister=" + usedOnCashRegister +
                ", active=" + active +
                '}';
    }
}

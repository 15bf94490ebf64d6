/*
 * Stores a tax as a row with its rate as a fraction numerator/denominator and a flag marking it as
 * VAT. Back-references to TaxGroup rows are kept in two ORMLite collections. getHardwareTax turns
 * a VAT rate into the VatTax constant the register hardware takes, checking fixed pairs of
 * numbers. equals and hashCode cover every field, including both collections.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.kkt.model.VatTax;

@DatabaseTable(tableName = "Tax")
public class Tax implements DbModel {

    /**
     * Column names. Only TAX_NAME is public, so it can be used in queries elsewhere.
     */
    private static final String TAX_ID = "TAX_ID";
    public static final String TAX_NAME = "TAX_NAME";
    private static final String IS_VAT = "IS_VAT";
    private static final String NUMERATOR = "NUMERATOR";
    private static final String DENOMINATOR = "DENOMINATOR";

    @DatabaseField(id = true, columnName = TAX_ID)
    private String id;

    @DatabaseField(columnName = TAX_NAME)
    private String name;

    @DatabaseField(columnName = IS_VAT)
    private boolean isVat;

    /**
     * The rate is numerator over denominator, e.g. 20 and 100 for 20 percent. Both fields are
     * public and also have accessors.
     */
    @DatabaseField(columnName = NUMERATOR)
    public int numerator;

    @DatabaseField(columnName = DENOMINATOR)
    public int denominator;

    //Обратное отношение если есть
    @ForeignCollectionField(foreignFieldName = "vatTax", maxEagerLevel = 10)
    private ForeignCollection<TaxGroup> vatTax;

    //Обратное отношение если есть
    @ForeignCollectionField(foreignFieldName = "salesTax", maxEagerLevel = 10)
    private ForeignCollection<TaxGroup> salesTax;

    public Tax() {
    }

    /**
     * Shallow copy: both collections are the same objects as in the source.
     */
    public Tax(Tax tax) {
        this.id = tax.id;
        this.name = tax.name;
        this.isVat = tax.isVat;
        this.numerator = tax.numerator;
        this.denominator = tax.denominator;
        this.vatTax = tax.vatTax;
        this.salesTax = tax.salesTax;
    }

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

    public boolean isVat() {
        return isVat;
    }

    public void setVat(boolean vat) {
        isVat = vat;
    }

    public int getNumerator() {
        return numerator;
    }

    public int getDenominator() {
        return denominator;
    }

    public void setNumerator(int numerator) {
        this.numerator = numerator;
    }

    public void setDenominator(int denominator) {
        this.denominator = denominator;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return TAX_ID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tax tax = (Tax) o;

        // Every field counts here, including the two TaxGroup collections. hashCode below mixes
        // the same seven fields in the same order, using multiplier 31.
        if (isVat != tax.isVat) return false;
        if (numerator != tax.numerator) return false;
        if (denominator != tax.denominator) return false;
        if (id != null ? !id.equals(tax.id) : tax.id != null) return false;
        if (name != null ? !name.equals(tax.name) : tax.name != null) return false;
        if (vatTax != null ? !vatTax.equals(tax.vatTax) : tax.vatTax != null) return false;
        return salesTax != null ? salesTax.equals(tax.salesTax) : tax.salesTax == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (isVat ? 1 : 0);
        result = 31 * result + numerator;
        result = 31 * result + denominator;
        result = 31 * result + (vatTax != null ? vatTax.hashCode() : 0);
        result = 31 * result + (salesTax != null ? salesTax.hashCode() : 0);
        return result;
    }

    /**
     * Преобразует налог в машиночитаемый вид (для передачи в ККТ)
     *
     * @return null, если налог не НДС или ставка не распознана
     */
    public VatTax getHardwareTax() {

        // Any tax that is not VAT gets null. For VAT, the pair must match a listed combination
        // exactly: 20/100 gives VAT_20, but 1/5 gives null, since fractions are never reduced.
        if (this.isVat()){
            // Ставки 0/100, 10/100, 18/100
            if (this.numerator == 0 && this.denominator == 100) {
                return VatTax.VAT_0;
            }
            if (this.numerator == 10 && this.denominator == 100) {
                return VatTax.VAT_10;
            }
            if (this.numerator == 18 && this.denominator == 100) {
                return VatTax.VAT_18;
            }

            // Необлагаемый НДС - передаётся как 0/0
            if (this.numerator == 0 && this.denominator == 0) {
                return VatTax.VAT_NO;
            }

            // Расчётные ставки 10/110, 18/118
            if (this.numerator == 10 && this.denominator == 110) {
                // The 110, 118, 120, 105, 107 and 122 denominators are different from their
                // over-100 counterparts. For example, 10/110 of an amount of 110 is 10, which is
                // the tax contained in a total that already includes 10 percent.
                return VatTax.VAT_110;
            }
            if (this.numerator == 18 && this.denominator == 118) {
                return VatTax.VAT_118;
            }

            // Ставки 20/100 и 20/120
            if (this.numerator == 20 && this.denominator == 100) {
                return VatTax.VAT_20;
            }
            if (this.numerator == 20 && this.denominator == 120) {
                return VatTax.VAT_120;
            }

            if (this.numerator == 5 && this.denominator == 100) {
                return VatTax.VAT_5;
            }
            if (this.numerator == 5 && this.denominator == 105) {
                return VatTax.VAT_105;
            }
            if (this.numerator == 7 && this.denominator == 100) {
                return VatTax.VAT_7;
            }
            if (this.numerator == 7 && this.denominator == 107) {
                return VatTax.VAT_107;
            }
            if (this.numerator == 22 && this.denominator == 100) {
                return VatTax.VAT_22;
            }
            if (this.numerator == 22 && this.denominator == 122) {
                return VatTax.VAT_122;
            }

        }
        // Reached for every non-VAT tax and for any VAT pair not listed above, such as 12/100.
        return null;
    }

    @Override
    public String toString() {
        return "Tax{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", isVat=" + isVat +
                ", numerator=" + numerator +
                ", denominator=" + denominator +
                ", vatTax=" + vatTax +
                ", salesTax=" + salesTax +
                '}';
    }
}

/*
 * Holds two flags that choose which product codes to show, and renders them as text from either a
 * Sku or an Item. Both renderers return an empty string when neither flag is set or the source is
 * null, and they join the selected codes with " / ". Equality and hashing use only the two flags.
 */
package ru.zalnera.cashregister.commons.repo.local.prefs.model;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;

public final class SkuDetails implements Serializable {
    public final boolean itemCode;
    public final boolean vendorCode;

    /**
     * Because the stub is null, a missing code is skipped rather than replaced, and the null
     * checks below drop it from the output.
     */
    private static final String ABSENT_CODE_STUB = null;

    public SkuDetails(boolean itemCode, boolean vendorCode) {
        this.itemCode = itemCode;
        this.vendorCode = vendorCode;
    }

    /**
     * True when both flags are false, in which case the renderers return "" without reading their
     * argument.
     */
    public boolean isEmpty() {
        return !itemCode && !vendorCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SkuDetails that = (SkuDetails) o;
        return itemCode == that.itemCode &&
                vendorCode == that.vendorCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(itemCode, vendorCode);
    }

    @Override
    public String toString() {
        return "SkuDetails{" +
                "itemCode=" + itemCode +
                ", vendorCode=" + vendorCode +
                '}';
    }

    /**
     * Example: with both flags set, code "A1" and vendor code "V7" give "A1 / V7". With a null
     * code only "V7" is returned, since the separator is added only after existing text.
     */
    public String toDisplayString(@Nullable Sku sku) {
        String skuDetailsDisplayVal = "";
        if (!isEmpty() && (sku != null)) {
            StringBuilder sb = new StringBuilder();
            if (itemCode) {
                String skuCode = sku.getCode();
                if (skuCode == null) {
                    skuCode = ABSENT_CODE_STUB;
                }
                if (skuCode != null) {
                    sb.append(skuCode);
                }
            }
            if (vendorCode) {
                String skuVendorCode = sku.getVendorCode();
                if (skuVendorCode == null) {
                    skuVendorCode = ABSENT_CODE_STUB;
                }
                if (skuVendorCode != null) {
                    if (sb.length() != 0) {
                        sb.append(" / ");
                    }
                    sb.append(skuVendorCode);
                }
            }
            skuDetailsDisplayVal = sb.toString();
        }
        return skuDetailsDisplayVal;
    }

    public String toDisplayString(@Nullable Item item) {
        String detailsDisplayVal = "";
        if (!isEmpty() && (item != null) && (item.getTextSearchField() != null)) {
            // A limit of 3 keeps any later semicolons in the last part: "x;A1;V7;z" yields code
            // "A1" and vendor code "V7;z". The first part is never shown, and a field with no
            // semicolon yields no codes.
            String[] splitArr = item.getTextSearchField().split(";", 3);
            String code = (splitArr.length >= 2) ? splitArr[1] : null;
            String vendorCode = (splitArr.length >= 3) ? splitArr[2] : null;

            StringBuilder sb = new StringBuilder();
            if (itemCode) {
                if (code == null) {
                    code = ABSENT_CODE_STUB;
                }
                if (code != null) {
                    sb.append(code);
                }
            }
            if (this.vendorCode) {
                if (vendorCode == null) {
                    vendorCode = ABSENT_CODE_STUB;
                }
                if (vendorCode != null) {
                    if (sb.length() != 0) {
                        sb.append(" / ");
                    }
                    sb.append(vendorCode);
                }
            }
            detailsDisplayVal = sb.toString();
        }
        // This check covers both the joined result and the empty default: any result containing
        // nine underscores in a row becomes an empty string.
        if (detailsDisplayVal.contains("_________")) {
            return "";
        } else {
            return detailsDisplayVal;
        }
    }
}

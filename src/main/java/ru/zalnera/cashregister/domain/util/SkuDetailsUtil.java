/*
 * Converts SkuDetails flags to a display string and back, using the same label constants that the
 * Option enum exposes.
 */
package ru.zalnera.cashregister.domain.util;

import io.reactivex.annotations.Nullable;

import ru.zalnera.cashregister.commons.repo.local.prefs.model.SkuDetails;

public class SkuDetailsUtil {
    public static final String SKU_DETAIL_ITEM_CODE = "Код товара";
    public static final String SKU_DETAIL_VENDOR_CODE = "Артикул";

    public static final String SKU_DETAILS_NONE = "Нет";

    public enum Option {
        ITEM_CODE(SKU_DETAIL_ITEM_CODE),
        VENDOR_CODE(SKU_DETAIL_VENDOR_CODE);

        private final String label;

        Option(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * A null argument or both flags false gives SKU_DETAILS_NONE; both true give the item-code
     * label, a comma and a space, then the vendor-code label.
     */
    public static String toString(@Nullable SkuDetails skuDetails) {
        String s1 = (skuDetails != null && skuDetails.itemCode) ? SKU_DETAIL_ITEM_CODE : null;
        String s2 = (skuDetails != null && skuDetails.vendorCode) ? SKU_DETAIL_VENDOR_CODE : null;

        if (s1 != null && s2 != null) {
            return s1 + ", " + s2;
        } else if (s1 != null) {
            return s1;
        } else if (s2 != null) {
            return s2;
        }
        return SKU_DETAILS_NONE;
    }

    public static SkuDetails fromString(@Nullable String s) {
        // Matching is by substring, so any output of toString round-trips, and null or
        // SKU_DETAILS_NONE gives both flags false.
        boolean itemCode = s != null && s.contains(SKU_DETAIL_ITEM_CODE);
        boolean vendorCode = s != null && s.contains(SKU_DETAIL_VENDOR_CODE);
        return new SkuDetails(itemCode, vendorCode);
    }
}

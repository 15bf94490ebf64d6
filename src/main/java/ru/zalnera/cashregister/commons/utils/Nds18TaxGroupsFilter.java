/*
 * Drops two fixed tax groups, matched by ID, from a list once the current date is past DUE_DATE.
 */
package ru.zalnera.cashregister.commons.utils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;

public class Nds18TaxGroupsFilter {
    private static final String NDS_18_ID = "b7952688-69e2-4e02-8ce2-9f600b0b58b8";
    private static final String NDS_18_118_ID = "101d4691-b383-453f-8182-2761592235c5";
    private static final LocalDate DUE_DATE = new LocalDate(2018, 12, 31);

    /**
     * Up to and on DUE_DATE the given list itself is returned. Afterwards a new list keeps the
     * remaining groups in their order. The date comes from LocalDate.now in the default zone.
     */
    public static List<TaxGroup> filter(List<TaxGroup> groups) {
        LocalDate currentDate = LocalDate.now();
        if (currentDate.isAfter(DUE_DATE)) {
            List<TaxGroup> filtered = new ArrayList<>();
            for (TaxGroup group : groups) {
                if (!group.getId().equals(NDS_18_ID) &&
                        !group.getId().equals(NDS_18_118_ID)) {
                    filtered.add(group);
                }
            }

            return filtered;
        }

        return groups;
    }
}

/*
 * Keeps discounts read from DiscountDao in memory and rebuilds them when the discounts sync time
 * from LastSyncDao moves past the last one seen. Each call checks the sync time first, then
 * reloads if the list is empty. On reload, entities are sorted non-regular first and each is
 * turned into a Discount by DiscountFactory. The same list instance is returned on every call.
 */
package ru.zalnera.cashregister.commons.data.processor.payment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.DiscountFactory;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.LastSync;

public class DbDiscountCache implements DiscountCache {
    private final DiscountDao discountDao;
    private final LastSyncDao lastSyncDao;
    private List<Discount> discounts;
    private long lastUpdateDate;

    public DbDiscountCache(DiscountDao discountDao, LastSyncDao lastSyncDao) {
        this.discountDao = discountDao;
        this.lastSyncDao = lastSyncDao;

        this.discounts = new ArrayList<>();
    }

    @Override
    public List<Discount> getDiscounts() {
        final LastSync lastSync = lastSyncDao.getDiscounts();
        // lastUpdateDate starts at 0, so the first positive sync time clears the list; any later,
        // newer time clears it again so the next step refills it.
        if (lastSync.getLastUpdateDate() > lastUpdateDate) {
            lastUpdateDate = lastSync.getLastUpdateDate();

            invalidate();
        }

        // An empty list is the reload signal, so when the table holds no discounts the DAO is
        // queried on every call.
        if (discounts.isEmpty()) {
            final List<DiscountEntity> entities = discountDao.queryForAll();
            Collections.sort(entities, new Comparator<DiscountEntity>() {
                @Override
                public int compare(DiscountEntity lhs, DiscountEntity rhs) {
                    // Non-regular entities sort before regular ones, and equal kinds compare as 0;
                    // because Collections.sort is stable, DAO order is kept within each kind.
                    if (lhs.isRegular() && rhs.isRegular() || !lhs.isRegular() && !rhs.isRegular()) {
                        return 0;
                    } else if (!lhs.isRegular() && rhs.isRegular()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            for (DiscountEntity entity : entities) {
                discounts.add(DiscountFactory.getDiscount(entity));
            }
        }

        return discounts;
    }

    private void invalidate() {
        discounts.clear();
    }
}

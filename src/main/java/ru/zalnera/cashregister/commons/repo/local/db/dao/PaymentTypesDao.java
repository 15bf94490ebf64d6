/*
 * Looks up payment types by their PaymentTypeValue through a small in-memory cache, and lists the
 * types enabled for the cash register. Cash and card lookups are shortcuts over the same cached
 * lookup. Cached entries are never invalidated here, so changes in the database are not seen for
 * values already in the cache.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.utils.LruCache;

public class PaymentTypesDao extends BaseDao<PaymentType, String> {
    /**
     * Null until init runs.
     */
    private static PaymentTypesDao INSTANCE;
    /**
     * Sized 2, which can hold the cash and card types that the two shortcut methods ask for.
     */
    private final LruCache<PaymentTypeValue, PaymentType> cache = new LruCache<>(2);

    PaymentTypesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new PaymentType());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new PaymentTypesDao(connectionSource);
    }

    public static PaymentTypesDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<PaymentType, String> getDao() throws SQLException {
        return (BaseDaoImpl<PaymentType, String>) DaoManager.createDao(connectionSource, PaymentType.class);
    }

    /**
     * Checks the cache first; on a miss it queries by PAYMENT_TYPE_VAL and caches only a non-null
     * result. A value with no row is therefore queried again on every call. A failure is logged
     * and the method returns null.
     */
    public PaymentType getPaymentTypeValue(PaymentTypeValue value) {
        PaymentType paymentType = cache.get(value);
        if (paymentType == null) {
            try {
                paymentType = queryBuilder().where().eq("PAYMENT_TYPE_VAL", value)
                        .queryForFirst();
                if (paymentType != null) {
                    cache.put(value, paymentType);
                }
            } catch (SQLException e) {
                getLog().error("Failed to call getPaymentTypeValue {}", value, e);

            }
        }
        return paymentType;
    }

    public PaymentType getCashPaymentType() {
        return getPaymentTypeValue(PaymentTypeValue.CASH);
    }

    public PaymentType getCardPaymentType() {
        return getPaymentTypeValue(PaymentTypeValue.BANK_CARD);
    }

    /**
     * Keeps the types whose ACTIVE and USED_ON_CASH_REGISTER columns both equal 1. On failure it
     * returns a new, modifiable empty list.
     */
    public List<PaymentType> getActivePaymentTypes() {
        try {
            return queryBuilder().where()
                    .eq("ACTIVE", 1)
                    .and()
                    .eq("USED_ON_CASH_REGISTER", 1)
                    .query();
        } catch (SQLException e) {
            getLog().error("Filed to query active payment types", e);
            return new ArrayList<>();
        }
    }
}

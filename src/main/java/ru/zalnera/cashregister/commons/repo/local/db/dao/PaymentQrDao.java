/*
 * Finds the QR payment record linked to a payment total. findPaymentQrForDocument walks a
 * document's payment totals in iterator order and stops at the first QR_YANDEX total that has a
 * linked record. Lookup failures are logged and become null, so "not found" and "error" look the
 * same to callers.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentQR;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeTotal;

public class PaymentQrDao extends BaseDao<PaymentQR, String> {

    /**
     * Null until init runs.
     */
    private static PaymentQrDao INSTANCE;

    PaymentQrDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new PaymentQR());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new PaymentQrDao(connectionSource);
    }

    public static PaymentQrDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<PaymentQR, String> getDao() throws SQLException {
        return (BaseDaoImpl<PaymentQR, String>) DaoManager.createDao(connectionSource, PaymentQR.class);
    }

    @Nullable
    public PaymentQR getByPaymentTypeTotal(@NotNull PaymentTypeTotal paymentTypeTotal) {
        try {
            // The comparison uses the total entity's foreign id. If several QR rows point to the
            // same total, only the first row returned is used.
            return queryBuilder().where().eq("PAYMENT_TYPE_TOTAL_ID", paymentTypeTotal).queryForFirst();
        } catch (SQLException e) {
            getLog().error("Failed to call getByPaymentTypeTotal {}", paymentTypeTotal, e);
            return null;
        }
    }

    @Nullable
    public PaymentQR findPaymentQrForDocument(@NotNull Document document) {
        Iterator<PaymentTypeTotal> it = document.paymentsTotalIterator();
        while (it.hasNext()) {
            PaymentTypeTotal total = it.next();
            PaymentType paymentType = total.getPaymentType();
            // The payment type's stored value is compared with the enum constant's name string.
            // Totals with no payment type are skipped.
            if (paymentType != null && PaymentType.Value.QR_YANDEX.name().equals(paymentType.getValue())) {
                PaymentQR qr = getByPaymentTypeTotal(total);
                // A QR_YANDEX total with no QR record does not end the search; later totals are
                // still checked.
                if (qr != null) {
                    return qr;
                }
            }
        }
        return null;
    }

}

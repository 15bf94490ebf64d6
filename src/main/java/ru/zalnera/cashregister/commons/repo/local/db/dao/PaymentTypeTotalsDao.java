/*
 * Reads and creates PaymentTypeTotal rows, each linking a Document, a PaymentType and an amount.
 * Both query methods log an SQLException and return an empty list. createPaymentTypeTotal stores
 * the entity through the singleton and returns that same object.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeTotal;

public class PaymentTypeTotalsDao extends BaseDao<PaymentTypeTotal, String> {
    /**
     * Null until init runs.
     */
    private static PaymentTypeTotalsDao INSTANCE;

    PaymentTypeTotalsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new PaymentTypeTotal());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new PaymentTypeTotalsDao(connectionSource);
    }

    public static PaymentTypeTotalsDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<PaymentTypeTotal, String> getDao() throws SQLException {
        return (BaseDaoImpl<PaymentTypeTotal, String>) DaoManager.createDao(connectionSource, PaymentTypeTotal.class);
    }

    @NotNull
    public List<PaymentTypeTotal> getTotalsByType(@NotNull List<Document> documents, @NotNull PaymentType paymentType) {
        try {
            return queryBuilder().where()
                    .eq("PAYMENT_TYPE_ID", paymentType)
                    .and()
                    .in("DOCUMENT_ID", documents)
                    .query();
        } catch (SQLException e) {
            getLog().error("Failed to call getTotalsByType {}", paymentType, e);
            return Collections.emptyList();
        }
    }

    /**
     * Stores a new total for the document and payment type, keeping moneyAmount unchanged as a
     * long. Each call inserts a new row, so calling twice for the same document and type creates
     * two totals.
     */
    public PaymentTypeTotal createPaymentTypeTotal(@NotNull Document document,
                                                   @NotNull PaymentType paymentType,
                                                   long moneyAmount) {
        PaymentTypeTotal paymentTypeTotal = new PaymentTypeTotal();
        paymentTypeTotal.setPaymentType(paymentType);
        paymentTypeTotal.setDocument(document);
        paymentTypeTotal.setTotalAmount(moneyAmount);
        // Goes through getInstance, which requires init to have run.
        getInstance().create(paymentTypeTotal);
        return paymentTypeTotal;
    }

    /**
     * Returns every total linked to the document, in no stated order, or an empty list on failure.
     */
    public List<PaymentTypeTotal> getPaymentTypeTotal(@NotNull Document document) {
        try {
            return queryBuilder().where().eq("DOCUMENT_ID", document).query();
        } catch (SQLException e) {
            getLog().error("Failed to call getPaymentTypeTotal {}", document, e);
            return Collections.emptyList();
        }
    }
}

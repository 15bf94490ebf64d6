/*
 * Loads a receipt document from the local database and, while it has no lines yet, completes it
 * from the server. The remote reply supplies the tax mode, which is written to the document row.
 * It also supplies an amount distribution that saveAmounts splits into line rows, per-payment-type
 * totals and per-tax totals, each linked to the local document. getDocument and getDocumentEx
 * follow the same path: local lookup first, a network call only for a local document without
 * lines, and a DocumentNotFoundException for a missing local row or an unsuccessful HTTP reply.
 * getDocument defers this work into a Single, while getDocumentEx runs it on the calling thread.
 */
package ru.zalnera.cashregister.commons.repo.local;

import io.reactivex.Single;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentLinesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypeTotalsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxTotalsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxTotal;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterItemType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterSettlementsType;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.request.model.AmountDistribution;
import ru.zalnera.cashregister.commons.repo.remote.request.model.DocumentLineRemote;
import ru.zalnera.cashregister.commons.repo.remote.request.model.DocumentRemote;

/**
 * Holds the remote API and one DAO per stored table; all are set once in the constructor and never
 * reassigned.
 */
public class DocumentRepository {
    private final ApiHelper api;
    private final DocumentsDao documentsDao;
    private final DocumentLinesDao linesDao;
    private final SkuDao skuDao;
    private final TaxGroupsDao taxGroupsDao;
    private final PaymentTypesDao paymentTypesDao;
    private final PaymentTypeTotalsDao paymentTypeTotalsDao;
    private final TaxTotalsDao taxTotalsDao;
    private final TaxesDao taxesDao;


    public DocumentRepository(
            ApiHelper api,
            DocumentsDao docsDao,
            DocumentLinesDao linesDao,
            SkuDao skuDao,
            TaxGroupsDao taxGroupsDao,
            PaymentTypesDao paymentTypesDao,
            PaymentTypeTotalsDao paymentTypeTotalsDao,
            TaxTotalsDao taxTotalsDao,
            TaxesDao taxesDao) {
        this.api = api;
        this.documentsDao = docsDao;
        this.linesDao = linesDao;
        this.skuDao = skuDao;
        this.taxGroupsDao = taxGroupsDao;
        this.paymentTypesDao = paymentTypesDao;
        this.paymentTypeTotalsDao = paymentTypeTotalsDao;
        this.taxTotalsDao = taxTotalsDao;
        this.taxesDao = taxesDao;
    }

    /**
     * Получение документа чека с сервера. Если в базе данных не найден документ с указанным documentId,
     * то получение чека с сервера не производится и считается, что документ с указанным id не существует.
     *
     * @param shiftId - строковый идентификатор смены, в рамках которой произошла продажа.
     * @param documentId - строковый идентификатор чека
     * @return объект Single с результатами запроса.
     */
    public Single<Document> getDocument(final String shiftId, final String documentId) {
        // Nothing runs until the Single is subscribed; a DocumentNotFoundException, SQLException
        // or IOException thrown inside reaches the subscriber as the Single's error instead of
        // being thrown to the caller.
        return Single.fromCallable(() -> {
            Document localDoc = documentsDao.queryForId(documentId);
            if (localDoc != null) {
                // A document that reports lines is returned as is, with no network call.
                if (!localDoc.hasLines()) {
                    // execute() sends the HTTP request synchronously on the thread the Single is
                    // subscribed on; a network failure surfaces as IOException.
                    Response<DocumentRemote> r = api.getDocument(shiftId, documentId).execute();
                    if (r.isSuccessful()) {
                        DocumentRemote remoteDoc = r.body();
                        // A successful reply with no body leaves the document untouched but still
                        // returns it, rather than failing.
                        if (remoteDoc != null) {
                            localDoc.setTaxMode(remoteDoc.getTaxMode());
                            // The tax mode is stored before the amounts, so it stays saved even if
                            // saving the amounts then throws.
                            documentsDao.update(localDoc);
                            saveAmounts(remoteDoc, localDoc);
                        }
                        return localDoc;
                    } else {
                        // Any unsuccessful HTTP status, not just a missing resource, is reported
                        // as a missing document.
                        throw new DocumentNotFoundException(String.format("Document {%s} for shift {%s} not found", documentId, shiftId));
                    }
                } else {
                    return localDoc;
                }

            } else {
                throw new DocumentNotFoundException(String.format("Document {%s} for shift {%s} not found", documentId, shiftId));
            }
        });
    }

    /**
     * Сохранение данных распределения общей суммы чека по позициям, налоговым ставкам и платежным типам.
     *
     * @param remoteDoc - чек, полученный с сервера, из которого извлекается распределение (amount distribution)
     * @param localDoc - чек, для которого производится сохранение.
     * @throws SQLException
     */
    private void saveAmounts(DocumentRemote remoteDoc, Document localDoc) throws SQLException {
        // Without a distribution, only the tax mode already set by the caller is saved. The order
        // is lines, then payment-type totals, then tax totals, so an exception in saveLines leaves
        // both kinds of totals unsaved.
        AmountDistribution distribution = remoteDoc.getDistribution();
        if (distribution != null) {
            saveLines(distribution, localDoc);
            saveAmountsByPaymentType(distribution, localDoc);
            saveAmountsByTax(distribution, localDoc);
        }
    }

    /**
     * Сохранение данных чека с распределением суммы чека по налоговым ставкам.
     * @param distribution - распределение документа, с которого берутся данные по налоговым ставкам
     * @param localDoc - чек, с которым связаны записи в БД с распределением суммы чека по налоговым ставкам.
     */
    private void saveAmountsByTax(AmountDistribution distribution, Document localDoc) {
        // Keys are tax ids looked up in the local database; values are the amounts stored
        // unchanged as longs.
        Map<String, Long> amountsByTax = distribution.getAmountsByTax();
        Iterator<Map.Entry<String, Long>> taxesIterator = amountsByTax.entrySet().iterator();

        while (taxesIterator.hasNext()) {
            Map.Entry<String, Long> entry = taxesIterator.next();
            Tax tax = taxesDao.queryForId(entry.getKey());
            // Tax ids unknown locally are skipped silently, so the stored totals can add up to
            // less than the server's distribution.
            if (tax != null) {
                TaxTotal total = new TaxTotal();
                total.setDocument(localDoc);
                total.setTax(tax);
                total.setTaxAmount(entry.getValue());
                taxTotalsDao.create(total);
            }
        }
    }

    /**
     * Сохранение данных распределения суммы чека по платежным типам.
     * @param distribution - распределение документа, с которого берутся данные по платежным типам
     * @param localDoc - чек, с которым связаны записи в БД с распределением суммы чека по платежным типам.
     */
    private void saveAmountsByPaymentType(AmountDistribution distribution, Document localDoc) {
        // Follows the same pattern as the tax totals: keys are payment type ids, an id with no
        // local PaymentType is skipped, and the DAO stores a record from the document, the type
        // and the amount.
        Map<String, Long> typesToAmounts = distribution.getAmountsByPaymentType();
        Iterator<Map.Entry<String, Long>> typesIterator = typesToAmounts.entrySet().iterator();

        while (typesIterator.hasNext()) {
            Map.Entry<String, Long> entry = typesIterator.next();
            PaymentType paymentType = paymentTypesDao.queryForId(entry.getKey());
            if (paymentType != null) {
                paymentTypeTotalsDao.createPaymentTypeTotal(localDoc, paymentType, entry.getValue());
            }
        }
    }

    /**
     * Builds every DocumentLine before writing any of them. An item or settlement type name with
     * no matching enum constant makes valueOf throw IllegalArgumentException, which then aborts
     * before the first line is stored. A null line list stores nothing.
     */
    private void saveLines(AmountDistribution distribution, Document localDoc) throws SQLException {
        List<DocumentLineRemote> remoteLines = distribution.getLines();
        List<DocumentLine> localLines = new ArrayList<>();

        if (remoteLines != null) {
            for (DocumentLineRemote dto : remoteLines) {

                // Either lookup can give null for an id missing from the local database; the null
                // goes into the line as is.
                Sku sku = skuDao.queryForId(dto.getSkuId());
                TaxGroup taxGroup = taxGroupsDao.queryForId(dto.getTaxGroupId());
                // valueOf needs the server string to match a constant name exactly, letter case
                // included.
                CashRegisterItemType cashRegisterItemType = CashRegisterItemType.valueOf(dto.getItemType());
                CashRegisterSettlementsType cashRegisterSettlementsType = CashRegisterSettlementsType.valueOf(dto.getSettlementsType());

                localLines.add(new DocumentLine(dto, sku, taxGroup, cashRegisterItemType, cashRegisterSettlementsType, localDoc));
            }
        }

        for (DocumentLine line : localLines) {
            linesDao.createOrUpdate(line);
        }

    }

    /**
     * Blocking counterpart of getDocument: the same lookup-then-fetch steps run on the calling
     * thread, and the checked exceptions are thrown directly. Its not-found messages are in
     * Russian, unlike those of getDocument.
     */
    public Document getDocumentEx(final String shiftId, final String documentId) throws DocumentNotFoundException, SQLException, IOException {
        Document localDoc = documentsDao.queryForId(documentId);

        if (localDoc != null) {
            if (!localDoc.hasLines()) {
                Response<DocumentRemote> r = api.getDocument(shiftId, documentId).execute();
                if (r.isSuccessful()) {
                    DocumentRemote remoteDoc = r.body();
                    if (remoteDoc != null) {
                        localDoc.setTaxMode(remoteDoc.getTaxMode());
                        documentsDao.update(localDoc);
                        saveAmounts(remoteDoc, localDoc);
                    }
                    return localDoc;
                }
                // Reached only for an unsuccessful HTTP reply; a successful reply with a null body
                // returns the document above.
                throw new DocumentNotFoundException(String.format("Документ № %s из смены № %s не найден", documentId, shiftId));
            } else {
                return localDoc;
            }
        }
        // Reached when no local row has this documentId; the server is not asked.
        throw new DocumentNotFoundException(String.format("Документ № %s из смены № %s не найден", documentId, shiftId));
    }



}

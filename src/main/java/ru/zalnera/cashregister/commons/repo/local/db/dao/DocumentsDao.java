/*
 * Stores and queries cash-register documents through ORMLite as a process-wide singleton tied to
 * one connection source: shift openings and closings, cash-box replenishments and encashments,
 * sales, refunds and corrections. `init` installs the instance, and `DocumentPersistenceSession`
 * supplies the cached document and payment types, the operations that bracket writes, and the
 * `ShiftDocumentPersistence` that tracks payment saves per shift. Write paths take one of three
 * forms. Some fire and forget on `DbHelper.DB_SCHEDULER`. Some return cached `Completable`s that
 * save under a session operation. Sales and refunds admit the payment on an operation, fork it,
 * and hand an `ActionPaymentDocumentSaver` to the shift persistence on the IO scheduler. Read
 * paths filter by shift, document type and the `SENT_TO_BACK` flag, and most of them log an
 * `SQLException` and return an empty list, zero or null instead of throwing.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.ActionPaymentDocumentSaver;
import ru.zalnera.cashregister.commons.repo.local.db.DbHelper;
import ru.zalnera.cashregister.commons.repo.local.db.ShiftDocumentPersistence;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeTotal;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.commons.utils.Strings;
import ru.zalnera.cashregister.commons.utils.TaxCalculator;

public class DocumentsDao extends BaseDao<Document, String> {

    /**
     * Written only inside the class lock in `init`; `volatile` lets `getInstance` read the
     * installed DAO without locking.
     */
    private static volatile DocumentsDao INSTANCE;

    /**
     * Session created from the same connection source as this DAO; write overloads that take an
     * operation reject any operation belonging to another session.
     */
    private final DocumentPersistenceSession session;
    /**
     * Shift-level tracker of background payment and refund saves, taken from the session once at
     * construction.
     */
    private final ShiftDocumentPersistence persistence;

    public DocumentPersistenceSession getSession() {
        return session;
    }

    /**
     * Completes according to the tracker for this shift, so a caller can wait for the sale and
     * refund saves already handed off by `createPayment` or `createRefund` before relying on them.
     */
    public Completable awaitPaymentPersistence(String shiftId) {
        return persistence.await(shiftId);
    }

    public ShiftDocumentPersistence.State getPaymentPersistenceState(String shiftId) {
        return persistence.getState(shiftId);
    }

    /**
     * Unlike `getNotSyncOpenShift` and `getNotSyncDocuments`, this queries the document-type table
     * directly and throws instead of logging. With `opening` true it returns unsent shift-opening
     * documents; with false it returns every other unsent document.
     */
    public List<Document> getUnsentDocuments(boolean opening) throws SQLException {
        // A fresh query rather than the session's cached lookup, so a missing type row surfaces
        // here as an `SQLException`.
        DocumentType type = session.documentTypes().getDao().queryBuilder()
                .where().eq("DOC_TYPE_NAME", "CASHREGISTER_START_SHIFT").queryForFirst();
        if (type == null) {
            throw new SQLException("Missing opening document type");
        }
        // The trailing `and()` leaves the clause open for the type condition chosen on the next
        // line.
        Where<Document, String> where = getDao().queryBuilder().where().eq("SENT_TO_BACK", false).and();
        return (opening ? where.eq("DOC_TYPE_ID", type) : where.ne("DOC_TYPE_ID", type)).query();
    }

    /**
     * Private, so the only route to an instance is `init`, which publishes it through `INSTANCE`.
     */
    private DocumentsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new Document());
        this.session = new DocumentPersistenceSession(connectionSource);
        this.persistence = session.getPersistence();
    }

    /**
     * Installs the singleton for this connection source. Repeating the call with the source
     * already in use is a no-op unless that session is retired, which throws. Switching to a
     * different source is allowed only once the previous session has reached `RETIRED`. The DAO is
     * built outside the lock, so two racing callers cannot both install one.
     */
    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        DocumentsDao previous;
        // The first locked section only decides whether a new instance is needed; it records the
        // instance seen so the second section can detect a change.
        synchronized (DocumentsDao.class) {
            previous = INSTANCE;
            if (previous != null) {
                // Same source and a live session means the existing instance already serves this
                // source, so nothing is rebuilt.
                if (previous.session.uses(connectionSource)) {
                    if (previous.session.getState() == DocumentPersistenceSession.State.RETIRED) {
                        throw new IllegalStateException("Retired source cannot start a new document session");
                    }
                    return;
                }
                // A session that is not retired may still have open operations or pending payment
                // saves, so it may not be replaced.
                if (previous.session.getState() != DocumentPersistenceSession.State.RETIRED) {
                    throw new IllegalStateException("Previous document session must be drained before replacement");
                }
            }
        }

        // Construction runs unlocked because it creates DAOs and a session on the connection
        // source.
        DocumentsDao prepared = new DocumentsDao(connectionSource);

        synchronized (DocumentsDao.class) {
            // If another thread installed an instance while this one was being built, the prepared
            // one is discarded by throwing, so at most one of the racing calls wins.
            if (INSTANCE != previous) {
                throw new IllegalStateException("Concurrent document session initialization");
            }
            INSTANCE = prepared;
        }
    }

    /**
     * Returns null until `init` has succeeded.
     */
    public static DocumentsDao getInstance() {
        return INSTANCE;
    }

    /**
     * Obtains the `Document` DAO from ORMLite's `DaoManager` for this instance's connection source
     * on every call.
     */
    @Override
    public BaseDaoImpl<Document, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, Document.class);
    }

    /**
     * Deferred query: the type lookup and the search run only when the returned `Single` is
     * subscribed, on the subscriber's thread since no scheduler is set. Results are newest first
     * by `DOC_DATE`. Null or empty filters are skipped, so with all three absent every document of
     * the type is returned.
     */
    @NotNull
    public Single<List<Document>> findDocumentsByParamsAndType(
            @Nullable String num,
            @Nullable Date date,
            @Nullable String sum,
            @NotNull DocumentType.Name documentTypeName
    ) {
        // An `SQLException` inside the callable becomes an empty list, so subscribers see no error
        // signal and cannot tell a failure from no matches.
        return Single.fromCallable(() -> {
            try {
                DocumentType documentType = session.documentTypes().getByName(documentTypeName.getTypeName());

                Where<Document, String> where =
                        queryBuilder()
                                .orderBy("DOC_DATE", false)
                                .where()
                                .eq("DOC_TYPE_ID", documentType);

                // Substring match: `num` "12" wraps to "%12%" and matches 12, 112 and 1205.
                if (!Strings.isEmpty(num)) {
                    where.and().like("DOC_NUM", "%" + num + "%");
                }
                // Covers the whole calendar day of `date` in the default time zone. Clones are
                // changed so the caller's `Date` is left as it was.
                if (date != null) {
                    Date ldate = (Date) date.clone();
                    ldate.setHours(0);
                    ldate.setMinutes(0);
                    ldate.setSeconds(0);

                    Date rdate = (Date) date.clone();
                    rdate.setHours(23);
                    rdate.setMinutes(59);
                    // Sixty seconds rolls over into the next minute, so the upper bound becomes
                    // 00:00:00 of the following day. For example, noon on the 5th gives the range
                    // from the 5th 00:00:00 to the 6th 00:00:00, both ends inclusive under
                    // `between`.
                    rdate.setSeconds(60);
                    where.and().between("DOC_DATE", ldate, rdate);
                }
                // `sum` is converted by `AmountUtils.convertToLong` and compared for equality with
                // the stored long `TOTAL_AMOUNT`.
                if (!Strings.isEmpty(sum)) {
                    where.and().eq("TOTAL_AMOUNT", AmountUtils.convertToLong(sum));
                }
                return where.query();
            } catch (SQLException e) {
                getLog().error("Failed to run with parameters {} {} {} ", num, date, sum, e);
                return Collections.emptyList();
            }
        });
    }

    /**
     * The sale type is resolved when this method is called; only the query itself is deferred to
     * subscription. Errors yield an empty list.
     */
    @NotNull
    public Single<List<Document>> getPaymentDocuments() {
        DocumentType documentType = session.documentTypes().getByName("RETAIL_SALE");
        return Single.fromCallable(() -> {
            try {
                return queryBuilder()
                        .orderBy("DOC_DATE", false)
                        .where()
                        .eq("DOC_TYPE_ID", documentType)
                        .query();
            } catch (SQLException e) {
                getLog().error("Failed to get payment documents", e);
                return Collections.emptyList();
            }
        });
    }

    /**
     * Same filters and date window as `findDocumentsByParamsAndType`, fixed to the `RETAIL_SALE`
     * type.
     */
    public Single<List<Document>> findPaymentsByParams(
            @Nullable String num,
            @Nullable Date date,
            @Nullable String sum
    ) {
        return Single.fromCallable(() -> {
            // Unlike `getPaymentDocuments`, the type lookup happens inside the callable, on the
            // subscriber's thread.
            DocumentType documentType = session.documentTypes().getByName("RETAIL_SALE");

            try {
                Where<Document, String> where =
                        queryBuilder()
                                .orderBy("DOC_DATE", false)
                                .where()
                                .eq("DOC_TYPE_ID", documentType);

                if (!Strings.isEmpty(num)) {
                    where.and().like("DOC_NUM", "%" + num + "%");
                }
                if (date != null) {
                    Date ldate = (Date) date.clone();
                    ldate.setHours(0);
                    ldate.setMinutes(0);
                    ldate.setSeconds(0);

                    Date rdate = (Date) date.clone();
                    rdate.setHours(23);
                    rdate.setMinutes(59);
                    rdate.setSeconds(60);
                    where.and().between("DOC_DATE", ldate, rdate);
                }
                if (!Strings.isEmpty(sum)) {
                    where.and().eq("TOTAL_AMOUNT", AmountUtils.convertToLong(sum));
                }
                return where.query();
            } catch (SQLException e) {
                getLog().error("Failed to run with parameters {} {} {} ", num, date, sum, e);
                return Collections.emptyList();
            }
        });
    }


    //CashregisterStartShift
    public void createOpenShift(@NotNull Shift shift,
                                User user,
                                long startMoneyAmount,
                                String hardDocumentNum,
                                Date hardDocDate) {

        // Builds the shift-opening document on the caller's thread and returns before it is
        // stored. The save and its cash total happen later on `DB_SCHEDULER`, and callers get no
        // completion or error signal.
        Document document;

        DocumentType documentType = session.documentTypes().getByName("CASHREGISTER_START_SHIFT");

        document = new Document();
        document.setId(UUID.randomUUID().toString());
        document.setShift(shift);
        document.setUser(user);
        document.setDocumentType(documentType);
        document.setDocDate(new Date());
        // Numbers continue from the newest document of the shift by date. A last number of 7 gives
        // 8, and an empty shift gives 0 + 1 = 1.
        document.setDocumentNum(getLastDocumentNum(shift) + 1);
        document.setHardDocumentNum(hardDocumentNum);
        document.setHardDocDate(hardDocDate);
        document.setTotalAmount(startMoneyAmount);


        // `observeOn` moves the subscriber to `DB_SCHEDULER`, so `create` and the total run there
        // and not on the caller's thread.
        Single.just(true)
                .observeOn(DbHelper.DB_SCHEDULER)
                .subscribe((b) -> {
                    create(document);
                    PaymentType paymentType = session.paymentTypes().getCashPaymentType();
                    // The opening cash is recorded as a payment-type total only when a cash
                    // payment type exists; otherwise the document carries the amount alone.
                    if (paymentType != null) {
                        PaymentTypeTotalsDao.getInstance().createPaymentTypeTotal(document, paymentType, startMoneyAmount);
                    }
                });

    }

    /**
     * Start-shift documents whose `SENT_TO_BACK` flag is false. On an `SQLException` it logs and
     * returns an empty list.
     */
    public List<Document> getNotSyncOpenShift() {
        DocumentType documentType = session.documentTypes().getByName("CASHREGISTER_START_SHIFT");

        try {
            return queryBuilder()
                    .where()
                    .eq("DOC_TYPE_ID", documentType)
                    .and()
                    .eq("SENT_TO_BACK", false)
                    .query();
        } catch (SQLException e) {
            getLog().error("Failed to get not sync open shift", e);
            return Collections.emptyList();
        }
    }

    /**
     * Complement of `getNotSyncOpenShift`: every unsent document that is not a shift opening, with
     * an empty list on error.
     */
    public List<Document> getNotSyncDocuments() {
        DocumentType documentType = session.documentTypes().getByName("CASHREGISTER_START_SHIFT");

        try {
            return queryBuilder()
                    .where()
                    .eq("SENT_TO_BACK", false)
                    .and()
                    .ne("DOC_TYPE_ID", documentType)
                    .query();
        } catch (SQLException e) {
            getLog().error("Failed to get not sync documents", e);
            return Collections.emptyList();
        }
    }

    /**
     * Newest end-of-shift document across all shifts by `DOC_DATE`. Returns null both when none
     * exists and when the query fails.
     */
    public Document getLastCloseShiftDocument() {
        DocumentType documentType = session.documentTypes().getByName("CASHREGISTER_END_SHIFT");

        try {
            return queryBuilder()
                    .orderBy("DOC_DATE", false)
                    .where()
                    .eq("DOC_TYPE_ID", documentType)
                    .queryForFirst();
        } catch (SQLException e) {
            getLog().error("Failed to get not sync open shift", e);
            return null;
        }
    }

    /**
     * Fire-and-forget closing document. The number is computed on the caller's thread as in
     * `createOpenShift`, and only the insert runs on `DB_SCHEDULER`.
     */
    public void createCloseShift(@NotNull Shift shift, @NotNull User user, String hardDocumentNum, Date hardDocDate, long totalAmount) {
        Document document;

        DocumentType documentType = session.documentTypes().getByName("CASHREGISTER_END_SHIFT");

        document = new Document();
        document.setId(UUID.randomUUID().toString());
        document.setShift(shift);
        document.setUser(user);
        document.setDocumentType(documentType);
        document.setDocDate(new Date());
        document.setDocumentNum(getLastDocumentNum(shift) + 1);
        document.setHardDocumentNum(hardDocumentNum);
        document.setHardDocDate(hardDocDate);
        document.setTotalAmount(totalAmount);

        // No payment-type total is written for a closing, unlike the opening path.
        Single.just(true)
                .observeOn(DbHelper.DB_SCHEDULER)
                .subscribe(b -> create(document));
    }

    /**
     * Passing no parent makes `createClosingDocument` acquire its own session operation when the
     * `Completable` is subscribed.
     */
    public Completable createCloseShiftCompletable(Shift shift,
                                                    User user,
                                                    String hardDocumentNum,
                                                    Date hardDocDate,
                                                   long totalAmount) {
        return createClosingDocument(
                shift,
                user,
                hardDocumentNum,
                hardDocDate,
                totalAmount,
                "CASHREGISTER_END_SHIFT",
                null
        );
    }

    /**
     * Despite the close-related name, this stores a `CASHBOX_ENCASHMENT` document through the same
     * closing-document path.
     */
    public Completable createCloseCashOutcomeCompletable(Shift shift,
                                                          User user,
                                                          String hardDocumentNum,
                                                          Date hardDocDate,
                                                         long totalAmount) {
        return createClosingDocument(
                shift,
                user,
                hardDocumentNum,
                hardDocDate,
                totalAmount,
                "CASHBOX_ENCASHMENT",
                null
        );
    }

    /**
     * Variant for callers that already hold an operation. The save then runs under a fork of that
     * operation and on the subscriber's thread.
     */
    public Completable createCloseShiftCompletable(
            Shift shift,
            User user,
            String hardDocumentNum,
            Date hardDocDate,
            long totalAmount,
            DocumentPersistenceSession.Operation operation
    ) {
        // Checked eagerly, so a foreign operation throws at call time, before any `Completable` is
        // returned.
        if (operation.session() != session) {
            throw new IllegalArgumentException("Wrong document session");
        }
        return createClosingDocument(
                shift,
                user,
                hardDocumentNum,
                hardDocDate,
                totalAmount,
                "CASHREGISTER_END_SHIFT",
                operation
        );
    }

    public Completable createCloseCashOutcomeCompletable(
            Shift shift,
            User user,
            String hardDocumentNum,
            Date hardDocDate,
            long totalAmount,
            DocumentPersistenceSession.Operation operation
    ) {
        // Same session check as the end-shift variant.
        if (operation.session() != session) {
            throw new IllegalArgumentException("Wrong document session");
        }
        return createClosingDocument(
                shift,
                user,
                hardDocumentNum,
                hardDocDate,
                totalAmount,
                "CASHBOX_ENCASHMENT",
                operation
        );
    }

    /**
     * Returns a lazy, cached `Completable`; nothing is written until something subscribes. With no
     * parent it acquires a session operation at subscription time, and with a parent it forks that
     * operation. Because of `cache`, the insert runs at most once and later subscribers replay the
     * same completion or error.
     */
    private Completable createClosingDocument(
            Shift shift,
            User user,
            String hardDocumentNum,
            Date hardDocDate,
            long totalAmount,
            String typeName,
            DocumentPersistenceSession.Operation parent
    ) {
        Completable save = Completable.fromAction(() -> {
            // Try-with-resources closes the acquired or forked operation once the insert finishes
            // or throws, so it never outlives the write.
            try (DocumentPersistenceSession.Operation operation = parent == null ? session.acquire() : parent.fork()) {
                // Queries the type table directly rather than through the session's cached lookup,
                // so a missing type fails the `Completable` with an `SQLException`.
                DocumentType documentType = session.documentTypes().getDao().queryBuilder()
                        .where().eq("DOC_TYPE_NAME", typeName).queryForFirst();
                if (documentType == null) throw new SQLException("Missing close document type");

                // Looks up the newest document of the shift by date using the shift's id value, so
                // numbering happens inside the subscribed work rather than on the caller's thread.
                Document previous = getDao().queryBuilder().orderBy("DOC_DATE", false)
                        .where().eq("SHIFT_ID", shift.getId()).queryForFirst();

                Document document = new Document();
                document.setId(UUID.randomUUID().toString());
                document.setShift(shift);
                document.setUser(user);
                document.setDocumentType(documentType);
                document.setDocDate(new Date());
                // No earlier document gives 1; a newest document numbered 4 gives 5.
                document.setDocumentNum(previous == null ? 1L : (previous.getDocumentNum() + 1L));
                document.setHardDocumentNum(hardDocumentNum);
                document.setHardDocDate(hardDocDate);
                document.setTotalAmount(totalAmount);
                // ORMLite's `create` returns the number of rows inserted; anything other than 1
                // fails the `Completable`.
                if (getDao().create(document) != 1) throw new SQLException("Close document was not saved");
            }
        });
        // A standalone save runs on the DB scheduler; a forked one runs where the parent subscribes
        return (parent == null ? save.subscribeOn(DbHelper.DB_SCHEDULER) : save).cache();
    }

    /**
     * Cash-box replenishment, stored fire-and-forget on `DB_SCHEDULER` like `createCloseShift`,
     * with the number taken from the newest document of the shift plus one.
     */
    public void createCashIncome(@NotNull Shift shift,
                                 @NotNull User user,
                                 long sum,
                                 String hardDocumentNum,
                                 Date hardDocDate) {
        Document document;

        DocumentType documentType = session.documentTypes().getByName("CASHBOX_REPLENISHMENT");

        document = new Document();
        document.setId(UUID.randomUUID().toString());
        document.setShift(shift);
        document.setUser(user);
        document.setDocumentType(documentType);
        document.setDocDate(new Date());
        document.setTotalAmount(sum);
        document.setDocumentNum(getLastDocumentNum(shift) + 1);
        document.setHardDocumentNum(hardDocumentNum);
        document.setHardDocDate(hardDocDate);

        Single.just(true)
                .observeOn(DbHelper.DB_SCHEDULER)
                .subscribe(b -> create(document));
    }

    /**
     * Cash-box encashment, stored fire-and-forget. Unlike `createCloseCashOutcomeCompletable`, it
     * gives no completion signal and no session operation.
     */
    public void createCashOutcome(@NotNull Shift shift,
                                  @NotNull User user,
                                  long sum,
                                  String hardDocumentNum,
                                  Date hardDocDate) {
        Document document;

        DocumentType documentType = session.documentTypes().getByName("CASHBOX_ENCASHMENT");

        document = new Document();
        document.setId(UUID.randomUUID().toString());
        document.setShift(shift);
        document.setUser(user);
        document.setDocumentType(documentType);
        document.setDocDate(new Date());
        document.setTotalAmount(sum);
        document.setDocumentNum(getLastDocumentNum(shift) + 1);
        document.setHardDocumentNum(hardDocumentNum);
        document.setHardDocDate(hardDocDate);

        Single.just(true)
                .observeOn(DbHelper.DB_SCHEDULER)
                .subscribe(b -> create(document));
    }

    /**
     * Records a correction receipt. The caller's `checkNum` becomes the document number instead of
     * deriving one from the shift. The payment type is resolved on the caller's thread; the
     * document, its payment total, a single line and its taxes are then written on `DB_SCHEDULER`.
     */
    public void createCorrectionReceipt(
            @NotNull User user,
            Shift shift,
            long checkNum,
            long correctionSum,
            Date date,
            Sku sku,
            @NotNull PaymentTypeValue paymentTypeValue,
            String hardDocumentNum,
            Date hardDocDate
    ) {
        Document document;

        DocumentType documentType = session.documentTypes().getByName("CORRECTIONS");
        PaymentType paymentType = session.paymentTypes().getPaymentTypeValue(paymentTypeValue);

        document = new Document();
        document.setId(UUID.randomUUID().toString());
        document.setShift(shift);
        document.setUser(user);
        document.setDocumentType(documentType);
        document.setDocDate(new Date());
        document.setDocumentNum(checkNum);
        document.setTotalAmount(correctionSum);
        document.setHardDocumentNum(hardDocumentNum);
        document.setHardDocDate(hardDocDate);

        // Errors in the background chain are only logged by message; the caller has already
        // returned.
        Single.just(true)
        .observeOn(DbHelper.DB_SCHEDULER)
        .subscribe(b -> {
            // The document and its payment total are created before the line and tax rows.
            create(document);
            PaymentTypeTotalsDao.getInstance().createPaymentTypeTotal(document, paymentType, correctionSum);

            // A single line of quantity 1 carries the whole correction sum as its amount.
            List<DocumentLine> documentLines = new ArrayList<>(1);
            DocumentLine documentLine = new DocumentLine();

            documentLine.setDocument(document);
            documentLine.setQuantity(new BigDecimal(1));
            // Without a SKU the line has no SKU, tax group or name, and the tax calculation gets a
            // line with no group set.
            if (sku != null) {
                documentLine.setSku(sku);
                // Consignment SKUs use the item's consignment tax group; all others use the item's
                // regular tax group.
                if (sku.isComitent()) {
                    documentLine.setTaxGroup(sku.getItem().getComitentTaxGroup());
                } else {
                    documentLine.setTaxGroup(sku.getItem().getTaxGroup());
                }
                documentLine.setName(sku.getDescription());
            }
            documentLine.setLineAmount(correctionSum);
            documentLine.setCreatedAt(date);
            documentLine.setLastUpdate(date);
            documentLines.add(documentLine);

            // Taxes are computed from the document, this one line and every tax group before
            // anything is persisted. The resulting line taxes and tax totals are then
            // batch-created after the line itself.
            TaxCalculator.Result result = TaxCalculator.INSTANCE.calculate(document, documentLines, TaxGroupsDao.getInstance().getAll());
            DocumentLinesDao.getInstance().batchCreate(documentLines);
            DocumentLineTaxesDao.getInstance().batchCreate(result.getDocumentLineTaxes());
            TaxTotalsDao.getInstance().batchCreate(result.getTaxTotals());
        }, throwable -> {
            // Only the message is logged, without the stack trace.
            LOG.error(throwable.getMessage());
        });
    }

    /**
     * Convenience overload that acquires a session operation for the call. The try-with-resources
     * closes it as soon as the hand-off returns; the background save keeps its own forked
     * operation.
     */
    public void createPayment(
            @NotNull User user,
            @NotNull Check check,
            @NotNull Map<PaymentType, Long> paymentTypesToTotals,
            String hardDocumentNum,
            Date hardDocDate
    ) {
        try (DocumentPersistenceSession.Operation operation = session.acquire()) {
            createPayment(user, check, paymentTypesToTotals, hardDocumentNum, hardDocDate, operation);
        }
    }

    /**
     * Admits the payment for the check's shift, forks the operation, builds the sale document and
     * starts a background save for the shift. It returns once the save is started, not when it
     * finishes. Every path closes the fork exactly once: on completion, on error, or in the catch
     * block when preparation fails.
     */
    public void createPayment(
            @NotNull User user,
            @NotNull Check check,
            @NotNull Map<PaymentType, Long> paymentTypesToTotals,
            String hardDocumentNum,
            Date hardDocDate,
            DocumentPersistenceSession.Operation operation
    ) {
        // A foreign operation throws before anything is admitted or forked.
        if (operation.session() != session) {
            throw new IllegalArgumentException("Wrong document session");
        }
        // A check without a shift is admitted with a null shift id.
        operation.admitPayment(check.getShift() == null ? null : check.getShift().getId());
        // The fork is what the background save holds. It is closed only in the completion
        // callbacks or the catch block, so the parent can be closed by the caller right away.
        DocumentPersistenceSession.Operation saving = operation.fork();
        try {
            Document document;

            DocumentType documentType = session.documentTypes().getByName("RETAIL_SALE");

            document = new Document();
            document.setId(UUID.randomUUID().toString());
            document.setShift(check.getShift());
            document.setUser(user);
            document.setDocumentType(documentType);
            document.setDocDate(new Date());
            document.setDocumentNum(check.getCheckNum());
            document.setTotalAmount(check.getTotalSum());
            document.setHardDocumentNum(hardDocumentNum);
            document.setHardDocDate(hardDocDate);
            // The card payment id is stored in its `toGson` string form, or null when the check
            // has none.
            document.setCardPaymentId(check.getCardPaymentId() == null ? null : check.getCardPaymentId().toGson());
            document.setTotalDiscount(check.getDiscountSum());

            // The check's tax system is mapped to an item tax mode; when no mode matches, the
            // document keeps whatever tax mode it already had.
            Item.TaxMode taxMode = Item.TaxMode.fromTaxSystem(check.getTaxSystem());
            if (taxMode != null) {
                document.setTaxMode(taxMode.name());
            }
            // The totals map is copied into a new `HashMap`, so later changes to the caller's map
            // do not reach the background save. The saver receives the result of `copy2` instead
            // of the caller's check.
            Map<PaymentType, Long> paymentTypesToTotalsClone = new HashMap<>(paymentTypesToTotals.size());
            paymentTypesToTotalsClone.putAll(paymentTypesToTotals);
            // The saver receives the session, this DAO, the check copy, the unsaved document and
            // the copied totals, and performs the inserts itself.
            Check checkClone = check.copy2();

            // Work is registered under the shift's id and runs on RxJava's IO scheduler. Reading
            // the shift id here is also where a check without a shift fails and falls into the
            // catch block.
            persistence.start(
                    document.getShift().getId(),
                    new ActionPaymentDocumentSaver(session, this, checkClone, document, paymentTypesToTotalsClone),
                    Schedulers.io()
            ).subscribe(() -> {
                // Closing the fork on success and on error both releases the handle taken at the
                // fork; dropping either would leave the operation open.
                saving.close();
                LOG.debug("End saving in db on background");
            }, throwable -> {
                saving.close();
                LOG.error(throwable.getMessage());
            });
        } catch (Exception error) {
            // Preparation errors are recorded against the shift in the persistence tracker, and
            // the `finally` closes the fork even if recording throws. The exception is not
            // rethrown, so the caller returns normally.
            try {
                persistence.recordFailure(check.getShift() == null ? null : check.getShift().getId(), error);
            } finally {
                saving.close();
            }
            LOG.error("Failed to prepare payment persistence", error);
        }
    }

    /**
     * Refund counterpart of the convenience `createPayment`: it acquires an operation, delegates,
     * and closes it once the hand-off returns.
     */
    public void createRefund(
            @NotNull User user,
            @NotNull Check check,
            @Nullable Document paymentDocument,
            @NotNull Map<PaymentType, Long> paymentTypesToTotals,
            String hardDocumentNum,
            Date hardDocDate
    ) {
        try (DocumentPersistenceSession.Operation operation = session.acquire()) {
            createRefund(user, check, paymentDocument, paymentTypesToTotals, hardDocumentNum, hardDocDate, operation);
        }
    }

    /**
     * Same admission, fork, copy and background-save sequence as `createPayment`, storing a
     * `RETAIL_RETURN` document instead.
     */
    public void createRefund(
            @NotNull User user,
            @NotNull Check check,
            @Nullable Document paymentDocument,
            @NotNull Map<PaymentType, Long> paymentTypesToTotals,
            String hardDocumentNum,
            Date hardDocDate,
            DocumentPersistenceSession.Operation operation
    ) {
        if (operation.session() != session) {
            throw new IllegalArgumentException("Wrong document session");
        }
        // Admission happens before the fork, so the fork is created for an operation that has
        // already accepted this shift's payment.
        operation.admitPayment(check.getShift() == null ? null : check.getShift().getId());
        DocumentPersistenceSession.Operation saving = operation.fork();
        try {
            Document document;

            DocumentType documentType = session.documentTypes().getByName("RETAIL_RETURN");

            document = new Document();
            document.setId(UUID.randomUUID().toString());
            document.setShift(check.getShift());
            document.setUser(user);
            document.setDocumentType(documentType);
            // Links the refund to the sale it reverses; with no payment document the related id is
            // null.
            document.setRelatedDocumentId(paymentDocument == null ? null : paymentDocument.getId());
            document.setDocDate(new Date());
            document.setDocumentNum(check.getCheckNum());
            document.setTotalAmount(check.getTotalSum());
            document.setHardDocumentNum(hardDocumentNum);
            document.setHardDocDate(hardDocDate);
            document.setTotalDiscount(check.getDiscountSum());
            document.setCardPaymentId(check.getCardPaymentId() == null ? null : check.getCardPaymentId().toGson());

            Item.TaxMode taxMode = Item.TaxMode.fromTaxSystem(check.getTaxSystem());
            if (taxMode != null) {
                document.setTaxMode(taxMode.name());
            }
            Map<PaymentType, Long> paymentTypesToTotalsClone = new HashMap<>(paymentTypesToTotals.size());
            paymentTypesToTotalsClone.putAll(paymentTypesToTotals);
            Check checkClone = check.copy2();

            // Registered with the same shift tracker as sales, so `awaitPaymentPersistence` covers
            // refunds too.
            persistence.start(
                    document.getShift().getId(),
                    new ActionPaymentDocumentSaver(session, this, checkClone, document, paymentTypesToTotalsClone),
                    Schedulers.io()
            ).subscribe(() -> {
                saving.close();
                LOG.debug("End saving in db on background");
            }, throwable -> {
                saving.close();
                LOG.error(throwable.getMessage());
            });
        } catch (Exception error) {
            // As in `createPayment`, failures before the save starts are recorded, the fork is
            // closed, and the error is logged but not thrown.
            try {
                persistence.recordFailure(check.getShift() == null ? null : check.getShift().getId(), error);
            } finally {
                saving.close();
            }
            LOG.error("Failed to prepare payment persistence", error);
        }
    }

    /**
     * Sum of `TOTAL_AMOUNT` over every refund document in the shift; 0 when there are none or the
     * query fails.
     */
    public long getRefundTotalSum(@NotNull Shift shift) {
        DocumentType documentType = session.documentTypes().getByName("RETAIL_RETURN");
        return getTotalSumForType(shift, documentType);
    }

    /**
     * Refunds in the shift restricted to amounts paid with the given payment type, summed from the
     * payment-type totals rather than document totals.
     */
    public long getRefundTotalSum(@NotNull Shift shift, @NotNull PaymentType paymentType) {
        DocumentType documentType = session.documentTypes().getByName("RETAIL_RETURN");
        return getTotalSumForType(shift, documentType, paymentType);
    }

    /**
     * Number of refund documents in the shift, or 0 on error.
     */
    public long getRefundCount(@NotNull Shift shift) {
        return getCountForType(shift, "RETAIL_RETURN");
    }

    /**
     * Sales total for the shift. For example, sales of 500 and 300 give 800.
     */
    public long getSellTotalSum(@NotNull Shift shift) {
        DocumentType documentType = session.documentTypes().getByName("RETAIL_SALE");
        return getTotalSumForType(shift, documentType);
    }

    public long getSellCount(@NotNull Shift shift) {
        return getCountForType(shift, "RETAIL_SALE");
    }

    /**
     * Part of the shift's sales paid with one payment type. A sale split 300 cash and 200 card
     * contributes 200 when asked for card.
     */
    public long getSellTotalSum(@NotNull Shift shift, @NotNull PaymentType paymentType) {
        DocumentType documentType = session.documentTypes().getByName("RETAIL_SALE");
        return getTotalSumForType(shift, documentType, paymentType);
    }

    /**
     * Total of the shift's encashment documents, including those written by
     * `createCloseCashOutcomeCompletable`.
     */
    public long getOutcomeTotalSum(@NotNull Shift shift) {
        DocumentType documentType = session.documentTypes().getByName("CASHBOX_ENCASHMENT");
        return getTotalSumForType(shift, documentType);
    }

    /**
     * Total of correction documents in the shift, each carrying the caller's correction sum.
     */
    public long getCorrectionsTotalSum(@NotNull Shift shift) {
        DocumentType documentType = session.documentTypes().getByName("CORRECTIONS");
        return getTotalSumForType(shift, documentType);
    }

    public long getOutcomeCount(@NotNull Shift shift) {
        return getCountForType(shift, "CASHBOX_ENCASHMENT");
    }

    public long getCorrectionsCount(@NotNull Shift shift) {
        return getCountForType(shift, "CORRECTIONS");
    }

    /**
     * Total of replenishment documents in the shift written by `createCashIncome`.
     */
    public long getIncomeTotalSum(@NotNull Shift shift) {
        DocumentType documentType = session.documentTypes().getByName("CASHBOX_REPLENISHMENT");
        return getTotalSumForType(shift, documentType);
    }

    public long getIncomeCount(@NotNull Shift shift) {
        return getCountForType(shift, "CASHBOX_REPLENISHMENT");
    }

    /**
     * Loads every matching document and adds up `TOTAL_AMOUNT` in memory instead of asking the
     * database for a sum. A failing query leaves the result at 0.
     */
    private long getTotalSumForType(@NotNull Shift shift, @NotNull DocumentType type) {
        long amount = 0;
        try {
            List<Document> documents = queryBuilder().where()
                    .eq("SHIFT_ID", shift)
                    .and()
                    .eq("DOC_TYPE_ID", type)
                    .query();

            for (Document document : documents) {
                amount += document.getTotalAmount();
            }
        } catch (SQLException e) {
            getLog().error("Failed to get total sum for type {} {}", shift, type, e);
        }
        return amount;
    }

    /**
     * Resolves the type by name and asks the database for a row count. The result is 0 both when
     * nothing matches and when the query fails.
     */
    private long getCountForType(@NotNull Shift shift, @NotNull String typeName) {
        DocumentType type = session.documentTypes().getByName(typeName);
        try {
            return queryBuilder().where()
                    .eq("SHIFT_ID", shift)
                    .and()
                    .eq("DOC_TYPE_ID", type)
                    .countOf();
        } catch (SQLException e) {
            getLog().error("Failed to get count for type {}, shift: {}", type, shift, e);
        }
        return 0;
    }

    /**
     * Loads the shift's documents of the type, then asks the session for their totals of one
     * payment type. Null entries in that list are skipped.
     */
    private long getTotalSumForType(@NotNull Shift shift, @NotNull DocumentType type, @NotNull PaymentType paymentType) {
        long amount = 0;
        try {
            List<Document> documents = queryBuilder().where()
                    .eq("SHIFT_ID", shift)
                    .and().eq("DOC_TYPE_ID", type)
                    .query();

            // Failure here also lands in the catch block, so the method returns 0 even though the
            // documents were found.
            List<PaymentTypeTotal> paymentTypeTotals = session.paymentTypeTotals().getTotalsByType(documents, paymentType);
            for (PaymentTypeTotal totals : paymentTypeTotals) {
                if (totals != null) {
                    amount += totals.getTotalAmount();
                }
            }
        } catch (SQLException e) {
            getLog().error("Failed to get total sum for type {} {} {} ", shift, type, paymentType, e);
        }
        return amount;
    }

    /**
     * Takes the number of the newest document of the shift by `DOC_DATE`, not the largest number.
     * Zero is returned for an empty shift and on error, so callers adding one start at 1.
     */
    public long getLastDocumentNum(Shift shift) {
        try {
            Document document = queryForFirst(queryBuilder()
                    .orderBy("DOC_DATE", false)
                    .where()
                    .eq("SHIFT_ID", shift)
                    .prepare());
            return document == null ? 0 : document.getDocumentNum();
        } catch (SQLException e) {
            getLog().error("Failed to get last document num {} ", shift, e);
        }
        return 0;
    }

    /**
     * Finds the first document with this card payment id that has a bank-card payment total,
     * checking documents and their totals in query order. Returns null when none matches and when
     * a query fails.
     */
    public Document getPaymentByCardPaymentId(String cardPaymentId) {
        try {
            List<Document> docs = queryForEq("CARD_PAYMENT_ID", cardPaymentId);
            for (Document doc : docs) {
                Iterator<PaymentTypeTotal> it = doc.paymentsTotalIterator();
                while (it.hasNext()) {
                    PaymentTypeTotal total = it.next();
                    PaymentType paymentType = total.getPaymentType();
                    // Reloads the payment type from the database before mapping it, so the mapping
                    // reads its stored fields.
                    session.paymentTypes().refresh(paymentType);
                    PaymentTypeValue ptValue = PaymentTypeValue.fromPaymentType(paymentType);
                    if (ptValue == PaymentTypeValue.BANK_CARD) return doc;
                }
            }
            return null;
        } catch (SQLException e) {
            getLog().error("Filed to find payment document for CARD_PAYMENT_ID {}", cardPaymentId, e);
            return null;
        }
    }

    /**
     * Scans every document of the shift and stops at the first bank-card payment total. The boxed
     * result is always true or false, with false also returned after an error.
     */
    public Boolean isPaymentByCardExistInShift(Shift shift) {
        try {
            List<Document> docs = queryForEq("SHIFT_ID", shift);
            for (Document doc : docs) {
                Iterator<PaymentTypeTotal> it = doc.paymentsTotalIterator();
                while (it.hasNext()) {
                    PaymentTypeTotal total = it.next();
                    PaymentType paymentType = total.getPaymentType();
                    session.paymentTypes().refresh(paymentType);
                    PaymentTypeValue ptValue = PaymentTypeValue.fromPaymentType(paymentType);
                    if (ptValue == PaymentTypeValue.BANK_CARD) return true;
                }
            }
        } catch (SQLException e) {
            getLog().error("Filed to find payment document for SHIFT_ID {}", shift, e);
        }
        return false;
    }

    /**
     * Instance logger keyed by the runtime class. The sale, refund and correction paths log here,
     * while query failures go through `getLog()`.
     */
    private final Logger LOG = LoggerFactory.getLogger(getClass());

}

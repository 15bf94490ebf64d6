/*
 * Keeps two shift records in step and computes shift money totals: the "soft" shift, which is a
 * Shift row in the local database, and the "hard" shift held by the cash register. Opening a shift
 * issues a Z report first if the previous shift ran too long, then opens the register shift,
 * inserts a new Shift row and writes an opening document. Closing has two paths. doCloseShift
 * works directly on the static DAO singletons. closeShiftAndUpload runs inside a
 * DocumentPersistenceSession, waits for pending payments, then issues the Z report, saves the
 * closed row and close document, and uploads. Its result reports the stage reached rather than
 * throwing. Each total is read from the register first and falls back to document sums in the
 * database.
 */
package ru.zalnera.cashregister.commons.utils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.ICashRegister;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.pinpad.Pinpad;
import ru.zalnera.cashregister.commons.pinpad.model.ShiftCloseResult;
import ru.zalnera.cashregister.commons.repo.local.db.DbHelper;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UsersDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.remote.sync.CloseUploadContinuation;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncCoordinator;
import ru.zalnera.cashregister.commons.repo.remote.sync.sender.BacklogUploader;
import ru.zalnera.cashregister.commons.repo.remote.sync.sender.UploadResult;

public final class ShiftUtils {

    /**
     * Process-wide DAO singletons used by the opening path, doCloseShift and the public total and
     * count getters; closeShiftAndUpload uses the DAOs of its persistence session instead.
     */
    private static final PosDao posDao = PosDao.getInstance();
    private static final UsersDao usersDao = UsersDao.getInstance();
    private static final ShiftsDao shiftsDao = ShiftsDao.getInstance();
    private static final DocumentsDao documentsDao = DocumentsDao.getInstance();
    private static final PaymentTypesDao paymentTypesDao = PaymentTypesDao.getInstance();

    private static final Logger LOG = LoggerFactory.getLogger(ShiftUtils.class);

    private ShiftUtils() {

    }

    /**
     * Check if soft shift is open
     *
     * @param shift soft shift
     * @return true if soft shift is open, false otherwise
     */
    public static boolean isSoftShiftOpen(@Nullable Shift shift) {
        // A null shift counts as closed, so callers with no shift history get false rather than an
        // exception.
        return shift != null && shift.getSoftEndTime() == null;
    }

    /**
     * Reconciles the local shift with the register and may change both before it returns. A
     * duration overrun is checked first and wins over everything else; with no shift, the current
     * time is passed as the start. Soft open with the register closed closes the local shift and
     * reports closed. Soft closed with the register open opens a new local shift and reports open.
     * When both agree, nothing is changed. CashRegisterException from the open or close steps
     * propagates to the caller.
     */
    @NotNull
    public static ShiftStatus getShiftStatus(@Nullable Shift shift, Pinpad pinpad, boolean useSimpleForm) throws CashRegisterException {
        if (shift != null) {
            LOG.debug("Check soft shift status. Shift id: {}, shift softDate: {}",
                    shift.getId(),
                    DateUtils.format(shift.getSoftStartTime(), DateUtils.DateFormat.DAY_MONTH_YEAR_TIME));
        }
        ICashRegister cashRegister = CashRegisterHolder.getInstance2();
        if (cashRegister.isShiftDurationInvalidNoEx(shift == null ? new Date() : shift.getSoftStartTime())) {
            return ShiftStatus.SHIFT_DURATION_OVER;
        }
        boolean isSoftShiftOpen = isSoftShiftOpen(shift);
        boolean isHardShiftOpen = cashRegister.isShiftOpened();
        if (isSoftShiftOpen) {
            if (isHardShiftOpen) {
                return ShiftStatus.SHIFT_IS_OPEN;
            } else {
                // The register shift is already closed here, so doCloseShift takes its
                // loadChequeResult branch and only finalises the local row and close document.
                doCloseShift(cashRegister, pinpad, useSimpleForm);
                return ShiftStatus.SHIFT_IS_CLOSED;
            }
        } else {
            if (isHardShiftOpen) {
                // The register shift is already open, yet doOpenShift still calls openHardShift;
                // the error-code branch there lets this case reuse the last cheque result instead
                // of failing.
                doOpenShift(cashRegister, useSimpleForm);
                return ShiftStatus.SHIFT_IS_OPEN;
            } else {
                return ShiftStatus.SHIFT_IS_CLOSED;
            }
        }
    }

    /**
     * Open a soft shift
     *
     * @return true if shift have opened, returns false if shift was already open
     */
    public static Single<Boolean> openShift(boolean useSimpleForm) {
        LOG.debug("Trying to open shift");
        // No scheduler is set, so the database and register work runs on whichever thread
        // subscribes.
        return Single.fromCallable(() -> doOpenShift(CashRegisterHolder.getInstance2(), useSimpleForm));
    }

    /**
     * Does nothing and returns false when the latest local shift is still open. Otherwise the
     * steps run in a fixed order: optional Z report, register open, Shift insert, opening
     * document. The opening document needs the cheque number and date from the register open and
     * the id of the inserted row.
     */
    @NotNull
    private static Boolean doOpenShift(@NotNull ICashRegister cashRegister, boolean useSimpleForm) throws CashRegisterException {
        Shift lastShift = shiftsDao.getCurrentShift();
        if (!isSoftShiftOpen(lastShift)) {
            LOG.debug("Shift is closed. Trying to open a new one");
            User user = usersDao.getActiveUser();
            // If the previous shift started too long ago, a Z report is issued first so the
            // register will accept a new open.
            if (cashRegister.isShiftDurationInvalidNoEx(lastShift == null ? new Date() : lastShift.getSoftStartTime())) {
                cashRegister.reportZ(useSimpleForm);
            }
            ChequeResult chequeResult = openHardShift(cashRegister, useSimpleForm);
            Shift shift = new Shift();
            // soft shift
            shift.setId(UUID.randomUUID().toString());
            shift.setPos(posDao.getCurrent());
            //hard values
            shift.setHardShiftNumber(cashRegister.getShiftNumberNoEx());
            shift.setHardStartTime(cashRegister.getCurrentDateTime());
            shift.setUser(user);
            //soft
            shift.setSoftShiftNumber(lastShift == null ? 1 : lastShift.getSoftShiftNumber() + 1);
            shift.setSoftStartTime(new Date());

            // The insert runs on the database scheduler and is awaited, so the row is written
            // before the following calls and an insert failure is thrown to the caller.
            Completable.fromAction(() -> shiftsDao.create(shift))
                    .subscribeOn(DbHelper.DB_SCHEDULER)
                    .blockingAwait();

            // The opening balance comes from getStartShiftTotalSum, which is read from register
            // counters or, if that fails, from the last close-shift document.
            documentsDao.createOpenShift(shift, user, getStartShiftTotalSum(), chequeResult.number, chequeResult.date);

            LOG.debug("Opened shift with id {}", shift.getId());
            return true;
        }
        LOG.debug("Shift is already opened");
        return false;
    }

    /**
     * Opens the register shift and returns its cheque. When the register reports a shift longer
     * than 24 hours, a Z report is issued and the open is retried recursively, once per such
     * error. Error code 83 returns the register's last cheque result instead of failing. Every
     * other CashRegisterException is rethrown.
     */
    private static ChequeResult openHardShift(ICashRegister cashRegister, boolean useSimpleForm) throws CashRegisterException {
        try {
            return cashRegister.openShift();
        } catch (CashRegisterException e) {
            if (e.isShiftLongerThan24HoursError()) {
                cashRegister.reportZ(useSimpleForm);
                return openHardShift(cashRegister, useSimpleForm);
            } else if (e.code == 83) {
                return cashRegister.loadChequeResult();
            }
            throw e;
        }
    }

    /**
     * Close shift if it is open
     *
     * @return true if shift have closed, returns false if shift was already closed
     */
    public static Single<Boolean> closeShift(Pinpad pinpad, boolean useSimpleForm) {
        // Returns true only if the soft or hard shift was open. Runs on the subscribing thread,
        // and register errors surface as the Single's error.
        return Single.fromCallable(() ->
                doCloseShift(CashRegisterHolder.getInstance2(), pinpad, useSimpleForm)
        );
    }

    /**
     * Runs the close on the io scheduler and uploads inline through BacklogUploader. Because of
     * cache(), every subscriber shares one execution and receives the same result, so the close is
     * never repeated by resubscribing.
     */
    public static Single<ShiftCloseUploadResult> closeShiftAndUpload(Pinpad pinpad, boolean useSimpleForm) {
        return Single.fromCallable(() ->
                closeShiftAndUpload(CashRegisterHolder.getInstance2(), pinpad, useSimpleForm, null)
        ).subscribeOn(Schedulers.io()).cache();
    }

    /**
     * Same close as createCloseShiftAndUpload, but the upload is handed to the coordinator and
     * only the final result Single is exposed.
     */
    public static Single<ShiftCloseUploadResult> closeShiftAndUpload(Pinpad pinpad, boolean useSimpleForm,
                                                                     SyncCoordinator coordinator) {
        return createCloseShiftAndUpload(pinpad, useSimpleForm, coordinator).result();
    }

    /**
     * The coordinator is required and checked up front, so a null fails immediately instead of
     * inside the reactive chain. The returned operation wraps a Single that first runs the local
     * close on the io scheduler. It then enqueues the upload with the coordinator only if the
     * local phase reached the upload stage.
     */
    public static ShiftCloseOperation createCloseShiftAndUpload(Pinpad pinpad, boolean useSimpleForm,
                                                                SyncCoordinator coordinator) {
        if (coordinator == null) {
            throw new IllegalArgumentException("Missing sync coordinator");
        }
        return new ShiftCloseOperation(close -> {
            // A one-element array lets the capture lambda hand the continuation out of the
            // callable, since lambdas may only capture effectively final locals.
            CloseUploadContinuation[] continuation = new CloseUploadContinuation[1];
            // A non-null capture callback makes the local phase stop at the upload stage and
            // record a continuation, built from the DAO, the shift id, a fresh random id and the
            // session operation; no upload is attempted there.
            return Single.fromCallable(() -> closeShiftAndUpload(
                            CashRegisterHolder.getInstance2(), pinpad, useSimpleForm, null,
                            (dao, operation, shiftId) -> continuation[0] = CloseUploadContinuation
                                    .capture(dao, shiftId, UUID.randomUUID().toString(), operation)
                    ))
                    .subscribeOn(Schedulers.io())
                    .flatMap(local -> {
                        // No continuation means the local phase failed before the upload stage, so
                        // its result, including the failing stage and exception, is passed through
                        // unchanged.
                        if (continuation[0] == null) {
                            return Single.just(local);
                        }
                        CloseUploadContinuation captured = continuation[0];
                        // defer delays the uploading() signal and the enqueue until subscription.
                        // doFinally closes the continuation after success, error or disposal. The
                        // mapped result keeps the local flags, sets the UPLOAD stage only when the
                        // upload status is not SUCCESS, and carries no exception. An error from
                        // the coordinator therefore reaches the subscriber as a Single error.
                        return Single.defer(() -> {
                                    close.uploading();
                                    return coordinator.enqueueCloseUpload(captured);
                                })
                                .doFinally(captured::close)
                                .map(upload -> new ShiftCloseUploadResult(
                                        local.shiftId, local.physicallyClosed, local.localShiftSaved,
                                        local.documentsSaved,
                                        upload.getStatus() == UploadResult.Status.SUCCESS ? null
                                                : ShiftCloseUploadResult.Stage.UPLOAD,
                                        null, upload));
                    });
        });
    }

    /**
     * Package-level entry with no capture callback, so the upload runs inline: the given callable,
     * or BacklogUploader when it is null.
     */
    static ShiftCloseUploadResult closeShiftAndUpload(ICashRegister cashRegister,
                                                      Pinpad pinpad,
                                                      boolean useSimpleForm,
                                                      Callable<UploadResult> upload) {
        return closeShiftAndUpload(cashRegister, pinpad, useSimpleForm, upload, null);
    }

    /**
     * Never throws. Any exception is caught and returned together with the stage reached and the
     * flags physical, local and documents, each set only after its step has succeeded. The session
     * operation and the close admission are held in try-with-resources for the whole close and are
     * released on every exit path. The shift, the cashier, payment types and document types are
     * read through the session's DAOs rather than the static singletons.
     */
    private static ShiftCloseUploadResult closeShiftAndUpload(ICashRegister cashRegister,
                                                              Pinpad pinpad,
                                                              boolean useSimpleForm,
                                                              Callable<UploadResult> upload,
                                                              CaptureUpload capture) {
        DocumentsDao documentsDao = DocumentsDao.getInstance();
        // All later DAO lookups come from this session, so reads and writes during the close go
        // through the same persistence session.
        DocumentPersistenceSession session = documentsDao.getSession();
        ShiftsDao shiftsDao = session.shifts();
        UsersDao usersDao = session.users();
        Shift shift = null;
        String shiftId = null;
        boolean physical = false;
        boolean local = false;
        boolean documents = false;
        ShiftCloseUploadResult.Stage stage = ShiftCloseUploadResult.Stage.ADMISSION;
        UploadResult uploaded = null;
        try (DocumentPersistenceSession.Operation operation = session.acquire()) {
            // The target is the local shift with the highest soft number, whether open or closed;
            // an empty table fails at the ADMISSION stage.
            shift = shiftsDao.getDao().queryBuilder().orderBy("SHIFT_SOFT_NUMBER", false).queryForFirst();
            if (shift == null) {
                throw new IllegalStateException("No local shift to close");
            }
            shiftId = shift.getId();
            // Admission is per shift id. Everything from here until the upload runs under this
            // close operation.
            try (DocumentPersistenceSession.CloseOperation closing = operation.admitClose(shiftId)) {
                stage = ShiftCloseUploadResult.Stage.PAYMENT_PERSISTENCE;
                Completable persistence = documentsDao.awaitPaymentPersistence(shift.getId());
                // Pending payments are awaited first and then their persistence for this shift, so
                // the totals and close documents below include every finished payment.
                closing.awaitPayments().andThen(persistence).blockingAwait();
                // Reloaded after the wait so the later steps use the stored row; a missing row
                // fails at PAYMENT_PERSISTENCE.
                shift = shiftsDao.getDao().queryForId(shiftId);
                if (shift == null) {
                    throw new IllegalStateException("Target shift no longer exists");
                }
                // When the close operation already reports the local close as complete, every
                // physical and local step is skipped and execution goes straight to upload.
                if (closing.isLocalComplete()) {
                    physical = true;
                    local = true;
                    documents = true;
                } else {
                    stage = ShiftCloseUploadResult.Stage.PHYSICAL_CLOSE;
                    boolean softOpen = isSoftShiftOpen(shift);
                    boolean hardOpen = cashRegister.isShiftOpened();
                    // The cashier on the close documents is the user with the latest LAST_ENTER;
                    // with no users the close fails at PHYSICAL_CLOSE.
                    User user = usersDao.getDao().queryBuilder().orderBy("LAST_ENTER", false).queryForFirst();
                    if (user == null) {
                        throw new IllegalStateException("No cashier for closing shift");
                    }
                    // The cash-in-drawer total is taken before the Z report and used for both the
                    // cash-outcome and the close-shift documents.
                    long total = getCurrentMoneyTotalSum(cashRegister, shiftsDao, documentsDao,
                            session.paymentTypes(), shift);
                    // When the register shift is already closed, nothing remains to close
                    // physically, so the flag starts true.
                    physical = !hardOpen;
                    // Signalled to the close operation before the Z report is issued.
                    closing.physicalCloseStarted();
                    // A Z report when the register shift is open; the last cheque result when only
                    // the soft shift is open; null when neither is open.
                    ChequeResult cheque = hardOpen ? cashRegister.reportZ(useSimpleForm)
                            : softOpen ? cashRegister.loadChequeResult() : null;
                    // A failed or missing Z report aborts at PHYSICAL_CLOSE with physical still
                    // false. A non-successful cheque loaded for a soft-only close is checked
                    // later, after the shift row is saved.
                    if (hardOpen && (cheque == null || !cheque.isSuccessful)) {
                        throw new IllegalStateException("Physical close did not return a successful receipt");
                    }
                    physical = true;
                    // The cash-outcome document is written only when a Z report was issued and
                    // requiresCloseCashOutcome holds. It uses the Z report cheque number and the
                    // total captured before the report.
                    if (hardOpen && requiresCloseCashOutcome(cashRegister, shift)) {
                        stage = ShiftCloseUploadResult.Stage.CLOSE_DOCUMENT;
                        documentsDao.createCloseCashOutcomeCompletable(shift, user, cheque.number,
                                new Date(), total, operation).blockingAwait();
                    }
                    // Only an open soft shift gets end times and totals filled in. The update must
                    // touch exactly one row, otherwise a SQLException marks the LOCAL_SHIFT stage.
                    if (softOpen) {
                        stage = ShiftCloseUploadResult.Stage.LOCAL_SHIFT;
                        prepareSoftShiftClose(pinpad, shift, cashRegister, user,
                                shiftsDao, documentsDao, session.paymentTypes(), shift);
                        if (shiftsDao.getDao().update(shift) != 1) {
                            throw new SQLException("Closed shift was not saved");
                        }
                    }
                    local = true;
                    stage = ShiftCloseUploadResult.Stage.CLOSE_DOCUMENT;
                    // A shift closed here needs a successful cheque to write its close document. A
                    // shift that was already soft-closed must already have a
                    // CASHREGISTER_END_SHIFT document, or the close fails at CLOSE_DOCUMENT.
                    if (softOpen) {
                        if (cheque == null || !cheque.isSuccessful) {
                            throw new IllegalStateException("Missing successful close receipt");
                        }
                        documentsDao.createCloseShiftCompletable(shift, user, cheque.number,
                                cheque.date, total, operation).blockingAwait();
                    } else {
                        DocumentType closeType = session.documentTypes()
                                .getDao()
                                .queryBuilder()
                                .where()
                                .eq("DOC_TYPE_NAME", "CASHREGISTER_END_SHIFT")
                                .queryForFirst();
                        if (closeType == null || documentsDao.getDao().queryBuilder().where()
                                .eq("SHIFT_ID", shift.getId()).and()
                                .eq("DOC_TYPE_ID", closeType).countOf() == 0) {
                            throw new IllegalStateException("Closed shift has no persisted close document");
                        }
                    }
                    documents = true;
                    closing.localCloseCompleted();
                }
                stage = ShiftCloseUploadResult.Stage.UPLOAD;
                // In the coordinator path the close stops here with a null stage, meaning local
                // success; createCloseShiftAndUpload then performs the upload from the captured
                // continuation.
                if (capture != null) {
                    capture.capture(documentsDao, operation, shiftId);
                    return new ShiftCloseUploadResult(shiftId, physical, local, documents, null, null, null);
                }
                // The inline upload runs while the session operation is still held and receives
                // that operation when BacklogUploader is used.
                uploaded = upload == null
                        ? new BacklogUploader(null, documentsDao).upload(operation)
                        : upload.call();
                // A null or non-SUCCESS upload is reported with the UPLOAD stage but no exception.
                // The local flags stay true, because the local close already succeeded.
                if (uploaded == null || uploaded.getStatus() != UploadResult.Status.SUCCESS) {
                    return new ShiftCloseUploadResult(shift.getId(), physical, local, documents, stage,
                            null, uploaded);
                }
                return new ShiftCloseUploadResult(shift.getId(), physical, local, documents, null, null, uploaded);
            }
        } catch (Exception e) {
            // shiftId is still null if the failure happened before the shift was found; the stage
            // tells the caller how far the close got.
            return new ShiftCloseUploadResult(shiftId, physical, local, documents, stage, e, uploaded);
        }
    }

    /**
     * Closes whichever side is open and returns false only when both are already closed. The cash
     * total is read before the Z report. When only the register shift is open, lastShift may be
     * null or already soft-closed, so only the hard close runs.
     */
    @NotNull
    private static Boolean doCloseShift(@NotNull ICashRegister cashRegister, Pinpad pinpad, boolean useSimpleForm) throws CashRegisterException {
        Shift lastShift = shiftsDao.getCurrentShift();
        boolean isSoftShiftOpen = isSoftShiftOpen(lastShift);
        boolean isHardShiftOpen = cashRegister.isShiftOpened();
        if (isSoftShiftOpen || isHardShiftOpen) {
            User user = usersDao.getActiveUser();
            long totalMoneySum = getCurrentMoneyTotalSum();

            ChequeResult chequeResult;
            if (isHardShiftOpen) {
                chequeResult = closeHardShift(lastShift, cashRegister, user, useSimpleForm, totalMoneySum);
            } else {
                // With the register shift already closed, the last cheque result stands in for the
                // Z report when the soft shift is closed.
                chequeResult = cashRegister.loadChequeResult();
            }

            if (isSoftShiftOpen) {
                closeSoftShift(pinpad, lastShift, cashRegister, user, totalMoneySum, chequeResult);
            }
        } else {
            LOG.debug("Shift is already closed");
            return false;
        }

        return true;
    }

    /**
     * Saves end times and totals to the shift row. The close-shift document is written only when a
     * cheque result is available, so a null cheque leaves the row closed without a close document.
     */
    private static void closeSoftShift(Pinpad pinpad, Shift lastShift, ICashRegister cashRegister, User user, long totalMoneySum, ChequeResult chequeResult) throws CashRegisterException {
        prepareSoftShiftClose(pinpad, lastShift, cashRegister, user);
        shiftsDao.update(lastShift);
        if (chequeResult != null) {
            documentsDao.createCloseShift(lastShift, user, chequeResult.number, chequeResult.date, totalMoneySum);
        }
    }

    private static void prepareSoftShiftClose(Pinpad pinpad, Shift lastShift, ICashRegister cashRegister,
                                              User user)
            throws CashRegisterException {
        // Passing a null target makes every total fall back to the current shift when the register
        // cannot be read.
        prepareSoftShiftClose(pinpad, lastShift, cashRegister, user, shiftsDao, documentsDao, paymentTypesDao, null);
    }

    /**
     * Sets the hard end time from the register clock and the soft end time from the device clock.
     * The six totals are read from the register, each falling back to document sums for
     * targetShift, or the current shift when it is null. When a pinpad is given and the shift had
     * card payments, the pinpad shift is closed and its slip text is printed as a non-fiscal
     * document.
     */
    private static void prepareSoftShiftClose(Pinpad pinpad, Shift lastShift, ICashRegister cashRegister,
                                              User user, ShiftsDao shiftsDao, DocumentsDao documentsDao,
                                              PaymentTypesDao paymentTypesDao, Shift targetShift)
            throws CashRegisterException {
        lastShift.setHardEndTime(cashRegister.getCurrentDateTime());
        lastShift.setSoftEndTime(new Date());

        lastShift.setSellCash(getCashSellTotalSum(cashRegister, shiftsDao, documentsDao, paymentTypesDao, targetShift));
        lastShift.setSellCard(getCardSellTotalSum(cashRegister, shiftsDao, documentsDao, paymentTypesDao, targetShift));
        lastShift.setRefundCash(getCashRefundTotalSum(cashRegister, shiftsDao, documentsDao, paymentTypesDao, targetShift));
        lastShift.setRefundCard(getCardRefundTotalSum(cashRegister, shiftsDao, documentsDao, paymentTypesDao, targetShift));
        lastShift.setIncome(getIncomeTotalSum(cashRegister, shiftsDao, documentsDao, paymentTypesDao, targetShift));
        lastShift.setOutcome(getOutcomeTotalSum(cashRegister, shiftsDao, documentsDao, paymentTypesDao, targetShift));

        // печатаем параметры last shift безналичных только если их было > 0
        if (pinpad != null && documentsDao.isPaymentByCardExistInShift(lastShift)) {
            // Any failure in the pinpad close or slip printing is only logged, so it never stops
            // the shift from being closed.
            try {
                ShiftCloseResult shiftCloseResult = pinpad.closeShift().blockingGet();
                if (shiftCloseResult != null && shiftCloseResult.text != null) {
                    LOG.debug("Print Close Result slip {}", Strings.join(",", shiftCloseResult.text));
                    cashRegister.createNonFiscalDocument();
                    cashRegister.printDocument(shiftCloseResult.text);
                    cashRegister.feedCheque(1);
                    cashRegister.printNonFiscalDocument(false);
                    // A cut error is caught separately, so a register without a cutter still
                    // finishes printing.
                    try {
                        cashRegister.cutCheque();
                    } catch (CashRegisterException e) {
                        LOG.debug("Check cutting is no supported by KKT");
                    }
                }
            } catch (Exception ex) {
                LOG.error(ex.getMessage());
            }
        }
    }

    /**
     * Issues the Z report and, for registers that need it, writes a cash-outcome document for the
     * pre-report total. It returns the Z report cheque, which doCloseShift then uses for the
     * close-shift document.
     */
    private static ChequeResult closeHardShift(Shift lastShift, ICashRegister cashRegister, User user, boolean useSimpleForm, long totalMoneySum) throws CashRegisterException {
        ChequeResult chequeResult = cashRegister.reportZ(useSimpleForm);
        if (requiresCloseCashOutcome(cashRegister, lastShift)) {
            documentsDao.createCashOutcome(lastShift, user, totalMoneySum, chequeResult.number, new Date());
        }
        return chequeResult;
    }

    /**
     * True only for register model id 153 and a non-null shift. The null check matters because
     * doCloseShift can reach the hard close with no local shift.
     */
    private static boolean requiresCloseCashOutcome(ICashRegister cashRegister, Shift shift) {
        return cashRegister.getCashRegisterModel().getId() == 153 && shift != null;
    }

    public static Completable reportX() {
        // The callable's null return is ignored by Completable; the X report runs at subscription
        // time on the subscriber's thread.
        return Completable.fromCallable(() -> {
            CashRegisterHolder.getInstance2().reportX();
            return null;
        });
    }

    /**
     * getShiftStatus checks duration first, so SHIFT_DURATION_OVER is returned even when a shift
     * is open.
     */
    public enum ShiftStatus {
        SHIFT_DURATION_OVER, SHIFT_IS_OPEN, SHIFT_IS_CLOSED, FISCAL_STORAGE_FULL
    }

    public static long getStartShiftTotalSum() throws CashRegisterException {
        return getStartShiftTotalSum(CashRegisterHolder.getInstance2(), shiftsDao, documentsDao, paymentTypesDao);
    }

    /**
     * No target shift, so a register failure falls back to the last close-shift document's total.
     */
    private static long getStartShiftTotalSum(ICashRegister cashRegister, ShiftsDao shiftsDao,
                                              DocumentsDao documentsDao, PaymentTypesDao paymentTypesDao)
            throws CashRegisterException {
        return getStartShiftTotalSum(cashRegister, shiftsDao, documentsDao, paymentTypesDao, null);
    }

    private static long getStartShiftTotalSum(ICashRegister cashRegister, ShiftsDao shiftsDao,
                                              DocumentsDao documentsDao, PaymentTypesDao paymentTypesDao,
                                              Shift targetShift)
            throws CashRegisterException {
        try {
            long currentMoneyTotalSum = cashRegister.getCurrentMoneyTotalSum();
            long cashSellTotalSum = cashRegister.getCashSellTotalSum();
            long incomeTotalSum = cashRegister.getIncomeTotalSum();
            long cashRefundTotalSum = cashRegister.getCashRefundTotalSum();
            long outcomeTotalSum = cashRegister.getOutcomeTotalSum();
            // Works back from the current cash to the amount at shift start by removing cash that
            // came in and adding back cash that went out. Example: 10000 current, 7000 sales, 1000
            // income, 500 refunds and 2000 outcome give 10000 - 7000 - 1000 + 500 + 2000 = 4500.
            long startTotalSum = currentMoneyTotalSum - cashSellTotalSum - incomeTotalSum + cashRefundTotalSum + outcomeTotalSum;
            LOG.debug("Return from cashregister getStartShiftTotalSum: " + startTotalSum);
            return startTotalSum;
        } catch (CashRegisterException e) {
            LOG.debug("error during getStartShiftTotalSum: " + e.getLocalizedMessage());
            // The register value is preferred; the database is used only when a register call
            // throws.
            return targetShift == null
                    ? getStartShiftTotalSumFromDb(documentsDao)
                    : getStartShiftTotalSumFromDb(documentsDao, targetShift);
        }
    }

    private static long getStartShiftTotalSumFromDb(DocumentsDao documentsDao) {
        LOG.debug("Start getStartShiftTotalSumFromDb");
        Document document = documentsDao.getLastCloseShiftDocument();
        // The previous shift's closing total is taken as this shift's opening balance; with no
        // close document it is 0.
        long startShiftTotalSum = document == null ? 0 : document.getTotalAmount();

        LOG.debug("Return getStartShiftTotalSumFromDb: " + startShiftTotalSum);
        return startShiftTotalSum;
    }

    /**
     * Reads the opening balance from the target shift's own CASHREGISTER_START_SHIFT document.
     * Exactly one must exist; zero or several throw IllegalStateException. A SQLException is
     * wrapped in an unchecked exception, so callers catching CashRegisterException do not stop it.
     */
    private static long getStartShiftTotalSumFromDb(DocumentsDao documentsDao, Shift targetShift) {
        try {
            DocumentType openingType = documentsDao.getSession().documentTypes().getDao()
                    .queryBuilder()
                    .where()
                    .eq("DOC_TYPE_NAME", "CASHREGISTER_START_SHIFT")
                    .queryForFirst();
            if (openingType == null) {
                throw new IllegalStateException("Missing opening document type");
            }
            List<Document> openings = documentsDao.getDao().queryBuilder()
                    .where()
                    .eq("SHIFT_ID", targetShift.getId())
                    .and()
                    .eq("DOC_TYPE_ID", openingType)
                    .query();
            if (openings.size() != 1) {
                throw new IllegalStateException("Missing or ambiguous opening balance for shift "
                        + targetShift.getId());
            }
            return openings.get(0).getTotalAmount();
        } catch (SQLException error) {
            throw new IllegalStateException("Cannot read opening balance for shift " + targetShift.getId(),
                    error);
        }
    }

    /**
     * Null arguments make the register come from CashRegisterHolder and the fallback use the
     * current shift.
     */
    public static long getCurrentMoneyTotalSum() throws CashRegisterException {
        return getCurrentMoneyTotalSum(null, shiftsDao, documentsDao, paymentTypesDao, null);
    }

    /**
     * Returns the register's current cash. If that fails, it rebuilds the figure from the database
     * and returns 0 when there is no shift or no cash payment type. Continuing the example at
     * getStartShiftTotalSum: 4500 + 7000 sales + 1000 income - 500 refunds - 2000 outcome = 10000.
     */
    private static long getCurrentMoneyTotalSum(ICashRegister cashRegister, ShiftsDao shiftsDao,
                                                DocumentsDao documentsDao, PaymentTypesDao paymentTypesDao,
                                                Shift targetShift)
            throws CashRegisterException {
        try {
            return (cashRegister == null ? CashRegisterHolder.getInstance2() : cashRegister)
                    .getCurrentMoneyTotalSum();
        } catch (CashRegisterException e) {
            Shift lastShift = targetShift == null ? shiftsDao.getCurrentShift() : targetShift;
            if (lastShift != null) {
                PaymentType cashPaymentType = paymentTypesDao.getCashPaymentType();
                if (cashPaymentType != null) {
                    // The start balance asks the register again; if that also fails, it comes from
                    // the close or opening document in the database.
                    return getStartShiftTotalSum(
                            cashRegister == null ? CashRegisterHolder.getInstance2() : cashRegister,
                            shiftsDao, documentsDao, paymentTypesDao, targetShift)
                            + documentsDao.getSellTotalSum(lastShift, paymentTypesDao.getCashPaymentType())
                            + documentsDao.getIncomeTotalSum(lastShift)
                            - documentsDao.getRefundTotalSum(lastShift, paymentTypesDao.getCashPaymentType())
                            - documentsDao.getOutcomeTotalSum(lastShift);
                }
            }
        }
        return 0;
    }

    /**
     * The fallback sums refunds of the current shift over all payment types and returns 0 when
     * there is no shift.
     */
    public static long getRefundTotalSum() {
        try {
            return CashRegisterHolder.getInstance2().getRefundTotalSum();
        } catch (CashRegisterException e) {
            Shift lastShift = shiftsDao.getCurrentShift();
            if (lastShift != null) {
                return documentsDao.getRefundTotalSum(lastShift);
            }
        }
        return 0;
    }

    /**
     * Counts come only from the database and are 0 unless the current soft shift is open; the
     * register is never asked.
     */
    public static long getRefundCount() {
        LOG.debug("Start getRefundCount");
        long result = 0;
        Shift lastShift = shiftsDao.getCurrentShift();
        if (isSoftShiftOpen(lastShift)) {
            result = documentsDao.getRefundCount(lastShift);
        }
        LOG.debug("Return getRefundCount: " + result);
        return result;
    }

    /**
     * The fallback sums sales of the current shift over all payment types; unlike the cash and
     * card variants, no payment type is passed.
     */
    public static long getSellTotalSum() {
        try {
            return CashRegisterHolder.getInstance2().getSellTotalSum();
        } catch (CashRegisterException e) {
            LOG.warn("Failed to call getSellTotalSum", e);
            Shift lastShift = shiftsDao.getCurrentShift();
            if (lastShift != null) {
                return documentsDao.getSellTotalSum(lastShift);
            }
        }
        return 0;
    }

    public static long getSellCount() {
        LOG.debug("Start getSellCount");
        long result = 0;
        Shift lastShift = shiftsDao.getCurrentShift();
        if (isSoftShiftOpen(lastShift)) {
            result = documentsDao.getSellCount(lastShift);
        }
        LOG.debug("Return getSellCount: " + result);
        return result;
    }

    public static long getCashSellTotalSum() {
        return getCashSellTotalSum(null, shiftsDao, documentsDao, paymentTypesDao, null);
    }

    /**
     * With a target shift, the fallback sums that shift's cash sales instead of the current
     * shift's. This is the path used when a specific shift is being closed.
     */
    private static long getCashSellTotalSum(ICashRegister cashRegister, ShiftsDao shiftsDao,
                                            DocumentsDao documentsDao, PaymentTypesDao paymentTypesDao,
                                            Shift targetShift) {
        try {
            return (cashRegister == null ? CashRegisterHolder.getInstance2() : cashRegister)
                    .getCashSellTotalSum();
        } catch (CashRegisterException ex) {
            LOG.error("Failed to call getCashSellTotalSum", ex);
            Shift lastShift = targetShift == null ? shiftsDao.getCurrentShift() : targetShift;
            if (lastShift != null) {
                return documentsDao.getSellTotalSum(lastShift, paymentTypesDao.getCashPaymentType());
            }
        }
        return 0;
    }

    public static long getCardSellTotalSum() {
        return getCardSellTotalSum(null, shiftsDao, documentsDao, paymentTypesDao, null);
    }

    /**
     * Same as the cash variant, but the fallback filters on the card payment type.
     */
    private static long getCardSellTotalSum(ICashRegister cashRegister, ShiftsDao shiftsDao,
                                            DocumentsDao documentsDao, PaymentTypesDao paymentTypesDao,
                                            Shift targetShift) {
        try {
            return (cashRegister == null ? CashRegisterHolder.getInstance2() : cashRegister)
                    .getCardSellTotalSum();
        } catch (CashRegisterException ex) {
            LOG.warn("Failed to call getCardSellTotalSum", ex);
            Shift lastShift = targetShift == null ? shiftsDao.getCurrentShift() : targetShift;
            if (lastShift != null) {
                return documentsDao.getSellTotalSum(lastShift, paymentTypesDao.getCardPaymentType());
            }
        }
        return 0;
    }

    public static long getCashRefundTotalSum() {
        return getCashRefundTotalSum(null, shiftsDao, documentsDao, paymentTypesDao, null);
    }

    /**
     * Fallback sums refunds with the cash payment type for the target or current shift, 0 when
     * neither exists.
     */
    private static long getCashRefundTotalSum(ICashRegister cashRegister, ShiftsDao shiftsDao,
                                              DocumentsDao documentsDao, PaymentTypesDao paymentTypesDao,
                                              Shift targetShift) {
        try {
            return (cashRegister == null ? CashRegisterHolder.getInstance2() : cashRegister)
                    .getCashRefundTotalSum();
        } catch (CashRegisterException ex) {
            LOG.warn("Failed to call getCashRefundTotalSum", ex);
            Shift lastShift = targetShift == null ? shiftsDao.getCurrentShift() : targetShift;
            if (lastShift != null) {
                return documentsDao.getRefundTotalSum(lastShift, paymentTypesDao.getCashPaymentType());
            }
        }
        return 0;
    }

    public static long getCardRefundTotalSum() {
        return getCardRefundTotalSum(null, shiftsDao, documentsDao, paymentTypesDao, null);
    }

    private static long getCardRefundTotalSum(ICashRegister cashRegister, ShiftsDao shiftsDao,
                                              DocumentsDao documentsDao, PaymentTypesDao paymentTypesDao,
                                              Shift targetShift) {
        try {
            return (cashRegister == null ? CashRegisterHolder.getInstance2() : cashRegister)
                    .getCardRefundTotalSum();
        } catch (CashRegisterException ex) {
            LOG.warn("Failed to getCardRefundTotalSum", ex);
            Shift lastShift = targetShift == null ? shiftsDao.getCurrentShift() : targetShift;
            if (lastShift != null) {
                return documentsDao.getRefundTotalSum(lastShift, paymentTypesDao.getCardPaymentType());
            }
        }
        return 0;
    }


    public static long getIncomeTotalSum() {
        return getIncomeTotalSum(null, shiftsDao, documentsDao, paymentTypesDao, null);
    }

    /**
     * Income is not split by payment type, so the fallback sums all income documents of the target
     * or current shift.
     */
    private static long getIncomeTotalSum(ICashRegister cashRegister, ShiftsDao shiftsDao,
                                          DocumentsDao documentsDao, PaymentTypesDao paymentTypesDao,
                                          Shift targetShift) {
        try {
            return (cashRegister == null ? CashRegisterHolder.getInstance2() : cashRegister)
                    .getIncomeTotalSum();
        } catch (CashRegisterException e) {
            LOG.warn("Failed to call getIncomeTotalSum");
            Shift lastShift = targetShift == null ? shiftsDao.getCurrentShift() : targetShift;
            if (lastShift != null) {
                return documentsDao.getIncomeTotalSum(lastShift);
            }
        }
        return 0;
    }

    public static long getIncomeCount() {
        LOG.debug("Start getIncomeCount");
        long result = 0;
        Shift lastShift = shiftsDao.getCurrentShift();
        if (isSoftShiftOpen(lastShift)) {
            result = documentsDao.getIncomeCount(lastShift);
        }
        return result;
    }

    public static long getOutcomeTotalSum() {
        return getOutcomeTotalSum(null, shiftsDao, documentsDao, paymentTypesDao, null);
    }

    /**
     * Like income, outcome falls back to all outcome documents of the target or current shift.
     */
    private static long getOutcomeTotalSum(ICashRegister cashRegister, ShiftsDao shiftsDao,
                                           DocumentsDao documentsDao, PaymentTypesDao paymentTypesDao,
                                           Shift targetShift) {
        try {
            return (cashRegister == null ? CashRegisterHolder.getInstance2() : cashRegister)
                    .getOutcomeTotalSum();
        } catch (CashRegisterException ex) {
            LOG.warn("Failed to query getOutcomeTotalSum", ex);
            Shift lastShift = targetShift == null ? shiftsDao.getCurrentShift() : targetShift;
            if (lastShift != null) {
                return documentsDao.getOutcomeTotalSum(lastShift);
            }
        }
        return 0;
    }

    /**
     * Corrections are read only from the database and only for an open soft shift.
     */
    public static long getCorrectionsTotalSum() {
        LOG.debug("Start getCorrectionsTotalSum");
        long result = 0;
        Shift lastShift = shiftsDao.getCurrentShift();
        if (isSoftShiftOpen(lastShift)) {
            result = documentsDao.getCorrectionsTotalSum(lastShift);
        }
        return result;
    }

    public static long getOutcomeCount() {
        LOG.debug("Start getOutcomeCount");
        long result = 0;
        Shift lastShift = shiftsDao.getCurrentShift();
        if (isSoftShiftOpen(lastShift)) {
            result = documentsDao.getOutcomeCount(lastShift);
        }
        LOG.debug("Return getOutcomeCount: " + result);
        return result;
    }

    public static long getCorrectionsCount() {
        LOG.debug("Start getCorrectionsCount");
        long result = 0;
        Shift lastShift = shiftsDao.getCurrentShift();
        if (isSoftShiftOpen(lastShift)) {
            result = documentsDao.getCorrectionsCount(lastShift);
        }
        LOG.debug("Return getCorrectionsCount: " + result);
        return result;
    }

    /**
     * Called when the close reaches the upload stage. It records what is needed to upload later,
     * and the close then returns with a null stage without uploading.
     */
    private interface CaptureUpload {
        void capture(DocumentsDao documentsDao, DocumentPersistenceSession.Operation operation, String shiftId);
    }
}

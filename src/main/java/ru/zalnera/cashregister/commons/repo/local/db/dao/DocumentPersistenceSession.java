/*
 * Hands out the DAOs for one connection source and, under the session's monitor, tracks which
 * document operations are in flight. This lets a shift close wait for that shift's payments, and
 * lets the session be retired once it is drained. Callers acquire an Operation, may admit it as a
 * payment for one shift or ask it to close a shift, and must close it. Each close lowers the
 * counters and may fire a per-shift payments signal or the session's drained signal. A
 * CloseOperation exposes the payment wait and records how far the physical close got, so a later
 * close of an interrupted shift is refused with RECOVERY_REQUIRED.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ru.zalnera.cashregister.commons.repo.local.db.ShiftDocumentPersistence;

/**
 * Scope-bound access to one local persistence generation.
 */
public final class DocumentPersistenceSession {

    /**
     * ACTIVE is the only state in which acquire succeeds. drain moves the session to DRAINING, and
     * RETIRED is set once the operation count is zero, either by drain itself or by the last
     * Operation.close.
     */
    public enum State {
        ACTIVE, DRAINING, RETIRED
    }

    /**
     * Thrown by admitPayment and admitClose with the shift and a reason, so a caller can tell
     * apart a close already in progress, a payment refused because a close was admitted, and an
     * earlier close left unfinished.
     */
    public static final class AdmissionException extends IllegalStateException {

        public enum Reason {BUSY, PAYMENT_BLOCKED, RECOVERY_REQUIRED}

        public final Reason reason;
        public final String shiftId;

        private AdmissionException(final Reason reason, final String shiftId) {
            super("Shift admission " + reason + ": " + shiftId);
            this.reason = reason;
            this.shiftId = shiftId;
        }
    }

    /**
     * Per-shift counters kept in shiftsAdmission and guarded by the session monitor. blocked is
     * set by the first admitted close and never cleared, so such an entry stays in the map for the
     * session's life. closing stays set until that close's CloseOperation is closed.
     */
    private static final class ShiftAdmission {
        int payments;
        boolean blocked;
        boolean closing;
        boolean recoveryRequired;
        boolean localComplete;
        /**
         * Fires once payments reaches zero after a close was admitted; a CompletableSubject
         * ignores any further onComplete calls.
         */
        final CompletableSubject paymentsFinished = CompletableSubject.create();
    }

    /**
     * Handle returned by admitClose; every method reads or flips flags on the shared
     * ShiftAdmission while holding the session monitor.
     */
    public final class CloseOperation implements AutoCloseable {

        private final ShiftAdmission admission;
        private boolean closed;

        private CloseOperation(final ShiftAdmission admission) {
            this.admission = admission;
        }

        /**
         * hide() lets callers wait without being able to complete the subject. It has already
         * fired if admitClose saw no live payments; otherwise it fires when the last paying
         * Operation closes.
         */
        public Completable awaitPayments() {
            return admission.paymentsFinished.hide();
        }

        public boolean isLocalComplete() {
            synchronized (DocumentPersistenceSession.this) {
                return admission.localComplete;
            }
        }

        /**
         * recoveryRequired stays set until localCloseCompleted runs. If this handle is closed
         * first, later admitClose calls for the shift throw RECOVERY_REQUIRED while the flag
         * remains.
         */
        public void physicalCloseStarted() {
            synchronized (DocumentPersistenceSession.this) {
                admission.recoveryRequired = true;
            }
        }

        public void localCloseCompleted() {
            synchronized (DocumentPersistenceSession.this) {
                admission.localComplete = true;
                admission.recoveryRequired = false;
            }
        }

        @Override
        public void close() {
            // Idempotent. It clears only closing, so another close can be admitted, while blocked
            // stays set and new payments for the shift keep being refused.
            synchronized (DocumentPersistenceSession.this) {
                if (closed) return;
                closed = true;
                admission.closing = false;
            }
        }
    }

    /**
     * One unit of in-flight work counted in operations. It carries at most one shift payment, and
     * its first close releases both the operation count and the payment count.
     */
    public final class Operation implements AutoCloseable {

        private boolean closed;
        private String paymentShiftId;
        private ShiftAdmission payment;

        private Operation() {
        }

        public DocumentPersistenceSession session() {
            return DocumentPersistenceSession.this;
        }

        public void admitPayment(final String shiftId) {
            synchronized (DocumentPersistenceSession.this) {
                if (closed) {
                    throw new IllegalStateException("Document operation is closed");
                }
                if (shiftId == null) throw new IllegalArgumentException("Missing shift ID");
                // Admitting the same shift again is a no-op, so each Operation adds at most one to
                // payments.
                if (payment != null) {
                    if (!shiftId.equals(paymentShiftId)) {
                        throw new IllegalArgumentException("Payment shift changed");
                    }
                    return;
                }
                ShiftAdmission admission = shiftsAdmission.get(shiftId);
                // Once a close has been admitted for this shift, new payment admissions are
                // refused, so the close's wait can only shrink.
                if (admission != null && admission.blocked) {
                    throw new AdmissionException(
                        AdmissionException.Reason.PAYMENT_BLOCKED,
                        shiftId
                    );
                }
                // The entry is created on first use; Operation.close removes it again when the
                // count returns to zero with no close admitted.
                if (admission == null) {
                    admission = new ShiftAdmission();
                    shiftsAdmission.put(shiftId, admission);
                }
                paymentShiftId = shiftId;
                payment = admission;
                payment.payments++;
            }
        }

        public CloseOperation admitClose(final String shiftId) {
            boolean complete;
            ShiftAdmission admission;
            synchronized (DocumentPersistenceSession.this) {
                if (closed) {
                    throw new IllegalStateException("Document operation is closed");
                }
                // An Operation holding a payment would be waiting on a count that only its own
                // close can release.
                if (payment != null) {
                    throw new IllegalStateException("Payment cannot wait for its own close");
                }
                if (shiftId == null) throw new IllegalArgumentException("Missing shift ID");
                admission = shiftsAdmission.get(shiftId);
                if (admission == null) {
                    admission = new ShiftAdmission();
                    shiftsAdmission.put(shiftId, admission);
                }
                if (admission.closing) {
                    throw new AdmissionException(AdmissionException.Reason.BUSY, shiftId);
                }
                if (admission.recoveryRequired) {
                    throw new AdmissionException(
                        AdmissionException.Reason.RECOVERY_REQUIRED,
                        shiftId
                    );
                }
                // blocked is set and payments is read under the same lock, so no payment can be
                // admitted in between and be missed. Example: two live payments leave payments at
                // 2, complete is false, and the signal fires when the second of them closes.
                admission.blocked = true;
                admission.closing = true;
                complete = admission.payments == 0;
            }
            // The subject is completed outside the monitor, so subscribers do not run while the
            // session lock is held.
            if (complete) admission.paymentsFinished.onComplete();
            return new CloseOperation(admission);
        }

        /**
         * The fork shares this Operation's payment and adds to both counters, so a shift close
         * also waits for the fork. It checks only this Operation's closed flag, not the session
         * state, so a fork during DRAINING delays retirement.
         */
        public Operation fork() {
            synchronized (DocumentPersistenceSession.this) {
                if (closed) {
                    throw new IllegalStateException("Document operation is closed");
                }
                operations++;
                Operation next = new Operation();
                next.payment = payment;
                next.paymentShiftId = paymentShiftId;
                if (payment != null) {
                    payment.payments++;
                }
                return next;
            }
        }

        @Override
        public void close() {
            boolean complete = false;
            CompletableSubject paymentsFinished = null;
            synchronized (DocumentPersistenceSession.this) {
                // A repeated close returns early, so no counter is decremented twice.
                if (closed) return;
                closed = true;
                operations--;
                // When the last payment for a shift goes away, an admitted close is released.
                // Without a close the entry is dropped, so the map holds only shifts with live
                // payments or admitted closes.
                if (payment != null && --payment.payments == 0) {
                    if (payment.blocked) paymentsFinished = payment.paymentsFinished;
                    else shiftsAdmission.remove(paymentShiftId);
                }
                // The last operation to close during DRAINING retires the session.
                if (state == State.DRAINING && operations == 0) {
                    state = State.RETIRED;
                    complete = true;
                }
            }
            // Both signals fire after the lock is released, for the same reason as in admitClose.
            if (paymentsFinished != null) paymentsFinished.onComplete();
            if (complete) drained.onComplete();
        }
    }

    /**
     * A random per-session identifier, shown in acquire's error message and returned by
     * getGeneration.
     */
    private final String generation = UUID.randomUUID().toString();
    private final ConnectionSource source;
    private final ShiftDocumentPersistence persistence = new ShiftDocumentPersistence();
    private final CompletableSubject drained = CompletableSubject.create();
    private State state = State.ACTIVE;
    private int operations;
    /**
     * Guarded by the session monitor, like state and operations.
     */
    private final Map<String, ShiftAdmission> shiftsAdmission = new HashMap<>();
    private final DocumentTypesDao documentTypes;
    private final ShiftsDao shifts;
    private final UsersDao users;
    private final PaymentTypesDao paymentTypes;
    private final PaymentTypeTotalsDao paymentTypeTotals;
    private final PaymentQrDao paymentQr;
    private final TaxGroupsDao taxGroups;
    private final DocumentLinesDao documentLines;
    private final DocumentLineTaxesDao documentLineTaxes;
    private final TaxTotalsDao taxTotals;
    private final SkuDao sku;
    private final ItemsDao items;
    private final CategoriesDao categories;
    private final SkuBarcodeConnectionsDao skuBarcodeConnections;
    private final HonestSignUrlsDao honestSignUrls;

    /**
     * Package-private. Each DAO here is a new instance bound to source, separate from the static
     * instances set by the DAOs' init methods; for example, this DocumentTypesDao keeps its own
     * cache.
     */
    DocumentPersistenceSession(final ConnectionSource source) throws SQLException {
        this.source = source;
        categories = new CategoriesDao(source);
        skuBarcodeConnections = new SkuBarcodeConnectionsDao(source);
        honestSignUrls = new HonestSignUrlsDao(source);
        documentTypes = new DocumentTypesDao(source);
        shifts = new ShiftsDao(source);
        users = new UsersDao(source);
        paymentTypes = new PaymentTypesDao(source);
        paymentTypeTotals = new PaymentTypeTotalsDao(source);
        paymentQr = new PaymentQrDao(source);
        taxGroups = new TaxGroupsDao(source);
        documentLines = new DocumentLinesDao(source);
        documentLineTaxes = new DocumentLineTaxesDao(source);
        taxTotals = new TaxTotalsDao(source);
        sku = new SkuDao(source);
        items = new ItemsDao(source);
    }

    public HonestSignUrlsDao honestSignUrls() {
        return honestSignUrls;
    }

    public CategoriesDao categories() {
        return categories;
    }

    public SkuBarcodeConnectionsDao skuBarcodeConnections() {
        return skuBarcodeConnections;
    }

    public String getGeneration() {
        return generation;
    }

    public ShiftDocumentPersistence getPersistence() {
        return persistence;
    }

    /**
     * Compares references, so only the exact ConnectionSource object passed at construction
     * matches.
     */
    public boolean uses(final ConnectionSource source) {
        return this.source == source;
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized int getActiveOperations() {
        return operations;
    }

    public DocumentTypesDao documentTypes() {
        return documentTypes;
    }

    public ShiftsDao shifts() {
        return shifts;
    }

    public UsersDao users() {
        return users;
    }

    public PaymentTypesDao paymentTypes() {
        return paymentTypes;
    }

    public PaymentTypeTotalsDao paymentTypeTotals() {
        return paymentTypeTotals;
    }

    public PaymentQrDao paymentQr() {
        return paymentQr;
    }

    public TaxGroupsDao taxGroups() {
        return taxGroups;
    }

    public DocumentLinesDao documentLines() {
        return documentLines;
    }

    public DocumentLineTaxesDao documentLineTaxes() {
        return documentLineTaxes;
    }

    public TaxTotalsDao taxTotals() {
        return taxTotals;
    }

    public SkuDao sku() {
        return sku;
    }

    public ItemsDao items() {
        return items;
    }

    /**
     * Refused once drain has been called. Each Operation returned must be closed before drain can
     * complete.
     */
    public synchronized Operation acquire() {
        if (state != State.ACTIVE) {
            throw new IllegalStateException("Document session is not active: " + generation);
        }
        operations++;
        return new Operation();
    }

    /**
     * Safe to call repeatedly because the state only moves forward. With no open operations it
     * retires the session and completes drained at once; otherwise the last Operation.close
     * completes it.
     */
    public Completable drain() {
        final boolean complete;
        synchronized (this) {
            if (state == State.ACTIVE) state = State.DRAINING;
            complete = operations == 0;
            if (complete) state = State.RETIRED;
        }
        if (complete) drained.onComplete();
        return drained.hide();
    }
}

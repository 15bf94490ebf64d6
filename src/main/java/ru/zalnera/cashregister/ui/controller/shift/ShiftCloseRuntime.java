/*
 * Wires a single, application-wide ShiftCloseOwner to presenters. The owner's attempt factory
 * checks the shift context before and after preparing the pinpad, then closes and uploads the
 * shift. current builds that context from the open database session and its newest shift.
 */
package ru.zalnera.cashregister.ui.controller.shift;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import ru.zalnera.cashregister.commons.pinpad.Pinpad;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncCoordinator;
import ru.zalnera.cashregister.commons.utils.ShiftUtils;
import ru.zalnera.cashregister.domain.repo.PinpadRepoImpl;
import ru.zalnera.cashregister.domain.repo.local.db.JavaFxDbHelper;

/** Composition root for the application-scoped shift close owner. */
public final class ShiftCloseRuntime {

    private ShiftCloseRuntime() {
    }

    /**
     * The context is checked before any work, so a stale request fails before the pinpad is
     * touched.
     */
    private static final ShiftCloseOwner OWNER = new ShiftCloseOwner(context -> {
        // The context is checked again after the pinpad is prepared.
        requireCurrent(context);
        Pinpad pinpad = new PinpadRepoImpl("pinpad_config.json").getPinpad();
        requireCurrent(context);
        return ShiftUtils.createCloseShiftAndUpload(pinpad, false, context.coordinator);
    }, Schedulers.io());

    /**
     * Every presenter gets the same OWNER, so an attempt started by one presenter can be found by
     * later ones.
     */
    public static ShiftClosePresenter presenter(Scheduler ui, ShiftClosePresenter.View view) {
        return new ShiftClosePresenter(OWNER, ShiftCloseRuntime::current,
                Schedulers.io(), ui, view);
    }

    /**
     * Reads the coordinator before acquiring the session operation and compares it again while
     * holding it. A database switched in between throws instead of pairing the new session with
     * the old coordinator.
     */
    private static ShiftCloseOwner.Context current() throws Exception {
        SyncCoordinator coordinator = JavaFxDbHelper.currentSyncCoordinator();
        DocumentPersistenceSession session = DocumentsDao.getInstance().getSession();
        try (DocumentPersistenceSession.Operation ignored = session.acquire()) {
            if (coordinator != JavaFxDbHelper.currentSyncCoordinator())
                throw new IllegalStateException("Database generation changed");
            // The shift with the highest SHIFT_SOFT_NUMBER, sorted in descending order, is the one
            // to close.
            Shift shift = session.shifts().getDao().queryBuilder()
                    .orderBy("SHIFT_SOFT_NUMBER", false).queryForFirst();
            if (shift == null) throw new IllegalStateException("No local shift to close");
            return new ShiftCloseOwner.Context(coordinator, session, shift.getId());
        }
    }

    /**
     * Throws when a freshly read context differs from the one the attempt was created for.
     */
    private static void requireCurrent(ShiftCloseOwner.Context expected) throws Exception {
        if (!expected.same(current()))
            throw new IllegalStateException("Shift close context changed");
    }
}

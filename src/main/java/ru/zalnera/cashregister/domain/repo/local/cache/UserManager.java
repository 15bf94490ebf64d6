/*
 * Holds the single logged-in user and drives the activation database reset. Login persists the
 * user's last-enter time, then compares the SHA-256 hex of the entered password with the stored
 * hash. On a match it records the user and latest domain for logging. The reset runs as one shared
 * Completable that pauses the scheduler, drains the document session, closes and wipes the
 * database, and reinitialises it.
 */
package ru.zalnera.cashregister.domain.repo.local.cache;

import io.reactivex.Completable;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;

import ru.zalnera.cashregister.LoggingInitializer;
import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DomainDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UsersDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Domain;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.domain.repo.local.db.ActivationResetFiles;
import ru.zalnera.cashregister.domain.repo.local.db.JavaFxDbHelper;
import ru.zalnera.cashregister.utils.PlainUtils;

public enum UserManager {
    INSTANCE;

    private final UsersDao usersDao = UsersDao.getInstance();
    private final DomainDao domainDao = DomainDao.getInstance();

    private User activeUser;
    /**
     * Reset that is in progress, or null. Repeated calls return this same instance so they join
     * one run, and resetFinished clears it on completion or error.
     */
    private Completable resetting;

    /**
     * The last-enter time is stamped and saved before the password check, so it is written on
     * every attempt. The active user and logging context change only when the hash matches.
     */
    public boolean login(@NonNull User user, String password) {
        user.setLastEnter(System.currentTimeMillis());
        usersDao.update(user);
        if (checkPassword(password, user.getPasswdHash())) {
            this.activeUser = user;
            Domain domain = domainDao.getLast();
            LoggingInitializer.setUserForLogging(user, domain);
            return true;
        } else {
            return false;
        }
    }

    public void logout() {
        activeUser = null;
    }

    public User getActiveUser() {
        return activeUser;
    }

    private boolean checkPassword(String password, String hash) {
        // When PlainUtils.isEmpty reports both values empty, the check passes without hashing.
        if (PlainUtils.isEmpty(password) && PlainUtils.isEmpty(hash))
            return true;
        // Otherwise the stored value must equal DigestUtils' lowercase hex SHA-256 of the
        // password, and a null hash never matches.
        if (hash != null)
            return hash.equals(DigestUtils.sha256Hex(password));
        else
            return false;
    }

    public synchronized Completable resetDatabaseForActivation() {
        if (resetting != null) return resetting;
        // defer postpones every step until subscription, and cache() below makes the work run once
        // and replays its outcome to every subscriber.
        resetting = Completable.defer(() -> {
            JavaFxDbHelper.suspendSyncForReset();
            ActivationResetFiles files = JavaFxDbHelper.captureActivationResetFiles();
            // The scheduler pause and the session drain run together through mergeArray, and both
            // must finish within 60 seconds or a timeout error ends the reset before any file is
            // closed or deleted.
            Completable scheduler = Scheduler.INSTANCE.pauseForDatabaseReset();
            Completable documents = DocumentsDao.getInstance().getSession().drain();
            return Completable.mergeArray(scheduler, documents)
                    .timeout(60L, TimeUnit.SECONDS)
                    .observeOn(Schedulers.io()).andThen(Completable.fromAction(() -> {
                // The connection is closed before files are deleted, and init must come before
                // resumeSyncAfterReset, which throws unless a new active session exists.
                JavaFxDbHelper.closeForReset();
                clearAllData(files);
                JavaFxDbHelper.init();
                PaymentProcessorHolder.init();
                activeUser = null;
                JavaFxDbHelper.resumeSyncAfterReset();
                Scheduler.INSTANCE.resumeAfterDatabaseReset();
            }));
        }).subscribeOn(Schedulers.io()).doOnComplete(this::resetFinished)
                .doOnError(error -> resetFinished()).cache();
        return resetting;
    }

    private synchronized void resetFinished() {
        resetting = null;
    }

    /**
     * Preferences are wiped, and then the captured data root is written back so the reinitialised
     * configuration reads the same directory. Only then are the files removed.
     */
    private void clearAllData(ActivationResetFiles files) throws IOException {
        PreferencesHelperProvider.get().clearAll();
        PreferencesHelperProvider.get().setProgramDataPath(files.getProgramDataPath());
        files.delete();
    }
}

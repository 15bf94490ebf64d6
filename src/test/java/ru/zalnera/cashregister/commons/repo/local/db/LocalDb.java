package ru.zalnera.cashregister.commons.repo.local.db;

import java.nio.file.Files;
import java.nio.file.Path;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.domain.repo.local.PreferencesHelperImpl;
import ru.zalnera.cashregister.domain.repo.local.db.JavaFxDbHelper;

/**
 * Starts the till's database the way App does, in a run folder of its own that the tests of this
 * JVM share.
 */
public final class LocalDb {
    /**
     * The folder is set once and shared by every test in the JVM.
     */
    private static Path dir;

    private LocalDb() {
    }

    /**
     * The run folder; the first call creates it empty and starts the database on it.
     */
    public static synchronized Path start() throws Exception {
        if (dir == null) {
            // The folder is created once per JVM and not deleted here.
            dir = Files.createTempDirectory("h3-db");
            // Both properties are set before the database is first started, so its files and the
            // preferences land in the run folder.
            System.setProperty("ru.zalnera.cashier.data_dir", dir + "/");
            System.setProperty("java.util.prefs.userRoot", dir.resolve("prefs").toString());
            PreferencesHelperProvider.set(new PreferencesHelperImpl());
            // stop runs before the first init, closing whatever database this JVM already had
            // open.
            stop();
        }
        // init runs on every call, so start after stop reopens the same file.
        JavaFxDbHelper.init();
        return dir;
    }

    /**
     * Closes the database as an activation reset does: the document session drains first.
     */
    public static synchronized void stop() throws Exception {
        // The drain runs only when the DAO exists and the database is up. On the first call it is
        // skipped.
        if (DocumentsDao.getInstance() != null && JavaFxDbHelper.isDatabaseAvailable()) {
            DocumentsDao.getInstance().getSession().drain().blockingAwait();
        }
        JavaFxDbHelper.closeForReset();
    }

    public static String url() {
        return "jdbc:sqlite:" + dir.resolve("data.db");
    }
}

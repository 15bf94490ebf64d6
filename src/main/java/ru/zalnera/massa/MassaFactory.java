/*
 * Lazily creates one shared MassaWorker by loading the native library, initialising it and
 * wrapping the returned pointer.
 */
package ru.zalnera.massa;

public class MassaFactory {
    private static MassaWorker INSTANCE = null;

    /**
     * Load native library if it wasn't already loaded and initialize MassaWorker
     */
    public static synchronized MassaWorker getInstance() {
        // The class-level lock makes concurrent first calls initialise only once; after a failure
        // INSTANCE stays null and the next call tries again.
        if (null != INSTANCE) {
            return INSTANCE;
        }
        try {
            System.loadLibrary("cmassa");
        } catch (RuntimeException ex) {
            throw new RuntimeException("Failed to load native library", ex);
        }
        long libId = MassaNative.initializeLibrary();
        if (libId == 0) {
            throw new RuntimeException("Can not initialize library, take a look on stderr");
        }
        INSTANCE = new MassaWorkerImpl(libId);
        return INSTANCE;
    }
}

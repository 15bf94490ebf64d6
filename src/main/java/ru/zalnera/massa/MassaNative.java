package ru.zalnera.massa;

/**
 * JNI entry points of the cmassa library loaded in MassaFactory.
 */
public class MassaNative {

    /**
     * Initialize library and return no zero library pointer in case of success.
     * @return Library pointer, or 0 if some error happened
     */
    public native static long initializeLibrary();

    /**
     * Open actual connection for library with given id
     * @param libraryPtr Library pointer
     * @param port Port string like \\.\COM1
     * @return true in case of success
     */
    public native static boolean openConnection(long libraryPtr, String port);

    /***
     * Close connection if it was actually opened. Idempotent.
     * @param libraryPtr Library pointer
     */
    public native static void closeConnection(long libraryPtr);

    /**
     * Fills measurements with stable flag, weight and division code; returns 0 on success.
     */
    public native static long getMeasurements(long id, long[] measurements);
}

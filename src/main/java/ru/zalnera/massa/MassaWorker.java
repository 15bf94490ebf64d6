package ru.zalnera.massa;

public interface MassaWorker {
    /**
     * Opens connection to scales on given port (COM on windows)
     * @param port Number from [1, 255]
     * @return True in case of success
     */
    boolean openConnection(int port);

    /**
     * Closes connection to scales
     */
    void closeConnection();


    /**
     * Returns current measurement for scales
     */
    Measurement getMeasurement() throws RuntimeException;

    /**
     * Register listener which is called every time stable (!) measurement appears
     * @param listener the listener to notify
     * @return True in case of success
     */
    boolean registerListener(StableWeightListener listener) throws RuntimeException;

    void deregisterListener(StableWeightListener listener);

    /**
     * Called with either a stable measurement or an exception, one of them null.
     */
    interface StableWeightListener {
        void onStableWeightMeasurement(Measurement measurement, RuntimeException ex);
    }
}

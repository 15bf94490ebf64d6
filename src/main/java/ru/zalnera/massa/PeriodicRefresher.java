/*
 * Polls the worker every 100 ms on a background thread while at least one listener is registered.
 * The first registration starts the thread and removing the last listener interrupts it, both
 * under the listeners monitor. Each poll's stable reading or error goes into a ResultOrException,
 * and listeners are called only when that holder reports a change, so repeated identical readings
 * or identical error messages are delivered once.
 */
package ru.zalnera.massa;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PeriodicRefresher {
    private final Set<MassaWorker.StableWeightListener> listeners = new HashSet<>();
    private final MassaWorker massaWorker;
    /**
     * Read and written only under the listeners monitor.
     */
    private Thread processingThread;
    private static final long REFRESH_TIMEOUT_MS = 100;

    private static final Logger LOG = LoggerFactory.getLogger(PeriodicRefresher.class);

    PeriodicRefresher(MassaWorker massaWorker) {
        this.massaWorker = massaWorker;
    }

    /**
     * A duplicate listener returns false and starts nothing; checking emptiness before adding
     * tells whether this is the first listener.
     */
    boolean registerListener(MassaWorker.StableWeightListener listener) {
        LOG.debug("Registering listener {}", listener);
        synchronized (listeners) {
            boolean wasEmpty = listeners.isEmpty();
            if (!listeners.add(listener)) {
                return false;
            }
            if (wasEmpty) {
                startProcessingThread();
            }
            return true;
        }
    }

    void deregisterListener(MassaWorker.StableWeightListener listener) {
        LOG.debug("Deregistering listener {}", listener);
        synchronized (listeners) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopProcessingThread();
            }
        }
    }

    private void startProcessingThread() {
        LOG.debug("Starting processing thread");
        processingThread = new Thread(this::measurementsThread);
        processingThread.start();
    }

    /**
     * The interrupt makes the next sleep throw at once, so the loop exits after at most one more
     * poll.
     */
    private void stopProcessingThread() {
        LOG.info("stopping processing thread");
        processingThread.interrupt();
        processingThread = null;
    }

    /**
     * Equality by message lets the holder treat a failure repeated with the same text as
     * unchanged.
     */
    static class ScalesException extends RuntimeException {

        public ScalesException(String msg) {
            super(msg);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(this.getMessage());
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || obj.getClass() != ScalesException.class) {
                return false;
            }
            return obj == this || Objects.equals(this.getMessage(), ((ScalesException) obj).getMessage());
        }
    }

    // Runs in separate thread, calls measurements periodically and notifies listeners if there is a result
    // Calls massaWorker to get actual measurements, and stops when interrupted after the last listener is removed.
    private void measurementsThread() {
        ResultOrException<Measurement, ScalesException> resultHolder = new ResultOrException<>();
        while (true) {
            try {
                Measurement newMeasurement = massaWorker.getMeasurement();
                // Will set only if differs from previous
                if (newMeasurement.stable) {
                    resultHolder.setResult(newMeasurement);
                }
            } catch (RuntimeException ex) {
                resultHolder.setException(new ScalesException(ex.getMessage()));
            }
            if (resultHolder.clearChanged()) {
                notifyListeners(resultHolder.getResult(), resultHolder.getException());
            }

            try {
                Thread.sleep(REFRESH_TIMEOUT_MS);
            } catch (InterruptedException ex) {
                break;
            }
        }
    }

    private void notifyListeners(Measurement measurement, ScalesException ex) {
        LOG.info("Notifying about refreshed measurement: {}, ex: {}", measurement, null == ex ? null : ex.getMessage());

        Set<MassaWorker.StableWeightListener> listenersCopy;
        synchronized (listeners) {
            // Copying under the lock lets callbacks run unlocked, so a listener can register or
            // deregister from inside its callback.
            listenersCopy = new HashSet<>(listeners);
        }
        for (MassaWorker.StableWeightListener listener: listenersCopy) {
            try {
                listener.onStableWeightMeasurement(measurement, ex);
            } catch (RuntimeException ex2) {
                ex2.printStackTrace();
            }
        }
    }
}

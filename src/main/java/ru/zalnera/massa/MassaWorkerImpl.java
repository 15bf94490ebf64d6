/*
 * Scales worker that runs every native call under one lock object shared with ConnectionOpener,
 * whose watcher closes idle connections under the same lock. Open and close delegate to
 * ConnectionOpener. getMeasurement reopens the connection if needed, then decodes three values
 * from the native call. Listener management goes to PeriodicRefresher, whose thread polls
 * getMeasurement.
 */
package ru.zalnera.massa;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MassaWorkerImpl implements MassaWorker {
    private final long internalPtr;
    private final ConnectionOpener connectionOpener;
    private final PeriodicRefresher periodicRefresher;
    private final Object lock = new Object();

    private static final Logger LOG = LoggerFactory.getLogger(MassaWorkerImpl.class);

    MassaWorkerImpl(long internalPtr) {
        this.internalPtr = internalPtr;
        this.periodicRefresher = new PeriodicRefresher(this);
        this.connectionOpener = new ConnectionOpener(internalPtr, lock);
    }

    @Override
    public boolean openConnection(int port) {
        if (port < 1 || port > 255) {
            throw new IllegalArgumentException("Port in not within range [1..255]");
        }
        // Ports below 10 use the plain name and others the \\.\ device prefix, e.g. 3 gives COM3
        // and 12 gives \\.\COM12 once Java escapes are resolved.
        return openConnection(port < 10 ? ("COM" + port) : ("\\\\.\\COM" + port));
    }

    private boolean openConnection(String portString) {
        synchronized (lock) {
            // Closing first forgets the old port, so a failed open leaves no port for a later
            // reopen.
            if (connectionOpener.isToBeOpened()) {
                connectionOpener.closeConnection();
            }
            return connectionOpener.openConnection(portString);
        }
    }

    @Override
    public void closeConnection() {
        synchronized (lock) {
            if (connectionOpener.isToBeOpened()) {
                connectionOpener.closeConnection();
            }
        }
    }

    @Override
    public Measurement getMeasurement() {
        synchronized (lock) {
            // Re-create connection if it was closed for some reason
            if (!connectionOpener.hitUsage()) {
                throw new RuntimeException("Failed to recreate connection");
            }
            // The native call fills the array: [0] is 1 when stable, [1] is the weight in division
            // steps, [2] is the division code; any non-zero return code is an error.
            long[] data = new long[]{0, 0, 0};
            long resCode = MassaNative.getMeasurements(internalPtr, data);
            if (resCode != 0) {
                LOG.info("Measurement failed with code {}", resCode);
                throw new RuntimeException("Measurement failed with code " + resCode);
            }
            Measurement measurement = new Measurement(data[0] == 1, data[1], Division.fromCode(data[2]));
            LOG.trace("Measurement result: {}", measurement);
            return measurement;
        }
    }

    @Override
    public boolean registerListener(StableWeightListener listener) throws RuntimeException {
        return periodicRefresher.registerListener(listener);
    }

    @Override
    public void deregisterListener(StableWeightListener listener) {
        periodicRefresher.deregisterListener(listener);
    }
}

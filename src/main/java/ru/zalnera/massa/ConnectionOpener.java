/*
 * Tracks which port the native scales connection should use and whether it is actually open.
 * openConnection records the port on success, hitUsage refreshes the last-use time and reopens
 * when needed, and closeConnection forgets the port. The watcher thread closes only the native
 * handle and leaves the port set, so the next hitUsage reopens it. All three public calls and the
 * watcher's close run under the shared syncLock.
 */
package ru.zalnera.massa;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Keeps the native connection open while it is used; a watcher thread closes it
// after a period without usage, and it is reopened on the next usage.
public class ConnectionOpener {
    private final long libraryPtr;
    /**
     * volatile because the watcher reads it outside syncLock to work out how long to sleep.
     */
    private volatile long lastUse;
    private final Object syncLock;
    private boolean realOpened = false;
    /**
     * Non-null while a connection is wanted; set only by a successful openConnection and cleared
     * by closeConnection.
     */
    private String port;

    private static final Logger LOG = LoggerFactory.getLogger(ConnectionOpener.class);

    private static final long TIME_TO_SLEEP_MS = TimeUnit.MINUTES.toMillis(1);

    public ConnectionOpener(long libraryPtr, Object syncLock) {
        this.libraryPtr = libraryPtr;
        this.syncLock = syncLock;
        lastUse = System.currentTimeMillis();
        Thread t = new Thread(this::handleTiming);
        t.setDaemon(true);
        t.setName("ScalesUsageWatcher");
        t.start();
    }

    public boolean isToBeOpened() {
        return null != port;
    }

    /**
     * Must be called within synchronized block for syncLock
     */
    public boolean openConnection(String value) {
        realOpened = MassaNative.openConnection(libraryPtr, value);
        LOG.debug("Opening connection because of request. Success: {}", realOpened);
        if (realOpened) {
            port = value;
            lastUse = System.currentTimeMillis();
        }
        return realOpened;
    }

    /**
     * Must be called within synchronized block for syncLock
     */
    public boolean hitUsage() {
        if (port == null) {
            return false;
        }
        lastUse = System.currentTimeMillis();
        if (!realOpened) {
            realOpened = MassaNative.openConnection(libraryPtr, port);
            LOG.debug("Opening connection because of hitUsage. Success: {}", realOpened);
        }
        return realOpened;
    }

    /**
     * Must be called within synchronized block for syncLock
     */
    public void closeConnection() {
        if (realOpened) {
            LOG.info("Closing connection, because requested");
            MassaNative.closeConnection(libraryPtr);
            realOpened = false;
        }
        port = null;
    }

    private void handleTiming() {
        while (true) {
            try {
                long currentTime = System.currentTimeMillis();
                long nextCall = lastUse + TIME_TO_SLEEP_MS;
                if (currentTime >= nextCall) {
                    // The lock keeps a close from interleaving with an open or measurement running
                    // under the same lock; a hitUsage before this point moves lastUse forward and
                    // cancels the close.
                    synchronized (syncLock) {
                        // Re-check time
                        boolean needToClose = realOpened && lastUse + TIME_TO_SLEEP_MS < currentTime;
                        if (needToClose) {
                            LOG.info("Closing connection, because timeout from last usage ({}ms) passed", TIME_TO_SLEEP_MS);
                            MassaNative.closeConnection(libraryPtr);
                            realOpened = false;
                        }
                    }
                    Thread.sleep(TIME_TO_SLEEP_MS);
                } else {
                    // Sleeps exactly until the timeout would run out, e.g. a lastUse 20 s ago
                    // gives a 40 s sleep.
                    Thread.sleep(nextCall - currentTime);
                }
            } catch (InterruptedException ex) {
                break;
            }
        }
    }
}

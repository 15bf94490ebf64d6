/*
 * Decides whether this process is the only running instance by keeping a server socket bound to a
 * fixed loopback port for the life of the process. The first isMainProcess call tries the bind;
 * success means sole instance and a shutdown hook closes the socket, while any failure leaves the
 * answer false.
 */
package ru.zalnera.cashregister;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleInstanceChecker {
    private final int port;
    private boolean initialized = false;
    private boolean isOnlyProcess = false;
    private ServerSocket socket = null;

    private static final Logger LOG = LoggerFactory.getLogger(SingleInstanceChecker.class);

    public SingleInstanceChecker(int port) {
        this.port = port;
    }

    /**
     * Runs at most once: initialized is set in finally, so a failed bind is never retried and
     * later calls reuse the stored answer.
     */
    private synchronized void ensureInitialized() {
        if (initialized) {
            return;
        }
        try {
            // Backlog 0 requests the implementation default; the socket is never accepted on, it
            // only occupies the port.
            socket = new ServerSocket(
                    port,
                    0,
                    InetAddress.getByName(null) // loopback address
            );
            isOnlyProcess = true;
            Runtime.getRuntime().addShutdownHook(new Thread(this::onShutdown));
        } catch (UnknownHostException e) {
            LOG.error("Failed to initialize check for single instance");
        } catch (BindException e) {
            LOG.info("Process already started because can not bind to port {}", port, e);
        } catch (IOException e) {
            LOG.error("Failed to check for single process. Will not do anything", e);
        } finally {
            initialized = true;
        }
    }

    public boolean isMainProcess() {
        ensureInitialized();

        return isOnlyProcess;
    }

    private synchronized void onShutdown() {
        // Close errors are ignored since the process is already exiting.
        if (null != socket && socket.isBound()) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}

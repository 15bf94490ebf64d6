/*
 * Starts the JavaFX platform once per JVM and runs callables on its thread, handing each result
 * back to the calling thread or failing after 30 seconds.
 */
package ru.zalnera.cashregister.testutil;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.Callable;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once (headless in the tests) and runs code on its thread.
 */
public final class Fx {
    private static final AtomicBoolean STARTED = new AtomicBoolean();

    private Fx() {
    }

    public static void start() {
        // Only the first caller wins the compareAndSet, because Platform.startup throws if called
        // again.
        if (STARTED.compareAndSet(false, true)) {
            CompletableFuture<Void> started = new CompletableFuture<>();
            Platform.startup(() -> started.complete(null));
            // Keeps the toolkit running after the last window closes, so later tests can still run
            // code on it.
            Platform.setImplicitExit(false);
            // Waits until the startup runnable has run on the FX thread.
            started.join();
        }
    }

    public static <T> T call(Callable<T> code) throws Exception {
        start();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // Throws TimeoutException after 30 seconds rather than hanging if the FX thread never runs
        // the code.
        return result.get(30, TimeUnit.SECONDS);
    }
}

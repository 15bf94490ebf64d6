/*
 * Shows an indeterminate spinner while a full sync is restarted through the shared Scheduler, then
 * posts a "showLogin" event on the bus. The sync result is moved onto the JavaFX application
 * thread before the UI is touched, and the subscription is handed to watch.
 */
package ru.zalnera.cashregister.ui.controller.sync;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.fxml.FXML;
import javafx.scene.control.ProgressIndicator;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;

public class SyncController extends Controller {

    @FXML
    ProgressIndicator progressIndicator;

    @Override
    public void onCreate(@NotNull Bundle args) {
        super.onCreate(args);

        // A negative progress puts the JavaFX indicator into its indeterminate animation, because
        // no fraction of work is ever set here.
        progressIndicator.setProgress(-1);

        // The login screen is shown once the sync ends, whether it succeeds or errors.
        watch(Scheduler.INSTANCE.restartSync(FullSyncOrigin.LEGACY_EXPLICIT)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(r -> {
                    // Only the success path logs the result; an error goes straight to the login
                    // event without logging.
                    Scheduler.logResult(FullSyncOrigin.LEGACY_EXPLICIT, r);
                    getBus().postPlain("showLogin");
                }, e -> getBus().postPlain("showLogin"))
        );
    }
}

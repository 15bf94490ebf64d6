/*
 * Runs the device activation screen. On show it subscribes to the bus events and starts a database
 * reset. Only when that reset completes is the activation fragment added to the "content" node,
 * carrying this activity's extras. If the reset fails, the error is logged and a dialog whose sole
 * button shuts the application down is shown. The help events add or remove a web fragment over
 * the same content node. The activate event hands the parent pane to RegistrationActivity.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.domain.repo.local.cache.UserManager;
import ru.zalnera.cashregister.domain.util.SystemUtils;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class ActivationActivity extends Activity {
    private static final Logger LOG = LoggerFactory.getLogger(ActivationActivity.class);
    /**
     * Holds the fragment added by showHelp so hideHelp can remove it; it stays null until help is
     * first shown.
     */
    private Fragment helpFragment;

    protected ActivationActivity(StackPane parentPane) {
        super(parentPane);
    }

    public static void show(StackPane container) {
        new ActivationActivity(container).performCreate();
    }

    @Override
    public void onShow() {
        super.onShow();
        watch(getBus().toPlainObservable("activateDeviceAction")
                .subscribe(activateDeviceAction -> {
                    // The registration screen is opened in the same parent pane before this one
                    // finishes.
                    RegistrationActivity.show(getParentPane());
                    finish();
                }));

        watch(getBus().toPlainObservable("eventActivationShowHelp")
                .observeOn(JavaFxScheduler.platform())
                .subscribe(event -> showHelp(),
                        error -> LOG.error(ActivationActivity.class.getSimpleName() + " bus error", error)));

        watch(getBus().toPlainObservable("eventActivationHideHelp")
                .observeOn(JavaFxScheduler.platform())
                .subscribe(event -> hideHelp(),
                        error -> LOG.error(ActivationActivity.class.getSimpleName() + " bus error", error)));

                // The activation fragment is added only in the completion callback, so the form
                // never appears when the reset has failed.
                watch(UserManager.INSTANCE.resetDatabaseForActivation()
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(() -> getFragmentManager().add(
                                    new Fragment(findNodeById("content"), "fxml/activation/frag_activation")
                                            .putExtras(getExtra())),
                            error -> {
                                LOG.error("Failed to reset database for activation", error);
                                showDbMigrationErrorDialog();
                            }));
    }

    private void showHelp() {
        helpFragment = getFragmentManager().add(new Fragment(findNodeById("content"), "frag_about_web"));
    }

    private void hideHelp() {
        // Hiding before any help was shown does nothing.
        if (helpFragment != null) {
            getFragmentManager().remove(helpFragment);
        }
    }

    @Override
    protected String getLayoutXml() {
        return "fxml/activation/scr_activation";
    }

    private void showDbMigrationErrorDialog() {
        showDialog(new Dialog.Builder()
                .setTitle("Внутренняя ошибка приложения")
                .setBody("Нарушена целостность базы данных. Работа приложения остановлена, обратитесь в поддержку.")
                .setPositiveBtn("ОК", (bundle) -> SystemUtils.shutdownApp()).build());
    }
}

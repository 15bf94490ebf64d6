/*
 * Runs and reports a UTM connection check. checkConnection posts "checkConnection" and rebuilds
 * the advice box with a fresh text area and spinner. The controller then waits for a
 * "checkConnectionValues" event carrying a Utm. For that Utm it checks the connection, and the
 * data too when the connection succeeds, off the FX thread. It appends the results to the text
 * area and stores whether the UTM settings are valid in preferences.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.egais.model.Utm;
import ru.zalnera.cashregister.commons.egais.utils.UtmHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.widget.controls.CustomSpinner;

/**
 *
 * Рекомендации по подключению УТМ.
 *
 */

public class ConnectionAdviceController extends Controller {

    @FXML private VBox adviceBox;
    @FXML private Pane arrow;
    private TextArea textArea;
    private CustomSpinner spinner;

    /**
     * Receives the UTM validity flag written after each check.
     */
    private PreferencesHelper prefsHelper = PreferencesHelperProvider.get();

    @Override
    public void onCreate(@NotNull Bundle extra) {
        super.onCreate(extra);
        // The spinner is shown before the check and hidden after it; the network checks run on
        // an I/O thread and the views are updated on the FX thread.
        watch(
                getBus().<Utm>toPlainValueObservable("checkConnectionValues")
                        .observeOn(JavaFxScheduler.platform())
                        .doOnNext(e -> {
                            // textArea and spinner exist only after reinitAdviceBox, so a values
                            // event must follow checkConnection. The host address completes the
                            // "Соединяемся с ЕГАИС по " line.
                            spinner.setVisible(true);
                            textArea.appendText(e.getValue().getHostAddress()+"...\n");
                        })
                        .observeOn(Schedulers.io())
                        .map(e -> {
                            // Index 0 holds the connection errors and index 1 the data errors.
                            // checkData runs only when checkConnection returned null; otherwise
                            // index 1 is null and is not read.
                            UtmHelper helper = new UtmHelper(e.getValue());
                            String connErrors = helper.checkConnection();
                            return new String[] { connErrors, connErrors == null ? helper.checkData() : null };
                        })
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(results -> {
                            spinner.setVisible(false);
                            String errors = results[0];
                            // The settings count as valid only when both checks return null; any
                            // failure stores false.
                            if (errors!=null) {
                                textArea.appendText("\n \u2612 Соединение не УСТАНОВЛЕНО");
                                prefsHelper.setUtmSettingsValid(false);
                            } else {
                                textArea.appendText("\n \u2611\uFE0E Соединение УСТАНОВЛЕНО");
                                textArea.appendText("\nПроверка данных подключения...");
                                errors = results[1];
                                if (errors==null) {
                                    textArea.appendText("\n \u2611\uFE0E Данные успешно проверены");
                                    prefsHelper.setUtmSettingsValid(true);
                                } else {
                                    textArea.appendText("\n \u2612 Ошибка при проверке данных");
                                    prefsHelper.setUtmSettingsValid(false);
                                }
                            }
                        })
        );
    }

    /**
     * Each check starts from an empty box: the arrow is hidden and the old text area and spinner
     * are dropped, so output from a previous run does not remain.
     */
    private void reinitAdviceBox() {
        arrow.setVisible(false);
        adviceBox.getChildren().clear();

        textArea = new TextArea();
        textArea.getStyleClass().add("check-text-area");

        textArea.setWrapText(true);
        textArea.appendText("Соединяемся с ЕГАИС по ");

        adviceBox.getChildren().add(textArea);

        spinner = new CustomSpinner();
        spinner.setPadding(new Insets(8));
        adviceBox.getChildren().add(spinner);
    }

    /**
     * The plain event is posted before the box is rebuilt.
     */
    public void checkConnection() {
        getBus().postPlain("checkConnection");
        reinitAdviceBox();
    }

}

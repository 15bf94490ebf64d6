/*
 * Settings screen that lists every Color and lets the user confirm one. Confirming posts the
 * colour's name under "colorValue" and then, on the FX thread, swaps the main scene's colour
 * stylesheets. The colour that was current is passed in the bundle as "values" and preselected in
 * the list.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.commons.repo.local.model.Color;
import ru.zalnera.cashregister.commons.repo.local.model.ColorSwitcher;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.controller.settings.cell.ColorCell;
import ru.zalnera.cashregister.ui.util.ColorUtils;

/**
 *
 * Окно выбора цветовой гаммы в настройках.
 *
 * Список цветов, кнопка подтвердить - и дальше то же, что в BanknoteChooserController
 *
 */

public class ColorChangeController extends Controller {

    @FXML private ListView<Color> lvColors;
    @FXML private Button btnApply;

    @Override
    public void onCreate(@NotNull Bundle extra) {
        super.onCreate(extra);

        lvColors.setItems(FXCollections.observableArrayList(Color.values()));
        lvColors.setCellFactory(listView -> new ColorCell());

        // Clicks are throttled to one per 300 ms.
        watch(
                JavaFxObservable.actionEventsOf(btnApply)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribe(evt -> {
                            // Nothing is posted or restyled while no colour is selected.
                            final Color selected = lvColors.getSelectionModel().getSelectedItem();
                            if (selected == null) return;
                            getBus().post(new PlainValueEvent<>("colorValue", selected.name));

                            // The stylesheet swap is queued on the FX thread and runs after the
                            // event has been posted.
                            Platform.runLater(() -> {
                                Scene scene = App.scene;

                                // The stylesheet that stays and is added is the colour read from
                                // preferences when this runnable runs, not the list selection
                                // itself.
                                final ru.zalnera.cashregister.commons.repo.local.model.Color initialColor = PreferencesHelperProvider.get().getSystemColor();

                                // убираем стили остальных цветов
                                Stream.of(ru.zalnera.cashregister.commons.repo.local.model.Color.values()).
                                        filter(c -> c!=initialColor).
                                        forEach(c -> scene.getStylesheets().removeAll(ColorUtils.cssPathForColor(c)));

                                // добавляем выбранный цвет
                                scene.getStylesheets().add(ColorUtils.cssPathForColor(initialColor));

                            });
                        })
        );

        // устанавливаем текущий цвет как выбранный
        lvColors.getSelectionModel().select(ColorSwitcher.colorFromName(extra.getString("values")));
    }

}

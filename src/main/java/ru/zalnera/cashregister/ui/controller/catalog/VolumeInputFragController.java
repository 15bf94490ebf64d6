/*
 * Collects a whole-number volume for one SKU from keyboard events and publishes it as a Long.
 * onCreate shows the item name from the bundled SKU and subscribes to RxKeyboard; each key is
 * folded into inputResult by addInputSymbol and echoed into the text field. onAddToCheck parses
 * the field, sets the result property and removes the fragment.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.domain.util.RxKeyboard;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.VolumeNumpadPane;
import ru.zalnera.cashregister.ui.widget.controls.CloseButton;
import ru.zalnera.cashregister.ui.widget.controls.textFields.CustomTextField;

public class VolumeInputFragController extends Controller {

    public static final String EXTRA_SKU = "ru.zalnera.cashregister.extra_sku";

    @FXML
    private CustomTextField tfVolume;

    @FXML
    private Label titleView;

    @FXML
    private CloseButton closeBtn;

    @FXML
    private VolumeNumpadPane numpad;

    private Item catalogItem;

    /**
     * Digits entered so far; it starts empty and never begins with 0, so it is either empty or a
     * positive number.
     */
    private String inputResult = "";

    /**
     * Holds the confirmed volume; it stays null until onAddToCheck sets it.
     */
    private ObjectProperty<Long> resultProperty;

    public VolumeInputFragController() {
        resultProperty = new SimpleObjectProperty<>();
    }

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // catalogItem stays null when no SKU is bundled, and the title is then left unset.
        Sku sku = (Sku) bundle.getSerializable(EXTRA_SKU);
        if (sku != null) {
            catalogItem = sku.getItem();
        }

        if (catalogItem != null) {
            titleView.setText(catalogItem.getName());
        }

        closeBtn.setOnMouseClicked((MouseEvent event) -> closePopup());

        // Builds the entry from keyboard events on the FX thread, then shows the result on the FX
        // thread.
        watch(RxKeyboard.getInstance()
                        .getKey()
                        .observeOn(JavaFxScheduler.platform())
                        .map(this::addInputSymbol)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(s -> {
                            tfVolume.setText(s);
                            inputResult = s;
                        })
        );
    }

    @NotNull
    private String addInputSymbol(KeyEvent key) {
        String text = key.getText();
        if (key.getCode().equals(KeyCode.BACK_SPACE)) {
            if (!inputResult.isEmpty()) {
                inputResult = inputResult.substring(0, inputResult.length() - 1);
            }
            return inputResult;
        }
        if (text.matches("\\d")) {
            String next = inputResult + text;
            if (next.startsWith("0")) {
                return inputResult;
            }
            inputResult = next;
            return inputResult;
        }
        return inputResult;
    }

    /**
     * An empty field shows an error dialog and keeps the popup open; otherwise the digits are
     * parsed as a Long, published and the popup closed.
     */
    public void onAddToCheck() {
        String enteredVolumeStr = tfVolume.getText();
        if (enteredVolumeStr == null || enteredVolumeStr.isEmpty()) {
            showErrorDialog("Для товара не задан объем. Невозможно добавить товар в чек");
            return;
        }
        Long enteredVolume = Long.parseLong(enteredVolumeStr);
        resultProperty.setValue(enteredVolume);
        closePopup();
    }

    private void showErrorDialog(String text) {
        showDialog(new Dialog.Builder().setTitle("Ошибка ввода")
                                       .setBody(text)
                                       .setPositiveBtn("OK", bundle -> {})
                                       .build());
    }

    /**
     * The numpad view is released after the base teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        numpad.onDestroyView();
    }

    /**
     * Listeners on this property receive the entered volume when onAddToCheck sets it.
     */
    public ObjectProperty<Long> subscribeToResult() {
        return resultProperty;
    }

    /**
     * Removes this controller's fragment; the result property is left untouched, so closing
     * through the close button publishes nothing.
     */
    private void closePopup() {
        getFragmentManager().remove(fragment);
    }
}

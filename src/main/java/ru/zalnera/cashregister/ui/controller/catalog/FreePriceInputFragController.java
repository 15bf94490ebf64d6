/*
 * Shows a popup where the cashier types a free price for one catalog item, checks it against a
 * minimum, and hands the accepted value back to the caller. onCreate reads the Sku and an optional
 * external minimum from the bundle, and keeps the larger of that minimum and the item's current
 * per-unit price. Keyboard events from RxKeyboard build up the text shown in tfPrice. onAddToCheck
 * validates that text and, on success, sets resultProperty and removes the popup. Callers observe
 * the value through subscribeToResult.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.domain.util.RxKeyboard;
import ru.zalnera.cashregister.domain.util.ViewUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.controls.CloseButton;
import ru.zalnera.cashregister.ui.widget.controls.NumpadPane;
import ru.zalnera.cashregister.ui.widget.controls.textFields.EntryCashTextField;

public class FreePriceInputFragController extends Controller {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Bundle key for the Sku. Its item supplies the title and the local minimum price.
     */
    public static final String EXTRA_SKU = "ru.zalnera.cashregister.extra_sku";
    /**
     * Bundle key for an optional Long minimum set by the caller. When it is absent, 0 is used.
     */
    public static final String EXTRA_EXTERNAL_MIN_PRICE = "ru.zalnera.cashregister.extra_external_min_price";

    @FXML private EntryCashTextField tfPrice;
    @FXML private Label titleView;
    @FXML private CloseButton closeBtn;
    @FXML private NumpadPane numpad;

    private Item catalogItem;

    /**
     * Text typed so far. ViewUtils.getAccumulated uses it as the base for the next key, so it must
     * match what tfPrice shows.
     */
    private String inputResult = "";

    /**
     * Compared directly with the output of AmountUtils.convertToLong, so both must use the same
     * units.
     */
    private long minAllowedPrice;

    /**
     * Set only after validation passes. A popup closed with the close button leaves it unset.
     */
    private final ObjectProperty<Long> resultProperty = new SimpleObjectProperty<>();

    @Override
    public void onCreate(@NotNull Bundle arguments) {
        super.onCreate(arguments);

        final Sku sku = (Sku) arguments.getSerializable(EXTRA_SKU);
        if (sku != null) {
            catalogItem = sku.getItem();
        }

        final Price itemPrice = catalogItem.getCurrentPrice();
        long localMinPrice = itemPrice != null ? itemPrice.getPriceForOneUom() : 0L;

        Long externalMinPrice = (Long) arguments.getSerializable(EXTRA_EXTERNAL_MIN_PRICE);

        // Example: a local price of 15000 and an external minimum of 20000 give 20000. With no
        // current price and no external value the bound is 0, so only a value below zero is
        // rejected.
        minAllowedPrice = Math.max(localMinPrice, externalMinPrice != null ? externalMinPrice : 0L);

        LOG.debug("FreePriceInputFragController: itemId={}, localMinPrice={}, externalMinPrice={}, minAllowedPrice={}",
                catalogItem.getId(), localMinPrice, externalMinPrice, minAllowedPrice);

        titleView.setText(catalogItem.getName());

        closeBtn.setOnMouseClicked(event -> closePopup());

        // Accumulation runs on the FX thread, where the field and inputResult are written, so
        // each key builds on the last value set there.
        watch(
                RxKeyboard.getInstance().getKey()
                        .observeOn(JavaFxScheduler.platform())
                        .map(this::addInputSymbol)
                        .subscribe(s -> {
                            tfPrice.setText(s);
                            inputResult = s;
                        })
        );
    }

    @NotNull
    private String addInputSymbol(KeyEvent key) {
        return ViewUtils.getAccumulated(inputResult, key);
    }

    public void onAddToCheck() {
        final String priceString = tfPrice.getText();
        // Blank input is rejected before conversion, so convertToLong never sees an empty string.
        if (priceString == null || priceString.trim().isEmpty()) {
            showErrorDialog("Введите цену");
            return;
        }

        final long inputPrice = AmountUtils.convertToLong(priceString);

        // A price equal to the minimum passes; only strictly lower prices show the error.
        if (inputPrice < minAllowedPrice) {
            final String formattedMinPrice = AmountUtils.format(minAllowedPrice);
            showErrorDialog(String.format("Минимальная цена - %s", formattedMinPrice));
            return;
        }

        // The value is published before the fragment is removed, so listeners receive the price
        // while the popup still exists.
        resultProperty.setValue(inputPrice);
        closePopup();
    }

    private void showErrorDialog(String text) {
        showDialog(
                new Dialog.Builder()
                        .setTitle("Ошибка ввода")
                        .setBody(text)
                        .setPositiveBtn("OK", bundle -> {})
                        .build()
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the numpad's view resources together with the controller.
        numpad.onDestroyView();
    }

    /**
     * Метод для получения введённой цены
     * @return property для подписки
     */
    public ObjectProperty<Long> subscribeToResult() {
        return resultProperty;
    }

    private void closePopup() {
        // Used by both the close button and a successful add, so closing is the same in either
        // case.
        getFragmentManager().remove(fragment);
    }
}

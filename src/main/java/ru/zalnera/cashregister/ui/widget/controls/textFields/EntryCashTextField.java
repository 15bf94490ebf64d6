/*
 * Cash-entry field that shows a currency label as its right node.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

import javafx.scene.control.Label;

import ru.zalnera.cashregister.commons.utils.AmountUtils;

public class EntryCashTextField extends CustomTextField {

    public EntryCashTextField(String currency) {
        super();

        // Replaces the inherited right HBox with the currency label.
        setRight(new Label(currency));
    }

    public EntryCashTextField() {
        // Only this no-argument constructor adds the entry-cash style class, using AmountUtils.RUB
        // as the currency.
        this(AmountUtils.RUB);

        init();
    }

    private void init() {
        getStyleClass().add("entry-cash");
    }
}

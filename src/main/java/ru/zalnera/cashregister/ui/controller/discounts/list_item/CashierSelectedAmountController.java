/*
 * Lets the cashier set an amount in rubles for one discount and apply it to all eligible positions
 * or to chosen ones. loadData takes the largest maximum amount among the units and restores a
 * CashierSelectedAmountUiState from the check. That state supplies the slider maximum, the mode,
 * the selection and the requested rubles. The buttons apply the typed amount converted to minor
 * units, while edits to the slider or the text reapply only when the mode is already ALL or
 * MANUAL. A successful apply rebuilds the state from the check and resyncs the controls; a failed
 * one shows a dialog chosen by status.
 */
package ru.zalnera.cashregister.ui.controller.discounts.list_item;

import com.jfoenix.controls.JFXSlider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.data.processor.payment.CashierDiscountApplyResult;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountCalculationDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.LogicalPositionKey;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.controller.discounts.CashierSelectedAmountUiState;
import ru.zalnera.cashregister.ui.controller.discounts.LogicalDiscountPosition;
import ru.zalnera.cashregister.ui.controller.discounts.LogicalDiscountPositionFactory;
import ru.zalnera.cashregister.ui.controller.discounts.LogicalPositionSelectionDialog;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class CashierSelectedAmountController extends CashierDiscountBaseController {
    /**
     * Converts rubles to the minor units the processor expects; 25 rubles become 2500.
     */
    private static final long MINOR_UNITS_PER_RUBLE = 100L;

    @FXML
    public Label cashierDiscountLabel;
    @FXML
    public JFXSlider amountSlider;
    @FXML
    public TextField amountInput;
    @FXML
    public Button selectItemsButton;
    @FXML
    public Button applyToAllButton;

    // Set while the slider and the input are updated together, so their listeners skip the change
    private boolean synchronizingAmount;
    private CashierSelectedAmountUiState uiState;

    @Override
    public void onCreate(@NotNull Bundle b) {
        super.onCreate(b);

        UnaryOperator<TextFormatter.Change> integerFilter = change -> {
            return change.getControlNewText().matches("\\d*") ? change : null;
        };
        amountInput.setTextFormatter(new TextFormatter<>(integerFilter));

        amountSlider.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (synchronizingAmount) {
                return;
            }

            // A value of 12.6 becomes 13 rubles, and both controls are then set to that whole
            // number.
            long rubles = Math.round(newValue.doubleValue());
            setAmountControls(rubles);
            reapplyExistingMode(rubles);
        });

        amountInput.textProperty().addListener((observable, oldValue, newValue) -> {
            // Clearing the field applies nothing; the buttons still read an empty field as 0
            // through currentAmountMinor.
            if (synchronizingAmount || newValue.isEmpty()) {
                return;
            }

            long rubles;
            try {
                rubles = Long.parseLong(newValue);
            } catch (NumberFormatException ignored) {
                return;
            }

            // When the state refuses the amount, the controls are not resynced and nothing is
            // applied.
            if (!uiState.updateRequestedRubles(rubles)) {
                return;
            }

            setAmountControls(rubles);
            reapplyExistingMode(rubles);
        });
    }

    @Override
    public void loadData() {
        cashierDiscountLabel.setText(getDiscountEntity().getName());

        // Starts at 0, so a discount without units gets a maximum of 0.
        long maximumMinor = 0;
        for (DiscountCalculationDetailEntity detail : new ArrayList<>(getDiscountEntity().getUnits())) {
            maximumMinor = Math.max(maximumMinor, detail.getMaxDiscountAmount());
        }
        uiState = CashierSelectedAmountUiState.restore(
                getPaymentProcessor().getCheck(),
                getDiscountEntity().getId(),
                maximumMinor
        );

        amountSlider.setMin(0.0);
        amountSlider.setMax(uiState.getMaximumRubles());
        amountSlider.setBlockIncrement(1.0);

        restoreRuntimeState(getPaymentProcessor().getCheck());
    }

    @FXML
    public void selectItems() {
        Set<LogicalPositionKey> eligible = getPaymentProcessor()
                .getCashierSelectedAmountEligiblePositions(getDiscountEntity().getId());
        List<LogicalDiscountPosition> positions = LogicalDiscountPositionFactory.create(
                getPaymentProcessor().getCheck(),
                eligible
        );
        // The dialog is pre-checked with the earlier selection only in MANUAL mode; in other modes
        // it opens with nothing checked.
        Set<LogicalPositionKey> selected = uiState.getMode() == CashierSelectedAmountUiState.Mode.MANUAL
                ? uiState.getSelectedPositions()
                : Collections.emptySet();

        Optional<Set<LogicalPositionKey>> result = LogicalPositionSelectionDialog.show(
                getDiscountEntity().getName(),
                positions,
                selected
        );
        // An empty result means the dialog was dismissed, so the check is left as it was.
        if (!result.isPresent()) {
            return;
        }

        // The amount comes from the text field, and the dialog result replaces any earlier
        // selection.
        apply(currentAmountMinor(), false, result.get());
    }

    @FXML
    public void applyToAll() {
        apply(currentAmountMinor(), true, Collections.emptySet());
    }

    private void reapplyExistingMode(long rubles) {
        // In NONE mode nothing is applied yet, so moving the slider only records the requested
        // amount.
        if (!uiState.updateRequestedRubles(rubles)
                || uiState.getMode() == CashierSelectedAmountUiState.Mode.NONE) {
            return;
        }

        if (uiState.getMode() == CashierSelectedAmountUiState.Mode.ALL) {
            // multiplyExact throws ArithmeticException on overflow instead of wrapping to a wrong
            // amount.
            apply(Math.multiplyExact(rubles, MINOR_UNITS_PER_RUBLE), true, Collections.emptySet());
        } else {
            apply(
                    Math.multiplyExact(rubles, MINOR_UNITS_PER_RUBLE),
                    false,
                    uiState.getSelectedPositions()
            );
        }
    }

    private void apply(long requestedAmount, boolean applyToAll, Set<LogicalPositionKey> selection) {
        CashierDiscountApplyResult result = getPaymentProcessor().applyCashierSelectedAmountDiscount(
                getDiscountEntity().getId(),
                requestedAmount,
                applyToAll,
                selection
        );

        // On failure, the state and the controls are not rebuilt, so the entered value stays on
        // screen next to the error.
        if (!result.isSuccessful()) {
            showValidationError(result.getStatus());
            return;
        }

        // Rebuilding from the check makes the controls show what the processor actually stored,
        // which can differ from the request.
        restoreRuntimeState(getPaymentProcessor().getCheck());
        updateDataTotalSum();
    }

    private void restoreRuntimeState(Check check) {
        // Reuses the previous state's maximum converted back to minor units instead of reading the
        // units again.
        long maximumMinor = Math.multiplyExact(uiState.getMaximumRubles(), MINOR_UNITS_PER_RUBLE);
        uiState = CashierSelectedAmountUiState.restore(check, getDiscountEntity().getId(), maximumMinor);
        setAmountControls(uiState.getRequestedRubles());
    }

    private void setAmountControls(long rubles) {
        // uiState is still null during the first restore in loadData, so the update is skipped
        // only then.
        if (uiState != null) {
            uiState.updateRequestedRubles(rubles);
        }
        synchronizingAmount = true;
        amountSlider.setValue(rubles);
        amountInput.setText(Long.toString(rubles));
        synchronizingAmount = false;
    }

    private long currentAmountMinor() {
        String text = amountInput.getText();
        // The input filter leaves only digits, so parsing fails only on overflow; empty text
        // counts as 0.
        long rubles = text == null || text.isEmpty() ? 0 : Long.parseLong(text);
        return Math.multiplyExact(rubles, MINOR_UNITS_PER_RUBLE);
    }

    private void showValidationError(CashierDiscountApplyResult.Status status) {
        String message;
        // Both configuration statuses share one message, and the default branch covers any status
        // not listed.
        switch (status) {
            case AMOUNT_EXCEEDS_MAXIMUM:
                message = "Сумма скидки превышает разрешенный максимум";
                break;
            case INVALID_SELECTION:
                message = "Не выбраны товары для скидки";
                break;
            case INVALID_OPERATION:
                message = "Скидка недоступна для текущей операции";
                break;
            case DISCOUNT_NOT_FOUND:
            case INVALID_DISCOUNT_TYPE:
                message = "Не удалось загрузить конфигурацию скидки";
                break;
            default:
                message = "Не удалось применить скидку";
                break;
        }

        showDialog(new Dialog.Builder()
                .setTitle("Скидка")
                .setBody(message)
                .setPositiveBtn("Закрыть", dialog -> {
                })
                .build());
    }
}

/*
 * Lets the cashier set a whole-number percent for one discount through a slider and a text field
 * kept in step. loadData, which runs before the listeners exist, sets the slider range and
 * restores the percent from the check. After that, a change in either control is rounded or
 * range-checked, mirrored into the other through setPercentControls, and passed to applyPercent.
 * applyPercent adds the discount for a positive percent or removes it at 0, then posts the check.
 */
package ru.zalnera.cashregister.ui.controller.discounts.list_item;

import com.jfoenix.controls.JFXSlider;

import java.util.ArrayList;
import java.util.Optional;
import java.util.function.UnaryOperator;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountCalculationDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashierDiscount;
import ru.zalnera.cashregister.ui.base.Bundle;

public class CashierDiscountProcController extends CashierDiscountBaseController {
    private static final Logger LOG = LoggerFactory.getLogger(CashierDiscountProcController.class
            .getSimpleName());

    @FXML
    public VBox mainContainer;
    @FXML
    public Label cashierDiscountLabel;
    @FXML
    public TextField percentInput;
    @FXML
    public Separator separator;
    @FXML
    public JFXSlider sliderDiscount;

    // Set while the slider and the input are updated together, so their listeners skip the change
    private boolean synchronizingPercent;

    @Override
    public void onCreate(@NotNull Bundle b) {
        super.onCreate(b);

        // Rejects any edit whose resulting text holds a non-digit, so signs and decimal points
        // never reach the parser; empty text is allowed.
        UnaryOperator<TextFormatter.Change> percentFilter = change -> {
            if (!change.getControlNewText().matches("\\d*")) {
                return null;
            }
            return change;
        };
        percentInput.setTextFormatter(new TextFormatter<String>(percentFilter));

        sliderDiscount.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (synchronizingPercent) {
                return;
            }

            // Rounds the slider value and caps it at the floored maximum; with max 12.5, a value
            // of 12.5 rounds to 13 and is capped to 12.
            long percent = Math.min(
                    Math.round(newValue.doubleValue()),
                    maximumIntegerPercent()
            );
            setPercentControls(percent);
            applyPercent(percent);
        });
        percentInput.textProperty().addListener((observable, oldValue, newValue) -> {
            if (synchronizingPercent || newValue == null || newValue.isEmpty()) {
                return;
            }

            try {
                // A digit string too long for a long throws NumberFormatException, which is
                // ignored, so the text stays and nothing is applied.
                long percent = Long.parseLong(newValue);
                // Out-of-range input stays visible but moves nothing; with max 10, typing 15
                // neither updates the slider nor changes the check.
                if (percent < sliderDiscount.getMin() || percent > sliderDiscount.getMax()) {
                    return;
                }

                setPercentControls(percent);
                applyPercent(percent);
            } catch (NumberFormatException ignored) {
            }
        });
    }

    @Override
    public void loadData() {
        cashierDiscountLabel.setText(getDiscountEntity().getName());

        // If the check holds this discount more than once, the last match wins.
        Optional<CashierDiscount> discountTry = getPaymentProcessor().getCheck()
                .getCashierDiscounts()
                .stream()
                .filter(v -> v.discountId.equals(getDiscountEntity().getId()))
                .reduce((a, b) -> b);

        // The last unit with a positive receipt percent sets the maximum, not the largest one;
        // with none, the range is 0 to 100.
        Optional<DiscountCalculationDetailEntity> discountCalculations = new ArrayList<>(getDiscountEntity().getUnits())
                .stream()
                .filter(p -> p.getReceiptDiscountPercent() > 0.0)
                .reduce((a, b) -> b);

        sliderDiscount.setMin(0);
        sliderDiscount.setMax(
                discountCalculations
                        .map(DiscountCalculationDetailEntity::getReceiptDiscountPercent)
                        .orElse(100.0)
        );
        sliderDiscount.setBlockIncrement(1);
        sliderDiscount.setMajorTickUnit(1);
        sliderDiscount.setMinorTickCount(0);
        sliderDiscount.setSnapToTicks(true);

        double percent = discountTry
                .map(d -> d.discountPercent)
                .orElse(0.0);

        // A stored 7.4 shows as 7; because no listener is attached yet, restoring here does not
        // reapply the discount.
        setPercentControls(Math.min(Math.round(percent), maximumIntegerPercent()));

        sliderDiscount.setShowTickLabels(false);
        sliderDiscount.setShowTickMarks(false);
    }

    private void setPercentControls(long percent) {
        // setValue and setText notify listeners synchronously, so with the flag set they return at
        // once instead of re-entering each other.
        synchronizingPercent = true;
        sliderDiscount.setValue(percent);
        percentInput.setText(Long.toString(percent));
        synchronizingPercent = false;
    }

    private long maximumIntegerPercent() {
        // Flooring keeps the controls at whole percents that do not exceed a fractional maximum,
        // and a negative maximum yields 0.
        return Math.max(0, (long) Math.floor(sliderDiscount.getMax()));
    }

    private void applyPercent(double percent) {
        LOG.debug("Cashier discount percent {}", percent);
        CashierDiscount cashierDiscount = new CashierDiscount(
                percent,
                getDiscountEntity().getId()
        );

        // At 0 the discount is removed rather than kept with a zero percent.
        if (percent > 0.0) {
            LOG.debug("Turn on discount");
            getPaymentProcessor().addCashierDiscount(cashierDiscount);
        } else {
            LOG.debug("Turn off discount");
            getPaymentProcessor().removeCashierDiscount(cashierDiscount);
        }
        updateDataTotalSum();
    }
}

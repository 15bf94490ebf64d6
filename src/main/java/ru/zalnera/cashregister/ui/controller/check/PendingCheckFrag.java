/*
 * Lets the cashier set aside the current check as a single pending check and later bring it back
 * into the current check. onCreate reads whether the payment processor already holds a pending
 * check and shows one of two states. putAside switches between them: it saves the current check
 * when nothing is pending, or restores the pending one, asking first if the current check has
 * items. Both switches rewrite the same labels, arrows and help text and post a
 * PendingCheckClearCheckEvent on the bus. The processor is fetched in onCreate, so the other
 * handlers must not run before it.
 */
package ru.zalnera.cashregister.ui.controller.check;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessor;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PendingCheckClearCheckEvent;
import ru.zalnera.cashregister.ui.bus.event.UserActionEventEnum;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class PendingCheckFrag extends Controller {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    @FXML
    public HBox paymentContainer;
    @FXML
    public Button type1PayBtn;
    @FXML
    public Label totalSumLabel;
    @FXML
    public Label totalSumVal;
    @FXML
    public Label type1PayName;
    @FXML
    public Button putAsideBtn;
    @FXML
    public Label type2PayName;
    @FXML
    public Button extraPayBtn;
    @FXML
    public Label positionCount;
    public Label dateOfPenddind;
    @FXML
    public Pane arrowRight;
    public Pane arrowLeft;
    @FXML
    public Label helpDescriptionFirst;
    public Label helpDescriptionSecond;

    /**
     * Taken from PaymentProcessorHolder in onCreate. Each handler below dereferences it without a
     * null check.
     */
    private PaymentProcessor paymentProcessor;
    private CheckItemsManagerBase checkManager;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        paymentProcessor = PaymentProcessorHolder.get();
        // With no cash payment type configured, the first payment button is removed from its
        // container rather than hidden, so the remaining buttons close up the gap.
        if (PaymentTypesDao.getInstance().getCashPaymentType() == null) {
            paymentContainer.getChildren().remove(type1PayBtn);
        }
        // Nothing is pending, so the put-aside state is shown. The label is disabled for an empty
        // check because putAside ignores an empty check while nothing is pending.
        if (paymentProcessor.getPendingCheck() == null) {
            addHelpDescroption(false, true, "При нажатии кнопки ", "текущий чек будет отложен");
            extraPayBtn.setDisable(true);
            type1PayName.setText("ОТЛОЖИТЬ");
            type1PayName.setDisable(paymentProcessor.getCheck().getCheckItems().isEmpty());
        } else {
            // A check is already pending, so its total, the time it was set aside and its item
            // count are shown, and the extra button is enabled.
            addHelpDescroption(true, false, "Очистите, если хотите", "отложить другой чек");
            type1PayName.setText("В ЧЕК");
            totalSumLabel.setText("Сумма чека");
            totalSumVal.setText(AmountUtils.format(paymentProcessor.getPendingCheck().getOriginalCheck().getTotalSum()));
            extraPayBtn.setDisable(false);
            // The pattern gives day.month.year followed by hours:minutes on a 24-hour clock. The
            // same pattern is used in addPendingCheck.
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            String strDate = dateFormat.format(paymentProcessor.getPendingCheck().getDatePending());
            dateOfPenddind.setText("Когда отложили : " + strDate);
            positionCount.setText(String.format("Количество позиций в чеке: %d", paymentProcessor.getPendingCheck().getCheckItemsCount()));
        }
    }

    /**
     * Each call in this class shows exactly one of the two arrows. The right arrow goes with the
     * pending state and the left arrow with the put-aside state.
     */
    private void addHelpDescroption( boolean rightArrowVisible, boolean leftArrowVisible,
                                    String descriptionFirstLine, String descriptionSecondLine) {
        arrowRight.setVisible(rightArrowVisible);
        arrowLeft.setVisible(leftArrowVisible);
        helpDescriptionFirst.setText(descriptionFirstLine);
        helpDescriptionSecond.setText(descriptionSecondLine);
    }

    /**
     * Drops the pending check without copying it into the current check, unlike clearCheck. It
     * resets the same labels to the put-aside state and posts no event.
     */
    public void mixedPaymentAction() {
        addHelpDescroption(false, true, "При нажатии кнопки текущий", "чек будет отложен");
        totalSumLabel.setText("");
        totalSumVal.setText("");
        dateOfPenddind.setText("");
        positionCount.setText("");
        type1PayName.setText("ОТЛОЖИТЬ");
        extraPayBtn.setDisable(true);
        type1PayName.setDisable(paymentProcessor.getCheck().getCheckItems().isEmpty());
        paymentProcessor.clearPendingCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checkManager != null) {
            checkManager.clear();
        }
        checkManager = null;
    }

    public void showDiscont() {
        getBus().post(UserActionEventEnum.OPEN_DISCOUNTS);
    }

    /**
     * There are four cases. Nothing pending with items saves the check. Nothing pending with no
     * items does nothing. Pending with items asks before overwriting the current check. Pending
     * with no items restores at once, because there is nothing to lose.
     */
    public void putAside(ActionEvent actionEvent) {
        if (paymentProcessor.getPendingCheck() == null) {
            if (CollectionUtils.isNotEmpty(paymentProcessor.getCheck().getCheckItems())) {
                addPendingCheck();
            }
        } else {
            if (CollectionUtils.isNotEmpty(paymentProcessor.getCheck().getCheckItems())) {
                pendingCheckClearDialog();
            } else {
                clearCheck();
            }
        }
    }

    /**
     * saveToPendingCheck must run before the getPendingCheck reads below. While nothing is
     * pending, those reads would otherwise return null.
     */
    private void addPendingCheck() {
        addHelpDescroption(true, false, "Очистите, если хотите", "отложить другой чек");
        paymentProcessor.saveToPendingCheck();
        extraPayBtn.setDisable(false);
        type1PayName.setText("В ЧЕК");
        totalSumLabel.setText("Сумма чека");
        totalSumVal.setText(AmountUtils.format(paymentProcessor.getPendingCheck().getOriginalCheck().getTotalSum()));
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String strDate = dateFormat.format(paymentProcessor.getPendingCheck().getDatePending());
        dateOfPenddind.setText("Когда отложили : " + strDate);
        positionCount.setText(String.format("Количество позиций в чеке: %d", paymentProcessor.getPendingCheck().getCheckItemsCount()));
        // Passing null tells listeners that the current check was set aside rather than replaced.
        getBus().post(new PendingCheckClearCheckEvent(null));
    }

    /**
     * Refills the current check from the pending one and returns the panel to the put-aside state.
     * The event carries the check as read after checkRecreateFromPanding, so listeners receive the
     * restored check.
     */
    private void clearCheck() {
        addHelpDescroption(false, true, "При нажатии кнопки ", "текущий чек будет отложен");
        totalSumLabel.setText("");
        totalSumVal.setText("");
        type1PayName.setText("ОТЛОЖИТЬ");
        extraPayBtn.setDisable(true);
        paymentProcessor.checkRecreateFromPanding();
        dateOfPenddind.setText("");
        positionCount.setText("");
        getBus().post(new PendingCheckClearCheckEvent(paymentProcessor.getCheck()));
    }

    /**
     * Only the positive button restores the pending check. Choosing the negative button leaves
     * both checks and the panel unchanged.
     */
    private void pendingCheckClearDialog() {
        showDialog(new Dialog.Builder()
                .setTitle("Внимание")
                .setBody("Текущий чек будет очищен и заполнен отложенным чеком. Продолжить?")
                .setPositiveBtn("Да", bundle -> clearCheck())
                .setNegativeBtn("Нет", null)
                .build()
        );

    }
}

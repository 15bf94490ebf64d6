/*
 * Runs the check panel of a cash-register screen. It keeps a list of item views in step with the
 * shared payment processor, shows the running total, and starts single or mixed payments. Bus
 * events for item edits, check selection, pending-check restore and settings changes are handled
 * on the JavaFX thread. They update the payment processor first and then the item-list manager,
 * which rebuilds or patches the views. The payment buttons pass through a cash-register and
 * shift-status check, which may open a shift or close and reopen it, before a payment event is
 * posted on the bus.
 */
package ru.zalnera.cashregister.ui.controller.check;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.data.processor.payment.InvalidTaxModeException;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessor;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCashRegisterExeption;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.model.check.PaymentCheck;
import ru.zalnera.cashregister.commons.repo.local.model.check.RefundCheck;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.commons.utils.ShiftUtils;
import ru.zalnera.cashregister.ui.activity.EditItemPropertiesActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.RxCommonBus;
import ru.zalnera.cashregister.ui.bus.event.CheckItemUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.CheckSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.CheckUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.CollapseAllCheckItemsEvent;
import ru.zalnera.cashregister.ui.bus.event.MixedPaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.PendingCheckClearCheckEvent;
import ru.zalnera.cashregister.ui.bus.event.SettingsChangedEvent;
import ru.zalnera.cashregister.ui.bus.event.ShiftUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.SinglePaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.UserActionEventEnum;
import ru.zalnera.cashregister.ui.controller.AlertUtils;
import ru.zalnera.cashregister.ui.controller.check.list_item.CheckListItemController;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.util.PaymentTypeUtils;
import ru.zalnera.cashregister.ui.widget.list.VerticalScrollPane;

public class CheckFragController extends Controller {
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    @FXML
    public Label totalSumVal;

    @FXML
    public HBox paymentContainer;

    /**
     * This button is taken out of the payment container in onCreate when no cash payment type
     * exists. After that, toggling its visibility in configurePaymentButtons cannot bring it back
     * on screen.
     */
    @FXML
    public Button type1PayBtn;

    @FXML
    public Label type1PayName;

    @FXML
    public Pane type1PayIcon;

    @FXML
    public Button type2PayBtn;

    @FXML
    public Label type2PayName;

    @FXML
    public Pane type2PayIcon;

    /**
     * Visible only when at least two active payment types exist, as decided by
     * isExtraPaymentVisible.
     */
    @FXML
    public Button extraPayBtn;

    @FXML
    private BorderPane checkListBorderPane;

    @FXML
    private Label totalSumLabel;

    /**
     * These back the two quick-pay buttons and are written only by configurePaymentButtons(first,
     * second). paymentType2 is null when only one type is available, and its button is hidden in
     * that case.
     */
    private PaymentType paymentType1;
    private PaymentType paymentType2;

    /**
     * Created with the controller so the item manager and the scroll pane, both built in onCreate,
     * share the same container. Views added by the manager therefore appear inside the scrolled
     * list.
     */
    private VBox checkListVBox = new VBox();

    private VerticalScrollPane verticalScrollPane;

    /**
     * Reassigned by setOperationType, setCheck, clearAction and clearView, and exposed through
     * getCheck. The item list and the total on screen are read from paymentProcessor.getCheck(),
     * not from this field.
     */
    private Check check;

    private PaymentProcessor paymentProcessor;

    /**
     * Null before onCreate builds it and after onDestroy clears it, which is why several methods
     * test it before use.
     */
    private CheckItemsManagerBase checkManager;

    /**
     * Read from the bundle in onCreate. It picks between the payment and refund branches in
     * setOperationType, clearAction, clearView and updateCheckItem.
     */
    private OperationType operationType;

    private final PaymentTypesDao paymentTypesDao = PaymentTypesDao.getInstance();

    /**
     * The order matters here. The processor is fetched before setOperationType resets it, the
     * manager is built once the operation type is known, and the subscriptions and payment-button
     * setup come last.
     */
    @Override
    public void onCreate(@NotNull Bundle data) {
        super.onCreate(data);

        // Must be assigned before setOperationType, which calls reset on this processor.
        paymentProcessor = PaymentProcessorHolder.get();

        // Removing the node from the container, rather than hiding it, takes it out of the layout
        // for good. The later visibility changes in configurePaymentButtons then have no visible
        // effect on it.
        if (PaymentTypesDao.getInstance().getCashPaymentType() == null) {
            paymentContainer.getChildren().remove(type1PayBtn);
        }
        if (PaymentTypesDao.getInstance().getCardPaymentType() == null) {
            paymentContainer.getChildren().remove(type2PayBtn);
        }

        // Any value other than PAYMENT, including a missing entry that yields null, sends
        // setOperationType and the other branches down the refund path.
        operationType = (OperationType) data.getSerializable("OPERATION_TYPE");
        setOperationType(operationType);
        // The manager receives the list container, so every item view it adds or clears lives in
        // checkListVBox.
        checkManager = new CheckItemsManagerBase(getFragmentManager(), checkListVBox, operationType);

        verticalScrollPane = new VerticalScrollPane();
        verticalScrollPane.setContent(checkListVBox);
        checkListBorderPane.setCenter(verticalScrollPane);
        verticalScrollPane.setPadding(new Insets(8,0,0,0));

        resetTotalSum();


        // Item edits from other screens are applied on the FX thread. A stream error is rethrown
        // as a RuntimeException instead of being swallowed.
        watch(getBus().toObservable(CheckItemUpdateEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(this::updateCheckItem, e -> { throw new RuntimeException(e); }));

        // A selected check is not shown as is. The processor is reset and the selected check's
        // items are copied into the processor's own fresh check.
        watch(getBus().toObservable(CheckSelectEvent.class)
                .map(refundCheckSelectEvent -> refundCheckSelectEvent.check)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(check -> {
                    @Nullable
                    Document document = null;
                    // Only a refund check supplies a payment document. For any other check, null
                    // is passed to reset.
                    if (check instanceof RefundCheck) {
                        document = ((RefundCheck) check).getPaymentDocument();
                    }

                    // This is the same two-argument reset used for refund mode in
                    // setOperationType, here given the refund's payment document or null.
                    paymentProcessor.reset(true, document);
                    // The card payment id is copied after the reset, because the reset leaves the
                    // processor with a new check.
                    paymentProcessor.getCheck().setCardPaymentId(check.getCardPaymentId());

                    // Items are re-added one at a time through createCheckItem instead of sharing
                    // the selected check's list object.
                    for (CheckItem item : check.getCheckItems()) {
                        paymentProcessor.createCheckItem(item);
                    }

                    showCheck();
                }, e -> { throw new RuntimeException(e); })
        );

        watch(getBus().toObservable(CollapseAllCheckItemsEvent.class)
                .observeOn(JavaFxScheduler.platform()).subscribe(this::collapseAllItems));

        watch(getBus().toObservable(CheckUpdateEvent.class)
                .map(checkSelectEvent -> checkSelectEvent.check)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(this::setCheck, e -> { throw new RuntimeException(e); })
        );

        // The possibly null check is wrapped in Optional, because an RxJava 2 map stage may not
        // emit null.
        watch(getBus().toObservable(PendingCheckClearCheckEvent.class)
                .map(pendingCheckClearCheckEvent -> Optional.ofNullable(pendingCheckClearCheckEvent
                        .check))
                .observeOn(JavaFxScheduler.platform())
                .subscribe(check -> {
                    // A restored check is shown and a payment-reset step is announced on the bus.
                    // An empty event clears the whole check.
                    if (check.isPresent()) {
                        setCheck(check.get());

                        PaymentEvent paymentEvent = new PaymentEvent(PaymentEvent.UiStep.ON_PAYMENT_RESET);

                        getBus().post(paymentEvent);
                    } else {
                        clearAction();
                    }
                }, e -> {
                    throw new RuntimeException(e);
                }));


        // This subscribes on the global RxCommonBus rather than the controller's own bus. Only
        // changes to the COMMONS settings section rebuild the payment buttons.
        watch(RxCommonBus.getBus().toObservable(SettingsChangedEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .filter(event -> event.section == SettingsChangedEvent.Section.COMMONS)
                        .subscribe(event -> {
                            refreshPaymentTypes();
                        })

        );

        // Initial button setup from the currently active payment types.
        refreshPaymentTypes();
    }

    private void refreshPaymentTypes() {
        List<PaymentType> paymentTypes = paymentTypesDao.getActivePaymentTypes();
        configurePaymentButtons(paymentTypes);
    }

    /**
     * Starts an empty check of the matching kind, resets the processor the same way, and sets the
     * caption above the total.
     */
    private void setOperationType(OperationType operationType) {
        if (operationType == OperationType.PAYMENT) {
            check = new PaymentCheck();
            paymentProcessor.reset();
            totalSumLabel.setText("К ОПЛАТЕ");
        } else {
            check = new RefundCheck();
            paymentProcessor.reset(true, null);
            totalSumLabel.setText("К ВОЗВРАТУ");
        }
    }

    private void collapseAllItems(CollapseAllCheckItemsEvent collapseAllCheckItemsEvent) {
        checkManager.collapseAll();
    }

    public Check getCheck() { return check; }

    /**
     * Rebinds the field, then redraws the list from the processor's check. showCheck also
     * refreshes the total.
     */
    private void setCheck(Check check) {
        this.check = check;
        showCheck();
        refreshTotalSum();
    }

    @Override
    public void reset() {
        clearAction();
    }

    /**
     * Does nothing when the processor has no check or the check has no items. Otherwise it asks
     * for confirmation, and only the positive button runs clearAction.
     */
    public void clearClick() {

        if (paymentProcessor.getCheck() == null || CollectionUtils.isEmpty(paymentProcessor.getCheck().getCheckItems())) {
            return;
        }

        showDialog(new Dialog.Builder()
                .setTitle("ОЧИСТКА ЧЕКА")
                .setBody("Вы уверены что хотите очистить чек?")
                .setNegativeBtn("ОТМЕНА", null)
                .setPositiveBtn("ДА", res -> clearAction())
                .build());
    }

    public void setCustomerProperty() {
        getBus().post(UserActionEventEnum.OPEN_SENDING_SETTINGS);
    }

    /**
     * Full reset: the items of the current check and all item views are dropped, the processor is
     * reset for the current operation type, and the field is rebound to the processor's new check.
     * The total then shows zero, the list scrolls to the top and the item-properties panel is
     * closed.
     */
    private void clearAction() {
        check.getCheckItems().clear();

        if (checkManager != null) {
            checkManager.clear();
        }

        if (operationType == OperationType.PAYMENT) {
            paymentProcessor.reset();
            totalSumLabel.setText("К ОПЛАТЕ");
        } else {
            paymentProcessor.reset(true, null);
            totalSumLabel.setText("К ВОЗВРАТУ");
        }

        // From here, the field and the processor's check are the same object until something
        // reassigns the field.
        check = paymentProcessor.getCheck();

        totalSumVal.setText(AmountUtils.format(0L));

        if (verticalScrollPane != null) { verticalScrollPane.setScrollPosition(0); }

        removeItemProperties();
    }

    /**
     * Unlike clearAction, this leaves the processor untouched. It only empties the views and
     * points the field at a brand-new empty check.
     */
    private void clearView() {
        if (checkManager != null) {
            checkManager.clear();
        }

        if (operationType == OperationType.PAYMENT) {
            check = new PaymentCheck();
            totalSumLabel.setText("К ОПЛАТЕ");
        } else {
            check = new RefundCheck();
            totalSumLabel.setText("К ВОЗВРАТУ");
        }

        totalSumVal.setText(AmountUtils.format(0L));

        if (verticalScrollPane != null) { verticalScrollPane.setScrollPosition(0); }
    }

    private void removeItemProperties() {
        EditItemPropertiesActivity.remove();
    }

    /**
     * Focuses one item. If the manager already has a view for it, that view is refreshed, expanded
     * and scrolled into view. Otherwise a new view is added.
     */
    private void showCheck(CheckItem checkItem) {
        int position = checkManager.find(checkItem);

        if (position >= 0) {
            CheckListItemController checkListItemController =
                    (CheckListItemController) checkManager
                            .getFragments()
                            .get(position)
                            .getController();

            checkListItemController.refresh(checkItem);

            // All items are collapsed only when the target is collapsed, so expanding it leaves
            // just that one item open.
            if (checkListItemController.isCollapsed()) {
                checkManager.collapseAll();
            }

            checkListItemController.expand();

            // The 100 ms delay lets layout catch up before scrolling; the callback is moved to the
            // FX thread.
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(
                    t -> verticalScrollPane.scrollToEnd()
            );
        } else {
            checkManager.add(checkItem);
        }
    }

    /**
     * Rebuilds every item view from the processor's current items, then refreshes the total. When
     * the manager is null, only the total is refreshed.
     */
    private void showCheck() {
        if (checkManager != null) {
            checkManager.clear();

            List<CheckItem> checkItemList = paymentProcessor.getCheck().getCheckItems();

            // The iterator starts past the last element, so for items A, B, C the manager receives
            // C, then B, then A.
            ListIterator<CheckItem> li = checkItemList.listIterator(checkItemList.size());

            while (li.hasPrevious()) {
                checkManager.add(li.previous());
            }
        }

        refreshTotalSum();
    }

    /**
     * The view is looked up by the old item first, because the edited item may no longer match the
     * view it came from. The new item is tried next. If neither is found (find returns -1), a new
     * view is added; otherwise the view at that position is replaced.
     */
    private void updateCheckItemProperties(CheckItem oldCheckItem, CheckItem checkItem) {
        int position = checkManager.find(oldCheckItem);
        if (position == -1) {
            position = checkManager.find(checkItem);
        }

        if (position == -1) {
            checkManager.add(checkItem);
        } else {
            checkManager.update(position, checkItem);
        }
    }

    private void resetTotalSum() {
        totalSumVal.setText(AmountUtils.format(0L));
    }

    /**
     * The total always comes from the processor, never from the check field.
     */
    private void refreshTotalSum() {
        totalSumVal.setText(AmountUtils.format(getTotalSum()));
    }

    public void type1PaymentAction() {
        paymentAction(paymentType1);
    }

    /**
     * paymentType2 may be null when only one payment type is configured. Its button is hidden in
     * that case.
     */
    public void type2PaymentAction() {
        paymentAction(paymentType2);
    }

    /**
     * Nothing happens unless the manager exists, the total is above zero and at least one item
     * view is present. Items are collapsed before any dialog or payment step.
     */
    private void paymentAction(PaymentType paymentType) {
        if (checkManager == null || getTotalSum() <= 0 || checkManager.getItems().isEmpty()) {
            return;
        }

        checkManager.collapseAll();
        try {
            // getInstance2 may throw CashRegisterException, which is handled below. A null result
            // means no register, and the offered dialog retries this same method with the same
            // payment type.
            if (CashRegisterHolder.getInstance2() != null) {
                // An open shift starts the payment at once. An over-long shift or a closed shift
                // asks first, and any other status does nothing.
                switch (ShiftUtils.getShiftStatus(ShiftsDao.getInstance().getCurrentShift(), null, false)) {
                    case SHIFT_IS_OPEN:
                        startPayment(paymentType);
                        break;
                    case SHIFT_DURATION_OVER:
                        showShiftDurationOverDialog(paymentType, false);
                        break;
                    case SHIFT_IS_CLOSED:
                        showShiftClosedDialog(paymentType, false);
                        break;
                    default:
                        break;
                }
            } else {
                showDialog(AlertUtils.cashRegisterDisconnectedDialog(bundle -> paymentAction(paymentType)));
            }
        } catch (CashRegisterException e) {
            LOG.error("Can't get cash register instance", e);
            // Either no-paper error offers to continue printing. Any other register error goes to
            // the connection-error handling.
            if (e.isNoPaperError() || e.isNoPaper2Error()) {
                showNoPaperError();
            } else {
                connectionErrorKKTCatcher(e);
            }
        }
    }

    /**
     * When the driver is missing, the exception message is used as a format string filled with the
     * JVM data-model value and a path suffix. For example, on a JVM reporting 32 the suffix is "
     * (86)\", and on any other value it is "\".
     */
    private void connectionErrorKKTCatcher(CashRegisterException e) {
        if (e.code == CashRegisterException.DRIVER_NOT_FOUND) {
            String bitMode = System.getProperty("sun.arch.data.model");
            String errorMessage = String.format(Locale.getDefault(), e.getMessage(), bitMode, Integer.parseInt(bitMode) == 32 ? " (86)\\" : "\\");
            showDialog(new Dialog.Builder()
                    .setTitle("СОЕДИНЕНИЕ С ККТ ОТСУТСТВУЕТ")
                    .setBody(errorMessage)
                    .setPositiveBtn("OK", null)
                    .build());
        } else {
            showKKTExceptionCatcher(e);
        }
    }

    private void showNoPaperError() {
        showDialog(new Dialog.Builder()
                .setTitle("Закончилась кассовая лента")
                .setBody("Вставьте новую ленту и нажмите ПРОДОЛЖИТЬ ПЕЧАТЬ")
                .setNegativeBtn("ОТМЕНА", null)
                .setPositiveBtn("ПРОДОЛЖИТЬ ПЕЧАТЬ", result -> continuePrinting())
                .build());
    }

    private void showKKTExceptionCatcher(Throwable ex) {
        showDialog(new Dialog.Builder()
                .setTitle("Ошибка ККТ")
                .setBody(ex.getMessage())
                .setPositiveBtn("OK", null)
                .build());
    }

    /**
     * Resumes printing after new paper is inserted. A failure of the first continuePrinting call
     * is only logged, then after a 300 ms pause the call is repeated. Only when the second call
     * succeeds is a shift opened and, if that returns true, a ShiftUpdateEvent posted.
     */
    private void continuePrinting() {
        try {
            try {
                CashRegisterHolder.getInstance2().continuePrinting();
            } catch (CashRegisterException ex) {
                LOG.error(ex.getMessage());
            }
            Thread.sleep(300);
            CashRegisterHolder.getInstance2().continuePrinting();

            // blockingGet holds the calling thread until the shift-open Single completes.
            if (ShiftUtils.openShift(false).blockingGet()) {
                getBus().post(new ShiftUpdateEvent());
            }
        } catch (CashRegisterException | InterruptedException ex) {
            // A no-paper or waiting-to-continue register error shows the paper dialog again. An
            // InterruptedException matches neither branch and ends the method quietly.
            if (ex instanceof CashRegisterException &&
                    (((CashRegisterException) ex).isNoPaper2Error() ||
                            ((CashRegisterException) ex).isNoPaperError() ||
                            ((CashRegisterException) ex).isWaitingforThePrintCommandToContinue())) {
                showNoPaperError();
                LOG.error(ex.getMessage());
            }

            // Register code 114 gets the same shift-open attempt and ShiftUpdateEvent as the
            // success path.
            if (ex instanceof CashRegisterException && ((CashRegisterException) ex).code == 114) {
                if (ShiftUtils.openShift(false).blockingGet()) {
                    getBus().post(new ShiftUpdateEvent());
                }
            }
        }
    }

    private void showCashRegisterDisconnectedError() {
        showDialog(new Dialog.Builder()
                .setTitle("СОЕДИНЕНИЕ С ККТ ОТСУТСТВУЕТ")
                .setBody("Нет связи с ККТ. Выполнение операции в данный момент невозможно")
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {
                })
                .build()
        );
    }

    /**
     * Same gate and shift handling as paymentAction, but every path that proceeds ends in a
     * mixed-payment event instead of a single payment. The retry callback reruns this method.
     */
    public void mixedPaymentAction() {
        if (checkManager == null || getTotalSum() <= 0 || checkManager.getItems().isEmpty()) {
            return;
        }

        checkManager.collapseAll();
        try {
            if (CashRegisterHolder.getInstance2() != null) {
                switch (ShiftUtils.getShiftStatus(ShiftsDao.getInstance().getCurrentShift(), null, false)) {
                    case SHIFT_IS_OPEN:
                        showMixedPayment();
                        break;
                    case SHIFT_DURATION_OVER:
                        showShiftDurationOverDialog(null, true);
                        break;
                    case SHIFT_IS_CLOSED:
                        showShiftClosedDialog(null, true);
                        break;
                    default:
                        break;
                }
            } else {
                showDialog(AlertUtils.cashRegisterDisconnectedDialog(bundle -> mixedPaymentAction()));
            }
        } catch (CashRegisterException e) {
            LOG.error("Can't get cash register instance", e);
            // A no-paper error offers to continue printing. Anything else goes to the
            // connection-error handling.
            if (e.isNoPaperError()) {
                showNoPaperError();
            } else {
                connectionErrorKKTCatcher(e);
            }
        }
    }

    /**
     * Hands the processor's current check to whichever screen handles mixed payment.
     */
    private void showMixedPayment() {
        getBus().post(new MixedPaymentEvent(
                PaymentEvent.UiStep.MAKE_PAYMENT, paymentProcessor.getCheck()));
    }

    /**
     * The positive button closes and reopens the shift and then resumes the payment that was
     * interrupted. For a mixed payment, paymentType is null and isMixed is true.
     */
    private void showShiftDurationOverDialog(PaymentType paymentType, boolean isMixed) {
        showDialog(new Dialog.Builder()
                .setTitle("СМЕНА ДЛИТСЯ БОЛЕЕ 24 ЧАСОВ")
                .setBody("Текущая смена превысила 24 часа, для продолжения работы будет закрыта смена, распечатан Z-отчет и открыта новая смена")
                .setNegativeBtn("ОТМЕНА", null)
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> reopenShift(paymentType, isMixed))
                .build());
    }

    private void showShiftClosedDialog(PaymentType paymentType, boolean isMixed) {
        showDialog(new Dialog.Builder()
                .setTitle("СМЕНА ЗАКРЫТА")
                .setBody("Для продолжения работы будет открыта новая смена")
                .setNegativeBtn("ОТМЕНА", null)
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> openShift(paymentType, isMixed))
                .build());
    }

    /**
     * Closing and opening the shift run on the io scheduler, and the result is handled on the FX
     * thread. A failed close becomes an IllegalStateException, so openShift is never called after
     * it. A true result resumes the payment, while false only hides the progress indicator.
     */
    private void reopenShift(PaymentType paymentType, boolean isMixed) {
        showProgress("Печатается чек");
        watch(ShiftUtils.closeShift(null, false)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(res -> {
                    if (res) {
                        return ShiftUtils.openShift(false);
                    } else {
                        return Single.error(new IllegalStateException("Не удалось закрыть сессию"));
                    }
                })
                .observeOn(JavaFxScheduler.platform())
                .subscribe(res -> {
                    if (res) {
                        if (isMixed) {
                            showMixedPayment();
                        } else {
                            startPayment(paymentType);
                        }
                    }
                    hideProgress();
                }, throwable -> {
                    hideProgress();
                    // A Shtrih no-paper or waiting-to-continue error shows the paper dialog. Other
                    // Shtrih errors are only logged, and non-Shtrih errors are logged and shown in
                    // a dialog.
                    if (throwable instanceof ShtrihCashRegisterExeption) {
                        ShtrihCashRegisterExeption shtrihCashRegisterExeption = (ShtrihCashRegisterExeption) throwable;
                        if (shtrihCashRegisterExeption.isWaitingforThePrintCommandToContinue() || shtrihCashRegisterExeption.isNoPaperError()) {
                            showNoPaperError();
                        } else {
                            LOG.error("Failed to start payment", throwable);
                        }
                    } else {
                        LOG.error("Failed to start payment", throwable);
                        showKKTExceptionCatcher(throwable);
                    }
                }));
    }

    /**
     * Same flow as reopenShift but without closing first. The payment resumes only when opening
     * reports true, and errors are sorted the same way.
     */
    private void openShift(PaymentType paymentType, boolean isMixed) {
        showProgress("Печатается чек");
        watch(ShiftUtils.openShift(false)
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.platform())
                .subscribe(res -> {
                    if (res) {
                        if (isMixed) {
                            showMixedPayment();
                        } else {
                            startPayment(paymentType);
                        }
                    }
                    hideProgress();
                }, throwable -> {
                    hideProgress();
                    if (throwable instanceof ShtrihCashRegisterExeption) {
                        ShtrihCashRegisterExeption shtrihCashRegisterExeption = (ShtrihCashRegisterExeption) throwable;
                        if (shtrihCashRegisterExeption.isWaitingforThePrintCommandToContinue() || shtrihCashRegisterExeption.isNoPaperError()) {
                            showNoPaperError();
                        } else {
                            LOG.error("Failed to print receipt", throwable);
                        }
                    } else {
                        LOG.error("Failed to print receipt", throwable);
                        showKKTExceptionCatcher(throwable);
                    }
                })
        );
    }

    /**
     * The payment type may be null on this path. The event is pre-filled with the processor's full
     * total as the income, so a single payment starts at the exact amount due.
     */
    private void startPayment(@Nullable PaymentType paymentType) {
        PaymentTypeValue paymentTypeValue = PaymentTypeValue.fromPaymentType(paymentType);
        SinglePaymentEvent singlePaymentEvent = new SinglePaymentEvent(
                PaymentEvent.UiStep.MAKE_PAYMENT,
                paymentTypeValue,
                paymentProcessor.getCheck());
        long maxSum = paymentProcessor.getTotalSum();
        singlePaymentEvent.setIncome(maxSum);
        getBus().post(singlePaymentEvent);
    }

    /**
     * Applies an item change to the processor first and then updates the views. UPDATE always
     * forces a full rebuild. REMOVE and CREATE focus the matching item if it is still in the
     * processor's check. A tax-mode mismatch shows a dialog, and the total is still refreshed
     * afterwards.
     */
    private void updateCheckItem(CheckItemUpdateEvent event) {
        boolean showActualCheck = false;

        try {
            switch (event.type) {
                case REMOVE:
                    paymentProcessor.removeCheckItem(event.checkItem);
                    removeItemProperties();
                    break;

                case CREATE:
                    paymentProcessor.createCheckItem(event.checkItem);
                    // CREATE also rebinds the check field to the processor's check and redraws
                    // before the common step below.
                    setCheck(paymentProcessor.getCheck());

                    break;

                case UPDATE:
                    // In payment mode, only the quantity of the source item is changed. In refund
                    // mode, the item is passed as both old and new to updateCheckItem.
                    if (operationType == OperationType.PAYMENT) {
                        paymentProcessor.updateCheckItemQuantity(event.getSourceCheckItem(), event.checkItem.getQuantity());
                        showActualCheck = true;
                    } else {
                        paymentProcessor.updateCheckItem(event.checkItem, event.checkItem);
                        showActualCheck = true;
                    }

                    break;

                case UPDATE_PROPERTIES:
                    paymentProcessor.updateCheckItem(event.oldCheckItem, event.checkItem);
                    updateCheckItemProperties(event.oldCheckItem, event.checkItem);

                    // Returns early: the single view was already patched, so neither the full
                    // redraw nor the total refresh below runs for property edits.
                    return;

                default:
                    break;
            }

            // Items are matched by equals against the event's item. When no equal item is left in
            // the processor's check, the whole list is rebuilt instead.
            if (showActualCheck) {
                showCheck();
            } else {
                Optional<CheckItem> checkItemOptional = paymentProcessor
                        .getCheck()
                        .getCheckItems()
                        .stream()
                        .filter(checkItem -> checkItem.equals(event.checkItem))
                        .findAny();

                if (checkItemOptional.isPresent()) {
                    showCheck(checkItemOptional.get());
                } else {
                    showCheck();
                }
            }
        } catch (InvalidTaxModeException e) {
            showTaxSystemError(e);
            LOG.error(e.getMessage());
        }

        refreshTotalSum();
    }

    /**
     * The message names the item's tax-system title and the check's tax-system title.
     */
    private void showTaxSystemError(InvalidTaxModeException error) {
        String message = String.format(
                Locale.getDefault(),
                "СНО товара (%1$s) не соответствует СНО чека (%2$s). Отложите товар, пробейте его в другом чеке.",
                error.itemTaxSystem.title,
                error.checkTaxSystem.title);

        showDialog(new Dialog.Builder()
                .setTitle("Внимание")
                .setBody(message)
                .setPositiveBtn("\u041e\u041a", null)
                .build());
    }

    private long getTotalSum() {
        return paymentProcessor.getTotalSum();
    }

    /**
     * The manager clears its views and is then dropped. Later calls that check for null skip any
     * list work.
     */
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

    public void showPendingCheck() {
        getBus().post(UserActionEventEnum.OPEN_PENDING_CHECK);
    }

    /**
     * The extra button shows for two or more active types. With none, both quick buttons hide and
     * paymentType1 and paymentType2 keep their old values. Types flagged as displayed win, in list
     * order. For example, with A not flagged and B and C flagged, B and C are chosen. If only B is
     * flagged, the second button hides. With no flagged types, the list is sorted by priority.
     */
    private void configurePaymentButtons(List<PaymentType> paymentTypes) {
        extraPayBtn.visibleProperty().set(isExtraPaymentVisible(paymentTypes));

        if (paymentTypes.isEmpty()) {
            type1PayBtn.visibleProperty().setValue(false);
            type2PayBtn.visibleProperty().setValue(false);
            return;
        }

        PaymentType first;
        PaymentType second;

        List<PaymentType> displayed = getDisplayedPaymentTypes(paymentTypes);
        if (!displayed.isEmpty()) {
            first = getDisplayedPaymentType(displayed, false);
            second = getDisplayedPaymentType(displayed, true);
        } else {
            // Collections.sort reorders the list returned by the DAO in place.
            sortByPriority(paymentTypes);
            // The list is not empty here, so the first element always exists.
            first = getByPriority(paymentTypes, false);
            second = getByPriority(paymentTypes, true);
        }

        configurePaymentButtons(first, second);
    }

    /**
     * Returns the first element for the first slot. The second slot gets the next element, or null
     * when the list has only one.
     */
    private PaymentType getByPriority(List<PaymentType> paymentTypes, boolean isSecond) {
        if (!isSecond) {
            return paymentTypes.get(0);
        } else {
            if (paymentTypes.size() > 1) {
                return paymentTypes.get(1);
            }
        }
        return null;
    }

    private void sortByPriority(List<PaymentType> paymentTypes) {
        Collections.sort(paymentTypes, new PaymentType.PriorityComparator());
    }

    /**
     * first must be non-null, and its button is always made visible. A null second hides the
     * second button.
     */
    private void configurePaymentButtons(@NotNull PaymentType first, @Nullable PaymentType second) {
        paymentType1 = first;
        paymentType2 = second;
        type1PayBtn.visibleProperty().setValue(true);
        type1PayName.setText(PaymentTypeUtils.getPaymentTypeName(first));
        PaymentTypeUtils.setPaymentIconClass(type1PayIcon, first);

        if (second != null) {
            type2PayBtn.visibleProperty().setValue(true);
            type2PayName.setText(PaymentTypeUtils.getPaymentTypeName(second));
            PaymentTypeUtils.setPaymentIconClass(type2PayIcon, second);
        } else {
            type2PayBtn.visibleProperty().setValue(false);
        }
    }

    /**
     * Same selection rule as getByPriority, applied to the list of displayed types.
     */
    private PaymentType getDisplayedPaymentType(List<PaymentType> displayed, boolean isSecond) {
        if (!isSecond) {
            return displayed.get(0);
        } else {
            if (displayed.size() > 1) {
                return displayed.get(1);
            }
        }
        return null;
    }

    /**
     * Keeps every type whose displayed flag is above zero, in the original order. The result may
     * be empty.
     */
    private List<PaymentType> getDisplayedPaymentTypes(List<PaymentType> paymentTypes) {
        List<PaymentType> displayed = new ArrayList<>();
        for (PaymentType type : paymentTypes) {
            if (type.getIsDisplayed() > 0) {
                displayed.add(type);
            }
        }
        return displayed;
    }

    /**
     * True for two or more active types. For example, a list of three types shows the extra
     * button, and a list of one hides it.
     */
    private boolean isExtraPaymentVisible(List<PaymentType> paymentTypes) {
        return paymentTypes.size() >= 2;
    }
}

/*
 * Lets the cashier type a price on a keypad and adds one check item at that amount, linked to the
 * configured free SKU and free item. Key presses from a shared keyboard stream are combined with
 * inputResult and shown formatted in the cash field. This happens only while no keyboard-lock
 * event is active, the root activity is first in the activity stack, and the fragment stack
 * contains neither the package-input nor the check-sending fragment. onAddToCheck reads the shown
 * text back as hundredths, posts a CREATE update on the bus and clears the input.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javafx.fxml.FXML;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.data.processor.payment.CheckItemFactory;
import ru.zalnera.cashregister.commons.data.processor.payment.DbCheckItemFactory;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.commons.utils.Strings;
import ru.zalnera.cashregister.domain.util.RxKeyboard;
import ru.zalnera.cashregister.domain.util.ViewUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.CheckItemUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.KeyboardInputLockEvent;
import ru.zalnera.cashregister.ui.widget.controls.NumpadPane;
import ru.zalnera.cashregister.ui.widget.controls.textFields.EntryCashTextField;
import ru.zalnera.cashregister.utils.PlainUtils;

/**
 * <p>Фрагмент для ручного ввода цены. Пользователь вводит цену, создаётся
 * позиция чека со свободной ценой и сразу же добавляется в чек</p>
 */
public class ManualInputFragController extends Controller {

    private static final Logger LOG = LoggerFactory.getLogger(ManualInputFragController.class);
    /**
     * Parses the shown amount with Russian locale rules for the decimal separator.
     */
    private static final NumberFormat NF = NumberFormat.getInstance(new Locale("ru", "RU"));

    @FXML
    private EntryCashTextField tfEntryCash;
    @FXML
    private NumpadPane numpad;

    /**
     * Raw accumulated input, used as the base for the next key press and cleared after an item is
     * added.
     */
    private String inputResult = "";
    private final CheckItemFactory itemFactory;
    /**
     * Set by KeyboardInputLockEvent; while true, key presses are discarded and inputResult stays
     * unchanged.
     */
    private boolean isKeyBoardInputLock = false;

    public ManualInputFragController() {
        itemFactory = new DbCheckItemFactory(SkuDao.getInstance(), TaxGroupsDao.getInstance());
    }

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        LOG.debug("onCreate");

        watch(getBus().toObservable(KeyboardInputLockEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(e -> isKeyBoardInputLock = e.isLock()));

        // Each key is combined with the previous inputResult, passing 2 to getAccumulated. The
        // lock filter runs after that mapping, so while locked the result is computed but dropped.
        watch(RxKeyboard.getInstance().getKey()
                .observeOn(JavaFxScheduler.platform())
                .map(key -> ViewUtils.getAccumulated(inputResult, key, 2))
                .filter(s -> !isKeyBoardInputLock)
                .subscribe(s -> {
                    LOG.debug("Input string {}", s);
                    if (isTextInputAllowed()) {
                        // A non-empty result is converted to a long and shown in formatted form;
                        // an empty one clears the field.
                        if (!Strings.isEmpty(s)) {
                            tfEntryCash.setText(
                                    AmountUtils.format(AmountUtils.convertToLong(s), true, false));
                        } else {
                            tfEntryCash.setText(s);
                        }
                        inputResult = s;
                    }
                }));
    }

    public void onAddToCheck() {
        // Spaces are removed so that formatted grouping does not break the number parsing.
        final String text = tfEntryCash
                .getText()
                .replace(" ", "");

        if (PlainUtils.isEmpty(text)) return;

        long amount = 0;
        // Converts to hundredths, so "12,50" becomes 12.5 and then 1250. A parse failure is only
        // logged and leaves the amount at 0, so nothing is added.
        try {
            amount = Math.round(NF.parse(text).doubleValue() * 100);
        } catch (ParseException e) {
            LOG.error("Can't parse number {}", text);
        }

        // A zero or negative amount adds nothing and leaves the field as it is.
        if (amount > 0) {
            inputResult = "";
            tfEntryCash.clear();

            // The free SKU is priced at the entered amount with quantity 1 and the given unit
            // string; the free item is attached afterwards, before the CREATE event is posted.
            CheckItem checkItem = itemFactory.getCheckItem(
                    SkuDao.getInstance().getFreeControlSku(),
                    amount,
                    "\u0448\u0442",
                    new BigDecimal(1));
            checkItem.setItem(ItemsDao.getInstance().getFreeControlItem());
            getBus().post(new CheckItemUpdateEvent(CheckItemUpdateEvent.UpdateType.CREATE, checkItem));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.debug("onDestroy");
        numpad.onDestroyView();
    }

    @Override
    public void onShow() {
        super.onShow();
        LOG.debug("onShow");
    }

    /**
     * @return {@code true}, если первой в стеке активностей находится корневая активность
     */
    private boolean isPaymentActivityOnTop() {
        return "root".equalsIgnoreCase(getFragmentManager().getActivityStack().getFirst());
    }

    /**
     * Input is allowed unless the fragment stack string contains the package-input or
     * check-sending fragment name; a null stack also allows it.
     */
    private boolean isOnlyTextInputFragment() {
        final String fragmentStack = getFragmentManager().getStack();

        if ((fragmentStack != null) && fragmentStack.contains("frag_package_input"))
            return false;
        else if ((fragmentStack != null) && fragmentStack.contains("frag_checksending")) {
            return false;
        }
        return true;
    }

    private boolean isTextInputAllowed() {
        return isPaymentActivityOnTop() && isOnlyTextInputFragment();
    }
}

/*
 * Runs the refund screen. It puts a refund-type form on the left and a refund check on the right,
 * turns keyboard-wedge barcode scans into check items, and slides the payment, printing and result
 * panes in and out as PaymentEvent steps arrive on the bus. Scanned or picked items go through
 * onItemSelected, then an optional marking scan, a SKU choice and optional free-price or package
 * input, and end with a posted CheckItemUpdateEvent CREATE. The enableForBarCode flag gates
 * scanning: payment, search-keyboard, price and user-form panes switch it off, and closing them
 * switches it back on. The isAnimating and isTranslated flags keep slide animations in order, so
 * slide requests that arrive during a running slide are ignored.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.data.processor.payment.CheckItemFactory;
import ru.zalnera.cashregister.commons.data.processor.payment.DbCheckItemFactory;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessor;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingDataParser;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingParser;
import ru.zalnera.cashregister.commons.kkt.model.MarkingData;
import ru.zalnera.cashregister.commons.repo.local.cache.alco.AlcoItemsManager;
import ru.zalnera.cashregister.commons.repo.local.db.dao.BarCodesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuBarcodeConnectionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.BarCode;
import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.utils.BarcodeScannerUtil;
import ru.zalnera.cashregister.domain.util.RxKeyboard;
import ru.zalnera.cashregister.domain.util.RxUtil;
import ru.zalnera.cashregister.domain.util.Transliterator;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.BarcodeEvent;
import ru.zalnera.cashregister.ui.bus.event.CheckItemEdit;
import ru.zalnera.cashregister.ui.bus.event.CheckItemUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.CheckSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.CheckUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.ItemSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.KeyboardInputLockEvent;
import ru.zalnera.cashregister.ui.bus.event.MixedPaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.PropertyEditEvent;
import ru.zalnera.cashregister.ui.bus.event.ShowCalendarEvent;
import ru.zalnera.cashregister.ui.bus.event.ShowNumpadEvent;
import ru.zalnera.cashregister.ui.bus.event.SinglePaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.UserActionEventEnum;
import ru.zalnera.cashregister.ui.controller.catalog.FreePriceInputFragController;
import ru.zalnera.cashregister.ui.controller.catalog.SkuInputFragController;
import ru.zalnera.cashregister.ui.controller.check.CheckFragController;
import ru.zalnera.cashregister.ui.controller.main.MainScrState;
import ru.zalnera.cashregister.ui.controller.refund.RefundTypeFragController;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.controls.ArcMenuButton;
import ru.zalnera.cashregister.ui.widget.controls.notification.ErrorNotification;
import ru.zalnera.cashregister.ui.widget.controls.notification.Notification;
import ru.zalnera.cashregister.ui.widget.controls.notification.NotificationPane;

public class RefundActivity extends Activity {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Distance, in JavaFX pixels, that the front and payment containers slide. The payment-pane
     * methods compare translateX with -TRANSLATE to tell whether the payment container has already
     * slid away.
     */
    private static final int TRANSLATE = 600;
    /**
     * Length of each slide. showPayment also uses it as a start delay, so that slide ends about
     * 300 ms after it is requested.
     */
    private static final Duration ANIM_DURATION = Duration.millis(150);

    /**
     * Used on the io thread of the scan pipeline to parse a scanned string as marking data and
     * pull out its GTIN.
     */
    private final MarkingParser markParser = new MarkingDataParser();

    /**
     * True while a TranslateTransition started here is running. The show methods and showCatalog
     * return early while it is set, so a second slide never overlaps the first.
     */
    private boolean isAnimating = false;
    /**
     * True once the front container has slid left by TRANSLATE. showPayment skips a second left
     * slide while it is set, and showCatalog clears it after sliding back.
     */
    private boolean isTranslated = false;

    /**
     * Names of plain bus events that open and close the property search fragment in the payment
     * container.
     */
    public static final String OPEN_SEARCH_FRAME_EVENT = "openSearch";
    public static final String CLOSE_SEARCH_FRAME_EVENT = "closeSearch";

    private NotificationPane notificationPane;
    private Pane frontContainer;
    private Pane disableContainer;
    private Pane paymentContainer;
    private Pane printingContainer;
    private Pane rightContainer;
    private Pane leftContainer;
    private ArcMenuButton menuBtn;
    private Pane keyboardContainer;

    /**
     * Its controller decides whether scans are handled (they are skipped in check mode), and it is
     * reset when a payment finishes.
     */
    private Fragment refundTypeFragment;
    private Fragment checkFragment;
    private Fragment paymentCheckFragment;
    private Fragment checkPrintingFragment;
    private Fragment successCheckFragment;
    private Fragment errorCheckFragment;
    private Fragment tutorialFragment;
    private Fragment numpadFragment;
    private Fragment calendarFragment;
    private Fragment searchKeyboardFragment;
    private Fragment keyboardFragment;
    private Fragment skuInputFragment;
    private Fragment searchFragment;
    private Fragment packageInputFragment;
    private Fragment printSecondSlipFragment;

    /**
     * Decides which items go through the EGAIS path in onItemSelected.
     */
    private final AlcoItemsManager alcoItemsManager = AlcoItemsManager.INSTANCE;

    /**
     * Builds CheckItems from a SKU and a price, taking tax data from TaxGroupsDao.
     */
    private final CheckItemFactory itemFactory;

    /**
     * Written on the FX thread and by ActivityManager changes, and read by the scan subscriber on
     * an io thread; scans are handled only while it is true.
     */
    private boolean enableForBarCode;

    /**
     * One notification instance is reused; showError replaces its body text on each call.
     */
    private final Notification errorNotification = new ErrorNotification();

    /**
     * Instances are made through show(), which also starts the activity lifecycle.
     */
    protected RefundActivity(StackPane parentPane) {

        super(parentPane);
        this.itemFactory = new DbCheckItemFactory(SkuDao.getInstance(), TaxGroupsDao.getInstance());
    }

    /**
     * Builds the activity on the given container and hands it to performCreate.
     */
    public static void show(StackPane container) {

        new RefundActivity(container).performCreate();
    }

    /**
     * Looks nodes up by id, so the lookups must come after super.onShow() has shown the layout.
     * Then it adds the two starting fragments and subscribes to bus, keyboard and timer streams;
     * each subscription is handed to watch.
     */
    @Override
    public void onShow() {

        super.onShow();

        // The cast assumes the layout's root node, with id root, is a NotificationPane; showError
        // relies on it.
        notificationPane = (NotificationPane) findNodeById("root");
        frontContainer = (Pane) findNodeById("frontContainer");
        disableContainer = (Pane) findNodeById("disableContainer");
        paymentContainer = (Pane) findNodeById("paymentContainer");
        printingContainer = (Pane) findNodeById("printingContainer");
        rightContainer = (Pane) findNodeById("rightContainer");
        leftContainer = (Pane) findNodeById("leftContainer");
        menuBtn = (ArcMenuButton) findNodeById("menuBtn");
        keyboardContainer = (Pane) findNodeById("keyboardContainer");

        // Load refund type fragment
        this.refundTypeFragment = getFragmentManager()
                .add(new Fragment(leftContainer, "fxml/refund/frag_refund_type")
                        .putExtras(getExtra()));

        // Add check fragment
        this.checkFragment = getFragmentManager()
                .add(new Fragment(rightContainer, "frag_check")
                        .putExtras(new Bundle()
                                .putSerializable("OPERATION_TYPE", OperationType.REFUND)), false);


        // Show tutorial on startup
        showTutorial();

        // Only the OPEN_SENDING_SETTINGS action opens the user-forms pane; other values of the
        // enum are filtered out.
        this.watch(
                getBus().toObservable(UserActionEventEnum.class)
                        .filter(event -> event == UserActionEventEnum.OPEN_SENDING_SETTINGS)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(this::showUserForms));

        // The three payment event types are each subscribed separately and all go to handlePayment
        // on the FX thread.
        this.watch(
                getBus().toObservable(PaymentEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(this::handlePayment));

        this.watch(
                getBus().toObservable(SinglePaymentEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(this::handlePayment));

        this.watch(
                getBus().toObservable(MixedPaymentEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(this::handlePayment));

        // An edit request for a check item opens the package input in UPDATE mode; any error in
        // this stream is rethrown as a RuntimeException.
        this.watch(
                getBus().toObservable(CheckItemEdit.class)
                        .map(checkItemEdit -> checkItemEdit.checkItem)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(this::updatePackageItem, e -> {
                            throw new RuntimeException(e);
                        }));

        // The payload of dismissTutorial is ignored; any emission removes the tutorial.
        this.watch(
                getBus().toPlainObservable("dismissTutorial")
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(payment -> clearTutorial()));

        // Selecting a check clears the tutorial, numpad and calendar from the right pane.
        this.watch(
                getBus().toObservable(CheckSelectEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(checkSelectEvent -> clearRightPane()));

        // The numpad replaces whatever optional fragment was in the right pane, so at most one of
        // them is shown at a time.
        this.watch(
                getBus().toObservable(ShowNumpadEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(event -> {

                            clearRightPane();
                            showNumpad(event);
                        }));

        this.watch(
                getBus().toObservable(ShowCalendarEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(event -> {

                            clearRightPane();
                            showCalendar(event);
                        }));

        // Items picked from the catalog carry no marking code, so onItemSelected gets a null
        // marker and may ask for a marking scan.
        this.watch(
                getBus().toObservable(ItemSelectEvent.class)
                        .map(itemSelectEvent -> itemSelectEvent.item)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(item -> {

                            clearRightPane();
                            onItemSelected(item, null);
                        }));

        this.menuBtn.setOnAction(event -> MenuActivity.show(this, MainScrState.REFUND));

        // Scanning starts enabled; later panes switch it off and back on.
        enableForBarCode(true);
        // Accumulates characters typed by the scanner. StringBuffer is synchronized, which matters
        // because keys are appended on the keyboard thread while the io thread reads and trims it.
        StringBuffer barcode = new StringBuffer();

        // Each key is transliterated and appended at once, but debounce emits only after 100 ms
        // without keys, so a whole scan is handled as one string. For example, a scanner typing 13
        // digits a few milliseconds apart yields one emission 100 ms after the last digit, with
        // all 13 digits in the buffer.
        this.watch(
                RxKeyboard.getInstance()
                        .getKey()
                        .map(Transliterator::getChar)
                        .doOnNext(barcode::append)
                        .debounce(100L, TimeUnit.MILLISECONDS)
                        .observeOn(Schedulers.io())
                        .filter(e -> isTextInputAllowed())
                        .subscribe(s -> {

                            // The controller is null until the refund-type fragment has loaded.
                            // Scans are ignored while it is missing, while scanning is disabled,
                            // or while the form is in check mode.
                            RefundTypeFragController controller = (RefundTypeFragController) refundTypeFragment.getController();
                            if (enableForBarCode && (controller != null) && !controller.isCheckMode()) {

                                // The buffer is trimmed only when its content passes isBarcode.
                                String result = barcode.toString();
                                if (BarcodeScannerUtil.isBarcode(result)) {
                                    // Only the characters read here are removed, so a scan that
                                    // began during the lookup below keeps its characters.
                                    barcode.delete(0, result.length());

                                    LOG.debug("Scanned barcode: " + result);

                                    // Item Barcode
                                    if (BarcodeScannerUtil.isItemBarcode(result)) {

                                        // Scanned barcode
                                        LOG.debug("Success item barcode: " + result);

                                        // Get item
                                        List<BarCode> barCodes = BarCodesDao.getInstance().findByBarcode(result);
                                        // Barcode rows are resolved to SKUs; only the first SKU's
                                        // item is used, even when several SKUs share the barcode.
                                        List<Sku> skuList = SkuBarcodeConnectionsDao.getInstance().getSkuListByBarcode(barCodes);

                                        // The subscriber runs on an io thread, so every dialog and
                                        // selection below is posted to the FX thread with
                                        // Platform.runLater.
                                        if (skuList.isEmpty()) {

                                            // ERROR: Item not found
                                            Platform.runLater(() -> showBarcodeNotFound(result));
                                        } else {

                                            // A hidden item is treated like a missing one, and the
                                            // cashier gets the same not-found dialog.
                                            Item item = skuList.get(0).getItem();
                                            if ((item != null) && item.isVisible()) {

                                                Platform.runLater(() -> onItemSelected(item, null));
                                            } else {

                                                // ERROR: Item hidden
                                                Platform.runLater(() -> showBarcodeNotFound(result));
                                            }
                                        }
                                    }
                                    // Possible marking data barcode
                                    else {

                                        // Any other barcode is treated as possible marking data;
                                        // parsing is approximate, and only a result with a GTIN
                                        // can lead to an item.
                                        MarkingData mark = this.markParser.parseApproximately(result);
                                        // GTIN code included
                                        if ((mark != null) && (mark.gtin != null)) {

                                            // Leading zeros are removed before lookup; for example
                                            // GTIN 04601234567890 is looked up as 4601234567890.
                                            String sanitizedGtin = StringUtils.stripStart(mark.gtin, "0");

                                            // The same mark scanned twice is refused with a dialog
                                            // and not added again.
                                            if (checkDuplicateItems(result)) {
                                                Platform.runLater(() -> showDuplicateItemDialog(result));
                                            } else {
                                                // Get item
                                                Item item = getItemByBarCode(sanitizedGtin);
                                                if ((item != null) && item.isVisible()) {

                                                    // The full scanned string is passed as the marker,
                                                    // so onItemSelected adds the item without asking for
                                                    // another marking scan.
                                                    Platform.runLater(() -> onItemSelected(item, result));
                                                } else {

                                                    // ERROR: Item not found
                                                    Platform.runLater(() -> showBarcodeNotFound(result));
                                                }
                                            }
                                        } else {

                                            // Error item barcode
                                            LOG.debug("Error item barcode: " + result);
                                            // Both a failed parse and a result without a GTIN show
                                            // the not-found dialog with the raw scanned string.
                                            Platform.runLater(() -> showBarcodeNotFound(result));
                                        }
                                    }
                                }
                            }
                        }));

        // On each activity change, scanning is on only if this activity is the current one, so
        // scans are not taken while another activity is on top.
        this.watch(
                ActivityManager.INSTANCE.getOnChangeProcessor()
                        .subscribe(op -> enableForBarCode(this.equals(ActivityManager.INSTANCE.getCurrent()))));

        // While the search keyboard is shown, the menu button is hidden and scanning is off
        // (addSearchKeyboard disables it).
        this.watch(
                getBus().toPlainObservable("showSearchKeyboard")
                        .subscribe(e -> {

                            addSearchKeyboard();
                            menuBtn.setVisible(false);
                        }));

        this.watch(
                getBus().toPlainObservable("hideSearchKeyboard")
                        .subscribe(e -> {

                            removeSearchKeyboard();
                            menuBtn.setVisible(true);
                        }));

        // App-wide keyboard requests show or hide the soft keyboard in keyboardContainer.
        this.watch(
                App.getKeyboardObservable()
                        .subscribe(event -> {
                            if (event.showKeyboard) {
                                showSoftKeyboard();
                            } else {
                                hideSoftKeyboard();
                            }
                        }));

        // Check KKT firmware and FFD version once a day after the given hour
        PreferencesHelper prefsHelper = PreferencesHelperProvider.get();

        // Firmware check: it continues only after 17:00 local time and only if the stored
        // firmware-notification date is not today. It then counts items with NDS 18 or 20 and asks
        // the register for NDS 20 support. The success handler logs the firmware version; failures
        // are logged at debug level.
        this.watch(
                Maybe.fromCallable(() -> {

                    LocalDateTime now = LocalDateTime.now();
                    // For example, at 18:30 the time test passes; at 16:59 it fails, the filter
                    // empties the Maybe and nothing further runs.
                    LocalDateTime seventeen = now.withHourOfDay(17).withMinuteOfHour(0);

                    // The stored date is written by the dialogs as LocalDate.now().toString() (ISO
                    // yyyy-MM-dd), the same format as now.toLocalDate().toString(), so plain
                    // string equality detects a notification already given today.
                    String lastNotificationDate = prefsHelper.getFirmwareUpdateNotificationDate();
                    return now.isAfter(seventeen)
                            && ((lastNotificationDate == null)
                            || !lastNotificationDate.equals(now.toLocalDate().toString()));
                })
                        .filter(isAfterSeventeen -> isAfterSeventeen)
                        .subscribeOn(Schedulers.computation())
                        .flatMap(isTimeConditionsMet -> Maybe.fromCallable(() ->
                                ItemsDao.getInstance().getItemsWithNds18Or20Count() > 0))
                        .flatMapSingle(hasNds18Or20Items -> Single.fromCallable(() ->
                                CashRegisterHolder.getInstance2().hasNds20Support()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(hasNds20Support ->
                                        LOG.info("FirmwareVersion " + CashRegisterHolder.getInstance2().getFirmwareVersion()),
                                error -> LOG.debug("Can't check KKT firmware version: {}", error.getMessage())));

        // FFD check: after 13:00, and only if the FFD notice was not confirmed today, it reads the
        // register's FFD version; a register on FFD 1.0 gets the update dialog.
        this.watch(
                Maybe.fromCallable(() -> {

                    LocalDateTime now = LocalDateTime.now();
                    LocalDateTime thirteen = now.withHourOfDay(13).withMinuteOfHour(0);

                    String lastNotificationDate = prefsHelper.getFfdUpdateNotificationDate();
                    return now.isAfter(thirteen)
                            && ((lastNotificationDate == null)
                            || !lastNotificationDate.equals(now.toLocalDate().toString()));
                })
                        .filter(isAfterThirteen -> isAfterThirteen)
                        .subscribeOn(Schedulers.computation())
                        .flatMapSingle(isTimeConditionsMet -> Single.fromCallable(() ->
                                CashRegisterHolder.getInstance2().getFfdVersion()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(currentVersion -> {
                                    // Pressing OK in the dialog stores today's date, so the check
                                    // stays quiet until the next day.
                                    if (currentVersion == FFD.FFD_10)
                                        showFfdUpdateDialog();
                                    LOG.debug("Current FFD version: {}", currentVersion);

                                },

                                error -> LOG.debug("Can't check FFD version: {}", error.getMessage())));

        // Each open event adds a new search fragment and overwrites the field; the close event
        // removes only the fragment held in that field.
        this.watch(
                getBus().toPlainObservable(OPEN_SEARCH_FRAME_EVENT).subscribe(event -> {
                    this.searchFragment = new Fragment(paymentContainer,
                            "frag_search_property");
                    getFragmentManager().add(searchFragment);
                })
        );

        this.watch(
                getBus().toPlainObservable(CLOSE_SEARCH_FRAME_EVENT).subscribe(event -> {
                    getFragmentManager().remove(searchFragment);
                    this.searchFragment = null;
                })
        );

        // Editing properties of a check item opens EditItemPropertiesActivity over the left
        // container.
        this.watch(
                getBus().toObservable(PropertyEditEvent.class)
                        .subscribe(event -> {
                            showPropertiesDialog(event.item);
                        })
        );
    }

    /**
     * Reads the check held by the shared PaymentProcessorHolder and returns true on the first item
     * whose alco barcode equals the scanned code. Items with a null alco barcode never match
     * because equals is called on markingCode. It is called on the io thread of the scan pipeline.
     */
    private boolean checkDuplicateItems(String markingCode) {

        List<CheckItem> checkItems = PaymentProcessorHolder.get().getCheck().getCheckItems();
        return checkItems.stream()
                .filter(item -> markingCode.equals(item.getAlcoBarcode()))
                .findFirst()
                .isPresent();
    }

    /**
     * Each call adds a new soft-keyboard fragment and keeps only the newest in keyboardFragment.
     */
    private void showSoftKeyboard() {
        this.keyboardFragment = getFragmentManager().add(
                new Fragment(keyboardContainer, "frag_soft_keyboard"));
        keyboardContainer.setVisible(true);
    }

    /**
     * Null-safe: hiding before any show only hides the container.
     */
    private void hideSoftKeyboard() {
        if (this.keyboardFragment != null)
            getFragmentManager().remove(this.keyboardFragment);
        keyboardContainer.setVisible(false);
    }

    /**
     * Scans are dropped while the fragment stack text mentions frag_checksending, the user-forms
     * fragment added by addUserForms. A null stack allows input.
     */
    private boolean isTextInputAllowed() {

        String fragmentStack = getFragmentManager().getStack();
        if ((fragmentStack != null) && fragmentStack.contains("frag_checksending"))
            return false;
        return true;
    }

    /**
     * Tells the cashier that the scanned string is not a barcode; OK has no action.
     */
    private void showBarcodeErrorDialog(String barcode) {

        showDialog(
                new Dialog.Builder()
                        .setTitle("Сканирование штрих-кода")
                        .setBody("Отсканированный код " + barcode
                                + " не является штрих-кодом. "
                                + "Проверьте, что вы сканируете "
                                + "штрих-код и повторите сканирование.")
                        .setPositiveBtn("ОК", null)
                        .build());
    }

    /**
     * NAYTI (find) posts a BarcodeEvent with the scanned code so that a manual search can start
     * from it; cancel does nothing.
     */
    private void showBarcodeNotFound(String barcode) {

        this.showDialog(
                new Dialog.Builder()
                        .setTitle("Поиск по штрихкоду")
                        .setBody("Товар со штрихкодом " + barcode + " не найден. Найти вручную")
                        .setNegativeBtn("ОТМЕНА", null)
                        .setPositiveBtn("НАЙТИ", bundle -> getBus().post(new BarcodeEvent(barcode)))
                        .build());
    }

    /**
     * Shown instead of adding the item when checkDuplicateItems finds the mark on the check
     * already.
     */
    private void showDuplicateItemDialog(String barcode) {

        showDialog(new Dialog.Builder()
                .setTitle("Повтор марки")
                .setBody("Отсканированный код уже внесен в чек ранее: " + barcode)
                .setPositiveBtn("ОК", null)
                .build());
    }

    /**
     * Confirming stores today's date under the firmware key, which the 17:00 check compares
     * against.
     */
    private void showFirmwareUpdateDialog() {

        this.showDialog(
                new Dialog.Builder()
                        .setTitle("Требуется обновление прошивки ККТ")
                        .setBody("С 1 января 2019 года по закону НДС 18% заменен на НДС 20%. "
                                + "Ваша касса должна быть обновлена для работы с НДС 20%. "
                                + "Обратитесь в сервисный центр.")
                        .setPositiveBtn("OK", bundle -> {

                            PreferencesHelper helper = PreferencesHelperProvider.get();
                            helper.setFirmwareUpdateNotificationDate(LocalDate.now().toString());
                        })
                        .build());
    }

    /**
     * Confirming stores today's date under the FFD key, which the 13:00 check compares against to
     * stay quiet for the rest of the day.
     */
    private void showFfdUpdateDialog() {

        this.showDialog(
                new Dialog.Builder()
                        .setTitle("Требуется обновление ФФД")
                        .setBody("С 1 января 2019 года по закону необходимо работать по ФФД 1.05. "
                                + "Ваша касса зарегистрирована по ФФД 1.0. "
                                + "Обратитесь в сервисный центр.")
                        .setPositiveBtn("OK", bundle -> {

                            PreferencesHelper helper = PreferencesHelperProvider.get();
                            helper.setFfdUpdateNotificationDate(LocalDate.now().toString());
                        })
                        .build());
    }

    /**
     * Returns the first SKU's item only when it exists and is visible; no SKU, a null item and a
     * hidden item all return null, which the caller shows as not found.
     */
    private Item getItemByBarCode(String barCode) {

        List<BarCode> barCodes = BarCodesDao.getInstance().findByBarcode(barCode);
        List<Sku> skuList = SkuBarcodeConnectionsDao.getInstance().getSkuListByBarcode(barCodes);

        if (skuList.isEmpty()) {
            return null;
        }

        Item item = skuList.get(0).getItem();
        if ((item != null) && item.isVisible()) {
            return skuList.get(0).getItem();
        }

        return null;
    }

    /**
     * Routes a selected item. EGAIS items always go through a marking scan. Other items are added
     * at once when a marker is given, or when the category does not ask for marking; otherwise the
     * cashier scans marking first, or is asked whether to. For example, a catalog pick in a
     * category with ALWAYS opens the scan activity, while the same item scanned as marking data is
     * added directly.
     */
    private void onItemSelected(Item item, String marker) {

        // Special case for Alco catalog
        if (this.alcoItemsManager.isEgais(item)) {

            // Check EGaIS connectivity
            if (!PreferencesHelperProvider.get().isUtmSettingsValid()) {

                // With invalid UTM settings only an error notification is shown and the item is
                // not added.
                showError("Нет связи с УТМ. Проверьте настройки ЕГАИС");
            }
            // EGaIS connection is ready
            else
                showAlcoBarcodeDialog(item);
        } else {

            // Re-reads the category from the database by id; a null category means no marking is
            // required.
            Category category = getCategoryForItem(item);
            // Normal item without marking scan
            if ((marker != null) || (category == null)
                    || !StringUtils.containsAny(category.getScanDataMatrixType(), "ALWAYS", "CASHIER_DECISION"))
                addToCheck(item, marker);
                // Ask user to scan marking data
            else {

                // Only an exact CASHIER_DECISION asks the cashier; Yes leads to the scan, No adds
                // the item without a mark. Any other value containing ALWAYS or CASHIER_DECISION
                // forces the scan.
                if ("CASHIER_DECISION".equals(category.getScanDataMatrixType()))
                    showDialog(new Dialog.Builder()
                            .setTitle("Сканирование маркировки")
                            .setBody("Сканировать маркировку товара?")
                            .setPositiveBtn("Да", bundle -> {

                                showAlcoBarcodeDialog(item);
                            })
                            .setNegativeBtn("Нет", bundle -> {

                                addToCheck(item, null);
                            })
                            .build());
                else
                    showAlcoBarcodeDialog(item);
            }
        }
    }

    /**
     * Returns null when the item, its category or the category id is missing, and also when the
     * query throws SQLException, which is logged.
     */
    private Category getCategoryForItem(Item item) {

        if ((item != null) && (item.getCategory() != null) && (item.getCategory().getId() != null)) {

            Category category = null;
            try {
                category = CategoriesDao.getInstance().getDao().queryForId(item.getCategory().getId());
            } catch (SQLException e) {
                LOG.error("CAn not get catefory for id: " + item.getCategory().getId(), e);
            }
            return category;
        }
        return null;
    }

    /**
     * Opens ScanMarkActivity for the item and adds it to the check with the scanned code once a
     * result arrives; a null item does nothing.
     */
    private void showAlcoBarcodeDialog(Item item) {

        if (item == null) return;
        LOG.debug("RefundActivity showAlcoBarcodeDialog 456: " + item);
        this.watch(
                RxUtil.toSingle(ScanMarkActivity.showForResult(getParentPane(), item))
                        .subscribe(barcode -> addToCheck(item, barcode)));
    }

    /**
     * Does nothing when the item has no SKUs. A single SKU is used at once; several open the SKU
     * picker on the FX thread, whose choice is used with the same marking code.
     */
    private void addToCheck(Item item, String alcoBarcode) {

        List<Sku> skuList = SkuDao.getInstance().forItem(item);
        if ((skuList != null) && !skuList.isEmpty()) {

            if (skuList.size() == 1) {
                handleSelectedSku(skuList.iterator().next(), alcoBarcode);
            } else {
                Platform.runLater(() -> showSkuDialog(item, null, sku -> handleSelectedSku(sku, alcoBarcode)));
            }
        }
    }

    /**
     * Copies the cash register item type from the Item into the CheckItem.
     */
    public static void updateItemType(CheckItem checkItem) {
        // Needs checkItem.getItem() to be set; both callers set it just before this call.
        checkItem.setItemType(checkItem.getItem().getCashRegisterItemType());
    }

    /**
     * Marks the check item as carrying accepted marking data only when its alco barcode parses as
     * marking. The product group comes from the item's category; without a category the marking
     * type stays null.
     */
    public static void updateMarkingData(CheckItem checkItem) {

        if (!StringUtils.isBlank(checkItem.getAlcoBarcode())) {
            MarkingData marking = new MarkingDataParser().parseApproximately(checkItem.getAlcoBarcode());
            if (marking != null) {
                // The category is re-read from CategoriesDao by id instead of using the item's
                // category object as it stands.
                Category category = checkItem.getItem().getCategory() == null ? null : CategoriesDao.getInstance().queryForId(checkItem.getItem().getCategory().getId());
                checkItem.setMarkingType(category != null ? category.getProductGroup() : null);
                checkItem.setMarkingCode(checkItem.getAlcoBarcode());
                checkItem.setMarkingAccepted(true);
            }
        }
    }

    /**
     * Returns without adding anything and without touching scanning when the SKU's item has no
     * current price.
     */
    private void handleSelectedSku(Sku sku, String alcoBarcode) {

        Price price = sku.getItem().getCurrentPrice();
        if (price == null)
            return;

        // Scanning stays off until addItemOrAskPackage turns it back on, or until the price
        // dialog is closed without a result.
        enableForBarCode(false);
        // Request user for price
        if (price.isFreeOfControlPrice()) {

            // The SKU travels to the free-price form in the bundle under this key.
            Bundle extras = new Bundle().putSerializable("ru.zalnera.cashregister.extra_sku", sku);
            Fragment fr = new Fragment(
                    (Pane) findNodeById("leftContainer"),
                    "frag_free_price_input")
                    .putExtras(extras);
            getFragmentManager().add(fr, false);
            // An entered price continues to addItemOrAskPackage as newPrice, with no Price object.
            this.watch(
                    RxUtil.toSingle(((FreePriceInputFragController) fr.getController()).subscribeToResult())
                            .subscribe(newPrice -> addItemOrAskPackage(sku, newPrice, null, alcoBarcode)));
            // When the price form closes and its result is still null (the cashier left without a
            // price), scanning is turned back on; with a result, addItemOrAskPackage turns it on.
            this.watch(
                    fr.onDestroyed()
                            .filter(destroyed -> ((FreePriceInputFragController) fr.getController()).subscribeToResult().get() == null)
                            .subscribe(destroyed -> enableForBarCode(true)));
        }
        else
            addItemOrAskPackage(sku, null, price, alcoBarcode);
    }

    /**
     * Packaged SKUs open the package input, carrying any entered free price. Others become a check
     * item with quantity 1 and discount 0. A free price uses the factory overload with UOM symbol
     * and default maximum quantity; a fixed price uses the Price object. Both branches then copy
     * the item, item type and marking data and post a CREATE update.
     */
    private void addItemOrAskPackage(Sku sku, Long newPrice, Price price, String alcoBarcode) {

        if (sku.isPackaged())
            createPackageItem(sku, newPrice);
        else {

            if (newPrice != null) {

                CheckItem checkItem = this.itemFactory.getCheckItem(
                        sku,
                        newPrice,
                        sku.getUomSymbol(),
                        BigDecimal.ONE,
                        CheckItem.DEFAULT_QNT_MAX_VALUE,
                        alcoBarcode,
                        0L);
                checkItem.setItem(sku.getItem());

                updateItemType(checkItem);
                updateMarkingData(checkItem);
                getBus().post(new CheckItemUpdateEvent(CheckItemUpdateEvent.UpdateType.CREATE, checkItem));
            } else {

                CheckItem checkItem = this.itemFactory.getCheckItem(
                        sku,
                        price,
                        BigDecimal.ONE,
                        alcoBarcode,
                        0L);
                checkItem.setItem(sku.getItem());
                updateItemType(checkItem);
                updateMarkingData(checkItem);
                getBus().post(new CheckItemUpdateEvent(CheckItemUpdateEvent.UpdateType.CREATE, checkItem));
            }
        }
        // Runs on every path, including the package-input one, and ends the scanning pause started
        // in handleSelectedSku.
        enableForBarCode(true);
    }

    /**
     * Opens the SKU picker in the left container. A result with a SKU is passed to the consumer
     * and then the picker is removed; a result without a SKU only removes it. Errors are logged
     * and the picker is left in place.
     */
    private void showSkuDialog(Item selectedItem, Sku currentSku, Consumer<Sku> skuConsumer) {

        Bundle extras = new Bundle();
        extras.putSerializable("ru.zalnera.cashregister.item", selectedItem);
        extras.putSerializable("ru.zalnera.cashregister.current_sku", currentSku);

        this.skuInputFragment = new Fragment((Pane) findNodeById("leftContainer"), "frag_sku_input_dialog")
                .putExtras(extras);
        this.skuInputFragment = getFragmentManager().add(this.skuInputFragment, false);

        this.watch(
                RxUtil.toSingle(((SkuInputFragController) this.skuInputFragment.getController()).subscribeToResult())
                        .subscribe(
                                skuInputEvent -> {

                                    if (skuInputEvent.sku != null) {

                                        skuConsumer.accept(skuInputEvent.sku);
                                        this.hideSkuDialog();
                                    } else {
                                        this.hideSkuDialog();
                                    }
                                },
                                e -> LOG.error("Sku input error", e)));
    }

    private void hideSkuDialog() {

        getFragmentManager().remove(this.skuInputFragment);
    }

    /**
     * The tutorial fills the right pane at startup until dismissTutorial, a check selection, a
     * numpad, a calendar, an item selection or a payment step removes it.
     */
    private void showTutorial() {

        this.tutorialFragment = getFragmentManager()
                .add(new Fragment(rightContainer, "fxml/refund/frag_refund_advice_right"));
    }

    private void clearTutorial() {

        if (tutorialFragment != null) {

            getFragmentManager().remove(tutorialFragment);
            tutorialFragment = null;
        }
    }

    /**
     * Hides the menu button while the numpad is open; the onDestroyed subscription shows it again
     * however the numpad is removed.
     */
    private void showNumpad(@NotNull ShowNumpadEvent event) {

        menuBtn.setVisible(false);
        numpadFragment = getFragmentManager().add(
                new Fragment(rightContainer, "fxml/refund/frag_refund_numpad_right", true)
                        .putExtras(
                                new Bundle()
                                        .putBoolean("EXTRA_DOT_ENABLE", event.dotEnable)
                                        .putString("EXTRA_VALUE", event.value)
                                        .putBoolean("EXTRA_ENABLE_AMOUNT_FORMATTER", event.withAmountFormatter))
        );
        this.watch(
                numpadFragment.onDestroyed()
                        .subscribe(v -> menuBtn.setVisible(true))
        );
    }

    private void clearNumpad() {

        if (numpadFragment != null) {
            getFragmentManager().remove(numpadFragment);
            numpadFragment = null;
        }
    }

    /**
     * Works like showNumpad, passing the currently selected date to the calendar.
     */
    private void showCalendar(@NotNull ShowCalendarEvent event) {

        menuBtn.setVisible(false);
        calendarFragment = getFragmentManager().add(
                new Fragment(rightContainer, "fxml/refund/frag_refund_calendar_right")
                        .putExtras(
                                new Bundle()
                                        .putSerializable("EXTRA_DATE", event.selectedDate))
        );
        this.watch(
                calendarFragment.onDestroyed()
                        .subscribe(v -> menuBtn.setVisible(true))
        );
    }

    private void clearCalendar() {

        if (calendarFragment != null) {
            getFragmentManager().remove(calendarFragment);
            calendarFragment = null;
        }
    }

    private void clearCheck() {

        if (checkFragment != null) {

            getFragmentManager().remove(checkFragment);
            checkFragment = null;
        }
    }

    /**
     * Each of the three removals is null-safe, so the right pane can be cleared in any state.
     */
    private void clearRightPane() {
        clearTutorial();
        clearNumpad();
        clearCalendar();
    }

    /**
     * The tutorial and numpad are always cleared before the step is handled. MAKE_PAYMENT opens
     * the payment pane and pauses scanning. The print, success, error, second-slip and
     * card-failure steps swap fragments in the printing container. FINISHED and RESET bring the
     * catalog back and resume scanning; only FINISHED also resets the check fragment. Steps not
     * listed do nothing.
     */
    private void handlePayment(PaymentEvent event) {

        clearTutorial();
        clearNumpad();
        switch (event.getStep()) {

            case MAKE_PAYMENT:
                showPayment(event);
                enableForBarCode(false);
                break;

            case PRINT_CHECK:
                showCheckPrinting(event);
                break;
            case ON_PAYMENT_SUCCESS:
                showPaymentSuccess(event);
                break;
            case ON_PAYMENT_ERROR:
                showPaymentError(event);
                break;
            case ON_PAYMENT_PRINT_SECOND_SLIP:
                showSecondSlipPrint(event);
                break;
            case ON_CARD_PAYMENT_FAILD:
                showCardPaymentFailed(event);
                break;

            case ON_PAYMENT_FINISHED:
                checkFragment.getController().reset();
                // The print steps leave the payment container slid left by TRANSLATE; snapping it
                // back to 0 without animation gets it ready for the next payment.
                paymentContainer.setTranslateX(0);
                showCatalog(true);
                enableForBarCode(true);
                break;
            case ON_PAYMENT_RESET:
                paymentContainer.setTranslateX(0);
                showCatalog(true);
                enableForBarCode(true);
                break;

            case ON_MIXED_PAYMENT_ERROR:
                showPaymentMixedError(event);
                break;
        }
    }

    /**
     * Same flow as showCheckPrinting, except that the printing container shows the error fragment.
     */
    private void showPaymentMixedError(PaymentEvent event) {
        if (isAnimating) return;
        disableContainer.setOnMouseClicked(null);

        removePaymentError();
        removePaymentSuccess();
        removeSecondSlipFragment();
        showPaymentError(event);

        // The payment container slides left only once. From translateX 0 it slides by -600 to
        // -600, and the payment fragment is removed when the slide ends; a later event finds -600
        // and removes it at once.
        if (paymentContainer.getTranslateX() != -TRANSLATE) {
            TranslateTransition translate = new TranslateTransition(ANIM_DURATION, paymentContainer);
            translate.setByX(-TRANSLATE);
            translate.setOnFinished(animationEvent -> {
                removePayment();
                isAnimating = false;
            });
            translate.play();
            isAnimating = true;
        } else {
            removePayment();
        }
    }

    /**
     * Adds the payment form first, then slides the front container left. With noAnimation, or when
     * the front is already slid, it only arms the overlay. Tapping the overlay returns to the
     * catalog without a reset and turns scanning back on.
     */
    private void showPayment(PaymentEvent event) {
        if (isAnimating) return;

        menuBtn.setVisible(false);
        addPayment(event);

        if (!event.isNoAnimation() && !isTranslated) {
            // The slide waits ANIM_DURATION before moving, so it runs from about 150 ms to 300 ms
            // after the call.
            TranslateTransition translate = new TranslateTransition(ANIM_DURATION, frontContainer);
            translate.setByX(-TRANSLATE);
            translate.setDelay(ANIM_DURATION);
            translate.setOnFinished(animationEvent -> {
                isAnimating = false;
                isTranslated = true;
                disableContainer.setVisible(true);
                disableContainer.setOnMouseClicked(mouseEvent -> {
                    enableForBarCode(true);
                    showCatalog(false);
                });
                // A type without a payment form posted PRINT_CHECK during the slide, when it was
                // dropped; it is posted again now that the slide has ended.
                if (event.getStep() == PaymentEvent.UiStep.PRINT_CHECK) getBus().post(event);
            });
            translate.play();
            isAnimating = true;
        } else {
            disableContainer.setVisible(true);
            disableContainer.setOnMouseClicked(mouseEvent -> {
                enableForBarCode(true);
                showCatalog(false);
            });
        }
    }

    /**
     * Clearing the overlay click handler keeps the cashier from closing the pane while printing.
     * Earlier result fragments are removed before the printing fragment is added.
     */
    private void showCheckPrinting(PaymentEvent event) {
        if (isAnimating) return;
        disableContainer.setOnMouseClicked(null);

        removePaymentError();
        removePaymentSuccess();
        removeSecondSlipFragment();
        addCheckPrinting(event);

        if (paymentContainer.getTranslateX() != -TRANSLATE) {
            TranslateTransition translate = new TranslateTransition(ANIM_DURATION, paymentContainer);
            translate.setByX(-TRANSLATE);
            translate.setOnFinished(animationEvent -> {
                removePayment();
                isAnimating = false;
            });
            translate.play();
            isAnimating = true;
        } else {
            removePayment();
        }
    }

    private void showPropertiesDialog(CheckItem selectedItem) {
        EditItemPropertiesActivity.showForResult((StackPane) findNodeById("leftContainer"), selectedItem, getBus());
    }

    /**
     * Any earlier package input is removed first, so only one exists. It opens in CREATE mode with
     * the entered free price, or null for a fixed price.
     */
    private void createPackageItem(Sku sku, Long priceEntered) {
        removePackageInput();

        this.packageInputFragment = new Fragment((Pane) findNodeById("leftContainer"), "frag_package_input")
                .putExtras(new Bundle()
                        .putSerializable("SKU", sku)
                        .putSerializable("CHECK_UPDATE_TYPE", CheckItemUpdateEvent.UpdateType.CREATE)
                        .putSerializable("PRICE_ENTERED", priceEntered)
                );
        getFragmentManager().add(this.packageInputFragment);
    }

    /**
     * Opens the package input in UPDATE mode, filled from the check item's current quantity,
     * maximum, price and UOM symbol.
     */
    private void updatePackageItem(CheckItem checkItem) {
        removePackageInput();

        this.packageInputFragment = new Fragment((Pane) findNodeById("leftContainer"), "frag_package_input")
                .putExtras(new Bundle()
                        .putSerializable("SKU", checkItem.getSku())
                        .putSerializable("CURRENT_VALUE", checkItem.getQuantity())
                        .putSerializable("MAX_VALUE", checkItem.getMaxQuantity())
                        .putSerializable("CHECK_UPDATE_TYPE", CheckItemUpdateEvent.UpdateType.UPDATE)
                        .putSerializable("PRICE_ENTERED", checkItem.getPrice())
                        .putSerializable("UOM_SYMBOL", checkItem.getUomSymbol())
                );
        getFragmentManager().add(this.packageInputFragment);
    }

    /**
     * The success fragment replaces the printing fragment in the printing container and receives
     * the whole payment event.
     */
    private void showPaymentSuccess(PaymentEvent event) {
        removeCheckPrinting();
        this.successCheckFragment = getFragmentManager()
                .add(new Fragment(printingContainer, "frag_check_printing_success")
                        .putExtras(new Bundle()
                                .putSerializable("PAYMENT", event)
                        ));
    }

    private void showPaymentError(PaymentEvent event) {
        removeCheckPrinting();
        this.errorCheckFragment = getFragmentManager()
                .add(new Fragment(printingContainer, "frag_check_printing_failed")
                        .putExtras(new Bundle()
                                .putSerializable("PAYMENT", event)
                        ));
    }

    /**
     * The second-slip fragment replaces the printing fragment in the same container.
     */
    private void showSecondSlipPrint(PaymentEvent event) {
        removeCheckPrinting();
        this.printSecondSlipFragment = getFragmentManager()
                .add(new Fragment(printingContainer, "frag_check_printing_second_slip")
                        .putExtras(new Bundle()
                                .putSerializable("PAYMENT", event)
                        ));
    }

    /**
     * The card-failure fragment is kept in checkPrintingFragment, so the next removeCheckPrinting
     * removes it like an ordinary printing fragment.
     */
    private void showCardPaymentFailed(PaymentEvent event) {
        if (isAnimating) return;
        disableContainer.setOnMouseClicked(null);

        removePaymentError();
        removePaymentSuccess();
        removeSecondSlipFragment();

        this.checkPrintingFragment = getFragmentManager()
                .add(new Fragment(printingContainer, "frag_card_payment_failed")
                        .putExtras(new Bundle()
                                .putSerializable("PAYMENT", event)
                        ));

        if (paymentContainer.getTranslateX() != -TRANSLATE) {
            TranslateTransition translate = new TranslateTransition(ANIM_DURATION, paymentContainer);
            translate.setByX(-TRANSLATE);
            translate.setOnFinished(animationEvent -> {
                removePayment();
                isAnimating = false;
            });
            translate.play();
            isAnimating = true;
        } else {
            removePayment();
        }
    }

    /**
     * Shows the text in the shared error notification on the root NotificationPane.
     */
    private void showError(String error) {
        notificationPane.notify(
                errorNotification.setBodyText(error));
    }

    /**
     * Close payment pane & show catalog
     */
    private void showCatalog(boolean reset) {

        // The unlock event is posted before the animation test, so keyboard input is unlocked even
        // when the slide is skipped.
        getBus().post(new KeyboardInputLockEvent(false));
        if (isAnimating) return;

        menuBtn.setVisible(true);
        disableContainer.setVisible(false);
        disableContainer.setOnMouseClicked(null);

        TranslateTransition translate = new TranslateTransition(ANIM_DURATION, frontContainer);
        // Slides the front container right by TRANSLATE, undoing the left slide of showPayment or
        // showUserForms.
        translate.setByX(TRANSLATE);
        // Fragments are removed only after the slide ends, so they stay visible while it runs.
        // reset is true only for finished or reset payments, not for an overlay tap.
        translate.setOnFinished(animationEvent -> {
            removePayment();
            removePaymentError();
            removePaymentSuccess();
            removeCheckPrinting();
            removeSecondSlipFragment();
            if (reset) refundTypeFragment.getController().reset();
            isAnimating = false;
            isTranslated = false;
        });
        translate.play();
        isAnimating = true;
    }

    /**
     * Add payment fragment
     */
    private void addPayment(PaymentEvent event) {
        String layoutXml = null;

        // A single card or cash payment gets its own form and a mixed payment gets the mixed form;
        // any other single type, or any other event class, gets no form.
        if (event instanceof SinglePaymentEvent) {
            switch (((SinglePaymentEvent) event).paymentType) {
                case BANK_CARD:
                    layoutXml = "frag_card_payment";
                    break;
                case CASH:
                    layoutXml = "frag_cash_payment";
                    break;
            }
        } else if (event instanceof MixedPaymentEvent) {
            layoutXml = "frag_mixed_payment";
        }

        if (layoutXml != null) {
            this.paymentCheckFragment = getFragmentManager().add(new Fragment(paymentContainer, layoutXml)
                    .putExtras(new Bundle().putSerializable("PAYMENT", event)));
        }
        else {
            // Without a form the event object itself is switched to PRINT_CHECK and posted again,
            // so the slide-end handler in showPayment sees the changed step and posts it once
            // more.
            event.setStep(PaymentEvent.UiStep.PRINT_CHECK);
            getBus().post(event);
        }
    }

    /**
     * Add print fragment
     */
    private void addCheckPrinting(PaymentEvent event) {
        // A mixed payment that includes a bank card gets the card-mixed fragment; every other
        // event gets the plain printing fragment.
        if (this.checkPrintingFragment != null)
            getFragmentManager().remove(checkPrintingFragment);

        String layoutXml = "frag_check_printing";
        if (event instanceof MixedPaymentEvent)
            layoutXml = ((MixedPaymentEvent) event).hasPaymentType(PaymentTypeValue.BANK_CARD)
                    ? "frag_card_mixed_payment"
                    : "frag_check_printing";

        this.checkPrintingFragment = getFragmentManager().add(
                new Fragment(printingContainer, layoutXml)
                        .putExtras(new Bundle().putSerializable("PAYMENT", event)
                        ), false
        );
    }

    /**
     * Scanning is disabled on every call, but the search keyboard is added only when none is
     * present.
     */
    private void addSearchKeyboard() {
        LOG.debug("addSearchKeyboard");
        enableForBarCode(false);
        if (this.searchKeyboardFragment == null) {
            this.searchKeyboardFragment = getFragmentManager().add(
                    new Fragment((Pane) findNodeById("rightContainer"), "frag_search_keyboard"),
                    false);
        }
    }

    /**
     * Remove fragments
     */
    private void removeCheckPrinting() {
        getFragmentManager().remove(checkPrintingFragment);
        checkPrintingFragment = null;
    }

    private void removePayment() {
        getFragmentManager().remove(paymentCheckFragment);
        paymentCheckFragment = null;
    }

    private void removePaymentSuccess() {
        getFragmentManager().remove(successCheckFragment);
        successCheckFragment = null;
    }

    private void removePaymentError() {
        getFragmentManager().remove(errorCheckFragment);
        errorCheckFragment = null;
    }

    /**
     * Turns scanning back on before removing the search keyboard, and clears the field so that a
     * later addSearchKeyboard adds a new one.
     */
    private void removeSearchKeyboard() {
        LOG.debug("removeSearchKeyboard");
        enableForBarCode(true);
        getFragmentManager().remove(this.searchKeyboardFragment);
        this.searchKeyboardFragment = null;
    }

    private void removePackageInput() {
        getFragmentManager().remove(this.packageInputFragment);
        this.packageInputFragment = null;
    }

    private void removeSecondSlipFragment() {
        if (this.printSecondSlipFragment != null) {
            getFragmentManager().remove(printSecondSlipFragment);
            printSecondSlipFragment = null;
        }
    }

    /**
     * Resets the shared payment processor so the refund check does not carry over, and posts its
     * check as it is after the reset so that listeners refresh.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PaymentProcessor paymentProcessor = PaymentProcessorHolder.get();
        paymentProcessor.reset();
        getBus().post(new CheckUpdateEvent(paymentProcessor.getCheck()));
    }

    @Override
    protected String getLayoutXml() {
        return "scr_payment_refund";
    }

    /**
     * Like showPayment, but without the start delay: it pauses scanning, adds the check-sending
     * form and slides the front left. While that form is on the stack, isTextInputAllowed also
     * rejects scans.
     */
    private void showUserForms(UserActionEventEnum event) {

        if (isAnimating) return;

        menuBtn.setVisible(false);
        disableContainer.setVisible(true);
        disableContainer.setOnMouseClicked(mouseEvent -> {
            this.enableForBarCode(true);
            showCatalog(false);
        });

        enableForBarCode(false);
        addUserForms();

        TranslateTransition translate = new TranslateTransition(ANIM_DURATION, frontContainer);
        translate.setByX(-TRANSLATE);
        translate.setOnFinished(animationEvent -> {
            isAnimating = false;
            isTranslated = true;
        });
        translate.play();
        isAnimating = true;
    }

    /**
     * Needs checkFragment, set in onShow; its current check is wrapped in a MAKE_PAYMENT
     * SinglePaymentEvent for the form.
     */
    private void addUserForms() {

        CheckFragController checkFragController = (CheckFragController) checkFragment.getController();
        Check check = checkFragController.getCheck();

        this.paymentCheckFragment = getFragmentManager().add(
                new Fragment(paymentContainer, "frag_checksending")
                        .putExtras(new Bundle().putSerializable("PAYMENT",
                                new SinglePaymentEvent(PaymentEvent.UiStep.MAKE_PAYMENT, check))));
    }

    private void enableForBarCode(boolean enable) {
        this.enableForBarCode = enable;
    }
}

/*
 * Runs the sales screen of a JavaFX cash register: it shows an item catalog and the current check
 * side by side, and slides payment, printing and user-form panels over them in response to bus
 * events. Keystrokes from the keyboard stream are grouped into scanned strings and sent to one of
 * three paths: weight barcodes, plain item barcodes, or marking codes. Marking codes may first be
 * checked online, then through a local module, before an item is added. A selected item then
 * passes through onItemSelected, addToCheck, handleSelectedSku, a price rule, checkMark or
 * checkMrc, and finally createItem, which posts a CheckItemUpdateEvent for the check fragment. The
 * flags isAnimating, isTranslated and enableForBarCode are shared by these paths and decide
 * whether a slide or a scan is acted on at all.
 */
package ru.zalnera.cashregister.ui.activity;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.data.processor.payment.CheckItemFactory;
import ru.zalnera.cashregister.commons.data.processor.payment.DbCheckItemFactory;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingDataParser;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingParser;
import ru.zalnera.cashregister.commons.kkt.model.MarkPriceRule;
import ru.zalnera.cashregister.commons.kkt.model.MarkingData;
import ru.zalnera.cashregister.commons.repo.local.cache.alco.AlcoItemsManager;
import ru.zalnera.cashregister.commons.repo.local.db.dao.BarCodesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentLinesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.HonestSignUrlsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuBarcodeConnectionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UomMappingDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.BarCode;
import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.HonestSignUrls;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.UomMapping;
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterItemType;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.local.prefs.model.WeightBarcodeTemplate;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.HonestSignHandler;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.HonestSignMarkingHandler;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.api.helpers.HonestSignApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto.HonestSignRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto.HonestSignResponseDto;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.entities.CodesEntity;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.exception.MarkingSubscribeError;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.LocalHonestSignManagerProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.CheckCisEvent;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.TsPiotManagerProvider;
import ru.zalnera.cashregister.commons.utils.BarcodeScannerUtil;
import ru.zalnera.cashregister.domain.util.RxKeyboard;
import ru.zalnera.cashregister.domain.util.RxUtil;
import ru.zalnera.cashregister.domain.util.Transliterator;
import ru.zalnera.cashregister.domain.util.rx.RxSchedulers;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.BarcodeEvent;
import ru.zalnera.cashregister.ui.bus.event.CancelSkuEditEvent;
import ru.zalnera.cashregister.ui.bus.event.CheckItemEdit;
import ru.zalnera.cashregister.ui.bus.event.CheckItemUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.ItemSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.KeyboardInputLockEvent;
import ru.zalnera.cashregister.ui.bus.event.MixedPaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.PropertyEditEvent;
import ru.zalnera.cashregister.ui.bus.event.SinglePaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.SkuEditEvent;
import ru.zalnera.cashregister.ui.bus.event.UserActionEventEnum;
import ru.zalnera.cashregister.ui.controller.catalog.FreePriceInputFragController;
import ru.zalnera.cashregister.ui.controller.catalog.SkuInputFragController;
import ru.zalnera.cashregister.ui.controller.catalog.VolumeInputFragController;
import ru.zalnera.cashregister.ui.controller.check.CheckFragController;
import ru.zalnera.cashregister.ui.controller.main.MainScrState;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.controls.ArcMenuButton;
import ru.zalnera.cashregister.ui.widget.controls.notification.ErrorNotification;
import ru.zalnera.cashregister.ui.widget.controls.notification.Notification;
import ru.zalnera.cashregister.ui.widget.controls.notification.NotificationPane;

public class PaymentActivity extends Activity {
    private final Logger LOG = LoggerFactory.getLogger(getClass());
    /**
     * Compared with mark.groupId in markHandler: when a mark of this group is read for an item
     * whose current price unit is "л" or "литр", the lookup of earlier sale documents for that
     * code is skipped.
     */
    public static final Integer PRODUCT_GROUP_BEER = 12;
    /**
     * Pixel distance of every slide: showPayment and showUserForms move frontContainer by -600,
     * showCatalog moves it back by +600, and the printing paths check whether paymentContainer
     * already sits at -600 before sliding it.
     */
    private static final int TRANSLATE = 600;
    /**
     * Length of every TranslateTransition on this screen, including the ones that set isAnimating
     * for their duration.
     */
    private static final Duration ANIM_DURATION = Duration.millis(300);

    /**
     * True from the moment a slide starts playing until its onFinished handler runs. showPayment,
     * showCheckPrinting, showCardPaymentFailed, showCatalog and showUserForms return at once while
     * it is true, so a payment step that arrives mid-slide is ignored unless it is posted again.
     */
    private boolean isAnimating = false;
    /**
     * True while frontContainer is shifted left by TRANSLATE. showPayment slides only when this is
     * false, so a second MAKE_PAYMENT while the panel is already open does not push the container
     * a further 600 pixels.
     */
    private boolean isTranslated = false;

    /**
     * Bus keys for the search panel: opening adds a new frag_search_property fragment to
     * paymentContainer and keeps it in searchFragment, and closing removes that fragment and
     * clears the field.
     */
    public static final String OPEN_SEARCH_FRAME_EVENT = "openSearch";
    public static final String CLOSE_SEARCH_FRAME_EVENT = "closeSearch";

    private NotificationPane notificationPane;
    private Pane frontContainer;
    private Pane disableContainer;
    private Pane paymentContainer;
    private Pane printingContainer;
    private ArcMenuButton menuBtn;
    private Pane keyboardContainer;
    private Fragment itemsCatalogFragment;
    private Fragment checkFragment;
    private Fragment paymentCheckFragment;
    private Fragment checkPrintingFragment;
    private Fragment successCheckFragment;
    private Fragment errorCheckFragment;
    private Fragment searchKeyboardFragment;
    private Fragment skuInputFragment;
    private Fragment keyboardFragment;
    private Fragment searchFragment;
    private Fragment packageInputFragment;
    private Fragment printSecondSlipFragment;
    /**
     * Shared parser for scanned strings; barcodeHandler uses it to find the GTIN and group, and
     * checkMrc uses it again to read the mrp from the stored code.
     */
    private final MarkingParser markParser = new MarkingDataParser();
    private final AlcoItemsManager alcoItemsManager = AlcoItemsManager.INSTANCE;

    /**
     * One notification object reused by showError; each call overwrites its body text before it is
     * handed to the notification pane.
     */
    private final Notification errorNotification = new ErrorNotification();
    /**
     * Builds CheckItem lines from a SKU, a price and a quantity; every createItem overload goes
     * through it and then sets item, type, marking and unit fields itself.
     */
    private final CheckItemFactory itemFactory =
            new DbCheckItemFactory(
                    SkuDao.getInstance(),
                    TaxGroupsDao.getInstance()
            );
    /**
     * Gate for scanned input. It is written on the UI thread and read in the keyboard subscriber
     * on an IO thread. It is false while a payment panel, the search keyboard or a user form is
     * open, or while another activity is current.
     */
    private boolean enableForBarCode;

    /**
     * Assigned in onShow and read by onItemSelected, so item selection relies on onShow having run
     * first.
     */
    private PreferencesHelper preferencesHelper;

    /**
     * Protected, so callers create the screen through show rather than directly.
     */
    protected PaymentActivity(StackPane parentPane) {
        super(parentPane);
    }

    /**
     * Builds the activity on the given container and hands it to the base class's performCreate.
     */
    public static void show(StackPane container) {
        PaymentActivity paymentActivity = new PaymentActivity(container);
        paymentActivity.performCreate();
    }

    @Override
    public void onShow() {
        super.onShow();
        this.notificationPane = (NotificationPane)findNodeById("root");
        this.frontContainer = (Pane)findNodeById("frontContainer");
        this.disableContainer = (Pane)findNodeById("disableContainer");
        this.paymentContainer = (Pane)findNodeById("paymentContainer");
        this.printingContainer = (Pane)findNodeById("printingContainer");
        preferencesHelper=PreferencesHelperProvider.get();
        this.menuBtn = (ArcMenuButton)findNodeById("menuBtn");
        // The check fragment gets OPERATION_TYPE PAYMENT; its controller is later cast to
        // CheckFragController to read the current check in onItemSelected and addUserForms.
        this.checkFragment = getFragmentManager().add(new Fragment((Pane)findNodeById("rightContainer"), "frag_check")
                .putExtras(new Bundle().putSerializable("OPERATION_TYPE", OperationType.PAYMENT)));
        this.itemsCatalogFragment = getFragmentManager().add(new Fragment((Pane)findNodeById("leftContainer"), "frag_items_catalog"));

        // All three payment event classes end in handlePayment on the JavaFX thread; a
        // subscription error is rethrown as a RuntimeException instead of being logged.
        watch(getBus().
                toObservable(PaymentEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(
                        this::handlePayment, e -> {throw new RuntimeException(e);}
                ));

        watch(
                getBus()
                        .toObservable(SinglePaymentEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(
                                this::handlePayment, e -> {throw new RuntimeException(e);}
                        )
        );
        watch(getBus().
                toObservable(MixedPaymentEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(
                        this::handlePayment, e -> {throw new RuntimeException(e);}
                )
        );
        // The arc menu opens MenuActivity with this screen's MainScrState.PAYMENT state.
        this.menuBtn.setOnAction(actionEvent -> MenuActivity.show(this, MainScrState.PAYMENT));

        this.keyboardContainer = (Pane)findNodeById("keyboardContainer");

        // Item taps from the catalog. A permissive-mode tap skips the alcohol gates in
        // onItemSelected. One SKU goes straight to checkMark with no barcode or price. Several
        // SKUs open the SKU picker and then use the default price rule. An item with no SKU does
        // nothing.
        watch(
                getBus()
                        .toObservable(ItemSelectEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(
                                itemSelectEvent -> {
                                    LOG.debug("watch(getBus().toObservable(ItemSelectEvent.class) itemSelectEvent " + itemSelectEvent);
                                    if (itemSelectEvent.allowPermissiveMode) {
                                        List<Sku> skuList = SkuDao.getInstance().forItem(itemSelectEvent.item);
                                        if (skuList.size() == 1) {
                                            checkMark(itemSelectEvent.item, null, skuList.iterator().next(), null, null);
                                        } else if (skuList.size() > 1) {
                                            // The picker is queued with runLater, so it opens
                                            // after the current bus handler has finished rather
                                            // than inside it.
                                            Platform.runLater(
                                                    () -> showSkuDialog(
                                                            itemSelectEvent.item,
                                                            null,
                                                            sku -> handleSelectedSku(itemSelectEvent.item, null, sku, null, null, MarkPriceRule.defaultPrice())
                                                    )
                                            );
                                        }
                                    } else {
                                        // The normal path: no scanned code and no industry tag, so
                                        // the alcohol gates and the price-rule chain decide what
                                        // happens.
                                        this.onItemSelected(itemSelectEvent.item, null, null);
                                    }
                                }, e -> {
                                    throw new RuntimeException(e);
                                }
                        )
        );
        // A request to change the SKU of an existing check line; failures are logged before being
        // rethrown.
        watch(
                getBus()
                        .toObservable(SkuEditEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(
                                this::onSkuEdit, e -> {
                                    LOG.error("Error on sku edit subscription", e);
                                    throw new RuntimeException(e);
                                }
                        )
        );
        watch(
                getBus()
                        .toObservable(CancelSkuEditEvent.class)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(
                                this::onCancelSkuEdit, e -> {
                                    LOG.error("Error on cancel sku edit subscription", e);
                                    throw new RuntimeException(e);
                                }
                        )
        );
        // Edits of a packaged line are mapped to their CheckItem before switching to the JavaFX
        // thread, then reopen the package input in update mode.
        watch(
                getBus()
                        .toObservable(CheckItemEdit.class)
                        .map(checkItemEdit -> checkItemEdit.checkItem)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(
                                this::updatePackageItem, e -> {throw new RuntimeException(e);}
                        )
        );

        // Keystrokes are collected into this buffer until 100 ms pass with no key, so a scanner's
        // burst of characters arrives as one string. The buffer is shared between the doOnNext and
        // map stages and is cleared in the map stage.
        StringBuffer barcode = new StringBuffer();
        // Each key is turned into a character and appended to the shared buffer; debounce emits
        // only once 100 ms pass without a key. For example, thirteen characters arriving 5 ms
        // apart are emitted once, as a single thirteen-character string, 100 ms after the last
        // one. observeOn(io) then moves the database lookups below off the UI thread.
        watch(
                RxKeyboard.getInstance()
                        .getKey()
                        .map(Transliterator::getChar)
                        .doOnNext(barcode::append)
                        .debounce(100, TimeUnit.MILLISECONDS)
                        .map(
                                value -> {
                                    LOG.debug(barcode.toString());
                                    // The buffer is copied and then emptied in the same step, so
                                    // the next burst starts from an empty buffer.
                                    String tempBarcode = barcode.toString();
                                    barcode.setLength(0);
                                    return StringUtils.replace(tempBarcode, "\\u001d", "");
                                }
                        )
                        .observeOn(Schedulers.io())
                        .subscribe((String s) -> {
                            // Scans are dropped while a payment, search keyboard or another
                            // activity is in front.
                            if( enableForBarCode) {
                                String result = s;
                                // Routing order matters: the duplicate check runs first, then the
                                // weight template, then plain item barcodes. Anything else that
                                // isBarcode accepts is treated as a marking code. Strings that
                                // isBarcode rejects are dropped without a message.
                                if (BarcodeScannerUtil.isBarcode(result)) {
                                    // A duplicate is a line in the current check whose
                                    // getAlcoBarcode equals the whole scanned string; the scan
                                    // then stops after the dialog.
                                    if(checkDuplicateItems(result)) {
                                        showDuplicateItemDialog(result);
                                        return;
                                    }
                                    LOG.debug("Scanned markingCode: " + result);
                                    // The template is read from preferences on every scan, so a
                                    // change in settings applies to the next scan.
                                    WeightBarcodeTemplate weightBarcodeTemplate =
                                            PreferencesHelperProvider.get()
                                                    .getWeightBarcodeTemplate();
                                    // The item code and the weight in grams are both cut out of
                                    // the scanned string by BarcodeScannerUtil, according to the
                                    // template's layout.
                                    if (BarcodeScannerUtil.isWeightBarcode(result, weightBarcodeTemplate)) {
                                        LOG.debug("Scanned code matches weight barcode template: {}", result);
                                        String itemCode = BarcodeScannerUtil.getItemCodeFromWeightBarcode(result, weightBarcodeTemplate);
                                        int weightGrams = BarcodeScannerUtil.getWeightFromWeightBarcode(result, weightBarcodeTemplate);

                                        LOG.debug("Weight barcode item code: " + itemCode + "; weight: " + weightGrams);

                                        searchWeightedItemByCode(itemCode, weightGrams, weightBarcodeTemplate);
                                    }
                                    else if (BarcodeScannerUtil.isItemBarcode(result)) {
                                        LOG.debug("Success item barcode: {}", result);

                                        Item item;

                                        // A null result means no barcode record matched, or the
                                        // matched item is hidden; the dialog then offers a manual
                                        // search.
                                        item = getItemByBarCode(result);
                                        if (item == null) {
                                            Platform.runLater(() -> showBarcodeNotFound(result));
                                        } else {
                                            Platform.runLater(() -> this.onItemSelected(item, null, null));
                                        }
                                    } else {
                                        // Passing a null item makes barcodeHandler look the item
                                        // up by the mark's GTIN.
                                        barcodeHandler(result, null);
                                    }
                                }
                            }
                        })
        );
        // Scanning starts enabled as soon as the screen is built.
        enableForBarCode(true);

        // Pending checks, discounts and check sending open through showUserForms, which slides the
        // front container like a payment does.
        watch(getBus()
                .toObservable(UserActionEventEnum.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(this::showUserForms));

        // On every activity change, scanning is enabled only when this activity is the current
        // one, so scans made while another activity is in front are ignored.
        watch(
                ActivityManager.INSTANCE.getOnChangeProcessor()
                        .subscribe(op -> enableForBarCode(equals(ActivityManager.INSTANCE.getCurrent())))
        );

        // While the search keyboard is open, scans are turned off and the menu button is hidden;
        // hiding it restores both.
        watch(
                getBus()
                        .toPlainObservable("showSearchKeyboard")
                        .subscribe(
                                e -> {
                                    addSearchKeyboard();
                                    menuBtn.setVisible(false);
                                }
                        )
        );

        watch(getBus()
                .toPlainObservable("hideSearchKeyboard")
                .subscribe(
                        e -> {
                            removeSearchKeyboard();
                            menuBtn.setVisible(true);
                        }
                )
        );

        // The app-wide keyboard stream adds or removes the on-screen keyboard fragment.
        watch(
                App.getKeyboardObservable()
                .subscribe(event -> {
                    if (event.showKeyboard) {
                        showSoftKeyboard();
                    } else {
                        hideSoftKeyboard();
                    }
                })
        );
        // The helper is captured by both daily register checks below.
        PreferencesHelper prefsHelper = PreferencesHelperProvider.get();
        // Runs at most once a day, after 13:00 local time, and only if the notice date saved in
        // preferences differs from today's date.
        watch(io.reactivex.Maybe.fromCallable(() -> {
                    LocalDateTime now = LocalDateTime.now();
                    LocalDateTime thirteen = now.withHourOfDay(13).withMinuteOfHour(0);
                    String lastNotificationDate = prefsHelper.getFirmwareUpdateNotificationDate();
                    // Example: at 14:05 with yesterday's date stored, both parts are true and the
                    // check goes on; at 12:30 it stops. It also stops when the stored string
                    // equals today's LocalDate in ISO form, the form the dialog's OK button saves.
                    return now.isAfter(thirteen) && (lastNotificationDate == null || !lastNotificationDate.equals(now.toLocalDate().toString()));
                })
                        .filter(isAfterThirteen -> isAfterThirteen)
                        .subscribeOn(Schedulers.computation())
                        .flatMap(
                                isTimeConditionsMet ->
                                        io.reactivex.Maybe.fromCallable(() -> ItemsDao.getInstance().getItemsWithNds18Or20Count() > 0)
                        )
                        .flatMapSingle(
                                hasNds18Or20Items ->
                                Single.fromCallable(
                                        () ->
                                                CashRegisterHolder
                                                        .getInstance2()
                                                        .hasNds20Support()
                                )
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(
                                hasNds20Support -> {
                                    // Whatever the item count or the register answer, this step
                                    // only logs the firmware version. The first subscribeOn in the
                                    // chain decides that the date test runs on the computation
                                    // scheduler.
                                    LOG.info("FirmwareVersion " + CashRegisterHolder.getInstance2().getFirmwareVersion());
                                },
                                error -> LOG.debug("Can't check KKT firmware version: {}", error.getMessage())
                        )
        );

        // Same once-a-day gate, keyed on the FFD notice date instead of the firmware one. The
        // register is asked for its FFD version only when the gate passes.
        watch(io.reactivex.Maybe.fromCallable(() -> {
                    LocalDateTime now = LocalDateTime.now();
                    LocalDateTime thirteen = now.withHourOfDay(13).withMinuteOfHour(0);
                    String lastNotificationDate = prefsHelper.getFfdUpdateNotificationDate();
                    return now.isAfter(thirteen) && (lastNotificationDate == null || !lastNotificationDate.equals(now.toLocalDate().toString()));
                })
                        .filter(isAfterThirteen -> isAfterThirteen)
                        .subscribeOn(Schedulers.computation())
                        .flatMapSingle(isTimeConditionsMet ->
                                Single.fromCallable(
                                        () ->
                                                CashRegisterHolder
                                                        .getInstance2()
                                                        .getFfdVersion()
                                )
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(
                                currentVersion -> {
                                    // Only FFD_10 shows the dialog. Its OK button stores today's
                                    // date, so the prompt does not return before 13:00 on a later
                                    // day. Errors, such as no register being connected, are only
                                    // logged at debug level.
                                    if (currentVersion == FFD.FFD_10) showFfdUpdateDialog();
                                    LOG.debug("Current FFD version: {}", currentVersion);
                                },
                                error -> LOG.debug("Can't check FFD version: {}", error.getMessage())
                        )
        );
        watch(
                getBus()
                        .toPlainObservable(OPEN_SEARCH_FRAME_EVENT)
                        .subscribe(
                                event -> {
                                    // A new search fragment is created on every open; the close
                                    // handler removes whichever one this field holds at that
                                    // moment.
                                    searchFragment = new Fragment(paymentContainer, "frag_search_property");
                                    getFragmentManager().add(searchFragment);
                                }
                        )
        );

        watch(
                getBus()
                        .toPlainObservable(CLOSE_SEARCH_FRAME_EVENT)
                        .subscribe(
                                event -> {
                                    getFragmentManager().remove(searchFragment);
                                    searchFragment = null;
                                }
                        )
        );
        // Subscribed without observeOn, so the properties editor opens on the thread that posted
        // the event.
        watch(
                getBus()
                        .toObservable(PropertyEditEvent.class)
                        .subscribe(
                                event -> {
                                    this.showPropertiesDialog(event.item);
                                }
                        )
        );
    }

    /**
     * Entry for raw scans: the category check against the mark's group still applies.
     */
    private void barcodeHandler(String result, Item item) {
        barcodeHandler(result, item, false);
    }

    /**
     * Finds the item for a marking code and checks that the item's category matches the mark.
     * categoryCheckAlreadyHandled is true when the item was chosen first and the mark was scanned
     * for it afterwards.
     */
    private void barcodeHandler(String result, Item item, boolean categoryCheckAlreadyHandled) {
        LOG.debug("barcodeHandler: " + result);
        // parseApproximately may return null or a mark without a GTIN; both lead to the "invalid
        // mark" dialog below.
        MarkingData mark = markParser.parseApproximately(result);

        LOG.debug("barcodeHandler: mark " + mark);

        if(mark != null && mark.gtin != null) {
            if (item == null) {
                // Leading zeros are stripped before the lookup, for example "0000123" becomes
                // "123", so the GTIN is matched against barcodes stored without padding.
                String sanitizedGtin = StringUtils.stripStart(mark.gtin, "0");
                item = getItemByBarCode(sanitizedGtin);
            }

            LOG.debug("barcodeHandler: item " + item);

            Item finalItem = item;
            // The item is accepted when the caller already chose it, when it has no category, or
            // when the category's product group equals the mark's group. For example, group "5"
            // accepts a mark with groupId 5 and rejects one with 11.
            if (item != null
                    && (
                            categoryCheckAlreadyHandled || item.getCategory() == null || checkCategory(item.getCategory().getProductGroup(), mark.groupId)
                       )
            ) {
                markHandler(result, item, mark);
            } else {
                // finalItem exists because the lambda needs an effectively final copy. The dialog
                // lets the cashier add the code anyway, which calls markHandler with the same
                // item, possibly null.
                Platform.runLater(() -> showBarcodeNotFound(result, finalItem, mark));
            }
        } else {
            LOG.debug("Error item barcode: {}", result);
            // A null message makes showBarcodeErrorDialog use its default text.
            this.showBarcodeErrorDialog(null);
        }
    }

    /**
     * Decides how a marking code is checked before the item is added. Non-permissive categories go
     * straight to onItemSelected with the raw code. Permissive ones run an asynchronous check:
     * first the document history, then either the TsPiot manager or the remote codes API with host
     * rotation and retries, then the local module on timeout or failure. The result is turned into
     * a price rule or a direct check line.
     */
    private void markHandler(String result, Item item, MarkingData mark) {
        // The category is reloaded from the database, so its scan type and product group are
        // current. A failed reload counts as no category, which takes the non-permissive path.
        Category category = getProductCategory(item);
        LOG.debug("Category: {}, {}", category, mark);
        LOG.debug("SCAN DATA MATRIX TYPE: {}", category != null ? category.getScanDataMatrixType() : null);
        boolean allowPermissiveMode = false;
        // The product group must parse as an integer whenever it is set, or parseInt
        // throws. The value 0 stands for no category or no product group.
        int productCroupInt = category != null && category.getProductGroup() != null ? Integer.parseInt(category.getProductGroup()): 0;
        // Unless scanning is NEVER for this category, marking has to be enabled in preferences;
        // otherwise the flow ends with subscription error 10001.
        if (category != null) {
            if (!Category.ScanDatamatrixType.NEVER.name().equals(category.getScanDataMatrixType())) {
                Boolean isMarkingUse = PreferencesHelperProvider.get().isMarkingUse();
                if(!isMarkingUse){
                    showMarkingSubscriptionError(new MarkingSubscribeError(10001));
                    return;
                }
            }
            // Permissive mode is chosen only by an exact, case-insensitive match with
            // PERMISSIVE_MODE.
            allowPermissiveMode = Category.ScanDatamatrixType.PERMISSIVE_MODE.name().equalsIgnoreCase(category.getScanDataMatrixType());
        }
        // The TsPiot flag decides both whether the host stack is filled and which checker the code
        // is sent to.
        boolean tsPiotEnabled=PreferencesHelperProvider.get().isTsPiotEnabled();
        LOG.debug("Allow permissive mode: {}, tsPiotEnabled: {}", allowPermissiveMode, tsPiotEnabled);
        if (allowPermissiveMode) {
            LOG.debug("permissive mode checking: {}", result);
            // Each usable host is pushed twice, so pop gives two attempts per host before the next
            // one is tried. For example, unlocked hosts A and B give the stack A, A, B, B, and
            // pops return B, B, A, A.
            Stack<HonestSignUrls> stack = new Stack<>();
            if (!tsPiotEnabled){
                // A host is usable when its locked value is 0 or when that epoch-millisecond time
                // is already in the past in the system zone.
                List<HonestSignUrls> honestSignUrlsList = Stream.ofNullable(HonestSignUrlsDao.getInstance().getHonestSignUrls()).filter(honestSignUrls -> {
                    if(honestSignUrls.getLocked() == 0){
                        return true;
                    }else{
                        org.threeten.bp.LocalDateTime lockLocalDateTime = org.threeten.bp.LocalDateTime.ofInstant(Instant.ofEpochMilli(honestSignUrls.getLocked()), ZoneId.systemDefault());
                        return lockLocalDateTime.isBefore(org.threeten.bp.LocalDateTime.now());
                    }}).collect(Collectors.toList());
                if (honestSignUrlsList != null) {
                    // по две попытки на каждый незаблокированный хост
                    Stream.ofNullable(honestSignUrlsList)
                            .distinctBy(HonestSignUrls::getHost)
                            .forEach(honestSignUrls -> {
                                stack.add(honestSignUrls);
                                stack.add(honestSignUrls);
                            });
                }
            }
            // Holds the code part returned by rawParser so the error path and the local-module
            // check can reuse it. It is set on an IO thread and read later on the UI thread.
            AtomicReference<String> cis = new AtomicReference<>();
            watch(
                Single
                        .just(result)
                        .doOnSuccess((code) -> {
                            // Without TsPiot, an empty API header fails with 10000 before any
                            // request is made; handleMarkingError shows that as a dialog.
                            if (!tsPiotEnabled) {
                                String apiKey = PreferencesHelperProvider
                                        .get()
                                        .getHonestSignHeader();
                                if (StringUtils.isEmpty(apiKey))
                                    throw new MarkingSubscribeError(10000);
                            }
                        })
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(RxSchedulers.ui())
                        .map((String code) -> {
                            // This map runs on the UI scheduler. It rejects a code whose latest
                            // document line belongs to a document of type id "3", and lets beer
                            // sold by the litre through without that lookup.
                            try {
                                LOG.debug("Checking mark: {}", code);
                                String uomSymbol = item.getCurrentPrice() != null ? item.getCurrentPrice().getUom() : null;
                                if (mark.groupId == PRODUCT_GROUP_BEER && ("л".equalsIgnoreCase(uomSymbol) || "литр".equalsIgnoreCase(uomSymbol))) {
                                    LOG.debug("Checking beer mark: {}", code);
                                    return code;
                                } else {
                                    List<DocumentLine> documentLines = DocumentLinesDao.getInstance().getDocumentFromBarCode(code);
                                    if (documentLines != null && !documentLines.isEmpty()) {
                                        // The list is known to be non-empty here, so the line with
                                        // the highest id always exists; its document is refreshed
                                        // before the type id is read.
                                        DocumentLine lastDocumentLine = documentLines.stream().max(Comparator.comparingLong(DocumentLine::getId)).orElse(null);
                                        Document document = lastDocumentLine.getDocument();
                                        DocumentsDao.getInstance().refresh(document);
                                        if (document != null && "3".equals(document.getDocumentType().getId())) {
                                            LOG.debug("Checking retail sale mark: {}", code);
                                            throw new MarkingSubscribeError(10006);
                                        }
                                    }
                                }
                            } catch (SQLException e) {
                                // A database error lets the code through unchanged instead of
                                // blocking the sale.
                                LOG.error("Error while getting document from barcode SQLException", e);
                                return code;
                            } catch (Exception e) {
                                // Marking errors such as 10006 keep their code; any other failure
                                // becomes 10009, which the later steps treat as retryable.
                                if (e instanceof MarkingSubscribeError) {
                                    throw e;
                                }
                                throw new MarkingSubscribeError(10009);
                            }
                            LOG.debug("Continue checking mark: {}", code);
                            return code;
                        })
                        .map(HonestSignMarkingHandler::rawParser)
                        .observeOn(RxSchedulers.io())
                        .flatMap(
                                marking -> {
                                    // getRight of the parsed pair is the code sent to the checkers
                                    // and kept in cis.
                                    cis.set(marking.getRight());
                                    // The TsPiot checker returns its own CheckCisEvent, which
                                    // doOnSuccess handles below.
                                    if (tsPiotEnabled) {
                                        return TsPiotManagerProvider
                                                .get()
                                                .checkCis(
                                                        marking.getRight()
                                                );
                                    } else {
                                        // One request holding the single code; it is reused for
                                        // every retry.
                                        HonestSignRequest honestSignRequest = HonestSignRequest.Builder.newBuilder()
                                                .withCodes(Collections.singletonList(marking.getRight()))
                                                .build();
                                        return Single
                                                .fromCallable(
                                                        () -> {
                                                            // fromCallable runs again on every resubscription by
                                                            // retryWhen, so each attempt pops the next host.
                                                            // With the stack empty it starts HonestSignHandler
                                                            // on a one-off executor and fails with 10009. That
                                                            // failure is retried every 500 ms, so the attempts
                                                            // end only when the outer timeout fires.
                                                            if (stack.isEmpty()) {
                                                                ExecutorService executor = Executors.newSingleThreadExecutor();

                                                                executor
                                                                        .execute(
                                                                                new HonestSignHandler(
                                                                                        PreferencesHelperProvider.get().getHonestSignBaseUrl()
                                                                                )
                                                                        );
                                                                // shutdown stops new tasks but lets the submitted
                                                                // handler run to the end.
                                                                executor.shutdown();
                                                                throw new MarkingSubscribeError(10009);
                                                            }
                                                            return stack.pop();
                                                        }
                                                )
                                                .flatMap(honestSignUrls -> HonestSignApiHelper.INSTANCE
                                                        .getApi()
                                                        .getCodesCheckSingle(honestSignUrls.getHost() + "/api/v4/true-api/codes/check", PreferencesHelperProvider.get().getHonestSignHeader(), honestSignRequest)
                                                )
                                                .subscribeOn(RxSchedulers.io())
                                                .map(honestSignResponseDtoResponse -> {
                                                    // A successful HTTP reply whose body code is 203
                                                    // ends with 100011, which is not retried. Any
                                                    // non-successful reply is 10009 and is retried.
                                                    if (honestSignResponseDtoResponse.isSuccessful()) {
                                                        HonestSignResponseDto honestSignResponseDto = honestSignResponseDtoResponse.body();
                                                        if ((honestSignResponseDto != null ? honestSignResponseDto.getCode() : 0) == 203)
                                                            throw new MarkingSubscribeError(100011);
                                                        return honestSignResponseDto;
                                                    } else {
                                                        throw new MarkingSubscribeError(10009);
                                                    }
                                                })
                                                .map(honestSignResponseDto -> {
                                                    // A reply that cannot be mapped to codes becomes
                                                    // 10009. checkCodes receives the mapped entity and
                                                    // decides what a rejected code throws.
                                                    CodesEntity codesEntity = HonestSignResponseDto.mapToCodes(honestSignResponseDto);
                                                    if (codesEntity == null) throw new MarkingSubscribeError(10009);
                                                    HonestSignResponseDto.checkCodes(codesEntity);
                                                    return codesEntity;
                                                })
                                                .retryWhen(
                                                        errors -> errors
                                                                .zipWith(
                                                                        Flowable.range(1, Integer.MAX_VALUE),
                                                                        (throwable, retryCount) -> {
                                                                            LOG.debug("Retry attempt: {}", retryCount);
                                                                            if (throwable instanceof MarkingSubscribeError) {
                                                                                if (((MarkingSubscribeError) throwable).code != 10009) {
                                                                                    throw ((MarkingSubscribeError) throwable);
                                                                                }
                                                                            }
                                                                            // On every even attempt, once the two tries of a
                                                                            // host are spent, a side task marks a host as locked
                                                                            // and picks a new preferred host. For example,
                                                                            // attempts 1 and 2 fail and the lock runs at
                                                                            // retryCount 2.
                                                                            if (retryCount % 2 == 0) {
                                                                                watch(Single.fromCallable(() -> {
                                                                                    HonestSignUrls honestSignUrls = null;
                                                                                    // The host locked is the stored row whose host
                                                                                    // contains the preferred URL from preferences, not
                                                                                    // necessarily the host popped for the failed
                                                                                    // attempt.
                                                                                    final String url = PreferencesHelperProvider.get().getHonestSignUrl();
                                                                                    try {
                                                                                        final List<HonestSignUrls> list = HonestSignUrlsDao.getInstance().getDao().queryForAll();
                                                                                        honestSignUrls = list.stream().filter(honestSignUrls1 -> honestSignUrls1.getHost().contains(url)).findFirst().orElse(null);
                                                                                    } catch (SQLException e) {
                                                                                        LOG.error("Failed to call getHonestSignUrlsFromHost", e);
                                                                                    }
                                                                                    if (honestSignUrls != null) {
                                                                                        // The lock lasts 15 minutes: the stored value is the
                                                                                        // epoch milliseconds of now plus 15 minutes in the
                                                                                        // system zone, and the filters read it back the same
                                                                                        // way.
                                                                                        honestSignUrls.setLocked(org.threeten.bp.LocalDateTime.now().plusMinutes(15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                                                                                    }
                                                                                    try {
                                                                                        HonestSignUrlsDao.getInstance().createOrUpdate(honestSignUrls);
                                                                                    } catch (SQLException e) {
                                                                                        LOG.error("Failed to create", e);
                                                                                    }
                                                                                    // Among hosts not locked, the one with the smallest
                                                                                    // getRequestTime becomes the preferred URL in
                                                                                    // preferences.
                                                                                    final List<HonestSignUrls> urls = HonestSignUrlsDao.getInstance().getHonestSignUrls();
                                                                                    urls.stream().filter(
                                                                                            honestSignUrls1 -> {
                                                                                                if(honestSignUrls1.getLocked() == 0){
                                                                                                    return true;
                                                                                                }else{
                                                                                                    org.threeten.bp.LocalDateTime lockLocalDateTime = org.threeten.bp.LocalDateTime.ofInstant(Instant.ofEpochMilli(honestSignUrls1.getLocked()), ZoneId.systemDefault());
                                                                                                    return lockLocalDateTime.isBefore(org.threeten.bp.LocalDateTime.now());
                                                                                                }}).min(Comparator.comparingLong(HonestSignUrls::getRequestTime))
                                                                                            .ifPresent(honestSignUrl -> PreferencesHelperProvider.get().saveHonestSignUrl(honestSignUrl.getHost()));
                                                                                    // The boolean only reports whether a matching host
                                                                                    // was found, and is only logged.
                                                                                    return Objects.nonNull(honestSignUrls);
                                                                                })
                                                                                        .subscribe(
                                                                                                isSet -> LOG.debug("HonestSignUrls is set: {}", isSet),
                                                                                                throwable1 -> LOG.error("Failed to call getHonestSignUrlsFromHost update cdn's", throwable1)
                                                                                        )
                                                                                );
                                                                            }
                                                                            // The counter is passed on only to trigger the 500
                                                                            // ms timer; its value is not used after this.
                                                                            return retryCount;
                                                                        }
                                                                )
                                                                .flatMap(retryCount -> Flowable.timer(500, TimeUnit.MILLISECONDS))
                                                );
                                    }
                                }
                        )
                        .timeout(
                                (long) (Double.parseDouble(PreferencesHelperProvider.get().getHonestSignTimeToCheck().replace(',', '.')) * 1000),
                                TimeUnit.MILLISECONDS, RxSchedulers.newThread(),
                                Single.error(new MarkingSubscribeError(10009))
                        )
                        .observeOn(RxSchedulers.ui())
                        .doOnSuccess((Object event) -> {
                            if (event instanceof CodesEntity) {
                                // The industry tag has the form UUID=<reqId>&Time=<reqTimestamp>
                                // and is stored on the check line as its industry properties.
                                String tag1265 = "UUID=" + ((CodesEntity) event).getReqId() + "&Time=" + ((CodesEntity) event).getReqTimestamp();
                                String mrp = ((CodesEntity) event).getMrp();
                                LOG.debug("event instanceof CodesEntity tag1265: {}", tag1265);
                                // Groups 5 and 11 take handleTobaccoMark, where the mark's own mrp
                                // or the response's mrp becomes a price rule; a response mrp has
                                // to parse as a long.
                                if(
                                        productCroupInt == 5
                                        || productCroupInt == 11
                                ) {
                                    handleTobaccoMark(result, item, mark, mrp == null ? null: Long.parseLong(mrp), tag1265);
                                } else {
                                    // A mark without an mrp goes through onItemSelected and the
                                    // normal price chain. A mark with one creates the line at once
                                    // for the item's first SKU at that price, skipping the SKU
                                    // picker and the alcohol gates.
                                    if (mark.mrp == 0L) {
                                        Platform.runLater(() -> onItemSelected(item, result, tag1265));
                                    } else {
                                        List<Sku> skuList = SkuDao.getInstance().forItem(item);
                                        // requireNonNull throws for an item without SKUs; an
                                        // exception thrown inside doOnSuccess also reaches
                                        // doOnError and so handleMarkingError.
                                        Sku sku = Objects.requireNonNull(skuList.stream().findFirst().orElse(null));
                                        LOG.debug("PaymentActivity markHandler 447 tag1265=" + tag1265 );
                                        createItem(null, sku, result, mark.mrp, tag1265, 0L);
                                    }
                                }
                            } else if (event instanceof CheckCisEvent.Error && ((CheckCisEvent.Error) event).goToLm) {
                                LOG.debug("CheckCisEvent.Error && goToLm");
                                checkCisLm(cis.get(), mark, result, item);
                            } else if (event instanceof CheckCisEvent.Error) {
                                LOG.debug("CheckCisEvent.Error && showMarkingErrorDialog");
                                String message = ((CheckCisEvent.Error) event).code + " " +  ((CheckCisEvent.Error) event).message;
                                showMarkingErrorDialog(message);
                            } else if(event instanceof CheckCisEvent.BlockedByOGV){
                                showMarkingErrorDialog("Розничная продажа продукции заблокирована по решению Органов Государственной власти");
                            } else if (event instanceof CheckCisEvent.Success) {
                                // The TsPiot success path mirrors the CodesEntity path, but an mrp
                                // in the response wins over the mark's own mrp for groups other
                                // than 5 and 11.
                                String tag1265 = ((CheckCisEvent.Success) event).tag1265;
                                Integer mrp = ((CheckCisEvent.Success) event).mrp;
                                LOG.debug("CheckCisEvent.Success tag1265={}", tag1265);
                                if(
                                        productCroupInt == 5 ||
                                                productCroupInt == 11
                                ) {
                                    handleTobaccoMark(result, item, mark, mrp == null ? null : mrp.longValue(),
                                            tag1265);
                                }
                                else{
                                    if (((CheckCisEvent.Success) event).mrp != null) {
                                        List<Sku> skuList = SkuDao.getInstance().forItem(item);
                                        LOG.debug("PaymentActivity markHandler ((CheckCisEvent.Success) event).mrp != null industryProperties=" + tag1265 + " " + event );
                                        createItem(null,
                                                Objects.requireNonNull(skuList.stream().findFirst().orElse(null)), result, ((CheckCisEvent.Success) event).mrp.longValue(), tag1265, 0L);
                                    } else {
                                        if (mark.mrp == 0L) {
                                            Platform.runLater(() -> onItemSelected(item, result, tag1265));
                                        } else {
                                            List<Sku> skuList = SkuDao.getInstance().forItem(item);
                                                    LOG.debug("PaymentActivity markHandler 508 industryProperties=" + tag1265 );
                                            createItem(null, Objects.requireNonNull(skuList.stream().findFirst().orElse(null)), result, mark.mrp, tag1265, 0L);
                                        }
                                    }
                                }
                            }
                        })
                        .doOnError((Throwable throwable) -> {
                            // Every failure of the chain, including the timeout and exceptions
                            // from doOnSuccess, is sorted by handleMarkingError; the subscribe
                            // callbacks below only log.
                            handleMarkingError(throwable, item, mark, result, cis.get());
                        }).subscribe(
                        codesEntity -> {
                            LOG.debug("Successful subscription for item honest sign check: {}", codesEntity);
                        },
                        throwable -> {
                            LOG.error("Failed to call subscribe for item honest sign check", throwable);
                        }
                ));
        } else {
            // Non-permissive categories add the item with the raw code as its barcode and no
            // industry tag.
            Platform.runLater(() -> onItemSelected(item, result, null));
        }
    }

    /**
     * Turns an mrp into a price rule for groups 5 and 11. The mark's own value wins, the value
     * returned by the checker is only a floor, and with neither the item's price is used. Example:
     * mark.mrp 0 and externalMrp 15000 give minimum(15000).
     */
    private void handleTobaccoMark(String result, Item item, MarkingData mark, final Long externalMrp, final String tag1265) {
        MarkPriceRule priceRule;
        if (mark.mrp > 0) {
            priceRule = MarkPriceRule.exact(mark.mrp);
        } else if (externalMrp != null) {
            priceRule = MarkPriceRule.minimum(externalMrp);
        } else {
            priceRule = MarkPriceRule.defaultPrice();
        }
        Platform.runLater(
                () -> onItemSelected(item, result, tag1265, priceRule)
        );
    }

    /**
     * Sorts failures of the online check. 100011 shows the message and still adds the item without
     * a tag. 10009, or any exception that is not a MarkingSubscribeError, goes to the local
     * module. Other marking codes show their message in a dialog.
     */
    private void handleMarkingError(Throwable throwable, Item item, MarkingData mark, String result, String cis) {
        LOG.debug("Permissive mode checking error: {}", throwable.getMessage());
        if (throwable instanceof MarkingSubscribeError) {
            MarkingSubscribeError error = (MarkingSubscribeError) throwable;
            if (error.code == 100011) {
                LOG.debug("markingHandler error: {}, {}", throwable.getMessage(), result);
                this.showError(throwable.getMessage());
                Platform.runLater(() -> this.onItemSelected(item, result, null));
            } else if (error.code == 10009) {
                checkCisLm(cis, mark, result, item);
            } else {
                this.showBarcodeErrorDialog(throwable.getMessage());
            }
        } else {
            checkCisLm(cis, mark, result, item);
        }
    }

    /**
     * Asks the local module about the code part of the scan. Any failure of that call, whatever
     * its cause, shows the same "local module not installed" dialog and adds nothing.
     */
    private void checkCisLm(String cis, MarkingData mark, String result, Item item) {
        // extractCis receives the code kept in cis, which is still empty when the chain failed
        // before rawParser ran.
        final String extractedCis = HonestSignMarkingHandler.extractCis(cis);
        watch(
            LocalHonestSignManagerProvider.get().checkCis(
                extractedCis
            )
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.ui())
            .subscribe(
                    event -> processResponseCheckCisLm(mark, result, item, event),
                    throwable -> {
                        showDialog(
                                new Dialog.Builder()
                                        .setTitle("Проверка ЛМ ЧЗ")
                                        .setBody("Локальный модуль ЧЗ не установлен")
                                        .setPositiveBtn("ПРОДОЛЖИТЬ", null)
                                        .build()
                        );
                    }
            )
        );
    }

    /**
     * Handles the local module's answer the same way as a TsPiot answer, except that an Error is
     * always shown as a dialog and never redirected.
     */
    private void processResponseCheckCisLm(final MarkingData mark, final String result, final Item item, final CheckCisEvent event) {
        if (event instanceof CheckCisEvent.Error) {
            String message = ((CheckCisEvent.Error) event).code + " " +  ((CheckCisEvent.Error) event).message;
            showMarkingErrorDialog(message);
        } else if(event instanceof CheckCisEvent.BlockedByOGV){
            showMarkingErrorDialog("Розничная продажа продукции заблокирована по решению Органов Государственной власти");
        } else if (event instanceof CheckCisEvent.Success) {
            final String tag1265 = ((CheckCisEvent.Success) event).tag1265;
            final Integer mrp = ((CheckCisEvent.Success) event).mrp;
            LOG.debug("CheckCisLocalHonestSignEvent.Success tag1265={}, mrp={}, mark={}", tag1265, mrp, mark);
            // Only permissive categories get here; one without a product group counts as 0, as in
            // markHandler.
            int productCroupInt = item.getCategory().getProductGroup() != null ? Integer.parseInt(item.getCategory().getProductGroup()) : 0;
            // Example: product group "11" parses to 11 and goes to handleTobaccoMark; a mark with
            // mrp 0 in group "3" goes to onItemSelected.
            if(productCroupInt == 5 || productCroupInt == 11){
                handleTobaccoMark(result, item, mark, mrp == null ? null : mrp.longValue(), tag1265);
            }else{
                if (mark.mrp == 0L) {
                    Platform.runLater(() -> onItemSelected(item, result, tag1265));
                } else {
                    System.out.println(tag1265);
                    final List<Sku> skuList = SkuDao.getInstance().forItem(item);
                    LOG.debug("PaymentActivity markHandler 508 industryProperties=" + tag1265 );
                    createItem(null, Objects.requireNonNull(skuList.stream().findFirst().orElse(null)), result, mark.mrp, tag1265, 0L);
                }
            }
        }
    }

    /**
     * Returns the item's category reloaded through CategoriesDao, or null when the item has none
     * or the reload fails.
     */
    private Category getProductCategory(Item item) {
        Category category = item.getCategory();
        if (category == null) {
            return null;
        }
        try {
            CategoriesDao.getInstance().refresh(category);
            return category;
        } catch (SQLException e) {
            LOG.error("Failed to refresh category", e);
            return null;
        }
    }

    private void showMarkingErrorDialog(String message) {
        showDialog(
                new Dialog.Builder()
                        .setTitle("Внимание!")
                        .setBody(message)
                        .setPositiveBtn("ОК", null)
                        .build()
        );
    }
    /**
     * Duplicate test against the lines of the check held by PaymentProcessorHolder; a null line
     * list counts as no duplicate.
     */
    private boolean checkDuplicateItems(String markingCode){
        List<CheckItem> checkItems=PaymentProcessorHolder.get().getCheck().getCheckItems();
        return Stream.ofNullable(checkItems).anyMatch(item -> markingCode.equals(item.getAlcoBarcode()));
    }
    /**
     * A category without a product group accepts any mark; otherwise the group must parse as an
     * integer, or parseInt throws.
     */
    private boolean checkCategory(String productGroup, int groupId) {
        if (productGroup == null) {
            return true;
        } else {
            return Integer.parseInt(productGroup) == groupId;
        }
    }
    /**
     * True when the price to be charged differs from the mark's mrp. A non-zero priceEntered
     * replaces the item price. Example: item price 10000, entered 0, mrp 12000 gives true and
     * opens the conflict dialog; entered 12000 gives false. A null item always gives false.
     */
    private boolean checkCostRange(Item item, long max_cost, long priceEntered){
        long cost = 0;
        if (item != null) {
            Price price = item.getCurrentPrice();
            if (price != null) {
                cost = price.getPriceForOneUom();
            }
            if(priceEntered != 0L){
                cost = priceEntered;
            }
            return cost != max_cost;
        }
        return false;
    }

    private Item getItemByBarCode(String barCode) {
        LOG.debug("getItemByBarCode: " + barCode);
        List<BarCode> barCodes = BarCodesDao.getInstance()
                .queryForAll()
                .stream()
                .filter(value -> StringUtils.replace(value.getUom(),"\\u001d","").equals(barCode))
                .collect(java.util.stream.Collectors.toList());

        LOG.debug("barCodes: " + barCodes.size());

        // Several matching records may give several SKUs; only the first one in the returned order
        // is used.
        List<Sku> skuList = SkuBarcodeConnectionsDao.getInstance()
                .getSkuListByBarcode(barCodes);

        if (skuList.isEmpty()) {
            LOG.debug("skuList: isEmpty");
            return null;
        }

        Item item = skuList.get(0).getItem();
        if (item != null && item.isVisible()) {
            LOG.debug("skuList: return " + skuList.get(0).getItem());
            return skuList.get(0).getItem();
        } else {
            LOG.debug("skuList: item == null");
            return null;
        }
    }

    /**
     * Finds the SKU for the code cut from a weight barcode and adds one line whose quantity is the
     * weight. Sources other than ITEM_CODE and VENDOR_CODE find no SKU and show the not-found
     * dialog.
     */
    private void searchWeightedItemByCode(String code, int weightGrams, WeightBarcodeTemplate template) {
        LOG.debug("Success item barcode: {}", code);

        Sku sku = null;
        if (template.weightBarcodeSource == WeightBarcodeTemplate.Source.ITEM_CODE) {
            sku = SkuDao.getInstance().getSkuWithCode(code);
        } else if (template.weightBarcodeSource == WeightBarcodeTemplate.Source.VENDOR_CODE) {
            sku = SkuDao.getInstance().getSkuWithVendorCode(code);
        }

        Item item = null;
        if (sku != null) {
            // The item is looked up again by the SKU's code, and the first match is used.
            List<Item> items = ItemsDao.getInstance().findItemsByCode(sku.getCode());
            if (!items.isEmpty()) {
                item = items.get(0);
            }
        }


        if (sku == null || item == null || !item.isVisible()) {
            Platform.runLater(() -> showBarcodeNotFound(code));
        } else {
            String uomSymbol = sku.getUomSymbol();

            // Only packaged SKUs priced in "г" or "кг" accept a weight; any other unit is reported
            // as not found.
            boolean validWeightedItem = sku.isPackaged() && ("г".equals(uomSymbol) || "кг".equals(uomSymbol));
            if (!validWeightedItem) {
                Platform.runLater(() -> showBarcodeNotFound(code));
            } else {

                // Grams stay as they are for "г"; for "кг" they are divided by 1000, for example
                // 1250 gives 1.25. A division by 1000 always ends, so divide without a scale does
                // not throw.
                BigDecimal convertedWeight = "г".equals(uomSymbol)
                        ? BigDecimal.valueOf(weightGrams)
                        : BigDecimal.valueOf(weightGrams).divide(BigDecimal.valueOf(1000));


                Sku finalSku = sku;
                Platform.runLater(() -> createItem(finalSku, convertedWeight));
            }
        }
    }

    /**
     * Adds a new keyboard fragment each time and keeps only the latest one in keyboardFragment.
     */
    private void showSoftKeyboard() {
        keyboardFragment = getFragmentManager().add(
                new Fragment(keyboardContainer, "frag_soft_keyboard")
        );
        keyboardContainer.setVisible(true);
    }

    /**
     * Removes the fragment only when one was added, but always hides the container.
     */
    private void hideSoftKeyboard() {
        if (keyboardFragment != null) {
            getFragmentManager().remove(keyboardFragment);
        }

        keyboardContainer.setVisible(false);
    }

    /**
     * Cancelling closes the SKU picker without touching the check.
     */
    private void onCancelSkuEdit(CancelSkuEditEvent cancelSkuEditEvent) {
        hideSkuDialog();
    }

    /**
     * Changing a line's SKU passes a null item and the line's current SKU as oldSku. createItem
     * then posts REMOVE for the old line and CREATE for the new one, keeping the line's marking
     * code.
     */
    private void onSkuEdit(SkuEditEvent skuEditEvent) {
        LOG.debug("onSkuEdit");
        showSkuDialog(skuEditEvent.item, skuEditEvent.currentSku, sku -> {
            handleSelectedSku(null,skuEditEvent.currentSku, sku, skuEditEvent.alcoBarcode, null, MarkPriceRule.defaultPrice());
        });
    }


    /**
     * Shows the message carried by the MarkingSubscribeError, for example the one built for 10001
     * in markHandler.
     */
    private void showMarkingSubscriptionError(MarkingSubscribeError markingSubscribeError) {
        showDialog(
                new Dialog.Builder()
                        .setTitle("Сканирование штрих-кода")
                        .setBody(markingSubscribeError.getMessage())
                        .setPositiveBtn("ОК", null)
                        .build()
        );
    }

    /**
     * A null message falls back to the fixed "invalid mark" text.
     */
    private void showBarcodeErrorDialog(String message) {
        showDialog(
                new Dialog.Builder()
                        .setTitle("Сканирование штрих-кода")
                        .setBody(message == null ? "Некорректная марка" : message)
                        .setPositiveBtn("ОК", null)
                        .build()
        );
    }

    private void showDuplicateItemDialog(String barcode){
        showDialog(
                new Dialog.Builder()
                        .setTitle("Повтор марки")
                        .setBody("Отсканированный код уже внесен в чек ранее: " + barcode)
                        .setPositiveBtn("ОК", null)
                        .build()
        );
    }

    /**
     * The positive button posts a BarcodeEvent with the code, so another component can start a
     * manual search for it.
     */
    private void showBarcodeNotFound(String barcode) {
        LOG.debug("showBarcodeNotFound: " + barcode);
        showDialog(new Dialog.Builder()
                .setTitle("Поиск по штрихкоду")
                .setBody("Товар со штрихкодом " + barcode + " не найден. Найти вручную")
                .setNegativeBtn("ОТМЕНА", null)
                .setPositiveBtn("НАЙТИ", (bundle) -> {
                    getBus().post(new BarcodeEvent(barcode));
                })
                .build());
    }

    /**
     * Shown when a marking code's item was not found or its category did not match. Accepting
     * calls markHandler directly, without the category test in barcodeHandler.
     */
    private void showBarcodeNotFound(String barcode, Item item, MarkingData mark) {
        LOG.debug("showBarcodeNotFound: " + barcode);
        showDialog(new Dialog.Builder()
                .setTitle("Поиск по штрихкоду")
                .setBody("Товар со штрихкодом " + barcode + " не найден. Добавить в чек?")
                .setNegativeBtn("ОТМЕНА", null)
                .setPositiveBtn("Добавить в чек", (bundle) -> {
                    markHandler(barcode, item, mark);
                })
                .build());
    }

    /**
     * The OK button saves today's date under the firmware key, which the first daily check in
     * onShow compares with.
     */
    private void showFirmwareUpdateDialog() {
        showDialog(new Dialog.Builder()
                .setTitle("Требуется обновление прошивки ККТ")
                .setBody("С 1 января 2019 года по закону НДС 18% заменен на НДС 20%. Ваша касса должна быть обновлена для работы с НДС 20%. Обратитесь в сервисный центр.")
                .setPositiveBtn("OK", (bundle) -> {
                    PreferencesHelper helper = PreferencesHelperProvider.get();
                    helper.setFirmwareUpdateNotificationDate(LocalDate.now().toString());
                })
                .build());
    }

    /**
     * The OK button saves today's date under the FFD key that the second daily check reads.
     */
    private void showFfdUpdateDialog() {
        showDialog(new Dialog.Builder()
                .setTitle("Требуется обновление ФФД")
                .setBody("С 1 января 2019 года по закону необходимо работать по ФФД 1.05. Ваша касса зарегистрирована по ФФД 1.0. Обратитесь в сервисный центр.")
                .setPositiveBtn("OK", (bundle) -> {
                    PreferencesHelper helper = PreferencesHelperProvider.get();
                    helper.setFfdUpdateNotificationDate(LocalDate.now().toString());
                })
                .build());
    }

    /**
     * Reads the category by id rather than by refresh. Null item, category or id give null, and so
     * does a database error.
     */
    private Category getCategoryForItem(Item item) {
        Category category = null;
        if(item != null && item.getCategory() != null && item.getCategory().getId() != null){
            try {
                category = CategoriesDao.getInstance().getDao().queryForId(item.getCategory().getId());
            }catch (SQLException e){
                LOG.error("CAn not get catefory for id: " + item.getCategory().getId(), e);
                category = null;
            }
        }
        return category;
    }

    /**
     * Selections with no mark price use the item's own price rule.
     */
    private void onItemSelected(Item item, String barcode, String industryProperties) {
        onItemSelected(item, barcode, industryProperties, MarkPriceRule.defaultPrice());
    }

    /**
     * Three alcohol gates run before anything is added: sales turned off in preferences, sales not
     * allowed at the check's creation time (or now, for a new check), and an EGAIS item with
     * invalid UTM settings. Each gate shows an error notice and adds nothing.
     */
    private void onItemSelected(Item item, String barcode, String industryProperties, MarkPriceRule markPriceRule) {
        CheckFragController checkFragController = (CheckFragController)checkFragment.getController();

        if (alcoItemsManager.isAlco(item) && !preferencesHelper.isAlcoholProductsEnabled()) {
            showError("Продажа алкогольной продукции отключена");
            return;
        }

        // The check's creation time is used, so a check opened earlier is judged by the moment it
        // was opened.
        if (alcoItemsManager.isAlco(item) &&
                !alcoItemsManager.canSellAlco(
                        Optional.ofNullable(checkFragController.getCheck().getCreationTime()).orElse(new DateTime()).getMillis()
                )) {
            showError("Продажа алкогольной продукции сейчас невозможна");
            return;
        }

        if (alcoItemsManager.isAlco(item) && alcoItemsManager.isEgais(item) && !preferencesHelper.isUtmSettingsValid()) {
            showError("Нет связи с УТМ. Проверьте настройки ЕГАИС");
            return;
        }

        addToCheck(item, barcode, industryProperties, markPriceRule);
    }

    /**
     * One SKU is used directly; several open the picker with the same barcode, tag and price rule;
     * an item with no SKU adds nothing.
     */
    private void addToCheck(Item item, String alcoBarcode, String industryProperties, MarkPriceRule markPriceRule) {
        List<Sku> skuList = SkuDao.getInstance()
                .forItem(item);
        LOG.debug("addToCheck alcoBarcode=" + alcoBarcode + "skuList.size() = " + skuList.size() );
        if (skuList.size() == 1) {
            this.handleSelectedSku(item, null, skuList.iterator().next(), alcoBarcode, industryProperties, markPriceRule);
        } else if (skuList.size() > 1) {
            Platform.runLater(
                    () -> showSkuDialog(item, null, sku -> {
                        handleSelectedSku(item, null, sku, alcoBarcode, industryProperties, markPriceRule);
                    })
            );
        }
    }

    /**
     * Picks the pricing path from the rule. EXACT charges the rule's value and never opens the
     * free-price input. MINIMUM and DEFAULT compare with the price of newSku's item. That item
     * must have a current price, or requireNonNull throws.
     */
    private void handleSelectedSku(Item item, Sku oldSku, Sku newSku, String barCode, String industryProperties, MarkPriceRule markPriceRule) {
        LOG.debug("handleSelectedSku barcode = " + barCode + " newSku = " + newSku, " markPriceRule = " + markPriceRule);
        Price defaultPrice = Objects.requireNonNull(newSku.getItem().getCurrentPrice());
        switch (markPriceRule.getType()) {
            case EXACT:
                checkMark(item, oldSku, newSku, markPriceRule.getValue(), barCode, industryProperties, 0L);
                return;

            case MINIMUM:
                handleMinimumPrice(item, oldSku, newSku, barCode, industryProperties, defaultPrice, markPriceRule.getValue());
                break;

            case DEFAULT:
                handleDefaultPrice(item, oldSku, newSku, barCode, industryProperties, defaultPrice);
                break;
        }
    }

    /**
     * Applies a minimum price to a line. A free price asks the cashier with the higher of the two
     * values as the floor. A fixed price keeps the item price when it reaches the minimum and
     * otherwise charges the minimum. Example: internal 9000 and external 10000 give a floor of
     * 10000, or a charge of 10000.
     */
    private void handleMinimumPrice(Item item, Sku oldSku, Sku newSku, String barCode, String industryProperties,
                                    Price defaultPrice, Long externalMinimumPrice) {
        long internalPrice = defaultPrice.getPriceForOneUom();

        if (defaultPrice.isFreeOfControlPrice()) {
            long minAllowedPrice = Math.max(externalMinimumPrice, internalPrice);
            showFreePriceInput(item, oldSku, newSku, barCode, industryProperties, minAllowedPrice);
        } else {
            if (internalPrice >= externalMinimumPrice) {
                // A null price here means createItem takes the item's current price.
                checkMark(item, oldSku, newSku, barCode, industryProperties);
            } else {
                checkMark(item, oldSku, newSku, externalMinimumPrice, barCode, industryProperties, 0L);
            }
        }
    }

    /**
     * No rule from the mark: a free price asks the cashier with no floor, and a fixed price goes
     * on with a null entered price.
     */
    private void handleDefaultPrice(Item item, Sku oldSku, Sku newSku, String barCode, String industryProperties,
                                    Price defaultPrice) {
        if (defaultPrice.isFreeOfControlPrice()) {
            showFreePriceInput(item, oldSku, newSku, barCode, industryProperties, null);
        } else {
            checkMark(item, oldSku, newSku, barCode, industryProperties);
        }
    }

    /**
     * The floor is passed only when one exists. The price returned by the fragment's single result
     * goes to checkMark, with volume 0.
     */
    private void showFreePriceInput(Item item, Sku oldSku, Sku newSku, String barCode, String industryProperties, Long minAllowedPrice) {
        LOG.debug("showFreePriceInput");
        Bundle extras = new Bundle().
                putSerializable("ru.zalnera.cashregister.extra_sku", newSku);
        if (minAllowedPrice != null) {
            extras.putSerializable("ru.zalnera.cashregister.extra_external_min_price", minAllowedPrice);
        }
        Fragment fr = new Fragment(((Pane) findNodeById("leftContainer")), "frag_free_price_input")
                .putExtras(extras);

        getFragmentManager().add(fr, false);
        watch(
                RxUtil.toSingle(((FreePriceInputFragController) fr.getController()).subscribeToResult())
                        .subscribe(price -> checkMark(item, oldSku, newSku, price, barCode, industryProperties, 0L))
        );
    }

    /**
     * Shortcut with no entered price and volume 0.
     */
    private void checkMark(Item item, Sku oldSku, Sku newSku, String barCode, String industryProperties) {
        LOG.debug("checkMark 702 barcode=" + barCode );
        checkMark(item, oldSku, newSku, null, barCode, industryProperties, 0L);
    }
    // Проверка цены товара по МРЦ из кода маркировки
    private void checkMrc(Item item, Sku oldSku, Sku newSku, Long priceEntered, String barCode, String industryProperties, Long volume){
        // Compares the price about to be charged with the mrp in the stored code. On a mismatch
        // the cashier picks the price in MrcConflictResolutionActivity; otherwise the line is
        // created as requested.
        LOG.debug("checkMrc " + priceEntered);
        MarkingData data = markParser.parseApproximately(barCode);
        // Without an entered price the item's current price is the cost, so that price must exist
        // here.
        long cost =  priceEntered == null ? Objects.requireNonNull(item.getCurrentPrice()).getPriceForOneUom() : priceEntered;
        // A code that does not parse, or has an mrp of 0, skips the comparison, and the line is
        // created with priceEntered, which may be null.
        if(data != null && data.mrp != 0){
            if(checkCostRange(item, data.mrp, cost)){
                watch(RxUtil.toSingle(
                        MrcConflictResolutionActivity.showForResult(getParentPane(), item.getName(), data.mrp, cost)
                ).subscribe(
                        selectedValue -> {
                            // After the cashier resolves the MRP conflict, the line is created
                            // at the selected price.
                            createItem(oldSku, newSku, barCode, selectedValue.longValue(), industryProperties, volume);
                        }
                 )
                );
            }else{
                LOG.debug("PaymentActivity checkMrc 732 industryProperties=" + industryProperties );
                createItem(oldSku, newSku, barCode, priceEntered, industryProperties, volume);
            }
        }else{
            LOG.debug("PaymentActivity checkMrc 732 industryProperties=" + industryProperties );
            createItem(oldSku, newSku, barCode, priceEntered, industryProperties, volume);
        }
    }

    /**
     * With a code, the price is checked against the mark. Without one, an EGAIS item asks for its
     * alcohol mark and volume. A category whose scan type contains ALWAYS, CASHIER_DECISION or
     * PERMISSIVE_MODE asks for a marking scan, and any other category adds the line at once.
     */
    private void checkMark(Item item, Sku oldSku, Sku newSku, Long priceEntered, String barCode, String industryProperties, Long volume) {
        LOG.debug("checkMark: " + barCode + " item: " + item);
        if (barCode != null) {
            checkMrc(item, oldSku, newSku, priceEntered, barCode, industryProperties, volume);
        } else {
            Category category = getCategoryForItem(item);
            if (alcoItemsManager.isEgais(item)) {
                showAlcoBarcodeDialog(item, oldSku, newSku, priceEntered, industryProperties);
            } else {
                // containsAny tests for substrings and is false for a null scan type, so
                // categories without a type add the line directly.
                if (category != null && StringUtils.containsAny(category.getScanDataMatrixType(), "ALWAYS", "CASHIER_DECISION", "PERMISSIVE_MODE")) {
                    if ("CASHIER_DECISION".equals(category.getScanDataMatrixType())) {
                        LOG.debug("PaymentActivity checkMark 749 showDialog industryProperties=" + industryProperties );
                        showDialog(
                                new Dialog.Builder()
                                        .setTitle("Сканирование маркировки")
                                        .setBody("Сканировать маркировку товара?")
                                        .setPositiveBtn("Да", (bundle) -> {
                                            // The scanned code is sent back through barcodeHandler
                                            // with the category test skipped, so the chain starts
                                            // again from markHandler for this item; the entered
                                            // price is only logged on the way.
                                            showBarcodeDialog(item, priceEntered);
                                        })
                                        .setNegativeBtn("Нет", (bundle) -> {
                                            // Declining the scan adds the line without a code, at
                                            // volume 0.
                                            createItem(oldSku, newSku, null, priceEntered, industryProperties, 0L);
                                        })
                                        .build()
                        );
                    } else {
                        // ALWAYS and PERMISSIVE_MODE ask for the scan without the yes/no question.
                        showBarcodeDialog(item, priceEntered);
                    }
                } else {
                    LOG.debug("PaymentActivity checkMark 760 showDialog industryProperties=" + industryProperties );
                    createItem(oldSku, newSku,null,  priceEntered, industryProperties, volume);
                }
            }
        }
    }

    /**
     * Copies the item's cash register type to the line.
     */
    private static void updateItemType(CheckItem checkItem) {
        checkItem.setItemType(checkItem.getItem().getCashRegisterItemType());
    }

    /**
     * The marking fields are filled only when the stored barcode parses as a mark. Without a
     * category the marking type stays null.
     */
    private static void updateMarkingData(CheckItem checkItem) {
        if (!StringUtils.isBlank(checkItem.getAlcoBarcode())) {
            MarkingData marking = new MarkingDataParser().parseApproximately(checkItem.getAlcoBarcode());
            if (marking != null) {
                Category category = checkItem.getItem().getCategory();
                checkItem.setMarkingType(category != null ? category.getProductGroup() : null);
                checkItem.setMarkingCode(checkItem.getAlcoBarcode());
                checkItem.setMarkingAccepted(true);
            }
        }
    }

    /**
     * Turns the chosen SKU into check updates. A packaged SKU opens the package input, where the
     * quantity is chosen. Otherwise, an edit that changed the SKU first posts REMOVE for a line
     * built from the old SKU. Then CREATE is posted at the entered price or at the item's own
     * price.
     */
    private void createItem(Sku oldSku, Sku newSku, String barCode, Long priceEntered, String industryProperties, Long volume) {
        LOG.debug("PaymentActivity createItem industryProperties=" + industryProperties + " newSku = " + newSku + " volume = " + volume);
        if (newSku.isPackaged()) {
                createPackageItem(newSku, priceEntered, barCode, industryProperties);
        } else {
            // A line for the old SKU is built at quantity 1 and its current price, only so the
            // REMOVE event describes it; equal SKUs post no removal.
            if (oldSku != null && !oldSku.equals(newSku)) {
                CheckItem checkItem = itemFactory.getCheckItem(
                        oldSku,
                        Objects.requireNonNull(oldSku.getItem().getCurrentPrice()),
                        new BigDecimal(1),
                        barCode,
                        volume
                );

                checkItem.setItem(oldSku.getItem());
                LOG.debug("PaymentActivity createItem oldSku != null && !oldSku.equals(newSku) industryProperties=" + industryProperties );
                checkItem.setIndustryProperties(industryProperties);
                updateItemType(checkItem);
                updateMarkingData(checkItem);
                List<UomMapping> uomMappings = UomMappingDao.getInstance().forUomId(checkItem.getSku().getUomId());
                // The unit tag comes from the first UomMapping for the SKU's unit id, or 255 when
                // there is none.
                checkItem.setMeasurementUnit(CollectionUtils.isNotEmpty(uomMappings) ? IteratorUtils.get(uomMappings.listIterator(), 0).getTagValue():255);
                getBus().post(new CheckItemUpdateEvent(CheckItemUpdateEvent.UpdateType.REMOVE, checkItem));
            }

            // The entered-price overload also takes the SKU's unit symbol and the default maximum
            // quantity; quantity starts at 1.
            if(priceEntered != null) {
                CheckItem checkItem = itemFactory.getCheckItem(
                        newSku,
                        priceEntered,
                        newSku.getUomSymbol(),
                        BigDecimal.ONE,
                        CheckItem.DEFAULT_QNT_MAX_VALUE,
                        barCode,
                        volume
                );
                checkItem.setItem(newSku.getItem());
                LOG.debug("PaymentActivity createItem priceEntered != null industryProperties=" + industryProperties );
                checkItem.setIndustryProperties(industryProperties);
                updateItemType(checkItem);
                updateMarkingData(checkItem);
                List<UomMapping> uomMappings = UomMappingDao.getInstance().forUomId(checkItem.getSku().getUomId());
                checkItem.setMeasurementUnit(CollectionUtils.isNotEmpty(uomMappings) ? IteratorUtils.get(uomMappings.listIterator(), 0).getTagValue():255);
                getBus().post(new CheckItemUpdateEvent(CheckItemUpdateEvent.UpdateType.CREATE, checkItem));


            } else {
                Price price = newSku.getItem().getCurrentPrice();
                // An item without a current price and no entered price posts nothing, so the tap
                // or scan silently adds no line.
                if(price != null){
                    CheckItem checkItem = itemFactory.getCheckItem(
                            newSku,
                            price,
                            BigDecimal.ONE,
                            barCode,
                            volume
                    );

                    checkItem.setItem(newSku.getItem());
                    checkItem.setIndustryProperties(industryProperties);
                    updateItemType(checkItem);
                    updateMarkingData(checkItem);
                    List<UomMapping> uomMappings = UomMappingDao.getInstance().forUomId(checkItem.getSku().getUomId());
                    checkItem.setMeasurementUnit(CollectionUtils.isNotEmpty(uomMappings) ? IteratorUtils.get(uomMappings.listIterator(), 0).getTagValue():255);
                    getBus().post(new CheckItemUpdateEvent(CheckItemUpdateEvent.UpdateType.CREATE, checkItem));

                }

            }

        }
    }

    /**
     * Adds a weighed line: the quantity is the weight from the barcode, and the line carries no
     * code and no volume. An item without a current price adds nothing.
     */
    private void createItem(Sku sku, BigDecimal weight) {
        Price price = sku.getItem().getCurrentPrice();
        if(price != null){
            CheckItem checkItem = itemFactory.getCheckItem(sku, price, BigDecimal.ONE, null, 0L);
            checkItem.setItem(sku.getItem());
            checkItem.setQuantity(weight); // Здесь уже заполяется quantity как weight
            checkItem.setCreatedAt(System.currentTimeMillis());
            // The type is set from the enum name and then copied again by updateItemType, so both
            // assignments give the item's own type.
            checkItem.setItemType(CashRegisterItemType.valueOf(sku.getItem().getCashRegisterItemType().name()));
            updateItemType(checkItem);
            updateMarkingData(checkItem);
            getBus().post(new CheckItemUpdateEvent(CheckItemUpdateEvent.UpdateType.CREATE, checkItem));
        }
    }

    /**
     * Error notices use the shared notification object, so only its text changes between calls.
     */
    private void showError(String error) {
        this.notificationPane.notify(this.errorNotification.setBodyText(error));
    }

    /**
     * Opens the SKU picker over the catalog and keeps it in skuInputFragment, so hideSkuDialog can
     * close it. A chosen SKU is passed to the consumer before the picker closes; an empty result
     * just closes it.
     */
    private void showSkuDialog(Item selectedItem, Sku currentSku, Consumer<Sku> skuConsumer) {
        LOG.debug("showSkuDialog currentSku=" + currentSku);
        Bundle extras = new Bundle();
        extras.putSerializable("ru.zalnera.cashregister.item", selectedItem);
        extras.putSerializable("ru.zalnera.cashregister.current_sku", currentSku);

        this.skuInputFragment = new Fragment(
                (Pane) findNodeById("leftContainer"),
                "frag_sku_input_dialog"
        ).putExtras(extras);

        // The field takes whatever the fragment manager returns for the added fragment, and that
        // is what hideSkuDialog later removes.
        this.skuInputFragment = getFragmentManager().add(this.skuInputFragment, false);

        // Errors from the picker's result are only logged, and the picker stays open.
        watch(
                RxUtil.toSingle(((SkuInputFragController) this.skuInputFragment.getController()).subscribeToResult())
                        .subscribe(
                                skuInputEvent -> {
                                    if (skuInputEvent.sku != null) {
                                        skuConsumer.accept(skuInputEvent.sku);
                                        hideSkuDialog();
                                    } else {
                                        hideSkuDialog();
                                    }
                                }, e -> {
                                    LOG.error("Sku input error", e);
                                }
                        )
        );
    }

    /**
     * The editor works on the given line and gets the bus, so it can report its changes there.
     */
    private void showPropertiesDialog(CheckItem selectedItem) {
        EditItemPropertiesActivity.showForResult((StackPane) findNodeById("leftContainer"), selectedItem, getBus());
    }

    /**
     * Removes the picker and clears the field, so a later open starts fresh.
     */
    private void hideSkuDialog() {
        getFragmentManager().remove(this.skuInputFragment);
        this.skuInputFragment = null;
    }

    /**
     * EGAIS path: the scanned alcohol mark leads to the volume input, and then to checkMark with
     * that code, which goes on to checkMrc.
     */
    private void showAlcoBarcodeDialog(Item item, Sku oldSku, Sku newSku, Long priceEntered, String industryProperties) {
        if (item == null) return;

        LOG.debug("showAlcoBarcodeDialog " + priceEntered);
        watch(RxUtil.toSingle(
                ScanMarkActivity.showForResult(getParentPane(), item)
        ).subscribe(
                barcode -> showVolumeDialog(item, oldSku, newSku, priceEntered, industryProperties, barcode)
        ));
    }

    /**
     * The volume from the fragment's single result is passed with the mark code to checkMark.
     */
    private void showVolumeDialog(Item item, Sku oldSku, Sku newSku, Long priceEntered, String industryProperties, String barCode){
        LOG.debug("showVolumeDialog " + barCode);
        Bundle extras = new Bundle()
                .putSerializable("ru.zalnera.cashregister.extra_sku", newSku);
        Fragment fr = new Fragment(((Pane) findNodeById("leftContainer")), "frag_volume_input")
                .putExtras(extras);
        getFragmentManager().add(fr, false);
        watch(
                RxUtil.toSingle(((VolumeInputFragController) fr.getController()).subscribeToResult())
                .subscribe(
                        volume -> checkMark(item, oldSku, newSku, priceEntered, barCode, industryProperties, volume)
                )
        );
    }

    /**
     * Asks for a mark for an already chosen item; true tells barcodeHandler that the category test
     * is not needed.
     */
    private void showBarcodeDialog(Item item, Long priceEntered) {
        LOG.debug("showBarcodeDialog: " + priceEntered + " item: " + item);
        if (item == null) return;

        watch(RxUtil.toSingle(
                ScanMarkActivity.showForResult(getParentPane(), item)
        ).subscribe(
                barcode -> barcodeHandler(barcode, item, true)
        ));
    }

    /**
     * Moves the screen through the payment steps on the JavaFX thread. MAKE_PAYMENT turns scanning
     * off. FINISHED and RESET slide the catalog back and turn it on again. Only FINISHED clears
     * the check.
     */
    private void handlePayment(PaymentEvent event) {
        switch (event.getStep()) {
            case MAKE_PAYMENT:
                showPayment(event);
                enableForBarCode(false);
                break;

            case PRINT_CHECK:
                showCheckPrinting(event);
                break;

            case ON_PAYMENT_SUCCESS:
                this.showPaymentSuccess(event);
                break;

            case ON_PAYMENT_ERROR:
                this.showPaymentError(event);
                break;

            case ON_PAYMENT_ERROR_WITHOUT_RETRY:
                this.showPaymentWithoutRetryError(event);
                break;

            case ON_PAYMENT_PRINT_SECOND_SLIP:
                this.showSecondSlipPrint(event);
                break;

            case ON_CARD_PAYMENT_FAILD:
                this.showCardPaymentFailed(event);
                break;

            case ON_PAYMENT_FINISHED:
                checkFragment.getController().reset();
                // The payment container snaps back to 0 without animation, so the next
                // showCheckPrinting sees it away from -TRANSLATE and slides it again.
                this.paymentContainer.setTranslateX(0);
                this.showCatalog(true);
                enableForBarCode(true);
                break;

            case ON_PAYMENT_RESET:
                this.paymentContainer.setTranslateX(0);
                this.showCatalog(true);
                enableForBarCode(true);
                break;
        }
    }

    /**
     * Opens the payment form and slides the front container left. Tapping the overlay goes back to
     * the catalog without resetting it and turns scanning on again.
     */
    private void showPayment(PaymentEvent event) {
        if (this.isAnimating)
            return;

        this.menuBtn.setVisible(false);
        this.disableContainer.setVisible(true);
        this.disableContainer.setOnMouseClicked((mouseEvent -> {
            enableForBarCode(true);
            this.showCatalog(false);
        }));

        // The form is added before the slide starts; for payment types without a form, addPayment
        // reposts the event as PRINT_CHECK instead.
        addPayment(event);
        // noAnimation events, or a panel already open, add the form without moving anything.
        if (!event.isNoAnimation() && !this.isTranslated) {
            TranslateTransition translate
                    = new TranslateTransition(ANIM_DURATION, this.frontContainer);
            translate.setByX(-TRANSLATE);

            translate.setOnFinished(
                    actionEvent -> {
                        isAnimating = false;
                        isTranslated = true;
                        // A type without a payment form posted PRINT_CHECK during the slide, when
                        // it was dropped; it is posted again now that the slide has ended.
                        if (event.getStep() == PaymentEvent.UiStep.PRINT_CHECK) getBus().post(event);
                    }
            );

            translate.play();
            isAnimating = true;
        }
    }

    /**
     * Replaces any earlier outcome panel with the printing panel. Clearing the overlay handler
     * keeps the cashier from dismissing the screen while printing.
     */
    private void showCheckPrinting(PaymentEvent event) {
        if (this.isAnimating)
            return;

        this.disableContainer.setOnMouseClicked(null);
        removePaymentError();
        removePaymentSuccess();
        removeSecondSlipFragment();

        addCheckPrinting(event);
        // When paymentContainer is not yet at -600, it slides left and the payment form is removed
        // after the slide; otherwise the form is removed at once.
        if (this.paymentContainer.getTranslateX() != -TRANSLATE) {
            TranslateTransition translate = new TranslateTransition(ANIM_DURATION, this.paymentContainer);
            translate.setByX(-TRANSLATE);
            translate.setOnFinished(
                    actionEvent -> {
                        removePayment();
                        isAnimating = false;
                    }
            );

            translate.play();
            isAnimating = true;
        } else {
            removePayment();
        }
    }

    /**
     * Opens the package input for a new line. Any earlier package input is removed first, since
     * only one is tracked. The input receives CREATE as the update type together with the code,
     * price and tag.
     */
    private void createPackageItem(Sku sku, Long priceEntered, String barCode, String industryProperties) {
        LOG.debug("PaymentActivity createPackageItem industryProperties=" + industryProperties + " sku=" + sku );
        removePackageInput();
        this.packageInputFragment = new Fragment((Pane)this.findNodeById("leftContainer"), "frag_package_input")
                .putExtras(
                        new Bundle()
                                .putSerializable("SKU", sku)
                                .putSerializable("CHECK_UPDATE_TYPE", CheckItemUpdateEvent.UpdateType.CREATE)
                                .putSerializable("BAR_CODE", barCode)
                                .putSerializable("PRICE_ENTERED", priceEntered)
                                .putString("INDUSTRY_PROPERTIES", industryProperties)
                );
        getFragmentManager().add(this.packageInputFragment);
    }

    /**
     * Reopens the package input for an existing line with its current quantity, maximum, price and
     * unit, and UPDATE as the update type.
     */
    private void updatePackageItem(CheckItem checkItem) {
        removePackageInput();
        this.packageInputFragment = new Fragment((Pane) this.findNodeById("leftContainer"), "frag_package_input")
                .putExtras(
                        new Bundle()
                                .putSerializable("SKU", checkItem.getSku())
                                .putSerializable("CURRENT_VALUE", checkItem.getQuantity())
                                .putSerializable("MAX_VALUE", checkItem.getMaxQuantity())
                                .putSerializable("CHECK_UPDATE_TYPE", CheckItemUpdateEvent.UpdateType.UPDATE)
                                .putSerializable("SOURCE_CHECK_ITEM", checkItem)
                                .putSerializable("PRICE_ENTERED", checkItem.getPrice())
                                .putSerializable("UOM_SYMBOL", checkItem.getUomSymbol())
                );
        getFragmentManager().add(this.packageInputFragment);
    }

    /**
     * Each outcome step first removes the printing panel, then adds its own fragment to
     * printingContainer with the event under "PAYMENT".
     */
    private void showPaymentSuccess(PaymentEvent event) {
        removeCheckPrinting();
        this.successCheckFragment = getFragmentManager().add(
                new Fragment(printingContainer, "frag_check_printing_success")
                        .putExtras(
                                new Bundle().putSerializable("PAYMENT", event)
                        )
        );
    }

    private void showPaymentError(PaymentEvent event) {
        removeCheckPrinting();
        this.errorCheckFragment = getFragmentManager().add(
                new Fragment(printingContainer, "frag_check_printing_failed")
                        .putExtras(
                                new Bundle().putSerializable("PAYMENT", event)
                        )
        );
    }

    private void showPaymentWithoutRetryError(PaymentEvent event) {
        removeCheckPrinting();
        this.errorCheckFragment = getFragmentManager().add(
                new Fragment(printingContainer, "frag_check_printing_failed_without_retry")
                        .putExtras(
                                new Bundle().putSerializable("PAYMENT", event)
                        )
        );
    }

    private void showSecondSlipPrint(PaymentEvent event) {
        removeCheckPrinting();
        this.printSecondSlipFragment = getFragmentManager().add(
                new Fragment(printingContainer, "frag_check_printing_second_slip")
                        .putExtras(
                                new Bundle().putSerializable("PAYMENT", event)
                        )
        );
    }

    /**
     * Same flow as showCheckPrinting, but the card failure panel is stored in
     * checkPrintingFragment, so removeCheckPrinting later removes it.
     */
    private void showCardPaymentFailed(PaymentEvent event) {
        if (this.isAnimating)
            return;

        this.disableContainer.setOnMouseClicked(null);
        removePaymentError();
        removePaymentSuccess();
        removeSecondSlipFragment();

        this.checkPrintingFragment = getFragmentManager().add(
                new Fragment(printingContainer, "frag_card_payment_failed")
                        .putExtras(
                                new Bundle().putSerializable("PAYMENT", event)
                        )
        );

        if (this.paymentContainer.getTranslateX() != -TRANSLATE) {
            TranslateTransition translate = new TranslateTransition(ANIM_DURATION, this.paymentContainer);
            translate.setByX(-TRANSLATE);
            translate.setOnFinished(
                    actionEvent -> {
                        removePayment();
                        isAnimating = false;
                    }
            );

            translate.play();
            isAnimating = true;
        } else {
            removePayment();
        }
    }

    /**
     * Returns to the catalog. Keyboard input is unlocked even when a slide is running and the rest
     * is skipped. After sliding back, every payment, printing and outcome fragment is removed. A
     * true reset also clears the catalog controller.
     */
    private void showCatalog(boolean reset) {
        getBus().post(new KeyboardInputLockEvent(false));
        if (this.isAnimating)
            return;

        this.menuBtn.setVisible(true);
        this.disableContainer.setVisible(false);
        this.disableContainer.setOnMouseClicked(null);


        TranslateTransition translate = new TranslateTransition(ANIM_DURATION, this.frontContainer);
        translate.setByX(TRANSLATE);
        translate.setOnFinished(
                actionEvent -> {
                    removePayment();
                    removePaymentError();
                    removePaymentSuccess();
                    removeCheckPrinting();
                    removeSecondSlipFragment();
                    // Only the FINISHED and RESET steps pass true; tapping the overlay keeps the
                    // catalog's state.
                    if (reset)
                        this.itemsCatalogFragment.getController().reset();

                    isAnimating = false;
                    isTranslated = false;
                }
        );

        translate.play();
        isAnimating = true;
    }

    /**
     * Picks the payment form: bank card, cash or mixed. Any other single payment type, or a plain
     * PaymentEvent, gets no form and goes straight to printing.
     */
    private void addPayment(PaymentEvent event) {
        String layoutXml = null;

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
            this.paymentCheckFragment = getFragmentManager().add(
                    new Fragment(this.paymentContainer, layoutXml)
                            .putExtras(
                                    new Bundle().putSerializable("PAYMENT", event)
                            )
            );
        } else {
            // The same event object is changed in place and posted again, so handlePayment
            // receives it as PRINT_CHECK.
            event.setStep(PaymentEvent.UiStep.PRINT_CHECK);
            getBus().post(event);
        }
    }

    /**
     * Only one printing panel is kept; a mixed payment that includes a bank card uses the card
     * layout, and all others use the plain printing layout.
     */
    private void addCheckPrinting(PaymentEvent event) {
        if (this.checkPrintingFragment != null) {
            getFragmentManager().remove(this.checkPrintingFragment);
        }

        String layoutXml = "frag_check_printing";
        if (event instanceof MixedPaymentEvent) {
            layoutXml = ((MixedPaymentEvent) event).hasPaymentType(PaymentTypeValue.BANK_CARD)
                    ? "frag_card_mixed_payment"
                    : "frag_check_printing";
        }

        this.checkPrintingFragment = getFragmentManager().add(
                new Fragment(printingContainer, layoutXml)
                        .putExtras(
                                new Bundle().putSerializable("PAYMENT", event)
                        ),
                false
        );
    }

    /**
     * Scanning stays off while the search keyboard is open; a second open does not add a second
     * fragment.
     */
    private void addSearchKeyboard() {
        LOG.debug("addSearchKeyboard");
        enableForBarCode(false);
        if (this.searchKeyboardFragment == null) {
            this.searchKeyboardFragment = getFragmentManager().add(
                    new Fragment(
                            (Pane) this.findNodeById("rightContainer"),
                            "frag_search_keyboard"
                    ),
                    false
            );
        }
    }


    /**
     * Each remove helper clears its field after removal, so the next show adds a new fragment
     * instead of reusing the old one.
     */
    private void removeCheckPrinting() {
        getFragmentManager().remove(this.checkPrintingFragment);
        this.checkPrintingFragment = null;
    }

    private void removePayment() {
        getFragmentManager().remove(this.paymentCheckFragment);
        this.paymentCheckFragment = null;
    }

    private void removePaymentSuccess() {
        getFragmentManager().remove(this.successCheckFragment);
        this.successCheckFragment = null;
    }

    private void removePaymentError() {
        getFragmentManager().remove(this.errorCheckFragment);
        this.errorCheckFragment = null;
    }

    /**
     * The second-slip panel is removed only when one is present.
     */
    private void removeSecondSlipFragment() {
        if (this.printSecondSlipFragment != null) {
            getFragmentManager().remove(this.printSecondSlipFragment);
            this.printSecondSlipFragment = null;
        }
    }

    /**
     * Closing the search keyboard turns scanning back on before the fragment is removed.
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

    /**
     * Plain field write; the keyboard subscriber reads it on an IO thread at the next debounced
     * scan.
     */
    private void enableForBarCode(boolean enable) {
        this.enableForBarCode = enable;
    }

    @Override
    protected String getLayoutXml() {
        return "scr_payment_refund";
    }

    /**
     * Opens a user form the way showPayment opens a payment form, but it always slides and always
     * turns scanning off; the overlay tap returns to the catalog.
     */
    private void showUserForms(UserActionEventEnum event){
        if (this.isAnimating)
            return;

        this.menuBtn.setVisible(false);
        this.disableContainer.setVisible(true);
        this.disableContainer.setOnMouseClicked((mouseEvent -> {
            enableForBarCode(true);
            this.showCatalog(false);
        }));
        enableForBarCode(false);
        addUserForms(event);
        TranslateTransition translate
                = new TranslateTransition(ANIM_DURATION, this.frontContainer);
        translate.setByX(-TRANSLATE);

        translate.setOnFinished(
                actionEvent -> {
                    isAnimating = false;
                    isTranslated = true;
                }
        );

        translate.play();
        isAnimating = true;
    }
    private void addUserForms(UserActionEventEnum event) {
        // Locks keyboard input for the form; showCatalog posts the matching unlock.
        getBus().post(new KeyboardInputLockEvent(true));
        String layoutXml;
        switch (event){
            case OPEN_PENDING_CHECK:
                layoutXml="frag_pending_check";
                break;
            case OPEN_DISCOUNTS:
                layoutXml="frag_discounts";
                break;
            // Any event other than the two named ones opens the check-sending form.
            default:
                layoutXml="frag_checksending";
                break;
        }

        CheckFragController checkFragController = ((CheckFragController) this.checkFragment.getController());
        Check check = checkFragController.getCheck();

        // The form gets the current check wrapped in a new MAKE_PAYMENT SinglePaymentEvent under
        // "PAYMENT". Storing it in paymentCheckFragment lets showCatalog remove it through
        // removePayment.
        paymentCheckFragment = getFragmentManager().add(
                new Fragment(paymentContainer, layoutXml)
                        .putExtras(
                                new Bundle().putSerializable(
                                        "PAYMENT",
                                        new SinglePaymentEvent(
                                                PaymentEvent.UiStep.MAKE_PAYMENT,
                                                check
                                        )
                                )
                        )
        );
    }
}

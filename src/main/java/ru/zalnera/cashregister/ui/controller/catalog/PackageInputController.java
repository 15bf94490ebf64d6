/*
 * Drives a quantity-entry dialog for one SKU: onCreate reads the SKU and its settings from the
 * bundle, and the quantity is then kept in inputResult, which is fed from three places: numpad
 * events, physical keyboard keys and weight readings from the scales. Each source also copies the
 * value into the text field, so what the dialog shows matches what will be used. onAddToCheck
 * turns inputResult into a BigDecimal and builds a CheckItem through the factory. It then fills
 * the unit, item type and marking fields, posts a CheckItemUpdateEvent on the bus and closes the
 * fragment. If the bundle has no Sku, or the Sku has no Item, onCreate returns before any
 * subscription or field is set up.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.data.processor.payment.CheckItemFactory;
import ru.zalnera.cashregister.commons.data.processor.payment.DbCheckItemFactory;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UomMappingDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.UomMapping;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.utils.BigDecimalUtil;
import ru.zalnera.cashregister.domain.util.RxKeyboard;
import ru.zalnera.cashregister.domain.util.ViewUtils;
import ru.zalnera.cashregister.domain.util.Weight;
import ru.zalnera.cashregister.domain.util.scales.RxWeight;
import ru.zalnera.cashregister.domain.util.scales.ScalesConnectionException;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.CheckItemUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.NumpadInputEvent;
import ru.zalnera.cashregister.ui.widget.controls.CloseButton;
import ru.zalnera.cashregister.ui.widget.controls.NumpadPane;

public class PackageInputController extends Controller {

    private static final Logger LOG = LoggerFactory.getLogger(PackageInputController.class.getSimpleName());

    /**
     * Used as the cap when the bundle carries no MAX_VALUE; keyboard input whose value is above
     * the cap is dropped.
     */
    private static final BigDecimal MAX_VALUE_DEFAULT = new BigDecimal(10_000_000);

    public static final String INDUSTRY_PROPERTIES = "INDUSTRY_PROPERTIES";
    public static final String BAR_CODE = "BAR_CODE";
    public static final String CURRENT_VALUE = "CURRENT_VALUE";
    public static final String MAX_VALUE = "MAX_VALUE";
    public static final String CHECK_UPDATE_TYPE = "CHECK_UPDATE_TYPE";
    public static final String SOURCE_CHECK_ITEM = "SOURCE_CHECK_ITEM";
    public static final String PRICE_ENTERED = "PRICE_ENTERED";
    public static final String UOM_SYMBOL = "UOM_SYMBOL";
    /**
     * Matches the empty string or digits only, so keyboard input for non-packaged SKUs can hold
     * whole numbers only.
     */
    public static final String DIGIT_PATTERN = "^$|^[0-9]+$";
    /**
     * Adds the comma, the ru-RU decimal separator, for packaged SKUs; the same condition enables
     * the numpad's decimal key.
     */
    public static final String DIGIT_AND_COMMA_PATTERN = "^$|^[0-9,]+$";


    private Item item;
    private Sku sku;

    @FXML
    private Label titleView;

    @FXML
    private CloseButton closeBtn;

    @FXML
    private TextField tfQuantity;

    @FXML
    private TextField tfSymbol;

    @FXML
    private NumpadPane numpad;

    /**
     * The quantity that onAddToCheck reads; it starts empty and is emptied again at the end of
     * onCreate.
     */
    private String inputResult = "";
    private BigDecimal maxValue;
    private Long priceEntered;
    private String uomSymbol;

    private String barcode;
    private String industryProperties;
    private CheckItemUpdateEvent.UpdateType updateType;
    private CheckItem sourceCheckItem;
    private final CheckItemFactory itemFactory =
            new DbCheckItemFactory(SkuDao.getInstance(), TaxGroupsDao.getInstance());

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        industryProperties = bundle.getString(PackageInputController.INDUSTRY_PROPERTIES);
        LOG.debug("PackageInputController onCreate industryProperties=" + industryProperties);
        barcode = bundle.getString(BAR_CODE);
        // The SKU is read under the literal key "SKU", not under one of the constants above.
        sku = (Sku) bundle.getSerializable("SKU");
        // Returning here leaves maxValue, uomSymbol and the bus subscriptions unset, so the dialog
        // shows nothing and ignores input.
        if (sku == null) {
            return;
        }
        item = sku.getItem();
        if (item == null) {
            return;
        }

        maxValue = (BigDecimal) bundle.getSerializable(MAX_VALUE);
        if (maxValue == null) {
            maxValue = MAX_VALUE_DEFAULT;
        }

        // Only packaged SKUs get a decimal key on the numpad.
        numpad.setAllowDot(sku.isPackaged());
        BigDecimal currentVal = (BigDecimal) bundle.getSerializable(CURRENT_VALUE);
        final String currentValString = BigDecimalUtil.toString(currentVal);

        updateType = (CheckItemUpdateEvent.UpdateType) bundle.getSerializable(CHECK_UPDATE_TYPE);
        sourceCheckItem = (CheckItem) bundle.getSerializable(SOURCE_CHECK_ITEM);
        priceEntered = bundle.getLong(PRICE_ENTERED);

        // The SKU's own unit takes priority; the bundle's UOM_SYMBOL is only a fallback when the
        // SKU has none.
        uomSymbol = sku.getUomSymbol();
        if (uomSymbol == null) {
            uomSymbol = bundle.getString(UOM_SYMBOL);
        }

        // Numpad input replaces the text field and inputResult, so onAddToCheck uses what is shown.
        watch(getBus().toObservable(NumpadInputEvent.class)
                .map(numpadInputEvent -> numpadInputEvent.input)
                .subscribe(strVal -> {
                    tfQuantity.setText(strVal);
                    inputResult = strVal;
                }, e -> {
                    throw new RuntimeException(e);
                }));

        // Each key is appended to inputResult on the UI thread; a result that fails the pattern
        // or exceeds maxValue is dropped, so inputResult keeps its previous value.
        watch(RxKeyboard.getInstance().getKey()
                .observeOn(JavaFxScheduler.platform())
                .map(key -> ViewUtils.getAccumulated(inputResult, key))
                .filter(s -> s.matches(sku.isPackaged() ? DIGIT_AND_COMMA_PATTERN : DIGIT_PATTERN))
                .filter(s -> maxValue.compareTo(BigDecimalUtil.toBigDecimal(s)) >= 0)
                .subscribe(s -> {
                    LOG.debug("Received keyboard input {}", s);
                    tfQuantity.setText(s);
                    inputResult = s;
                }));

        // If the scales cannot be reached, getInstance throws ScalesConnectionException and the
        // dialog works with manual input only.
        try {
            RxWeight rxWeight = RxWeight.getInstance();
            // Readings are taken on the io scheduler but handled on the JavaFX thread, because the
            // handler writes to the text field.
            watch(rxWeight.weightObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(weight -> {
                        weightToInputResult(weight);
                        tfQuantity.setText(inputResult);
                    }));
        } catch (ScalesConnectionException e) {
            LOG.debug("Can't connect scales");
        }

        // Closing this way removes the fragment without posting any event, so the check is left
        // unchanged.
        closeBtn.setOnAction(event -> {
            getFragmentManager().remove(fragment);
        });

        // The field shows the current value, but inputResult is cleared below, so the first key
        // typed starts a new number instead of extending the shown one.
        tfQuantity.setText(currentValString);
        tfSymbol.setText(uomSymbol);
        titleView.setText(item.getName());
        inputResult = "";
    }

    /**
     * Formats with the ru-RU locale so the decimal separator is a comma, as the packaged input
     * pattern expects. The unit is the one shown beside the field; a unit outside these four, or
     * none, leaves inputResult unchanged.
     */
    private void weightToInputResult(Weight weight) {
        NumberFormat format = DecimalFormat.getInstance(new Locale("ru", "RU"));
        // A null unit becomes "" and matches no case.
        switch (Objects.toString(uomSymbol, "")) {
            case "кг":
                inputResult = format.format(weight.kilos());
                break;
            case "г":
                inputResult = format.format(weight.grams());
                break;
            case "мг":
                inputResult = format.format(weight.milligrams());
                break;
            case "т":
                inputResult = format.format(weight.tons());
                break;
        }
        // This logs the SKU's unit, which can differ from uomSymbol when that came from the bundle
        // fallback.
        LOG.debug("Weight value from scales {} {}", inputResult, sku.getUomSymbol());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The numpad is told to tear down its view along with this controller.
        numpad.onDestroyView();
    }

    public void onAddToCheck() {
        BigDecimal value = BigDecimalUtil.toBigDecimal(inputResult);

        // Only a quantity above zero is accepted; zero or less posts nothing and leaves the dialog
        // open.
        if (value.compareTo(new BigDecimal(0)) > 0) {
            CheckItem checkItem;
            // With no entered price, the item's current price is used, and requireNonNull throws
            // NullPointerException when that price is missing.
            if (priceEntered == null) {
                checkItem = itemFactory.getCheckItem(
                        sku,
                        Objects.requireNonNull(item.getCurrentPrice()),
                        value,
                        null,
                        0L
                );
            } else {
                // With an entered price, the factory also receives the unit symbol shown in the
                // dialog.
                checkItem = itemFactory.getCheckItem(sku, priceEntered, uomSymbol, value);
            }
            // Mappings are looked up by the unit id of the SKU on the built item, and the tag
            // value of the first mapping becomes the measurement unit.
            final List<UomMapping> uomMappings = UomMappingDao.getInstance().forUomId(checkItem.getSku().getUomId());
            // 255 is used when no mapping exists for the unit of measure
            checkItem.setMeasurementUnit(CollectionUtils.isNotEmpty(uomMappings) ? IteratorUtils.get(uomMappings.listIterator(), 0).getTagValue().intValue() : 255);
            checkItem.setItem(item);
            checkItem.setItemType(item.getCashRegisterItemType());
            // Marking fields are filled only when a barcode was scanned and the item has a
            // category whose DataMatrix scan type is not "NEVER".
            if (barcode != null && item.getCategory() != null && !item.getCategory().getScanDataMatrixType().equals("NEVER")) {
                checkItem.setAlcoBarcode(barcode);
                // The scanned barcode is used as both the alcohol barcode and the marking code,
                // and the marking type is the category's product group.
                checkItem.setMarkingType(item.getCategory().getProductGroup());
                checkItem.setMarkingCode(barcode);
                checkItem.setMarkingAccepted(true);
            }
            LOG.debug("PackageInputController onAddToCheck industryProperties=" + industryProperties + " checkItem=" + checkItem);
            // This is set after the debug line, so the logged checkItem does not yet carry the
            // industry properties.
            checkItem.setIndustryProperties(industryProperties);

            // The source item is sent only for an UPDATE that has one; every other case, including
            // a null updateType, uses the two-argument event.
            if (updateType == CheckItemUpdateEvent.UpdateType.UPDATE && sourceCheckItem != null) {
                getBus().post(new CheckItemUpdateEvent(updateType, checkItem, sourceCheckItem));
            } else {
                getBus().post(new CheckItemUpdateEvent(updateType, checkItem));
            }

            // The dialog closes only after an event has been posted.
            getFragmentManager().remove(fragment);
        }
    }
}

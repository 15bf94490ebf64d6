/*
 * Shows a dialog titled with the item's name, gathers keystrokes from the keyboard stream into one
 * scanned code, and classifies each finished scan against the item before passing it on. The
 * constructor reloads the item, records whether its current price is free of control price, and
 * caches the barcodes of its first SKU. onShow subscribes to the keyboard, and getBarcodeType
 * picks between duplicate, excise, mismatch and accepted outcomes. An accepted code is written to
 * the result property returned by showForResult, and a close event goes on the bus. A rejected
 * code posts an error event or opens a confirmation dialog.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingDataParser;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingParser;
import ru.zalnera.cashregister.commons.kkt.model.MarkingData;
import ru.zalnera.cashregister.commons.repo.local.db.dao.BarCodesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuBarcodeConnectionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.BarCode;
import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.utils.BarcodeScannerUtil;
import ru.zalnera.cashregister.domain.util.RxKeyboard;
import ru.zalnera.cashregister.domain.util.Transliterator;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.dialog.ScanMarkDialog;

public class ScanMarkActivity extends Activity {
    private final Logger LOG = LoggerFactory.getLogger(this.getClass());

    public static final String CLOSE_DIALOG_EVENT = "closeDialog";
    public static final String ERROR_DIALOG_EVENT = "showErrorMessage";
    public static final String BUNDLE_TITLE = "TITLE";
    /**
     * Holds the accepted marking code. showForResult hands this property to the caller, which sees
     * a value once a scan is accepted directly or confirmed in the mismatch dialog.
     */
    private SimpleStringProperty result = new SimpleStringProperty();
    private final MarkingParser markParser = new MarkingDataParser();

    private final Item item;
    /**
     * Taken from the current price in the constructor. When true, a parsed MRP above zero still
     * yields ITEM_WITHOUT_MRP.
     */
    private boolean isFreePrice = false;
    /**
     * Filled once in the constructor from the first SKU only. inItemBarcodes compares against this
     * list, while getBarcodesByItem reloads barcodes across all SKUs.
     */
    private final List<BarCode> barcodes;

    /**
     * Outcome of classifying one scan. The subscriber in onShow switches on it to accept the code,
     * reject it, or ask for confirmation.
     */
    enum BarcodeType {
        INVALID_BARCODE,
        GROUP_MISMATCH,
        ITEM_MISMATCH,
        ALCO_BARCODE,
        ITEM_DUPLICATE,
        ITEM_WITHOUT_MRP,
        ITEM_WITH_MRP
    }

    public ScanMarkActivity(StackPane parentPane, Item item) {
        super(parentPane);
        this.item = item;

        final Item itemLocal = this.item;
        try {
            // Reloads the item so the price read next reflects stored data. A failure is only
            // logged, and the in-memory item is used as it is.
            ItemsDao.getInstance().refresh(itemLocal);
        } catch (Exception ex) {
            LOG.error(ex.getMessage());
        }
        Price price = itemLocal.getCurrentPrice();
        // With no current price, isFreePrice stays false.
        if (price != null) {
            isFreePrice = price.isFreeOfControlPrice();
        }

        List<Sku> skus = new ArrayList<>();
        try {
            // A lookup failure leaves skus empty, which gives an empty barcode list below and
            // makes inItemBarcodes accept any GTIN.
            skus.addAll(SkuDao.getInstance().forItem(item));
        } catch (Exception ex) {
            LOG.error(ex.getMessage());
        }

        // Only the first SKU's barcodes are loaded; an item with no SKUs gets an empty list.
        barcodes = skus.isEmpty() ? new ArrayList<>() : loadItemBarcodes(SkuBarcodeConnectionsDao.getInstance(), skus.get(0));
    }

    private List<BarCode> loadItemBarcodes(SkuBarcodeConnectionsDao skuBarcodeConnectionsDao, Sku sku) {
        return skuBarcodeConnectionsDao.getBarcodeListBySku(sku);
    }

    /**
     * Builds and starts the activity, then hands back its result property. The property stays
     * empty until a scan is accepted, so callers should react to changes rather than read it only
     * once.
     */
    public static SimpleStringProperty showForResult(StackPane container, Item item) {
        ScanMarkActivity activity = new ScanMarkActivity(container, item);
        activity.performCreate();
        return activity.result;
    }

    @Override
    public void onShow() {
        super.onShow();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, item.getName());
        getFragmentManager().add(new ScanMarkDialog((Pane) this.findNodeById("content")).putExtras(bundle));

        // Shared between the append step and the subscriber, which clears it after each scan.
        // StringBuffer's synchronized methods cover access from the different schedulers used in
        // the chain.
        final StringBuffer barcode = new StringBuffer();
        // Each key is transliterated and appended. debounce emits only after 100 ms with no keys,
        // so a scanner burst becomes one code: 30 characters arriving 5 ms apart lead to a single
        // subscriber call about 100 ms after the last one. The subscriber reads the whole buffer,
        // not the emitted value.
        watch(RxKeyboard.getInstance()
                .getKey()
                .subscribeOn(Schedulers.io())
                .map(Transliterator::getChar)
                .doOnNext(barcode::append)
                .debounce(100L, TimeUnit.MILLISECONDS)
                .map(s -> StringUtils.replace(s, "\\u001d", ""))
                .observeOn(JavaFxScheduler.platform())
                .subscribe(s -> {
                    String engText = barcode.toString().trim();
                    // Cleared before classification, so keys that arrive while a dialog is open
                    // start a fresh code.
                    barcode.setLength(0);
                    LOG.debug("Scanned text: " + engText);
                    // Text that is not a barcode is dropped without feedback; the buffer has
                    // already been cleared.
                    if (BarcodeScannerUtil.isBarcode(engText)) {
                        LOG.debug("Scanned barcode: " + engText);
                        // The category is reloaded by id to get its product group. A null category
                        // leads to INVALID_BARCODE unless the scan is first found to be a
                        // duplicate or an excise code.
                        Category category = item.getCategory() == null ? null : CategoriesDao.getInstance().getDao().queryForId(item.getCategory().getId());
                        BarcodeType barcodeType = getBarcodeType(item, engText, category);

                        switch (barcodeType) {
                            case INVALID_BARCODE:
                                LOG.debug("Error alco barcode: " + engText);
                                showAlcoBarcodeErrorDialog(engText);
                                break;
                            // These three outcomes accept the code unchanged and close the dialog
                            // through the bus.
                            case ALCO_BARCODE:
                            case ITEM_WITHOUT_MRP:
                            case ITEM_WITH_MRP:
                                LOG.debug("ITEM_WITH_MRP, ITEM_WITHOUT_MRP: ALCO_BARCODE"+engText);
                                result.setValue(engText);
                                getBus().postPlain(CLOSE_DIALOG_EVENT);
                                break;

                            case GROUP_MISMATCH:
                                break;
                            case ITEM_MISMATCH:
                            // The scan is reparsed without the product group only to extract the
                            // GTIN for the message. The dialog shows it beside the uom of the
                            // first barcode found across all the item's SKUs.
                            MarkingData markingData = markParser.parseApproximately(engText);
                            LOG.debug("Item does not have gtin: "+ markingData.gtin);
                            showItemMismatchErrorDialog(markingData, getBarcodesByItem(item).get(0), engText);
                                break;
                            case ITEM_DUPLICATE:
                                LOG.debug("ITEM_DUPLICATE: "+engText);
                                showDuplicateItemDialog(engText);
                                break;
                        }
                        barcode.setLength(0);
                    }
                }));
    }

    /**
     * True when any line already in the current check carries exactly this code as its alco
     * barcode.
     */
    private boolean checkDuplicateItems(String markingCode) {
        List<CheckItem> checkItems = PaymentProcessorHolder.get().getCheck().getCheckItems();
        return checkItems.stream().anyMatch(item -> markingCode.equals(item.getAlcoBarcode()));

    }

    /**
     * The order of checks matters. The duplicate test runs first, so a repeated excise code is
     * rejected even though it would match ALCO_BARCODE. Excise codes are accepted without a
     * category. Other codes need a product group to parse, and a null parse result is
     * INVALID_BARCODE. For example, mrp 15000 with isFreePrice false gives ITEM_WITH_MRP, while
     * mrp 0 gives ITEM_WITHOUT_MRP.
     */
    private BarcodeType getBarcodeType(Item item, String engText, Category category) {
        if (checkDuplicateItems(engText)){
            return BarcodeType.ITEM_DUPLICATE;
        } else if (BarcodeScannerUtil.isAlcoBarcode(engText)) {
            return BarcodeType.ALCO_BARCODE;
        } else if (category == null || category.getProductGroup() == null) {
            return BarcodeType.INVALID_BARCODE;
        }
        MarkingData data = markParser.parse(category.getProductGroup(), engText);
        if (data != null) {
            if (!inItemBarcodes(data.gtin)) {
                return BarcodeType.ITEM_MISMATCH;
            } else {
                return (data.mrp > 0 && !isFreePrice) ? BarcodeType.ITEM_WITH_MRP : BarcodeType.ITEM_WITHOUT_MRP;
            }
        }
        return BarcodeType.INVALID_BARCODE;
    }

    /**
     * Queries the database once per SKU on every call. Barcodes are concatenated in the order the
     * SKUs are iterated.
     */
    private List<BarCode> getBarcodesByItem(Item item) {
        List<BarCode> result = new ArrayList<>();
        for (Sku sku : item.getSkus()) {
            List<BarCode> barcodes = SkuBarcodeConnectionsDao.getInstance().getBarcodeListBySku(sku);
            result.addAll(barcodes);
        }
        return result;
    }

    private boolean containsBarCode(Item item, String barCode) {
        List<BarCode> barcodes = getBarcodesByItem(item);
        if (barcodes.isEmpty()) {
            return true;
        }

        String gtin = StringUtils.stripStart(barCode, "0");
        List<BarCode> barCodes = BarCodesDao.getInstance().findByBarcode(gtin);
        List<Sku> skuList = SkuBarcodeConnectionsDao.getInstance().getSkuListByBarcode(barCodes);
        if (SkuBarcodeConnectionsDao.getInstance().forSku(new ArrayList<>(item.getSkus())).isEmpty() || skuList.isEmpty()) {
            return true;
        }
        Sku sku = skuList.get(0);
        return sku.getItem().getId().equals(item.getId());
    }

    /**
     * Matches the GTIN against each barcode's uom field with leading zeros stripped on both sides,
     * so GTIN "04601234567890" matches uom "4601234567890". An empty or null list matches any
     * GTIN, and barcodes with a null uom are skipped.
     */
    private boolean inItemBarcodes(final String gtin) {
        if ((barcodes == null) || barcodes.isEmpty()) {
            return true;
        }
        for (BarCode barCode : barcodes) {
            final String uom = barCode.getUom();
            if (uom != null) {
                final String bcode1 = StringUtils.stripStart(uom, "0");
                final String bcode2 = StringUtils.stripStart(gtin, "0");

                if (bcode1.equals(bcode2)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected String getLayoutXml() {
        return "scr_base";
    }

    /**
     * Posts the message under ERROR_DIALOG_EVENT for whatever listens on the bus, and leaves this
     * dialog open for another scan.
     */
    private void showAlcoBarcodeErrorDialog(String barcode) {
        getBus().post(new PlainValueEvent<>(ERROR_DIALOG_EVENT,
                "Отсканированный код "+barcode+" не является акцизной маркой. \n" +
                        "Проверьте, что вы сканируете акцизную марку и повторите сканирование."));
    }

    /**
     * "Да" accepts the code exactly as the direct-accept cases do. "Нет" posts the same mismatch
     * text as an error event and stores no result.
     */
    private void showItemMismatchErrorDialog(MarkingData markingData, BarCode itemBarcode, String markingCode) {
        showDialog(new Dialog.Builder()
                .setTitle("Марка не соответствует ШК товара")
                .setBody(String.format(Locale.getDefault(),
                        "ШК марки %s не соответствет ШК товара - %s. Все равно добавить в чек?", markingData.gtin, itemBarcode.getUom()))
                .setPositiveBtn("Да", bundle -> {
                    result.setValue(markingCode);
                    getBus().postPlain(CLOSE_DIALOG_EVENT);
                })
                .setNegativeBtn("Нет", bundle -> getBus().post(
                        new PlainValueEvent<>(ERROR_DIALOG_EVENT, String.format(Locale.getDefault(),
                                "Марка не соответствует ШК товара. ШК марки %s не соответствет ШК товара - %s. Все равно добавить в чек?", markingData.gtin, itemBarcode.getUom())))
                ).build());
    }

    /**
     * Rejects a code already present in the check and leaves the dialog open for another scan.
     */
    private void showDuplicateItemDialog(String barcode) {
        getBus().post(new PlainValueEvent<>(ERROR_DIALOG_EVENT,
                "Отсканированный код уже внесен в чек ранее: "+barcode));
    }
}

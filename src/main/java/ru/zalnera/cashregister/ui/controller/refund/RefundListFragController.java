/*
 * Lists payment documents that can be refunded, filters them by number, amount and date, and turns
 * a chosen document into a refund check. The search fields are read-only. Focusing the number or
 * amount field posts a ShowNumpadEvent, and focusing the date field posts a ShowCalendarEvent.
 * Input comes back as NumpadInputEvent text written into focusField, or as a "dateSelection" plain
 * value. Each change to the three search values calls showList, which loads either all payment
 * documents or a filtered query and rebuilds the list adapter. A DocumentSelectEvent from a row
 * reloads the full document, builds CheckItems from its lines and posts a CheckSelectEvent with
 * the refund check.
 */
package ru.zalnera.cashregister.ui.controller.refund;

import com.google.gson.Gson;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.data.processor.payment.CheckItemFactory;
import ru.zalnera.cashregister.commons.data.processor.payment.DbCheckItemFactory;
import ru.zalnera.cashregister.commons.pinpad.model.CardPaymentId;
import ru.zalnera.cashregister.commons.repo.local.DocumentNotFoundException;
import ru.zalnera.cashregister.commons.repo.local.DocumentRepository;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentLinesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypeTotalsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxTotalsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UomMappingDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.db.model.UomMapping;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.model.check.RefundCheck;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.utils.DateUtils;
import ru.zalnera.cashregister.domain.util.RxUtil;
import ru.zalnera.cashregister.ui.activity.RefundActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.CheckSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.DocumentSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.NumpadInputEvent;
import ru.zalnera.cashregister.ui.bus.event.ShowCalendarEvent;
import ru.zalnera.cashregister.ui.bus.event.ShowNumpadEvent;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.controls.textFields.CustomTextField;
import ru.zalnera.cashregister.ui.widget.list.ListView;
import ru.zalnera.cashregister.ui.widget.list.adapters.RefundListAdapter;
import ru.zalnera.cashregister.ui.widget.list.managers.LinearLayoutManager;
import ru.zalnera.cashregister.utils.PlainUtils;

public class RefundListFragController extends Controller {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    @FXML private StackPane itemsContainer;
    @FXML private VBox scrollBtnsContainer;

    @FXML private CustomTextField searchNumber;
    @FXML private CustomTextField searchDate;
    @FXML private CustomTextField searchAmount;

    /**
     * onCreate adds this to itemsContainer; the wheel handler and the up and down buttons scroll
     * it.
     */
    private ListView checkListView = new ListView();

    /**
     * The search field that has focus now; NumpadInputEvent text is written into it and is dropped
     * while this is null.
     */
    private CustomTextField focusField;

    /**
     * The filter values used by showList; blank strings and a null date mean no filter, which
     * shows the full list.
     */
    private LocalDate searchDateVal;
    private String searchNumberVal = "";
    private String searchAmountVal = "";

    private DocumentRepository documentRepository;
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * The last document selected in the list; it is the fallback when the repository throws
     * SQLException and the document used by the error dialog's retry button.
     */
    private Document localDocument;

    private final CheckItemFactory itemFactory;

    /**
     * Builds the repository and the item factory from the DAO singletons, so both exist before
     * onCreate runs.
     */
    public RefundListFragController() {
        documentRepository = new DocumentRepository(
               ApiHelper.INSTANCE,
        DocumentsDao.getInstance(), DocumentLinesDao.getInstance(), SkuDao.getInstance(),
                TaxGroupsDao.getInstance(), PaymentTypesDao.getInstance(), PaymentTypeTotalsDao.getInstance(),
                TaxTotalsDao.getInstance(), TaxesDao.getInstance());

        itemFactory = new DbCheckItemFactory(SkuDao.getInstance(), TaxGroupsDao.getInstance());
    }

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // The list view is placed and given its layout manager before showList sets the first
        // adapter into it.
        itemsContainer.getChildren().add(checkListView);
        checkListView.setLayoutManager(new LinearLayoutManager(getFragmentManager()));

        showList();

        initScrollBtns();
        initSearchFields();

        // Mouse wheel events (neither direct nor inertial) become the same two-row moves as the
        // buttons and are consumed, even at zero deltaY. Touch and inertia scrolls return early
        // and pass through unhandled.
        itemsContainer.addEventFilter(ScrollEvent.SCROLL, scrollEvent -> {
            if (!scrollEvent.isDirect() && !scrollEvent.isInertia()) {
                if (scrollEvent.getDeltaY() > 0) {
                    upBtnAction();
                } else if (scrollEvent.getDeltaY() < 0) {
                    downBtnAction();
                }
            } else return;

            scrollEvent.consume();
        });

        watch(getBus().toObservable(DocumentSelectEvent.class)
                .map(documentSelectEvent -> documentSelectEvent.document)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(document -> {
                    localDocument = document;
                    onDocumentSelected(document);
                }));

        watch(getBus().toObservable(NumpadInputEvent.class)
                .map(numpadInputEvent -> numpadInputEvent.input)
                .map(s -> "0".equals(s) ? " " : s)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(str -> {
                    if(focusField != null) {
                        focusField.setText(str);
                        focusField.positionCaret(str.length());
                    }
                }));

        watch(getBus().<LocalDate>toPlainValueObservable("dateSelection")
                .observeOn(JavaFxScheduler.platform())
                .subscribe(dateSelectionEvent -> {
                    // A null value comes from the calendar's delete action and clears both the
                    // date filter and the field text.
                    searchDateVal = dateSelectionEvent.getValue();
                    if(searchDateVal != null) {
                        searchDate.setText(DateUtils.format(
                                Date.from(searchDateVal.atStartOfDay(ZoneId.systemDefault()).toInstant()),
                                DateUtils.DateFormat.DAY_MONTH_YEAR));
                    } else searchDate.setText("");

                    // Moving focus to the parent makes the date field lose focus, which clears
                    // focusField, so focusing it later opens the calendar again.
                    searchDate.getParent().requestFocus();
                    showList();
                }));
    }

    private void initSearchFields() {
        searchNumber.setEditable(false);
        searchAmount.setEditable(false);
        searchDate.setEditable(false);

        // Text is debounced by 300 ms and trimmed. Only a value different from the last one
        // applied updates searchNumberVal and reloads the list. Writing the trimmed text back
        // fires the property again, but that emission equals searchNumberVal and is ignored.
        watch(RxUtil.toObservable(searchNumber.textProperty())
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(String::trim)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(text -> {
                    if (!text.equals(searchNumberVal)) {
                        searchNumber.setText(text.trim());
                        searchNumberVal = text;
                        showList();
                    }
                }));

        // The amount is stored untrimmed. When trimming changes the shown text, for example " "
        // becoming "", the next debounced emission differs from the stored value and reloads the
        // list once more.
        watch(RxUtil.toObservable(searchAmount.textProperty())
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.platform())
                .subscribe(text -> {
                    if (!text.equals(searchAmountVal)) {
                        searchAmount.setText(text.trim());
                        searchAmountVal = text;
                        showList();
                    }
                }));

        // Each focus listener sets focusField and requests an input widget only when focus moves
        // onto a field that is not already current. Losing focus clears focusField only while it
        // still points at that field.
        searchNumber.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue && focusField != searchNumber){
                focusField = searchNumber;
                getBus().post(new ShowNumpadEvent(false, false, searchNumber.getText()));
            } else if (!newValue && focusField == searchNumber) {
                focusField = null;
            }
        });

        searchDate.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue && focusField != searchDate){
                focusField = searchDate;
                // The calendar gets the current filter date; a null date makes it start at today.
                getBus().post(new ShowCalendarEvent(searchDateVal));
            } else if (!newValue && focusField == searchDate) {
                focusField = null;
            }
        });

        searchAmount.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue && focusField != searchAmount){
                focusField = searchAmount;
                getBus().post(new ShowNumpadEvent(true, false, searchAmount.getText()));
            } else if (!newValue && focusField == searchAmount) {
                focusField = null;
            }
        });
    }

    private void showList() {
        // Filtering applies as soon as any of the three values is set; PlainUtils.isBlank decides
        // this for the two text values.
        if(PlainUtils.isBlank(searchNumberVal) && PlainUtils.isBlank(searchAmountVal) && searchDateVal == null) {
            showFullList();
        } else {
            showFilterList();
        }
    }

    private void showFullList() {
        DocumentsDao.getInstance().getPaymentDocuments()
                .observeOn(JavaFxScheduler.platform())
                .subscribe(this::renderItems);
    }

    private void showFilterList() {
        Date date = null;
        // The date filter is passed as midnight of that day in the system time zone.
        if(searchDateVal != null) {
            date = Date.from(searchDateVal.atStartOfDay(ZoneId.systemDefault()).toInstant());
        }

        DocumentsDao.getInstance().findPaymentsByParams(searchNumberVal, date, searchAmountVal)
        .observeOn(JavaFxScheduler.platform())
        .subscribe(this::renderItems);
    }

    /**
     * A new adapter replaces the old one on every load, so each result replaces the whole list
     * content.
     */
    private void renderItems(List<Document> documents) {
        RefundListAdapter adapter = new RefundListAdapter();
        adapter.setItems(documents);
        checkListView.setAdapter(adapter);
        checkListView.notifyItemsChanged();
    }

    private void initScrollBtns() {
        // The scroll buttons follow the list's scrollbar visibility, 100 ms later, on the FX
        // thread.
        watch(RxUtil.toObservable(checkListView.scrollbarVisibilityProperty())
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(scrollBtnsContainer::setVisible));
    }

    /**
     * Scrolls to a row boundary and then two rows further. With 50 px rows at position 120,
     * nearest is round(2.4)=2 and diff is 20, so scrolling up by 20+100=120 lands on 0.
     */
    public void upBtnAction() {
        double itemHeight = getCheckItemHeight();

        float scroll = (float) checkListView.getScrollPosition();
        int nearest = (int)Math.round(scroll / itemHeight);
        double diff = scroll - nearest * itemHeight;

        checkListView.scrollUp(diff + itemHeight * 2);
    }

    /**
     * Mirrors upBtnAction. At 120 with 50 px rows, diff is 20, so the move is 100-20=80 and lands
     * on 200. At 140, nearest is 3 and diff is -10, so the move is 110 and lands on 250.
     */
    public void downBtnAction() {
        double itemHeight = getCheckItemHeight();

        float scroll = (float) checkListView.getScrollPosition();
        int nearest = (int)Math.round(scroll / itemHeight);
        double diff = scroll - nearest * itemHeight;

        checkListView.scrollDown(itemHeight * 2 - diff);
    }

    private double getCheckItemHeight() {
        // The first child's layout height is used as the height of every row.
        Node node = checkListView.getContent().getChildren().get(0);
        return node == null ? 0 : node.getBoundsInLocal().getHeight();
    }

    private void onDocumentSelected(Document document) {
        Check check = new RefundCheck(document);

        Platform.runLater(() -> checkListView.requestFocus());

        List<CheckItem> checkItems = new ArrayList<>();

        Document refund;
        // The document is reloaded by shift id and document id. IOException or
        // DocumentNotFoundException shows the error dialog and stops. SQLException falls back to
        // the document from the list.
        try {
            refund = documentRepository.getDocumentEx(document.getShift().getId(), document.getId());
        } catch (IOException | DocumentNotFoundException e) {
            LOG.error(e.getMessage());
            showLoadCheckErrorDialog();
            return;
        } catch (SQLException throwable) {
            LOG.error(throwable.getMessage());
            refund = localDocument;
        }

        for(DocumentLine documentLine : DocumentLinesDao.getInstance().forDocument(refund)){
            // The line quantity is passed for both quantity arguments.
            CheckItem checkItem = itemFactory.getCheckItem(documentLine.getSku(), documentLine.getPrice(), documentLine.getUom(),
                    documentLine.getQuantity(), documentLine.getQuantity(), documentLine.getAlcoBarcode(), 0L);
            checkItem.setItem(documentLine.getSku().getItem());
            checkItem.setSettlementsType(documentLine.getSettlementsType());
            checkItem.setItemType(documentLine.getItemType());
            List<UomMapping> uomMappings = UomMappingDao.getInstance().forUomId(checkItem.getSku().getUomId());
            // The tag value of the first UOM mapping for the sku's unit is used, or 255 when the
            // unit has no mapping.
            checkItem.setMeasurementUnit(CollectionUtils.isNotEmpty(uomMappings) ? IteratorUtils.get(uomMappings.listIterator(), 0).getTagValue().intValue() : 255);

            Tax documentLineTax = getDocumentLineVat(documentLine);

            // When no VAT tax is found for the line, the item keeps whatever the factory set.
            if (documentLineTax != null) {
                checkItem.setVatTax(documentLineTax);
            }

            RefundActivity.updateMarkingData(checkItem);
            checkItems.add(checkItem);
        }
        check.setCheckItems(checkItems);

        // The card payment id is parsed with Gson from the selected document's JSON string, not
        // from the reloaded document.
        check.setCardPaymentId(new Gson().fromJson(document.getCardPaymentId(), CardPaymentId.class));
        getBus().post(new CheckSelectEvent(check));
    }

    /**
     * Returns null when the line has no tax group, the group is not found by id, or the lookup
     * throws; the error is logged, not rethrown.
     */
    private Tax getDocumentLineVat(DocumentLine line) {
        try {
            if (line.getTaxGroup() == null)
                return null;
            TaxGroup group = TaxGroupsDao.getInstance().queryForId(line.getTaxGroup().getId());
            if (group == null)
                return null;
            return group.getVatTax();
        } catch (Exception e) {
            LOG.error("Can not get document line tax", e);
            return null;
        }
    }

    public void searchDateClick() {
        // Opens the calendar at today, unlike the focus listener, which passes the current filter
        // date.
        getBus().post(new ShowCalendarEvent(LocalDate.now()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeFragments(fragments);
    }

    /**
     * The negative button runs onDocumentSelected again with localDocument, the last document
     * selected.
     */
    private void showLoadCheckErrorDialog() {
        showDialog(new Dialog.Builder().setTitle("Ошибка")
                .setBody("Ошибка при загрузке чека")
                .setPositiveBtn("OK", null)
                .setNegativeBtn("ПОВТОРИТЬ", bundle -> onDocumentSelected(localDocument))
                .build());
    }
}

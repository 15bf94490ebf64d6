/*
 * Writes one finished check to the database as an RxJava Action. The given Document is inserted
 * first. Next comes one PaymentTypeTotal per map entry, plus a QR record for Yandex QR payments.
 * Then one DocumentLine is written per check item. Last come the line taxes and tax totals that
 * TaxCalculator derives from those lines and all tax groups. DocumentsDao writes the header, and
 * the DocumentPersistenceSession supplies DAOs for every dependent table. Any insert that does not
 * report exactly one row throws SQLException, and the remaining steps are skipped.
 */
package ru.zalnera.cashregister.commons.repo.local.db;

import com.j256.ormlite.dao.BaseDaoImpl;

import io.reactivex.functions.Action;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentQR;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeTotal;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.utils.LogStringUtill;
import ru.zalnera.cashregister.commons.utils.TaxCalculator;

public class ActionPaymentDocumentSaver implements Action {
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    private final DocumentPersistenceSession session;
    private final DocumentsDao documents;
    private final Check check;
    /**
     * Each entry becomes exactly one PaymentTypeTotal row.
     */
    private final Map<PaymentType, Long> paymentTypesToTotals;
    /**
     * Header row; it is inserted first, and every payment total and document line points to this
     * same object.
     */
    private final Document document;

    public ActionPaymentDocumentSaver(DocumentPersistenceSession session, DocumentsDao documents, Check check, Document document, Map<PaymentType, Long> paymentTypesToTotals) {
        this.session = session;
        this.documents = documents;
        this.check = check;
        this.paymentTypesToTotals = paymentTypesToTotals;
        this.document = document;
    }

    @Override
    public void run() throws Exception {
        LOG.debug("Saving data db on background");
        LOG.debug("Get check for saving{}{}", System.lineSeparator(), LogStringUtill.checkToString(this.check));
        // ORMLite create returns the number of rows inserted; anything but 1 counts as failure,
        // and nothing after the header is written.
        if (this.documents.getDao().create(document) != 1) {
            throw new SQLException("Document was not saved");
        }

        LOG.debug("Get document after saving{}{}", System.lineSeparator(), LogStringUtill.documentToString(this.document));
        LOG.debug("paymentTypesToTotals before saving{}{}", System.lineSeparator(), LogStringUtill.paymentTypesToTotalsToString(this.paymentTypesToTotals));
        for (Map.Entry<PaymentType, Long> entry : this.paymentTypesToTotals.entrySet()) {
            PaymentTypeTotal paymentTypeTotal = new PaymentTypeTotal();
            paymentTypeTotal.setDocument(this.document);
            paymentTypeTotal.setPaymentType(entry.getKey());
            // Cash is stored net of the change handed back: a cash entry of 1000 with change 150
            // saves 850. Other payment types save the mapped amount unchanged.
            paymentTypeTotal.setTotalAmount(PaymentType.Value.valueOf(entry.getKey().getValue()) == PaymentType.Value.CASH ? entry.getValue() - this.check.getChange() : entry.getValue());
            if (this.session.paymentTypeTotals().getDao().create(paymentTypeTotal) != 1) {
                throw new SQLException("Payment total was not saved");
            }

            LOG.debug("paymentTypeTotal save paymentType={}", entry.getKey().getValue());

            // A QR row is added only for QR_YANDEX entries when the check carries Yandex pay info;
            // without that info, the total is saved with no QR row.
            if (PaymentType.Value.valueOf(entry.getKey().getValue()) == PaymentType.Value.QR_YANDEX
                    && this.check.getYandexPayInfo() != null) {
                PaymentQR paymentQR = new PaymentQR();
                // Points to the total created just above, so that total must be inserted before
                // this row.
                paymentQR.setPaymentTypeTotal(paymentTypeTotal);
                paymentQR.setQrType(this.check.getYandexPayInfo().getQrType());
                paymentQR.setSaleToken(this.check.getYandexPayInfo().getSaleToken());
                paymentQR.setTransactionId(this.check.getYandexPayInfo().getClientTransaction());

                if(this.session.paymentQr().getDao().create(paymentQR) != 1) {
                    throw new SQLException("QR payment was not saved");
                }
            }
        }
        LOG.debug("paymentTypesToTotals after saving{}{}", System.lineSeparator(), LogStringUtill.paymentTypesToTotalsToString(this.paymentTypesToTotals));
        LOG.debug("CheckItems before saving{}{}", System.lineSeparator(), LogStringUtill.checkItemsToString(this.check.getCheckItems()));
        // Lines are collected first rather than inserted one at a time, so the tax calculation
        // sees all of them before anything is written.
        List<DocumentLine> documentLines = new ArrayList<>(this.check.getCheckItems().size());
        for (CheckItem item : this.check.getCheckItems()) {
            DocumentLine documentLine = new DocumentLine();
            documentLine.setDocument(this.document);
            documentLine.setQuantity(item.getQuantity());
            Sku sku = item.getSku();
            // Without a SKU, the line keeps no SKU, tax group or name; quantity, price, sums and
            // dates are still filled below.
            if (sku != null) {
                documentLine.setSku(sku);
                // Commission goods take the item's comitent tax group instead of its regular one.
                if(sku.isComitent()) {
                    documentLine.setTaxGroup(item.getItem().getComitentTaxGroup());
                }
                else {
                    documentLine.setTaxGroup(item.getItem().getTaxGroup());
                }
                documentLine.setName(sku.getDescription());
            }

            long price = item.getPrice();

            documentLine.setUom(item.getUomSymbol());
            documentLine.setLineAmount(item.getSum());
            // Falls back to the marking code when there is no alcohol barcode, so this one column
            // holds either value.
            documentLine.setAlcoBarcode(item.getAlcoBarcode() != null ? item.getAlcoBarcode() : item.getMarkingCode());
            documentLine.setPrice(price);
            documentLine.setCreatedAt(new Date(item.getCreatedAt()));
            documentLine.setLastUpdate(new Date(item.getLastUpdate()));
            documentLine.setLineDiscount(item.getDiscountSum());
            documentLine.setItemType(item.getItemType());
            documentLine.setSettlementsType(item.getSettlementsType());

            documentLines.add(documentLine);
            LOG.debug("DocumentLine set iteration{}{}", System.lineSeparator(), LogStringUtill.documentLineToString(documentLine));
        }
        LOG.debug("CheckItems after saving{}{}", System.lineSeparator(), LogStringUtill.checkItemsToString(this.check.getCheckItems()));


        // Taxes are computed from the header, the not-yet-saved lines and every tax group in the
        // table; the result supplies the per-line tax rows and tax totals saved below.
        TaxCalculator.Result result = TaxCalculator.INSTANCE.calculate(
                this.document,
                documentLines,
                this.session.taxGroups().getDao().queryForAll()
        );

        LOG.debug("DocumentLines before saving{}", LogStringUtill.documentLinesToString(documentLines));
        // Lines are written before their taxes and totals, and each group goes in as one batch.
        createRequired(this.session.documentLines().getDao(), documentLines);
        LOG.debug("DocumentLines after saving{}", LogStringUtill.documentLinesToString(documentLines));

        LOG.debug("DocumentLineTaxes before saving{}", LogStringUtill.documentLineTaxesToString(result.getDocumentLineTaxes()));
        createRequired(this.session.documentLineTaxes().getDao(), result.getDocumentLineTaxes());
        LOG.debug("DocumentLineTaxes after saving{}", LogStringUtill.documentLineTaxesToString(result.getDocumentLineTaxes()));

        LOG.debug("TaxTotals before saving{}", LogStringUtill.taxTotalsToString(result.getTaxTotals()));
        createRequired(this.session.taxTotals().getDao(), result.getTaxTotals());
        LOG.debug("TaxTotals after saving{}", LogStringUtill.taxTotalsToString(result.getTaxTotals()));

        LOG.debug("End saving in db on background");
    }

    /**
     * Inserts every row through ORMLite callBatchTasks, which runs the inserts with auto-commit
     * off or inside a transaction. The first row whose create does not return 1 throws, and later
     * rows in the list are not attempted. An empty list writes nothing. The lambda returns null
     * only because the Callable must return a value.
     */
    private static <T, ID> void createRequired(BaseDaoImpl<T, ID> dao, List<T> rows) throws SQLException {
        dao.callBatchTasks(() -> {
            for (T row : rows) {
                if (dao.create(row) != 1) {
                    throw new SQLException("Required document row was not saved");
                }
            }

            return null;
        });
    }
}

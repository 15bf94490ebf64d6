/*
 * Tests the documents DAO against the local database. One test pays a check through createPayment,
 * waits for persistence, then reads back the sale, its lines, per-line taxes and per-tax totals.
 * The other inserts documents directly and checks per-shift sums and counts. The user and cash
 * payment type are stored once before all tests and shared by every shift, document and payment.
 * Shifts, taxes and items get random ids, so one test's rows never match the other's shift-scoped
 * queries in the shared database.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.zalnera.cashregister.commons.data.processor.payment.DbCheckItemFactory;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.repo.local.db.LocalDb;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLineTax;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxTotal;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.model.check.PaymentCheck;

class DocumentsDaoTest {
    /**
     * Set once in startDatabase; every helper below relies on it already being saved.
     */
    private static User user;
    private static PaymentType cash;

    @BeforeAll
    static void startDatabase() throws Exception {
        LocalDb.start();
        // The user is saved before any shift or document refers to it.
        user = new User();
        user.setId(UUID.randomUUID().toString());
        user.setLogin("cashier");
        UsersDao.getInstance().create(user);
        cash = new PaymentType();
        cash.setId(UUID.randomUUID().toString());
        cash.setName("Наличные");
        cash.setValue("CASH");
        PaymentTypesDao.getInstance().create(cash);
    }

    @Test
    void saleDocumentGetsLineTaxesAndTaxTotals() throws Exception {
        // A fresh shift per test keeps the shift-scoped queries to this test's documents only.
        Shift shift = shift();
        // Two different rates, so the totals map should hold one entry per tax.
        TaxGroup group20 = taxGroup(20, 100);
        TaxGroup group10 = taxGroup(10, 100);
        Sku vat20 = sku(group20);
        Sku vat10 = sku(group10);

        PaymentCheck check = new PaymentCheck();
        check.setShift(shift);
        check.setCheckNum(1);
        check.setTaxSystem(TaxSystem.OSN);
        check.setChange(0L);
        // Line sums: 12000 × 2 = 24000, 600 × 1 = 600 and 1100 × 1 = 1100, so 25700 in all.
        check.setCheckItems(List.of(
                checkItem(vat20, 12000, "2"),
                checkItem(vat20, 600, "1"),
                checkItem(vat10, 1100, "1")));
        Map<PaymentType, Long> payments = new HashMap<>();
        // The whole check total is paid in cash, so the cash sell sum must equal the document
        // total.
        payments.put(cash, check.getTotalSum());

        DocumentsDao documents = DocumentsDao.getInstance();
        documents.createPayment(user, check, payments, "17", new Date());
        // createPayment persists asynchronously; blocking here keeps the queries below from
        // running before the sale is written.
        documents.awaitPaymentPersistence(shift.getId()).blockingAwait();

        // This shift holds only the one sale, so the first row is it.
        Document sale = documents.queryForEq("SHIFT_ID", shift).get(0);
        assertEquals(25700, sale.getTotalAmount());
        assertEquals(25700, documents.getSellTotalSum(shift, cash));
        List<DocumentLine> lines = DocumentLinesDao.getInstance().forDocument(sale);
        // Line taxes are read for every document and kept only if their line is one of this
        // sale's. They are then keyed by line amount, which differs across the three lines.
        Map<Long, Long> lineTaxes = DocumentLineTaxesDao.getInstance().queryForAll().stream()
                .filter(t -> lines.stream().anyMatch(l -> l.getId() == t.getDocumentLine().getId()))
                .collect(Collectors.toMap(t -> lineAmount(lines, t), DocumentLineTax::getTaxAmount));
        // A 20/100 rate on an amount that includes VAT: 24000 × 20/120 = 4000 and 600 × 20/120 =
        // 100; at 10/100, 1100 × 10/110 = 100.
        assertEquals(Map.of(24000L, 4000L, 600L, 100L, 1100L, 100L), lineTaxes);
        Map<String, Long> totals = TaxTotalsDao.getInstance().getDao().queryForEq("DOCUMENT_ID", sale).stream()
                .collect(Collectors.toMap(t -> t.getTax().getId(), TaxTotal::getTaxAmount));
        // The 20 percent tax sums its two lines, 4000 + 100 = 4100; the 10 percent tax has only
        // its 100.
        assertEquals(Map.of(group20.getVatTax().getId(), 4100L, group10.getVatTax().getId(), 100L), totals);
    }

    @Test
    void shiftTotalsCountOnlyTheShiftsDocumentsOfEachType() {
        DocumentsDao documents = DocumentsDao.getInstance();
        Shift shift = shift();
        Shift other = shift();
        // The last argument is the date in epoch milliseconds; the sale numbered 2 has the latest
        // of this shift's dates, 3000.
        document(shift, "RETAIL_SALE", 1000, 1, 1_000L);
        document(shift, "RETAIL_SALE", 2500, 2, 3_000L);
        document(shift, "RETAIL_RETURN", 300, 3, 2_000L);
        // A sale in another shift, which must not leak into the first shift's totals.
        document(other, "RETAIL_SALE", 7000, 9, 4_000L);

        // The only outcome document, so the outcome count is 1 and the sum 400.
        documents.createCloseCashOutcomeCompletable(shift, user, "5", new Date(), 400).blockingAwait();

        // 1000 + 2500 = 3500; the 300 return is counted apart as a refund.
        assertEquals(3500, documents.getSellTotalSum(shift));
        assertEquals(2, documents.getSellCount(shift));
        assertEquals(300, documents.getRefundTotalSum(shift));
        assertEquals(400, documents.getOutcomeTotalSum(shift));
        assertEquals(1, documents.getOutcomeCount(shift));
        assertEquals(7000, documents.getSellTotalSum(other));
        // The encashment follows the shift's newest document (number 2), not the highest number
        assertEquals(3, documents.getLastDocumentNum(shift));
    }

    /**
     * Inserts a document straight through the DAO without payment processing, so amount, number
     * and date are exactly as given.
     */
    private static void document(Shift shift, String type, long amount, long number, long date) {
        Document document = new Document();
        document.setId(UUID.randomUUID().toString());
        document.setShift(shift);
        document.setUser(user);
        // Types are looked up by name, so these names must already exist once LocalDb.start has
        // run.
        document.setDocumentType(DocumentTypesDao.getInstance().getByName(type));
        document.setDocumentNum(number);
        document.setDocDate(new Date(date));
        document.setTotalAmount(amount);
        DocumentsDao.getInstance().create(document);
    }

    /**
     * Finds the line a tax row points to by id and returns its amount; orElseThrow fails the test
     * if no listed line matches.
     */
    private static long lineAmount(List<DocumentLine> lines, DocumentLineTax tax) {
        return lines.stream().filter(l -> l.getId() == tax.getDocumentLine().getId()).findFirst().orElseThrow().getLineAmount();
    }

    private static Shift shift() {
        Shift shift = new Shift();
        shift.setId(UUID.randomUUID().toString());
        shift.setUser(user);
        ShiftsDao.getInstance().create(shift);
        return shift;
    }

    /**
     * The tax is saved before the group because the group refers to it as its VAT tax.
     */
    private static TaxGroup taxGroup(int numerator, int denominator) {
        Tax tax = new Tax();
        tax.setId(UUID.randomUUID().toString());
        tax.setName("НДС " + numerator + "/" + denominator);
        tax.setVat(true);
        tax.setNumerator(numerator);
        tax.setDenominator(denominator);
        TaxesDao.getInstance().create(tax);
        TaxGroup group = new TaxGroup();
        group.setId(UUID.randomUUID().toString());
        group.setVatTax(tax);
        TaxGroupsDao.getInstance().create(group);
        return group;
    }

    /**
     * A catalog item with one SKU, read back from the database as the catalog screens do.
     */
    private static Sku sku(TaxGroup group) {
        Item item = new Item(UUID.randomUUID().toString());
        item.setName("Товар");
        item.setTaxGroup(group);
        // The item is saved before the SKU that points to it.
        ItemsDao.getInstance().create(item);
        Sku sku = new Sku();
        sku.setId(UUID.randomUUID().toString());
        sku.setItem(item);
        SkuDao.getInstance().create(sku);
        return SkuDao.getInstance().queryForId(sku.getId());
    }

    /**
     * Built the way PaymentActivity adds a scanned SKU to the check.
     */
    private static CheckItem checkItem(Sku sku, long price, String quantity) {
        Price priceModel = new Price();
        priceModel.setPriceForOneUom(price);
        CheckItem item = new DbCheckItemFactory(SkuDao.getInstance(), TaxGroupsDao.getInstance())
                .getCheckItem(sku, priceModel, new BigDecimal(quantity), null, 0L);
        item.setItem(sku.getItem());
        item.setCreatedAt(System.currentTimeMillis());
        return item;
    }
}

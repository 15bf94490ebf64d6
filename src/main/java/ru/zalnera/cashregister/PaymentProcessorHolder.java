/*
 * Builds and holds one PaymentProcessor for the process. init wires a database-backed discount
 * cache into a discount calculator, builds a tax mode cache over the company and division tax mode
 * DAOs, and passes both to the processor with the preferences helper and the documents DAO. get
 * returns null until init has run, and a second init replaces the instance. init needs the
 * database and PreferencesHelperProvider to be ready first.
 */
package ru.zalnera.cashregister;

import ru.zalnera.cashregister.commons.data.processor.payment.DbDiscountCache;
import ru.zalnera.cashregister.commons.data.processor.payment.DiscountCache;
import ru.zalnera.cashregister.commons.data.processor.payment.DiscountCalculator;
import ru.zalnera.cashregister.commons.data.processor.payment.DiscountCalculatorImpl;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessor;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessorImpl;
import ru.zalnera.cashregister.commons.data.processor.payment.tax.TaxModeCache;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CompanyTaxModeDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DivisionTaxModeDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;

public class PaymentProcessorHolder {
    private static PaymentProcessor paymentProcessor;

    public static void init() {
        DiscountCache discountCache = new DbDiscountCache(DiscountDao.getInstance(), LastSyncDao.getInstance());
        // Only the discount cache is supplied; the calculator's other two collaborators are passed
        // as null.
        DiscountCalculator discountCalculator = new DiscountCalculatorImpl(discountCache, null, null);
        TaxModeCache taxModeCache = new TaxModeCache(
                CompanyTaxModeDao.getInstance(),
                DivisionTaxModeDao.getInstance(),
                LastSyncDao.getInstance());
        // Takes the helper that PreferencesHelperProvider holds at this moment, which is the one
        // set by App.injectCommon.
        paymentProcessor = new PaymentProcessorImpl(
                PreferencesHelperProvider.get(),
                DocumentsDao.getInstance(),
                discountCalculator,
                taxModeCache
        );
    }

    public static PaymentProcessor get() {
        return paymentProcessor;
    }
}

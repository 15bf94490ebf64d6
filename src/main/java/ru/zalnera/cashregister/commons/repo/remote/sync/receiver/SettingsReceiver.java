/*
 * Pulls the domain settings from the server in one blocking call and writes them into local
 * preferences and database tables. receive() first times the network request, then runs every save
 * step on DbHelper.DB_SCHEDULER and blocks until they finish. The steps run in a fixed order, and
 * the last-sync stamp is written last, so it only advances once all the earlier writes have
 * succeeded. Tax modes, taxes and tax groups are reconciled: rows missing from the response are
 * deleted, matching rows are rewritten and new rows are created. Payment types are only created or
 * updated, never deleted.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.receiver;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import io.reactivex.Single;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.db.DbHelper;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AlcoholSaleCalendarItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributesMapperDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CompanyTaxModeDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DivisionTaxModeDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.AlcoholSaleCalendarItem;
import ru.zalnera.cashregister.commons.repo.local.db.model.AttributesMapper;
import ru.zalnera.cashregister.commons.repo.local.db.model.CompanyTaxMode;
import ru.zalnera.cashregister.commons.repo.local.db.model.DivisionTaxMode;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.local.prefs.model.WeightBarcodeTemplate;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.request.model.BaseRef;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainSettingsResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.model.AlcoholSaleCalendarItemRemote;
import ru.zalnera.cashregister.commons.repo.remote.response.model.AlcoholSettings;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CatalogSettings;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CompanyTaxModeDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.ContractDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CurrencyDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DivisionTaxModeDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.PaymentTypeDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.TaxGroupRemote;
import ru.zalnera.cashregister.commons.repo.remote.response.model.TaxRemote;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncException;
import ru.zalnera.cashregister.commons.repo.remote.sync.mapper.AlcoSaleCalendarItemMapper;

public class SettingsReceiver implements Receiver {

    /**
     * A logger is created per instance from the runtime class, so any subclass logs under its own
     * name.
     */
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    private final PreferencesHelper preferencesHelper = PreferencesHelperProvider.get();
    private final AttributesMapperDao attributesMapperDao = AttributesMapperDao.getInstance();
    private final AlcoSaleCalendarItemMapper mapper = new AlcoSaleCalendarItemMapper();

    private final PaymentTypesDao paymentTypesDao = PaymentTypesDao.getInstance();

    @Override
    public void receive() throws SyncException {
        // now is reused as the start mark for two separate timings: the network call and the
        // database writes.
        long now;
        long receivedTime = 0;
        long serializeTime = 0;

        now = System.currentTimeMillis();
        Response<DomainSettingsResponse> response;
        try {
            // execute() runs the request on the calling thread, so receive() blocks until the
            // server answers; only an IOException from the transport becomes a SyncException.
            response = ApiHelper.INSTANCE.getDomainSettings().execute();
        } catch (IOException e) {
            throw new SyncException(e);
        }
        receivedTime += System.currentTimeMillis() - now;

        now = System.currentTimeMillis();
        if (response != null) {
            // Retrofit leaves body() null for an unsuccessful HTTP status, so an error reply saves
            // nothing and leaves the last-sync stamp unchanged.
            DomainSettingsResponse domainResponse = response.body();
            // The work is moved onto the database scheduler, and blockingGet() makes the caller
            // wait for it. A SyncException thrown inside map comes back out of blockingGet(),
            // wrapped in a RuntimeException if it is a checked type.
            Single.just(true)
                .observeOn(DbHelper.DB_SCHEDULER)
                .map(aBoolean -> {
                    try {
                        if (domainResponse != null) {
                            saveCatalogSettings(domainResponse.catalogSettings);
                            saveAlco(domainResponse.alcoholSettings);
                            savePaymentTypes(domainResponse.paymentTypes);
                            saveCompanyTaxModes(domainResponse.companyTaxModes);
                            saveDivisionTaxModes(domainResponse.divisionTaxModes);
                            // This runs after every other save, so an SQLException in any earlier
                            // step leaves the previous stamp in place.
                            updateLastSync(domainResponse.lastUpdate);
                        }
                    } catch (SQLException e) {
                        throw new SyncException(e);
                    }
                    return true;
                }).blockingGet();
        }
        // This measures the database work only; the network time was already counted in
        // receivedTime.
        serializeTime += System.currentTimeMillis() - now;
        LOG.debug(getClass().getSimpleName() + " receivedTime: " + receivedTime);
        LOG.debug(getClass().getSimpleName() + " serializeTime: " + serializeTime);
    }

    /**
     * Matching uses DivisionTaxMode.equals through contains/remove, so whatever that method
     * compares decides whether a mode is an update or a new row. Example: stored {A,B} and sent
     * {B,C} gives update B, create C, and oldModes ends as {A}, which is then deleted. A null list
     * leaves oldModes whole, so every stored mode is deleted.
     */
    private void saveDivisionTaxModes(List<DivisionTaxModeDto> divisionTaxModes) throws SQLException {
        DivisionTaxModeDao dao = DivisionTaxModeDao.getInstance();
        List<DivisionTaxMode> oldModes = dao.queryForAll();
        List<DivisionTaxMode> newModes = new ArrayList<>();
        List<DivisionTaxMode> updatedModes = new ArrayList<>();

        if (divisionTaxModes != null) {
            for (DivisionTaxModeDto dto : divisionTaxModes) {
                DivisionTaxMode taxMode = new DivisionTaxMode(dto);
                if (oldModes.contains(taxMode)) {
                    updatedModes.add(taxMode);
                    // Removing a matched mode here means that after the loop, oldModes holds only
                    // the stored modes the server no longer sends.
                    oldModes.remove(taxMode);
                } else {
                    newModes.add(taxMode);
                }
            }
        }

        // The order is delete, then update, then create. Modes the server dropped are gone before
        // the new set is written.
        dao.delete(oldModes);
        dao.batchUpdate(updatedModes);
        dao.batchCreate(newModes);
    }

    /**
     * This uses the same reconcile as saveDivisionTaxModes, applied to company tax modes through
     * CompanyTaxMode.equals.
     */
    private void saveCompanyTaxModes(List<CompanyTaxModeDto> companyTaxModes) throws SQLException {
        CompanyTaxModeDao dao = CompanyTaxModeDao.getInstance();
        List<CompanyTaxMode> oldModes = dao.queryForAll();
        List<CompanyTaxMode> newModes = new ArrayList<>();
        List<CompanyTaxMode> updatedModes = new ArrayList<>();

        if (companyTaxModes != null) {
            for (CompanyTaxModeDto dto : companyTaxModes) {
                CompanyTaxMode taxMode = new CompanyTaxMode(dto);
                if (oldModes.contains(taxMode)) {
                    updatedModes.add(taxMode);
                    oldModes.remove(taxMode);
                } else {
                    newModes.add(taxMode);
                }
            }
        }

        dao.delete(oldModes);
        dao.batchUpdate(updatedModes);
        dao.batchCreate(newModes);
    }

    private void saveCatalogSettings(CatalogSettings catalogSettings) throws SQLException {
        // A null catalogSettings leaves all catalog preferences, taxes and tax groups as they
        // were.
        if (catalogSettings != null) {

            // The correction ids are only overwritten when the server sends them, so a missing
            // value keeps the stored one.
            if (catalogSettings.correctionCatalogItemId != null) {
                preferencesHelper.setCorrectionReceiptItemId(catalogSettings.correctionCatalogItemId);
            }

            if (catalogSettings.correctionCatalogItemDerivativeId != null) {
                preferencesHelper.setCorrectionReceiptSkuId(catalogSettings.correctionCatalogItemDerivativeId);
            }

            // Unlike the correction ids, the free-price ids are written unconditionally, so a null
            // from the server replaces the stored value.
            preferencesHelper.setFreeItemId(catalogSettings.freePriceCatalogItemId);
            preferencesHelper.setFreeSkuId(catalogSettings.freePriceCatalogItemDerivativeId);

            WeightBarcodeTemplate weightBarcodeTemplate = makeWeightBarcodeTemplate(catalogSettings);
            preferencesHelper.setWeightBarcodeTemplate(weightBarcodeTemplate);

            // When taxGroups is null, the taxes and tax groups tables are left untouched instead
            // of being cleared.
            if (catalogSettings.taxGroups != null) {
                List<TaxGroup> taxGroups = new ArrayList<>(catalogSettings.taxGroups.size());
                List<Tax> taxes = new ArrayList<>();

                for (TaxGroupRemote taxGroupRemote : catalogSettings.taxGroups) {
                    TaxGroup taxGroup = new TaxGroup();
                    taxGroup.setId(taxGroupRemote.id);
                    taxGroup.setName(taxGroupRemote.name);

                    if (taxGroupRemote.taxes != null) {
                        for (TaxRemote taxRemote : taxGroupRemote.taxes) {
                            Tax tax = new Tax();
                            tax.setId(taxRemote.id);
                            tax.setName(taxRemote.name);
                            // Only the exact string "VAT" marks a tax as VAT; every other type,
                            // including null, goes to the sales-tax slot.
                            tax.setVat("VAT".equals(taxRemote.type));
                            tax.setNumerator(taxRemote.numerator);
                            tax.setDenominator(taxRemote.denominator);
                            // Each group holds one VAT tax and one sales tax. If a group sends two
                            // taxes of the same kind, the later one replaces the earlier in that
                            // slot, but both still go into the flat taxes list.
                            if (tax.isVat()) {
                                taxGroup.setVatTax(tax);
                            } else {
                                taxGroup.setSalesTax(tax);
                            }
                            taxes.add(tax);
                        }
                    }
                    taxGroups.add(taxGroup);
                }

                // These are the ids stored before this sync. subtract with the sent ids leaves the
                // taxes to delete.
                List<String> lastTaxesIDs = Stream
                        .of(TaxesDao.getInstance().queryForAll())
                        .map(Tax::getId)
                        .collect(Collectors.toList());
                List<String> taxesIDs = Stream
                        .of(taxes)
                        .map(Tax::getId)
                        .collect(Collectors.toList());
                List<String> deleteTaxesIDs = subtract(lastTaxesIDs, taxesIDs);
                TaxesDao.getInstance().deleteIds(deleteTaxesIDs);
                // Every sent tax is written, so taxes already stored take the server's name and
                // rate. Example: stored {a,b}, sent {b,c} deletes a, writes c and rewrites b.
                List<String> updateTaxesIDs = taxesIDs;
                List<Tax> taxesUpdate = Stream.of(taxes).filter(value -> updateTaxesIDs.contains(value.getId())).collect(Collectors.toList());
                TaxesDao.getInstance().batchCreateOrUpdate(taxesUpdate);

                // The existing group ids are read after the taxes are written, and the groups are
                // reconciled the same way.
                List<String> lastTaxGroupIDs = Stream.of(TaxGroupsDao.getInstance().queryForAll())
                        .map(TaxGroup::getId)
                        .collect(Collectors.toList());

                List<String> taxGroupIDs = Stream
                        .of(taxGroups)
                        .map(TaxGroup::getId)
                        .collect(Collectors.toList());
                // Tax groups follow the same rule as taxes, so existing groups are rewritten too.
                List<String> deleteTaxGroupIDs = subtract(lastTaxGroupIDs, taxGroupIDs);
                TaxGroupsDao.getInstance().deleteIds(deleteTaxGroupIDs);
                List<String> updateTaxGroupIDs = taxGroupIDs;
                List<TaxGroup> taxGroupUpdate = Stream
                        .of(taxGroups)
                        .filter(value -> updateTaxGroupIDs.contains(value.getId()))
                        .collect(Collectors.toList());
                TaxGroupsDao.getInstance().batchCreateOrUpdate(taxGroupUpdate);
            }
        }
    }
    /**
     * Returns a copy of a with one occurrence removed for each element of b, matched by equals;
     * neither input list is changed. Example: a=[x,y,y] and b=[y,z] gives [x,y].
     */
    public static <T> List<T> subtract(List<T> a, List<T> b) {
        ArrayList<T> list = new ArrayList<>(a);
        for (T t : b) {
            list.remove(t);
        }
        return list;
    }


    private void saveAlco(AlcoholSettings alcoholSettings) throws SQLException {
        // A missing alcoholSettings block turns the alcohol flag off.
        boolean alcoholProductsEnabled = alcoholSettings != null
                && alcoholSettings.alcoholProducts;
        preferencesHelper.setAlcoholProductsEnabled(alcoholProductsEnabled);
        // With no alcoholSettings, the attribute mappings and the sale calendar stay as stored.
        if (alcoholSettings != null) {
            saveAlcoAttributesMapper(alcoholSettings);
            saveAlcoCalendar(alcoholSettings.alcoCalendarModels);
        }
    }

    /**
     * Each of the four attribute kinds is handled on its own. A sent reference is upserted with
     * its type string, and a missing one deletes the stored mapping of that kind.
     */
    private void saveAlcoAttributesMapper(AlcoholSettings alcoholSettings) throws SQLException {
        BaseRef ref = alcoholSettings.isAlcoAttribute;
        AttributesMapper attribute;
        if (ref != null) {
            attribute = new AttributesMapper();
            attribute.setServerId(ref.id);
            attribute.setName(ref.name);
            attribute.setType("ALCO_ATTRIBUTE");
            attributesMapperDao.createOrUpdate(attribute);
        } else {
            attributesMapperDao.deleteAlco();
        }

        ref = alcoholSettings.egaisAttribute;
        if (ref != null) {
            attribute = new AttributesMapper();
            attribute.setServerId(ref.id);
            attribute.setName(ref.name);
            attribute.setType("EGAIS_ATTRIBUTE");
            attributesMapperDao.createOrUpdate(attribute);
        } else {
            attributesMapperDao.deleteEgais();
        }

        ref = alcoholSettings.alcoPercentageAttribute;
        if (ref != null) {
            attribute = new AttributesMapper();
            attribute.setServerId(ref.id);
            attribute.setName(ref.name);
            attribute.setType("ALCO_PERCENTAGE_ATTRIBUTE");
            attributesMapperDao.createOrUpdate(attribute);
        } else {
            attributesMapperDao.deleteAlcoPercentage();
        }

        ref = alcoholSettings.alcoTypeAttribute;
        if (ref != null) {
            attribute = new AttributesMapper();
            attribute.setServerId(ref.id);
            attribute.setName(ref.name);
            attribute.setType("ALCO_TYPE_ATTRIBUTE");
            attributesMapperDao.createOrUpdate(attribute);
        } else {
            attributesMapperDao.deleteAlcoType();
        }
    }

    /**
     * A null list keeps the stored calendar. Any non-null list, even an empty one, is mapped item
     * by item and handed to batchRecreate.
     */
    private void saveAlcoCalendar(List<AlcoholSaleCalendarItemRemote> alcoCalendarModels) throws SQLException {
        if (alcoCalendarModels == null) {
            return;
        }
        List<AlcoholSaleCalendarItem> items = new ArrayList<>();
        for (AlcoholSaleCalendarItemRemote remoteItem : alcoCalendarModels) {
            items.add(mapper.remoteToLocal(remoteItem));
        }
        AlcoholSaleCalendarItemsDao.getInstance().batchRecreate(items);
    }


    /**
     * Each DTO is looked up by id. Existing rows are changed in place and collected for a batch
     * update, and unknown ids become new rows. Payment types the server no longer sends are left
     * in the table.
     */
    private void savePaymentTypes(List<PaymentTypeDto> dtos) throws SQLException {
        List<PaymentType> newPaymentTypes = new ArrayList<>();
        List<PaymentType> updatedPaymentTypes = new ArrayList<>();
        for (PaymentTypeDto dto : dtos) {
            PaymentType pt = findOrCreate(dto.getId(), newPaymentTypes, updatedPaymentTypes);
            pt.setId(dto.getId());
            pt.setName(dto.getName());
            pt.setValue(dto.getValue());
            pt.setActive(dto.isActive());
            pt.setUsedOnCashRegister(dto.isUsedOnCashRegister());

            ContractDto contract = dto.getContract();
            if (contract != null) {
                CurrencyDto currency = contract.getCurrency();
                if (currency != null) {
                    // The currency code is only set when both the contract and its currency are
                    // present; otherwise an existing row keeps its old code.
                    pt.setCurrencyIsoCode(currency.getNumericIsoCode());
                }
            }
        }
        paymentTypesDao.create(newPaymentTypes);
        paymentTypesDao.batchUpdate(updatedPaymentTypes);
    }

    /**
     * Adds the returned object to exactly one of the two lists, so the caller only has to fill in
     * its fields.
     */
    private PaymentType findOrCreate(String id, List<PaymentType> newPaymentTypes, List<PaymentType> updatedPaymentTypes) {
        PaymentType pt = paymentTypesDao.queryForId(id);
        if (pt == null) {
            pt = new PaymentType();
            newPaymentTypes.add(pt);
        } else {
            updatedPaymentTypes.add(pt);
        }
        return pt;
    }

    private void updateLastSync(long lastUpdate) throws SQLException {
        LastSyncDao.getInstance().updateSettingsLastSync(lastUpdate);
    }

    /**
     * An unknown format or source name is logged and becomes null instead of failing the sync.
     * valueOf needs the exact enum constant name, with the same case.
     */
    private WeightBarcodeTemplate makeWeightBarcodeTemplate(CatalogSettings catalogSettings) {
        WeightBarcodeTemplate.Format weightBarcodeFormat = null;
        if (catalogSettings.weightBarcodeFormat != null) {
            try {
                weightBarcodeFormat = WeightBarcodeTemplate.Format.valueOf(catalogSettings.weightBarcodeFormat);
            } catch (IllegalArgumentException e) {
                LOG.warn("Unsupported WeightBarcodeTemplate.Format in catalogSettings: " + catalogSettings.weightBarcodeFormat);
            }
        }

        WeightBarcodeTemplate.Source weightBarcodeSource = null;
        if (catalogSettings.weightBarcodeSource != null) {
            try {
                weightBarcodeSource = WeightBarcodeTemplate.Source.valueOf(catalogSettings.weightBarcodeSource);
            } catch (IllegalArgumentException e) {
                LOG.warn("Unsupported WeightBarcodeTemplate.Source in catalogSettings: " + catalogSettings.weightBarcodeSource);
            }
        }

        return new WeightBarcodeTemplate(catalogSettings.generateWeightBarcode,
            weightBarcodeFormat,
            catalogSettings.weightBarcodeLength,
            catalogSettings.weightBarcodePrefix,
            weightBarcodeSource,
            catalogSettings.weightBarcodeCode,
            catalogSettings.weightBarcodeWeight);
    }

}

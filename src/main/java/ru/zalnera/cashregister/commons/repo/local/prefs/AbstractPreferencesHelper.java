/*
 * Implements the PreferencesHelper settings store on top of four pairs of abstract typed accessors
 * (string, boolean and integer get/set) that a subclass backs with real storage. Each setting is a
 * key constant plus a getter and setter that funnel through those accessors. Composite settings
 * such as SKU details, the weight barcode template and the UTM block are spread across several
 * keys and rebuilt on every read. Enums are stored by name(), and one QR account object is stored
 * as Gson JSON. Many getters substitute a default when a key is unset. Tax-group reads go through
 * TaxGroupsDao and swap two VAT groups for newer ones after a fixed cut-off date. The only setter
 * that publishes a change event on the shared subject is setFreeItemId.
 */
package ru.zalnera.cashregister.commons.repo.local.prefs;

import com.annimon.stream.Optional;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.egais.EgaisSettings;
import ru.zalnera.cashregister.commons.kkt.model.PrintedSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.model.Color;
import ru.zalnera.cashregister.commons.repo.local.model.ColorSwitcher;
import ru.zalnera.cashregister.commons.repo.local.model.YandexPayQrType;
import ru.zalnera.cashregister.commons.repo.local.prefs.model.SkuDetails;
import ru.zalnera.cashregister.commons.repo.local.prefs.model.WeightBarcodeTemplate;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api.LocalModuleApiVersion;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayQrTable;

/**
 * Abstract because the storage primitives, the OS version, clearAll and the virtual keyboard
 * setting with its observable are left to subclasses. Everything else is concrete key mapping that
 * subclasses inherit unchanged.
 */
public abstract class AbstractPreferencesHelper implements PreferencesHelper {

    /**
     * These four names are compared exactly with TaxGroup.getName() in checkNdsDueDate and are
     * also used to look up the replacement groups by name. Editing any of the texts silently stops
     * the swap, or makes the lookup miss.
     */
    private static final String GROUP_NAME_NDS_18 = "НДС 18%";
    private static final String GROUP_NAME_NDS_18_118 = "НДС 18/118";
    private static final String GROUP_NAME_NDS_20 = "НДС 20%";
    private static final String GROUP_NAME_NDS_20_120 = "НДС 20/120";

    /**
     * A single subject shared by every caller of getChangedPreferencesObservable. A PublishSubject
     * replays nothing, so a subscriber sees only changes made after it subscribed. In this class
     * it is fed only by setFreeItemId.
     */
    private final PublishSubject<ChangedPreferences> changedPrefsSubject = PublishSubject.create();

    @Override
    public Observable<ChangedPreferences> getChangedPreferencesObservable() {
        return changedPrefsSubject;
    }

    /**
     * All getters and setters below go through these primitives, keyed by the constants. The null
     * checks in the getters rely on getString returning null for a key never written. setString
     * accepts null, which setWeightBarcodeTemplate uses to store an absent enum.
     */
    protected abstract String getString(@NotNull String key);
    protected abstract void setString(@NotNull String key, @Nullable String value);
    /**
     * Returns a primitive, so an unset flag reads as whatever the subclass returns for a missing
     * key. None of the boolean getters here add a default of their own.
     */
    protected abstract boolean getBoolean(@NotNull String key);
    protected abstract void setBoolean(@NotNull String key, boolean value);

    protected abstract void setInteger(@NotNull String key, int value);

    /**
     * The same applies to integers: the UTM port, pinpad type, sync intervals and weight barcode
     * numbers get no default in this class beyond what getInteger yields for a missing key.
     */
    protected abstract int getInteger(@NotNull String key);

    /**
     * The string values are the persisted identifiers. Changing a value, as opposed to the
     * constant's name, orphans any data already stored under the old text, so even unusual
     * spellings here must stay as they are.
     */
    private static final String IS_SCANNER_MODE_ENABLE = "IS_SCANNER_MODE_ENABLE";
    private static final String CASH_REGISTER_SESSION_ID = "CASH_REGISTER_SESSION_ID";
    private static final String SESSION_ID = "SESSION_ID";
    private static final String CASH_REGISTER_SESSION_ME_ID = "CASH_REGISTER_SESSION_ME_ID";
    private static final String CASH_REGISTER_PASSWORD = "CASH_REGISTER_PASSWORD";
    private static final String CASH_REGISTER_PUBLIC_KEY = "CASH_REGISTER_PUBLIC_KEY";
    private static final String CASH_REGISTER_PRIVATE_KEY = "CASH_REGISTER_PRIVATE_KEY";
    private static final String IS_FULLSCREEN_MODE_ENABLE = "IS_FULLSCREEN_MODE_ENABLE";
    /**
     * Protected so subclasses, which implement the virtual keyboard accessors themselves, read and
     * write the same key as this class would.
     */
    protected static final String IS_VIRTUAL_KEYBOARD_ENABLE = "IS_VIRTUAL_KEYBOARD_ENABLE";
    private static final String BANKNOTE_TYPES = "BANKNOTE_TYPES";
    private static final String SKU_DETAILS_ITEM_CODE = "SKU_DETAILS_ITEM_CODE";
    private static final String SKU_DETAILS_VENDOR_CODE = "SKU_DETAILS_VENDOR_CODE";
    private static final String SYSTEM_COLOR = "SYSTEM_COLOR";
    private static final String TAX_MODE = "TAX_MODE";
    private static final String MANUAL_INPUT_VAT = "MANUAL_INPUT_VAT";
    private static final String FREE_ITEM_ID = "FREE_ITEM_ID";
    private static final String FREE_SKU_ID = "FREE_SKU_ID";
    private static final String CORRECTION_RECEIPT_ITEM_ID = "CORRECTION_RECEIPT_ITEM_ID";
    private static final String CORRECTION_RECEIPT_SKU_ID = "CORRECTION_RECEIPT_SKU_ID";
    private static final String PROGRAM_DATA_PATH = "PROGRAM_DATA_PATH";
    private static final String IS_LAST_EXECUTE_IS_DEBUG = "IS_LAST_EXECUTE_IS_DEBUG";
    private static final String UTM_HOST = "UTM_HOST";
    private static final String UTM_PORT = "UTM_PORT";
    private static final String UTM_ORGANIZATION_NAME = "UTM_ORGANIZATION_NAME";
    private static final String UTM_INN = "UTM_INN";
    private static final String UTM_KPP = "UTM_KPP";
    private static final String UTM_ORGANIZATION_ADDRESS = "UTM_ORGANIZATION_ADDRESS";
    private static final String UTM_FSRAR_ID = "UTM_FSRAR_ID";
    private static final String IS_UTM_SETTINGS_VALID = "IS_UTM_SETTINGS_VALID";
    private static final String IS_ALCOHOL_PRODUCTS_ENABLED = "IS_ALCOHOL_PRODUCTS_ENABLED";
    private static final String FIRMWARE_UPDATE_NOTIFICATION_DATE = "FIRMWARE_UPDATE_NOTIFICATION_DATE";
    private static final String FFD_UPDATE_NOTIFICATION_DATE = "FFD_UPDATE_NOTIFICATION_DATE";
    private static final String SNO = "SNO";
    private static final String PRINT_SECOND_SLIP = "PRINT_SECOND_SLIP";
    private static final String BARCODE_SCANNER_TYPE = "BARCODE_SCANNER_TYPE";
    private static final String DIVISION = "DIVISION";
    private static final String DIVISION_ID = "DIVISION_ID";
    private static final String COMPANY = "COMPANY";
    private static final String PINPAD_TYPE = "PINPAD_TYPE";
    private static final String PRINTED_SETTINGS = "PRINTED_SETTINGS";
    private static final String PRINTED = "PRINTED";
    private static final String BAN = "BAN";
    private static final String SUBSCRIPTIONS = "SUBSCRIPTIONS";
    private static final String DEFAULT_MAIL_ADDRESS = "DEFAULT_MAIL_ADDRESS";
    private static final String NETWORK_TIMEOUT = "NETWORK_TIMEOUT";
    private static final String AUTO_SYNCH_INTERVAL = "AUTO_SYNCH_INTERVAL";
    private static final String AUTO_SYNCH_INTERVAL_NO_SUBSCRIPTION = "AUTO_SYNCH_INTERVAL_NO_SUBSCRIPTION";
    private static final String USER_NOT_ACTIVITY = "USER_NOT_ACTIVITY";
    private static final String BACKGROUND = "BACKGROUND";
    private static final String WEIGHT_BARCODE_GENERATE_WEIGHT_BARCODE = "WEIGHT_BARCODE_GENERATE_WEIGHT_BARCODE";
    private static final String WEIGHT_BARCODE_FORMAT = "WEIGHT_BARCODE_FORMAT";
    private static final String WEIGHT_BARCODE_LENGTH = "WEIGHT_BARCODE_LENGTH";
    private static final String WEIGHT_BARCODE_PREFIX = "WEIGHT_BARCODE_PREFIX";
    private static final String WEIGHT_BARCODE_SOURCE = "WEIGHT_BARCODE_SOURCE";
    private static final String WEIGHT_BARCODE_CODE = "WEIGHT_BARCODE_CODE";
    private static final String WEIGHT_BARCODE_WEIGHT = "WEIGHT_BARCODE_WEIGHT";
    private static final String IS_VIEW_ARCIVED_ITEM_SETTINGS = "IS_VIEW_ARCIVED_ITEM_SETTINGS";
    private static final String KKM_RESPONSE_TIMEOUT = "KKM_RESPONSE_TIMEOUT";
    private static final String APP_VERSION = "APP_VERSION";
    private static final String USE_SHORT_Z_REPORT = "USE_SHORT_Z_REPORT";
    private static final String ISMARKING_USE = "ISMARKING_USE";
    private static final String HONEST_SIGN_HEADER = "HONEST_SIGN_HEADER";
    private static final String HONEST_SIGN_URL = "HONEST_SIGN_URL";
    private static final String HONEST_SIGN_BASE_URL= "HONEST_SIGN_BASE_URL";
    private static final String HONEST_SIGN_TIME_TO_CHECK = "HONEST_SIGN_TIME_TO_CHECK";
    private static final String IS_FORBID_SALE_WHEN_NO_RESPONSE_HONEST_SIGN = "IS_FORBID_SALE_WHEN_NO_RESPONSE_HONEST_SIGN";
    private static final String IS_YA_PAY_ENABLED = "IS_YA_PAY_ENABLED";
    private static final String IS_YA_PAY_REMOTE_ENABLED = "IS_YA_PAY_REMOTE_ENABLED";
    private static final String YA_PAY_API_KEY = "YA_PAY_API_KEY";
    private static final String YA_PAY_QR_TOKEN_KEY = "YA_PAY_QR_TOKEN_KEY";
    private static final String YA_PAY_QR_TYPE_KEY = "YA_PAY_QR_TYPE_KEY";
    private static final String YA_PAY_QR_STATIC_ACCOUNT_KEY = "YA_PAY_QR_STATIC_ACCOUNT_KEY";
    private static final String LOCAL_MODULE_API_VERSION_KEY = "LOCAL_MODULE_API_VERSION_KEY";
    private static final String IS_TS_PIOT_ENABLED = "IS_TS_PIOT_ENABLED";
    private static final String CATALOG_VIEW_SWITCH_PROPERTY_KEY = "CATALOG_VIEW_SWITCH_PROPERTY_KEY";
    /**
     * One shared Gson instance serves both directions of the QR static account JSON. Gson
     * instances hold no per-call state, so sharing one static instance is fine.
     */
    private static final Gson GSON = new Gson();

    @Override
    public boolean isScannerModeEnable() {
        return getBoolean(IS_SCANNER_MODE_ENABLE);
    }

    @Override
    public void setScannerModeEnable(boolean enable) {
        setBoolean(IS_SCANNER_MODE_ENABLE, enable);
    }

    @Override
    public String getSessionId() {
        // SESSION_ID, CASH_REGISTER_SESSION_ID and CASH_REGISTER_SESSION_ME_ID are three
        // independent keys. Setting one never clears or updates the others.
        return getString(SESSION_ID);
    }

    @Override
    public void setSessionId(String sessionId) {
        setString(SESSION_ID, sessionId);
    }

    @Override
    public String getCashRegisterSessionId() {
        return getString(CASH_REGISTER_SESSION_ID);
    }

    @Override
    public void setCashRegisterSessionId(String cashRegisterSessionId) {
        setString(CASH_REGISTER_SESSION_ID, cashRegisterSessionId);
    }

    @Override
    public void setSessionMeId(String sessionMeId) {
        setString(CASH_REGISTER_SESSION_ME_ID, sessionMeId);
    }

    @Override
    public String getSessionMeId() {
        return getString(CASH_REGISTER_SESSION_ME_ID);
    }

    @Override
    public void setPassword(String password) {
        // The value is written through setString exactly as passed. A null argument is handed
        // straight to the subclass, which decides what a stored null means.
        setString(CASH_REGISTER_PASSWORD, password);
    }

    @Override
    public String getPassword() {
        return getString(CASH_REGISTER_PASSWORD);
    }

    @Override
    public abstract String getOsVersion();

    @Override
    public String getCashRegisterPublicKey() {
        // Both key strings are stored and returned as given, with no parsing in this class. The
        // public and private keys are separate entries and are not written together.
        return getString(CASH_REGISTER_PUBLIC_KEY);
    }

    @Override
    public void setCashRegisterPublicKey(String publicKey) {
        setString(CASH_REGISTER_PUBLIC_KEY, publicKey);
    }

    @Override
    public String getCashRegisterPrivateKey() {
        return getString(CASH_REGISTER_PRIVATE_KEY);
    }

    @Override
    public void setCashRegisterPrivateKey(String privateKey) {
        setString(CASH_REGISTER_PRIVATE_KEY, privateKey);
    }

    @Override
    public boolean isFullscreenModeEnable() {
        return getBoolean(IS_FULLSCREEN_MODE_ENABLE);
    }

    @Override
    public void setFullscreenModeEnable(boolean enable) {
        setBoolean(IS_FULLSCREEN_MODE_ENABLE, enable);
    }

    @Override
    public abstract boolean isVirtualKeyboardEnable();

    @Override
    public abstract void setVirtualKeyboardEnable(boolean enable);

    @Override
    public abstract Observable<Boolean> getVirtualKeyboardEnableObservable();

    @Override
    public String getBanknoteTypes() {
        // Stored as one comma-separated string. Null and empty both fall back to the default list,
        // so saving "" effectively resets to the default rather than to "no banknotes". The
        // default keeps its written order and is not sorted.
        String banknotes = getString(BANKNOTE_TYPES);
        // 100,1000,500,5000
        if (banknotes == null || banknotes.isEmpty()) {
            return "100,1000,500,5000";
        }

        return banknotes;
    }

    @Override
    public void setBanknoteTypes(String types) {
        setString(BANKNOTE_TYPES, types);
    }

    @Override
    public SkuDetails getSkuDetails() {
        // The two flags live under separate keys and a new SkuDetails is built on each call.
        // Changing the returned object therefore persists nothing until it is passed to
        // setSkuDetails.
        boolean skuDetailsItemCode = getBoolean(SKU_DETAILS_ITEM_CODE);
        boolean skuDetailsVendorCode = getBoolean(SKU_DETAILS_VENDOR_CODE);
        return new SkuDetails(skuDetailsItemCode, skuDetailsVendorCode);
    }

    @Override
    public void setSkuDetails(SkuDetails skuDetails) {
        // Writes the two keys one after the other, with no atomicity between them. skuDetails must
        // be non-null, because its fields are read directly.
        setBoolean(SKU_DETAILS_ITEM_CODE, skuDetails.itemCode);
        setBoolean(SKU_DETAILS_VENDOR_CODE, skuDetails.vendorCode);
    }

    @Override
    public Color getSystemColor() {
        // The colour is stored by its name field and resolved back through
        // ColorSwitcher.colorFromName. An unset key passes null into that call.
        return ColorSwitcher.colorFromName(getString(SYSTEM_COLOR));
    }

    @Override
    public void setSystemColor(Color color) {
        // Stores color.name, which must be a value colorFromName accepts when the setting is read
        // back.
        setString(SYSTEM_COLOR, color.name);
    }

    @Override
    public TaxGroup getManualInputVat() {
        // Resolution chain: stored group id, then a DAO lookup, then the date-based swap. If no id
        // is stored, or the id no longer matches a row, the method falls back to
        // getDefaultTaxGroup, whose choice depends on TAX_MODE. Example: an id of a deleted group
        // makes queryForId return null, so the mode's default group is returned.
        String groupId = getString(MANUAL_INPUT_VAT);
        if (groupId != null){
            TaxGroup taxGroup;
            TaxGroupsDao groupsDao = TaxGroupsDao.getInstance();
            taxGroup = groupsDao.queryForId(groupId);
            if (taxGroup != null) {
                // A group found by id always passes through the swap. In the fallback path only
                // the GENERAL branch of getDefaultTaxGroup applies the swap.
                taxGroup = checkNdsDueDate(taxGroup);
                return taxGroup;
            } else {
                return getDefaultTaxGroup();
            }
        } else {
            return getDefaultTaxGroup();
        }
    }

    /**
     * После 31.12.2018 группы НДС 18 и 18/118 подменяем на 20 и 20/120
     */
    private TaxGroup checkNdsDueDate(TaxGroup taxGroup) {
        // Only the two exact names GROUP_NAME_NDS_18 and GROUP_NAME_NDS_18_118 can trigger a
        // replacement. Every other group is returned unchanged without touching the DAO or the
        // clock.
        String groupName = taxGroup.getName();
        if (groupName.equals(GROUP_NAME_NDS_18) || groupName.equals(GROUP_NAME_NDS_18_118)) {
            // LocalDate.now() uses the JVM default time zone, so the switch happens at local
            // midnight on the device.
            LocalDate now = LocalDate.now();
            LocalDate dueDate = new LocalDate(2018, 12, 31);
            // isAfter is strict, so on the cut-off day itself the original group is still
            // returned, and only from the following day is it replaced. Example: a group named
            // GROUP_NAME_NDS_18_118 read after the cut-off comes back as the group found by the
            // name GROUP_NAME_NDS_20_120.
            if (now.isAfter(dueDate)) {
                final TaxGroupsDao groupsDao = TaxGroupsDao.getInstance();
                if (groupName.equals(GROUP_NAME_NDS_18)) {
                    // The replacement is looked up by name on every call, and whatever
                    // findTaxGroupByName returns is passed back as is.
                    return groupsDao.findTaxGroupByName(GROUP_NAME_NDS_20);
                } else {
                    return groupsDao.findTaxGroupByName(GROUP_NAME_NDS_20_120);
                }
            }
        }
        return taxGroup;
    }

    @Override
    public void setManualInputVat(TaxGroup taxGroup) {
        // Stores only the id. The swap is applied on each read, so the stored id stays the
        // original group's id even after the cut-off. taxGroup must be non-null.
        setString(MANUAL_INPUT_VAT, taxGroup.getId());
    }

    @Override
    public TaxGroup getDefaultTaxGroup() {
        // The comparison is written constant-first, so an unset TAX_MODE (null) takes the else
        // branch instead of throwing. Each branch loads a fixed row by id, and the result is
        // whatever queryForId returns for that id. Only the GENERAL row goes through
        // checkNdsDueDate.
        if ("GENERAL".equals(getString(TAX_MODE))) {
            return checkNdsDueDate(TaxGroupsDao.getInstance().queryForId("b7952688-69e2-4e02-8ce2-9f600b0b58b8"));
        } else {
            return TaxGroupsDao.getInstance().queryForId("9cda6b93-40c1-4ca3-95d8-0b11d33b7e78");
        }
    }

    @Override
    public void setTaxMode(String taxMode) {
        // TAX_MODE is read only by getDefaultTaxGroup. getManualInputVat ignores it whenever a
        // stored id resolves to a group, and this class has no getter for the raw mode.
        setString(TAX_MODE, taxMode);
    }

    @Override
    public String getFreeItemId() {
        return getString(FREE_ITEM_ID);
    }

    @Override
    public void setFreeItemId(String itemId) {
        setString(FREE_ITEM_ID, itemId);
        // The event is emitted after the write, so a subscriber reacting to FREE_PRICE_ITEM_ID
        // already reads the new id through getFreeItemId. setFreeSkuId emits nothing.
        changedPrefsSubject.onNext(ChangedPreferences.FREE_PRICE_ITEM_ID);
    }

    @Override
    public String getFreeSkuId() {
        return getString(FREE_SKU_ID);
    }

    @Override
    public void setFreeSkuId(String skuId) {
        setString(FREE_SKU_ID, skuId);
    }

    @Override
    public WeightBarcodeTemplate getWeightBarcodeTemplate() {
        boolean generateWeightBarcode = getBoolean(WEIGHT_BARCODE_GENERATE_WEIGHT_BARCODE);
        String weightBarcodeFormatString = getString(WEIGHT_BARCODE_FORMAT);
        // Enum fields are stored by name; a null string maps back to a null field. An unrecognised
        // stored name makes valueOf throw IllegalArgumentException, which is not caught here. The
        // same applies to WEIGHT_BARCODE_SOURCE below.
        WeightBarcodeTemplate.Format weightBarcodeFormat = (weightBarcodeFormatString != null) ? WeightBarcodeTemplate.Format.valueOf(weightBarcodeFormatString) : null;
        // The four integer fields carry getInteger's missing-key value when the template has never
        // been saved.
        int weightBarcodeLength = getInteger(WEIGHT_BARCODE_LENGTH);
        int weightBarcodePrefix = getInteger(WEIGHT_BARCODE_PREFIX);
        String weightBarcodeSourceString = getString(WEIGHT_BARCODE_SOURCE);
        WeightBarcodeTemplate.Source weightBarcodeSource = (weightBarcodeSourceString != null) ? WeightBarcodeTemplate.Source.valueOf(weightBarcodeSourceString) : null;
        int weightBarcodeCode = getInteger(WEIGHT_BARCODE_CODE);
        int weightBarcodeWeight = getInteger(WEIGHT_BARCODE_WEIGHT);

        WeightBarcodeTemplate weightBarcodeTemplate = new WeightBarcodeTemplate(
                generateWeightBarcode,
                weightBarcodeFormat,
                weightBarcodeLength,
                weightBarcodePrefix,
                weightBarcodeSource,
                weightBarcodeCode,
                weightBarcodeWeight);
        return weightBarcodeTemplate;
    }

    @Override
    public void setWeightBarcodeTemplate(WeightBarcodeTemplate template) {
        setBoolean(WEIGHT_BARCODE_GENERATE_WEIGHT_BARCODE, template.generateWeightBarcode);
        // Null enum fields are written as null strings, so reading back yields null again and the
        // round trip stays consistent. All seven keys are written one by one, not atomically.
        setString(WEIGHT_BARCODE_FORMAT, (template.weightBarcodeFormat != null) ? template.weightBarcodeFormat.name() : null);
        setInteger(WEIGHT_BARCODE_LENGTH, template.weightBarcodeLength);
        setInteger(WEIGHT_BARCODE_PREFIX, template.weightBarcodePrefix);
        setString(WEIGHT_BARCODE_SOURCE, (template.weightBarcodeSource != null) ? template.weightBarcodeSource.name() : null);
        setInteger(WEIGHT_BARCODE_CODE, template.weightBarcodeCode);
        setInteger(WEIGHT_BARCODE_WEIGHT, template.weightBarcodeWeight);
    }

    @Override
    public String getCorrectionReceiptItemId() {
        return getString(CORRECTION_RECEIPT_ITEM_ID);
    }

    @Override
    public void setCorrectionReceiptItemId(String itemId) {
        setString(CORRECTION_RECEIPT_ITEM_ID, itemId);
    }

    @Override
    public String getCorrectionReceiptSkuId() {
        return getString(CORRECTION_RECEIPT_SKU_ID);
    }

    @Override
    public void setCorrectionReceiptSkuId(String skuId) {
        setString(CORRECTION_RECEIPT_SKU_ID, skuId);
    }

    @Override
    public void setProgramDataPath(String path) {
        setString(PROGRAM_DATA_PATH, path);
    }

    @Override
    public String getProgramDataPath() {
        return getString(PROGRAM_DATA_PATH);
    }

    @Override
    public boolean isLastExecuteIsDebug() {
        return getBoolean(IS_LAST_EXECUTE_IS_DEBUG);
    }

    @Override
    public void setLastExecuteIsDebug(boolean isDebug) {
        setBoolean(IS_LAST_EXECUTE_IS_DEBUG, isDebug);
    }

    @Override
    public abstract void clearAll();

    @Override
    public EgaisSettings getEgaisSettings() {
        // The template is rebuilt from seven keys on every call, and the port comes from integer
        // storage.
        String utmHost = getString(UTM_HOST);
        int utmPort = getInteger(UTM_PORT);
        String utmInn = getString(UTM_INN);
        String utmKpp = getString(UTM_KPP);
        String utmOrgName = getString(UTM_ORGANIZATION_NAME);
        String utmOrgAddress = getString(UTM_ORGANIZATION_ADDRESS);
        String utmFsrarId = getString(UTM_FSRAR_ID);
        // The values are passed by position, and several neighbours are Strings, so a reordering
        // still compiles. The order must stay host, port, organisation name, INN, KPP, address,
        // FSRAR id.
        return new EgaisSettings(utmHost, utmPort, utmOrgName, utmInn, utmKpp, utmOrgAddress, utmFsrarId);
    }

    @Override
    public void setEgaisSettings(EgaisSettings settings) {
        // Every field is written, including nulls. IS_UTM_SETTINGS_VALID is not touched, so the
        // validity flag must be updated separately through setUtmSettingsValid.
        setString(UTM_HOST, settings.utmHost);
        setInteger(UTM_PORT, settings.utmPort);
        setString(UTM_ORGANIZATION_NAME, settings.utmOrganizationName);
        setString(UTM_ORGANIZATION_ADDRESS, settings.utmOrganizationAddress);
        setString(UTM_INN, settings.utmInn);
        setString(UTM_KPP, settings.utmKpp);
        setString(UTM_FSRAR_ID, settings.utmFsrarId);
    }

    @Override
    public boolean isAlcoholProductsEnabled() {
        return getBoolean(IS_ALCOHOL_PRODUCTS_ENABLED);
    }

    @Override
    public void setAlcoholProductsEnabled(boolean isEnabled) {
        setBoolean(IS_ALCOHOL_PRODUCTS_ENABLED, isEnabled);
    }

    @Override
    public boolean isUtmSettingsValid() {
        return getBoolean(IS_UTM_SETTINGS_VALID);
    }

    @Override
    public void setUtmSettingsValid(boolean isValid) {
        setBoolean(IS_UTM_SETTINGS_VALID, isValid);
    }


    @Override
    public String getFirmwareUpdateNotificationDate() {
        // Notification dates are kept as raw strings. Any parsing or formatting belongs to the
        // callers.
        return getString(FIRMWARE_UPDATE_NOTIFICATION_DATE);
    }

    @Override
    public void setFirmwareUpdateNotificationDate(String date) {
        setString(FIRMWARE_UPDATE_NOTIFICATION_DATE, date);
    }

    @Override
    public String getFfdUpdateNotificationDate() {
        return getString(FFD_UPDATE_NOTIFICATION_DATE);
    }

    @Override
    public void setFfdUpdateNotificationDate(String date) {
        setString(FFD_UPDATE_NOTIFICATION_DATE, date);
    }

    @Override
    public TaxSystem getTaxSystem() {
        // An unset key defaults to TaxSystem.KKT. A stored name missing from the enum makes
        // valueOf throw IllegalArgumentException, unlike the QR type and API version getters,
        // which catch it.
        String snoString = getString(SNO);
        if (snoString == null) {
            return TaxSystem.KKT;
        } else {
            return TaxSystem.valueOf(snoString);
        }
    }

    @Override
    public void setTaxSystem(TaxSystem taxSystem) {
        setString(SNO, taxSystem.name());
    }

    @Override
    public void setPrintSecondSlipEnabled(boolean isEnabled) {
        setBoolean(PRINT_SECOND_SLIP, isEnabled);
    }

    @Override
    public boolean isPrintSecondSlipEnabled() {
        return getBoolean(PRINT_SECOND_SLIP);
    }

    @Override
    public void setBarcodeScannerType(BarcodeScannerType type) {
        setString(BARCODE_SCANNER_TYPE, type.name());
    }

    @Override
    public BarcodeScannerType getBarcodeScannerType() {
        // Same pattern: null gives HID, and an unknown stored name throws from valueOf.
        String typeName = getString(BARCODE_SCANNER_TYPE);
        if (typeName != null) {
            return BarcodeScannerType.valueOf(typeName);
        } else {
            return BarcodeScannerType.HID; // Default
        }
    }

    @Override
    public void setDivision(String division) {
        setString(DIVISION, division);
    }

    @Override
    public String getDivision() {
        return getString(DIVISION);
    }

    @Override
    public void setDivisionId(String divisionId) {
        setString(DIVISION_ID, divisionId);
    }

    @Override
    public String getDivisionId() {
        return getString(DIVISION_ID);
    }

    @Override
    public void setCompany(String company) {
        setString(COMPANY, company);
    }

    @Override
    public String getCompany() {
        return getString(COMPANY);
    }

    @Override
    public int getPiPadType() {
        // A raw int with no mapping or range check in this class.
        return getInteger(PINPAD_TYPE);
    }

    @Override
    public void setPiPadType(int type) {
        setInteger(PINPAD_TYPE, type);
    }

    @Override
    public void setShowArchivedItem(boolean isShow) {
        setBoolean(IS_VIEW_ARCIVED_ITEM_SETTINGS, isShow);
    }

    @Override
    public boolean getShowArchivedItem() {
        return getBoolean(IS_VIEW_ARCIVED_ITEM_SETTINGS);
    }

    @Override
    public String getTimeoutKM() {
        // Defaults to "5" only when the key is unset. An empty stored string is returned as is,
        // unlike getBanknoteTypes. Callers parse the text themselves.
        String timeout = getString(KKM_RESPONSE_TIMEOUT);
        if (timeout != null) {
            return timeout;
        }else{
            return "5";
        }
    }

    @Override
    public void saveTimeoutKM(String timeout) {
        setString(KKM_RESPONSE_TIMEOUT, timeout);
    }

    @Override
    public void savePrintedSettings(PrintedSettings printedSettings) {
        // Stored by enum name, so renaming a PrintedSettings constant breaks reading of previously
        // saved values.
        setString(PRINTED_SETTINGS, printedSettings.name());
    }

    @Override
    public PrintedSettings getPrintedSettings() {
        String printedSettings = getString(PRINTED_SETTINGS);
        if (printedSettings == null) {
            // An unset key defaults to ALWAYS. An unknown stored name throws from valueOf.
            return PrintedSettings.ALWAYS;
        }else {
            return PrintedSettings.valueOf(printedSettings);
        }
    }

    @Override
    public void savePrinted(boolean print) {
        // PRINTED is a separate boolean key, independent of the PRINTED_SETTINGS enum above.
        setBoolean(PRINTED, print);
    }

    @Override
    public boolean getPrint() {
        return getBoolean(PRINTED);
    }

    @Override
    public boolean isBan() {
        return getBoolean(BAN);
    }

    @Override
    public void setBan(boolean ban) {
        setBoolean(BAN, ban);
    }

    @Override
    public boolean getSubscriptions() {
        return getBoolean(SUBSCRIPTIONS);
    }

    @Override
    public void setSubscriptions(boolean subscriptions) {
        setBoolean(SUBSCRIPTIONS, subscriptions);
    }

    @Override
    public String getDefaultMailAddress() {
        // ofNullable(...).orElse turns only null into the default (here ""). A stored empty string
        // is kept. The later Optional-based getters follow the same rule.
        return Optional.ofNullable(getString(DEFAULT_MAIL_ADDRESS)).orElse("");
    }

    @Override
    public void saveDefaultMailAddress(String defaultMailAddress) {
        setString(DEFAULT_MAIL_ADDRESS,defaultMailAddress);
    }

    @Override
    public String getNetworkTimeout() {
        // Defaults to "3" when unset. Like the cash register timeout, it stays a string that
        // callers parse.
        return Optional.ofNullable(getString(NETWORK_TIMEOUT)).orElse("3");
    }

    @Override
    public void setNetworkTimeout(String timeout) {
        setString(NETWORK_TIMEOUT,timeout);
    }

    @Override
    public int getAutoSynchInterval() {
        // No default or range check is applied here, so the result is the stored value or
        // getInteger's missing-key value. The same applies to the interval without a subscription.
        return getInteger(AUTO_SYNCH_INTERVAL);
    }

    @Override
    public void setAutoSynchInterval(int autoSynchInterval) {
        setInteger(AUTO_SYNCH_INTERVAL,autoSynchInterval);
    }

    @Override
    public int getAutoSynchIntervalWithoutSubscription() {
        return getInteger(AUTO_SYNCH_INTERVAL_NO_SUBSCRIPTION);
    }

    @Override
    public void setAutoSynchIntervalWithoutSubscription(int autoSynchIntervalWithoutSubscription) {
        setInteger(AUTO_SYNCH_INTERVAL_NO_SUBSCRIPTION,autoSynchIntervalWithoutSubscription);
    }

    @Override
    public boolean isUserNotActivity() {
        return getBoolean(USER_NOT_ACTIVITY);
    }

    @Override
    public void setUserNotActivity(boolean userNotActivity) {
        setBoolean(USER_NOT_ACTIVITY,userNotActivity);
    }

    @Override
    public boolean isBackground() {
        return getBoolean(BACKGROUND);
    }

    @Override
    public void setBackground(boolean background) {
        setBoolean(BACKGROUND,background);
    }

    @Override
    public String getAppVersion() {
        return getString(APP_VERSION);
    }

    @Override
    public void setAppVersion(String version) {
        setString(APP_VERSION,version);
    }

    @Override
    public Boolean getUseShortZReport() {
        // The primitive from getBoolean is boxed, so this never returns null.
        return getBoolean(USE_SHORT_Z_REPORT);
    }

    @Override
    public void saveUseShortZReport(Boolean useShortZReport) {
        // The Boolean parameter is unboxed for setBoolean, so a null argument throws
        // NullPointerException. The same holds for saveMarkingUse and
        // saveIsForbidSaleWhenNoResponseHonestSign.
        setBoolean(USE_SHORT_Z_REPORT, useShortZReport);
    }

    @Override
    public Boolean isMarkingUse() {
        return getBoolean(ISMARKING_USE);
    }

    @Override
    public void saveMarkingUse(Boolean isMarking) {
        setBoolean(ISMARKING_USE,isMarking);
    }

    @Override
    public String getHonestSignHeader() {
        return Optional.ofNullable(getString(HONEST_SIGN_HEADER)).orElse("");
    }

    @Override
    public void saveHonestSignHeader(String header) {
        setString(HONEST_SIGN_HEADER,header);
    }

    @Override
    public String getHonestSignUrl() {
        return Optional.ofNullable(getString(HONEST_SIGN_URL)).orElse("");
    }

    @Override
    public void saveHonestSignUrl(String url) {
        setString(HONEST_SIGN_URL,url);
    }

    @Override
    public String getHonestSignBaseUrl() {
        // Unlike the header and URL getters, an unset key yields a fixed non-empty base address
        // rather than "".
        return Optional.ofNullable(getString(HONEST_SIGN_BASE_URL)).orElse("https://cdn.crpt.ru");
    }

    @Override
    public void saveHonestSignBaseUrl(String url) {
        setString(HONEST_SIGN_BASE_URL,url);
    }

    @Override
    public void saveHonestSignTimeToCheck(String time) {
        setString(HONEST_SIGN_TIME_TO_CHECK,time);
    }

    @Override
    public String getHonestSignTimeToCheck() {
        // The default "1.5" is kept as text with a decimal point, and callers must parse it as a
        // decimal number.
        return Optional.ofNullable(getString(HONEST_SIGN_TIME_TO_CHECK)).orElse("1.5");
    }

    @Override
    public void saveIsForbidSaleWhenNoResponseHonestSign(Boolean isForbid) {
        setBoolean(IS_FORBID_SALE_WHEN_NO_RESPONSE_HONEST_SIGN,isForbid);
    }

    @Override
    public Boolean getIsForbidSaleWhenNoResponseHonestSign() {
        return getBoolean(IS_FORBID_SALE_WHEN_NO_RESPONSE_HONEST_SIGN);
    }

    @Override
    public boolean isYapayEnabled() {
        return getBoolean(IS_YA_PAY_ENABLED);
    }

    @Override
    public void setYapayEnabled(boolean yapay) {
        setBoolean(IS_YA_PAY_ENABLED,yapay);
    }

    @Override
    public String getYapayApiKey() {
        // An unset key yields "". Callers cannot tell an empty saved key from one never set.
        return Optional.ofNullable(getString(YA_PAY_API_KEY)).orElse("");
    }

    @Override
    public void setYapayApiKey(String yapayApiKey) {
        setString(YA_PAY_API_KEY,yapayApiKey);
    }

    @Override
    public boolean isYapayRemoteEnabled() {
        return getBoolean(IS_YA_PAY_REMOTE_ENABLED);
    }

    @Override
    public void setYapayRemoteEnabled(boolean yapay) {
        setBoolean(IS_YA_PAY_REMOTE_ENABLED,yapay);
    }

    @Override
    public String getYapayQrToken() {
        return Optional.ofNullable(getString(YA_PAY_QR_TOKEN_KEY)).orElse("");
    }

    @Override
    public void setYapayQrToken(String yapayQrToken) {
        setString(YA_PAY_QR_TOKEN_KEY, yapayQrToken);
    }

    @Override
    public YandexPayQrType getYandexPayQrType() {
        // Both an unset key and a name missing from the enum give STATIC. Catching
        // IllegalArgumentException makes a stored name that was removed from the enum degrade to
        // the default instead of throwing.
        String qrTypeName = getString(YA_PAY_QR_TYPE_KEY);
        if (qrTypeName == null) {
            return YandexPayQrType.STATIC;
        } else {
            try {
                return YandexPayQrType.valueOf(qrTypeName);
            }
            catch (IllegalArgumentException e) {
                return YandexPayQrType.STATIC;
            }
        }
    }

    @Override
    public void setYandexPayQrType(YandexPayQrType qrType) {
        setString(YA_PAY_QR_TYPE_KEY, qrType.name());
    }

    @Override
    public YandexPayQrTable getYaPayQrStaticAccount() {
        // Null or empty JSON gives null, and so does any exception while parsing. Callers must
        // treat null as meaning either "not configured" or "unreadable".
        String json = getString(YA_PAY_QR_STATIC_ACCOUNT_KEY);
        if (json == null || json.isEmpty()) {
            return null;
        }
        else {
            try {
                return GSON.fromJson(json, YandexPayQrTable.class);
            }
            catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    public void setYaPayQrStaticAccount(YandexPayQrTable qrStaticAccount) {
        // Gson.toJson(null) writes the text "null", and fromJson on that text returns null, so
        // saving null reads back as null.
        setString(YA_PAY_QR_STATIC_ACCOUNT_KEY, GSON.toJson(qrStaticAccount));
    }

    @Override
    public LocalModuleApiVersion getLocalModuleApiVersion() {
        String apiVersion = getString(LOCAL_MODULE_API_VERSION_KEY);
        // Both an unset key and an unrecognised name fall back to V2, with the same catch as the
        // QR type getter.
        if (apiVersion == null) {
            return LocalModuleApiVersion.V2;
        }

        try {
            return LocalModuleApiVersion.valueOf(apiVersion);
        }
        catch (IllegalArgumentException e) {
            return LocalModuleApiVersion.V2;
        }
    }

    @Override
    public void setLocalModuleApiVersion(LocalModuleApiVersion apiVersion) {
        setString(LOCAL_MODULE_API_VERSION_KEY, apiVersion.name());
    }

    @Override
    public boolean isTsPiotEnabled() {
        return getBoolean(IS_TS_PIOT_ENABLED);
    }

    @Override
    public void setTsPiotEnabled(boolean tsPiotEnabled) {
        setBoolean(IS_TS_PIOT_ENABLED, tsPiotEnabled);
    }

    @Override
    public String getCatalogViewSwitchProperty() {
        // A raw string with no default, so it may be null if the property was never saved.
        return getString(CATALOG_VIEW_SWITCH_PROPERTY_KEY);
    }

    @Override
    public void setCatalogViewSwitchProperty(String viewSwitchProperty) {
        setString(CATALOG_VIEW_SWITCH_PROPERTY_KEY, viewSwitchProperty);
    }

}

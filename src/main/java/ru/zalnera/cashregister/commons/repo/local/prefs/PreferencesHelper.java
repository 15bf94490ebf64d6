/*
 * Declares the settings-store contract as typed getters and setters, grouped by region: sessions,
 * passwords and keys, UI flags, tax and receipt options, scanner, marking, payment and sync
 * settings. Values come back as the declared types, some as a boxed Boolean or a raw String, so
 * parsing and null handling fall to the caller. Change notifications are RxJava Observables, one
 * carrying ChangedPreferences values and one for the virtual keyboard flag. A single instance is
 * shared through PreferencesHelperProvider.
 */
package ru.zalnera.cashregister.commons.repo.local.prefs;

import io.reactivex.Observable;

import ru.zalnera.cashregister.commons.egais.EgaisSettings;
import ru.zalnera.cashregister.commons.kkt.model.PrintedSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.model.Color;
import ru.zalnera.cashregister.commons.repo.local.model.YandexPayQrType;
import ru.zalnera.cashregister.commons.repo.local.prefs.model.SkuDetails;
import ru.zalnera.cashregister.commons.repo.local.prefs.model.WeightBarcodeTemplate;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api.LocalModuleApiVersion;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayQrTable;

public interface PreferencesHelper {

    /**
     * Element type of the observable from getChangedPreferencesObservable. It has one constant,
     * and the trailing ",;" is legal syntax that lets more constants be added on later lines.
     */
    enum ChangedPreferences {
        FREE_PRICE_ITEM_ID,;
    }

    //region Observers
    Observable<ChangedPreferences> getChangedPreferencesObservable();
    //endregion

    //region Scanner mode
    boolean isScannerModeEnable();

    void setScannerModeEnable(boolean isScanner);
    //endregion

    //region Staff Sessions
    String getSessionId();

    void setSessionId(String sessionId);

    String getCashRegisterSessionId();

    void setCashRegisterSessionId(String cashRegisterSessionId);

    String getSessionMeId();

    void setSessionMeId(String sessionMeId);
    //endregion

    //region Passwords
    void setPassword(String password);

    String getPassword();

    String getOsVersion();
    //endregion

    //region Crypto setting
    String getCashRegisterPublicKey();

    void setCashRegisterPublicKey(String cashRegisterPublicKey);

    /**
     * Keys pass in and out as strings, and this interface fixes no encoding for them.
     */
    String getCashRegisterPrivateKey();

    void setCashRegisterPrivateKey(String cashRegisterPrivateKey);
    //endregion

    //region UI
    boolean isFullscreenModeEnable();

    void setFullscreenModeEnable(boolean isFullscreenMode);

    boolean isVirtualKeyboardEnable();

    void setVirtualKeyboardEnable(boolean isVirtualKeyboardEnable);

    /**
     * Offers the keyboard flag as an RxJava stream beside the plain isVirtualKeyboardEnable read.
     * The interface does not say whether the stream replays the current value.
     */
    Observable<Boolean> getVirtualKeyboardEnableObservable();
    //endregion

    //region Cash register settings
    String getBanknoteTypes();

    void setBanknoteTypes(String banknoteTypes);

    /**
     * SkuDetails chooses which product codes are rendered as text; when its isEmpty is true, none
     * are.
     */
    SkuDetails getSkuDetails();

    void setSkuDetails(SkuDetails details);

    Color getSystemColor();

    void setSystemColor(Color color);

    TaxGroup getManualInputVat();

    void setManualInputVat(TaxGroup tax);

    TaxGroup getDefaultTaxGroup();

    void setTaxMode(String taxMode);

    String getFreeItemId();

    void setFreeItemId(String freeItemId);

    String getFreeSkuId();

    void setFreeSkuId(String freeSkuId);

    /**
     * WeightBarcodeTemplate has only public final fields, so changing one setting means building a
     * new template and passing it to setWeightBarcodeTemplate.
     */
    WeightBarcodeTemplate getWeightBarcodeTemplate();
    void setWeightBarcodeTemplate(WeightBarcodeTemplate template);

    String getCorrectionReceiptItemId();

    void setCorrectionReceiptItemId(String freeItemId);

    String getCorrectionReceiptSkuId();

    void setCorrectionReceiptSkuId(String freeSkuId);

    void setProgramDataPath(String programDataPath);

    String getProgramDataPath();

    boolean isLastExecuteIsDebug();

    void setLastExecuteIsDebug(boolean executeIsDebug);

    /**
     * Declared with no return value and no scope argument, so which stored values it resets is
     * left to the implementation.
     */
    void clearAll();

    EgaisSettings getEgaisSettings();

    void setEgaisSettings(EgaisSettings egaisSettings);

    boolean isAlcoholProductsEnabled();

    void setAlcoholProductsEnabled(boolean isAlcoholProductsEnabled);

    boolean isUtmSettingsValid();

    void setUtmSettingsValid(boolean isUtmSettingsValid);

    /**
     * Dates are plain strings with no format fixed here, so the code that writes them and the code
     * that reads them must agree on one.
     */
    String getFirmwareUpdateNotificationDate();

    void setFirmwareUpdateNotificationDate(String date);

    String getFfdUpdateNotificationDate();

    void setFfdUpdateNotificationDate(String date);

    TaxSystem getTaxSystem();

    void setTaxSystem(TaxSystem taxSystem);

    void setPrintSecondSlipEnabled(boolean isSecondSlipEnabled);

    boolean isPrintSecondSlipEnabled();

    void setBarcodeScannerType(BarcodeScannerType barcodeScannerType);

    /**
     * BarcodeScannerType.fromTitle matches titles exactly with equals and returns an empty
     * Optional for an unknown title. This lets a title read back from storage become a constant or
     * an empty result.
     */
    BarcodeScannerType getBarcodeScannerType();

    void setDivision(String divisionName);
    String getDivision();

    void setDivisionId(String divisionId);
    String getDivisionId();

    void setCompany(String company);
    String getCompany();

    int getPiPadType();
    void setPiPadType(int pipadType);

    void setShowArchivedItem(boolean isEnabled);
    boolean getShowArchivedItem();

    /**
     * The timeout is a String, so callers parse it themselves and must handle text that is not a
     * number.
     */
    String getTimeoutKM();
    void saveTimeoutKM(String s);

    void savePrintedSettings(PrintedSettings value);
    PrintedSettings getPrintedSettings();

    void savePrinted(boolean value);
    boolean getPrint();

    boolean isBan();
    void setBan(boolean b);

    boolean getSubscriptions();
    void setSubscriptions(boolean b);

    String getDefaultMailAddress();
    void saveDefaultMailAddress(String s);

    /**
     * This timeout is also a String, and its unit is not fixed by this interface.
     */
    String getNetworkTimeout();
    void setNetworkTimeout(String s);

    int getAutoSynchInterval();
    void setAutoSynchInterval(int i);

    int getAutoSynchIntervalWithoutSubscription();
    void setAutoSynchIntervalWithoutSubscription(int i);

    boolean isUserNotActivity();
    void setUserNotActivity(boolean b);

    boolean isBackground();
    void setBackground(boolean b);

    String getAppVersion();
    void setAppVersion(String s);

    /**
     * The return type is a boxed Boolean, so null is a legal value, and unboxing it into a boolean
     * throws NullPointerException.
     */
    Boolean getUseShortZReport();
    void saveUseShortZReport(Boolean value);

    /**
     * Also boxed, so Boolean.TRUE.equals(...) treats a null result as false.
     */
    Boolean isMarkingUse();
    void saveMarkingUse(Boolean value );

    String getHonestSignHeader();
    void saveHonestSignHeader(String value);

    String getHonestSignUrl();
    void saveHonestSignUrl(String value);

    String getHonestSignBaseUrl();
    void saveHonestSignBaseUrl(String value);

    String getHonestSignTimeToCheck();
    void saveHonestSignTimeToCheck(String value);

    /**
     * A boxed Boolean too, with the same null concern.
     */
    Boolean getIsForbidSaleWhenNoResponseHonestSign();
    void saveIsForbidSaleWhenNoResponseHonestSign(Boolean value);

    boolean isYapayRemoteEnabled();
    void setYapayRemoteEnabled(boolean isYapayEnabled);

    boolean isYapayEnabled();
    void setYapayEnabled(boolean isYapayEnabled);

    String getYapayApiKey();
    void setYapayApiKey(String value);

    String getYapayQrToken();
    void setYapayQrToken(String value);

    YandexPayQrType getYandexPayQrType();
    void setYandexPayQrType(YandexPayQrType value);

    YandexPayQrTable getYaPayQrStaticAccount();
    void setYaPayQrStaticAccount(YandexPayQrTable value);

    LocalModuleApiVersion getLocalModuleApiVersion();
    void setLocalModuleApiVersion(LocalModuleApiVersion value);

    boolean isTsPiotEnabled();
    void setTsPiotEnabled(boolean isEnable);

    String getCatalogViewSwitchProperty();
    void setCatalogViewSwitchProperty(String value);
    //endregion
}

/*
 * Drives a Shtrih fiscal register through the shared shtrihCashRegister driver object, which works
 * by setting driver properties and then calling a command whose integer result goes to
 * checkResult. Each method that touches the driver runs under LOCK, because the properties are
 * shared state: the inputs a command reads must be set just before it runs, and TLV data is
 * cleared so it does not carry over into later commands. A cheque goes through openCheque, which
 * switches on printing of sums before the total, then addPosition for each item, optionally
 * markingCodeCheck, and payCheque to close it; reportZ switches that printing off again.
 * Marking-code and industry-property handling depends on ffdVersion being FFD_12.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.model.ChequePosition;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.ChequeType;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihTagType;

public class SmartPosCore extends ShtrihCashRegister {

    public SmartPosCore(ShtrihConnector connector) throws CashRegisterException {
        super(connector);
    }

    @Override
    public void initializeFeature() throws CashRegisterException {
        enableFullReport(true);
    }

    /**
     * Таблица: <b>1</b><br/>
     * Ряд: <b>1</b><br/>
     * Поле: <b>23 — Вывод на печать сумм по чеку перед итогом</b><br/>
     * Тип поля: <b>Логическое</b><br/>
     * В теории:<br/>
     * — 0 — не выводить<br/>
     * — 1 — выводить<br/>
     * @param enable Выводить ли на печать суммы по чеку перед итогом.
     */
    @SuppressWarnings("SameParameterValue")
    protected void enableIncomeSumPrinting(boolean enable) throws CashRegisterException {
        // The value is written into the register's settings table and stays there until it is
        // written again, which is why openCheque and reportZ each set it before their own
        // document.
        synchronized (LOCK) {
            shtrihCashRegister.Set_Password(30);
            shtrihCashRegister.Set_TableNumber(1);
            shtrihCashRegister.Set_RowNumber(1);
            shtrihCashRegister.Set_FieldNumber(23);
            shtrihCashRegister.Set_ValueOfFieldInteger(enable ? 1 : 0);
            checkResult(shtrihCashRegister.WriteTable());
        }
    }

    @Override
    public ChequeResult reportZ(boolean useSimpleForm) throws CashRegisterException {
        // Switched off first, since the setting is still on from the last openCheque.
        enableIncomeSumPrinting(false);
        return super.reportZ(useSimpleForm);
    }

    @Override
    public void openCheque(ChequeType checkType, TaxSystem taxSystem) throws CashRegisterException {
        // Written before the base class opens the cheque, so the setting is in place for this
        // cheque.
        enableIncomeSumPrinting(true);
        super.openCheque(checkType, taxSystem);
    }

    @Override
    public void markingCodeCheck(List<ChequePosition> checksMarkingCodes) throws CashRegisterException {
        synchronized (LOCK) {
            // Only FFD 1.2 registers check marking codes here; for any other version the method
            // returns without touching the driver.
            if (ffdVersion != FFD.FFD_12) {
                return;
            }

            for (ChequePosition item : checksMarkingCodes) {
                // TLV data is cleared at the top of each pass, before the null check, so TLV built
                // for an earlier item with a unit is never sent with a later one, even after a
                // skipped item.
                shtrihCashRegister.Set_TLVDataHex("");
                if (item.markingCode == null) {
                    continue;
                }

                shtrihCashRegister.Set_Password(30);
                Map<String, String> parseParameter = new HashMap<String, String>();
                parseParameter.put(MarkingProcessor.ParametrMarkingCode, item.markingCode);
                // The raw marking code is passed to markingProcessor under the ParametrMarkingCode
                // key, and its result becomes the barcode to check.
                shtrihCashRegister.Set_BarCode(markingProcessor.parse(parseParameter));
                // Items with a nonzero measurementUnit use item status 2 and also send TLV
                // carrying the unit and quantity; items with unit 0 use status 1 and send the TLV
                // that was just cleared.
                if (item.measurementUnit != 0) {
                    shtrihCashRegister.Set_ItemStatus(2);
                    shtrihCashRegister.Set_CheckItemMode(0);
                    shtrihCashRegister.Set_DivisionalQuantity(false);
                    shtrihCashRegister.Set_TLVData(makeItemBarcodeAdditionalTLV(item));
                } else {
                    shtrihCashRegister.Set_ItemStatus(1);
                    shtrihCashRegister.Set_CheckItemMode(0);
                    shtrihCashRegister.Set_DivisionalQuantity(false);
                }

                // A result of 0 leads to accepting the code, 211 moves on to the next item without
                // raising anything, and any other code goes to checkResult.
                int ret = shtrihCashRegister.FNCheckItemBarcode();

                if (ret == 0) {
                    acceptOrDeclineMarkingItem();
                } else if (ret == 211) {
                    continue;
                } else {
                    checkResult(ret);
                }
            }
        }
    }

    /**
     * Called only right after FNCheckItemBarcode returned 0 for the current item; it reads the
     * check results from the driver and then accepts the marking code.
     */
    private void acceptOrDeclineMarkingItem() throws CashRegisterException {
        shtrihCashRegister.Get_CheckItemLocalResult();
        shtrihCashRegister.Get_CheckItemLocalError();
        shtrihCashRegister.Get_MarkingType2();
        shtrihCashRegister.Get_KMServerErrorCode();
        shtrihCashRegister.Get_KMServerCheckingStatus();

        shtrihCashRegister.FNAcceptMakringCode();

    }

    /**
     * Builds two TLV blocks through the driver and joins them: tag 2108 holding measurementUnit as
     * a byte, then tag 1023 holding quantity. Each GetTagAsTLV result is read with Get_TLVData
     * before the tag properties are set for the next tag, because both tags reuse the same driver
     * properties. Callers use it only when measurementUnit is nonzero.
     */
    private byte[] makeItemBarcodeAdditionalTLV(ChequePosition position) throws CashRegisterException {
        shtrihCashRegister.Set_TagNumber(2108);
        shtrihCashRegister.Set_TagType(ShtrihTagType.TT_Byte);
        shtrihCashRegister.Set_TagValueInt(BigInteger.valueOf(position.measurementUnit));

        checkResult(shtrihCashRegister.GetTagAsTLV());
        byte[] tlvData2108 = shtrihCashRegister.Get_TLVData();

        shtrihCashRegister.Set_TagNumber(1023);
        shtrihCashRegister.Set_TagType(ShtrihTagType.TT_FVLN);
        shtrihCashRegister.Set_TagValueFVLN(position.quantity);

        checkResult(shtrihCashRegister.GetTagAsTLV());
        byte[] tlvData1023 = shtrihCashRegister.Get_TLVData();
        // The 2108 block comes first and the 1023 block follows it in the returned array.
        return ArrayUtils.addAll(tlvData2108, tlvData1023);
    }

    @Override
    public void addPosition(ChequePosition position) throws CashRegisterException {
        synchronized (LOCK) {

            // Industry properties are sent as a separate STLV operation before FNOperation, and
            // only for FFD 1.2; a null or empty string skips them.
            if (StringUtils.isNotEmpty(position.industryProperties) && ffdVersion == FFD.FFD_12) {
                addIndustryProperties(position.industryProperties);
            }

            // For versions other than FFD 1.2 the marking code is set before the item fields; for
            // FFD 1.2 it is set later, after the TLV and measure settings.
            if (position.markingCode != null && ffdVersion != FFD.FFD_12) {
                setMarkingCode(position.markingType, position.markingCode);
            }

            shtrihCashRegister.Set_CheckType(position.checkType.id);
            shtrihCashRegister.Set_Quantity(position.quantity);
            shtrihCashRegister.Set_Price(position.price);
            shtrihCashRegister.Set_Summ1Enabled(false);
            shtrihCashRegister.Set_TaxValue1Enabled(true);
            shtrihCashRegister.Set_Tax1(getTaxNumber(position.tax));
            shtrihCashRegister.Set_StringForPrinting(position.name);
            shtrihCashRegister.Set_PaymentTypeSign(position.paymentTypeSign.getSettlementsTypeCode());
            shtrihCashRegister.Set_PaymentItemSign(position.paymentItemSign.getTypeCode());
            shtrihCashRegister.Set_Department(1);
            // For FFD 1.2, a marked item with a unit sends its unit and quantity as TLV; otherwise
            // the measure is given as a 1/1 fraction with MeasureUnit set to measurementUnit,
            // which can be 0.
            if (ffdVersion == FFD.FFD_12) {
                shtrihCashRegister.Set_DivisionalQuantity(false);
                if (position.measurementUnit != 0 && position.markingCode !=null) {
                    shtrihCashRegister.Set_TLVData(makeItemBarcodeAdditionalTLV(position));
                } else {
                    shtrihCashRegister.Set_Numerator(BigInteger.valueOf(1));
                    shtrihCashRegister.Set_Denominator(BigInteger.valueOf(1));
                    shtrihCashRegister.Set_MeasureUnit(position.measurementUnit);
                }
            }

            if (position.markingCode != null && ffdVersion == FFD.FFD_12) {
                setMarkingCode(position.markingType, position.markingCode);
            }

            // Nothing reaches the register until FNOperation; every property set above is an input
            // to it.
            checkResult(shtrihCashRegister.FNOperation());
            // Cleared after the operation so TLV set for this item is not sent with the next
            // driver command.
            shtrihCashRegister.Set_TLVDataHex("");
            waitPrinting();
        }
    }

    @Override
    public void printLine(int count) {
        LOG.debug("printLine input: " + count);
    }

    @Override
    public void continuePrinting() throws CashRegisterException {
        synchronized (LOCK) {
            shtrihCashRegister.Set_Password(30);
            checkResult(shtrihCashRegister.ContinuePrint());
            waitPrinting();
        }
    }

    @Override
    public ChequeResult payCheque(Map<Integer, Long> payments, TaxSystem taxSystem) throws CashRegisterException {
        synchronized (LOCK) {
            // Sums are cleared first so that only the payment types present in the map carry
            // amounts; an empty map closes the cheque with every sum cleared.
            clearSums();
            for (Map.Entry<Integer, Long> payment: payments.entrySet()) {
                setSum(payment.getKey(), payment.getValue());
            }

            shtrihCashRegister.Set_TaxValue1(0);
            shtrihCashRegister.Set_TaxValue2(0);
            shtrihCashRegister.Set_TaxValue3(0);
            shtrihCashRegister.Set_TaxValue4(0);
            shtrihCashRegister.Set_TaxValue5(0);
            shtrihCashRegister.Set_TaxValue6(0);

            shtrihCashRegister.Set_StringForPrinting("================================");

            // With TaxSystem.KKT the TaxType property is not set, so FNCloseCheckEx uses whatever
            // value it already holds.
            if (taxSystem != TaxSystem.KKT) {
                shtrihCashRegister.Set_TaxType(
                        getTaxSystemCode(taxSystem)
                );
            }

            checkResult(shtrihCashRegister.FNCloseCheckEx());
            waitPrinting();

            // The cheque number and date are read only after printing has finished.
            return new ChequeResult(
                    String.valueOf(getCheckNumber()),
                    getDate()
            );
        }
    }

    @Override
    public FFD getFfdVersion() throws CashRegisterException {
        synchronized (LOCK) {
            shtrihCashRegister.Set_Password(30);
            shtrihCashRegister.Set_TableNumber(10);
            shtrihCashRegister.Set_FieldNumber(29);
            shtrihCashRegister.Set_RowNumber(1);

            checkResult(shtrihCashRegister.ReadTable());
            // Field value 4 maps to FFD_12; any other value, for example 2 or 3, is treated as
            // FFD_105.
            if (shtrihCashRegister.Get_ValueOfFieldInteger() == 4) {
                return FFD.FFD_12;
            } else {
                return FFD.FFD_105;
            }
        }
    }

    @Override
    public void setKMTimeout(Integer timeout) {
        // Writes the timeout into table 14, row 1, field 8; a failed write is logged rather than
        // thrown, because the method declares no checked exception.
        try {
            synchronized (LOCK) {

                shtrihCashRegister.Set_Password(30);
                shtrihCashRegister.Set_TableNumber(14);
                shtrihCashRegister.Set_FieldNumber(8);
                shtrihCashRegister.Set_RowNumber(1);
                shtrihCashRegister.Set_ValueOfFieldInteger(timeout);

                checkResult(shtrihCashRegister.WriteTable());
            }
        } catch (CashRegisterException ex) {
            LOG.error("Should not happen", ex);
        }
    }

    @Override
    public void setPrinted(Boolean print) {
        try {
            synchronized (LOCK) {
                shtrihCashRegister.Set_Password(30);
                shtrihCashRegister.Set_TableNumber(1);
                shtrihCashRegister.Set_FieldNumber(48);
                shtrihCashRegister.Set_RowNumber(1);
                // The flag is inverted: print true writes 0 and print false writes 1 into table 1,
                // field 48.
                shtrihCashRegister.Set_ValueOfFieldInteger(print ? 0 : 1);

                checkResult(shtrihCashRegister.WriteTable());
            }
        } catch (CashRegisterException ex) {
            LOG.error("Should not happen", ex);
        }
    }

    /**
     * Добавление в чек отраслевых реквизитов
     *
     * @param industryProperties Реквизиты
     */
    private void addIndustryProperties(String industryProperties) throws CashRegisterException {
        // Called from addPosition while LOCK is already held; Java monitors are reentrant, so the
        // nested block does not wait on itself. FNBeginSTLVTag opens container tag 1260, four
        // string tags are added into it, and only tag 1265 takes its value from
        // industryProperties.
        synchronized (LOCK) {
            LOG.debug("SmartPosCore addIndustryProperties {}", industryProperties);

            shtrihCashRegister.Set_Password(30);

            shtrihCashRegister.Set_TagNumber(1260);
            shtrihCashRegister.FNBeginSTLVTag();

            shtrihCashRegister.Set_TagNumber(1262);
            shtrihCashRegister.Set_TagType(ShtrihTagType.TT_String);
            shtrihCashRegister.Set_TagValueStr("030");
            checkResult(shtrihCashRegister.FNAddTag());

            // Дата документа
            shtrihCashRegister.Set_TagNumber(1263);
            shtrihCashRegister.Set_TagType(ShtrihTagType.TT_String);
            shtrihCashRegister.Set_TagValueStr("21.11.2023");
            checkResult(shtrihCashRegister.FNAddTag());

            // Номер документа
            shtrihCashRegister.Set_TagNumber(1264);
            shtrihCashRegister.Set_TagType(ShtrihTagType.TT_String);
            shtrihCashRegister.Set_TagValueStr("1944");
            checkResult(shtrihCashRegister.FNAddTag());

            // Значение реквизита
            shtrihCashRegister.Set_TagNumber(1265);
            shtrihCashRegister.Set_TagType(ShtrihTagType.TT_String);
            shtrihCashRegister.Set_TagValueStr(industryProperties);
            checkResult(shtrihCashRegister.FNAddTag());

            // The tag number must be set back to 1260 because the FNAddTag calls left it at 1265.
            shtrihCashRegister.Set_TagNumber(1260);
            checkResult(shtrihCashRegister.FNSendSTLVTagOperation());
        }
    }
}

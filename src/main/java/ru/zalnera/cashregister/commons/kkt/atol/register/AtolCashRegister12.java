/*
 * Extends the version-10 Atol register with marking-code checks. addPosition builds each receipt
 * item and, when a position has a marking code, parses it into a block, queuing mark requests in a
 * sorted set. payCheque must run after the positions are added: it clears the device's validation
 * results, sends every unchecked mark for validation in one JSON call and copies the results back.
 * It then adds still-unresolved marks to the buffer, attaches each block to its item and hands off
 * to the parent. Both collections are cleared in a finally block, so one cheque's positions never
 * carry into the next, even on failure.
 */
package ru.zalnera.cashregister.commons.kkt.atol.register;

import com.annimon.stream.Stream;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.atol.IFptr;
import ru.zalnera.cashregister.commons.kkt.atol.connector.AtolCashRegisterConnector;
import ru.zalnera.cashregister.commons.kkt.atol.datain.AtolConstants;
import ru.zalnera.cashregister.commons.kkt.atol.datain.JsonBlock;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Item;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Tax;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.TypeRequest;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.request.ParamsItem;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.request.ValidateMarks;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.request.productCodes.ProductCode;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.response.AddMarkToBufferResponseItem;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.response.ItemInfoCheckResult;
import ru.zalnera.cashregister.commons.kkt.atol.datain.fn.IndustryInfo;
import ru.zalnera.cashregister.commons.kkt.atol.marking.MarkingDataProcessor;
import ru.zalnera.cashregister.commons.kkt.atol.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingDataParser;
import ru.zalnera.cashregister.commons.kkt.model.ChequePosition;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.CorrectionType;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.model.VatTax;

/**
 * Для версии 12
 */
public class AtolCashRegister12 extends AtolCashRegister10 {

    /**
     * Mark requests awaiting device validation; as a TreeSet it iterates in the blocks' natural
     * order and keeps blocks that compare equal only once, and payCheque matches device responses
     * to entries by that order.
     */
    private final NavigableSet<JsonBlock> paramsItems = new TreeSet<>();
    /**
     * Item builders in the order positions were added, each mapped to its parsed marking block, or
     * to null when the position has no marking code.
     */
    private final Map<Item.ItemStep, JsonBlock> itemsMap = new LinkedHashMap<>();
    static public String ADD_MARKS_TO_BUFFER = "addMarksToBuffer";
    private static final String VALIDATE_MARKS = "validateMarks";
    public static String clearMarkingCodeValidationResult = "clearMarkingCodeValidationResult";
    /**
     * Validation timeout, default 5, replaced from the model in the constructor and by
     * setKMTimeout, and multiplied by 1000 when sent, so 5 becomes 5000.
     */
    private Integer timeoutValidate = 5;

    public AtolCashRegister12(AtolCashRegisterConnector connector) throws CashRegisterException {
        super(connector);
        this.timeoutValidate = connector.getCashRegisterModel().getKmTimeout();
    }

    @Override
    public MarkingProcessor<JsonBlock> generateMarkingProcessor() throws CashRegisterException {
        // Builds a new processor around a new marking data parser on every call.
        return new MarkingDataProcessor(new MarkingDataParser());
    }

    @Override
    public void addPosition(ChequePosition position) throws CashRegisterException {
        JsonBlock jsonBlock = null;

        // Amount is quantity times price rounded half-up to 2 decimals, e.g. quantity 3 at a
        // converted price of 0.335 gives 1.005, which rounds to 1.01. The builder is kept unbuilt
        // so payCheque can still attach marking data.
        final Item.ItemStep itemStep = Item.newInstance()
                .type(AtolConstants.POSITION)
                .name(position.name)
                .amount(BigDecimal.valueOf(position.quantity).multiply(BigDecimal.valueOf(castLongSumToDouble(position.price))).setScale(2, RoundingMode.HALF_UP).doubleValue())
                .quantity(position.quantity)
                .price(castLongSumToDouble(position.price))
                .paymentMethod(getPaymentMethod(position.paymentTypeSign))
                .paymentObject(getPaymentObject(position.paymentItemSign))
                .measurementUnit(String.valueOf(position.measurementUnit))
                .infoDiscountAmount(0)
                .tax(Tax.newInstance().type(getTaxNumber(position.tax)).build());

        //ФГИС ПРОМАРКИРОВКА
        if (StringUtils.isNotEmpty(position.industryProperties)) {
            // The industry requisite is attached only when the position has non-empty industry
            // properties; apart from those properties, every field is a fixed constant.
            itemStep.industryInfo(
                    IndustryInfo.Builder.newBuilder()
                            .withDate("2023.11.21")
                            .withFois("030")
                            .withNumber("1944")
                            .withIndustryAttribute(position.industryProperties)
                            .build());
        }

        // checkPrintStep must be set before marked positions are added, since its type is passed
        // to the parser together with the code.
        if(position.markingCode != null) {
            String operationType = checkPrintStep.type();
            final Map<String, String> pram = new HashMap<>();
            pram.put(MarkingProcessor.ParametrMarkingCode, position.markingCode);
            pram.put(MarkingProcessor.ParametrOperationType, operationType);
            jsonBlock =  markingProcessor.parse(pram);
            // Only ParamsItem blocks need device validation; other block kinds, such as a
            // ProductCode, are just kept in itemsMap.
            if (jsonBlock instanceof ParamsItem) {
                paramsItems.add(jsonBlock);
            }
        }
        // Every position is recorded, with null when unmarked, so payCheque builds an item for
        // each of them.
        this.itemsMap.put(itemStep, jsonBlock);

    }

    @Override
    public ChequeResult payCheque(final Map<Integer, Long> payments, TaxSystem taxSystem) throws CashRegisterException {

        // The finally block empties both pending collections even when validation or printing
        // throws.
        try{
            // Узнаем, есть ли данные для проверки
            if (!paramsItems.isEmpty()) {

//Очистка буфера результатов проверки марок
                clearMarkingCodeValidationResult();

                // Marks that already carry a check result are skipped, so only unchecked ones are
                // sent for validation.
                List<ParamsItem> listValidateMarks = Stream.of(paramsItems)
                        .filter(value -> value instanceof ParamsItem)
                        .map(jsonBlock -> (ParamsItem) jsonBlock)
                        .filter(paramsItem -> paramsItem.getItemInfoCheckResult() == null)
                        .toList();

                ValidateMarks validateMarks = ValidateMarks.ValidateMarksBuilder
                        .aValidateMarks()
                        .withParams(listValidateMarks)
                        .withType(VALIDATE_MARKS)
                        .withTimeout(timeoutValidate * 1000)
                        .build();
                String jsonWork = gson.toJson(validateMarks);

                LOG.error(jsonWork);
                getFptr().setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, jsonWork);
                // A non-zero processJson return hands off to checkError before the reply is read.
                if (getFptr().processJson() != 0) {
                    checkError();
                }

                String result = getFptr().getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
                // The reply is read back from the same JSON parameter and parsed as a list of
                // response items, matched to marks by position below.
                Type AddMarkToBufferListType = new TypeToken<ArrayList<AddMarkToBufferResponseItem>>(){}.getType();
                List<AddMarkToBufferResponseItem> validateMarksList = gson.fromJson(result, AddMarkToBufferListType);

                LOG.error(String.valueOf(validateMarksList));


                // Responses are matched by index against the ParamsItems in set order; a result is
                // stored only when the driver error code is 0 and a check result is present, so
                // failed marks stay unresolved.
                Stream.of(paramsItems)
                        .filter(value -> value instanceof ParamsItem)
                        .map(jsonBlock -> (ParamsItem) jsonBlock)
                        .forEachIndexed((index, paramsItem) -> {
                            AddMarkToBufferResponseItem responseItem = validateMarksList.get(index);
                            if (responseItem.getDriverError().getCode() == 0 && responseItem.getItemInfoCheckResult() != null) {
                                paramsItem.setItemInfoCheckResult(responseItem.getItemInfoCheckResult());
                                LOG.error(String.valueOf(responseItem.getItemInfoCheckResult()));
                            }
                        });


                // Марки без результата проверки добавляем в буфер
                List<ParamsItem> listAddMarksToBuffer = Stream.of(paramsItems)
                        .map(jsonBlock -> (ParamsItem) jsonBlock)
                        .filter(value -> value.getItemInfoCheckResult() == null)
                        .toList();

                // Marks still lacking a result are sent with the add-to-buffer type and no
                // timeout.
                if (!listAddMarksToBuffer.isEmpty()) {

                    validateMarks = ValidateMarks.ValidateMarksBuilder
                            .aValidateMarks()
                            .withParams(listAddMarksToBuffer)
                            .withType(ADD_MARKS_TO_BUFFER)
                            .build();

                    jsonWork = gson.toJson(validateMarks);
                    LOG.error(jsonWork);
                    getFptr().setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, jsonWork);
                    if (getFptr().processJson() != 0) {
                        checkError();
                    }

                    result = getFptr().getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
                    List<AddMarkToBufferResponseItem> addMarkToBufferList = gson.fromJson(result, AddMarkToBufferListType);

                    // Any returned entry with a non-zero driver error or no check result aborts
                    // the cheque with INVALID_VALUE.
                    for (AddMarkToBufferResponseItem responseItem : addMarkToBufferList) {
                        if (responseItem.getDriverError().getCode() != 0 || responseItem.getItemInfoCheckResult() == null) {
                            throw new CashRegisterException(CashRegisterException.INVALID_VALUE, "Invalid value");
                        }
                    }
                    LOG.error(String.valueOf(addMarkToBufferList));
                }
            }
            // Each builder is finished here in insertion order: a ProductCode is attached as is
            // and a ParamsItem as imc params. A ParamsItem still without a result first gets one
            // with every flag false, so each attached ParamsItem carries a check result.
            Stream.of(itemsMap.keySet())
                    .forEach(itemStep -> {
                        JsonBlock jsonBlock = itemsMap.get(itemStep);

                        if (jsonBlock != null) {
                            if (jsonBlock instanceof ProductCode) {
                                itemStep.productCode((ProductCode) jsonBlock);
                            } else if (jsonBlock instanceof ParamsItem) {
                                ParamsItem paramsItem = (ParamsItem) jsonBlock;
                                if (paramsItem.getItemInfoCheckResult() == null) {
                                    paramsItem.setItemInfoCheckResult(ItemInfoCheckResult.ItemInfoCheckResultBuilder.aItemInfoCheckResult()
                                            .withImcCheckResult(false)
                                            .withImcCheckFlag(false)
                                            .withImcStatusInfo(false)
                                            .withImcEstimatedStatusCorrect(false)
                                            .withEcrStandAloneFlag(false)
                                            .build());
                                }
                                LOG.error(String.valueOf(paramsItem));
                                itemStep.imcParams(paramsItem);
                                LOG.error(String.valueOf(itemStep));
                            }
                        }
                        items.add(itemStep.build());
                        LOG.error(String.valueOf(itemStep));

                    });
            // Hands off to the parent's payCheque once items has been filled.
            return super.payCheque(payments, taxSystem);
        } finally {
            paramsItems.clear();
            itemsMap.clear();
        }
    }

    @Override
    public ChequeResult correctionReceipt(CorrectionType correctionType, final VatTax tax, TaxSystem taxSystem,
                                          int closeType, Date date, String docNum, long sum, long taxSum)throws CashRegisterException {
        return null;
    }
    @Override
    public boolean isCashRegisterAvailableForPrint() throws CashRegisterException {
        // Always reports the register as ready, without querying the device.
        return true;
    }

    /**
     * Sends a JSON request carrying only the clearMarkingCodeValidationResult type; payCheque
     * calls it before each validation batch, and a non-zero processJson result goes to checkError.
     */
    private void clearMarkingCodeValidationResult() throws CashRegisterException {

        TypeRequest typeRequest = TypeRequest.TypeRequestBuilder.aTypeRequest()
                .withType(clearMarkingCodeValidationResult)
                .build();

        String jsonWork =  gson.toJson(typeRequest);

        LOG.error(jsonWork);
        getFptr().setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, jsonWork);
        if(getFptr().processJson() != 0) {
            checkError();
        }
    }

    @Override
    public void setKMTimeout(Integer timeout) {
        // The new value is multiplied by 1000 in the next validateMarks request.
        this.timeoutValidate = timeout;
    }
}

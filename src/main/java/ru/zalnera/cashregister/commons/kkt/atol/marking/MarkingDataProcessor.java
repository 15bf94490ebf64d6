/*
 * Converts a scanned marking into the JSON block used by newer drivers. The raw string from
 * parseParameter is stripped of whitespace and normalized by rawParser. For EGAIS and fur group
 * ids it is then wrapped as a ProductCode; for every other group it is sent Base64-encoded as a
 * ParamsItem. The branches return different JsonBlock subtypes, so callers see only JsonBlock.
 */
package ru.zalnera.cashregister.commons.kkt.atol.marking;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.atol.datain.AtolConstants;
import ru.zalnera.cashregister.commons.kkt.atol.datain.JsonBlock;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.MarkingCode;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.request.ParamsItem;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.request.productCodes.ProductCode;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingParser;
import ru.zalnera.cashregister.commons.kkt.model.MarkingData;

public final class MarkingDataProcessor extends MarkingProcessor<JsonBlock> {

    /**
     * The inherited LOG is swapped so that log lines name this class.
     */
    public MarkingDataProcessor(MarkingParser markingDataParser) {
        super(markingDataParser);

        LOG = LoggerFactory.getLogger(MarkingDataProcessor.class);
    }

    @Override
    protected JsonBlock parse(MarkingData markingData, boolean isUpper, boolean isFormatted) {
        String markingCode = parseParameter.get(ParametrMarkingCode);
        // Removes every whitespace character, including inner ones, before pattern matching.
        // deleteWhitespace returns null for a null input.
        markingCode = StringUtils.deleteWhitespace(markingCode);
        // The left value is the layout regex string and the right value is the normalized marking.
        // When no pattern matches, rawParser returns null and the next line throws
        // NullPointerException.
        ImmutablePair<String, String> markingPair = rawParser(markingCode);
        String marking = markingPair.getRight();
        String base64sequence = new String(Base64.encodeBase64(marking.getBytes()));

        // For 5409, 5410 and 7, the left regex string is passed as the type and the normalized
        // marking as the egais20, egais30 or furs value.
        if (markingData.groupId == 5409) {
            return ProductCode.ProductCodeBuilder.aProductCode()
                    .withType(markingPair.getLeft())
                    .withEgais20(markingPair.getRight())
                    .build();
        } else if (markingData.groupId == 5410) {
            return ProductCode.ProductCodeBuilder.aProductCode()
                    .withType(markingPair.getLeft())
                    .withEgais30(markingPair.getRight())
                    .build();
        } else if (markingData.groupId == 7) {
            return ProductCode.ProductCodeBuilder.aProductCode()
                    .withType(markingPair.getLeft())
                    .withFurs(markingPair.getRight())
                    .build();
        } else {
            // itemEstimatedStatus is 1 when the operation type equals AtolConstants.SELL and 3 for
            // any other value. If get returns null for ParametrOperationType, equals throws
            // NullPointerException.
            return ParamsItem.ParamsItemBuilder.aParamsItem()
                    .withImc(base64sequence)
                    .withImcType(MarkingCode.TypeAuto)
                    /* фискальный признак операции */
                    .withItemEstimatedStatus(parseParameter.get(ParametrOperationType).equals(AtolConstants.SELL) ? 1 : 3)
                    /* 0 – обработка с ответом
                    1 – обработка без ответа
                    2 – запрет использования кода */
                    .withImcModeProcessing(0)
                    .build();
        }
    }
}

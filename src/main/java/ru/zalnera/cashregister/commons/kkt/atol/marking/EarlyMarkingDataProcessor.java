/*
 * Turns decoded marking data into the JSON block that earlier driver versions expect, choosing the
 * block kind from markingData.groupId. The fur, tobacco and default branches build a
 * NomenclatureCode from the parsed fields. The two EGAIS group ids instead send the raw scanned
 * string from parseParameter, Base64-encoded, inside a MarkingCode. The base MarkingProcessor
 * supplies parseParameter and LOG and decides when parse runs.
 */
package ru.zalnera.cashregister.commons.kkt.atol.marking;

import com.annimon.stream.Optional;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.atol.datain.JsonBlock;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.MarkingCode;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.NomenclatureCode;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingParser;
import ru.zalnera.cashregister.commons.kkt.model.MarkingData;

public class EarlyMarkingDataProcessor extends MarkingProcessor<JsonBlock> {

    /*
        Для ранних версий драйвера формат двухмерного кода отличается:
        <разделитель><id><длина сообщения><сообщение>[<разделитель><id><длина сообщения><сообщение>]
        <разделитель> ::= %
        <данные> ::= {<разделитель><id><длина сообщения><сообщение>[<данные>]} | <данные>
        <id> :: = «0000» | «444d» | «5246» | «c514» | «c51e»

        где:
        <id> 444d- идентификатор кода маркировки ЕГАИС 2.0;
        <id> C514 - идентификатор кода маркировки ЕГАИС 3.0;
        <id> C51e - идентификатор кода маркировки ЕГАИС 3.0, в котором закодирован только идентификатор марки;
        <id> 5246- идентификатор шубной карточки;
        <id> 4143 - идентификатор кода маркировки обуви/фототехники.
        <ID>  Для прочих кодов значение не задается либо указывается 0000.
    */

    private static final String ID_NULL  = "0000";
    private static final String ID       = "444d";
    private static final String ID_FUR   = "5246";
    private static final String ID_EGAIS_2 = "C514";
    private static final String ID_EGAIS_3 = "C51E";

    /**
     * The parser is handed to the base class unchanged, and the inherited LOG is replaced so that
     * messages from this processor carry this class name.
     */
    public EarlyMarkingDataProcessor( MarkingParser markingParser ) {
        super(markingParser);

        LOG = LoggerFactory.getLogger(EarlyMarkingDataProcessor.class);
    }

    @Override
    protected JsonBlock parse(MarkingData markingData, boolean isUpper, boolean isFormatted) {

        // groupId 7 yields a FURS code that carries only the serial number; no GTIN is set.
        if (markingData.groupId == 7 ) {
            return
                    NomenclatureCode.newInstance()
                            .serial(markingData.serialNumber)
                            .type(NomenclatureCode.FURS)
                            .build();
        } else if (markingData.groupId == 5 ) {
            // Joins with no separator and turns null parts into empty strings. Serial "ABC" with
            // mrpBase null gives "ABC", and a null serial with mrpBase "X" gives "X".
            String serialNumber = StringUtils.join(new String[]{
                    Optional.ofNullable(markingData.serialNumber).orElse(""),
                    Optional.ofNullable(markingData.mrpBase).orElse("")
            });
            return
                    NomenclatureCode.newInstance()
                            .gtin(markingData.gtin)
                            .serial(serialNumber)
                            .type(NomenclatureCode.TOBACCO)
                            .build();
        } else if (markingData.groupId == 5409 ||
                markingData.groupId == 5410) {
            // Both the raw sequence and its Base64 form are written at error level.
            LOG.error(String.format("Sequence is %s", parseParameter.get(ParametrMarkingCode)));
            // Encodes the raw scanned string, not the parsed fields, using the platform default
            // charset. A raw string "AB" becomes the mark "QUI=".
            String base64sequence = new String(Base64.encodeBase64(parseParameter.get(ParametrMarkingCode).getBytes()));
            LOG.error(String.format("Base64-sequence is %s", base64sequence));
            // 5410 maps to EGAIS30 and 5409 to EGAIS20.
            return MarkingCode.newInstance()
                    .type(markingData.groupId == 5410 ? NomenclatureCode.EGAIS30 : NomenclatureCode.EGAIS20)
                    .mark(base64sequence)
                    .build();
        }
        else {
            // Any other groupId, including unknown ones, is sent as SHOES with its GTIN and
            // serial.
            return
                    NomenclatureCode.newInstance()
                            .gtin(markingData.gtin)
                            .serial(markingData.serialNumber)
                            .type(NomenclatureCode.SHOES)
                            .build();
        }

    }
}

/*
 * Picks the ProductCode tag for a piece of marking data from its numeric groupId alone, supplying
 * the parse step that MarkingProcessor declares. Eight group ids share LabelGs10, while 5, 7, 5409
 * and 5410 each get their own tag; any other id yields null.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.marking;

import ru.zalnera.cashregister.commons.kkt.marking.MarkingParser;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.model.MarkingData;

public class MarkingDataProcessor extends MarkingProcessor<ProductCode> {

    /**
     * The parser goes straight to the superclass; this class keeps no state of its own.
     */
    public MarkingDataProcessor(MarkingParser markingDataParser) {
        super(markingDataParser);
    }

    @Override
    protected ProductCode parse(MarkingData markingData, boolean isUpper, boolean isFormatted) {
        switch (markingData.groupId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
            case 10:
            case 5408:
                return ProductCode.LabelGs10;
            case 5:
                return ProductCode.LabelGs1M;
            case 7:
                return ProductCode.LabelFur;
            case 5409:
                return ProductCode.LabelEgais2;
            case 5410:
                return ProductCode.LabelEGais3;
        }
        return null;
    }
}

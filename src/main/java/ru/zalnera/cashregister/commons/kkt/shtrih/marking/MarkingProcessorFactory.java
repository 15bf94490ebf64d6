/*
 * Chooses the marking processor by fiscal data format version. All processors it creates share one
 * static MarkingDataParser.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.marking;

import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingDataParser;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;

public class MarkingProcessorFactory {

	protected static final MarkingDataParser markingDataParser = new MarkingDataParser();

	static public MarkingProcessor<String> create(FFD ffd) {
		// Only FFD_12 selects the 1.2 processor, and every other version, FFD_105 included, gets
		// the early processor. A null `ffd` fails at the switch with a NullPointerException.
		switch (ffd) {
			case FFD_12:
				return new MarkingDataProcessor(markingDataParser);
			default:
				return new EarlyMarkingDataProcessor(markingDataParser);
		}
	}

}

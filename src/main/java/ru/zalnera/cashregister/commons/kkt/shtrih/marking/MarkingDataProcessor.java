/*
 * Produces the marking string for fiscal format 1.2. The public `parse(Map)` strips all whitespace
 * from the marking code in the map and returns the right-hand part of the pair produced by the
 * inherited `rawParser`. The `MarkingData` overload ignores its data argument and works from the
 * marking code in the inherited `parseParameter` map.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.marking;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.marking.MarkingParser;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.model.MarkingData;

public final class MarkingDataProcessor extends MarkingProcessor<String> {

	public MarkingDataProcessor(MarkingParser markingDataParser) {
		super(markingDataParser);
		LOG = LoggerFactory.getLogger(MarkingDataProcessor.class);
	}

	@Override
	public String parse(Map<String, String> parseParameter) {
		String markingCode = parseParameter.get(MarkingProcessor.ParametrMarkingCode);
		// Whitespace is removed everywhere in the string, not just at the ends. A null code stays
		// null.
		markingCode = StringUtils.deleteWhitespace(markingCode); // remove whitespace
		return rawParser(markingCode).getRight(); //only markingCode
	}

	@Override
	protected String parse(MarkingData markingData, boolean isUpper, boolean isFormated) {
		// The value is taken from the `parseParameter` field, so it reflects whatever code was
		// last stored there, not the `markingData` argument.
		String markingCode = parseParameter.get(MarkingProcessor.ParametrMarkingCode);		
		String returnData = isFormated
				? this.setFormatedMarkingCode(markingCode)
				: markingCode;
		// Upper case is applied after formatting. When `isUpper` is false, the text is returned in
		// its original case rather than lowercased.
		return isUpper 
				? StringUtils.upperCase(returnData)				
				: returnData;
	}

}

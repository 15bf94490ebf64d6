/*
 * Builds the hex marking string written for early fiscal-format receipts. The output prefix and
 * body depend on the item's group. Group 7 gets one prefix plus the hex serial. Groups 5409 and
 * 5410 get their own prefixes plus the hex of the `gtin` text. Every other group gets a prefix, a
 * 12-digit hex GTIN, the hex serial and an optional padded `mrpBase` part. Each branch then
 * applies upper or lower case and, if asked, the inherited formatting.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.marking;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.marking.MarkingParser;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.model.MarkingData;

public class EarlyMarkingDataProcessor extends MarkingProcessor<String> {

	/**
	 * Returned as is for a null MarkingData, with no case change or formatting applied.
	 */
	private static final String ID_NULL = "0000";
	private static final String ID = "444d";
	private static final String ID_FUR = "5246";
	private static final String ID_EGAIS_2 = "C514";
	private static final String ID_EGAIS_3 = "C51E";

	public EarlyMarkingDataProcessor(MarkingParser markingDataParser) {
		super(markingDataParser);
		LOG = LoggerFactory.getLogger(EarlyMarkingDataProcessor.class);
	}

	@Override
	protected String parse(MarkingData markingData, boolean isUpper, boolean isFormated) {
		if (markingData == null) {
			return ID_NULL;
		}
		// Branches are tested in order: 7, then 5409, then 5410. Any other group id, zero
		// included, takes the last branch.
		if (markingData.groupId == 7) {
			StringBuilder sb = new StringBuilder(ID_FUR);
			// `getBytes()` uses the platform default charset, so non-ASCII serial characters
			// depend on the JVM's encoding.
			String serialNumber = convertBytesToHex(markingData.serialNumber.getBytes());
			sb.append(serialNumber);
			// Case is applied to the whole string, prefix included, before formatting.
			// `ID_EGAIS_2`, for example, becomes `c514` when `isUpper` is false.
			String mark = isUpper ? StringUtils.upperCase(sb.toString()) : StringUtils.lowerCase(sb.toString());
			return isFormated ? setFormatedMarkingCode(mark) : mark;
		}
		// EGAIS groups: 5409 -> C514, 5410 -> C51E
		else if (markingData.groupId == 5409) {
			return createEgaisMarkingCodeSting(markingData, isUpper, isFormated, ID_EGAIS_2);
		}		
		else if (markingData.groupId == 5410) {
			return createEgaisMarkingCodeSting(markingData, isUpper, isFormated, ID_EGAIS_3);
		}
		else {			
			StringBuilder sb = new StringBuilder(ID);
			// The GTIN text is parsed as a base-10 number and printed in hex, left-padded with
			// zeros to 12 characters. For example, `gtin` "255" gives "ff", which pads to
			// "0000000000ff". A non-numeric GTIN throws NumberFormatException from BigInteger.
			String gtin = StringUtils.leftPad(new BigInteger(markingData.gtin).toString(16), 12, "0");
			sb.append(gtin);
			String serialNumber = convertBytesToHex(markingData.serialNumber.getBytes());
			sb.append(serialNumber);
			// Without `mrpBase` nothing is appended. Otherwise its hex is right-padded to 12
			// characters with repeats of "20". A hex string already 12 or more characters long is
			// left unchanged.
			String mrp = 
					markingData.mrpBase == null
					? ""
					: StringUtils.rightPad(convertBytesToHex(markingData.mrpBase.getBytes()), 12, "20");
			sb.append(mrp);
			String mark = isUpper ? StringUtils.upperCase(sb.toString()) : StringUtils.lowerCase(sb.toString());
			return isFormated ? setFormatedMarkingCode(mark) : mark;
		}
		
	}
	
	/**
	 * Encodes the `gtin` text's bytes, not its numeric value, after the given prefix, then applies
	 * the same case and format rules as the other branches.
	 */
	private String createEgaisMarkingCodeSting(MarkingData markingData, boolean isUpper,
			boolean isFormated, String idEgais) {
		StringBuilder sb = new StringBuilder(idEgais);
		String serialNumber = convertBytesToHex(markingData.gtin.getBytes());
		LOG.error(String.format("gtin hex is %s", serialNumber));
		sb.append(serialNumber);
		String mark = isUpper ? StringUtils.upperCase(sb.toString()) : StringUtils.lowerCase(sb.toString());
		LOG.error(String.format("nomenclatureCode is %s", mark));
		return isFormated ? setFormatedMarkingCode(mark) : mark;
	}
}

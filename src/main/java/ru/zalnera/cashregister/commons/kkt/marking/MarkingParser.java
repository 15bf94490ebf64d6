/*
 * Declares the contract for turning a raw marking code into MarkingData, along with shared regular
 * expressions, their precompiled Pattern constants, numeric group ids and fixed field prefixes.
 * Implementations supply the three parse methods. MarkingProcessor reads the Pattern and prefix
 * constants directly to match codes and rebuild them with separators. Each Pattern is compiled
 * once, when the interface is initialised, and then reused. Pattern instances can be shared across
 * threads, but each match needs its own Matcher.
 */
package ru.zalnera.cashregister.commons.kkt.marking;

import java.util.Map;
import java.util.regex.Pattern;

import ru.zalnera.cashregister.commons.kkt.model.MarkingData;

public interface MarkingParser {
    /**
     * Both EGAIS expressions are anchored and have fixed lengths. Version 2 needs 8 + 23 + 37 = 68
     * non-space characters. Version 3 needs 14 digits, 7 uncaptured digits and 129 characters, 150
     * in all.
     */
    String EGIS_V2 = "^(\\S{8})(\\S{23})(\\S{37})$";
    String EGIS_V3 = "^(\\d{14})\\d{7}(\\S{129})$";
    /**
     * In most expressions below, the literals 01, 21, 91, 92, 93 and 8005 are field prefixes, and
     * the groups capture only the values after them. rawParser depends on these group numbers when
     * it rebuilds a code.
     */
    String SHOES_REG_EXP = "^01(\\d{14})21(\\S{13})91(\\S{4})92(\\S{88})$";
    String FUR_REG_EXP = "^(\\S{2})-(\\S{6,})-(\\S{9,})$";
    String TOBACCO_PACK_REG_EXP = "^(\\d{14})(\\S{7})(\\S{4})(\\S{4})$";
    String TOBACCO_BLOCK_REG_EXP = "^01(\\d{14})21(\\S{7})8005(\\d{6})93(\\S{4})(.+)?$";
    /**
     * The trailing (\S*) group lets extra characters follow the check field. The second
     * alternative instead requires the literal AAAA as its third field.
     */
    String TOBACCO_PACK_ALTERNATIVE_REG_EXP = "^01(\\d{14})21(\\S{7})93(\\S{4})(\\S*)$";
    String TOBACCO_PACK_ALTERNATIVE_REG_EXP_2 = "^(\\d{14})(\\S{7})(AAAA)(\\S{4})(\\S*)$";
    String CAMERAS_MARK_REG_EXP = "^01(\\d{14})21(\\S{20})91(\\S{4})92(\\S{44})$";
    String COMMONS_EXP_SN13_STD = "^01(\\d{14})21(\\S{13})91(\\S{4})92(\\S{44})$";
    String COMMONS_EXP_SN13_SHORT = "^01(\\d{14})21(\\S{13})93(\\S{4})$";
    String COMMONS_EXP_SN6_STD = "^01(\\d{14})21(\\S{6})91(\\S{4})92(\\S{44})$";
    String COMMONS_EXP_SN6_SHORT = "^01(\\d{14})21(\\S{6})93(\\S{4})$";
    String MILK_MARK_REG_EXP = "^01(\\d{14})21(\\S{6})93(\\S{4}).*$";
    String WATER_MARK_REG_EXP = "^01(\\d{14})21(\\S{13})93(\\S{4})$";
    String MILK_BELARUS_MARK_REG_EXP = "^01(\\d{14})21(\\S{8})93(\\S{4}).*$";
    /**
     * Groups 4 to 6 are all optional, so a code that ends right after the four check characters
     * also matches.
     */
    String BEER_MARK_REG_EXP = "01(\\d{14})21(\\S{7})93(\\S{4})(335)?(\\d)?(\\d{6})?$";
    /**
     * Matches any code starting with 01, fourteen digits and 21, whatever follows, so it can serve
     * as the last-resort expression.
     */
    String UNIVERSAL_MT_REG_EXP = "^01(\\d{14})21(.*)$";

    /**
     * Group ids are plain numbers compared against MarkingData.groupId. They are not contiguous,
     * and 11 is declared further down.
     */
    int DRUG_MARK_GROUP = 1;
    int PERFUME_MARK_GROUP = 2;
    int TIRES_MARK_GROUP = 3;
    int LIGHT_INDUSTRY_MARK_GROUP = 4;
    int TOBACCO_MARK_GROUP = 5;
    int CAMERAS_MARK_GROUP = 6;
    int FUR_MARK_GROUP = 7;
    int MILK_MARK_GROUP = 8;
    int WATER_MARK_GROUP = 9;
    int MILK_BELARUS_MARK_GROUP = 10;
    int BEER_MARK_GROUP = 12;
    int CAVIAR_MARK_GROUP = 13;
    int TSR_MARK_MARK_GROUP = 14;
    int VET_PREP_MARK_GROUP = 15;
    int VEGETABLE_OILS_MARK_GROUP = 16;
    int PET_FEED_MARK_GROUP = 17;
    int COSMETICS_AND_CHEMICALS_MARK_GROUP = 18;
    int CANNED_PRODUCTS_MARK_GROUP = 19;
    int GROCERY_MARK_GROUP = 20;
    int MOTOR_OILS_MARK_GROUP = 21;
    int BICYCLES_MARK_GROUP = 22;
    int SUPPLEMENTS_MARK_GROUP = 23;
    int ANTISEPTICS_MARK_GROUP = 24;
    int SHOES_MARK_GROUP = 5408;
    int EGAIS_V2_GROUP = 5409;
    int EGAIS_V3_GROUP = 5410;
    int TOBACCO_ALTERNATIVE_MARK_GROUP = 11;
    int UNIVERSAL_MT_GROUP = 25;

    String PRODUCT_CODE = "01";
    String SERIAL_NUMBER = "21";
    String MRP = "8005";
    String CHECK_CODE = "93";
    String TNVD_CODE = "240";

    Pattern patternShoes = Pattern.compile(SHOES_REG_EXP);
    Pattern patternTobaccoPack = Pattern.compile(TOBACCO_PACK_REG_EXP);
    Pattern patternTobaccoBlock = Pattern.compile(TOBACCO_BLOCK_REG_EXP);
    Pattern patternTobaccoPackAlternative = Pattern.compile(TOBACCO_PACK_ALTERNATIVE_REG_EXP);
    Pattern patternTobaccoPackAlternative2 = Pattern.compile(TOBACCO_PACK_ALTERNATIVE_REG_EXP_2);
    Pattern patternFur = Pattern.compile(FUR_REG_EXP);
    Pattern patternCameras = Pattern.compile(CAMERAS_MARK_REG_EXP);
    Pattern patternMilk = Pattern.compile(MILK_MARK_REG_EXP);
    Pattern patternCommonsSn13Std = Pattern.compile(COMMONS_EXP_SN13_STD);
    Pattern patternCommonsSn13Short = Pattern.compile(COMMONS_EXP_SN13_SHORT);
    Pattern patternCommonsSn6Std = Pattern.compile(COMMONS_EXP_SN6_STD);
    Pattern patternCommonsSn6Short = Pattern.compile(COMMONS_EXP_SN6_SHORT);
    Pattern patternEGAISV2 = Pattern.compile(EGIS_V2);
    Pattern patternEGAISV3 = Pattern.compile(EGIS_V3);
    Pattern patternWater = Pattern.compile(WATER_MARK_REG_EXP);
    Pattern patternMilkBelarus = Pattern.compile(MILK_BELARUS_MARK_REG_EXP);
    Pattern patternBeer = Pattern.compile(BEER_MARK_REG_EXP);
    Pattern patternUniversalMt = Pattern.compile(UNIVERSAL_MT_REG_EXP);

    MarkingData parse(String markingCode, String type);

    /**
     * parseApproximately is the variant both MarkingProcessor parse overloads call, with no type
     * hint. The map-returning overload uses Integer keys, the same type as the group ids above.
     */
    MarkingData parseApproximately(String markingCode);

    Map<Integer, MarkingData> parse(String markingCode);
}

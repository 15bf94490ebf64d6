/*
 * Tests how HonestSignResponseDto.mapToCodes judges one code. Each answer is built from maps,
 * written to JSON and parsed back by Gson, then mapped. A code with every field in its sellable
 * state yields the request id, time and mrp. Changing one field makes mapping throw
 * MarkingSubscribeError with a code tied to that field, while the gray-zone flag lets a
 * non-realizable code pass.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.entities.CodesEntity;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.exception.MarkingSubscribeError;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The verdict on a codes/check answer, read by Gson as the Retrofit client reads it.
 */
class HonestSignResponseDtoTest {

    /**
     * An answer for one sellable code, with one field of the code replaced.
     */
    private static HonestSignResponseDto answer(String field, String value) {
        // LinkedHashMap keeps insertion order, so the JSON is always written in the same field
        // order.
        Map<String, Object> code = new LinkedHashMap<>();
        code.put("cis", "0104600000000000215abc");
        // These five flags are true for a sellable code; sold, grayZone and isBlocked below are
        // false.
        for (String flag : new String[]{"found", "valid", "verified", "utilised", "realizable"}) {
            code.put(flag, true);
        }
        code.put("sold", false);
        code.put("grayZone", false);
        code.put("isBlocked", false);
        code.put("expireDate", "2999-01-01T00:00:00.000Z");
        code.put("mrp", "15000");
        if (field != null) {
            // "true" and "false" become JSON booleans and any other value, such as a date, stays a
            // string, so one CSV column can set both kinds of field.
            code.put(field, value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : value);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("reqId", "r-1");
        answer.put("reqTimestamp", 1710391776278L);
        answer.put("codes", Collections.singletonList(code));
        Gson gson = new Gson();
        // The round trip through JSON makes Gson apply the DTO's own field mapping, as with a
        // received answer.
        return gson.fromJson(gson.toJson(answer), HonestSignResponseDto.class);
    }

    @Test
    void aSellableCodeGivesItsRequestIdTimeAndMrp() throws Exception {
        CodesEntity codes = HonestSignResponseDto.mapToCodes(answer(null, null));

        assertEquals("r-1", codes.getReqId());
        // The timestamp is a JSON number but comes out as its decimal string.
        assertEquals("1710391776278", codes.getReqTimestamp());
        assertEquals("15000", codes.getMrp());
    }

    @ParameterizedTest
    @CsvSource({
            "found, false, 100010",
            "sold, true, 10006",
            "valid, false, 10002",
            "expireDate, 2020-01-01T00:00:00.000Z, 10008",
            "verified, false, 10003",
            "utilised, false, 10005",
            "realizable, false, 10004",
            "isBlocked, true, 10007",
    })
    void aCodeThatMayNotBeSoldFailsWithTheErrorOfItsFlag(String field, String value, int error) {
        // Each row moves one field away from its sellable value; the expected error code depends
        // on which field.
        MarkingSubscribeError thrown = assertThrows(MarkingSubscribeError.class,
                () -> HonestSignResponseDto.mapToCodes(answer(field, value)));

        assertEquals(error, thrown.code);
    }

    @Test
    void theGrayZoneStandsInForRealizable() throws Exception {
        HonestSignResponseDto answer = answer("realizable", "false");
        // Set on the parsed DTO, so the JSON itself still says realizable is false.
        answer.getCodes().get(0).setGrayZone(true);

        // No exception and the request id comes back, so gray zone true accepts realizable false.
        assertEquals("r-1", HonestSignResponseDto.mapToCodes(answer).getReqId());
    }
}

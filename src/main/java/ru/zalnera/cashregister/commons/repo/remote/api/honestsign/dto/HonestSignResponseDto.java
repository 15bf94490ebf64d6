/*
 * Gson model of the check response, plus the static logic that turns it into a CodesEntity and
 * rejects unusable codes. mapToCodes takes only the first entry of codes and copies its fields
 * together with the response's reqId and reqTimestamp. It then runs checkCodes, which throws
 * MarkingSubscribeError for the first condition that fails.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.entities.CodesEntity;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.exception.MarkingSubscribeError;

public class HonestSignResponseDto {

    @SerializedName("codes")
    private List<CodesItemDto> codes;

    @SerializedName("code")
    private int code;

    @SerializedName("reqTimestamp")
    private long reqTimestamp;

    @SerializedName("description")
    private String description;

    @SerializedName("reqId")
    private String reqId;

    private static final Logger LOG = LoggerFactory.getLogger(HonestSignResponseDto.class);

    /**
     * Returns null when codes is null or empty, and ignores entries after the first. A non-null
     * response is required, since its getter is called directly.
     */
    public static CodesEntity mapToCodes(final HonestSignResponseDto response) throws MarkingSubscribeError {

        // Stream.ofNullable turns a null list into an empty stream, so findFirst gives an empty
        // Optional rather than throwing.
        final Optional<CodesItemDto> codesDtoOptional = Stream.ofNullable(response.getCodes()).findFirst();
        LOG.debug("codes: {}", codesDtoOptional);
        if (codesDtoOptional.isPresent()) {

            final CodesItemDto codes = codesDtoOptional.get();
            LOG.debug("CodesItemDto: {}", codes);

            // Several fields of the item, such as producerInn and description, are not carried
            // into the entity; only the fields set in this chain are.
            final CodesEntity codesEntity = CodesEntity.Builder.newBuilder()
                    .withSold(codes.isSold())
                    .withGtin(codes.getGtin())
                    .withUtilised(codes.isUtilised())
                    .withVerified(codes.isVerified())
                    .withIsBlocked(codes.isIsBlocked())
                    .withErrorCode(codes.getErrorCode())
                    .withCis(codes.getCis())
                    .withMessage(codes.getMessage())
                    .withValid(codes.isValid())
                    .withIsTracking(codes.isIsTracking())
                    .withRealizable(codes.isRealizable())
                    .withFound(codes.isFound())
                    .withIsOwner(codes.isIsOwner())
                    .withGrayZone(codes.isGrayZone())
                    .withPrintView(codes.getPrintView())
                    .withExpireDate(codes.getExpireDate())
                    .withReqId(response.reqId)
                    .withReqTimestamp(String.valueOf(response.reqTimestamp))
                    .withMrp(codes.getMrp())
                    .build();
            LOG.debug("codesEntity: {}", codesEntity);

            // checkCodes runs after the entity is built and logged, so on failure the entity is
            // logged but never returned.
            checkCodes(codesEntity);
            LOG.debug("response: {}", codesEntity);
            return codesEntity;
        } else {
            LOG.debug("CodesItemDto is null");
            return null;
        }
    }

    /**
     * Tests the conditions in a fixed order and throws on the first failure, so a code that is
     * both sold and not valid is reported as 10006, not 10002. It returns normally only when every
     * check passes, and it needs a non-null entity.
     */
    public static void checkCodes(final CodesEntity codesEntity) throws MarkingSubscribeError {

        if (!codesEntity.isFound())
            throw new MarkingSubscribeError(100010);

        if (codesEntity.isSold())
            throw new MarkingSubscribeError(10006);

        if (!codesEntity.isValid())
            throw new MarkingSubscribeError(10002);

        if (StringUtils.isNotEmpty(codesEntity.getExpireDate())) {
            // The trailing Z is a quoted literal, so no zone conversion happens: the parsed time
            // is compared as is against LocalDateTime.now() in the default zone. Text without
            // exactly three fraction digits makes parse throw DateTimeParseException, which is not
            // a MarkingSubscribeError.
            final String p = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(p);
            final LocalDateTime parsedDateTime = LocalDateTime.parse(codesEntity.getExpireDate(), formatter);
            if (parsedDateTime.isBefore(LocalDateTime.now()))
                throw new MarkingSubscribeError(10008);
        }

        if (!codesEntity.isVerified())
            throw new MarkingSubscribeError(10003);

        // This check passes only when utilised is true.
        if (!codesEntity.isUtilised())
            throw new MarkingSubscribeError(10005);

        // Throws only when both flags are false, so a code in the gray zone passes even if it is
        // not realizable.
        if (!codesEntity.isRealizable() && !codesEntity.isGrayZone())
            throw new MarkingSubscribeError(10004);

        if (codesEntity.isBlocked())
            throw new MarkingSubscribeError(10007);
    }

    public List<CodesItemDto> getCodes() {
        return codes;
    }

    public void setCodes(List<CodesItemDto> codes) {
        this.codes = codes;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getReqTimestamp() {
        return reqTimestamp;
    }

    public void setReqTimestamp(long reqTimestamp) {
        this.reqTimestamp = reqTimestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    @Override
    public String toString() {
        return "HonestSignResponseDto{" +
                "codes = '" + codes + '\'' +
                ",code = '" + code + '\'' +
                ",reqTimestamp = '" + reqTimestamp + '\'' +
                ",description = '" + description + '\'' +
                ",reqId = '" + reqId + '\'' +
                "}";
    }
}

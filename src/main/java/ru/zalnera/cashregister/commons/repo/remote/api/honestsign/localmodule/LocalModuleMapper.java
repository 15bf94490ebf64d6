/*
 * Translates a single marking code string into the version-specific check requests, and folds V1
 * and V2 check responses into one common LocalModuleCheckResponse. Each public toCommonResponse
 * hands its result list to a private mapper for that version. That mapper copies the result fields
 * one to one and passes the nested code list to the code mapper for the same version. Missing
 * input at any level becomes an empty list rather than null, so consumers can test isEmpty without
 * a null check. That covers a null response, a null or empty results list, and a null or empty
 * codes list.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckRequestV1;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckRequestV2;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckResponseV1;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckResponseV2;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckResult;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckResultV1;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckResultV2;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCodeInfo;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCodeInfoV1;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCodeInfoV2;

public final class LocalModuleMapper {

    private static final Logger LOG = LoggerFactory.getLogger(LocalModuleMapper.class.getSimpleName());

    /**
     * Wraps the code in a one-element V1 request through the request's own factory.
     */
    public static LocalModuleCheckRequestV1 toRequestV1(String cis) {
        return LocalModuleCheckRequestV1.single(cis);
    }

    /**
     * V2 expects each code wrapped in a CisItem before the single-item request is built.
     */
    public static LocalModuleCheckRequestV2 toRequestV2(String cis) {
        LocalModuleCheckRequestV2.CisItem cisItem = new LocalModuleCheckRequestV2.CisItem(cis);
        return LocalModuleCheckRequestV2.single(cisItem);
    }

    /**
     * A null response is tolerated and produces a response whose results list is empty.
     */
    public static LocalModuleCheckResponse toCommonResponse(LocalModuleCheckResponseV1 response) {
        List<LocalModuleCheckResult> results = mapResultsV1(response != null ? response.results : null);
        LocalModuleCheckResponse result = new LocalModuleCheckResponse();
        result.results = results;
        return result;
    }

    /**
     * Same contract as the V1 overload; overload resolution on the response type picks the
     * version.
     */
    public static LocalModuleCheckResponse toCommonResponse(LocalModuleCheckResponseV2 response) {
        List<LocalModuleCheckResult> results = mapResultsV2(response != null ? response.results : null);
        LocalModuleCheckResponse result = new LocalModuleCheckResponse();
        result.results = results;
        return result;
    }

    private static List<LocalModuleCheckResult> mapResultsV1(List<LocalModuleCheckResultV1> src) {
        // Collections.emptyList is immutable, so callers must not add to the list returned on this
        // path.
        if (src == null || src.isEmpty()) return Collections.emptyList();

        List<LocalModuleCheckResult> out = new ArrayList<>(src.size());

        // Results keep their input order, so index 0 of the output is the first result the module
        // returned.
        for (LocalModuleCheckResultV1 r : src) {
            LocalModuleCheckResult checkResult = new LocalModuleCheckResult();

            checkResult.code = r.code;
            checkResult.description = r.description;
            checkResult.reqId = r.reqId;
            checkResult.reqTimestamp = r.reqTimestamp;
            checkResult.inst = r.inst;
            checkResult.version = r.version;
            checkResult.codes = mapCodesV1(r.codes);

            out.add(checkResult);
        }

        return out;
    }

    private static List<LocalModuleCodeInfo> mapCodesV1(List<LocalModuleCodeInfoV1> src) {
        if (src == null || src.isEmpty()) return Collections.emptyList();

        List<LocalModuleCodeInfo> out = new ArrayList<>(src.size());

        for (LocalModuleCodeInfoV1 c : src) {
            // V1 codes supply printView and isGreyGtin. The last argument, which the V2 mapper
            // fills from c.mrp, is null here.
            out.add(new LocalModuleCodeInfo(
                    c.cis,
                    c.gtin,
                    c.isBlocked,
                    c.printView,
                    c.isGreyGtin,
                    null
            ));
        }

        return out;
    }

    /**
     * Mirrors mapResultsV1 field for field; only the nested code mapper differs.
     */
    private static List<LocalModuleCheckResult> mapResultsV2(List<LocalModuleCheckResultV2> src) {
        if (src == null || src.isEmpty()) return Collections.emptyList();

        List<LocalModuleCheckResult> out = new ArrayList<>(src.size());

        for (LocalModuleCheckResultV2 r : src) {
            LocalModuleCheckResult checkResult = new LocalModuleCheckResult();

            checkResult.code = r.code;
            checkResult.description = r.description;
            checkResult.reqId = r.reqId;
            checkResult.reqTimestamp = r.reqTimestamp;
            checkResult.inst = r.inst;
            checkResult.version = r.version;
            checkResult.codes = mapCodesV2(r.codes);

            out.add(checkResult);
        }

        return out;
    }

    private static List<LocalModuleCodeInfo> mapCodesV2(List<LocalModuleCodeInfoV2> src) {
        if (src == null || src.isEmpty()) return Collections.emptyList();

        List<LocalModuleCodeInfo> out = new ArrayList<>(src.size());

        for (LocalModuleCodeInfoV2 c : src) {
            // V2 codes fill the last argument from mrp and leave the printView and isGreyGtin
            // positions null, the reverse of the V1 mapping.
            out.add(new LocalModuleCodeInfo(
                    c.cis,
                    c.gtin,
                    c.isBlocked,
                    null,
                    null,
                    c.mrp
            ));
        }

        return out;
    }
}

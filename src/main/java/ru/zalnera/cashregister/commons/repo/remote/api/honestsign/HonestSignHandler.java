/*
 * Refreshes a cached table of CDN hosts ordered by measured response time and stores the fastest
 * host in preferences. run acquires a database operation from the shared document session and
 * holds it for the whole refresh, including the asynchronous part, and each exit path of runOwned
 * or its subscriber closes it. The host table doubles as a lock: before the request, all rows are
 * replaced by one placeholder row locked for a minute, so overlapping runs return early. On
 * success the rows are replaced by the real hosts with a six hour TTL. The request chain runs on
 * the io scheduler, so run returns before the refresh ends.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.HonestSignUrlsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.HonestSignUrls;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto.HostsDto;

public class HonestSignHandler implements Runnable {
    /**
     * Overwritten from preferences at the start of each refresh, before the CDN request reads it.
     */
    String baseUrl;
    /**
     * Obtained once per handler at construction; every DAO access and the acquired operation come
     * from this session.
     */
    private final DocumentPersistenceSession session = DocumentsDao.getInstance().getSession();

    public HonestSignHandler(String url) {
        baseUrl = url;
    }

    private static final Logger LOG = LoggerFactory.getLogger(HonestSignHandler.class);

    @Override
    public void run() {
        DocumentPersistenceSession.Operation operation;
        try {
            // acquire throws IllegalStateException when no operation can be granted; the log
            // message ties this to a database drain, and the refresh is simply skipped.
            operation = session.acquire();
        } catch (IllegalStateException error) {
            LOG.debug("Skipping CDN update during database drain", error);
            return;
        }
        try {
            // runOwned takes ownership of the operation and closes it itself, either synchronously
            // on an early return or later in the subscriber. Only a synchronous throw is closed
            // here and then rethrown.
            runOwned(operation);
        } catch (RuntimeException | Error error) {
            operation.close();
            throw error;
        }
    }

    private void runOwned(DocumentPersistenceSession.Operation operation) {
        String headerKey = PreferencesHelperProvider.get().getHonestSignHeader();
        // Without an API key no request is made, but the operation must still be closed here
        // because run does not close it on a normal return.
        if (headerKey == null || headerKey.isEmpty()) {
            operation.close();
            return;
        }

        baseUrl = PreferencesHelperProvider.get().getHonestSignBaseUrl();

        // 1) Быстрая проверка кеша с TTL и локом
        List<HonestSignUrls> existing = session.honestSignUrls().getHonestSignUrls();
        // Picks the fastest row whose lock has expired; it is used below to decide whether the
        // cached TTL is still live.
        HonestSignUrls last = pickUsable(existing);
        long now = System.currentTimeMillis();
        // Any row locked into the future means another refresh holds the placeholder lock.
        // Example: a lock set at 10:00:00 for one minute blocks every run until 10:01:00.
        if (existing != null && existing.stream().anyMatch(r -> r.getLocked() > now)) {
            // действует лок — запрос уже выполняется
            operation.close();
            return;
        }
        if (last != null) {
            // A usable row whose TTL is still ahead means the cached hosts are fresh, for up to
            // six hours after the last successful refresh.
            if (last.getLocked() > now || last.getTtl() > now) {
                // пока валиден лок или TTL — ничего не делаем
                operation.close();
                return;
            }
        }

        // 2) Ставим короткий лок, чтобы не дёргать в одно и то же время
        long cooldownMs = TimeUnit.MINUTES.toMillis(1);
        // Written before the request. If the request fails or returns no hosts, this row stays, so
        // the next attempt waits a minute; because its TTL equals the lock time, it then passes
        // both checks.
        putOrUpdateLock(nowPlus(cooldownMs));

        // 3) Делаем запрос
        Single.just(headerKey)
                .flatMap(header -> ApiHelper.INSTANCE.getCdnInfo(baseUrl, header))
                .flatMapObservable(responseDto -> {
                    List<HostsDto> hosts = responseDto.getHosts();
                    // A null host list becomes an empty stream, which still ends in onSuccess,
                    // with an empty list.
                    if (hosts == null) hosts = Collections.emptyList();
                    return Observable.fromIterable(hosts).map(HostsDto::getHost);
                })
                .flatMap(host -> {
                    // The timestamp is taken when the host is emitted, and zip pairs it with the
                    // health check reply. Example: a start of 1000 ms and a reply at 1250 ms give
                    // an elapsedTime of 250.
                    Observable<Long> startTime = Observable.just(System.currentTimeMillis());
                    return Observable.zip(
                                    ApiHelper.INSTANCE.cdnHealthCheck(host, headerKey).toObservable(),
                                    startTime,
                                    (data, start) -> {
                                        long endTime = System.currentTimeMillis();
                                        long elapsedTime = endTime - start;
                                        return new ImmutableTriple<>(elapsedTime, host, data);
                                    })
                            .onErrorReturnItem(new ImmutableTriple<>(9999999L, null, null));
                })
                .filter(triple -> triple.middle != null)
                .sorted(Comparator.comparing(o -> o.left))
                .map(triple -> HonestSignUrls.Builder.newBuilder()
                        .withHost(triple.getMiddle())
                        .withLocked(0L)                                  // снять лок
                        .withRequestTime(triple.getLeft())
                        .withTtl(LocalDateTime.now().plusHours(6)        // TTL на 6 часов
                                .atZone(ZoneId.systemDefault())
                                .toInstant()
                                .toEpochMilli())
                        .build())
                .toList() // чтобы удобно провалидировать и записать пачкой
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<HonestSignUrls>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // no-op
                    }

                    @Override
                    public void onSuccess(List<HonestSignUrls> honestSignUrls) {
                        try {
                            // An empty result writes nothing and leaves the lock row in place.
                            if (!honestSignUrls.isEmpty()) {
                                String url = honestSignUrls.get(0).getHost();
                                PreferencesHelperProvider.get().saveHonestSignUrl(url);
                                try {
                                    // The table is cleared and refilled so only this refresh's
                                    // hosts remain; if the write fails, the preference already
                                    // points at the new fastest host.
                                    session.honestSignUrls().getDao().deleteBuilder().delete();
                                    session.honestSignUrls().batchCreate(honestSignUrls);
                                } catch (SQLException e) {
                                    LOG.error("Failed to create honest sign urls", e);
                                }
                            }
                        } finally {
                            // операция освобождается в любом случае
                            operation.close();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        try {
                            LOG.error("HonestSignHandler: Failed to get honest sign urls", throwable);
                        } finally {
                            // The error path closes the operation too; otherwise the operation
                            // acquired in run would stay held.
                            operation.close();
                        }
                    }
                });
    }

    // ---- helpers ------------------------------------------------------------

    private HonestSignUrls pickUsable(List<HonestSignUrls> list) {
        // Returns null for a null or empty list, which skips the TTL check in runOwned.
        if (list == null || list.isEmpty()) return null;
        long now = System.currentTimeMillis();
        // берём незаблокированную запись с наименьшим временем ответа
        return list.stream()
                .filter(r -> (r.getLocked() == 0 || r.getLocked() < now))
                .min(Comparator.comparingLong(HonestSignUrls::getRequestTime))
                .orElse(null);
    }

    private long nowPlus(long deltaMs) {
        return System.currentTimeMillis() + deltaMs;
    }

    /**
     * Replaces all rows with one placeholder whose host is empty and whose lock and TTL both end
     * at lockedUntilMs. A SQL failure is only logged, and the request still goes ahead without the
     * lock.
     */
    private void putOrUpdateLock(long lockedUntilMs) {
        try {
            // заменяем все записи одной записью с временным локом
            HonestSignUrlsDao dao = session.honestSignUrls();
            dao.getDao().deleteBuilder().delete();
            dao.batchCreate(Collections.singletonList(
                    HonestSignUrls.Builder.newBuilder()
                            .withHost("")                  // пустой host пока лок
                            .withLocked(lockedUntilMs)
                            .withRequestTime(System.currentTimeMillis())
                            .withTtl(lockedUntilMs)
                            .build()
            ));
        } catch (SQLException e) {
            // не фатально
            LOG.error("Failed to set cooldown lock", e);
        }
    }
}

/*
 * Singleton bridge from the Massa scales driver to RxJava. initialize opens the port saved in
 * MassaKConfing. If that fails, it probes ports 1 to 254 and saves the first that opens. The
 * instance is created only when a port opens. getInstance returns it or throws
 * ScalesConnectionException, so initialize must run first. weightObservable turns the driver's
 * stable-weight callbacks into Weight items.
 */
package ru.zalnera.cashregister.domain.util.scales;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.domain.util.Weight;
import ru.zalnera.massa.MassaFactory;
import ru.zalnera.massa.MassaWorker;
import ru.zalnera.massa.Measurement;

public class RxWeight {
    private static final Logger LOG = LoggerFactory.getLogger(RxWeight.class);
    private static RxWeight INSTANCE;

    private final MassaWorker worker;
    private final MeasurementWeightMapper mapper;

    private RxWeight(MassaWorker worker, MeasurementWeightMapper mapper) {
        this.worker = worker;
        this.mapper = mapper;
    }

    public static void initialize() {
        MassaWorker worker = MassaFactory.getInstance();
        MassaKConfing config = new MassaKConfing(PreferencesHelperProvider.get().getProgramDataPath());
        config.load();
        LOG.debug("Loaded scales config with port {}", config.getPort());
        // A port of 0 or less means no saved config; a saved port that fails to open also starts
        // the scan.
        if (config.getPort() <= 0 || !worker.openConnection(config.getPort())) {
            LOG.debug("No port found in scales config. Searching for port");
            // If no port opens, INSTANCE keeps its previous value (null on first run), and the
            // failure shows up only in getInstance.
            for (int i = 1; i < 255; i++) {
                if (worker.openConnection(i)) {
                    LOG.debug("Found scales on port {}. Saving config", i);
                    config.setPort(i);
                    config.save();
                    INSTANCE = new RxWeight(worker, new MeasurementWeightMapper());
                    break;
                }
            }
        } else {
            LOG.debug("Opened connection with scales on port {} from config", config.getPort());
            INSTANCE = new RxWeight(worker, new MeasurementWeightMapper());
        }

    }

    public static RxWeight getInstance() throws ScalesConnectionException {
        if (INSTANCE != null) {
            return INSTANCE;
        } else {
            throw new ScalesConnectionException();
        }
    }

    public Observable<Weight> weightObservable() {
        PublishSubject<Weight> subject = PublishSubject.create();

        // Driver errors are logged and dropped; the subject never calls onError, so subscribers
        // see no failure.
        MassaWorker.StableWeightListener listener = (measurement, e) -> {
            if (e == null) {
                LOG.debug("Scales measurement {}", measurement);
                subject.onNext(mapper.toWeight(measurement));
            } else {
                LOG.debug("Scales error", e);
            }
        };

        // The listener is registered when this method is called, not on subscribe; PublishSubject
        // drops readings that arrive before anyone subscribes.
        worker.registerListener(listener);

        // Disposing the subscription removes this call's listener; each call registers its own
        // listener, so each returned observable needs its own disposal.
        return subject.doOnDispose(() -> worker.deregisterListener(listener));
    }

}

/*
 * Runs one shift close lazily and publishes its progress. Subscribing to result() emits CLOSING
 * and runs the execution with this operation, which may call uploading(). The phase stream
 * completes once a result or error arrives.
 */
package ru.zalnera.cashregister.commons.utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

public final class ShiftCloseOperation {
    /**
     * Replays only the latest phase, so a late observer first sees the current one; toSerialized
     * serializes concurrent emissions.
     */
    private final Subject<ShiftClosePhase> phases = ReplaySubject.<ShiftClosePhase>createWithSize(1).toSerialized();

    private final Single<ShiftCloseUploadResult> result;
    /**
     * Exposes the phases only through subscription, so observers get no handle to emit into the
     * subject.
     */
    private final Observable<ShiftClosePhase> observation = new Observable<ShiftClosePhase>() {
        @Override
        protected void subscribeActual(Observer<? super ShiftClosePhase> observer) {
            phases.safeSubscribe(observer);
        }
    };

    ShiftCloseOperation(Function<ShiftCloseOperation, Single<ShiftCloseUploadResult>> execution) {
        // cache() makes the execution run at most once; later subscribers receive the same stored
        // result or error.
        this.result =
                Single.defer(() -> {
                    phases.onNext(ShiftClosePhase.CLOSING);
                    return execution.apply(this);
                })
                .doOnEvent((uploadResult, error) -> phases.onComplete())
                .cache();
    }

    public Observable<ShiftClosePhase> observePhase() {
        return observation;
    }

    public Single<ShiftCloseUploadResult> result() {
        return result;
    }

    void uploading() {
        phases.onNext(ShiftClosePhase.UPLOADING);
    }
}

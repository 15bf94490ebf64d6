/*
 * Bridges JavaFX observable values to RxJava 2 streams.
 */
package ru.zalnera.cashregister.domain.util;

import io.reactivex.Observable;
import io.reactivex.Single;

import javafx.beans.value.ObservableValue;

public final class RxUtil {

    private RxUtil() {}

    public static <T> Observable<T> toObservable(ObservableValue<T> observableValue) {
        // Each subscription adds its own listener and emits only later changes, never the current
        // value.
        return Observable.create(source -> observableValue.addListener((observable, oldValue, newValue) -> source.onNext(newValue)));
    }

    public static <T> Single<T> toSingle(ObservableValue<T> observableValue) {
        // The Single succeeds with the first change after subscribing; RxJava ignores later
        // onSuccess calls on the same emitter.
        return Single.create(emitter -> observableValue.addListener((observable, oldValue, newValue) -> emitter.onSuccess(newValue)));
    }
}

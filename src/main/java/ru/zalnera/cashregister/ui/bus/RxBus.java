/*
 * In-process event bus built on one PublishSubject. post and postPlain push events into it, and
 * each to...Observable method returns a filtered view of that same stream. Since a PublishSubject
 * does not replay, subscribers get only events posted after they subscribe.
 */
package ru.zalnera.cashregister.ui.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import ru.zalnera.cashregister.ui.bus.event.PlainEvent;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;

public class RxBus {

    private final PublishSubject<Object> publishSubject = PublishSubject.create();

    public <T> Observable<T> toObservable(Class<T> tClass) {
        // Matches by exact class, so subclasses are not delivered; for example,
        // toObservable(PaymentEvent.class) skips a MixedPaymentEvent.
        return publishSubject.filter(o -> o.getClass().equals(tClass)).map(tClass::cast);
    }

    public Observable<PlainEvent> toPlainObservable(String key) {
        return publishSubject
                .filter(o -> o.getClass().equals(PlainEvent.class) && ((PlainEvent) o).getId().equals(key))
                .map(o -> (PlainEvent) o);
    }

    public <T> Observable<PlainValueEvent<T>> toPlainValueObservable(String key) {
        // The exact class test keeps PlainValueEvent and PlainEvent apart, and nothing checks T at
        // runtime.
        return publishSubject
                .filter(o -> o.getClass().equals(PlainValueEvent.class) && ((PlainValueEvent) o).getId().equals(key))
                .map(o -> (PlainValueEvent) o);
    }

    public Observable<PlainValueEvent<String>> toPlainStringObservable(String key) {
        return this.toPlainValueObservable(key);
    }

    public void postPlain(String id) {
        publishSubject.onNext(new PlainEvent(id));
    }

    public void post(Object event) {
        publishSubject.onNext(event);
    }

}

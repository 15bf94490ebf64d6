/*
 * Collects RxJava subscriptions, creating the composite on first watch, so that one close disposes
 * them all. Anything watched after close is disposed immediately.
 */
package ru.zalnera.cashregister.ui.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class DisposableContainer {

    private CompositeDisposable disposables;

    protected Disposable watch(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        disposables.add(disposable);

        return disposable;
    }

    public void close() {
        if (disposables != null) {
            disposables.dispose();
        }
    }
}

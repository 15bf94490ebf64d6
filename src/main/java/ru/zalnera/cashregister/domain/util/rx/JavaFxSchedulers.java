/*
 * Scheduler set whose ui() runs work on the JavaFX application thread; the other schedulers come
 * from BaseSchedulers. The package-private constructor is used by RxSchedulers.init.
 */
package ru.zalnera.cashregister.domain.util.rx;

import io.reactivex.Scheduler;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import ru.zalnera.cashregister.commons.utils.rx.BaseSchedulers;

public class JavaFxSchedulers extends BaseSchedulers {
    JavaFxSchedulers() {
    }

    @Override
    public Scheduler ui() {
        return JavaFxScheduler.platform();
    }
}

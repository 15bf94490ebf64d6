/*
 * Republishes every key press on a stage as a Flowable; init must run before getInstance, which
 * otherwise returns null. The event filter sees presses before the focused node does, and
 * subscribers get only presses made after they subscribe.
 */
package ru.zalnera.cashregister.domain.util;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;

import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public final class RxKeyboard {
    private final PublishProcessor<KeyEvent> keyboardProcessor = PublishProcessor.create();

    public static RxKeyboard INSTANCE;

    public static void init(Stage stage) {
        INSTANCE = new RxKeyboard(stage);
    }

    public static RxKeyboard getInstance() {
        return INSTANCE;
    }

    private RxKeyboard(Stage stage) {
        stage.addEventFilter(KeyEvent.KEY_PRESSED, keyboardProcessor::onNext);
    }

    public Flowable<KeyEvent> getKey() {
        return keyboardProcessor;
    }

}

/*
 * Exposes a stage's width and height as Flowables that each start with the size read at init and
 * then emit every change reported by the stage's properties. Because they are BehaviorProcessors,
 * a late subscriber first gets the latest size. init must run before getInstance, which otherwise
 * returns null.
 */
package ru.zalnera.cashregister.domain.util;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;

import javafx.stage.Stage;

public final class RxStage {
    private final BehaviorProcessor<Double> widthProcessor = BehaviorProcessor.create();
    private final BehaviorProcessor<Double> heightProcessor;

    public static RxStage INSTANCE;

    public static void init(Stage stage) {
        INSTANCE = new RxStage(stage);
    }

    public static RxStage getInstance() {
        return INSTANCE;
    }

    private RxStage(Stage stage) {
        widthProcessor.onNext(stage.getWidth());
        stage.widthProperty().addListener((observable, oldValue, newValue) -> {
            widthProcessor.onNext(newValue.doubleValue());
        });

        heightProcessor = BehaviorProcessor.create();
        heightProcessor.onNext(stage.getHeight());
        stage.heightProperty().addListener((observable, oldValue, newValue) -> {
            heightProcessor.onNext(newValue.doubleValue());
        });
    }

    public Flowable<Double> getWidth() {
        return widthProcessor;
    }

    public Flowable<Double> getHeight() {
        return heightProcessor;
    }

}

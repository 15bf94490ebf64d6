/*
 * Turns a press followed by a quick, nearby release on a JavaFX node into a click that runs a
 * callback. The press handler stores a MouseAction in shared state; the release handler compares
 * it with a fresh one through isClickAction and, on a match, clears the stored press and runs the
 * callback either directly on the releasing thread or on an RxJava io-scheduler thread. Installing
 * replaces any press and release handlers the node already had.
 */
package ru.zalnera.cashregister.domain.util;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

import rx.Single;
import rx.schedulers.Schedulers;

public final class OnClickListener {

    //Click duration
    private static final int CLICK_TIME = 300;
    //Max pointer distance between press and release
    private static final int CLICK_DISTANCE = 10;

    private MouseAction pressAction;
    private Node node;

    public OnClickListener(Node node, Runnable runnable) {
        this(node, false, runnable);
    }

    public OnClickListener(Node node, boolean uiThread, Runnable runnable) {
        this.node = node;
        node.setOnMousePressed(event -> pressAction = new MouseAction(event));
        node.setOnMouseReleased(event -> {
            if (isClickAction(pressAction, new MouseAction(event))) {
                if (uiThread) {
                    Single.just(true)
                            .subscribe(aBoolean -> {
                                pressAction = null;
                                runnable.run();
                            });
                } else {
                    Single.just(true)
                            .observeOn(Schedulers.io())
                            .subscribe(aBoolean -> {
                                pressAction = null;
                                runnable.run();
                            });
                }
            }
        });
    }

    public void release() {
        node.setOnMousePressed(null);
        node.setOnMouseReleased(null);
        node = null;
    }

    public static boolean isClickAction(MouseAction action1, MouseAction action2) {
        if (action1 == null || action2 == null) return false;
        // Both bounds are strict: a release 250 ms after a press at (100,100) that lands at
        // (106,108) is exactly 10 pixels away, so it is not a click.
        return Math.abs(action2.time - action1.time) < CLICK_TIME &&
                Math.sqrt(Math.pow(action1.x - action2.x, 2) + Math.pow(action1.y - action2.y, 2)) < CLICK_DISTANCE;
    }
}

/*
 * Captures a mouse event's scene coordinates plus the wall-clock time in milliseconds at
 * construction, for comparing press and release.
 */
package ru.zalnera.cashregister.domain.util;

import javafx.scene.input.MouseEvent;

public class MouseAction {
    public final double x, y;
    public final double time = System.currentTimeMillis();

    public MouseAction(MouseEvent event) {
        this.x = event.getSceneX();
        this.y = event.getSceneY();
    }
}

package ru.zalnera.cashregister.ui.widget.controls;

import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.skin.ProgressIndicatorSkin;

/**
 * Progress indicator skin whose size can be given as a radius and whose spinner starts turned by a
 * starting angle, so indicators shown together do not turn in step.
 */
public class CustomProgressIndicatorSkin extends ProgressIndicatorSkin {

    /**
     * 360 minus a value in [0, 720), so uniform in (-360, 360]; drawn once per skin, so each
     * indicator keeps its own offset.
     */
    private final double startingAngle = 360 - Math.random() * 720;

    public CustomProgressIndicatorSkin(ProgressIndicator control) {
        super(control);
    }

    /**
     * The radius of the indicator; a value not above 0 leaves the size to ProgressIndicatorSkin.
     */
    protected double getRadius() {
        // With -1 this skin sizes like ProgressIndicatorSkin until a subclass overrides getRadius.
        return -1.0;
    }

    protected double getStartingAngle() {
        return startingAngle;
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // The children are placed first; the rotation is set after that, and again on every layout
        // pass.
        super.layoutChildren(x, y, w, h);
        // Only the spinner is turned; the determinate pie keeps its label upright.
        if (getSkinnable().isIndeterminate()) {
            getChildren().forEach(child -> child.setRotate(getStartingAngle()));
        }
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        double radius = getRadius();
        // Example: radius 20 with left and right insets of 2 gives a preferred width of 44.
        return radius > 0
                ? 2 * radius + leftInset + rightInset
                : super.computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        double radius = getRadius();
        return radius > 0
                ? 2 * radius + topInset + bottomInset
                : super.computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }
}

package ru.zalnera.cashregister.ui.widget.controls;

/**
 * Skin of CustomSpinner: the radius and the starting angle come from its -custom-radius and
 * -custom-starting-angle CSS properties.
 */
public class CustomSpinnerSkin extends CustomProgressIndicatorSkin {

    private final CustomSpinner control;

    public CustomSpinnerSkin(CustomSpinner control) {
        super(control);
        this.control = control;

        // The radius feeds the preferred size and the angle the rotation set in layoutChildren, so
        // either change asks for a new layout.
        registerChangeListener(control.radiusProperty(), o -> control.requestLayout());
        registerChangeListener(control.startingAngleProperty(), o -> control.requestLayout());
    }

    @Override
    protected double getRadius() {
        return control.getRadius();
    }

    @Override
    protected double getStartingAngle() {
        return control.getStartingAngle();
    }
}

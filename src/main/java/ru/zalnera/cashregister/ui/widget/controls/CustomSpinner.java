/*
 * Extends the progress indicator with two values that stylesheets can set, a radius and a starting
 * angle, and uses its own skin to draw them. Each value is a styleable property linked to CSS
 * metadata in the nested holder. The control reports that metadata together with the Parent and
 * ProgressIndicator entries, which is how the CSS engine resolves the -custom-radius and
 * -custom-starting-angle keys for this control.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import javafx.css.converter.SizeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.scene.Parent;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Skin;

public class CustomSpinner extends ProgressIndicator {

    private final static String DEFAULT_STYLE_CLASS = "custom-spinner";

    public CustomSpinner() {
        init();
    }

    public CustomSpinner(double progress) {
        super(progress);
        init();
    }

    /**
     * Adds the class to the list instead of replacing it, so classes set by the superclass remain.
     */
    private void init() {
        getStyleClass().add(DEFAULT_STYLE_CLASS);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CustomSpinnerSkin(this);
    }

    private StyleableDoubleProperty radius = new SimpleStyleableDoubleProperty(StyleableProperties.RADIUS,
            this,
            "radius",
            -1.0);

    public final StyleableDoubleProperty radiusProperty() {
        return radius;
    }

    public final double getRadius() {
        return radiusProperty().get();
    }

    public final void setRadius(double radius) {
        radiusProperty().set(radius);
    }

    /**
     * The default is drawn per instance as 360 minus a random fraction of 720, which gives a value
     * in (-360, 360]; a random draw of 0.25 yields 180.
     */
    private StyleableDoubleProperty startingAngle = new SimpleStyleableDoubleProperty(StyleableProperties.STARTING_ANGLE,
            this,
            "starting_angle",
            360 - Math.random() * 720);

    public final StyleableDoubleProperty startingAngleProperty() {
        return startingAngle;
    }

    public final double getStartingAngle() {
        return startingAngleProperty().get();
    }

    public final void setStartingAngle(double startingAngle) {
        startingAngleProperty().set(startingAngle);
    }


    private static class StyleableProperties {
        private static final CssMetaData<CustomSpinner, Number> RADIUS = new CssMetaData<CustomSpinner, Number>("-custom-radius",
                SizeConverter.getInstance(),
                -1.0) {
            @Override
            public boolean isSettable(CustomSpinner control) {
                // CSS may write the value only while the property is unbound; a field that is not
                // yet assigned counts as settable.
                return control.radius == null || !control.radius.isBound();
            }

            @Override
            public StyleableDoubleProperty getStyleableProperty(CustomSpinner control) {
                return control.radius;
            }
        };

        /**
         * This initial value is evaluated once, when the holder class loads, and is drawn
         * independently of each instance's own default.
         */
        private static final CssMetaData<CustomSpinner, Number> STARTING_ANGLE = new CssMetaData<CustomSpinner, Number>("-custom-starting-angle",
                SizeConverter.getInstance(),
                360 - Math.random() * 720) {
            @Override
            public boolean isSettable(CustomSpinner control) {
                return control.startingAngle == null || !control.startingAngle.isBound();
            }

            @Override
            public StyleableDoubleProperty getStyleableProperty(CustomSpinner control) {
                return control.startingAngle;
            }
        };

        private static final List<CssMetaData<? extends Styleable, ?>> CHILD_STYLEABLES;

        static {
            // Joins Parent's metadata with the two custom entries into one unmodifiable list that
            // every instance shares through getClassCssMetaData.
            final List<CssMetaData<? extends Styleable, ?>> styleables =
                    new ArrayList<CssMetaData<? extends Styleable, ?>>(Parent.getClassCssMetaData());
            Collections.addAll(styleables,
                    RADIUS,
                    STARTING_ANGLE
            );
            CHILD_STYLEABLES = Collections.unmodifiableList(styleables);
        }
    }

    /**
     * Per-instance cache, filled on the first getControlCssMetaData call and reused afterwards.
     */
    private List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        // Built lazily from the Parent entries, then this class's list, then ProgressIndicator's
        // entries, and wrapped as unmodifiable.
        if (STYLEABLES == null) {
            final List<CssMetaData<? extends Styleable, ?>> styleables =
                    new ArrayList<CssMetaData<? extends Styleable, ?>>(Parent.getClassCssMetaData());
            styleables.addAll(getClassCssMetaData());
            styleables.addAll(ProgressIndicator.getClassCssMetaData());
            STYLEABLES = Collections.unmodifiableList(styleables);
        }
        return STYLEABLES;
    }


    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return CustomSpinner.StyleableProperties.CHILD_STYLEABLES;
    }
}

/*
 * Builds a two-option switch from two radio buttons in one toggle group, so only one option can be
 * selected at a time and clicking the selected button does not deselect it. The constructor styles
 * both buttons and loads three stylesheets. It then selects the starting option and fills the
 * buttons with either text or CSS-drawn icon panes. Callers read or change the choice through
 * methods that all act on the shared toggleGroup. The textState and iconState properties are kept
 * mutually exclusive, and each one drives a matching CSS pseudo-class.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

/**
 * Переключатель на несколько кнопок с/без использованием иконок
 */
public class ToggleSwitch extends HBox {

    private static final String DEFAULT_STYLE_CLASS = "toggle-switch";

    private final RadioButton button1 = new RadioButton();
    private final RadioButton button2 = new RadioButton();
    private final ToggleGroup toggleGroup = new ToggleGroup();

    /**
     * Setting this to true clears iconState. The iconState handler then sees false and does
     * nothing more, so the pair never loops. The current value turns the :text pseudo-class on or
     * off.
     */
    private final BooleanProperty textState =
        new BooleanPropertyBase() {

            @Override
            protected void invalidated() {
                Boolean v = get();
                if (v) {
                    iconState.set(false);
                }
                pseudoClassStateChanged(TEXT_STATE, v);
            }

            @Override
            public Object getBean() {
                return ToggleSwitch.this;
            }

            @Override
            public String getName() {
                return "text";
            }
        };

    public boolean isTextState() {
        return textState.get();
    }

    public BooleanProperty textStateProperty() {
        return textState;
    }

    public void setTextState(boolean textState) {
        this.textState.set(textState);
    }

    /**
     * This mirrors textState: setting it to true clears textState, and the current value turns the
     * :icon pseudo-class on or off.
     */
    private final BooleanProperty iconState =
        new BooleanPropertyBase() {

            @Override
            protected void invalidated() {
                Boolean v = get();
                if (v) {
                    textState.set(false);
                }
                pseudoClassStateChanged(ICON_STATE, v);
            }

            @Override
            public Object getBean() {
                return ToggleSwitch.this;
            }

            @Override
            public String getName() {
                return "icon";
            }
        };

    public boolean isIconState() {
        return iconState.get();
    }

    public BooleanProperty iconStateProperty() {
        return iconState;
    }

    public void setIconState(boolean iconState) {
        this.iconState.set(iconState);
    }

    private static final PseudoClass TEXT_STATE =
        PseudoClass.getPseudoClass("text");
    private static final PseudoClass ICON_STATE =
        PseudoClass.getPseudoClass("icon");

    /**
     * Конструктор создаёт переключатель с двумя кнопками - иконками или текстом
     *
     * @param iconOrText true - отображение иконками, false - отображение текстом
     * @param first текст или класс иконки первого варианта
     * @param second текст или класс иконки второго варианта
     * @param firstOrSecondSelected выбранный по-умолчанию вариант, true - первый, false - второй
     */
    public ToggleSwitch(
        boolean iconOrText,
        String first,
        String second,
        boolean firstOrSecondSelected
    ) {
        // The pseudo-classes are set straight from the argument, not through textState or
        // iconState, so exactly one of :text and :icon is active after construction.
        pseudoClassStateChanged(TEXT_STATE, !iconOrText);
        pseudoClassStateChanged(ICON_STATE, iconOrText);

        // Clearing the list removes the default radio-button style class, so only the left/right
        // classes from the loaded stylesheets style the buttons.
        button1.getStyleClass().clear();
        button1.getStyleClass().add("toggle-button-left");
        button1.setToggleGroup(toggleGroup);
        button1.setAlignment(Pos.CENTER);

        button2.getStyleClass().clear();
        button2.getStyleClass().add("toggle-button-right");
        button2.setToggleGroup(toggleGroup);
        button2.setAlignment(Pos.CENTER);

        getChildren().addAll(new Node[]{button1, button2});
        // setAll replaces whatever style classes the HBox had with the single toggle-switch class.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);

        // Each stylesheet is looked up on the classpath by absolute path. They are added in this
        // order, which decides the winner when rules of equal specificity clash.
        getStylesheets().add(this
            .getClass()
            .getResource("/css/controls/toggle-switch.css")
            .toExternalForm()
        );
        getStylesheets().add(this
            .getClass()
            .getResource("/css/main.css")
            .toExternalForm()
        );
        getStylesheets().add(this
            .getClass()
            .getResource("/css/icons.css")
            .toExternalForm()
        );

        // Passing true selects the left button and false selects the right one. The buttons'
        // content is filled in afterwards.
        toggleGroup.selectToggle(firstOrSecondSelected ? button1 : button2);

        if (iconOrText) {
            iconInit(first, second);
        } else {
            textInit(first, second);
        }
    }

    /**
     * This compares the selection against button1, so false means the second option is selected.
     */
    public boolean isFirstSelected() {
        return toggleGroup.getSelectedToggle().equals(button1);
    }

    /**
     * This exposes the group's own property, so listeners are told every time the option changes.
     */
    public ReadOnlyObjectProperty<Toggle> selectedToggleProperty() {
        return toggleGroup.selectedToggleProperty();
    }

    private void textInit(String first, String second) {
        button1.setText(first);
        button2.setText(second);
    }

    /**
     * The text is left empty. Each graphic is an empty StackPane whose look comes entirely from
     * the CSS for the given class plus "icon", and CENTER places it in the middle of the button.
     */
    private void iconInit(String first, String second) {
        button1.setContentDisplay(ContentDisplay.CENTER);
        button2.setContentDisplay(ContentDisplay.CENTER);

        StackPane firstIcon = new StackPane();
        firstIcon.getStyleClass().setAll(
            first,
            "icon"
        );
        button1.setGraphic(firstIcon);

        StackPane secondIcon = new StackPane();
        secondIcon.getStyleClass().setAll(
            second,
            "icon"
        );
        button2.setGraphic(secondIcon);
    }

    /**
     * Метод переключает переключатель
     */
    public void selectToggle() {
        // Flips the selection. For example, with button1 selected, button2 becomes selected, and
        // with button2 selected, button1 does.
        if (toggleGroup.getSelectedToggle().equals(button1)) {
            toggleGroup.selectToggle(button2);
        } else {
            toggleGroup.selectToggle(button1);
        }
    }

    /**
     * If the first option is already selected, the selection is left untouched.
     */
    public void selectFirst() {
        if (toggleGroup.getSelectedToggle().equals(button2)) {
            toggleGroup.selectToggle(button1);
        }
    }

    /**
     * If the second option is already selected, the selection is left untouched.
     */
    public void selectSecond() {
        if (toggleGroup.getSelectedToggle().equals(button1)) {
            toggleGroup.selectToggle(button2);
        }
    }
}

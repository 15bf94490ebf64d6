/*
 * Base notification card: a VBox holding a header row, with the title label on the left and a
 * close button on the right, and a body container. It starts fully transparent so that
 * NotificationAnchorStack can fade it in. Subclasses change it through the style-class hooks and
 * createBody, all of which the constructor calls while it builds the tree. Four timing properties,
 * in milliseconds, are read by the stack to drive fade-in, display, fade-out and collapse.
 */
package ru.zalnera.cashregister.ui.widget.controls.notification;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import ru.zalnera.cashregister.ui.widget.controls.CloseButton;

@SuppressWarnings("SameParameterValue")
public class Notification extends VBox {

    /**
     * The defaults give a 200 ms fade-in, 2500 ms on screen, a 150 ms fade-out and a 150 ms
     * collapse; a show time of 0 means the card never closes on its own.
     */
    protected IntegerProperty defShow = new SimpleIntegerProperty(2500);
    protected IntegerProperty defFadeIn = new SimpleIntegerProperty(200);
    protected IntegerProperty defFadeOut = new SimpleIntegerProperty(150);
    protected IntegerProperty defCollapse = new SimpleIntegerProperty(150);

    protected final BorderPane headerContainer = new BorderPane();

    protected final Label header = new Label();
    protected final StackPane bodyContainer;
    protected final Label body;
    protected final CloseButton btnClose = new CloseButton();

    public Notification(String headText) {
        btnClose.setStyle("-fx-background-color: white");
        body = new Label();
        bodyContainer = new StackPane();
        // Starts at opacity 0 because the stack fades the card in by +1.0, which ends at full
        // opacity.
        setOpacity(0.0);

        header.setText(headText);
        // The body label takes layout space only while its text is non-empty.
        body.managedProperty().bind(body.textProperty().isNotEmpty());

        getStylesheets().add(getClass().getResource("/css/controls/notification.css").toExternalForm());
        getStyleClass().setAll("notification");
        // Overridden hooks run here, before any subclass constructor body has run; every override
        // shown returns a constant.
        headerContainer.getStyleClass().setAll(getHeaderStyleClass());
        bodyContainer.getStyleClass().setAll(getBodyStyleClass());

        VBox.setVgrow(headerContainer, Priority.ALWAYS);
        VBox.setVgrow(bodyContainer, Priority.ALWAYS);

        header.setWrapText(true);
        header.setTextAlignment(TextAlignment.JUSTIFY);

        body.setWrapText(true);
        body.setTextAlignment(TextAlignment.LEFT);

        getChildren().add(headerContainer);
        getChildren().add(bodyContainer);

        headerContainer.setLeft(header);
        headerContainer.setRight(btnClose);

        // createBody runs last, after body exists, so an override can set body text and wrap body
        // in its own node, as EgaisNotification does.
        bodyContainer.getChildren().add(createBody());
    }

    /**
     * Builds the card with the defaults first, then overwrites all four timings.
     */
    public Notification(String headText, int defShow, int defFadeIn, int defFadeOut, int defCollapse) {
        this(headText);
        this.defShow.set(defShow);
        this.defFadeIn.set(defFadeIn);
        this.defFadeOut.set(defFadeOut);
        this.defCollapse.set(defCollapse);
    }

    protected Node createBody() {
        return body;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public Notification setBodyText(String text) {
        body.setText(text);
        return this;
    }

    public void setOnCloseClickListener(Runnable runnable) {
        // setOnAction replaces any earlier handler, so only the most recently given runnable runs
        // on click.
        btnClose.setOnAction(event -> runnable.run());
    }

    protected String getHeaderStyleClass() {
        return "header";
    }

    protected String getBodyStyleClass() {
        return "body";
    }

    public int getDefShow() {
        return defShow.get();
    }

    public int getDefFadeIn() {
        return defFadeIn.get();
    }

    public int getDefFadeOut() {
        return defFadeOut.get();
    }

    public int getDefCollapse() {
        return defCollapse.get();
    }
}

/*
 * Shows notifications one at a time in a 464 px column pinned to the top-right corner of an anchor
 * pane. notify replaces any current card and fades the new one in. Unless the card's show time is
 * 0, it also starts a pause that ends in a close. Both close and that pause run the same
 * fade-out-then-collapse sequence, which removes the card at the end. A listener on the column
 * raises the pane to the front while it holds a card and sends it to the back when it is empty.
 */
package ru.zalnera.cashregister.ui.widget.controls.notification;

import java.util.TimerTask;

import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.animation.TranslateTransition;
import javafx.collections.ListChangeListener;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

class NotificationAnchorStack extends AnchorPane {

    private final VBox notificationStack;

    NotificationAnchorStack() {
        notificationStack = new VBox(10);
        notificationStack.setMaxWidth(464);
        notificationStack.setPrefWidth(464);
        getChildren().add(notificationStack);
        setRightAnchor(notificationStack, 0.0);
        setTopAnchor(notificationStack, 0.0);

        notificationStack.getChildren().addListener((ListChangeListener) this::childrenListener);
    }

    private void childrenListener(ListChangeListener.Change change) {
        if (change.getList().isEmpty()) {
            toBack();
        } else {
            toFront();
        }
    }

    void notify(Notification notification) {
        notify(notification,
                notification.getDefFadeIn(),
                notification.getDefShow(),
                notification.getDefFadeOut(),
                notification.getDefCollapse());
    }

    void close(Notification notification) {
        buildFadeOut(notification,
                notification.getDefFadeOut(),
                notification.getDefCollapse()).run();
    }

    private void notify(
            Notification note,
            int in, int show,
            int out, int col
    ) {
        // Removing index 0 before adding keeps at most one card in the column, because only this
        // method adds cards.
        if (notificationStack.getChildren().size() > 0) {
            notificationStack.getChildren().remove(0);
        }
        notificationStack.getChildren().add(note);

        FadeTransition transition = new FadeTransition(Duration.millis(in), note);
        // Adding +1.0 to the opacity of 0 set by the Notification constructor ends fully opaque
        // after in ms, 200 by default.
        transition.setByValue(1.0);
        transition.play();

        // a zero show time keeps the notification until it is closed explicitly
        if (show != 0) {
            // The pause ends on the JavaFX thread, where the fade-out may touch the scene.
            PauseTransition pause = new PauseTransition(Duration.millis(show));
            pause.setOnFinished(event -> buildFadeOut(note, out, col).run());
            pause.play();
        }
    }

    /**
     * Returned as a TimerTask, but both callers call run() directly, so the animations start at
     * once on the caller's thread.
     */
    private TimerTask buildFadeOut(Notification note,
                                   int out, int col) {
        return new TimerTask() {
            @Override
            public void run() {
                TranslateTransition trans =
                        new TranslateTransition(Duration.millis(col), notificationStack);
                // Slides the whole column up by the card's height plus the 10 px spacing; for a 90
                // px card it moves 100 px over col ms.
                trans.setByY(0 - (note.getHeight() + notificationStack.getSpacing()));
                // After the slide the card is removed and the offset is reset to 0, so the next
                // card is drawn at the top.
                trans.setOnFinished(event -> {
                    notificationStack.getChildren().remove(note);
                    notificationStack.setTranslateY(0);
                });

                FadeTransition transition = new FadeTransition(Duration.millis(out), note);
                // Fading by -1.0 brings the card to opacity 0, and only then does the slide start.
                transition.setByValue(-1.0);
                transition.setOnFinished(event -> trans.play());
                transition.play();
            }
        };
    }
}

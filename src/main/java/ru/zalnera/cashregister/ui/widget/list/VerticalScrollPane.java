/*
 * Scrolls one content pane vertically by changing its translateY, clipped to this pane's bounds.
 * Drags move the content directly. On release, the velocity tracker's speed is added as a fling
 * and animated, overshooting by OVER_SCROLL_LENGTH past an edge and then bouncing back to that
 * edge. A new press stops the running animation, and a release that MouseAction rules a click is
 * ignored here. scrollUp, scrollDown, scrollToEnd and setScrollPosition set translateY at once,
 * without animation.
 */
package ru.zalnera.cashregister.ui.widget.list;

import java.util.concurrent.atomic.AtomicReference;

import javafx.animation.TranslateTransition;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import ru.zalnera.cashregister.domain.util.MouseAction;
import ru.zalnera.cashregister.domain.util.OnClickListener;

public class VerticalScrollPane extends Pane {
    /**
     * Fling speeds with a smaller magnitude, in the tracker's scaled units, count as zero.
     */
    private static final int IGNORED_VELOCITY = 10;
    private static final double OVER_SCROLL_LENGTH = 100;

    private final TranslateTransition scrollTranslate = new TranslateTransition(new Duration(300));
    private final TranslateTransition backBouncingTranslate = new TranslateTransition(new Duration(300));

    protected Pane content;

    private final Rectangle clipRect = new Rectangle();

    /**
     * Friction 500 scales the pixels-per-millisecond speed into a translation distance in pixels.
     */
    private final VerticalVelocityTracker tracker = new VerticalVelocityTracker(500);
    /**
     * Last press or drag event handled; each drag moves the content by the Y change since this
     * event.
     */
    private final AtomicReference<MouseEvent> deltaEvent = new AtomicReference<>();
    /**
     * Animation that is playing or last played, so the next press can stop it.
     */
    private AtomicReference<TranslateTransition> currentTransition = new AtomicReference<>();

    private MouseAction pressClick;

    public VerticalScrollPane() {
        setFocusTraversable(false);
        setClip(clipRect);

        widthProperty().addListener((observable, oldValue, newValue) -> {
            if (content != null) {
                content.setPrefWidth(getWidth());
            }
        });

        setOnMousePressed(event -> {
            tracker.addMovement(event);
            deltaEvent.set(event);

            if (currentTransition.get() != null) {
                currentTransition.get().stop();
            }

            pressClick = new MouseAction(event);
            requestFocus();
        });

        setOnMouseDragged(event -> {
            tracker.addMovement(event);
            // The content follows the pointer one to one: moving from y=200 to y=230 shifts it 30
            // px down.
            content.setTranslateY(content.getTranslateY() + event.getY() - deltaEvent.get().getY());
            deltaEvent.set(event);
        });

        setOnMouseReleased(event -> {
            if (pressClick != null && OnClickListener.isClickAction(pressClick, new MouseAction(event))) {
                return;
            }

            if (content != null) {
                tracker.addMovement(event);
                tracker.computeCurrentVelocity();

                Double backBouncingY = null;
                Double targetY = content.getTranslateY();
                double contentHeight = content.getHeight();
                double viewHeight = getHeight();
                double heightDiff = viewHeight - contentHeight;

                // A release while already past an edge snaps back without a fling. With content
                // 2000 px tall and the view 800 px, heightDiff is -1200: translateY 50 goes to 0,
                // and -1300 goes to -1200. Content shorter than the view is sent to 0.
                if (contentHeight < viewHeight && targetY < contentHeight) {
                    targetY = 0.0;
                } else if (targetY > 0) {
                    targetY = 0.0;
                } else if (targetY < heightDiff) {
                    targetY = heightDiff;
                } else {
                    // Inside the range the fling is added. For example, translateY -500 with speed
                    // -900 gives -1400, which is past -1200, so it animates to -1300 and then
                    // bounces to -1200.
                    targetY += (Math.abs(tracker.getYVelocity()) < IGNORED_VELOCITY ? 0 : tracker.getYVelocity());

                    if (contentHeight < viewHeight && targetY < contentHeight) {
                        targetY = -OVER_SCROLL_LENGTH;
                        backBouncingY = 0.0;
                    } else if (targetY > 0) {
                        targetY = OVER_SCROLL_LENGTH;
                        backBouncingY = 0.0;
                    } else if (targetY < heightDiff) {
                        targetY = heightDiff - OVER_SCROLL_LENGTH;
                        backBouncingY = heightDiff;
                    }
                }

                if (backBouncingY != null) {
                    Double fbackFlingY = backBouncingY;
                    // Chains the bounce so it starts from wherever the first animation actually
                    // stopped.
                    scrollTranslate.setOnFinished((finishedEvent) -> playTransition(backBouncingTranslate, content.getTranslateY(), fbackFlingY));
                } else {
                    scrollTranslate.setOnFinished((finishedEvent) -> {
                        currentTransition.set(null);
                    });
                }

                playTransition(scrollTranslate, content.getTranslateY(), targetY);
            }
        });
    }

    private void playTransition(TranslateTransition transition, double from, double to) {
        currentTransition.set(null);
        transition.setFromY(from);
        transition.setToY(to);
        transition.play();
        currentTransition.set(transition);
    }

    public void setContent(Pane value) {
        content = value;
        // The content always sits at child index 0, and a later call replaces it there.
        if (getChildren().size() == 0) {
            getChildren().add(value);
        } else {
            getChildren().set(0, value);
        }
        backBouncingTranslate.setNode(content);
        scrollTranslate.setNode(content);
        layoutChildren();
    }

    public Pane getContent() {
        return content;
    }

    public void scrollUp(double rVal) {
        double nodeHeight = content.getLayoutBounds().getHeight();
        if (nodeHeight < getHeight()) {
            return;
        }

        // Moves the content down by rVal, clamped so its top never drops below the pane's top:
        // translateY -30 with rVal 50 gives 20, which is clamped to 0.
        double finalTranslate = content.getTranslateY() + rVal;
        content.setTranslateY((finalTranslate < 0.0) ? finalTranslate : 0.0);
    }

    public void scrollDown(double rVal) {
        double nodeHeight = content.getLayoutBounds().getHeight();
        if (nodeHeight < getHeight()) {
            return;
        }

        // Clamped to the bottom edge: with the view 800 px and content 2000 px the limit is -1200,
        // so -1150 minus 100 becomes -1200.
        double finalTranslate = content.getTranslateY() - rVal;
        double maxFinalTranslate = getHeight() - nodeHeight;
        content.setTranslateY((finalTranslate < maxFinalTranslate) ? maxFinalTranslate : finalTranslate);
    }

    public void scrollToEnd() {
        double nodeHeight = content.getLayoutBounds().getHeight();
        if (nodeHeight < getHeight()) {
            return;
        }

        content.setTranslateY(getHeight() - nodeHeight);
    }

    public double getScrollPosition() {
        // Distance scrolled from the top, since translateY is zero or negative within normal
        // range.
        return Math.abs(content.getTranslateY());
    }

    public void setScrollPosition(double val) {
        if (content != null) {
            content.setTranslateY(val);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The clip follows the pane's size so content moved outside its bounds stays hidden.
        clipRect.setWidth(getWidth());
        clipRect.setHeight(getHeight());
    }
}

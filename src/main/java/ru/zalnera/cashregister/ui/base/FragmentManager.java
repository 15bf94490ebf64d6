/*
 * Tracks one activity's fragments in a map keyed by fragment id and drives their lifecycle. add
 * stores a fragment and then creates it against the activity; remove destroys a fragment and then
 * drops it. The activity is held weakly, so methods that need it first check that it is still
 * reachable, and otherwise do nothing or return null or empty. The class also puts a blurred
 * progress overlay on top of the activity's parent pane and takes it off again.
 */
package ru.zalnera.cashregister.ui.base;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ConcurrentHashMap;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.effect.BoxBlur;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import ru.zalnera.cashregister.ui.widget.controls.CustomProgressIndicatorSkin;

public class FragmentManager {

    /**
     * Iteration over this map is weakly consistent, which lets removeAll drop entries while it
     * loops. Values come back in hash order, not in the order they were added.
     */
    private final ConcurrentHashMap<Long, Fragment> fragments = new ConcurrentHashMap<>();
    private final WeakReference<Activity> activityWeakReference;

    FragmentManager(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    public Fragment add(Fragment fragment) {
        return add(fragment, true);
    }

    /**
     * The fragment is stored before performCreate, so it is already in the map while it is being
     * created. When the activity is gone, this returns null and neither stores nor creates the
     * fragment. An id already in the map is replaced.
     */
    public Fragment add(Fragment fragment, boolean async) {
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            fragments.put(fragment.getId(), fragment);
            fragment.performCreate(activity, async);
            return fragment;
        } else {
            return null;
        }
    }

    /**
     * A null fragment is ignored, so remove(long) with an unknown id does nothing.
     */
    public void remove(Fragment fragment) {
        if (fragment != null) {
            fragment.performDestroy();
            fragments.remove(fragment.getId());
        }
    }

    public void remove(long fragmentId) {
        remove(fragments.get(fragmentId));
    }

    public void removeAll() {
        for (Fragment fragment : fragments.values()) {
            remove(fragment);
        }
    }

    /**
     * The blurred image is a still copy of the pane taken at call time, so later changes beneath
     * it do not show in it. The label and its 24-pixel gap appear only when description is not
     * null. The overlay becomes the parent pane's last child, drawn above the rest.
     */
    public void showProgress(String description) {
        Activity activity = activityWeakReference.get();
        if (activity == null) return;

        ColorAdjust adj = new ColorAdjust();
        adj.setInput(new BoxBlur(10, 10, 3));

        Pane blur = new Pane(new ImageView(activity.getParentPane().snapshot(new SnapshotParameters(), null)));
        blur.setEffect(adj);

        StackPane filler = new StackPane();
        filler.setBackground(new Background(new BackgroundFill(
                Color.rgb(84, 15, 28, 0.7), null, null
        )));

        ProgressIndicator piSpinner = new ProgressIndicator();
        piSpinner.setSkin(new CustomProgressIndicatorSkin(piSpinner));
        piSpinner.setMaxSize(50, 50);

        if (description == null) {
            filler.getChildren().add(piSpinner);

        } else {
            Label lblDescription = new Label(description);
            lblDescription.setStyle(
                    "-fx-font-family: \"PT Sans Bold\";" +
                    "-fx-font-size: 2em; " +
                    "-fx-text-fill: white; " +
                    "-fx-font-weight: bold;" +
                    "-fx-text-alignment: center;"
            );

            VBox vBox = new VBox(piSpinner, lblDescription);
            vBox.setAlignment(Pos.CENTER);
            vBox.setSpacing(24);
            filler.getChildren().add(vBox);
        }

        StackPane progressPane = new StackPane(blur, filler);
        progressPane.setAlignment(Pos.CENTER);
        activity.getParentPane().getChildren().add(progressPane);
    }

    public void showProgress() {
        showProgress(null);
    }

    /**
     * Removes the parent pane's last child, which is the overlay only if nothing was added after
     * showProgress, so calls must pair one to one with showProgress. With no children the index is
     * -1 and the list throws IndexOutOfBoundsException.
     */
    public void hideProgress() {
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            activity.getParentPane().getChildren().remove(
                    activity.getParentPane().getChildren().size() - 1
            );
        }
    }

    /**
     * Writes one line per fragment's layoutXml, in map order, and returns an empty string when
     * there are no fragments.
     */
    public String getStack() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Fragment fragment : fragments.values()) {
            stringBuilder.append(fragment.layoutXml).append("\n");
        }
        return stringBuilder.toString();
    }

    /**
     * Lists child ids from first to last, which is bottom to top in drawing order, and returns an
     * empty deque when the activity is gone.
     */
    public Deque<String> getActivityStack() {
        Deque<String> deque = new ArrayDeque<>();
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            StackPane parentPane = activity.getParentPane();
            for (Node n : parentPane.getChildren()) {
                deque.addLast(n.getId());
            }
        }
        return deque;
    }

}

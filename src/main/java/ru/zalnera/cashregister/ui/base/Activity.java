/*
 * Base class for full-screen views layered onto a StackPane. onCreate registers the activity with
 * ActivityManager and builds its FragmentManager and RxBus. It then loads the FXML named by
 * getLayoutXml on an IO thread and indexes its nodes by id; on the JavaFX thread it adds the view
 * and calls onShow, so findNodeById works from onShow on. Fragments reach the progress and dialog
 * helpers through the package-private methods. finish undoes the registration, disposes watched
 * subscriptions, detaches the view and drops node references.
 */
package ru.zalnera.cashregister.ui.base;

import io.reactivex.Single;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import javafx.animation.FadeTransition;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import ru.zalnera.cashregister.domain.util.RxUtil;
import ru.zalnera.cashregister.ui.activity.DialogActivity;
import ru.zalnera.cashregister.ui.activity.LoadingActivity;
import ru.zalnera.cashregister.ui.bus.RxBus;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public abstract class Activity extends DisposableContainer {
    /** Уникальный идентификатор активити.
     * Позволяет однозначно определить запущенное активити.
     */
    private final String ACTIVITY_ID = getClass().getCanonicalName() + "_" + System.currentTimeMillis();

    private final StackPane parentPane;

    protected Pane contentView;

    private HashMap<String, Node> nodeHashMap = new HashMap<>();

    private FragmentManager fragmentManager;

    // Transitions
    private double targetOpacity;

    private int animCreateTime = 200;
    private int animDestroyTime = 100;
    private int animCreateDelay = 0;
    private int animDestroyDelay = 150;

    private Bundle extra;
    private RxBus bus;

    private String loadingActivity;

    protected Activity(StackPane parentPane) {
        this.parentPane = parentPane;
    }

    public void performCreate() {
        onCreate();
    }

    public Activity putExtras(Bundle extra) {
        this.extra = extra;
        return this;
    }

    public void onCreate() {
        ActivityManager.INSTANCE.add(this);
        fragmentManager = new FragmentManager(this);

        bus = new RxBus();
        // Because the load is watched, a finish that comes before the layout arrives disposes it,
        // and onShow does not run for a torn-down activity.
        watch(
                Single
                        .just("/" + getLayoutXml() + ".fxml")
                        .subscribeOn(Schedulers.io())
                        .map(res -> {
                            Pane view = new FXMLLoader(Activity.class.getResource(res)).load();
                            // Indexing happens before the view is attached, so the map is complete
                            // by the time onShow calls findNodeById.
                            parseView(view);

                            return view;
                        })
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(view -> {
                            contentView = view;

                            parentPane.getChildren().add(contentView);
                            onShow();
                        })
        );
    }

    void showProgress(String text) {
        // Only one loading screen is kept per activity; a second call while one is shown is
        // ignored, text included. Its id is stored so hideProgress can look it up in
        // ActivityManager.
        if (loadingActivity == null) {
            loadingActivity = LoadingActivity.show(getParentPane(), text);
        }
    }

    void hideProgress() {
        if (loadingActivity != null) {
            // If the loading screen was already finished elsewhere, the lookup gives null and only
            // the stored id is cleared.
            Activity activity = ActivityManager.INSTANCE.get(loadingActivity);
            if (activity != null) {
                activity.finish();
            }
            loadingActivity = null;
        }
    }

    protected void showDialog(Dialog dialog) {
        // The dialog's single outcome event picks, by type, which of the three optional callbacks
        // receives the result; a missing callback makes it a no-op. The empty error handler means
        // a failed dialog calls nothing.
        watch(RxUtil.toSingle(DialogActivity.show(getParentPane(), dialog))
                .observeOn(JavaFxScheduler.platform())
                .subscribe(event -> {
                            switch (event.getType()) {
                                case DISMISS:
                                    if (dialog.dismissCallback != null)
                                        dialog.dismissCallback.accept(event.getResult());
                                    break;

                                case NEGATIVE_CLICK:
                                    if (dialog.negativeCallback != null)
                                        dialog.negativeCallback.accept(event.getResult());
                                    break;

                                case POSITIVE_CLICK:
                                    if (dialog.positiveCallback != null)
                                        dialog.positiveCallback.accept(event.getResult());
                                    break;
                            }
                        },
                        throwable -> {
                        })
        );
    }

    private void animateCreation() {
        // Animate creation
        targetOpacity = contentView.getOpacity();
        contentView.setOpacity(0);
        FadeTransition createTransition = new FadeTransition(Duration.millis(animCreateTime), contentView);
        createTransition.setDelay(Duration.millis(animCreateDelay));
        createTransition.setFromValue(0);
        createTransition.setToValue(targetOpacity);
        createTransition.play();
    }

    public void onShow() {
        // To be Override...
    }

    public void onDestroy() {
        // Unregistering first keeps getCurrent from returning this activity during teardown; close
        // then cancels a pending layout load. If the layout never arrived, contentView is null and
        // the removal changes nothing.
        ActivityManager.INSTANCE.remove(this);
        close();
        parentPane.getChildren().remove(contentView);
        fragmentManager.removeAll();
        contentView = null;
        nodeHashMap = null;
    }

    private void onFinishEvent(ActionEvent event) {
        onDestroy();
    }

    public void finish() {
        onDestroy();
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public RxBus getBus() {
        return bus;
    }

    public StackPane getParentPane() {
        return parentPane;
    }

    protected <T extends Node> T findNodeById(String id) {
        // The cast is unchecked: a wrong expected type fails with ClassCastException where the
        // result is assigned, and an unknown id gives null.
        return (T) nodeHashMap.get(id);
    }

    /**
     * Recurses only into Pane containers, so ids inside other Parent types such as Group are not
     * indexed. A later node with a repeated id overwrites the earlier entry.
     */
    private void parseView(Pane pane) {
        if (pane.getId() != null)
            nodeHashMap.put(pane.getId(), pane);

        for (Node node : pane.getChildren()) {
            if (node instanceof Pane) {
                parseView((Pane) node);
            } else if (node.getId() != null) {
                nodeHashMap.put(node.getId(), node);
            }
        }
    }

    public Bundle getExtra() {
        return extra;
    }

    protected abstract String getLayoutXml();

    public String getId() {
        return ACTIVITY_ID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Activity activity = (Activity) o;
        // Equality rests only on the id, and the ActivityManager deque's remove matches activities
        // through this method.
        return ACTIVITY_ID.equals(activity.ACTIVITY_ID);
    }

    @Override
    public int hashCode() {
        int result = ACTIVITY_ID != null ? ACTIVITY_ID.hashCode() : 0;

        return result;
    }

}

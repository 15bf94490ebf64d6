/*
 * A view piece loaded from FXML into a parent Pane and tied to an Activity. performCreate attaches
 * the activity and loads the layout either on the caller's thread or on an IO thread, then drives
 * the FXML controller through onAttach, onCreate and onShow. performDestroy marks the fragment
 * destroyed and disposes Disposable nodes in the view tree. It then removes the view, after a fade
 * when animateLayoutChanges is set, destroys the controller and clears all references. Progress,
 * dialog, bus and fragment-manager requests go to the activity and become no-ops or return null
 * once detached.
 */
package ru.zalnera.cashregister.ui.base;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import javafx.animation.FadeTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.domain.util.RxUtil;
import ru.zalnera.cashregister.ui.bus.RxBus;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class Fragment extends DisposableContainer {

    private long id;
    protected Activity activity;
    /**
     * Becomes true at the start of destruction, before any fade; onDestroyed exposes it to
     * observers.
     */
    private final BooleanProperty isDestroyed = new SimpleBooleanProperty(false);
    public Pane parentPane;
    public String layoutXml;
    protected Pane contentView;
    protected Controller controller;
    protected Bundle extra;

    protected boolean animateLayoutChanges;

    private static final Logger LOG = LoggerFactory.getLogger(Fragment.class);

    //Transitions
    private double targetOpacity = 1d;

    private int animCreateTime = 200;
    private int animDestroyTime = 200;
    private int animCreateDelay = 0;
    private int animDestroyDelay = 0;

    public void setAnimCreateTime(int animCreateTime) {
        this.animCreateTime = animCreateTime;
    }

    public void setAnimDestroyTime(int animDestroyTime) {
        this.animDestroyTime = animDestroyTime;
    }

    public void setAnimCreateDelay(int animCreateDelay) {
        this.animCreateDelay = animCreateDelay;
    }

    public void setAnimDestroyDelay(int animDestroyDelay) {
        this.animDestroyDelay = animDestroyDelay;
    }

    public Fragment(Pane parentPane, String layoutXml) {
        this(parentPane, layoutXml, false);
    }

    public Fragment(Pane parentPane, String layoutXml, boolean animate) {
        this.id = System.nanoTime();
        this.parentPane = parentPane;
        // For example, "frag_soft_keyboard" becomes "/frag_soft_keyboard.fxml", resolved from the
        // classpath root by getResource.
        this.layoutXml = "/" + layoutXml + ".fxml";
        this.animateLayoutChanges = false;
    }

    public Observable<Boolean> onDestroyed() {
        return RxUtil.toObservable(isDestroyed);
    }

    public void performCreate(Activity activity, boolean async) {
        onAttach(activity, async);
    }

    public void performDestroy() {
        onDestroyView();
    }

    public Fragment putExtras(Bundle extra) {
        this.extra = extra;
        return this;
    }

    protected void onAttach(Activity activity, boolean async) {
        this.activity = activity;
        // The synchronous branch adds the view on the calling thread, which should be the JavaFX
        // thread when parentPane is in a showing scene.
        if (async) {
            onCreateView(layoutXml);
        } else {
            onSyncCreateView(layoutXml);
        }
    }

    protected void onSyncCreateView(@NotNull String layoutXml) {
        try {
            FXMLLoader loader = new FXMLLoader(Fragment.class.getResource(layoutXml));
            contentView = loader.load();
            controller = loader.getController();
            if (controller != null) {
                controller.onAttach(this);
                // An empty Bundle is passed when no extras were set.
                controller.onCreate(extra == null ? new Bundle() : extra);
            }

            // Synchronous order: controller onCreate, then attachment, optional fade-in, then
            // onShow with the view already in the scene graph.
            parentPane.getChildren().add(contentView);

            if (animateLayoutChanges) {
                animateCreation();
            }

            if (controller != null) {
                controller.onShow();
            }
        } catch (IOException e) {
            LOG.error("Failed to call onSyncCreateVew for {}", layoutXml, e);
        }
    }

    protected void onCreateView(@NotNull String layoutXml) {
        watch(Single.just(layoutXml)
                .subscribeOn(Schedulers.io())
                .map(res -> {
                    FXMLLoader loader = new FXMLLoader(Fragment.class.getResource(res));
                    // Loading and the controller's onCreate run on an IO thread, so onCreate must
                    // not touch the live scene graph.
                    Pane pane = loader.load();
                    Controller ctrl = loader.getController();
                    if (ctrl != null) {
                        ctrl.onAttach(this);
                        ctrl.onCreate(extra == null ? new Bundle() : extra);
                    }

                    return new ViewControllerHolder(pane, ctrl);
                })
                .observeOn(JavaFxScheduler.platform())
                .subscribe(viewControllerHolder -> {
                    contentView = viewControllerHolder.view;
                    // These fields are only set here, on the JavaFX thread; a destroy before this
                    // point finds contentView null, and close cancels this pending load.
                    controller = viewControllerHolder.controller;

                    if (controller != null) {
                        // Here onShow runs before the view joins parentPane, the reverse of the
                        // synchronous path.
                        controller.onShow();
                    }

                    parentPane.getChildren().add(contentView);

                    if (animateLayoutChanges) {
                        animateCreation();
                    }
                })
        );
    }

    /**
     * Carries the loaded pane and its possibly null controller from the IO thread to the JavaFX
     * thread as one value.
     */
    private static class ViewControllerHolder {
        private final Pane view;
        private final Controller controller;

        public ViewControllerHolder(@NotNull Pane view, @Nullable Controller controller) {
            this.view = view;
            this.controller = controller;
        }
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

    private void animateDestroy() {
        FadeTransition destroyTransition = new FadeTransition(Duration.millis(animDestroyTime), contentView);
        destroyTransition.setDelay(Duration.millis(animDestroyDelay));
        destroyTransition.setFromValue(targetOpacity);
        destroyTransition.setToValue(0);
        // Teardown waits for the fade to end so the view stays visible while fading; the same
        // steps as the immediate path then run.
        destroyTransition.setOnFinished(event -> {
            parentPane.getChildren().remove(contentView);
            if (controller != null) {
                controller.onDestroy();
            }
            onDetach();
        });
        destroyTransition.play();
    }

    private void onDestroyView() {
        isDestroyed.setValue(true);
        if (contentView != null) {
            // Any node in the tree that implements Disposable is disposed before the view is
            // removed.
            dispose(contentView.getChildrenUnmodifiable());
        }

        if (animateLayoutChanges) {
            animateDestroy();
        } else {
            parentPane.getChildren().remove(contentView);
            if (controller != null) {
                controller.onDestroy();
            }
            onDetach();
        }
    }

    /**
     * Depth-first over the unmodifiable child lists; a node that is both Disposable and a Parent
     * is disposed first, then its children are visited.
     */
    private void dispose(ObservableList<Node> nodes) {
        for (Node node : nodes) {
            if (node instanceof Disposable) {
                Disposable disposable = (Disposable) node;
                disposable.dispose();
            }

            if (node instanceof Parent) {
                Parent parent = (Parent) node;
                dispose(parent.getChildrenUnmodifiable());
            }
        }
    }

    protected void onDetach() {
        // close cancels the fragment's own subscriptions, including a pending async load. Nulling
        // activity turns the forwarding methods below into no-ops.
        close();
        contentView = null;
        controller = null;
        extra = null;
        activity = null;
    }

    public long getId() {
        return id;
    }

    public Controller getController() {
        return controller;
    }

    protected RxBus getBus() {
        if (activity != null) {
            return activity.getBus();
        }

        return null;
    }

    public FragmentManager getFragmentManager() {
        if (activity != null) {
            return activity.getFragmentManager();
        }

        return null;
    }

    void showProgress(String text) {
        if (activity != null) {
            activity.showProgress(text);
        }
    }

    void hideProgress() {
        if (activity != null) {
            activity.hideProgress();
        }
    }

    void showDialog(Dialog dialog) {
        if (activity != null) {
            activity.showDialog(dialog);
        }
    }

    public Activity getActivity() {
        return activity;
    }
}

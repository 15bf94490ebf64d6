/*
 * Base for windowed screens that share one layout: a header with text and an icon style class, a
 * close button, an optional menu button and a scrollable content area. Subclasses fill spLeft,
 * which sits in a VerticalScrollPane inside contentContainer, and supply the MainScrState passed
 * to MenuActivity. The up and down buttons and the mouse wheel all go through scrollAction, which
 * steps by item heights. The buttons are shown only while the content is taller than the stage. A
 * soft keyboard fragment is added to or removed from its own container, following the
 * application's keyboard events.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.util.concurrent.TimeUnit;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.domain.util.RxStage;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.controller.main.MainScrState;
import ru.zalnera.cashregister.ui.widget.controls.ArcMenuButton;
import ru.zalnera.cashregister.ui.widget.controls.CircleButton;
import ru.zalnera.cashregister.ui.widget.controls.CloseButton;
import ru.zalnera.cashregister.ui.widget.list.VerticalScrollPane;

public abstract class BaseWindowActivity extends Activity {
    protected StackPane spLeft = new StackPane();
    private VerticalScrollPane flingPane = new VerticalScrollPane();
    protected Pane rightContainer;
    private Pane contentContainer;
    private final String iconStyleClass;
    private final String header;
    private final boolean withMenuBtn;
    private Label lblHeader;
    private Pane headerIcon;
    protected ArcMenuButton btnMenu;
    private CloseButton btnClose;
    private CircleButton btnUp;
    private CircleButton btnDown;
    private Pane keyboardContainer;
    private Fragment keyboardFragment;

    protected BaseWindowActivity(StackPane parentPane, String iconStyleClass, String header, boolean withMenuBtn) {
        super(parentPane);
        this.iconStyleClass = iconStyleClass;
        this.header = header;
        this.withMenuBtn = withMenuBtn;
    }

    @Override
    protected String getLayoutXml() {
        return "fxml/BaseWindowActivity";
    }

    @Override
    public void onShow() {
        super.onShow();

        rightContainer = findNodeById("rightContainer");
        contentContainer = findNodeById("contentContainer");

        lblHeader = findNodeById("lblHeader");
        lblHeader.setText(header);

        headerIcon = findNodeById("headerIcon");
        // Clearing first leaves the given icon class as the only style class on the header icon.
        headerIcon.getStyleClass().clear();
        headerIcon.getStyleClass().add(iconStyleClass);

        btnMenu = findNodeById("btnMenu");
        // When the flag is false, the button gets no action and keeps whatever visibility the
        // layout gives it.
        if (withMenuBtn) {
            btnMenu.setOnAction(event -> MenuActivity.show(this, getMainScrState()));
            btnMenu.setVisible(true);
        }

        btnClose = findNodeById("btnClose");
        btnClose.setOnAction(event -> this.finish());

        btnUp = findNodeById("btnUp");
        btnDown = findNodeById("btnDown");
        btnUp.setOnAction(event -> scrollAction(true));
        btnDown.setOnAction(event -> scrollAction(false));

        spLeft.setAlignment(Pos.TOP_LEFT);

        flingPane.setContent(spLeft);
        contentContainer.getChildren().add(flingPane);

        keyboardContainer = findNodeById("keyboardContainer");

        // Mouse wheel scrolls by whole items; touch and inertia scrolling are left to the pane
        contentContainer.addEventFilter(ScrollEvent.SCROLL, event -> {
            if (event.isDirect() || event.isInertia()) {
                return;
            }
            if (event.getDeltaY() > 0) {
                scrollAction(true);
            } else if (event.getDeltaY() < 0) {
                scrollAction(false);
            }
            // Consumed even when deltaY is 0, so a wheel event never reaches the scroll pane's own
            // handling.
            event.consume();
        });

        watch(RxStage.getInstance().getHeight()
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(height -> {
                    // Compares the content height with the stage height only after 500 ms without
                    // a change, so a resize does not toggle the buttons at every step.
                    boolean visible = getCatalogHeight() > height;
                    btnUp.setVisible(visible);
                    btnDown.setVisible(visible);
                }));

       watch(App.getKeyboardObservable().subscribe(
               event -> {
                   if (event.showKeyboard) {
                        showSoftKeyboard();
                   } else {
                       hideSoftKeyboard();
                   }
               }
       ));
    }

    private void showSoftKeyboard() {
        // Each show event adds a new fragment and keeps only the latest reference, which is the
        // one hideSoftKeyboard removes.
        keyboardFragment = getFragmentManager().add(new Fragment(keyboardContainer, "frag_soft_keyboard"));
        keyboardContainer.setVisible(true);
    }

    private void hideSoftKeyboard() {
        if (keyboardFragment != null)
            getFragmentManager().remove(keyboardFragment);
        keyboardContainer.setVisible(false);
    }

    private void scrollAction(boolean upOrDown) {
        double itemHeight = getCatalogItemHeight();
        float scroll = (float) flingPane.getScrollPosition();
        // diff is the offset from the nearest item boundary, and it corrects the step. With
        // itemHeight 100 and scroll 230, nearest is 2 and diff is 30, so up passes 230 and down
        // passes 170; 230 - 230 = 0 and 230 + 170 = 400 are both multiples of 100.
        int nearest = (int) Math.round(scroll / itemHeight);
        double diff = scroll - nearest * itemHeight;
        if (upOrDown)
            flingPane.scrollUp(2 * itemHeight + diff);
        else
            flingPane.scrollDown(2 * itemHeight - diff);
    }

    abstract protected MainScrState getMainScrState();

    protected double getCatalogItemHeight() {
        // By default one item is the whole catalog height; a subclass can override this so that
        // scrollAction steps by a single item.
        return getCatalogHeight();
    }

    protected double getCatalogHeight() {
        // Returns 0 if a subclass has set the protected spLeft to null.
        return spLeft == null ? 0 : spLeft.getBoundsInLocal().getHeight();
    }
}

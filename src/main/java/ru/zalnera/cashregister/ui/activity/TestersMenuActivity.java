/*
 * Shows the testers' menu fragment inside its own screen layout and passes on this activity's
 * extras. The close button leaves this screen and always opens the activation screen in the same
 * parent pane, not the screen that was shown before.
 */
package ru.zalnera.cashregister.ui.activity;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.widget.controls.CloseButton;

/**
 * Меню отладчика
 */
public class TestersMenuActivity extends Activity {

    private static final Logger LOG = LoggerFactory.getLogger(TestersMenuActivity.class);

    private CloseButton closeBtn;

    protected TestersMenuActivity(StackPane parentPane) {
        super(parentPane);
    }

    public static void show(StackPane container) {
        new TestersMenuActivity(container).performCreate();
    }

    @Override
    public void onShow() {
        super.onShow();

        getFragmentManager().
                add(new Fragment((Pane) findNodeById("content"), "fxml/testers_menu/frag_testers_menu").
                putExtras(getExtra()));

        closeBtn = (CloseButton) findNodeById("closeBtn");
        closeBtn.setOnAction(event -> closeClick());
    }

    @Override
    protected String getLayoutXml() {
        return "fxml/testers_menu/scr_testers_menu";
    }

    private void closeClick() {
        // This activity is finished first and the activation screen is opened afterwards, on the
        // parent pane that this activity keeps after finishing.
        finish();

        ActivationActivity.show(getParentPane());
    }
}

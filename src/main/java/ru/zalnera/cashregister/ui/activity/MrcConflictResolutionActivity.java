/*
 * Dialog screen for a conflict between a current price and an MRC value. showForResult starts it
 * and returns a long property that the caller can observe. When the dialog posts the chosen price
 * as SELECT_PRICE_EVENT, the value is written into that property. The dialog's extras carry the
 * title, both prices and a flag saying whether current exceeds mrc.
 */
package ru.zalnera.cashregister.ui.activity;

import javafx.beans.property.SimpleLongProperty;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.dialog.MrcConflictResolutionDialog;

public class MrcConflictResolutionActivity extends Activity {

    public static final String SELECT_PRICE_EVENT = "selectedPriceDialogEvent";
    public static final String BUNDLE_TITLE = "TITLE";
    public static final String BUNDLE_MRC = "MRC";
    public static final String BUNDLE_CURRENT = "CURRENT";
    public static final String BUNDLE_TYPE = "TYPE";

    /**
     * Handed to the caller before any choice is made; it holds 0, the SimpleLongProperty default,
     * until a price is picked.
     */
    private SimpleLongProperty result = new SimpleLongProperty();

    private final String title;
    private final Long current;
    private final Long mrc;

    public MrcConflictResolutionActivity(StackPane parentPane, String title, Long current, Long mrc) {
        super(parentPane);
        this.current = current;
        this.mrc = mrc;
        this.title = title;
    }

    public static SimpleLongProperty showForResult(StackPane container, String title, Long current, Long mrc) {

        MrcConflictResolutionActivity activity =
                new MrcConflictResolutionActivity(
                        container, title, current, mrc
                );
        activity.performCreate();
        return activity.result;
    }

    @Override
    public void onShow() {
        super.onShow();

        Bundle bundle = new Bundle();

        bundle.putString(BUNDLE_TITLE, title);
        bundle.putLong(BUNDLE_CURRENT, current);
        bundle.putLong(BUNDLE_MRC, mrc);
        // The comparison unboxes both Longs, so a null current or mrc throws NullPointerException;
        // for example current 150 and mrc 120 give true.
        bundle.putBoolean(BUNDLE_TYPE, current > mrc);

        getFragmentManager().add(new MrcConflictResolutionDialog((Pane) findNodeById("content"))
                .putExtras(bundle)
        );

        watch(
            getBus()
                .<Long>toPlainValueObservable(MrcConflictResolutionActivity.SELECT_PRICE_EVENT)
                .subscribe(event -> result.setValue(event.getValue()))
        );
    }

    @Override
    protected String getLayoutXml() {
        return "scr_base";
    }

}

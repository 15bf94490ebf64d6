/*
 * Price choice dialog: two buttons show amounts that are read in kopecks from the bundle and
 * divided by 100 for display, and each button also keeps the raw Long as user data. Clicking
 * either button posts that Long on the bus as selectedPriceDialogEvent and finishes the activity,
 * while closeDialog(ActionEvent) finishes without posting anything.
 */
package ru.zalnera.cashregister.ui.controller.dialog;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;

public class MrcConflictResolutionController extends Controller {

    private static final String CURRENT_COST_FORMAT = "Прайс\n %.2f ₽";
    private static final String RANGE_COST_FORMAT = "МРЦ\n %.2f ₽";

    private static final String COST_TOO_LO = "Цена ниже максимальной розничной цены. Использовать цену из прайс-листа или максимальную розничную цену (МРЦ)?";
    private static final String COST_TOO_HI = "Цена выше максимальной розничной цены. Использовать цену из прайс-листа или максимальную розничную цену (МРЦ)?";

    @FXML
    private Button btnMin;

    @FXML
    private Button btnCurrent;

    @FXML
    private Label lblDescription;

    @FXML
    private Label lblRangeWarning;

    @Override
    public void onCreate(@NotNull Bundle bundle)
    {
        super.onCreate(bundle);
        lblDescription.setText(bundle.getString("TITLE"));

        // prices are stored in kopecks
        btnMin.setText(String.format(RANGE_COST_FORMAT, bundle.getLong("CURRENT").longValue() / 100.0));
        // User data holds the same bundle value as the button text, so the posted amount matches
        // what is shown; for example, 12345 is displayed as 123.45 and posted as 12345.
        btnMin.setUserData(bundle.getLong("CURRENT"));
        btnCurrent.setText(String.format(CURRENT_COST_FORMAT, bundle.getLong("MRC").longValue() / 100.0));
        btnCurrent.setUserData(bundle.getLong("MRC"));

        // TYPE true selects the below-MRC warning and false the above-MRC one.
        lblRangeWarning.setText((bundle.getBoolean("TYPE") ? COST_TOO_LO : COST_TOO_HI));
    }

    public void closeDialog(ActionEvent actionEvent)
    {
        closeDialog();
    }

    public void selectPrice(ActionEvent actionEvent)
    {
        // Shared by both price buttons; the event source must be a Button whose user data is a
        // Long.
        Object data = ((Button) actionEvent.getSource()).getUserData();
        getBus().post(new PlainValueEvent<>("selectedPriceDialogEvent", (Long) data));
        closeDialog();
    }

    private void closeDialog()
    {
        fragment.getActivity().finish();
    }

}

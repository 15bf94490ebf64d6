/*
 * Fills one row of the refund check list from the Document stored in the bundle under "DOCUMENT",
 * showing its number, total amount and short date-time. Clicking the row's container posts a
 * DocumentSelectEvent with that document on the bus. onDestroy releases the click listener.
 */
package ru.zalnera.cashregister.ui.controller.refund;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.commons.utils.DateUtils;
import ru.zalnera.cashregister.domain.util.OnClickListener;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.DocumentSelectEvent;

public class RefundCheckItemController extends Controller {

    @FXML private Label checkNum;
    @FXML private Label checkSum;
    @FXML private Label checkDate;
    @FXML private Node container;

    private OnClickListener onClickListener;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        Document document = (Document) bundle.getSerializable("DOCUMENT");
        populate(document);

        // The listener is kept in a field so onDestroy can release it; its lambda captures this
        // row's document.
        onClickListener = new OnClickListener(container, () -> getBus().post(new DocumentSelectEvent(document)));
    }

    private void populate(@NotNull Document document) {
        checkNum.setText("Чек №" + document.getDocumentNum());

        // The two boolean flags are passed to AmountUtils.format as they stand, and the resulting
        // text goes straight into the sum label.
        String sum = AmountUtils.format(document.getTotalAmount(), false, true);
        checkSum.setText(sum);

        String date = DateUtils.format(document.getDocDate(), DateUtils.DateFormat.SHORT_DATE_TIME_FORMAT);
        checkDate.setText(date);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before onCreate has assigned the listener.
        if(onClickListener != null) onClickListener.release();
    }
}

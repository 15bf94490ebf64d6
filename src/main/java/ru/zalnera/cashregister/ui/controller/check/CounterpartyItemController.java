/*
 * Shows one counterparty from the search results by name, INN and e-mail. A click on its root pane
 * posts a CounterpartyRemoteSelectEvent carrying that counterparty, which
 * CheckSendingSettingsController uses to fill its customer fields.
 */
package ru.zalnera.cashregister.ui.controller.check;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.CounterpartyRemote;
import ru.zalnera.cashregister.domain.util.OnClickListener;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.CounterpartyRemoteSelectEvent;

public class CounterpartyItemController extends Controller {

    @FXML
    private Label lblName;

    @FXML
    private Label lblInn;

    @FXML
    private Label lblEmail;

    @FXML
    private Pane root;

    private OnClickListener onClickListener;

    private CounterpartyRemote counterpartyRemote;

    @Override
    public void onCreate(@NotNull Bundle extras) {
        super.onCreate(extras);

        counterpartyRemote = (CounterpartyRemote) extras.getSerializable("ITEM");

        // Without an ITEM extra the labels stay as loaded and no click listener is created, which
        // onDestroy tolerates.
        if (counterpartyRemote == null) {
            return;
        }

        lblName.setText(counterpartyRemote.getName());
        lblInn.setText(counterpartyRemote.getInn());
        lblEmail.setText(counterpartyRemote.getEmail());

        onClickListener = new OnClickListener(root, () -> getBus().post(new CounterpartyRemoteSelectEvent(counterpartyRemote)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the click handler on the root pane only if one was created.
        if (onClickListener != null) {
            onClickListener.release();
        }
    }
}

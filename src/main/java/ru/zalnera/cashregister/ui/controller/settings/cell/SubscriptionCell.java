/*
 * Shows a subscription's name and a line saying whether it is still valid or has expired, followed
 * by its expiry date.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import org.joda.time.DateTime;
import org.joda.time.Days;

import ru.zalnera.cashregister.commons.repo.local.db.model.SubscriptionsEntity;
import ru.zalnera.cashregister.commons.utils.DateUtils;
import ru.zalnera.cashregister.ui.base.AbstractCell;

public class SubscriptionCell extends AbstractCell<SubscriptionsEntity> {

    public SubscriptionCell() {
        super("fxml/cell/SubscribtionDescriptionModeCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;
    @FXML
    private Label lblDescription;

    @Override
    protected Node updateItem(final SubscriptionsEntity item) {
        lblName.setText(item.getName());
        // expireDate holds epoch milliseconds as text and is parsed twice; a non-numeric or null
        // value throws NumberFormatException. daysBetween counts whole days and truncates toward
        // zero. So an expiry 10 hours ago gives 0 and still gets the valid prefix, while one 30
        // hours ago gives -1 and gets the expired prefix.
        lblDescription.setText(
                (Days.daysBetween(new DateTime(), new DateTime(Long.parseLong(item.getExpireDate()))).getDays() >= 0 ? "Действует до" : "Истекла") +
                        " " +
                        DateUtils.format(Long.parseLong(item.getExpireDate()), DateUtils.DateFormat.DAY_MONTH_YEAR)
        );
        return root;
    }
}

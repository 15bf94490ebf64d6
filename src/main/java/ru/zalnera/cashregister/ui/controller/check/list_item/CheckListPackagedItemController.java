/*
 * Controls a check-list row for packaged items, whose quantity is not stepped here. The quantity,
 * edit and remove clicks only post bus events: CheckItemEdit, a property EDIT and REMOVE. Plus is
 * disabled for barcoded alcohol items. A refresh-type property edit simply redraws the row on the
 * JavaFX thread.
 */
package ru.zalnera.cashregister.ui.controller.check.list_item;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.fxml.FXML;
import javafx.scene.Node;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.bus.event.CheckItemEdit;
import ru.zalnera.cashregister.ui.bus.event.CheckItemUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.PropertyEditEvent;

public class CheckListPackagedItemController extends CheckListItemController {

	@FXML
	private Node plusBtn;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		plusBtn.setDisable(checkItem.getAlcoBarcode() != null);

		watch(getBus().toObservable(PropertyEditEvent.class)
				.filter(PropertyEditEvent::isRefreshEvent)
				.observeOn(JavaFxScheduler.platform())
				.subscribe(event -> refresh(event.item)));
	}

	public void quantityClick() {
		getBus().post(new CheckItemEdit(checkItem));
	}

	public void editClick() {
		getBus().post(PropertyEditEvent.EDIT(checkItem));
	}

	public void removeClick() {
		// checkItem is posted as it is, without being marked disabled first.
		getBus().post(new CheckItemUpdateEvent(CheckItemUpdateEvent.UpdateType.REMOVE, checkItem));
	}
}

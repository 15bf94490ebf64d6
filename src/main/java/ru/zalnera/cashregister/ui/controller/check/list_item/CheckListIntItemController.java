/*
 * Drives a check-list row whose quantity changes in whole units. The plus and minus handlers
 * change the shared CheckItem in place, redraw the row through refresh and post an UPDATE
 * CheckItemUpdateEvent. initQuantityBtns runs after each refresh to set the plus, minus and remove
 * buttons from the current quantity. A refresh-type property edit redraws the row, then posts
 * REMOVE for the old item and CREATE for the new one.
 */
package ru.zalnera.cashregister.ui.controller.check.list_item;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.Node;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.bus.event.CheckItemEdit;
import ru.zalnera.cashregister.ui.bus.event.CheckItemUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.ItemSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.PropertyEditEvent;

public class CheckListIntItemController extends CheckListItemController {

	@FXML
	private Node plusBtn;

	@FXML
	private Node editBtn;

	@FXML
	private Node minusBtn;
	@FXML
	private Node removeBtn;

	@Override
	public void onCreate(@NotNull Bundle bundle) {
		// super.onCreate already calls refresh, which this class overrides, so checkItem is set
		// before initQuantityBtns reads it.
		super.onCreate(bundle);
		initQuantityBtns();

		// Only refresh-type edits are handled, and they are observed on the JavaFX thread so the
		// labels can be updated.
		watch(getBus().toObservable(PropertyEditEvent.class)
				.filter(PropertyEditEvent::isRefreshEvent)
				.observeOn(JavaFxScheduler.platform())
				.subscribe(event -> {
					refresh(event.item);
					// REMOVE comes before CREATE, so listeners drop the old entry before the
					// edited item is added as a new one.
					getBus().post(new CheckItemUpdateEvent(
							CheckItemUpdateEvent.UpdateType.REMOVE, event.oldItem
					));
					getBus().post(new CheckItemUpdateEvent(
							CheckItemUpdateEvent.UpdateType.CREATE, event.item
					));
				}));
	}

	@Override
	public void refresh(CheckItem checkItem) {
		super.refresh(checkItem);
		initQuantityBtns();
	}

	public void editClick() {
		if (checkItem.getAlcoBarcode() != null) return;//not-editable alco-item
		getBus().post(new CheckItemEdit(checkItem));
	}

	private void initQuantityBtns() {
		BigDecimal quantity = checkItem.getQuantity();

		// Plus is disabled for barcoded alcohol items or at the maximum (quantity 5 of max 5);
		// only minusClick enables it again.
		if (checkItem.getAlcoBarcode() != null || quantity.compareTo(checkItem.getMaxQuantity()) == 0) {
			plusBtn.setDisable(true);
		}

		// Quantity 1 or less shows remove in place of minus; quantity 2 shows minus.
		if (quantity.compareTo(BigDecimal.ONE) <= 0) {
			minusBtn.setVisible(false);
			removeBtn.setVisible(true);
		} else {
			minusBtn.setVisible(true);
			removeBtn.setVisible(false);
		}
	}

	public void plusClick() {
		final Item item = checkItem.getSku().getItem();
		// An alcohol item that is also EGAIS is not counted up here: the item is posted for
		// selection again and the quantity stays as it is.
		if (alcoItemsManager.isAlco(item) && alcoItemsManager.isEgais(item)) {
			getBus().post(new ItemSelectEvent(item));
		} else {
			// For example, 2 becomes 3; refresh reapplies initQuantityBtns before the checks below
			// run.
			final BigDecimal value = checkItem.getQuantity().add(new BigDecimal(1));
			checkItem.setQuantity(value);
			refresh(checkItem);
			getBus().post(new CheckItemUpdateEvent(CheckItemUpdateEvent.UpdateType.UPDATE, checkItem));
			if (value.compareTo(checkItem.getMaxQuantity()) == 0) {
				plusBtn.setDisable(true);
			} else if (value.compareTo(new BigDecimal(1)) > 0) {
				minusBtn.setVisible(true);
				removeBtn.setVisible(false);
			}
		}
	}

	public void editAttributeClick() {
		getBus().post(PropertyEditEvent.EDIT(checkItem));
	}

	public void minusClick() {
		BigDecimal value = checkItem.getQuantity();

		// Only counts above one are lowered (3 becomes 2, with an UPDATE); at 1 nothing changes
		// and the remove button handles the item.
		if (value.compareTo(new BigDecimal(1)) > 0) {
			value = value.subtract(new BigDecimal(1));
			checkItem.setQuantity(value);
			refresh(checkItem);
			getBus().post(new CheckItemUpdateEvent(CheckItemUpdateEvent.UpdateType.UPDATE, checkItem));
		}

		// Going below the maximum, as from 5 to 4 of max 5, enables plus again.
		if (value.compareTo(checkItem.getMaxQuantity()) < 0) {
			plusBtn.setDisable(false);
		}

		if (value.compareTo(new BigDecimal(1)) == 0) {
			minusBtn.setVisible(false);
			removeBtn.setVisible(true);
		}
	}

	public void removeClick() {
		// The item is marked disabled before REMOVE is posted, so listeners already see it
		// disabled.
		checkItem.setEnable(false);
		getBus().post(new CheckItemUpdateEvent(CheckItemUpdateEvent.UpdateType.REMOVE, checkItem));
	}
}

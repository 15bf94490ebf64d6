/*
 * Base controller for one check-list row. onCreate reads the CheckItem from the bundle, fills the
 * labels through refresh, and sets up a click handler on the container. The handler cancels any
 * SKU edit, posts CollapseAllCheckItemsEvent, then toggles this row between collapsed and
 * expanded. The collapsed flag holds the requested state and uiCollapsedState holds the state last
 * applied to the nodes. refreshCollapsedState, queued on the JavaFX thread, applies any difference
 * between the two. Subclasses use checkItem and alcoItemsManager, and override refresh to add
 * their button logic.
 */
package ru.zalnera.cashregister.ui.controller.check.list_item;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.cache.alco.AlcoItemsManager;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributePossibleValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuAttributeValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Attribute;
import ru.zalnera.cashregister.commons.repo.local.db.model.AttributePossibleValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuAttributeValue;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.local.prefs.model.SkuDetails;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.commons.utils.BigDecimalUtil;
import ru.zalnera.cashregister.domain.util.OnClickListener;
import ru.zalnera.cashregister.ui.activity.EditItemPropertiesActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.CancelSkuEditEvent;
import ru.zalnera.cashregister.ui.bus.event.CollapseAllCheckItemsEvent;
import ru.zalnera.cashregister.ui.bus.event.SkuEditEvent;

public abstract class CheckListItemController extends Controller {
	private static final Logger LOG = LoggerFactory.getLogger(CheckListItemController.class.getSimpleName());
	private static final boolean OPEN_SKU_DIALOG_ON_CONTAINER_CLICK = false;

	/**
	 * Bundle key under which onCreate expects the row's CheckItem.
	 */
	public static final String EXTRA_CHECK_ITEM = "EXTRA_CHECK_ITEM";

	final AlcoItemsManager alcoItemsManager = AlcoItemsManager.INSTANCE;

	@FXML
	public VBox mainContainer;

	@FXML
	public Label lblSkuDetails;

	@FXML
	public Label nameLabel;

	@FXML
	public Label uomLabel;

	@FXML
	public Label sumLabel;

	@FXML
	public Label skuLabel;

	@FXML
	public Separator separator;

	@FXML
	public HBox quantityBtns;

	@FXML
	public TextField quantityField;

	/**
	 * The row's current item, replaced by each non-null refresh; subclasses change its quantity in
	 * place.
	 */
	CheckItem checkItem;

	private OnClickListener onClickListener;

	/**
	 * Requested state, changed at once by collapse and expand.
	 */
	private boolean collapsed;
	/**
	 * State last applied to the nodes; it trails collapsed until the queued refreshCollapsedState
	 * runs.
	 */
	private boolean uiCollapsedState;


	@Override
	public void onCreate(@NotNull Bundle bundle) {
		super.onCreate(bundle);
		// Both start false, so the row starts expanded and refreshCollapsedState changes nothing
		// until collapse is called.
		collapsed = uiCollapsedState = false;
		refresh((CheckItem) bundle.getSerializable(EXTRA_CHECK_ITEM));
		// The click callback first cancels any SKU edit and asks every row to collapse, then flips
		// this row: a collapsed row expands and an expanded row collapses.
		onClickListener = new OnClickListener(mainContainer, true, () -> {
			hideSkuEditDialog();
			getBus().post(new CollapseAllCheckItemsEvent());

			if (collapsed) {
				// needToShowSkuDialog returns false, so expanding never opens the SKU dialog.
				if (needToShowSkuDialog()) {
					showSkuDialog();
				}
				expand();
			} else {
				collapse();
			}
		});
		// Key events whose code is SPACE or ENTER are consumed in the filter phase, before any
		// child of the container receives them.
		mainContainer.addEventFilter(KeyEvent.ANY, keyEvent -> {
			if (keyEvent.getCode() == KeyCode.SPACE || keyEvent.getCode() == KeyCode.ENTER) {
				keyEvent.consume();
			}
		});
	}

	private void hideSkuEditDialog() {
		if (null == getBus()) {
			return;
		}
		getBus().post(new CancelSkuEditEvent());
	}

	private void hideItemProperties() {
		EditItemPropertiesActivity.remove();
	}

	private void showSkuDialog() {
		final Sku currentSku = checkItem.getSku();
		final Item item = currentSku.getItem();
		final String alcoBarcode = checkItem.getAlcoBarcode();
		getBus().post(new SkuEditEvent(item, currentSku, alcoBarcode));
	}

	private boolean needToShowSkuDialog() {
		return false;
	}


	public void collapse() {
		if (!collapsed) {
			collapsed = true;
			// Only the flag changes here. The nodes change later on the FX thread, and a repeated
			// call with the same state queues nothing.
			Platform.runLater(this::refreshCollapsedState);
		}
	}

	public void expand() {
		if (collapsed) {
			collapsed = false;
			Platform.runLater(this::refreshCollapsedState);
		}
	}

	private void refreshCollapsedState() {
		// If collapse and then expand run before the queued task, collapsed is false again when
		// the task runs, it matches uiCollapsedState, and nothing is redrawn.
		if (uiCollapsedState == collapsed) return;

		uiCollapsedState = collapsed;
		if (uiCollapsedState) {
			// setManaged(false) takes a node out of layout so it uses no space; setVisible alone
			// would only hide it and leave a gap.
			quantityBtns.setManaged(false);
			quantityField.setManaged(false);
			uomLabel.setManaged(false);
			skuLabel.setManaged(false);

			separator.setManaged(true);

			quantityBtns.setVisible(false);
			quantityField.setVisible(false);
			uomLabel.setVisible(false);
			skuLabel.setVisible(false);

			separator.setVisible(true);

			// setAll replaces every style class on the container with this single one.
			mainContainer.getStyleClass().setAll("check-container-collapsed");

			// Collapsing a row also closes its SKU edit and item-properties views.
			hideSkuEditDialog();
			hideItemProperties();
		} else {
			quantityBtns.setManaged(true);
			quantityField.setManaged(true);
			uomLabel.setManaged(true);
			skuLabel.setManaged(true);

			separator.setManaged(false);

			quantityBtns.setVisible(true);
			quantityField.setVisible(true);
			uomLabel.setVisible(true);
			skuLabel.setVisible(true);

			separator.setVisible(false);

			mainContainer.getStyleClass().setAll("check-container-expanded");
		}
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void refresh(CheckItem checkItem) {
		// A null item is ignored, and the previous item and labels are kept.
		if (checkItem == null) return;
		this.checkItem = checkItem;
		refreshSkuDetails();
		refreshName();
		refreshUom();
		refreshSumValue();
		refreshQnt();
		refreshSku();
	}

	private void refreshSkuDetails() {
		// This step is skipped when lblSkuDetails was not injected. For empty text, the label's
		// height is forced to 0 and it is hidden, so it takes no room.
		if (lblSkuDetails != null) {
			final SkuDetails skuDetails = PreferencesHelperProvider.get().getSkuDetails();
			final String skuDetailsText = skuDetails.toDisplayString(checkItem.getItem());
			if (skuDetailsText.isEmpty()) {
				lblSkuDetails.setMinHeight(0d);
				lblSkuDetails.setMaxHeight(0d);
				lblSkuDetails.setVisible(false);
			} else {
				lblSkuDetails.setText(skuDetailsText);
			}
		}
	}

	private void refreshName() {
		nameLabel.setText(checkItem.getName());
	}

	private void refreshUom() {
		// A symbol such as "kg" is shown as "kg.".
		uomLabel.setText(checkItem.getUomSymbol() + ".");
	}

	private void refreshSumValue() {
		sumLabel.setText(AmountUtils.format(checkItem.getSum(), true, true));
	}

	private void refreshQnt() {
		quantityField.setText(BigDecimalUtil.toString(checkItem.getQuantity()));
	}

	private void refreshSku() {
		final Sku sku = checkItem.getSku();
		if (sku != null) {
			final List<String> attributes = prepareAttributes(sku);
			// The consignor label is inserted at index 0 after prepareAttributes has sorted the
			// list, so it always comes first.
			if (sku.isComitent()) {
				attributes.add(0, "Товар комитента");
			}
			final String attributesString = String.join(", ", attributes);
			skuLabel.setText(attributesString);
			skuLabel.setVisible(true);
		} else {
			skuLabel.setVisible(false);
		}
	}

	@NotNull
	private List<String> prepareAttributes(Sku sku) {
		final List<String> attributes = new ArrayList<>();
		final List<SkuAttributeValue> skuAttributeValues = SkuAttributeValuesDao.getInstance().forSku(sku);

		if (skuAttributeValues != null) {
			skuAttributeValues.forEach(attributeValue -> {
				final Attribute attribute = attributeValue.getAttribute();
				final AttributePossibleValue attributePossibleValue = attributeValue.getAttributePossibleValue();
				try {
					// The attribute and its possible value are reloaded from the database so their
					// names and values are filled. On SQLException the error is logged and the
					// entry is still formatted from the fields already loaded.
					AttributesDao.getInstance().refresh(attribute);
					AttributePossibleValuesDao.getInstance().refresh(attributePossibleValue);
				} catch (SQLException e) {
					LOG.error("Error on DB entity refresh", e);
				}
				// The linked possible value is used when present; otherwise the free attribute
				// value is used, giving entries such as "Size: M".
				attributes.add(String.format("%s: %s",
						attribute.getName(),
						attributePossibleValue != null ? attributePossibleValue.getValue() : attributeValue.getAttributeValue()));
			});

			// Entries are sorted as whole "name: value" strings, so the order follows the
			// attribute name first.
			Collections.sort(attributes);
		}
		return attributes;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onClickListener stays null if onCreate never ran, so it is released only when it exists.
		if (onClickListener != null) {
			onClickListener.release();
		}
	}
}

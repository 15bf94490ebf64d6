/*
 * Renders one catalog item tile with its name, its picture or an abbreviation, its price and unit,
 * and an optional SKU details line. Clicking the root looks up the item's category in the database
 * at that moment. It then posts an ItemSelectEvent whose flag tells whether that category's
 * data-matrix scan type is the permissive mode. onDestroy calls release on the click listener
 * created in onCreate.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import java.sql.SQLException;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.local.prefs.model.SkuDetails;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.domain.util.OnClickListener;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.ItemSelectEvent;
import ru.zalnera.cashregister.utils.PlainUtils;

public class CatalogItemController extends Controller {

    /**
     * The logger is named after the runtime class, so a subclass logs under its own name.
     */
    private final Logger LOG = LoggerFactory.getLogger(this.getClass());
    @FXML
    private Label lblSkuDetails;
    @FXML
    private Label lblDescription;
    @FXML
    private ImageView ivPicture;
    @FXML
    private Label lblAlterText;
    @FXML
    private Label lblMeasure;
    @FXML
    private Label lblPrice;
    @FXML
    private Pane root;

    private OnClickListener onClickListener;
    private Item item;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        item = (Item) bundle.getSerializable("ITEM");
        if (item == null) return;

        lblDescription.setText(item.getName());

        // The picture view is optional in the layout. A blank icon link hides it and shows the
        // abbreviation label instead; otherwise the image is loaded in the background (second
        // argument true), so the tile appears before the picture arrives.
        if (ivPicture != null) {
            if (PlainUtils.isBlank(item.getIconLink())) {
                ivPicture.setVisible(false);
                lblAlterText.setVisible(true);
                lblAlterText.setText(PlainUtils.getAbbreviation(item.getName()));
            } else {
                Image image = new Image(item.getIconLink(), true);
                ivPicture.setImage(image);
            }
        }

        Price price = item.getCurrentPrice();
        if (price != null) {
            // The measure label is filled only for units other than the one compared here, e.g. "1
            // kg" for a kilogram unit. Without a current price, both labels keep their layout
            // text.
            if (!"Штука".equals(price.getUom())) lblMeasure.setText("1 " + price.getUom());
            lblPrice.setText(AmountUtils.format(price.getPriceForOneUom()));
        }

        if (lblSkuDetails != null) {
            // The display string comes from preferences. When it is empty, the label gets zero
            // minimum and maximum height as well as being hidden, so it takes no vertical space in
            // the tile.
            SkuDetails skuDetails = PreferencesHelperProvider.get().getSkuDetails();
            String displaySkuString = skuDetails.toDisplayString(item);
            if (displaySkuString.isEmpty()) {
                lblSkuDetails.setMinHeight(0);
                lblSkuDetails.setMaxHeight(0);
                lblSkuDetails.setVisible(false);
            } else {
                lblSkuDetails.setText(displaySkuString);
            }
        }

        onClickListener = new OnClickListener(
                root,
                () -> {
                    // The category is refreshed at click time, not at creation, so the flag
                    // reflects the stored scan type at the moment of selection.
                    Category category = getProductCategory(item);

                    // The flag is true only when a category exists, the refresh succeeds, and its
                    // scan type equals PERMISSIVE_MODE ignoring case; every other case posts
                    // false.
                    getBus().post(new ItemSelectEvent(item, category != null && Category.ScanDatamatrixType.PERMISSIVE_MODE.name().equalsIgnoreCase(category.getScanDataMatrixType())));
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onClickListener != null) {
            onClickListener.release();
        }
    }

    /**
     * Returns null both when the item has no category and when the refresh throws SQLException,
     * which is logged; the caller treats both cases as non-permissive.
     */
    private Category getProductCategory(Item product) {
        Category category = product.getCategory();
        if (category == null) {
            return null;
        }
        try {
            CategoriesDao.getInstance().refresh(category);
        } catch (SQLException e) {
            LOG.error("Failed to refresh category", e);
            return null;
        }
        return category;
    }
}

/*
 * Lets the user narrow an item's SKUs down to one by picking a value for each attribute, then
 * publishes the chosen SKU through an observable property. onCreate reads the item and an optional
 * current SKU from the bundle and loads the item's SKUs. From those SKUs it builds one
 * AttributeViewModel per distinct attribute name, holding the distinct values found across them,
 * plus a synthetic owner attribute when the SKUs differ in isComitent. Each attribute becomes a
 * read-only field in the left list; clicking one fills the right list with its values, and
 * clicking a value records the selection. addToCheck then matches the selections against each
 * SKU's stored attribute values and sets the first match on the property.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import io.reactivex.Observable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributePossibleValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuAttributeValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Attribute;
import ru.zalnera.cashregister.commons.repo.local.db.model.AttributePossibleValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuAttributeValue;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.widget.controls.textFields.CustomTextField;
import ru.zalnera.cashregister.ui.widget.controls.textFields.SettingsTextField;

/**
 * <p>Controller for fragment that lets select {@link Sku} using it's parameters.</p>
 */
public class SkuInputFragController extends Controller {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Bundle key for the Item whose SKUs are offered; onCreate casts the value to Item and uses it
     * to load skuList and fill the header.
     */
    public static final String EXTRA_ITEM = "ru.zalnera.cashregister.item";
    /**
     * Bundle key for an already chosen Sku, which may be absent; when present, its owner flag and
     * attribute values become the initial selections.
     */
    public static final String EXTRA_CURRENT_SKU = "ru.zalnera.cashregister.current_sku";

    @FXML
    private VBox attributes;

    @FXML
    private ScrollPane attributesContainer;

    @FXML
    private VBox attributeValues;

    @FXML
    private ScrollPane valuesContainer;

    @FXML
    private Label itemName;

    @FXML
    private ImageView itemPic;

    @FXML
    private Button btAddToCheck;

    /**
     * Holds the up/down scroll buttons for the attribute list; they are shown only while the
     * attribute VBox is taller than its ScrollPane.
     */
    @FXML
    private VBox attributesScrollButtons;

    @FXML
    private VBox valuesScrollButtons;

    private Item item;
    private Sku currentSku;

    /**
     * All SKUs of the item, loaded once in onCreate; both the value lists and the final search in
     * addToCheck are built from it.
     */
    private List<Sku> skuList;

    private SkuAttributeValuesDao attrValuesDao;
    private AttributesDao attrsDao;
    private AttributePossibleValuesDao attrPossibleValuesDao;
    private SkuDao skuDao;

    /**
     * One entry per attribute name, created in prepareData and sorted by name in showAttributes,
     * so the on-screen order follows this list.
     */
    private List<AttributeViewModel> attributeViewModels;

    /**
     * Carries the result; callers that obtain it through subscribeToResult see each SkuInputEvent
     * set here.
     */
    private ObjectProperty<SkuInputEvent> property;

    /**
     * True when the item's SKUs include both owner states, which is exactly when the synthetic
     * owner attribute exists and addToCheck filters by owner.
     */
    private boolean ownerChoiceNeeded;

    /**
     * DAOs come from their shared instances here, before any FXML work, so onCreate can use them
     * at once.
     */
    public SkuInputFragController() {
        attrValuesDao = SkuAttributeValuesDao.getInstance();
        attrsDao = AttributesDao.getInstance();
        attrPossibleValuesDao = AttributePossibleValuesDao.getInstance();
        skuDao = SkuDao.getInstance();

        property = new SimpleObjectProperty<>();
    }

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        item = (Item) bundle.getSerializable(EXTRA_ITEM);
        currentSku = (Sku) bundle.getSerializable(EXTRA_CURRENT_SKU);

        // Must run before prepareData, which iterates skuList.
        skuList = skuDao.forItem(item);

        // Toggles the scroll buttons whenever the content height changes; a container 300 high
        // holding a 450-high list shows them, and a 250-high list hides them.
        attributes.heightProperty().addListener((observable, oldValue, newValue) -> {
            final double contHeight = attributesContainer.getHeight();
            attributesScrollButtons.setVisible(contHeight < newValue.doubleValue());
        });

        attributeValues.heightProperty().addListener((observable, oldValue, newValue) -> {
            final double contHeight = valuesContainer.getHeight();
            valuesScrollButtons.setVisible(contHeight < newValue.doubleValue());
        });

        // The order matters: prepareData creates attributeViewModels, showAttributes sorts them
        // and turns them into fields, and selectFirstAttribute needs those fields to exist.
        showItemInfo();
        prepareData();
        showAttributes();
        selectFirstAttribute();
    }

    /**
     * Opens the value list for the first attribute by firing a synthetic primary click on its
     * field, which runs the same handler as a real click; nothing happens when the item has no
     * attributes.
     */
    private void selectFirstAttribute() {
        if (!attributes.getChildren().isEmpty()) {
            Node node = attributes.getChildren().get(0);
            Bounds boundsInLocal = node.getBoundsInLocal();
            Bounds boundsInScene = node.localToScene(boundsInLocal);

            // Coordinates are half the node's width and height; a field 200 wide and 40 high gets
            // (100, 20).
            double sceneX = (boundsInScene.getMaxX() - boundsInScene.getMinX()) / 2;
            double sceneY = (boundsInScene.getMaxY() - boundsInScene.getMinY()) / 2;

            node.fireEvent(new MouseEvent(null,
                                               node,
                                               MouseEvent.MOUSE_CLICKED,
                                               sceneX,
                                               sceneY,
                                               sceneX,
                                               sceneY,
                                               MouseButton.PRIMARY,
                                               1,
                                               false,
                                               false,
                                               false,
                                               false,
                                               false,
                                               false,
                                               false,
                                               false,
                                               false,
                                               false,
                                               null));
        }
    }

    /**
     * Loads the icon in the background when the item has a link; otherwise the image is hidden and
     * unmanaged so it takes no layout space.
     */
    private void showItemInfo() {
        String iconLink = item.getIconLink();
        if (iconLink != null) {
            itemPic.setImage(new Image(iconLink, true));
            itemPic.setVisible(true);
            itemPic.setManaged(true);
        } else {
            itemPic.setVisible(false);
            itemPic.setManaged(false);
        }
        itemName.setText(item.getName());
    }

    private void showAttributes() {
        // Maps the current SKU's attributes to their values; because both view models compare by
        // text alone, these freshly built keys find the matching entries of attributeViewModels
        // below.
        Map<AttributeViewModel, AttributeValueViewModel> currentValues = new HashMap<>();
        if (currentSku != null) {
            // The owner entry uses the same name as the synthetic attribute built in prepareData,
            // so it preselects the matching owner value.
            if (currentSku.isComitent()) {
                currentValues.put(new AttributeViewModel("Принадлежность", null, false),
                                  new AttributeValueViewModel("Комитента", null));
            } else {
                currentValues.put(new AttributeViewModel("Принадлежность", null, false),
                                  new AttributeValueViewModel("Свой", null));
            }
            List<SkuAttributeValue> skuAttributeValues = attrValuesDao.forSku(currentSku);
            skuAttributeValues.forEach(skuAttributeValue -> {
                Attribute attribute = skuAttributeValue.getAttribute();
                try {
                    // A failed refresh is only logged, and the view model is still built from
                    // whatever the entity already holds.
                    attrsDao.refresh(attribute);
                } catch (SQLException e) {
                    LOG.error("Can't refresh DB entity", e);
                }
                AttributeViewModel viewModel = new AttributeViewModel(attribute.getName(), attribute, false);
                AttributePossibleValue possibleValue = skuAttributeValue.getAttributePossibleValue();
                AttributeValueViewModel valueViewModel;
                // A value tied to a predefined possible value shows that value's text; otherwise
                // the free-text value stored on the SKU is shown.
                if (possibleValue != null) {
                    try {
                        attrPossibleValuesDao.refresh(possibleValue);
                    } catch (SQLException e) {
                        LOG.error("Can't refresh DB entity", e);
                    }
                    valueViewModel = new AttributeValueViewModel(possibleValue.getValue(), possibleValue);
                } else {
                    valueViewModel = new AttributeValueViewModel(skuAttributeValue.getAttributeValue(), null);
                }
                currentValues.put(viewModel, valueViewModel);
            });
        }

        // Sorting by name fixes the order of the fields, so the first field, the one opened by
        // selectFirstAttribute, is the alphabetically first attribute.
        attributeViewModels.sort(Comparator.comparing(viewModel -> viewModel.text));
        attributeViewModels.forEach(attributeViewModel -> {
            SettingsTextField dropDown = new SettingsTextField();
            dropDown.setDescription(attributeViewModel.text);
            // Preselects the value when the current SKU had one for this attribute; the field text
            // set here is what updateButtonState later checks.
            AttributeValueViewModel value = currentValues.get(attributeViewModel);
            if (value != null) {
                dropDown.setText(value.text);
                attributeViewModel.selectValue(value);
            }
            dropDown.setEditable(false);
            dropDown.setStyle("-fx-cursor: default;");
            dropDown.setShowKeyboardButton(false);
            dropDown.setMinWidth(200);
            // The click passes the field's current text so the value list can focus the entry
            // already chosen.
            dropDown.setOnMouseClicked(event -> showAttributeValues(attributeViewModel, dropDown.getText()));
            attributes.getChildren().add(dropDown);
        });
    }

    /**
     * Builds attributeViewModels from every attribute value of every SKU; a value repeated across
     * SKUs is kept once, because addValue skips a value whose text is already present.
     */
    private void prepareData() {
        attributeViewModels = new ArrayList<>();

        // Owner attribute view model
        watch(Observable.fromIterable(skuList)
                        .distinct(Sku::isComitent)
                        .toList()
                        .subscribe(skus -> {
                            // fromIterable emits on the subscribing thread, so this runs to
                            // completion inside watch and the owner attribute is added before any
                            // real attribute; more than one distinct isComitent value means both
                            // owner states occur.
                            ownerChoiceNeeded = skus.size() > 1;
                            if (ownerChoiceNeeded) {
                                AttributeViewModel attribute = new AttributeViewModel("Принадлежность",
                                                                                      null,
                                                                                      true);
                                attribute.addValue(new AttributeValueViewModel("Свой", null));
                                attribute.addValue(new AttributeValueViewModel("Комитента", null));
                                attributeViewModels.add(attribute);
                            }
                        })
        );

        // Values are grouped by attribute name rather than by attribute id, so two attributes with
        // the same name share one list.
        skuList.forEach(sku -> {
            List<SkuAttributeValue> skuAttributeValues = attrValuesDao.forSku(sku);
            skuAttributeValues.forEach(skuAttributeValue -> {
                Attribute attribute = skuAttributeValue.getAttribute();
                AttributePossibleValue attributePossibleValue = skuAttributeValue.getAttributePossibleValue();
                try {
                    attrsDao.refresh(attribute);
                    attrPossibleValuesDao.refresh(attributePossibleValue);
                } catch (SQLException e) {
                    LOG.error("Can't refresh entity", e);
                }
                String attributeValue;
                // The display text also decides equality, so a possible value and a free-text
                // value with the same text count as one value.
                if (attributePossibleValue != null) {
                    attributeValue = attributePossibleValue.getValue();
                } else {
                    attributeValue = skuAttributeValue.getAttributeValue();
                }
                AttributeValueViewModel valueViewModel = new AttributeValueViewModel(attributeValue, attributePossibleValue);
                // The name lookup ignores case; when no entry matches, the name starts a new
                // non-synthetic view model.
                Optional<AttributeViewModel> optional = attributeViewModels.stream()
                                                                           .filter(attributeViewModel -> attributeViewModel.text
                                                                                   .equalsIgnoreCase(attribute.getName()))
                                                                           .<AttributeViewModel>findFirst();
                if (optional.isPresent()) {
                    optional.get().addValue(valueViewModel);
                } else {
                    AttributeViewModel attributeViewModel = new AttributeViewModel(attribute.getName(),
                                                                                   attribute,
                                                                                   false);
                    attributeViewModel.addValue(valueViewModel);
                    attributeViewModels.add(attributeViewModel);
                }
            });
        });
    }

    /**
     * Rebuilds the right-hand list for one attribute: old entries are removed and the values are
     * sorted by text in place. Each value then gets a click handler that records it and re-checks
     * the add button.
     */
    private void showAttributeValues(AttributeViewModel attribute, String currentValue) {
        attributeValues.getChildren().clear();
        attribute.values.sort(Comparator.comparing(value -> value.text));
        attribute.values.forEach(value -> {
            SettingsTextField item = new SettingsTextField();
            item.setText(value.text);
            item.setStyle("-fx-cursor: default;");
            item.setMinWidth(200);
            item.setShowKeyboardButton(false);
            item.setEditable(false);
            item.setOnMouseClicked(event -> {
                setAttributeValue(attribute, value);
                updateButtonState();
            });
            // Compares with the field text, so the entry already chosen for this attribute
            // receives focus.
            if (value.text.equals(currentValue)) {
                item.requestFocus();
            }
            attributeValues.getChildren().add(item);
        });
    }

    /**
     * Enables the add button once every attribute field has non-empty text; with three fields
     * reading "M", "" and "Red", the button is left as it is.
     */
    private void updateButtonState() {
        boolean allAttributesSelected = true;
        for (Node node : attributes.getChildren()) {
            if (node instanceof SettingsTextField) {
                SettingsTextField tf = (SettingsTextField) node;
                if (tf.getText() == null || tf.getText().isEmpty()) {
                    allAttributesSelected = false;
                }
            }
        }
        if (allAttributesSelected) {
            btAddToCheck.setDisable(false);
        }
    }

    /**
     * Marks the value selected in the model and copies its text into the matching attribute field,
     * which is what updateButtonState reads.
     */
    private void setAttributeValue(AttributeViewModel attribute, AttributeValueViewModel value) {
        attribute.selectValue(value);
        SettingsTextField picker = findAttributePicker(attribute);
        if (picker != null) {
            picker.setText(value.text);
        }
    }

    /**
     * Finds the attribute field by its description, the attribute name set in showAttributes;
     * returns null when none matches.
     */
    private SettingsTextField findAttributePicker(AttributeViewModel attribute) {
        for (Node node : attributes.getChildren()) {
            if (node instanceof CustomTextField) {
                SettingsTextField tf = (SettingsTextField) node;
                if (tf.getDescription().equals(attribute.text)) {
                    return (SettingsTextField) node;
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gathers the selections and narrows the SKUs by owner if needed. It then tests each SKU's
     * attribute values against every picked value and publishes the first SKU that passes.
     */
    public void addToCheck() {
        boolean isComitent = false;
        Map<AttributeViewModel, AttributeValueViewModel> pickedValues = new HashMap<>();
        for (AttributeViewModel vm : attributeViewModels) {
            // Real attributes add their selected value to pickedValues; the synthetic owner
            // attribute only sets isComitent, which stays false when no owner value is selected.
            if (!vm.isSynthetic) {
                vm.values.forEach(v -> {
                    if (v.isSelected) {
                        pickedValues.put(vm, v);
                    }
                });
            } else {
                for (AttributeValueViewModel v : vm.values) {
                    if (v.isSelected) {
                        if (v.text.equalsIgnoreCase("Свой")) {
                            isComitent = false;
                        } else if (v.text.equalsIgnoreCase("Комитента")) {
                            isComitent = true;
                        }
                    }
                }
            }
        }

        final List<Sku> skuSearchList;

        // Without an owner choice, all SKUs share one owner state, so the whole list is searched.
        if (ownerChoiceNeeded) {
            boolean finalIsComitent = isComitent;
            skuSearchList = skuList.stream()
                                 .filter(sku -> sku.isComitent() == finalIsComitent)
                                 .collect(Collectors.toList());
        } else {
            skuSearchList = skuList;
        }

        for (Sku sku : skuSearchList) {
            List<SkuAttributeValue> skuAttributeValues = attrValuesDao.forSku(sku);
            // A SKU passes unless some picked attribute is present on it with a different value; a
            // picked attribute that the SKU lacks does not exclude it.
            boolean match = true;
            for (Map.Entry<AttributeViewModel, AttributeValueViewModel> entry : pickedValues.entrySet()) {
                for (SkuAttributeValue skuAttributeValue : skuAttributeValues) {
                    // Attributes are matched by id here, although the view models were grouped by
                    // name.
                    if (skuAttributeValue.getAttribute().getId().equals(entry.getKey().attribute.getId())) {
                        AttributePossibleValue possibleValue = skuAttributeValue.getAttributePossibleValue();
                        if (possibleValue != null) {
                            try {
                                attrPossibleValuesDao.refresh(possibleValue);
                            } catch (SQLException e) {
                                LOG.error("Can't refresh DB entity", e);
                            }
                            // Predefined values compare by id: a picked possible value with id 7
                            // matches a SKU whose stored possible value also has id 7. Free-text
                            // values compare by exact text.
                            if (!possibleValue.getId().equals(entry.getValue().value.getId())) {
                                match = false;
                            }
                        } else if (!(entry.getValue().text.equals(skuAttributeValue.getAttributeValue()))) {
                            match = false;
                        }
                    }
                }
            }
            if (match) {
                LOG.debug("Picked SKU {}", sku);
                property.set(new SkuInputEvent(sku));
                // Stops at the first match, so when several SKUs fit the selections, the earliest
                // in skuSearchList wins.
                break;
            }
        }
        property.set(new SkuInputEvent(null));
        LOG.debug(pickedValues.toString());
    }

    /**
     * Returns the property itself, so callers add listeners to it to receive results.
     */
    public ObjectProperty<SkuInputEvent> subscribeToResult() {
        return property;
    }

    /**
     * Sets an event whose sku is null.
     */
    public void closeSkuInput() {
        property.set(new SkuInputEvent(null));
    }

    /**
     * Moves the attribute list by a fixed step of 5 in ScrollPane vvalue units; the three methods
     * below do the same for the other direction and for the value list.
     */
    public void scrollAttributesUp() {
        attributesContainer.setVvalue(attributesContainer.getVvalue() - 5);
    }

    public void scrollAttributesDown() {
        attributesContainer.setVvalue(attributesContainer.getVvalue() + 5);
    }

    public void scrollValuesUp() {
        valuesContainer.setVvalue(valuesContainer.getVvalue() - 5);
    }

    public void scrollValuesDown() {
        valuesContainer.setVvalue(valuesContainer.getVvalue() + 5);
    }

    /**
     * Display name of one attribute, its underlying Attribute (null for the synthetic owner
     * attribute), its distinct values and whether it is synthetic.
     */
    private class AttributeViewModel {
        final String text;
        final Attribute attribute;
        final List<AttributeValueViewModel> values;
        final boolean isSynthetic;

        AttributeViewModel(String text, Attribute attribute, boolean isSynthetic) {
            this.text = text;
            this.attribute = attribute;
            values = new ArrayList<>();
            this.isSynthetic = isSynthetic;
        }

        /**
         * Relies on equals by text, so duplicates are dropped: a list holding "M" ignores another
         * "M" but keeps "m".
         */
        void addValue(AttributeValueViewModel value) {
            if (!values.contains(value)) {
                values.add(value);
            }
        }

        /**
         * Selection is exclusive: every value whose text equals the chosen one, ignoring case, is
         * marked, and all others are cleared.
         */
        void selectValue(AttributeValueViewModel value) {
            values.forEach(v -> v.isSelected = v.text.equalsIgnoreCase(value.text));
        }

        /**
         * Identity is the name alone, which lets the map lookups in showAttributes and addToCheck
         * work with separately built instances.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AttributeViewModel that = (AttributeViewModel) o;
            return Objects.equals(text, that.text);
        }

        @Override
        public int hashCode() {
            return Objects.hash(text);
        }
    }

    /**
     * One selectable value: its display text, the predefined possible value it came from (or null
     * for free text), and a flag changed through selectValue.
     */
    private class AttributeValueViewModel {
        final String text;
        final AttributePossibleValue value;
        boolean isSelected;

        AttributeValueViewModel(String text, AttributePossibleValue value) {
            this.text = text;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AttributeValueViewModel that = (AttributeValueViewModel) o;
            return Objects.equals(text, that.text);
        }

        @Override
        public int hashCode() {
            return Objects.hash(text);
        }
    }

    /**
     * Result of the picker; sku is null when closeSkuInput sets it.
     */
    public class SkuInputEvent {
        public final Sku sku;

        SkuInputEvent(Sku sku) {
            this.sku = sku;
        }
    }
}

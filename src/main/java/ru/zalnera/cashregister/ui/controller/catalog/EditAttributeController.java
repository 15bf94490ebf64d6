/*
 * Lists the alternative values for one attribute of a check item, so the current choice can be
 * changed. The bundle's "SKU" entry picks the mode. A SkuAttributeValue collects the values of
 * same-item SKUs that differ from the current SKU only in that attribute; an item-type or
 * settlement-type enum lists all of its constants. Each entry becomes a ViewModel whose first
 * argument is 1 for the current value and 0 otherwise, wrapping a CheckItemSkuAttribute for the
 * check item. closeEditor posts the shared close event.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuAttributeValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Attribute;
import ru.zalnera.cashregister.commons.repo.local.db.model.AttributePossibleValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.DbModel;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuAttributeValue;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterItemType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterSettlementsType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.AttributeSelectEvent;
import ru.zalnera.cashregister.ui.widget.list.ListView;
import ru.zalnera.cashregister.ui.widget.list.adapters.AttributeValueListAdapter;
import ru.zalnera.cashregister.ui.widget.list.managers.LinearLayoutManager;
import ru.zalnera.cashregister.ui.widget.list.vm.ViewModel;

public class EditAttributeController extends Controller {
    private static final Logger LOG = LoggerFactory.getLogger(EditAttributeController.class);

    @FXML
    private Label           itemName;
    @FXML
    private ListView        attributes;

    private Serializable current;
    private CheckItem item;
    /**
     * The adapter is filled in onCreate before it is attached to the list and the list is
     * notified.
     */
    final AttributeValueListAdapter adapter = new AttributeValueListAdapter();

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        current = bundle.getSerializable("SKU");
        item = (CheckItem) bundle.getSerializable("ITEM");

        // The layout manager is set before the adapter is attached.
        attributes.setLayoutManager(new LinearLayoutManager(getFragmentManager()));

        // A value that is neither a SkuAttributeValue nor an Enum adds nothing, leaving an empty
        // list with only the layout's title text.
        if (current instanceof SkuAttributeValue) {
            SkuAttributeValue value = (SkuAttributeValue) current;
            createItemList(value, item.getSku()).stream().forEach(adapter::add);
        }
        if (current instanceof Enum) {
            createItemList((Enum) current).stream().forEach(adapter::add);
        }
        attributes.setAdapter(adapter);
        attributes.notifyItemsChanged();
    }

    /**
     * Marks the constant identical to the current one. For example, if the current value is the
     * second of three constants, the view models get 0, 1, 0. Any other enum type yields null.
     */
    private Collection<ViewModel> createItemList(Enum current) {
        if (current instanceof CashRegisterItemType) {
            itemName.setText("Предмет продажи");
            return Arrays.stream(CashRegisterItemType.values())
                    .map( i -> new ViewModel(
                                    current == i ? 1 : 0,
                                    new ItemPropertiesController.CheckItemSkuAttribute(item, i)
                            )
                    )
                    .collect(Collectors.toList());
        }
        if (current instanceof CashRegisterSettlementsType) {
            itemName.setText("Тип платежа");
            return Arrays.stream(CashRegisterSettlementsType.values())
                    .map( i -> new ViewModel(
                            current == i ? 1 : 0,
                            new ItemPropertiesController.CheckItemSkuAttribute(item, i)
                            )
                    )
                    .collect(Collectors.toList());
        }
        return null;
    }

    /**
     * Returns the candidate's value for the menu attribute when every other attribute matches the
     * current SKU one to one by possible value; otherwise returns null. Example with menu
     * attribute colour: current {colour=red, size=M} and candidate {colour=blue, size=M} returns
     * the blue value. A candidate {colour=blue, size=L} returns null, and so does a candidate
     * without colour, since the result then stays null.
     */
    private SkuAttributeValue checkSkuAttributeMatch(Attribute menuAttribute, List<SkuAttributeValue> currentValues, List<SkuAttributeValue> candidateValues) {
        // Differing counts fail at once, so an extra or missing attribute on the candidate is
        // rejected before any comparison.
        if (currentValues.size() != candidateValues.size()) return null;
        HashMap<Attribute, SkuAttributeValue> map = new HashMap<>(currentValues.size());
        for (SkuAttributeValue currentValue : currentValues) {
            // The menu attribute is left out, so only the remaining attributes have to agree.
            if (currentValue.getAttribute().equals(menuAttribute)) continue;
            map.put(currentValue.getAttribute(), currentValue);
        }
        SkuAttributeValue result = null;
        for (SkuAttributeValue candidateValue : candidateValues) {
            if (candidateValue.getAttribute().equals(menuAttribute)) {
                result = candidateValue;
                continue;
            }
            // Removing each match means every current attribute can be used at most once; entries
            // still left afterwards are attributes the candidate lacks.
            SkuAttributeValue currentValue = map.remove(candidateValue.getAttribute());
            if (currentValue == null) return null;
            // Only linked possible values are compared, via Objects.equals, so two values with no
            // linked possible value count as equal whatever their free-form text.
            if (! Objects.equals(currentValue.getAttributePossibleValue(), candidateValue.getAttributePossibleValue())) return null;
        }

        if (!map.isEmpty()) return null;

        return result;
    }

    private Collection<ViewModel> createItemList(SkuAttributeValue value, Sku currentSku) {

        // Keyed by server id, so candidates resolving to the same server id collapse into one
        // entry, with the last one kept. Because HashMap order is unspecified, the list order is
        // not tied to the SKU order.
        HashMap<String, DbModel> values = new HashMap<>();
        Attribute menuAttribute = value.getAttribute();
        itemName.setText(menuAttribute.getName());

        List<SkuAttributeValue> currentAttributeValues = SkuAttributeValuesDao.getInstance().forSku(currentSku);
        List<Sku> itemSkuList = SkuDao.getInstance().forItem(item.getItem());
        for (Sku skuCandidate : itemSkuList) {
            List<SkuAttributeValue> candidateAttributeValues = SkuAttributeValuesDao.getInstance().forSku(skuCandidate);
            SkuAttributeValue approvedCandidate = checkSkuAttributeMatch(
                    menuAttribute, currentAttributeValues, candidateAttributeValues);
            if (approvedCandidate != null) {
                values.put(approvedCandidate.getServerId(), approvedCandidate);
            }
        }

        return values.values().stream().map(
                i -> {
                    boolean b;
                    // Everything put into the map is a SkuAttributeValue, so the else branch
                    // handles those entries. It compares free-form text when the entry has some,
                    // and otherwise compares the ids of the linked possible values.
                    if (i instanceof AttributePossibleValue) {
                        b = value.getAttributePossibleValue().equals(i);
                    } else {
                        SkuAttributeValue current = (SkuAttributeValue) i;
                        if (current.getAttributeValue() != null) {
                            b = value.getAttributeValue().equals(current.getAttributeValue());
                        } else {
                            b = value.getAttributePossibleValue().getId().equals(current.getAttributePossibleValue().getId());
                        }
                    }

                    return new ViewModel(b ? 1 : 0,
                            new ItemPropertiesController.CheckItemSkuAttribute(item, i));
                }
        ).collect(Collectors.toList());
    }

    /**
     * Posts the shared CLOSE_EVENT constant; the action event itself is not used.
     */
    public void closeEditor(ActionEvent actionEvent) {
        getBus().post(AttributeSelectEvent.CLOSE_EVENT);
    }
}

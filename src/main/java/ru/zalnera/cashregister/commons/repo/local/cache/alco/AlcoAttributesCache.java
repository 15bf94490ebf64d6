/*
 * In-memory lookup of item ids that carry alcohol attributes. Two sets flag items as alcohol or
 * EGAIS items, and two maps give each item's alcohol type and percentage as raw strings.
 * AlcoItemsManager fills a new instance and then replaces the old one whole.
 */
package ru.zalnera.cashregister.commons.repo.local.cache.alco;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AlcoAttributesCache {

    private Set<String> alcoItems = new HashSet<>();
    private Set<String> egaisItems = new HashSet<>();
    private Map<String, String> itemsAlcoTypes = new HashMap<>();
    private Map<String, String> itemsAlcoPercentage = new HashMap<>();

    public AlcoAttributesCache() {
    }

    public void addAlcoItem(String itemId) {
        alcoItems.add(itemId);
    }

    public boolean isAlcoItem(String itemId) {
        return alcoItems.contains(itemId);
    }

    public void addEgaisItem(String itemId) {
        egaisItems.add(itemId);
    }

    public boolean isEgaisItem(String itemId) {
        return egaisItems.contains(itemId);
    }

    public void addAlcoType(String itemId, String alcoType) {
        itemsAlcoTypes.put(itemId, alcoType);
    }

    /**
     * Returns null for an item with no recorded type; adding again for the same item keeps the
     * last value.
     */
    public String getAlcoType(String itemId) {
        return itemsAlcoTypes.get(itemId);
    }

    public void addAlocPercentage(String itemId, String percentage) {
        itemsAlcoPercentage.put(itemId, percentage);
    }

    public String getAlcoPercentage(String itemId) {
        return itemsAlcoPercentage.get(itemId);
    }

    public void clear() {
        alcoItems.clear();
        egaisItems.clear();
        itemsAlcoTypes.clear();
        itemsAlcoPercentage.clear();
    }

    /**
     * True only when all four collections are empty; a single percentage entry, for example, makes
     * it false.
     */
    boolean isCacheIsEmpty() {
        return alcoItems.size() == 0
               && egaisItems.size() == 0
               && itemsAlcoTypes.size() == 0
               && itemsAlcoPercentage.size() == 0;
    }
}

/*
 * Pulls catalogue items from the server page by page and mirrors them into the local database. For
 * each page the remote items are turned into local items, SKUs, SKU attribute values, barcodes,
 * SKU-barcode links and item attribute values. For items already stored, all their current child
 * rows are gathered first so they can be deleted and replaced. Each page is written on the
 * database scheduler before the next page is requested. After the last page the newest server
 * timestamp seen becomes the items sync marker. Category, tax group, attribute and possible-value
 * lookups go through per-instance caches kept across pages.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.receiver;

import io.reactivex.Single;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.db.DbHelper;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributePossibleValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.BarCodesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemAttributeValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuAttributeValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuBarcodeConnectionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Attribute;
import ru.zalnera.cashregister.commons.repo.local.db.model.AttributePossibleValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.BarCode;
import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.ItemAttributeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuAttributeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuBarCodeConnection;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainItemsResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.model.AttributeValueRemote;
import ru.zalnera.cashregister.commons.repo.remote.response.model.ItemRemote;
import ru.zalnera.cashregister.commons.repo.remote.response.model.SkuRemote;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncException;

/**
 * Runs its whole sync on the calling thread: network requests and mapping happen here, while each
 * page's writes are handed to the database scheduler and awaited.
 */
public class ItemsReceiver implements Receiver {

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    /**
     * Page size and loop stop rule: a page shorter than 100 items ends the sync.
     */
    private static final int BATCH_SIZE = 100;
    /**
     * The DAOs come from their getInstance() singletons and are shared with the rest of the code.
     */
    private final BarCodesDao barCodesDao = BarCodesDao.getInstance();
    private final SkuAttributeValuesDao skuAttributeValuesDao = SkuAttributeValuesDao.getInstance();
    private final SkuDao skuDao = SkuDao.getInstance();
    private final SkuBarcodeConnectionsDao skuBarcodeConnectionsDao = SkuBarcodeConnectionsDao.getInstance();
    private final ItemsDao itemsDao = ItemsDao.getInstance();
    private final ItemAttributeValuesDao itemAttributeValuesDao = ItemAttributeValuesDao.getInstance();
    private final CategoriesDao categoriesDao = CategoriesDao.getInstance();
    private final TaxGroupsDao taxGroupsDao = TaxGroupsDao.getInstance();
    private final AttributesDao attributesDao = AttributesDao.getInstance();
    private final AttributePossibleValuesDao attributePossibleValuesDao = AttributePossibleValuesDao.getInstance();
    /**
     * Lookup caches live as long as this receiver, so entries stay across pages and across
     * repeated receive() calls. Only found rows are stored, so an unknown id hits the database on
     * every lookup.
     */
    private Map<String, Category> categoryCache = new HashMap<>();
    private Map<String, TaxGroup> taxGroupCache = new HashMap<>();
    private Map<String, Attribute> attributeCache = new HashMap<>();
    private Map<String, AttributePossibleValue> attributePossibleValueCache = new HashMap<>();

    @Override
    public void receive() throws SyncException {
        // The stored marker stays fixed for every page request, so all pages are cut from the same
        // filtered result and only the offset moves.
        long currentLastUpdate = LastSyncDao.getInstance().getItems().getLastUpdateDate();
        // Highest lastUpdate reported by any page; 0 means no page gave one.
        long serverLastUpdate = 0;
        int offset = 0;

        long now;
        // receivedTime adds up network time and serializeTime adds up mapping plus database write
        // time; both are only logged at the end.
        long receivedTime = 0;
        long serializeTime = 0;

        int itemsCount;
        Response<DomainItemsResponse> response;
        do {
            // Fresh lists per page: the "old" lists hold stored rows to delete and the others hold
            // rows to write.
            List<Item> createItems = new ArrayList<>();
            List<Item> updateItems = new ArrayList<>();
            List<ItemAttributeValue> itemAttrValues = new ArrayList<>();
            List<ItemAttributeValue> oldItemAttrValues = new ArrayList<>();
            List<Sku> skus = new ArrayList<>();
            List<Sku> oldSkus = new ArrayList<>();
            List<SkuAttributeValue> skuAttrValues = new ArrayList<>();
            List<SkuAttributeValue> oldSkuAttrValues = new ArrayList<>();
            List<BarCode> barCodes = new ArrayList<>();
            List<BarCode> oldBarCodes = new ArrayList<>();
            List<SkuBarCodeConnection> connections = new ArrayList<>();
            List<SkuBarCodeConnection> oldConnections = new ArrayList<>();

            // Reset so that a page with no body or no item list stops the loop.
            itemsCount = 0;
            now = System.currentTimeMillis();

            try {
                response = ApiHelper.INSTANCE.getDomainItems(currentLastUpdate, BATCH_SIZE, offset).execute();
            } catch (IOException e) {
                // Network failure aborts the whole sync before the marker is saved, so the next
                // run starts again from the old marker.
                throw new SyncException(e);
            }
            receivedTime += System.currentTimeMillis() - now;
            now = System.currentTimeMillis();
            // A non-2xx reply aborts the sync with its HTTP code; pages already written stay
            // written, but the marker is not advanced.
            if (response != null && !response.isSuccessful()) {
                throw new SyncException("Items request failed with code " + response.code());
            }
            if (response != null) {
                DomainItemsResponse domainItemsResponse = response.body();
                if (domainItemsResponse != null) {
                    // Keeps the maximum across pages, because pages may report different
                    // timestamps.
                    if (serverLastUpdate < domainItemsResponse.lastUpdate) {
                        serverLastUpdate = domainItemsResponse.lastUpdate;
                    }
                    if (domainItemsResponse.items != null) {
                        // Counts every item in the page, including ones whose lookups fail, so
                        // paging follows the server's page size. Example: 250 items come as pages
                        // of 100, 100 and 50, and the 50 ends the loop. With exactly 200 items, a
                        // third empty request ends it.
                        itemsCount = domainItemsResponse.items.size();
                        for (ItemRemote remoteItem : domainItemsResponse.items) {
                            Item localItem = ItemsDao.getInstance().queryForId(remoteItem.id);
                            Item item;
                            // Unknown ids become inserts. Known ids become updates, and their
                            // stored children are queued for deletion so the remote lists fully
                            // replace them.
                            if (localItem == null) {
                                item = new Item(remoteItem.id).refresh(remoteItem,
                                        getCategory(remoteItem.categoryId),
                                        getTaxGroup(remoteItem.taxGroupId),
                                        getTaxGroup(remoteItem.committentTaxGroupId));
                                createItems.add(item);
                            } else {
                                item = new Item(localItem).refresh(remoteItem,
                                        getCategory(remoteItem.categoryId),
                                        getTaxGroup(remoteItem.taxGroupId),
                                        getTaxGroup(remoteItem.committentTaxGroupId));
                                updateItems.add(item);
                                // The stored SKUs, their attribute values, their barcode links and
                                // the barcodes behind those links are all marked for removal.
                                List<Sku> localSkus = skuDao.forItem(item);
                                if (!localSkus.isEmpty()) {
                                    oldSkus.addAll(localSkus);
                                    oldSkuAttrValues.addAll(skuAttributeValuesDao.forSku(localSkus));
                                    List<SkuBarCodeConnection> oldConns = skuBarcodeConnectionsDao.forSku(localSkus);
                                    if (!oldConns.isEmpty()) {
                                        oldConnections.addAll(oldConns);
                                        for (SkuBarCodeConnection oldConn : oldConns) {
                                            oldBarCodes.add(oldConn.getBarCode());
                                        }
                                    }
                                }
                                // Item attribute values of an existing item are replaced as a
                                // whole rather than merged.
                                oldItemAttrValues.addAll(itemAttributeValuesDao.forItem(item));
                            }

                            // Each remote attribute value becomes an item attribute value bound to
                            // the new item object, with its attribute resolved through the cache.
                            if (remoteItem.attributeValues != null) {
                                for (AttributeValueRemote remoteAttr : remoteItem.attributeValues) {
                                    itemAttrValues.add(new ItemAttributeValue(remoteAttr,
                                            getAttribute(remoteAttr.attributeId), item));
                                }
                            }

                            // The inconsistency flag is set only when a SKU list is present;
                            // otherwise the item keeps whatever refresh left in it.
                            if (remoteItem.skuList != null) {
                                boolean isItemAttributesInconsistent = mapRemoteToLocalSkus(skus, skuAttrValues, barCodes, connections, remoteItem, item);
                                item.setAttributesIncosistent(isItemAttributesInconsistent);
                            }
                        }
                        //writing to base
                        Single.just(true)
                                .observeOn(DbHelper.DB_SCHEDULER)
                                .map((Boolean aBoolean) -> {
                                    // Order matters: inside each table's batch the old rows are
                                    // deleted before createOrUpdate runs. A barcode present both
                                    // before and after is first removed and then written again.
                                    // Reversing the steps would delete the fresh rows. Items are
                                    // written last, after all their child tables.
                                    try {
                                        barCodesDao.getDao().callBatchTasks(() -> {
                                            barCodesDao.delete(oldBarCodes);
                                            for (BarCode barcode : barCodes) {
                                                barCodesDao.createOrUpdate(barcode);
                                            }
                                            return true;
                                        });
                                        skuAttributeValuesDao.getDao().callBatchTasks(() -> {
                                            skuAttributeValuesDao.delete(oldSkuAttrValues);
                                            for (SkuAttributeValue attributeValue : skuAttrValues) {
                                                skuAttributeValuesDao.createOrUpdate(attributeValue);
                                            }
                                            return true;
                                        });
                                        skuDao.getDao().callBatchTasks(() -> {
                                            skuDao.delete(oldSkus);
                                            for (Sku sku : skus) {
                                                skuDao.createOrUpdate(sku);
                                            }
                                            return true;
                                        });
                                        skuBarcodeConnectionsDao.getDao().callBatchTasks(() -> {
                                            skuBarcodeConnectionsDao.delete(oldConnections);
                                            for (SkuBarCodeConnection conn : connections) {
                                                skuBarcodeConnectionsDao.createOrUpdate(conn);
                                            }
                                            return true;
                                        });
                                        itemAttributeValuesDao.getDao().callBatchTasks(() -> {
                                            itemAttributeValuesDao.delete(oldItemAttrValues);
                                            for (ItemAttributeValue itemAttributeValue : itemAttrValues) {
                                                itemAttributeValuesDao.createOrUpdate(itemAttributeValue);
                                            }
                                            return true;
                                        });
                                        itemsDao.batchCreate(createItems);
                                        itemsDao.batchUpdate(updateItems);
                                    } catch (SQLException e) {
                                        throw new SyncException(e.getMessage());
                                    }
                                    return true;
                                })
                                .blockingGet();
                    }
                }
            }
            serializeTime += System.currentTimeMillis() - now;
            // The offset advances by the page size whatever the page held, so the next request
            // continues after the rows just processed.
            offset += BATCH_SIZE;
        } while (itemsCount == BATCH_SIZE);
        try {
            // Runs only after every page succeeded; an exception anywhere above leaves the old
            // marker in place.
            updateLastSync(serverLastUpdate);
        } catch (SQLException e) {
            throw new SyncException(e.getMessage());
        }
        LOG.debug(getClass().getSimpleName() + " receivedTime: " + receivedTime);
        LOG.debug(getClass().getSimpleName() + " serializeTime: " + serializeTime);
    }

    /**
     * Builds one SKU per remote SKU of the item and appends its attribute values, barcodes and
     * SKU-barcode links to the caller's page lists. Returns true if any SKU's derivatives could
     * not be fully resolved. Example: two SKUs, where the second has an unknown attribute id,
     * gives true; both SKUs and all their barcodes are still added.
     */
    private boolean mapRemoteToLocalSkus(List<Sku> skus,
                                                List<SkuAttributeValue> skuAttrValues,
                                                List<BarCode> barCodes,
                                                List<SkuBarCodeConnection> connections,
                                                ItemRemote remoteItem,
                                                Item item) {
        boolean isAttributesIncosistent = false;
        for (SkuRemote remoteSku : remoteItem.skuList) {
            Sku sku = new Sku(remoteSku, item);
            if (remoteSku.derivatives != null) {
                if (mapRemoteToLocalDerivatives(skuAttrValues, remoteSku, sku)){
                    isAttributesIncosistent = true;
                }
            }
            // Remote barcodes are used directly as local rows, and each one gets a link to this
            // SKU.
            if (remoteSku.barcodes != null) {
                barCodes.addAll(remoteSku.barcodes);
                for (BarCode barCode : remoteSku.barcodes) {
                    connections.add(new SkuBarCodeConnection(barCode, sku));
                }
            }
            skus.add(sku);
        }
        return isAttributesIncosistent;
    }

    /**
     * Dictionary-type attributes must resolve to a stored possible value; an unresolved one is
     * logged and skipped while the other values are still kept. getAttribute returns null for a
     * null or unknown id, and such a value is logged and skipped the same way.
     */
    private boolean mapRemoteToLocalDerivatives(List<SkuAttributeValue> skuAttrValues, SkuRemote remoteSku, Sku sku) {
        // Collected separately and appended at the end, so every value that resolved is kept even
        // when the method returns true.
        List<SkuAttributeValue> skuAttributeValues = new ArrayList<>();
        boolean isAttributesInconsistent = false;
        for (AttributeValueRemote remoteAttr : remoteSku.derivatives) {
            Attribute attribute = getAttribute(remoteAttr.attributeId);
            if (attribute == null) {
                LOG.error("SKU derivatives sync error. Can't find attribute {}", remoteAttr.attributeId);
                isAttributesInconsistent = true;
                continue;
            }
            // For dictionary attributes the remote value is treated as the id of a stored possible
            // value; any other data type stores the raw value as is.
            if ("DICTIONARY".equals(attribute.getDataType())) {
                AttributePossibleValue possibleValue = getAttributePossibleValue(remoteAttr.value);
                if (possibleValue != null) {
                    skuAttributeValues.add(new SkuAttributeValue(remoteAttr, possibleValue, attribute, sku));
                } else {
                    LOG.error("SKU derivatives sync error. Can't find possible value for attribute {}", attribute.getId());
                    isAttributesInconsistent = true;
                }
            } else {
                skuAttributeValues.add(new SkuAttributeValue(remoteAttr, remoteAttr.value, attribute, sku));
            }
        }
        skuAttrValues.addAll(skuAttributeValues);
        return isAttributesInconsistent;
    }

    /**
     * A zero marker, seen when no page reported a lastUpdate, leaves the stored value unchanged.
     */
    private void updateLastSync(long lastSync) throws SQLException {
        if (lastSync > 0) {
            LastSyncDao.getInstance().updateItemsLastSync(lastSync);
        }
    }

    /**
     * Null ids give null without touching cache or database. Otherwise the cache is checked first,
     * then the database, and the result is cached only when found. The same pattern is used by the
     * three lookups below.
     */
    private Category getCategory(String categoryId) {
        if (categoryId == null) {
            return null;
        }
        Category result = categoryCache.get(categoryId);
        if (result == null) {
            // from db
            result = categoriesDao.queryForId(categoryId);
            if (result != null) {
                categoryCache.put(categoryId, result);
            }
        }
        return result;
    }

    private TaxGroup getTaxGroup(String taxGroupId) {
        if (taxGroupId == null) {
            return null;
        }
        TaxGroup result = taxGroupCache.get(taxGroupId);
        if (result == null) {
            // from db
            result = taxGroupsDao.queryForId(taxGroupId);
            if (result != null) {
                taxGroupCache.put(taxGroupId, result);
            }
        }
        return result;
    }

    private Attribute getAttribute(String id) {
        if (id == null) {
            return null;
        }
        Attribute result = attributeCache.get(id);
        if (result == null) {
            // from db
            result = attributesDao.queryForId(id);
            if (result != null) {
                attributeCache.put(id, result);
            }
        }
        return result;
    }

    private AttributePossibleValue getAttributePossibleValue(String id) {
        if (id == null) {
            return null;
        }
        AttributePossibleValue result = attributePossibleValueCache.get(id);
        if (result == null) {
            // from db
            result = attributePossibleValuesDao.queryForId(id);
            if (result != null) {
                attributePossibleValueCache.put(id, result);
            }
        }
        return result;
    }

}

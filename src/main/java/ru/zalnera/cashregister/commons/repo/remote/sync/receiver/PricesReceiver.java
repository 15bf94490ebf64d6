/*
 * Pulls price lists from the server page by page and replaces the stored prices of each item named
 * in a page. Lines for the configured free item are skipped, and so are lines whose item is not in
 * the local database. Only prices with both a per-unit price and an effective date are kept. Each
 * page then has its prices rewritten and its items' visibility set from whether any kept price
 * remains, on the database scheduler, before the next page is fetched. After the last page the
 * newest server timestamp becomes the prices sync marker.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.receiver;

import io.reactivex.Single;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.db.DbHelper;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PricesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.response.PricesResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.model.PriceListRemote;
import ru.zalnera.cashregister.commons.repo.remote.response.model.PriceRemote;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncException;

/**
 * Ресивер прайслистов
 */
public class PricesReceiver implements Receiver {

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    private final PreferencesHelper preferencesHelper = PreferencesHelperProvider.get();

    /**
     * Page size; a page with fewer price lines than this ends the loop.
     */
    private int BATCH_SIZE = 100;

    private final PricesDao pricesDao = PricesDao.getInstance();
    private final ItemsDao itemsDao = ItemsDao.getInstance();



    @Override
    public void receive() throws SyncException {
        // Read once per receive() call; a null id means no line is filtered out.
        String freePriceItemId = preferencesHelper.getFreeItemId();
        long currentLastUpdate = LastSyncDao.getInstance().getPrices().getLastUpdateDate();
        long serverLastUpdate = 0;
        int offset = 0;

        long now = System.currentTimeMillis();
        long receivedTime = 0;
        long serializeTime = 0;

        int itemsCount;
        Response<PricesResponse> response;
        do {
            itemsCount = 0;
            now = System.currentTimeMillis();

            try {
                response = ApiHelper.INSTANCE.getPrices(currentLastUpdate, BATCH_SIZE, offset).execute();
            } catch (IOException e) {
                throw new SyncException(e);
            }
            receivedTime += System.currentTimeMillis() - now;
            now = System.currentTimeMillis();
            // A non-2xx reply aborts the sync before the marker is updated; pages already written
            // keep their changes.
            if (response != null && !response.isSuccessful()) {
                throw new SyncException("Prices request failed with code " + response.code());
            }
            if (response != null) {
                PricesResponse pricesResponse = response.body();
                if (pricesResponse != null) {
                    if (serverLastUpdate < pricesResponse.lastUpdate) {
                        serverLastUpdate = pricesResponse.lastUpdate;
                    }
                    if (pricesResponse.priceLines != null) {
                        // Counts all lines, including skipped free-item and unknown-item lines, so
                        // paging is driven by the server's page size.
                        itemsCount = pricesResponse.priceLines.size();
                        // Keyed by item id through PriceItem.equals. HashSet.add does not replace
                        // an existing element, so when two lines name the same item the first list
                        // wins and the second is only logged. Example: line one gives item A two
                        // prices and line two gives none; A keeps the two prices.
                        Set<PriceItem> priceItems = new HashSet<>(itemsCount);
                        for (PriceListRemote pricelistItem : pricesResponse.priceLines) {

                            // фильтруем free item
                            if ((freePriceItemId != null) && freePriceItemId.equals(pricelistItem.itemId)) {
                                LOG.debug("Received priceLine line with free itemId");
                                continue;
                            }
                            // Items missing locally are dropped silently, because prices need an
                            // existing item row.
                            Item item = geItem(pricelistItem.itemId);

                            if (item != null) {

                                List<Price> prices = new ArrayList<>();
                                if (pricelistItem.prices != null) {
                                    for (PriceRemote remotePrice : pricelistItem.prices) {
                                        // A price lacking either value is skipped. If every price
                                        // of an item is skipped, the item still enters the set
                                        // with an empty list.
                                        if (isEffectivePrice(remotePrice)) {
                                            prices.add(new Price(remotePrice, item));
                                        }
                                    }
                                }
                                PriceItem priceItem = new PriceItem(item, prices);
                                if (priceItems.contains(priceItem)) {
                                    LOG.warn("Пришло 2 списка цен по  позиции " + item.getId());
                                }
                                priceItems.add(priceItem);
                            }
                        }

                        // Called once per page and waited for, so each page is stored before the
                        // next request is made.
                        updatePriceItems(priceItems);
                    }
                }
            }
            serializeTime += System.currentTimeMillis() - now;
            offset = offset + BATCH_SIZE;
        } while (itemsCount == BATCH_SIZE);
        try {
            updateLastSync(serverLastUpdate);
        } catch (SQLException e) {
            throw new SyncException(e.getMessage());
        }
        LOG.debug(getClass().getSimpleName() + " receivedTime: " + receivedTime);
        LOG.debug(getClass().getSimpleName() + " serializeTime: " + serializeTime);
    }

    /**
     * True only when both pricePerUom and effectiveDate are non-null.
     */
    private static boolean isEffectivePrice(PriceRemote remotePrice) {
        return (remotePrice.pricePerUom != null) && (remotePrice.effectiveDate != null);
    }

    private Item geItem(String itemId) {
        if (itemId == null) {
            return null;
        } else {
            return ItemsDao.getInstance().queryForId(itemId);
        }
    }

    /**
     * A zero marker, seen when no page reported a lastUpdate, leaves the stored value unchanged.
     */
    private void updateLastSync(long lastSync) throws SQLException {
        if (lastSync > 0) {
            LastSyncDao.getInstance().updatePricesLastSync(lastSync);
        }
    }

    /**
     * Two separate batches: all price rows first, then the items. For each item the stored prices
     * are deleted before the new ones are created. Then the item becomes visible only if at least
     * one price was kept. Example: 3 remote prices with one missing its effectiveDate gives 2 rows
     * and a visible item, while 0 kept gives an item that is hidden. An SQL error becomes
     * SyncException, so blockingGet ends with an error instead of a value.
     */
    private void updatePriceItems(@NotNull Collection<PriceItem> items) {
        Single.just(items)
                .observeOn(DbHelper.DB_SCHEDULER)
                .map(((priceItems) -> {
                    try {
                        pricesDao.callBatchTasks(() -> {
                            for (PriceItem priceItem : priceItems) {
                                pricesDao.deleteForItem(priceItem.item);
                                for (Price t : priceItem.prices) {
                                    pricesDao.create(t);
                                }
                            }
                            return null;
                        });
                    } catch (SQLException e) {
                        throw new SyncException(e.getMessage());
                    }

                    try {
                        itemsDao.callBatchTasks(() -> {
                            for (PriceItem priceItem : priceItems) {
                                priceItem.item.setVisible(priceItem.prices.size() > 0);
                                itemsDao.update(priceItem.item);
                            }
                            return null;
                        });
                    } catch (SQLException e) {
                        throw new SyncException(e.getMessage());
                    }
                    return true;
                }))
                .blockingGet();
    }

    /**
     * Pairs an item with its kept prices. Equality and hash use only the item id, so the set above
     * holds one entry per item whatever the prices are.
     */
    private static class PriceItem {
        private final Item item;
        private final List<Price> prices;

        PriceItem(@NotNull Item item, @NotNull List<Price> prices) {
            this.item = item;
            this.prices = prices;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PriceItem priceItem = (PriceItem) o;
            return Objects.equals(item.getId(), priceItem.item.getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(item.getId());
        }
    }

}

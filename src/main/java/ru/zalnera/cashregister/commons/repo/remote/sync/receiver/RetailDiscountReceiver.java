/*
 * Pulls retail discounts from the remote API page by page and mirrors each one into the local
 * database tables. receive drives the loop: it asks the server for discounts changed since the
 * stored discounts last-update date, in pages of BATCH_SIZE at a growing offset, and hands each
 * parsed page to save. After the last page it records the highest server last-update date it saw.
 * save replaces any stored discount with the same id by deleting it and its child rows through
 * deleteDiscount, then writes the discount with its set items, calculation units, times, regions,
 * catalog links and division links through DAO singletons fetched once per receiver. Request
 * errors, a missing body, and SQL errors from save or the final date update all become a
 * SyncException.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.receiver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountCalculationDetailDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountDivisionDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountItemDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountRegionDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountSetItemDetailDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountTimeDetailsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DivisionDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountCalculationDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountDivisionEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountItemEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountRegionEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountSetItemDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountTimeDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DivisionEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.response.RetailDiscountResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountCalculationDetailDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountCatalogElementDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountDivisionDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountRegionDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountSetItemDetailDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountTimeDetailDto;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncException;

public class RetailDiscountReceiver implements Receiver {
    private static final Logger LOG = LoggerFactory.getLogger(RetailDiscountReceiver.class);
    /**
     * Serves both as the page limit sent to the server and as the full-page test that keeps the
     * loop going: 250 discounts arrive as pages of 100, 100 and 50, and the loop stops after the
     * third; exactly 200 needs a third request that returns 0.
     */
    private static final int BATCH_SIZE = 100;

    private final ApiHelper apiHelper = ApiHelper.INSTANCE;

    private final DiscountSetItemDetailDao setItemDetailDao;
    private final DiscountCalculationDetailDao calculationDetailDao;
    private final DiscountDao discountDao;
    private final DiscountTimeDetailsDao timeDetailsDao;
    private final DiscountRegionDao regionDao;
    private final DiscountItemDao discountItemDao;
    private final LastSyncDao lastSyncDao;
    private final ItemsDao itemsDao = ItemsDao.getInstance();
    private final CategoriesDao categoriesDao = CategoriesDao.getInstance();
    private final DivisionDao divisionDao;
    private final DiscountDivisionDao discountDivisionDao;

    {
        // The instance initializer runs before any constructor body, so every DAO field is set
        // before receive can be called.
        setItemDetailDao = DiscountSetItemDetailDao.getInstance();
        calculationDetailDao = DiscountCalculationDetailDao.getInstance();
        discountDao = DiscountDao.getInstance();
        timeDetailsDao = DiscountTimeDetailsDao.getInstance();
        regionDao = DiscountRegionDao.getInstance();
        discountItemDao = DiscountItemDao.getInstance();
        lastSyncDao = LastSyncDao.getInstance();
        divisionDao = DivisionDao.getInstance();
        discountDivisionDao = DiscountDivisionDao.getInstance();
    }

    @Override
    public void receive() throws SyncException {
        // Read once and sent unchanged with every page, so each offset indexes the same
        // server-side result filtered by this date.
        long currentLastUpdate = lastSyncDao.getDiscounts().getLastUpdateDate();
        // Starts at 0 so that, if no page reports a positive date, updateLastSync leaves the
        // stored date as it is.
        long serverLastUpdate = 0;
        int offset = 0;
        int itemsCount = 0;
        long receivedTime = 0;
        long serializeTime = 0;
        // Page through the discounts until the server returns a page shorter than BATCH_SIZE
        do {
            // Reset on each pass so that a page whose discounts list is null counts as 0 and ends
            // the loop.
            itemsCount = 0;
            long now = System.currentTimeMillis();
            Response<RetailDiscountResponse> response;
            try {
                LOG.debug("Request retail discounts from server");
                // A synchronous Retrofit call; network or I/O errors surface here as IOException.
                // A non-2xx reply does not throw but yields a null body, which is handled below.
                response = apiHelper.getRetailDiscount(currentLastUpdate, BATCH_SIZE, offset).execute();
            } catch (IOException e) {
                LOG.error("Retail discounts request fail", e);
                throw new SyncException(e);
            }

            RetailDiscountResponse retailDiscountResponse = response.body();
            // receivedTime sums the time spent on requests across all pages, and serializeTime
            // sums the time spent saving; both are only written to the debug log at the end.
            receivedTime += System.currentTimeMillis() - now;
            now = System.currentTimeMillis();
            if (retailDiscountResponse != null) {
                // Keeps the maximum across pages, e.g. pages reporting 500, 700 and 600 leave 700.
                if (serverLastUpdate < retailDiscountResponse.getLastUpdateDate()) {
                    serverLastUpdate = retailDiscountResponse.getLastUpdateDate();
                }
                if (retailDiscountResponse.getDiscounts() != null) {
                    LOG.debug("Retail discounts request successful");
                    itemsCount = retailDiscountResponse.getDiscounts().size();
                    try {
                        // Each page is committed as it arrives. If a later page fails, the earlier
                        // pages stay stored but the last-sync date is not advanced, so the next
                        // run re-requests from the old date and save replaces the re-fetched
                        // discounts by id.
                        save(retailDiscountResponse);
                    } catch (SQLException e) {
                        LOG.error("Retail discount save fail", e);
                        throw new SyncException(e);
                    }
                    LOG.debug("Retail discounts saved");
                }
                serializeTime += System.currentTimeMillis() - now;
                // The offset moves forward only when a body was parsed; a response with no body
                // fails the sync.
                offset += BATCH_SIZE;
            } else {
                LOG.error("Retail discounts response has no body, code {}", response.code());
                throw new SyncException(new IOException("Retail discounts response has no body"));
            }
        } while (itemsCount == BATCH_SIZE);
        try {
            // Reached only after every page was fetched and saved; any exception above skips this,
            // so the next sync starts from the previous date.
            updateLastSync(serverLastUpdate);
        } catch (SQLException e) {
            LOG.error("Can't update discounts last update", e);
            throw new SyncException(e);
        }
        LOG.debug(getClass().getSimpleName() + " receivedTime: " + receivedTime);
        LOG.debug(getClass().getSimpleName() + " serializeTime: " + serializeTime);
    }

    private void updateLastSync(long lastSync)
            throws SQLException {
        // A value of 0 means no page carried a positive date, so nothing is written.
        if (lastSync > 0) {
            LastSyncDao.getInstance().updateDiscountsLastSync(lastSync);
        }
    }

    private void deleteDiscounts() {
        discountDao.deleteAll();
        setItemDetailDao.deleteAll();
        calculationDetailDao.deleteAll();
        timeDetailsDao.deleteAll();
        regionDao.deleteAll();
        discountItemDao.deleteAll();
        divisionDao.deleteAll();
        discountDivisionDao.deleteAll();
    }

    /**
     * Within each discount the order matters: any old copy and its child rows are removed first,
     * so that re-sent discounts replace their children instead of adding duplicates. The new
     * discount row is created before its children, which are built from localDiscount.
     */
    private void save(@NotNull final RetailDiscountResponse body) throws SQLException {
        for (DiscountDto discountDto : body.getDiscounts()) {
            DiscountEntity localDiscount = new DiscountEntity(discountDto);
            // Looks up by the id taken from the server DTO, so the same discount received twice
            // maps to the same stored row.
            DiscountEntity savedDiscount = discountDao.queryForId(localDiscount.getId());
            if (savedDiscount != null) {
                deleteDiscount(savedDiscount);
            }
            discountDao.create(localDiscount);
            final List<DiscountSetItemDetailEntity> localSetItemDetails = mapSetItemDetails(
                    discountDto.getDiscountSetItems(),
                    localDiscount
            );
            setItemDetailDao.batchCreate(localSetItemDetails);
            final List<DiscountCalculationDetailEntity> localCalculationDetails = mapCalculationDetails(
                    discountDto.getUnits(),
                    localDiscount
            );
            calculationDetailDao.batchCreate(localCalculationDetails);
            final List<DiscountTimeDetailEntity> localTimeDetailDbModels = mapTimeDetails(
                    discountDto.getTimes(),
                    localDiscount
            );
            timeDetailsDao.batchCreate(localTimeDetailDbModels);
            final List<DiscountRegionEntity> localRegions = mapRegions(discountDto.getRegions(), localDiscount);
            regionDao.batchCreate(localRegions);
            final List<DiscountItemEntity> discountItemEntities = mapItems(
                    discountDto.getCatalogElements(),
                    localDiscount
            );
            discountItemDao.batchCreate(discountItemEntities);
            // Divisions are shared between discounts, so they are not deleted with a discount.
            // Only ids missing locally are inserted; rows that already exist keep their stored
            // values.
            final List<DiscountDivisionDto> divisionDtos = discountDto.getDivisions();
            final List<DivisionEntity> localDivisions = mapDivisions(divisionDtos);
            final List<DivisionEntity> createDivisions = new ArrayList<>();
            for (DivisionEntity division : localDivisions) {
                if (divisionDao.queryForId(division.getId()) == null) {
                    createDivisions.add(division);
                }
            }
            divisionDao.batchCreate(createDivisions);
            // Link rows are built for every division in the DTO, including divisions that already
            // existed, so the discount is tied to all of them.
            final List<DiscountDivisionEntity> localDiscountDivisions = mapDiscountDivisions(
                    localDivisions,
                    localDiscount
            );
            discountDivisionDao.batchCreate(localDiscountDivisions);
        }
    }

    /**
     * Deletes the discount row, then each child table's rows for it. An SQLException is logged and
     * not rethrown, so save continues and creates the new copy anyway.
     */
    private void deleteDiscount(DiscountEntity discount) {
        try {
            discountDao.delete(discount);
            setItemDetailDao.deleteForDiscount(discount);
            calculationDetailDao.deleteForDiscount(discount);
            timeDetailsDao.deleteForDiscount(discount);
            regionDao.deleteForDiscount(discount);
            discountItemDao.deleteForDiscount(discount);
            discountDivisionDao.deleteForDiscount(discount);
        } catch (SQLException e) {
            LOG.error("Failed to delete discount {}", discount.getName(), e);
        }
    }

    /**
     * Produces one discount–division link for each division, in list order.
     */
    private List<DiscountDivisionEntity> mapDiscountDivisions(
            List<DivisionEntity> localDivisions,
            DiscountEntity localDiscount
    ) {
        final List<DiscountDivisionEntity> entities = new ArrayList<>();
        for (DivisionEntity division : localDivisions) {
            entities.add(new DiscountDivisionEntity(localDiscount, division));
        }
        return entities;
    }

    /**
     * Converts each division DTO into a DivisionEntity with one entity per DTO; existence checks
     * happen in save.
     */
    private List<DivisionEntity> mapDivisions(List<DiscountDivisionDto> divisionDtos) {
        final List<DivisionEntity> entities = new ArrayList<>();
        for (DiscountDivisionDto dto : divisionDtos) {
            entities.add(new DivisionEntity(dto));
        }
        return entities;
    }

    private List<DiscountSetItemDetailEntity> mapSetItemDetails(
            List<DiscountSetItemDetailDto> discountSetItems,
            DiscountEntity discount) {
        final List<DiscountSetItemDetailEntity> localItems = new ArrayList<>();
        // A null or empty list gives an empty result, which is then passed to batchCreate.
        if (discountSetItems != null && !discountSetItems.isEmpty()) {
            for (DiscountSetItemDetailDto discountSetItem : discountSetItems) {
                // Each set entry is tied to the local Item whose id matches the DTO's catalog item
                // id, so the items catalog should be synced before discounts.
                final Item item = itemsDao.queryForId(discountSetItem.getCatalogItem().id);
                localItems.add(new DiscountSetItemDetailEntity(discountSetItem, item, discount));
            }
        }
        return localItems;
    }

    private List<DiscountCalculationDetailEntity> mapCalculationDetails(
            List<DiscountCalculationDetailDto> calculationDetails,
            DiscountEntity discount) {
        final List<DiscountCalculationDetailEntity> localItems = new ArrayList<>();
        // Null or empty input yields an empty list; otherwise there is one calculation-detail row
        // per unit DTO, each tied to the given discount.
        if (calculationDetails != null && !calculationDetails.isEmpty()) {
            for (DiscountCalculationDetailDto calculationDetail : calculationDetails) {
                localItems.add(new DiscountCalculationDetailEntity(calculationDetail, discount));
            }
        }
        return localItems;
    }

    private List<DiscountTimeDetailEntity> mapTimeDetails(
            List<DiscountTimeDetailDto> timeDetails,
            DiscountEntity discount) {
        final List<DiscountTimeDetailEntity> localItems = new ArrayList<>();
        // Same null-or-empty handling as the other mappers: one time-detail row per DTO, each tied
        // to the discount.
        if (timeDetails != null && !timeDetails.isEmpty()) {
            for (DiscountTimeDetailDto timeDetail : timeDetails) {
                localItems.add(new DiscountTimeDetailEntity(timeDetail, discount));
            }
        }
        return localItems;
    }

    private List<DiscountRegionEntity> mapRegions(List<DiscountRegionDto> regionDtos, DiscountEntity discount) {
        final List<DiscountRegionEntity> entities = new ArrayList<>();
        // Only null is checked here; an empty list simply produces no rows.
        if (regionDtos != null) {
            for (DiscountRegionDto dto : regionDtos) {
                entities.add(new DiscountRegionEntity(dto, discount));
            }
        }
        return entities;
    }

    /**
     * Splits the catalog elements by type and looks them up locally. Rows are built from the
     * returned Item and Category records, not from the DTOs, so each row takes its id from the
     * local record. The same "SKU" and "CATEGORY" strings that select the DTOs are stored as the
     * row type. Elements of any other type produce no row.
     */
    private List<DiscountItemEntity> mapItems(List<DiscountCatalogElementDto> dtos, DiscountEntity discount) {
        final List<DiscountItemEntity> entities = new ArrayList<>();

        final List<Item> items = itemsDao.queryForIds(getItemIds(dtos));
        for (Item item : items) {
            final DiscountItemEntity entity = new DiscountItemEntity(discount, item.getId(), "SKU");
            entities.add(entity);
        }

        final List<Category> categories = categoriesDao.queryForIds(getCategoryIds(dtos));
        for (Category category : categories) {
            final DiscountItemEntity entity = new DiscountItemEntity(discount, category.getId(), "CATEGORY");
            entities.add(entity);
        }
        return entities;
    }

    /**
     * Collects the ids of elements typed "SKU", in input order and keeping duplicates; the match
     * is case-sensitive.
     */
    private List<String> getItemIds(List<DiscountCatalogElementDto> dtos) {
        final List<String> ids = new ArrayList<>();
        for (DiscountCatalogElementDto dto : dtos) {
            if ("SKU".equals(dto.getType())) {
                ids.add(dto.getId());
            }
        }

        return ids;
    }

    /**
     * Mirror of getItemIds for the "CATEGORY" type; an empty result leads to a lookup with an
     * empty id list.
     */
    private List<String> getCategoryIds(List<DiscountCatalogElementDto> dtos) {
        final List<String> ids = new ArrayList<>();
        for (DiscountCatalogElementDto dto : dtos) {
            if ("CATEGORY".equals(dto.getType())) {
                ids.add(dto.getId());
            }
        }

        return ids;
    }
}

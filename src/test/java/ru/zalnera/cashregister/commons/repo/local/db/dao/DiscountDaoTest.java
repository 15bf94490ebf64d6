/*
 * Saves discounts the way the server sync does and reads them back by type. Each discount is
 * parsed from server-shaped JSON into a DiscountDto and turned into a DiscountEntity. It is then
 * stored with its calculation units and item links through three DAOs, all on the database
 * LocalDb.start opens once for the class. The test checks that a type query returns only that
 * type, that the unit percent and finish date survive, and that the link is found by discount id.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.zalnera.cashregister.commons.repo.local.db.LocalDb;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountCalculationDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountItemEntity;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountDto;

class DiscountDaoTest {

    @BeforeAll
    static void startDatabase() throws Exception {
        // Must run before any DAO call; @BeforeAll runs it once per class, which is why the method
        // is static.
        LocalDb.start();
    }

    /**
     * Saved as RetailDiscountReceiver saves a discount from the server, read as the discount
     * screen and DiscountFactory read it.
     */
    @Test
    void discountsAreFoundByTypeWithTheirUnitsAndLinks() throws Exception {
        // Three types are saved so the type filter has rows to exclude; only the first id is kept
        // for the checks.
        String percent = save("CASHIER_DECIDES_ON_PROC", 15.0);
        save("PROC_OF_CASH_RECEIPT_AMOUNT", 5.0);
        save("CASHIER_DECIDES", 10.0);

        List<DiscountEntity> found = DiscountDao.getInstance().queryForType(DiscountEntity.DiscountType.CASHIER_DECIDES_ON_PROC);
        // The table may hold rows from other tests, so the discount is picked by its random id,
        // not by position.
        DiscountEntity discount = found.stream().filter(d -> d.getId().equals(percent)).findFirst().orElseThrow();
        assertEquals(List.of(DiscountEntity.DiscountType.CASHIER_DECIDES_ON_PROC),
                found.stream().map(DiscountEntity::getType).distinct().collect(Collectors.toList()));
        assertEquals(List.of(15.0), discount.getUnits().stream()
                .map(DiscountCalculationDetailEntity::getReceiptDiscountPercent).collect(Collectors.toList()));
        // The -1 comes from finish_date in the JSON, so this shows the value is stored as given.
        assertEquals(-1, discount.getFinishDate());
        List<DiscountItemEntity> links = DiscountItemDao.getInstance().queryForDiscountId(percent);
        // Only one link was saved for this id, so index 0 is that link.
        assertEquals("CATEGORY", links.get(0).getType());
        assertEquals("cat-" + percent, links.get(0).getItemOrCategoryId());
    }

    private static String save(String type, double percent) throws Exception {
        // A random id keeps each saved discount apart from rows left by earlier tests in the same
        // database.
        String id = UUID.randomUUID().toString();
        DiscountDto dto = new Gson().fromJson("{\"id\":\"" + id + "\",\"name\":\"Скидка\",\"type\":\"" + type
                + "\",\"start_date\":0,\"finish_date\":-1,\"regular\":false,"
                + "\"units\":[{\"id\":\"" + UUID.randomUUID() + "\",\"proc_value\":" + percent + "}]}", DiscountDto.class);
        // The discount row is created first, since each unit and link entity is built from it and
        // refers to it.
        DiscountEntity entity = new DiscountEntity(dto);
        DiscountDao.getInstance().create(entity);
        DiscountCalculationDetailDao.getInstance().batchCreate(dto.getUnits().stream()
                .map(unit -> new DiscountCalculationDetailEntity(unit, entity)).collect(Collectors.toList()));
        // The linked id is "cat-" plus the discount id, so the assertion can predict it.
        DiscountItemDao.getInstance().batchCreate(List.of(new DiscountItemEntity(entity, "cat-" + id, "CATEGORY")));
        return id;
    }
}

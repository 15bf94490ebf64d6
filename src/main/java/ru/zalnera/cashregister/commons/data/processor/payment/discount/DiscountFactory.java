/*
 * Builds a Discount from a stored discount record, choosing the implementation class by the
 * record's type. It first turns the record's own unit, set-item and time rows into model objects.
 * It then loads the linked SKU and category ids, divisions and regions through three DAO
 * singletons keyed by the discount id. The collected data goes into the chosen class's
 * constructor, though some types take only part of it. Each call runs the three queries anew, and
 * nothing is cached here.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.impl.CashierAcceptedDiscount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.impl.CashierDeterminedDiscount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.impl.CashierSelectedAmountDiscount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.impl.FixedAmountDiscount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.impl.PositionCountDiscount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.impl.ReceiptAmountDiscount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.impl.ReceiptPositionDiscount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.impl.SetUnitDiscount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountCalculationDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountDivision;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountSetItemDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountTimeDetail;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountDivisionDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountItemDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountRegionDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountCalculationDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountDivisionEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountItemEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountRegionEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountSetItemDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountTimeDetailEntity;

public class DiscountFactory {

    /**
     * A null record, or a null row list on it, fails with NullPointerException before any query
     * runs.
     */
    public static Discount getDiscount(DiscountEntity entity) {
        DiscountEntity.DiscountType type = entity.getType();

        // Each wrapper list keeps the row order of its source list and holds one model per row.
        List<DiscountCalculationDetail> calcDetails = new ArrayList<>();
        for (DiscountCalculationDetailEntity discountCalculationDetailEntity : entity.getUnits()) {
            calcDetails.add(new DiscountCalculationDetail(discountCalculationDetailEntity));
        }
        List<DiscountSetItemDetail> setItemDetails = new ArrayList<>();
        for (DiscountSetItemDetailEntity discountSetItemDetailEntity : entity.getDiscountSetItems()) {
            setItemDetails.add(new DiscountSetItemDetail(discountSetItemDetailEntity));
        }
        List<DiscountTimeDetail> timeDetails = new ArrayList<>();
        for (DiscountTimeDetailEntity discountTimeDetailEntity : entity.getTimes()) {
            timeDetails.add(new DiscountTimeDetail(discountTimeDetailEntity));
        }

        String discountId = entity.getId();
        LocalDate startDate = new LocalDate(entity.getStartDate());
        // A finish value of zero or less means the discount has no end, and it is passed on as a
        // null finish date. The start date has no such case and is always built.
        LocalDate finishDate = (entity.getFinishDate() > 0 ? new LocalDate(entity.getFinishDate()) : null);

        DiscountItemDao discountItemDao = DiscountItemDao.getInstance();
        List<DiscountItemEntity> discountItemEntities = discountItemDao.queryForDiscountId(discountId);
        Set<String> itemIds = new HashSet<>();
        Set<String> catIds = new HashSet<>();

        // Each linked row goes to the item set for type "SKU" or the category set for "CATEGORY".
        // Matching is exact and case-sensitive, rows of any other type are dropped without error,
        // and a null type throws NullPointerException. Repeated ids collapse in the sets.
        for (DiscountItemEntity e : discountItemEntities) {
            switch (e.getType()) {
                case "SKU":
                    itemIds.add(e.getItemOrCategoryId());
                    break;
                case "CATEGORY":
                    catIds.add(e.getItemOrCategoryId());
                    break;
            }
        }

        // Divisions are kept in a list, so a division linked twice appears twice.
        List<DiscountDivisionEntity> discountDivisionEntities = DiscountDivisionDao.getInstance().queryForDiscount(discountId);
        List<DiscountDivision> divisions = new ArrayList<>();
        for (DiscountDivisionEntity e : discountDivisionEntities) {
            divisions.add(new DiscountDivision(e.getDivisionId()));
        }

        // Region ids go into a set, so a repeated id counts once.
        Set<String> regionsIds = new HashSet<>();
        List<DiscountRegionEntity> discountRegionEntities = DiscountRegionDao.getInstance().queryForDiscount(discountId);
        for (DiscountRegionEntity e : discountRegionEntities) {
            regionsIds.add(e.getId());
        }

        // The record's regular flag is what every constructor below receives as its summable
        // argument.
        boolean isSummable = entity.isRegular();

        // A null type makes this switch throw NullPointerException. FIXED_AMOUNT and any type not
        // listed fall to the default branch.
        switch (type) {
            case PROC_OF_CASH_RECEIPT_AMOUNT:
                return (new ReceiptAmountDiscount(discountId, startDate, finishDate, isSummable, calcDetails, setItemDetails, timeDetails, itemIds, catIds, divisions, regionsIds));
            case PROC_FOR_EACH_NTH_UNIT_IN_CASH_RECEIPT:
                return (new ReceiptPositionDiscount(discountId, startDate, finishDate, isSummable, calcDetails, setItemDetails, timeDetails, itemIds, catIds, divisions, regionsIds));
            case PROC_FOR_EACH_NTH_UNIT_IN_ONE_LINE:
                return (new PositionCountDiscount(discountId, startDate, finishDate, isSummable, calcDetails, setItemDetails, timeDetails, itemIds, catIds, divisions, regionsIds));
            case PROC_FOR_UNIT_FROM_SET:
                return (new SetUnitDiscount(discountId, startDate, finishDate, isSummable, calcDetails, setItemDetails, timeDetails, itemIds, catIds, divisions, regionsIds));
            case CASHIER_DECIDES_ON_PROC:
                // This type gets neither calculation nor set-item details, only the time details
                // and the scope data.
                return (new CashierDeterminedDiscount(discountId, startDate, finishDate, isSummable, timeDetails, itemIds, catIds, divisions, regionsIds));
            case CASHIER_DECIDES:
                // The argument order differs here because item and category ids come before the
                // time details. Any change must follow this constructor's signature.
                return (new CashierAcceptedDiscount(discountId, startDate, finishDate, isSummable, calcDetails, setItemDetails, itemIds, catIds, timeDetails, divisions, regionsIds));
            case CASHIER_DECIDES_AMOUNT_FOR_SEL_ITEMS:
                // Set-item details are not passed for this type, nor to the fixed-amount default
                // below.
                return (new CashierSelectedAmountDiscount(discountId, startDate, finishDate, isSummable, calcDetails, timeDetails, itemIds, catIds, divisions, regionsIds));
            default:
                return (new FixedAmountDiscount(discountId, startDate, finishDate, isSummable, calcDetails, timeDetails, itemIds, catIds, divisions, regionsIds));

        }
    }

}

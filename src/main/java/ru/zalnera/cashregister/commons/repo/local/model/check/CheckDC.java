/*
 * Breaks a check into separate lines so discounts can be worked out line by line, and keeps the
 * source check so that toCheck can rebuild a check from those lines. fromCheck fills the lines and
 * the cashier discounts, and toCheck groups equal lines back into items. getSum and getDiscountSum
 * give totals over the lines.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Чек, разложенный на отдельные строки, с сохранением ссылки на исходный чек. */
public class CheckDC {

    public final List<CheckDiscount> checkDiscounts = new ArrayList<>();

    public final List<CheckItemDC> checkItemsDC = new ArrayList<>();

    public final List<CashierDiscount> cashierDiscounts = new ArrayList<>();

    /** Исходный чек. */
    private final Check originalCheck;

    public CheckDC(Check originalCheck) {
        this.originalCheck = originalCheck;
    }

    /**
     * Items are sorted by ascending base price before they are split, so each line's order number
     * (starting at 1) follows price order, not the check's order. Packaged items yield one line
     * each, and other items can yield several lines. Only cashier discounts are copied;
     * checkDiscounts stays empty.
     */
    public static CheckDC fromCheck(Check check) {
        final CheckDC checkDC = new CheckDC(check);

        final List<CheckItem> checkItems = new ArrayList<>(check.getCheckItems());
        Collections.sort(checkItems, (first, second) -> Objects.compareLong(first.getBasePrice(), second.getBasePrice()));

        for (int i = 0; i < checkItems.size(); i++) {
            final int checkOrder = i + 1;
            final CheckItem checkItem = checkItems.get(i);

            if(checkItem.getSku().isPackaged())
                checkDC.addLine(CheckItemDC.fromPackagedItem(checkItem, checkOrder));
            else
                checkDC.addLines(CheckItemDC.fromItem(checkItem, checkOrder));
        }
        checkDC.addAllCashierDiscounts(check.getCashierDiscounts());

        return checkDC;
    }

    public void addLine(CheckItemDC line) {
        checkItemsDC.add(line);
    }

    public void addLines(Collection<CheckItemDC> lines) {
        for (CheckItemDC line : lines) {
            addLine(line);
        }
    }

    public void addCashierDiscount(CashierDiscount discount) {
        cashierDiscounts.add(discount);
    }

    public void addAllCashierDiscounts(Collection<CashierDiscount> discounts) {
        cashierDiscounts.addAll(discounts);
    }

    /**
     * Returns the first cashier discount whose id equals the argument; with a null argument, or
     * when nothing matches, the result is empty.
     */
    public Optional<CashierDiscount> getCashierDiscount(String discountId) {
        for (CashierDiscount discount : cashierDiscounts) {
            if(discount.discountId.equals(discountId))
                return Optional.of(discount);
        }
        return Optional.empty();
    }


    /**
     * Each line joins every group whose first line it equals, and a line that matches no group
     * starts a new one. For example, lines A, A, B give the groups [A, A] and [B], so A becomes
     * one item with quantity 2.
     */
    public Check toCheck() {
        // Группировка одинаковых строк обратно в позиции
        List<List<CheckItemDC>> list = new ArrayList<List<CheckItemDC>>();
        for(CheckItemDC checkItemDC : checkItemsDC) {
            boolean isAdded = false;
            for(List<CheckItemDC> l : list) {
                if(checkItemDC.equals(l.get(0))) {
                    l.add(checkItemDC);
                    isAdded = true;
                }
            }
            if(!isAdded) {
                List<CheckItemDC> l = new ArrayList<CheckItemDC>();
                l.add(checkItemDC);
                list.add(l);
            }
        }

        final List<CheckItem> checkItems = new ArrayList<>();
        for(List<CheckItemDC> l : list) {
            CheckItemDC line = l.get(0);
            CheckItem checkItem = line.getCheckItem().copy();

            long priceAfterDiscount = line.getPriceAfterDiscount();
            long basePrice = line.getPrice();

            // A packaged item takes its price and discounts from the first line of its group
            // alone.
            if (checkItem.getSku().isPackaged()) {
                checkItem.setPrice(priceAfterDiscount);
                checkItem.setBasePrice(basePrice);
                checkItem.setDiscounts(line.getItemDiscounts());
            } else {
                // A non-packaged item takes the line count as its quantity, the price of the first
                // line, and the combined discounts of all its lines.
                int lineCount = l.size();

                checkItem.setQuantity(BigDecimal.valueOf(lineCount));
                checkItem.setPrice(priceAfterDiscount);
                checkItem.setBasePrice(basePrice);

                ArrayList<CheckItemDiscount> allItemDiscounts = new ArrayList<>(lineCount);

                for(CheckItemDC itemDC : l)
                    allItemDiscounts.addAll(itemDC.getItemDiscounts());

                checkItem.setDiscounts(allItemDiscounts);
            }

            checkItems.add(checkItem);
        }

        // Restores the source check's order by looking up each rebuilt copy with indexOf, which
        // depends on CheckItem equality. A copy that is not found gets -1 and sorts first.
        List<CheckItem> originalCheckItems = originalCheck.getCheckItems();
        Collections.sort(checkItems, (ci1, ci2) -> {
            int i1 = originalCheckItems.indexOf(ci1);
            int i2 = originalCheckItems.indexOf(ci2);
            return i1 - i2;
        });

        // The rebuilt check is always a PaymentCheck. Creation time, shift and check number are
        // not carried over from the source.
        final Check check = new PaymentCheck();
        check.setCheckItems(checkItems);
        // This is set after setCheckItems, so the new check's totalSum leaves out this discount
        // until calculateTotalSum runs again.
        check.setDiscountSum(getDiscountSum());
        check.setCashierDiscounts(cashierDiscounts);
        check.setCheckDiscounts(checkDiscounts);

        check.setClientEmailAddress(originalCheck.getClientEmailAddress());
        check.setClientPhoneNumber(originalCheck.getClientPhoneNumber());
        check.setCardPaymentId(originalCheck.getCardPaymentId());
        check.setCardSlip(originalCheck.getCardSlip());
        check.setTaxSystem(originalCheck.getTaxSystem());

        check.setClientEmailAddress(originalCheck.getClientEmailAddress());
        check.setClientPhoneNumber(originalCheck.getClientPhoneNumber());

        check.setCustomerName(originalCheck.getCustomerName());
        check.setCustomerInn(originalCheck.getCustomerInn());

        return check;
    }


    /**
     * Adds up the sums of all lines; it returns 0 when there are no lines.
     */
    public long getSum() {
        long sum = 0;
        for (CheckItemDC checkItemDC : checkItemsDC) {
            sum += checkItemDC.getSum();
        }
        return sum;
    }

    /**
     * Adds up the discount sums of all lines; toCheck stores this value as the rebuilt check's
     * discountSum.
     */
    public long getDiscountSum() {
        long discountSum = 0;
        for (CheckItemDC checkItemDC : checkItemsDC) {
            discountSum += checkItemDC.getDiscountSum();
        }
        return discountSum;
    }
}

/*
 * Converts local checks into YandexPay cart objects. A sale cart mirrors the check item by item. A
 * refund cart lists what stays paid after the refund, found by subtracting refunded quantities
 * from the payment document's lines. Both read prices already expressed in rubles and keep the
 * order of their source items.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.model.check.RefundCheck;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayCart;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create.YandexPayCartItem;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create.YandexPayQuantity;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund.YandexPayRefundCart;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund.YandexPayRefundCartItem;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund.YandexPayRefundQuantity;

public final class YandexPayUtils {

    private YandexPayUtils() {
        // Приватный конструктор, чтобы нельзя было создать экземпляр класса
    }

    /**
     * Builds one cart item per check item, in the check's order. Cost is the line sum and unit
     * price is the per-unit price, both taken in rubles as the check reports them, with no
     * recalculation.
     */
    public static YandexPayCart createYandexPayCartFromCheck(Check check) {
        List<CheckItem> checkItems = check.getCheckItems();
        List<YandexPayCartItem> yandexPayCartItems = new ArrayList<>(checkItems.size());

        for (CheckItem checkItem: checkItems) {
            YandexPayCartItem yandexPayCartItem = new YandexPayCartItem();
            yandexPayCartItem.setProductId(checkItem.getItemId());
            yandexPayCartItem.setQuantity(new YandexPayQuantity(checkItem.getQuantity()));
            yandexPayCartItem.setTitle(checkItem.getItem().getName());
            yandexPayCartItem.setCost(checkItem.getSumInRubles());
            yandexPayCartItem.setUnitPrice(checkItem.getPriceInRubles());
            yandexPayCartItem.setDescription(checkItem.getItem().getDescription());

            yandexPayCartItems.add(yandexPayCartItem);
        }

        return new YandexPayCart(yandexPayCartItems);
    }

    public static YandexPayRefundCart createYandexPayRefundCartFromCheck(RefundCheck check) {
        Document paymentDocument = check.getPaymentDocument();
        List<CheckItem> checkItems = check.getCheckItems();
        // Matching is by item id: the refunded quantity of an item is taken off its paid lines in
        // turn. If 3 of item A were paid and 1 is refunded, 2 of A stay in the cart.
        Map<String, BigDecimal> refundedQuantity = new HashMap<>();

        for (CheckItem checkItem: checkItems) {
            // Merging sums repeated check items with the same id, so refund items A×1 and A×2 give
            // 3 to subtract.
            refundedQuantity.merge(checkItem.getItemId(), checkItem.getQuantity(), BigDecimal::add);
        }

        Iterator<DocumentLine> documentLineIterator = paymentDocument.linesIterator();
        List<YandexPayRefundCartItem> yandexPayCartItems = new ArrayList<>(checkItems.size());

        // В корзину попадают позиции документа оплаты, которые не возвращаются
        while (documentLineIterator.hasNext()) {
            DocumentLine documentLine = documentLineIterator.next();
            String itemId = documentLine.getSku().getItem().getId();
            // Items absent from the refund map default to zero, so their lines pass through whole.
            // Ids that were refunded but never paid are simply never consumed.
            BigDecimal refundedLeft = refundedQuantity.getOrDefault(itemId, BigDecimal.ZERO);
            // Worked case: paid lines A×2 then A×3, with A×4 refunded. The first line takes 2 and
            // is dropped, leaving 2; the second line takes 2 and keeps 1 in the cart.
            BigDecimal refunded = refundedLeft.min(documentLine.getQuantity());
            refundedQuantity.put(itemId, refundedLeft.subtract(refunded));
            BigDecimal remaining = documentLine.getQuantity().subtract(refunded);

            // Lines fully covered by the refund are left out rather than sent with zero quantity.
            if (remaining.signum() > 0) {
                YandexPayRefundCartItem yandexPayRefundCartItem = new YandexPayRefundCartItem();

                yandexPayRefundCartItem.setProductId(itemId);
                yandexPayRefundCartItem.setQuantity(new YandexPayRefundQuantity(remaining));
                // The total is recomputed from the remaining quantity and unit price, then rounded
                // half-up to two decimals, e.g. 1.5 × 99.99 = 149.985 gives 149.99.
                yandexPayRefundCartItem.setTotal(remaining.multiply(documentLine.getPriceInRubles()).setScale(2, RoundingMode.HALF_UP));
                yandexPayRefundCartItem.setItemPrice(documentLine.getPriceInRubles());

                yandexPayCartItems.add(yandexPayRefundCartItem);
            }
        }

        return new YandexPayRefundCart(yandexPayCartItems);
    }

}

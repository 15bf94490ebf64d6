/*
 * Builds check items backed by the local database. A missing SKU is swapped for the free-control
 * SKU from SkuDao, and VAT is read from the item's tax group through TaxGroupsDao. The three
 * builders differ in where the base price and name come from, and in whether alcohol data and a
 * maximum quantity are set.
 */
package ru.zalnera.cashregister.commons.data.processor.payment;

import com.annimon.stream.Optional;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;

public class DbCheckItemFactory implements CheckItemFactory {
    private final SkuDao skuDao;
    private final TaxGroupsDao taxGroupsDao;

    public DbCheckItemFactory(SkuDao skuDao, TaxGroupsDao taxGroupsDao) {
        this.skuDao = skuDao;
        this.taxGroupsDao = taxGroupsDao;
    }

    @Override
    public CheckItem getCheckItem(@Nullable Sku sku, long price, String uom, BigDecimal quantity) {
        // The fallback SKU drives tax and base price, but the name is read from the original
        // argument, so a null SKU gives an empty name.
        Sku finalSku = getSku(sku);
        Tax vatTax = getVatTax(finalSku);
        return new CheckItem.Builder()
                .withSku(finalSku)
                .withName(Optional.ofNullable(sku)
                .map(Sku::getHumanDescription)
                .orElse(""))
                .withVatTax(vatTax)
                .withBasePrice(Optional.ofNullable(finalSku.getItem().getCurrentPrice())
                .map( currentPrice -> {
                    if ( currentPrice.isFreeOfControlPrice() ) {
                        return price;
                    }
                    return currentPrice.getPriceForOneUom();
                })
                .orElse(price))
                .withPrice(price)
                .withUomSymbol(uom)
                .withQuantity(quantity)
                .build();
    }

    @Override
    public CheckItem getCheckItem(@NotNull Sku sku, @NotNull Price priceModel,
                                  BigDecimal quantity, String alcoBarcode, long alcoVolume) {

        // The SKU must be non-null here because there is no fallback. Base price and price both
        // come from the price model's per-unit value, and the unit symbol comes from the SKU.
        Tax vatTax = getVatTax(sku);

        return new CheckItem.Builder()
                .withSku(sku)
                .withName(sku.getHumanDescription())
                .withVatTax(vatTax)
                .withBasePrice(priceModel.getPriceForOneUom())
                .withPrice(priceModel.getPriceForOneUom())
                .withQuantity(quantity)
                .withUomSymbol(sku.getUomSymbol())
                .withAlcoBarcode(alcoBarcode)
                .withAlcoVolume(alcoVolume)
                .build();
    }

    @Override
    public CheckItem getCheckItem(@Nullable Sku sku, long price, String uomSymbol,
                                  BigDecimal quantity, BigDecimal maxQuantity,
                                  String alcoBarcode, long alcoVolume) {

        // Reassigning the parameter makes the name come from the fallback SKU, so a null SKU gets
        // the free-control SKU's description rather than an empty name.
        sku = getSku(sku);
        Tax vatTax = getVatTax(sku);

        return new CheckItem.Builder()
                .withSku(sku)
                .withName(sku.getHumanDescription())
                .withVatTax(vatTax)
                .withBasePrice(price)
                .withPrice(price)
                .withUomSymbol(uomSymbol)
                .withQuantity(quantity)
                .withMaxQuantity(maxQuantity)
                .withAlcoBarcode(alcoBarcode)
                .withAlcoVolume(alcoVolume)
                .build();
    }

    @NotNull
    private Sku getSku(Sku sku) {
        // Null becomes the free-control SKU, so callers can dereference the result.
        return sku == null ? skuDao.getFreeControlSku() : sku;
    }

    private Tax getVatTax(@NotNull Sku sku) {
        Item item = sku.getItem();
        // Comitent SKUs take VAT from the item's comitent tax group and others from its normal tax
        // group, each through a DAO lookup by id.
        if (sku.isComitent()) {
            return taxGroupsDao.queryForId(item.getComitentTaxGroup().getId()).getVatTax();
        } else {
            return taxGroupsDao.queryForId(item.getTaxGroup().getId()).getVatTax();
        }
    }
}

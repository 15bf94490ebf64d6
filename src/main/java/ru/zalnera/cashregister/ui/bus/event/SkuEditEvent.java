package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;

/**
 * Событие сигнализует о необходимости отобразить экран редактирования конкретного алкогольного SKU в рамках
 * редактирования некоторой номенклатуры.
 */
public class SkuEditEvent {

    /**
     * The item being edited, which owns the SKU shown on the edit screen.
     */
    public final Item item;
    public final Sku currentSku;
    /** Если попали на редактирование по акцизной марке, он укажется здесь. Иначе null */
    public final String alcoBarcode;

    public SkuEditEvent(Item item, Sku currentSku, String alcoBarcode) {
        this.item = item;
        this.currentSku = currentSku;
        this.alcoBarcode = alcoBarcode;
    }

}

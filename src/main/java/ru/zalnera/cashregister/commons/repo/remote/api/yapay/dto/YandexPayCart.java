/*
 * Wraps the list of cart items that other request and response objects nest under a "cart" JSON
 * key. Gson reads and writes the items field by that name.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create.YandexPayCartItem;

public class YandexPayCart {
    @SerializedName("items")
    private List<YandexPayCartItem> items;

    /**
     * Stores the caller's list by reference, so later changes to that list show up in the
     * serialized JSON; with Gson's default settings a null list leaves "items" out.
     */
    public YandexPayCart(List<YandexPayCartItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "YandexPayCart{" +
                "items=" + items +
                '}';
    }
}

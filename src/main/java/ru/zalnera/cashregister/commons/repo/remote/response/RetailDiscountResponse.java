package ru.zalnera.cashregister.commons.repo.remote.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountDto;

/**
 * One page of retail discounts with the stamp of the latest change the server holds.
 */
public class RetailDiscountResponse implements Serializable {

    private List<DiscountDto> discounts;

    /**
     * A missing stamp reads as 0, and discounts is null when its key is absent.
     */
    @SerializedName("last_update_date")
    private long lastUpdateDate;

    public List<DiscountDto> getDiscounts() {
        return discounts;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }
}

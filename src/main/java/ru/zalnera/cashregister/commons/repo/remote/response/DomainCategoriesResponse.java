/*
 * Holds a batch of categories and attributes, plus the time of their last update, as one response.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.response.model.AttributeRemote;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CategoryRemote;

public class DomainCategoriesResponse implements Serializable {

    public final List<CategoryRemote> categories;

    public final List<AttributeRemote> attributes;

    /**
     * This is a primitive long, so when last_update is absent the field stays 0. Gson does not run
     * this constructor, because the class has no no-arg constructor.
     */
    @SerializedName("last_update")
    public final long lastUpdate;

    public DomainCategoriesResponse(List<CategoryRemote> categories, List<AttributeRemote> attributes, long lastUpdate) {
        this.categories = categories;
        this.attributes = attributes;
        this.lastUpdate = lastUpdate;
    }
}

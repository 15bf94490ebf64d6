/*
 * Lists the local module API versions, each tied to a display title that can be mapped back to its
 * constant.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

public enum LocalModuleApiVersion {
    @Deprecated
    V1("ЛМ ЧЗ"),
    V2("ЛМ ЧЗ 2.0");

    public final String title;

    LocalModuleApiVersion(String title) {
        this.title = title;
    }

    /**
     * Needs an exact title match; no match, including a null title, gives an empty Optional.
     */
    public static Optional<LocalModuleApiVersion> fromTitle(final String title) {
        return Stream.of(values()).filter(v -> v.title.equals(title)).findFirst();
    }

}

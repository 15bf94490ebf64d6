/*
 * Two QR code types, each with a display title that can be mapped back to the type.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

public enum YandexPayQrType {
    STATIC("Розничная торговля"),
    DYNAMIC("Выездная торговля");

    public final String title;


    YandexPayQrType(String title) {
        this.title = title;
    }



    /**
     * Exact, case-sensitive title match; an unknown or null title yields an empty Optional rather
     * than an exception.
     */
    public static Optional<YandexPayQrType> fromTitle(String title){
        return Stream.of(values())
                .filter(v -> v.title.equals(title))
                .findFirst();
    }

}

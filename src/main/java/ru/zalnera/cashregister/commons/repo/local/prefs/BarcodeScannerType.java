package ru.zalnera.cashregister.commons.repo.local.prefs;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

/**
 * Тип сканера штрихкодов под использование клиентом
 */
public enum BarcodeScannerType {
    /**
     * HID-совместимый сканер
     */
    HID("HID сканер"),
    /**
     * Сканер - это камера мобильного устройства
     */
    CAMERA("Камера телефона");

    /**
     * Shown to the user and matched exactly by fromTitle, so changing a title changes which stored
     * titles resolve.
     */
    public final String title;

    BarcodeScannerType(String title) {
        this.title = title;
    }

    /**
     * Exact, case-sensitive match on title; an unknown or null title gives an empty Optional
     * rather than an exception.
     */
    public static Optional<BarcodeScannerType> fromTitle(String title) {
        return Stream.of(BarcodeScannerType.values())
                .filter(type -> type.title.equals(title))
                .findFirst();
    }
}

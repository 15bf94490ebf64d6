/*
 * Fixed set of whole-hour UTC offsets from +2 to +12, each with a description, looked up by offset
 * in milliseconds.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

import java.util.concurrent.TimeUnit;

public enum RussianTimezone {

    UTC2(2, "(UTC+02:00) Калининградское время"),
    UTC3(3, "(UTC+03:00) Московское время"),
    UTC4(4, "(UTC+04:00) Самарское время"),
    UTC5(5, "(UTC+05:00) Екатеринбургское время"),
    UTC6(6, "(UTC+06:00) Омское время"),
    UTC7(7, "(UTC+07:00) Красноярское время"),
    UTC8(8, "(UTC+08:00) Иркутское время"),
    UTC9(9, "(UTC+09:00) Якутское время"),
    UTC10(10, "(UTC+10:00) Владивостокское время"),
    UTC11(11, "(UTC+11:00) Среднеколымское время"),
    UTC12(12, "(UTC+12:00) Камчатское время");

    public final int offset;
    public final String desc;

    RussianTimezone(int utcOffsetInHours, String desc){
        // Stored in milliseconds: UTC3 holds 3 × 3,600,000 = 10,800,000, and even UTC12's
        // 43,200,000 fits an int.
        offset = (int) TimeUnit.HOURS.toMillis(utcOffsetInHours);
        this.desc = desc;
    }

    /**
     * Exact match on milliseconds, so passing hours such as 3, or any unlisted offset, returns
     * null.
     */
    public static RussianTimezone findByOffset(int offset){
        for (RussianTimezone timezone:values())
            if(timezone.offset == offset)
                return timezone;
        return null;
    }
}

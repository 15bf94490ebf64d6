/*
 * Immutable details of one checked code. printView, isGreyGtin and mrp may be null, matching the
 * models: V1 codes carry printView and isGreyGtin but no mrp, while V2 codes carry mrp only.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

import org.jetbrains.annotations.Nullable;

public class LocalModuleCodeInfo {

    public final String cis;
    public final String gtin;
    public final boolean isBlocked;

    @Nullable
    public final String printView;
    @Nullable
    public final Boolean isGreyGtin;
    @Nullable
    public final Integer mrp;

    public LocalModuleCodeInfo(
            String cis,
            String gtin,
            boolean isBlocked,
            @Nullable String printView,
            @Nullable Boolean isGreyGtin,
            @Nullable Integer mrp
    ) {
        this.cis = cis;
        this.gtin = gtin;
        this.isBlocked = isBlocked;
        this.printView = printView;
        this.isGreyGtin = isGreyGtin;
        this.mrp = mrp;
    }

}

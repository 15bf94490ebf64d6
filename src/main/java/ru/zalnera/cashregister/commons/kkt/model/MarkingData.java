/*
 * Immutable value for a product marking: group id, GTIN, serial number and an optional mrp kept
 * both as a string (mrpBase) and as a long. The constructors differ only in how mrp and mrpBase
 * get their values. Equality and hashing compare the long, not the string.
 */
package ru.zalnera.cashregister.commons.kkt.model;

import java.util.Objects;

import ru.zalnera.cashregister.commons.kkt.MrpUtils;

public class MarkingData {
    public final int groupId;
    public final String gtin;
    public final String serialNumber;
    public final String mrpBase;
    public final long mrp;

    /**
     * With no mrp given, mrpBase stays null and mrp is 0.
     */
    public MarkingData(int groupId, String gtin, String serialNumber) {
        this(groupId, gtin, serialNumber, null, 0L);
    }

    public MarkingData(int groupId, String gtin, String serialNumber, String mrpBase, long mrp) {
        this.groupId = groupId;
        this.gtin = gtin;
        this.serialNumber = serialNumber;
        this.mrpBase = mrpBase;
        this.mrp = mrp;
    }

    /**
     * mrp is decoded from mrpBase through MrpUtils.decode. A null mrpBase gives 0 without calling
     * the decoder.
     */
    public MarkingData(int groupId, String gtin, String serialNumber, String mrpBase) {
        this.groupId = groupId;
        this.gtin = gtin;
        this.serialNumber = serialNumber;
        this.mrpBase = mrpBase;
        this.mrp = mrpBase != null ? MrpUtils.decode(mrpBase) : 0L;
    }


    /**
     * Keeps the given mrp with a null mrpBase, so toString prints mrpBase='null'.
     */
    public MarkingData(int groupId, String gtin, String serialNumber, long mrp) {
        this.groupId = groupId;
        this.gtin = gtin;
        this.serialNumber = serialNumber;
        this.mrpBase = null;
        this.mrp = mrp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MarkingData that = (MarkingData) o;
        // mrpBase is left out, so an instance built from the string equals one built from the long
        // whenever the decoded value matches.
        return groupId == that.groupId &&
            Objects.equals(gtin, that.gtin) &&
            Objects.equals(serialNumber, that.serialNumber) &&
            Objects.equals(mrp, that.mrp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, gtin, serialNumber, mrp);
    }

    @Override
    public String toString() {
        return "MarkingData{" +
            "groupId=" + groupId +
            ", gtin='" + gtin + '\'' +
            ", serialNumber='" + serialNumber + '\'' +
            ", mrpBase='" + mrpBase + '\'' +
            ", mrp=" + mrp +
            '}';
    }
}

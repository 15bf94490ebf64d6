/*
 * Pairs a set-aside Check with the moment it was set aside, and fromCheck stamps the current time.
 * getOriginalCheck hands out a copy, while toCheck returns the stored instance itself, so changes
 * made through toCheck affect this object.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

import java.util.Date;

public class PendingCheck {
    private final Check originalCheck;
    private final Date datePending;

    public PendingCheck(Check originalCheck, Date datePending) {
        this.originalCheck = originalCheck;
        this.datePending = datePending;
    }

    public Check getOriginalCheck() {
        return originalCheck.copy();
    }

    public Date getDatePending() {
        return datePending;
    }

    public int getCheckItemsCount() {
        return originalCheck.getCheckItems().size();
    }

    public Check toCheck() {
        return originalCheck;
    }

    public static PendingCheck fromCheck(Check check) {
        return new PendingCheck(check, new Date());
    }
}

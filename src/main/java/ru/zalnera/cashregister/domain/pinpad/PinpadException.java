/*
 * Checked exception carrying a PinpadError, so ArcusPinpad can throw a mapped response code and
 * turn it into a result in its catch block.
 */
package ru.zalnera.cashregister.domain.pinpad;

import ru.zalnera.cashregister.commons.pinpad.model.PinpadError;

public class PinpadException extends Exception {
    private PinpadError pinpadError;

    PinpadException(PinpadError pinpadError) {
        this.pinpadError = pinpadError;
    }

    public PinpadError getPinpadError() {
        return pinpadError;
    }
}

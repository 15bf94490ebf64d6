/*
 * Contract for getting a pinpad, either by connecting again or by reusing the current one.
 */
package ru.zalnera.cashregister.domain.repo;

import ru.zalnera.cashregister.commons.pinpad.Pinpad;

public interface PinpadRepo {

    Pinpad connect();

    Pinpad getPinpad();
}

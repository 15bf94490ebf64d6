/*
 * Checked exception that carries a message; getMessage only passes the superclass message through
 * and marks it as possibly null.
 */
package ru.zalnera.cashregister.ui.controller.payment.exception;

import org.jetbrains.annotations.Nullable;

public class NotCardPayDataCheck extends Exception {
    public NotCardPayDataCheck(String message) {
        super(message);
    }

    @Nullable
    @Override
    public String getMessage() {
        return super.getMessage();
    }
}

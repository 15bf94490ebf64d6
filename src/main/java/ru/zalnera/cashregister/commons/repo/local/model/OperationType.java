/*
 * Distinguishes the two operation kinds: a payment or a refund.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

public enum  OperationType {
    PAYMENT, REFUND
}

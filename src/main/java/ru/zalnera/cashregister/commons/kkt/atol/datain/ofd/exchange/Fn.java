package ru.zalnera.cashregister.commons.kkt.atol.datain.ofd.exchange;

/**
 * Fiscal storage error of an OFD exchange reply.
 */
public class Fn extends ExchangeError {
}

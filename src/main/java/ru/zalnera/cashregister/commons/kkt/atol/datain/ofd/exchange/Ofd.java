package ru.zalnera.cashregister.commons.kkt.atol.datain.ofd.exchange;

/**
 * OFD server error of an OFD exchange reply.
 */
public class Ofd extends ExchangeError {
}

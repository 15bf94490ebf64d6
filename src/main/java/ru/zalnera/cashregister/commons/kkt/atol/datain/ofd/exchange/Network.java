package ru.zalnera.cashregister.commons.kkt.atol.datain.ofd.exchange;

/**
 * Network error of an OFD exchange reply.
 */
public class Network extends ExchangeError {
}

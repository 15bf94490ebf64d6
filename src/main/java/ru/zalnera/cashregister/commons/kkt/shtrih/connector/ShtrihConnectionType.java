package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

/**
 * Перечисление констант, являющихся типом подключения к ККМ.
 */
public enum ShtrihConnectionType {

    /**
     * The order and names of these constants match the switch in ShtrihClassicApiFrDrvNgx, which
     * maps each one by name.
     */
    Local,
    ServerTcp,
    ServerDCOM,
    ESCAPE,
    NotUsed,
    Emulator,
    Tcp

}

/*
 * Holds fixed connection and organization values as inline-initialized final fields, so every
 * instance carries the same values and none can be changed.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

public class UtmConfig {

    public final String hostAddress = "http://127.0.0.1:8080";
    public final String fsrarId = "000000000000";
    public final String inn = "0000000000";
    public final String kpp = "000000000";
    public final String name = "ООО \"Ромашка\"";
    public final String address = "Примерная обл, , Примерск г, , Тестовая ул, 1";

}

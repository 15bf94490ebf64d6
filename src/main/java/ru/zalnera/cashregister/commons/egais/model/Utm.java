/*
 * Plain mutable holder for one Utm record with a host address, inn, kpp, name, address, a usage
 * mode, a date-time string, a kkm number and a nullable Integer id. The nested Usage enum ties
 * each mode to a numeric code and a display description, and fromCode turns a stored code back
 * into its mode.
 */
package ru.zalnera.cashregister.commons.egais.model;

public class Utm {

    /**
     * Codes 0, 1 and 2 are distinct, so fromCode finds at most one match. A new constant that
     * repeats an existing code would never be returned, because the earlier declared constant is
     * matched first.
     */
    public enum Usage {
        FULLY(0, "Использовать УТМ и считывать марки"),
        ONLY_MARKS(1, "Не использовать УТМ, но считывать марки"),
        NONE(2, "Не использовать");

        public int code;
        public String description;

        Usage(int code, String description) {
            this.code = code;
            this.description = description;
        }

        /**
         * Linear scan over values(). An unknown code such as 5 yields null rather than an
         * exception, so callers must check the result.
         */
        public static Usage fromCode(int code) {
            for (Usage usage : values()) {
                if (usage.code == code) {
                    return usage;
                }
            }
            return null;
        }
    }

    /**
     * Boxed, so a record that has no assigned id can hold null.
     */
    private Integer id;
    private String hostAddress;
    private String inn;
    private String kpp;
    private String name;
    private String address;
    private Usage usage;
    /**
     * Kept as a string; no date parsing or format check happens here.
     */
    private String dateTime;
    private String kkmNumber;

    public Utm() {

    }

    /**
     * Sets every field in one call. No argument is checked, so nulls pass straight through.
     */
    public Utm(Integer id, String hostAddress, String inn, String kpp, String name, String address, Usage usage, String dateTime, String kkmNumber) {
        this.id = id;
        this.hostAddress = hostAddress;
        this.inn = inn;
        this.kpp = kpp;
        this.name = name;
        this.address = address;
        this.usage = usage;
        this.dateTime = dateTime;
        this.kkmNumber = kkmNumber;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getKpp() {
        return kpp;
    }

    public void setKpp(String kpp) {
        this.kpp = kpp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Usage getUsage() {
        return usage;
    }

    public void setUsage(Usage usage) {
        this.usage = usage;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getKkmNumber() {
        return kkmNumber;
    }

    public void setKkmNumber(String kkmNumber) {
        this.kkmNumber = kkmNumber;
    }

    /**
     * Lists every field. String fields are quoted, and null values print as the word null.
     */
    @Override
    public String toString() {
        return "Utm{" +
                "id=" + id +
                ", hostAddress='" + hostAddress + '\'' +
                ", inn='" + inn + '\'' +
                ", kpp='" + kpp + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", usage=" + usage +
                ", dateTime='" + dateTime + '\'' +
                ", kkmNumber='" + kkmNumber + '\'' +
                '}';
    }
}

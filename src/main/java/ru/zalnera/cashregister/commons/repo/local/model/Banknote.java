/*
 * Models the supported banknote denominations, each with a face value and two image resource
 * paths, and turns a comma-separated string of face values into a list of denominations. Each
 * token is resolved through fromNominal, so one value that matches no constant fails the whole
 * string.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.zalnera.cashregister.commons.utils.Strings;

public enum  Banknote {

    BK5000(5000, "/css/img/5000.png", "money_5000"),
    BK2000(2000, "/css/img/2000.png", "money_2000"),
    BK1000(1000, "/css/img/1000.png", "money_1000"),
    BK500(500, "/css/img/500.png", "money_500"),
    BK200(200, "/css/img/200.png", "money_200"),
    BK100(100, "/css/img/100.png", "money_100");

    private final int nominal;
    private final String fxPath;
    private final String androidPath;

    Banknote(int nominal, String fxPath, String androidPath) {
        this.nominal = nominal;
        this.fxPath = fxPath;
        this.androidPath = androidPath;
    }

    /**
     * Linear search over all constants by exact face value; an unknown value such as 50 throws
     * IllegalArgumentException with no message.
     */
    public static Banknote fromNominal(int nominal) throws IllegalArgumentException {
        for(Banknote b : Banknote.values())
            if(b.nominal == nominal)
                return b;
            throw new IllegalArgumentException();
    }

    /**
     * Возвращает список банкнот из строки. Примеры валидных строк: "", "500","100,200","2000 , 1000"...
     * @param values строка с номиналами
     * @return list of Banknotes or empty
     * @throws IllegalArgumentException
     */
    public  static List<Banknote> getBanknotesFromString(String values) throws IllegalArgumentException {
        if (!Strings.isEmpty(values)) {
            List<Banknote> result = new ArrayList<>(values().length);
            // Each token is trimmed before parsing, but an empty token, as in "500,,100", fails
            // parseInt and aborts the whole call with the input in the message.
            for (String val : values.split(","))
                try {
                    int tempVal = Integer.parseInt(val.trim());
                    result.add(fromNominal(tempVal));
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal banknotes data -> " + values);
                }

            // Sorted highest first whatever the input order, with duplicates kept: "100,2000,100"
            // gives BK2000, BK100, BK100.
            Collections.sort(result, (o1, o2) -> Integer.compare(o2.nominal, o1.nominal));
            return result;
        }
        // Empty input yields the shared immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }

    public int getNominal() {
        return nominal;
    }

    public String getFxPath() {
        return fxPath;
    }

    public String getAndroidPath() {
        return androidPath;
    }
}

/*
 * Holds a fixed list of 13-digit code strings, filled by the constructor in two groups that end up
 * in one list with no marker between them.
 */
package ru.zalnera.cashregister.commons.kkt;

import java.util.ArrayList;
import java.util.List;

public class PersonalProtective {

    /**
     * Public and mutable, so callers can read, add or remove codes; each instance builds its own
     * list, so changes stay with that instance. A contains lookup scans the list in order, and
     * duplicates are kept.
     */
    public List<String> personalProtectiveList = new ArrayList<>();

    /**
     * Every new instance adds the same codes in the same order, so any two fresh instances hold
     * equal lists.
     */
    public PersonalProtective(){

        // Средства индивидуальной защиты
        personalProtectiveList.add("2400001323807");
        personalProtectiveList.add("2400003675805");
        personalProtectiveList.add("2400001807703");
        personalProtectiveList.add("2400001818303");
        personalProtectiveList.add("2400002186203");
        personalProtectiveList.add("2400001368105");
        personalProtectiveList.add("2400001225408");
        personalProtectiveList.add("2400001225606");
        personalProtectiveList.add("2400001226108");
        personalProtectiveList.add("2400001393503");
        personalProtectiveList.add("2400001858309");
        personalProtectiveList.add("2400001858507");
        personalProtectiveList.add("2400002052805");
        personalProtectiveList.add("2400002052904");
        personalProtectiveList.add("2400002984502");
        personalProtectiveList.add("2400003117107");
        personalProtectiveList.add("2400003117206");
        personalProtectiveList.add("2400003207907");
        personalProtectiveList.add("2400003215308");
        personalProtectiveList.add("2400003297700");
        personalProtectiveList.add("2400003356704");
        personalProtectiveList.add("2400003356803");
        personalProtectiveList.add("2400003433108");
        personalProtectiveList.add("2400003492303");
        personalProtectiveList.add("2400003495700");
        personalProtectiveList.add("2400003495809");
        personalProtectiveList.add("2400003495908");
        personalProtectiveList.add("2400003496004");
        personalProtectiveList.add("2400003496103");

        // The second group goes into the same list, so nothing in the list tells which group a
        // code came from.
        personalProtectiveList.add("2400001226306");
        personalProtectiveList.add("2400001226405");
        personalProtectiveList.add("2400001393107");
        personalProtectiveList.add("2400001393602");
        personalProtectiveList.add("2400001565306");
        personalProtectiveList.add("2400001857203");
        personalProtectiveList.add("2400001857005");
        personalProtectiveList.add("2400002015909");
        personalProtectiveList.add("2400002016005");
        personalProtectiveList.add("2400002016104");
        personalProtectiveList.add("2400003161209");
        personalProtectiveList.add("2400003237409");
        personalProtectiveList.add("2400003263408");
        personalProtectiveList.add("2400003356902");
        personalProtectiveList.add("2400002886806");
        personalProtectiveList.add("2400002886707");
    }
}

/*
 * Returns the text after the first colon, trimmed, or the whole trimmed text when no colon
 * appears, so "E1: bad" gives "bad".
 */
package ru.zalnera.cashregister.commons.egais.utils;

public class EgaisErrorParser {
    public String parse(String rawError) {
        final int idxDelim = rawError.indexOf(':');
        if (idxDelim < 0) {
            return rawError.trim();
        } else {
            return rawError.substring(idxDelim+1).trim();
        }
    }
}

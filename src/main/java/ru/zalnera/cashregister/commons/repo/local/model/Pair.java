/*
 * Immutable two-value holder; lacking equals and hashCode, pairs compare by identity.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

public class Pair<A, B> {

    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}

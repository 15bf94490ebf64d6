/*
 * Immutable id and name pair. Without annotations, Gson writes them as "id" and "name".
 */
package ru.zalnera.cashregister.commons.repo.remote.request.model;

public class BaseRef {
    public final String id;
    public final String name;

    public BaseRef(String id, String name) {
        this.id = id;
        this.name = name;
    }

}

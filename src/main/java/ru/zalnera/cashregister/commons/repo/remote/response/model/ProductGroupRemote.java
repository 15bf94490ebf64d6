package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;

/**
 * The marking product group of a category; code is its number, kept as text.
 */
public class ProductGroupRemote implements Serializable {
    /**
     * Kept as text, so a code such as "05" keeps its leading zero.
     */
    public final String code;

    public ProductGroupRemote(String code) {
        this.code = code;
    }
}

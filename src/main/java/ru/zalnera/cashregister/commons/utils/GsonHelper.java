/*
 * Holds one Gson instance, created once by the enum constant, that maps JSON keys to Java field
 * names unchanged.
 */
package ru.zalnera.cashregister.commons.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public enum GsonHelper {
    INSTANCE;

    private Gson gson;

    GsonHelper() {
        gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
    }

    public Gson getGson() {
        return gson;
    }

}

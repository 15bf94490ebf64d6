/*
 * Resolves a color from its display label by exact match, falling back to STANDARD for null or
 * unknown labels.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

import java.util.Objects;

public class ColorSwitcher {

    public static Color colorFromName(String name){
        for (Color color:Color.values())
            if(Objects.equals(color.name, name))
                return color;
        return Color.STANDARD;
    }
}

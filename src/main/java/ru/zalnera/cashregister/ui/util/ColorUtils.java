/*
 * Maps each colour theme to the classpath location of its stylesheet, filled once in a static
 * block when the class loads.
 */
package ru.zalnera.cashregister.ui.util;

import java.util.HashMap;
import java.util.Map;

import ru.zalnera.cashregister.commons.repo.local.model.Color;

public class ColorUtils {

    private static final Map<Color, String> colorCssPaths = new HashMap<>();

    static {
        colorCssPaths.put(Color.STANDARD, "/css/color-standard.css");
        colorCssPaths.put(Color.BLUE, "/css/color-blue.css");
        colorCssPaths.put(Color.PEACH, "/css/color-peach.css");
        colorCssPaths.put(Color.GREEN, "/css/color-green.css");
        colorCssPaths.put(Color.METALLIC, "/css/color-metallic.css");
        colorCssPaths.put(Color.VIOLET, "/css/color-violet.css");
    }

    /**
     * Returns null for a colour with no entry, and for null itself, because HashMap.get does so
     * when no key matches.
     */
    public static String cssPathForColor(Color color) {
        return colorCssPaths.get(color);
    }

}

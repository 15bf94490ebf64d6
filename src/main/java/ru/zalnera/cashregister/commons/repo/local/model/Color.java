/*
 * Palette of selectable colors, each with a display label and a hex RGB paint value.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

public enum Color {

    STANDARD("Стандартный", "#d32747"),
    BLUE("Синий",   "#3a539b"),
    PEACH("Персиковый", "#96281b"),
    GREEN("Зеленый", "#1e824c"),
    METALLIC("Металлик", "#646464"),
    VIOLET("Фиолетовый", "#674172");

    /**
     * The label ColorSwitcher matches on, separate from the enum's own name() identifier.
     */
    public final String name;
    public final String paint;

    Color(String name, String paint){
        this.name = name;
        this.paint = paint;
    }
}

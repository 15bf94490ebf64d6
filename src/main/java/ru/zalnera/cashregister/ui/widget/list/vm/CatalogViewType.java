/*
 * Catalog entry kinds, each with the int id adapters compare against ViewModel.viewType.
 */
package ru.zalnera.cashregister.ui.widget.list.vm;

public enum CatalogViewType {
    UP(0),
    CATEGORY(1),
    ITEM(2);

    public int id;
    CatalogViewType(int id) {
        this.id = id;
    }
}

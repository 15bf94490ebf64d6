/*
 * Marker event with no fields; receivers react to its class, which is what RxBus matches on.
 */
package ru.zalnera.cashregister.ui.bus.event;

public class CollapseAllCheckItemsEvent {

}

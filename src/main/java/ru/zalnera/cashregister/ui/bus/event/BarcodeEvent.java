/*
 * Bus event carrying one barcode string exactly as given.
 */
package ru.zalnera.cashregister.ui.bus.event;

public class BarcodeEvent {

    public final String barcode;

    public BarcodeEvent(String barcode) {
        this.barcode = barcode;
    }

}

package ru.paykiosk.fr_drv_ngx.classic_interface;

/**
 * Stand-in for the vendor's Shtrih driver class ru.paykiosk.fr_drv_ngx.classic_interface
 * .classic_interface (the ngx SWIG wrapper, used for RR-Electro registers): the same simulation as
 * the ng stand-in, whose members and nested enums it inherits; a register it reaches first is an
 * RR-01F.
 */
public class classic_interface extends ru.talrevo.fr_drv_ng.classic_interface.classic_interface {

    public classic_interface() {
        super(0x18, "РР-Электро РР-01Ф");
    }
}

/*
 * Reply to the opt/out/total request: an A root whose total and ver child elements, named after
 * the fields, are read into ints.
 */
package ru.zalnera.cashregister.commons.egais.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "A")
public class TotalDocsResponse {

    @Element
    private int total;
    @Element
    private int ver;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}

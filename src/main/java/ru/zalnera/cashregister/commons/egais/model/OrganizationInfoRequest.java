/*
 * Sends a ClientQueries document as an uploaded file named client.xml to the relative address
 * opt/in/QueryPartner.
 */
package ru.zalnera.cashregister.commons.egais.model;

public class OrganizationInfoRequest extends AbstractFileUrlRequest<ClientQueries> {
    private static final String FILE_NAME = "client.xml";
    private static final String ADDRESS = "opt/in/QueryPartner";
    public OrganizationInfoRequest(ClientQueries queries) {
        super(queries, FILE_NAME, ADDRESS, true);
    }
}

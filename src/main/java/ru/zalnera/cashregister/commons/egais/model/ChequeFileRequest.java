/*
 * Request that posts a Cheque as the multipart file Cheque.xml to the relative address xml, with
 * the temporary file deleted on clean.
 */
package ru.zalnera.cashregister.commons.egais.model;

public final class ChequeFileRequest extends AbstractFileUrlRequest<Cheque> {

    private static final String FILE_NAME = "Cheque.xml";
    private static final String ADDRESS = "xml";
    private Cheque cheque;

    public ChequeFileRequest(Cheque cheque) {
        super(cheque, FILE_NAME, ADDRESS, true);
    }
}

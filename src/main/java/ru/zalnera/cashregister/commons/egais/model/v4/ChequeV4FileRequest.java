package ru.zalnera.cashregister.commons.egais.model.v4;

import ru.zalnera.cashregister.commons.egais.model.AbstractFileUrlRequest;

/**
 * Uploads a V4 cheque as ChequeV4.xml to the UTM's opt/in/ChequeV4 address. The temp file is
 * deleted in clean().
 */
public final class ChequeV4FileRequest extends AbstractFileUrlRequest<DocumentsV4> {

    /**
     * Both are the same for every V4 cheque; only the documents differ between requests.
     */
    private static final String FILE_NAME = "ChequeV4.xml";
    private static final String ADDRESS = "opt/in/ChequeV4";

    public ChequeV4FileRequest(DocumentsV4 documents) {
        super(documents, FILE_NAME, ADDRESS, true);
    }
}

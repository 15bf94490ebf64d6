/*
 * Holds what a successful payment creation yields: the QR payload, its raster, the sale token and
 * the client transaction id. It is built as one of two final subclasses, StaticResult or
 * DynamicResult. Each subclass fixes a Segment, whose endpoint the status poll sends to the
 * repository, and a QR type. StaticResult also keeps the QR table key, which cancelling a static
 * payment uses instead of the sale token.
 */
package ru.zalnera.cashregister.commons.domain.yapay.payment;

import ru.zalnera.cashregister.commons.repo.local.model.YandexPayQrType;

public abstract class YandexPayCreatePaymentResult {

    /**
     * Maps the payment flavour to the path segment that the interactor passes to the repository
     * when polling the operation result.
     */
    public enum Segment {
        STATIC("s1"),
        DYNAMIC("so");

        public final String endpoint;

        Segment(String endpoint) {
            this.endpoint = endpoint;
        }
    }

    private final String qrContent;
    private final QrCodeRaster qrRaster;
    /**
     * Server-issued token identifying the sale. Polling uses it for both segments, and cancelling
     * uses it for dynamic payments.
     */
    private final String saleToken;
    /**
     * Random UUID string the interactor makes before sending the create request.
     */
    private final String clientTransaction;

    public YandexPayCreatePaymentResult(
            String qrContent,
            QrCodeRaster qrRaster,
            String saleToken,
            String clientTransaction
    ) {
        this.qrContent = qrContent;
        this.qrRaster = qrRaster;
        this.saleToken = saleToken;
        this.clientTransaction = clientTransaction;
    }

    public abstract Segment getSegment();

    public abstract YandexPayQrType getQrType();

    public String getQrContent() {
        return qrContent;
    }

    public QrCodeRaster getQrRaster() {
        return qrRaster;
    }

    public String getSaleToken() {
        return saleToken;
    }

    public String getClientTransaction() {
        return clientTransaction;
    }

    @Override
    public String toString() {
        return "YandexPayCreatePaymentResult{" +
                "qrContent='" + qrContent + '\'' +
                ", qrRaster=" + qrRaster +
                ", saleToken='" + saleToken + '\'' +
                ", clientTransaction='" + clientTransaction + '\'' +
                '}';
    }

    /**
     * Result of a payment bound to a QR table chosen in settings. The key is the one the create
     * request used.
     */
    public static final class StaticResult extends YandexPayCreatePaymentResult {

        private final String tableKey;

        public StaticResult(
                String qrContent,
                QrCodeRaster qrRaster,
                String saleToken,
                String clientTransaction,
                String tableKey
        ) {
            super(qrContent, qrRaster, saleToken, clientTransaction);
            this.tableKey = tableKey;
        }

        @Override
        public Segment getSegment() {
            return Segment.STATIC;
        }

        @Override
        public YandexPayQrType getQrType() {
            return YandexPayQrType.STATIC;
        }

        public String getTableKey() {
            return tableKey;
        }

        @Override
        public String toString() {
            // Appends the table key right after the base text's closing brace, so the output reads
            // "...}StaticResult{tableKey='...'}".
            return super.toString() + "StaticResult{" +
                    "tableKey='" + tableKey + '\'' +
                    '}';
        }
    }

    /**
     * Result of a payment whose QR link the server issued per sale. It adds no state and only
     * fixes the segment and QR type.
     */
    public static final class DynamicResult extends YandexPayCreatePaymentResult {

        public DynamicResult(
                String qrContent,
                QrCodeRaster qrRaster,
                String saleToken,
                String clientTransaction
        ) {
            super(qrContent, qrRaster, saleToken, clientTransaction);
        }

        @Override
        public Segment getSegment() {
            return Segment.DYNAMIC;
        }

        @Override
        public YandexPayQrType getQrType() {
            return YandexPayQrType.DYNAMIC;
        }
    }
}

/*
 * Immutable outcome of a refund: a success flag plus the remote error code and message, which the
 * refund interactor sets to 0 and null on success.
 */
package ru.zalnera.cashregister.commons.domain.yapay.refund;

public class YandexPayRefundResult {
    private final boolean success;
    private final int codeError;
    private final String errorMessage;

    public YandexPayRefundResult(boolean success, int codeError, String errorMessage) {
        this.success = success;
        this.codeError = codeError;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCodeError() {
        return codeError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

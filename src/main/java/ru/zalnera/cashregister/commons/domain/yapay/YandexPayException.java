/*
 * Carries Yandex Pay failures as checked exceptions tagged with a Kind, and each Kind supplies a
 * fixed user-facing message. Callers raise it either with just a Kind or with the server's error
 * code and text. getErrorText then returns either the Kind's message or the server text prefixed
 * with its code.
 */
package ru.zalnera.cashregister.commons.domain.yapay;

public class YandexPayException extends Exception {

    /**
     * Each constant binds a category of failure to the message shown when no server text is given.
     * REFUND_SALE_TOKEN_FAIL and REFUND_QR_TYPE_FAIL carry identical text, so only the Kind tells
     * them apart.
     */
    public enum Kind {

        REMOTE_DISABLED("Оплата по QR временно недоступна. Ведутся технические работы. Просьба воспользоваться другими способами оплаты"),

        LOCAL_DISABLED("Оплата по QR недоступна. Включите сервис в разделе оборудование и заполните все поля"),

        NO_QR_TABLE("Не выбрана QR-табличка в настройках"),

        CREATE_FAILED("Невозможно создать операцию"),

        QR_URL_FAILED("Сервер не вернул ссылку для QR"),

        QR_GENERATE_FAILED("Ошибка генерации QR"),

        GET_RESULT_FAILED(
                "Не удалось проверить статус платежа. Проверьте подключение к интернету. Оплата будет отменена"
        ),

        REFUND_SALE_TOKEN_FAIL("Возврат оплаты ЯндексПэй для данного чека не доступен. Выберете другой вид возврата"),

        REFUND_QR_TYPE_FAIL("Возврат оплаты ЯндексПэй для данного чека не доступен. Выберете другой вид возврата"),

        REPORT_FAILED("Ошибка получения отчёта");

        private final String message;

        Kind(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Kind kind;

    /**
     * Holds -1 when built from a Kind alone; otherwise it holds the code the server returned.
     */
    private final int codeError;

    private final String errorText;

    public YandexPayException(Kind kind) {
        // The exception message is the constant's name rather than the user-facing text, so logs
        // show the Kind while getErrorText returns the readable message.
        super(kind.name());
        this.kind = kind;
        this.codeError = -1;
        this.errorText = kind.getMessage();

    }

    public YandexPayException(Kind kind, int codeError, String errorText) {
        // For Kind CREATE_FAILED, code 5 and text "bad sum", the message becomes "CREATE_FAILED 5
        // : bad sum" and errorText becomes "[5] bad sum". The Kind's own message is not used here.
        super(kind.name() + " " + codeError + " : " + errorText);
        this.kind = kind;
        this.codeError = codeError;
        this.errorText = "[" + codeError + "] " + errorText;
    }

    public Kind getKind() {
        return kind;
    }

    public int getCodeError() {
        return codeError;
    }

    public String getErrorText() {
        return errorText;
    }
}

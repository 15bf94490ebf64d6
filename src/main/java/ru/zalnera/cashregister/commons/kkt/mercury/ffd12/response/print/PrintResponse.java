package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.print;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.ResultResponse;

/**
 * Reply of a print request: only the result code and its message.
 */
public class PrintResponse extends ResultResponse {
}

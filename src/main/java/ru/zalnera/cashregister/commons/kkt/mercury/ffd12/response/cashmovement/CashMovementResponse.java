package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashmovement;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.ResultResponse;

/**
 * Reply of introduction.json and payout.json: only the result code and its message.
 */
public class CashMovementResponse extends ResultResponse {
}

package ru.zalnera.cashregister.ui.bus.event;

/**
 * User actions that open a given screen, posted as bus events.
 */
public enum UserActionEventEnum {
    /** открыть настройки отправки*/
    OPEN_SENDING_SETTINGS,
    /** открыть скидки */
    OPEN_DISCOUNTS,
    /** открыть отложенный чек */
    OPEN_PENDING_CHECK
}

package ru.zalnera.cashregister.ui.bus.event;

/** Событие обновления состояния смены */
public class ShiftUpdateEvent {

}

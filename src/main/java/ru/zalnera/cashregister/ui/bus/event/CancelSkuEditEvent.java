package ru.zalnera.cashregister.ui.bus.event;

/**
 * Событие вызываемое при закрытии редактирования позиции
 */
public class CancelSkuEditEvent {}

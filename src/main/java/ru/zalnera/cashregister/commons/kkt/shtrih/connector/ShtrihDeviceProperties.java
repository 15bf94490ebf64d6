/*
 * Lists names of device properties; it has a single constant here.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

/**
 * Свойства ККТ.
 */
public enum ShtrihDeviceProperties {
	DPE_FsTableNumber
}

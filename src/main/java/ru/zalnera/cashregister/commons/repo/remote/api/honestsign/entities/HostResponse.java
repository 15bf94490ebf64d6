/*
 * Declares an empty response type that has no fields or methods.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.entities;

public class HostResponse {}

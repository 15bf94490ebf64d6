package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;

/**
 * The address of a division as sent with its details; the till reads none of its fields.
 */
public class DivisionAddressDto implements Serializable {
}

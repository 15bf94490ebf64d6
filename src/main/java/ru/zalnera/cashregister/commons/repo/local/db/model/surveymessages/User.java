package ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages;

/**
 * Gson shape of the user a survey message is addressed to; no field of it is read.
 */
public class User {
}

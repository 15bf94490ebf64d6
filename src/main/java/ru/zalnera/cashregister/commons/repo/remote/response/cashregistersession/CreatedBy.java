package ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession;

/**
 * Who created the local agent, as sent in the session reply; the till reads none of its fields.
 */
public class CreatedBy {
}

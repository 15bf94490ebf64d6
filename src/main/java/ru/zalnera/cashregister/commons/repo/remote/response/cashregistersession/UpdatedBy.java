package ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession;

/**
 * Who last updated the local agent, as sent in the session reply; the till reads none of its fields.
 */
public class UpdatedBy {
}

package ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession;

/**
 * The division of the local agent in the session reply; the till reads none of its fields.
 */
public class Division {
}
